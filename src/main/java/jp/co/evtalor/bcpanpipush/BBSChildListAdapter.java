/*
 * Turns each BBSChildListArr in the list into a bbs_row view and opens the comment screen when a
 * row is tapped. getView reuses a recycled row when one is given, reaching its child views through
 * a ViewHolder stored as the row's tag, then picks a background from Cust7 and a layout from
 * Cust2. Its click listener marks the row selected, waits briefly on a worker thread, and posts
 * back to the main thread to disable the row and start BBSCommentList with values read from the
 * row's own text views. The context must be an Activity, since the click path casts it to one for
 * the transition animation.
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

/**
 * 記事一覧に表示するアイテムを注入するアダプタ
 */
public class BBSChildListAdapter extends ArrayAdapter<BBSChildListArr> {
	private LayoutInflater layoutInflater_;
	/**
	 * Kept from the constructor so the click path can build the intent and call startActivity.
	 */
	Context con;
    static final boolean DEBUG = false;
    static final String TAG = "#deb";

	public BBSChildListAdapter(Context context, int textViewResourceId,
			List<BBSChildListArr> objects) {
		super(context, textViewResourceId, objects);

        //Context
        con = context;
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		final BBSChildListArr item;
		item = getItem(position);
		
		ViewHolder holder;
		// The child views are looked up only when a row is newly inflated; later binds of a
		// recycled row reach them through the tag set below.
		if (convertView == null) {
			convertView = layoutInflater_.inflate(R.layout.bbs_row, null);
			holder = new ViewHolder();
			holder.RelativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout);
			holder.Backgroundcolor = (LinearLayout) convertView.findViewById(R.id.BackGroundColor);
			holder.LinearLayout1 = (LinearLayout) convertView.findViewById(R.id.LinearLayout1);
			holder.LinearLayout2 = (LinearLayout) convertView.findViewById(R.id.LinearLayout2);
			holder.Category = (TextView) convertView.findViewById(R.id.Category);
			holder.stNo = (TextView) convertView.findViewById(R.id.stNo);
			holder.Cust1 = (TextView) convertView.findViewById(R.id.Cust1);
			holder.Cust1_1 = (TextView) convertView.findViewById(R.id.Cust1_1);
			holder.Cust2 = (TextView) convertView.findViewById(R.id.Cust2);
			holder.Cust3 = (TextView) convertView.findViewById(R.id.Cust3);
			holder.Cust4 = (TextView) convertView.findViewById(R.id.Cust4);
			holder.Cust5 = (TextView) convertView.findViewById(R.id.Cust5);
			holder.Cust6 = (TextView) convertView.findViewById(R.id.Cust6);
			holder.Cust7 = (TextView) convertView.findViewById(R.id.Cust7);
			holder.Cust8 = (TextView) convertView.findViewById(R.id.Cust8);
			holder.important = (TextView) convertView.findViewById(R.id.important);
			holder.MarkLayout = (LinearLayout) convertView.findViewById(R.id.MarkLayout);
			holder.CheckMark = (TextView) convertView.findViewById(R.id.TextLabel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is set again on each call, because a recycled row still shows the previous
		// item's text.
		holder.Category.setText(item.getCategory());
		holder.stNo.setText(item.getNo());
		holder.Cust1.setText(item.getCust1());
		// Cust1 goes into two views, and only one of them is shown, chosen below from Cust2.
		holder.Cust1_1.setText(item.getCust1());
		holder.Cust2.setText(item.getCust2());
		holder.Cust3.setText(item.getCust3());
		holder.Cust4.setText(item.getCust4());
		holder.Cust5.setText(item.getCust5());
		holder.Cust6.setText(item.getCust6());
		holder.Cust7.setText(item.getCust7());
		holder.Cust8.setText(item.getCust8());
		
		/* 背景色 */
		if (holder.Cust7.getText().toString().equals("0")) {
			holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color3);
			holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color3);
		} else {
			holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color1);
			holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color1);
		}
		
		/* 表示切り替え */
		if (holder.Cust2.getText().toString().equals("1")) {
			holder.LinearLayout2.setVisibility(View.VISIBLE);
			holder.Cust1_1.setVisibility(View.GONE);
			
			// The left margin becomes 0, the top 5 and the bottom 3, while the right margin is
			// kept; setMargins takes pixel values.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.Cust1.getLayoutParams();
			params.setMargins(0, 5, params.rightMargin, 3);
			holder.Cust1.setLayoutParams(params);
		} else {
			holder.LinearLayout2.setVisibility(View.GONE);
			holder.Cust1_1.setVisibility(View.VISIBLE);
		}
		
		// A final copy, so that the listener's inner classes can read this row's views.
		final ViewHolder holder2 = holder;
		// A row disabled by an earlier click takes clicks again for the item it now shows.
		convertView.setEnabled(true);

	    // Each bind replaces the listener, so a click acts on the item the row shows at that
	    // moment.
	    convertView.setOnClickListener(new View.OnClickListener() {
	    	
	        @Override
	        public void onClick(final View v) {
	            // 選択されていない状態から選択された状態へ
	            v.requestFocus();
	            v.setSelected(true);
	            
	            // The Handler is created inside onClick on the main thread, so runnables posted to
	            // it run back on that thread, where the view and activity calls must happen.
	            final Handler handler = new Handler();
	            Thread th = new Thread(new Runnable() {
	            	public void run(){
	            		try {
	            			// An interrupt during the sleep is ignored, and the post still
	            			// follows.
	            			Thread.sleep(5);
	            		} catch (InterruptedException e) {
	            			
	            		}
	            		
	            		handler.post(new Runnable(){
	                		public void run(){
	                			// The row is disabled so it takes no further clicks until it is bound again.
	                			v.setEnabled(false);								
	                            // The extras come from the row's text views rather than from the
	                            // item: Cust5 is sent as BBSTitle, Cust3 as parent_id and Cust8 as
	                            // board_id.
	                            Intent intent = new Intent(con, BBSCommentList.class);
	                            intent.putExtra("views", "1");
	                            intent.putExtra("BBSTitle", holder2.Cust5.getText().toString());
	                            intent.putExtra("parent_id", holder2.Cust3.getText().toString());
	                            intent.putExtra("board_id", holder2.Cust8.getText().toString());
	                            con.startActivity(intent);
	                            ((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	                		}
	                	});
	            	}
	            });
	            
	            th.start();
	            
	        }
	    });
		
		return convertView;
	}

	/**
	 * Holds a row's child views so that findViewById runs once for each inflated row.
	 */
	private static class ViewHolder {
		public RelativeLayout RelativeLayout;
		public LinearLayout Backgroundcolor;
		public LinearLayout LinearLayout1;
		public LinearLayout LinearLayout2;
		public TextView Category;
		public TextView stNo;
		public TextView Cust1;
		public TextView Cust1_1;
		public TextView Cust2;
		public TextView Cust3;
		public TextView Cust4;
		public TextView Cust5;
		public TextView Cust6;
		public TextView Cust7;
		public TextView Cust8;
		public TextView important;
		public LinearLayout MarkLayout;
		public TextView CheckMark;
	}
}
