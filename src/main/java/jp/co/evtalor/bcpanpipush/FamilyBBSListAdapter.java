/*
 * Binds each bulletin-board entry to a list row, reusing recycled rows through a holder of view
 * lookups kept in the row's tag. getView copies the item's strings into the text views, hides the
 * address line and the Cust4 text when they are empty, and pads Cust4 when the address is long.
 * Tapping Cust4 builds a geo URI from the Cust5, Cust6 and address text and starts a view intent
 * with the constructor's context.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class FamilyBBSListAdapter extends ArrayAdapter<FamilyBBSListArr> {

	final static boolean DEBUG = false;
	final static String TAG = "#deb";
	Context con;
	private LayoutInflater layoutInflater_;

	/**
	 * Caches a row's findViewById results so that a recycled row skips the lookups; one instance
	 * lives in each inflated row's tag.
	 */
	private static class ViewHolder {
		// 家族掲示板フレーム
		public TextView Category;
		// 家族掲示板フレーム
		public LinearLayout Backgroundcolor;
		// 家族掲示板フレーム
		public RelativeLayout RelativeLayout;
		// お知らせindex
		public TextView stNo;
		// 家族名
		public TextView Cust1;
		// アドレス
		public TextView Cust2;
		public TextView Cust3;
		public TextView Cust4;
		// 緯度
		public TextView Cust5;
		// 経度
		public TextView Cust6;
		public TextView Cust7;
		public TextView Cust8;
	}

	public FamilyBBSListAdapter(Context context, int textViewResourceId, List<FamilyBBSListArr> objects) {
		super(context, textViewResourceId, objects);
		con = context;
		layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FamilyBBSListArr item = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// A row is inflated only when the list offers no view to recycle; its holder is filled
			// once and stored with setTag so that the else branch can fetch it.
			convertView = layoutInflater_.inflate(R.layout.family_bbs_row, null);
			viewHolder = new ViewHolder();
			// お知らせカテゴリ（丸1文字）
			viewHolder.RelativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout);
			// お知らせカテゴリ（丸1文字）（背景色）
			viewHolder.Backgroundcolor = (LinearLayout) convertView.findViewById(R.id.BackGroundColor);
			// お知らせカテゴリ（丸1文字）
			viewHolder.Category = (TextView) convertView.findViewById(R.id.Category);
			// お知らせカテゴリindex
			viewHolder.stNo = (TextView) convertView.findViewById(R.id.stNo);
			// 家族名
			viewHolder.Cust1 = (TextView) convertView.findViewById(R.id.Cust1);
			// アドレス
			viewHolder.Cust2 = (TextView) convertView.findViewById(R.id.Cust2);
			viewHolder.Cust3 = (TextView) convertView.findViewById(R.id.Cust3);
			viewHolder.Cust4 = (TextView) convertView.findViewById(R.id.Cust4);
			// 緯度
			viewHolder.Cust5 = (TextView) convertView.findViewById(R.id.Cust5);
			// 経度
			viewHolder.Cust6 = (TextView) convertView.findViewById(R.id.Cust6);
			viewHolder.Cust7 = (TextView) convertView.findViewById(R.id.Cust7);
			viewHolder.Cust8 = (TextView) convertView.findViewById(R.id.Cust8);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 家族掲示板フレーム
		viewHolder.Category.setText(item.getCategory());
		// お知らせカテゴリindex
		viewHolder.stNo.setText(item.getNo());
		// 家族名
		viewHolder.Cust1.setText(item.getCust1());
		// アドレス
		viewHolder.Cust2.setText(item.getCust2());

		viewHolder.Cust3.setText(item.getCust3());
		// Cust4 is reset from the item on every bind, so padding added for an earlier item on a
		// recycled row never carries over.
		viewHolder.Cust4.setText(item.getCust4());
		// 緯度
		viewHolder.Cust5.setText(item.getCust5());
		// 経度
		viewHolder.Cust6.setText(item.getCust6());
		viewHolder.Cust7.setText(item.getCust7());

		viewHolder.Cust8.setText(item.getCust8());

		// アドレス
		if (viewHolder.Cust2.getText().toString().length() == 0) {
			viewHolder.Cust2.setVisibility(View.GONE);
		} else {
			viewHolder.Cust2.setVisibility(View.VISIBLE);
			// For example, a 12-character address with Cust4 set gets Cust4 prefixed by the fixed
			// padding string; an 11-character address, or an empty Cust4, leaves Cust4 as the
			// item's own text.
			if (viewHolder.Cust2.getText().toString().length() >= 12 && viewHolder.Cust4.getText().toString().length() != 0) {
				viewHolder.Cust4.setText("　　　　" + item.getCust4());
			} else {
				viewHolder.Cust4.setText(item.getCust4());
			}
		}
		// This check runs after the padding step, which pads only a non-empty Cust4, so an empty
		// Cust4 is hidden.
		if (viewHolder.Cust4.getText().toString().length() == 0) {
			viewHolder.Cust4.setVisibility(View.GONE);
		} else {
			viewHolder.Cust4.setVisibility(View.VISIBLE);
		}
		final ViewHolder holder = viewHolder;
		// A new listener is set on each bind, replacing the one from the row's previous item; it
		// reads the holder's text at tap time, so it uses whatever this row last showed.
		viewHolder.Cust4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 地図表示: geo:緯度,経度?q=緯度,経度(ラベル)&z=20
				String url = "geo:" + holder.Cust5.getText().toString() + "," + holder.Cust6.getText().toString() + "?q=" + holder.Cust5.getText().toString() + "," + holder.Cust6.getText().toString() + "(" + holder.Cust2.getText().toString() + ")&z=20";
				Intent intt = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				con.startActivity(intt);
			}
		});
		return convertView;
	}
}
