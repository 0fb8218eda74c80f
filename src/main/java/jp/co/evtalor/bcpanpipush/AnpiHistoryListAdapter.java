/*
 * Binds history rows to a list and routes taps on them to other screens. getView inflates
 * anpi_history_row only when no recycled view is given, caches its children in a ViewHolder stored
 * as the view's tag, then copies the item's category, number and eight Cust values into those text
 * views. The category text, together with Cust2 or Cust7 compared to "0", picks the row background
 * and whether the 未回答 mark shows. Each bind also sets a new click listener that reads the same
 * holder when tapped, so a tap acts on whichever item is bound to that view at that moment.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class AnpiHistoryListAdapter extends ArrayAdapter<AnpiHistoryList> {

	private LayoutInflater layoutInflater_;
	/**
	 * Kept so row taps can start screens and set their transition animation.
	 */
	Context con;
	final static boolean DEBUG = false;
	final static String TAG = "#deb";

	public AnpiHistoryListAdapter(Context context, int textViewResourceId,
			List<AnpiHistoryList> objects) {
		super(context, textViewResourceId, objects);
		con = context;
		// Fetched once here and reused by every getView call.
		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		// 特定の行(position)のデータを得る
		AnpiHistoryList item = getItem(position);

		// convertViewは使いまわしされている可能性があるのでnullの時だけ新しく作る
		if (null == convertView) {
			// The holder lookups below run only for freshly inflated views; recycled views reuse
			// the holder already set as their tag.
			convertView = layoutInflater_.inflate(R.layout.anpi_history_row , null);

			final ViewHolder holder = new ViewHolder();

			holder.RelativeLayout  = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout);
			holder.Backgroundcolor = (LinearLayout) convertView.findViewById(R.id.BackGroundColor);
			holder.LinearLayout1   = (LinearLayout) convertView.findViewById(R.id.LinearLayout1);
			holder.Category        = (TextView) convertView.findViewById(R.id.Category);
			holder.stNo            = (TextView) convertView.findViewById(R.id.stNo);
			holder.Cust1           = (TextView) convertView.findViewById(R.id.Cust1);
			holder.Cust2           = (TextView) convertView.findViewById(R.id.Cust2);
			holder.Cust3           = (TextView) convertView.findViewById(R.id.Cust3);
			holder.Cust4           = (TextView) convertView.findViewById(R.id.Cust4);
			holder.Cust5           = (TextView) convertView.findViewById(R.id.Cust5);
			holder.Cust6           = (TextView) convertView.findViewById(R.id.Cust6);
			holder.Cust7           = (TextView) convertView.findViewById(R.id.Cust7);
			holder.Cust8           = (TextView) convertView.findViewById(R.id.Cust8);
			holder.MarkLayout      = (LinearLayout) convertView.findViewById(R.id.MarkLayout);
			holder.CheckMark       = (TextView) convertView.findViewById(R.id.TextLabel);
			convertView.setTag(holder);
		}

		// Categoryに応じた表示を行う
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// The category and Cust checks below read these text views back, so they compare exactly
		// the strings set here; e.g. category "2" with Cust2 "0" gives the listitem_color3
		// background.
		holder.Category.setText(item.getCategory());
		holder.stNo.setText(item.getNo());
		holder.Cust1.setText(item.getCust1());
		holder.Cust2.setText(item.getCust2());
		holder.Cust3.setText(item.getCust3());
		holder.Cust4.setText(item.getCust4());
		holder.Cust5.setText(item.getCust5());
		holder.Cust6.setText(item.getCust6());
		holder.Cust7.setText(item.getCust7());
		holder.Cust8.setText(item.getCust8());

		// Rows whose category is none of 1 to 5 change neither background nor mark, so they keep
		// whatever the recycled view last showed.
		if(holder.Category.getText().toString().equals("1") || holder.Category.getText().toString().equals("2")){
			if(holder.Cust2.getText().toString().equals("0")){
				holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color3);
				holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color3);
			}else{
				holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color1);
				holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color1);
			}
			if(holder.Cust7.getText().toString().equals("0")){
				// 未回答
				holder.CheckMark.setVisibility(View.VISIBLE);
				holder.CheckMark.setText("未回答");
			}else{
				// 回答済み
				holder.CheckMark.setVisibility(View.GONE);
			}
		}else if(holder.Category.getText().toString().equals("3")) {
			if(holder.Cust2.getText().toString().equals("0")){
				holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color3);
				holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color3);
			}else{
				holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color1);
				holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color1);
			}

			holder.CheckMark.setVisibility(View.GONE);

		}else if(holder.Category.getText().toString().equals("4")){
			// Category 4 picks its background from Cust7 rather than Cust2.
			if(holder.Cust7.getText().toString().equals("0")){
				// 未回答
				holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color3);
				holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color3);
			}else{
				holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color1);
				holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color1);
			}
			if(holder.Cust7.getText().toString().equals("0")){
				// 未回答
				holder.CheckMark.setVisibility(View.VISIBLE);
				holder.CheckMark.setText("未回答");
			}else{
				// 回答済み
				holder.CheckMark.setVisibility(View.GONE);
			}

			holder.CheckMark.setVisibility(View.GONE);

		}else if(holder.Category.getText().toString().equals("5")){
			holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color1);
			holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color1);

			holder.CheckMark.setVisibility(View.GONE);
		}

		// Set on every bind, which replaces the listener left from the view's previous item.
		convertView.setOnClickListener(new View.OnClickListener(){
			public void onClick(final View v) {
				v.requestFocus();
				v.setSelected(true);

				// Created on the main thread inside onClick, so handler.post below runs the
				// navigation on the UI thread once the worker's 5 ms sleep ends.
				final Handler handler = new Handler();
				new Thread(new Runnable() { public void run() {
					try {
						// An interrupt only cuts the pause short; the navigation is still posted.
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}

					handler.post(new Runnable(){ public void run() {
						// The row stays disabled so a second tap cannot start another screen.
						// Categories 1–5 each re-enable it after 1000 ms.
						v.setEnabled(false);

						// Categories 1 to 3 open AnpiHistoryDeteal with Cust3 as history_id and
						// Cust5 as sendmail_kbn; e.g. a row whose Cust3 is "120" sends history_id
						// "120".
						if(holder.Category.getText().toString().equals("1") || holder.Category.getText().toString().equals("2") || holder.Category.getText().toString().equals("3")){
							Intent intent = new Intent(con,AnpiHistoryDeteal.class);
							intent.putExtra("views", "0");
							intent.putExtra("topflg","0");
							intent.putExtra("history_id", holder.Cust3.getText().toString());
							intent.putExtra("sendmail_kbn", holder.Cust5.getText().toString());
							// con must be an Activity. The cast below throws otherwise.
							con.startActivity(intent);
							((Activity)con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

							final Handler handler = new Handler();
							handler.postDelayed(new Runnable(){ public void run() { v.setEnabled(true); }
							}, 1000);

						}else if(holder.Category.getText().toString().equals("4")){
							v.setEnabled(false);

							// Category 4 opens BBSCommentList, passing Cust1 as the board title,
							// Cust3 as parent_id and Cust5 as board_id.
							Intent intent = new Intent(con,BBSCommentList.class);
							intent.putExtra("views", "1");
							intent.putExtra("BBSTitle", holder.Cust1.getText().toString());
							intent.putExtra("parent_id", holder.Cust3.getText().toString());
							intent.putExtra("board_id", holder.Cust5.getText().toString());

							con.startActivity(intent);
							((Activity)con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

							final Handler handler = new Handler();
							handler.postDelayed(new Runnable(){ public void run() { v.setEnabled(true); }
							}, 1000);
						}else if(holder.Category.getText().toString().equals("5")){

							// Category 5 opens FamilyHistoryBBS with only the views flag; no row
							// values go with it.
							Intent intent = new Intent(con, FamilyHistoryBBS.class);
							intent.putExtra("views", "1");
							con.startActivity(intent);
							((Activity)con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

							final Handler handler = new Handler();
							handler.postDelayed(new Runnable(){ public void run() { v.setEnabled(true); }
							}, 1000);
						}
					}	});
				}}).start();

			}
		});

		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated, so rebinding a
	 * recycled row needs no findViewById calls.
	 */
	private static class ViewHolder {
		//RelativeLayout
		public RelativeLayout RelativeLayout;

		//LinearLayout
		public LinearLayout Backgroundcolor;
		public LinearLayout LinearLayout1;

		//TextView
		public TextView Category;
		public TextView stNo;
		public TextView Cust1;
		public TextView Cust2;
		public TextView Cust3;
		public TextView Cust4;
		public TextView Cust5;
		public TextView Cust6;
		public TextView Cust7;
		public TextView Cust8;
		public TextView CheckMark;

		public LinearLayout MarkLayout;
	}
}
