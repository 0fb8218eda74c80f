/*
 * Turns each BBSParentListArr in the activity's list into a bbs_parent_row view, copies all six
 * text values, and shows the arrow icon only when the row's flag is "0". A ViewHolder kept in the
 * view tag lets recycled views skip the findViewById lookups. A tap on a row goes through a 10 ms
 * wait on a new thread and comes back on the main thread as the ListView's item click, which the
 * activity's OnItemClickListener handles. The row is then disabled for one second.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class BBSParentListAdapter extends ArrayAdapter<BBSParentListArr> {
    Context con;
	final static String TAG = "#deb";
	final static boolean DEBUG = false;
    private LayoutInflater layoutInflater_;

    /**
     * textViewResourceId only reaches ArrayAdapter; getView inflates its own layout, so the
     * activity passes 0.
     */
    public BBSParentListAdapter(Context cont, int textViewResourceId, List<BBSParentListArr> objects) {
        super(cont, textViewResourceId, objects);
        con = cont;
        layoutInflater_ = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position,
						View convertView, final ViewGroup parent) {
		BBSParentListArr item = getItem(position);
        final ViewHolder holder;
        // 使い回しされているかどうかの判定
        if (convertView == null) {
            // LayoutInflater でレイアウトからViewを生成
            convertView = layoutInflater_.inflate(R.layout.bbs_parent_row, null);
            holder = new ViewHolder();
            // 各ビューのインスタンスを保持
			holder.RelativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout);
			holder.Backgroundcolor = (LinearLayout)convertView.findViewById(R.id.BackGroundColor) ;
			holder.LinearLayout1 = (LinearLayout)convertView.findViewById(R.id.LinearLayout1) ;
			holder.Category = (TextView)convertView.findViewById(R.id.Category);
			holder.stNo = (TextView)convertView.findViewById(R.id.stNo);
			holder.Title = (TextView)convertView.findViewById(R.id.Title);
			holder.Baord_id = (TextView)convertView.findViewById(R.id.Baord_id);
			holder.Prent_cnt = (TextView)convertView.findViewById(R.id.Prent_cnt);
			holder.MarkLayout =(LinearLayout) convertView.findViewById(R.id.MarkLayout);
			holder.anpi_leftArrow_btn =(ImageView)convertView.findViewById(R.id.anpi_leftArrow_btn) ;
			holder.setarrow_Flg =(TextView)convertView.findViewById(R.id.setarrow_Flg) ;

            // Tagにholderオブジェクトを登録
            convertView.setTag(holder);
        } else {
            // Tagからholderオブジェクトを取得
            holder = (ViewHolder) convertView.getTag();
        }

		holder.Category.setText(item.getCategory());
		holder.stNo.setText(item.getNo());
		holder.Title.setText(item.gettitle());
		holder.Baord_id.setText(item.getboard_id());
		holder.Prent_cnt.setText(item.getparent_cnt());
		holder.setarrow_Flg.setText(item.getarrow_Flg());
		// Backgrounds are set on every bind, so a recycled view gets the same look as a new one.
		holder.LinearLayout1.setBackgroundResource(R.drawable.listitem_color1);
		holder.MarkLayout.setBackgroundResource(R.drawable.listitem_color1);

		// The flag is read back from the TextView just filled, so it equals item.getarrow_Flg().
		// The activity sets "0" for every row, so the arrow shows on all of them.
		if(holder.setarrow_Flg.getText().toString().equals("0")){
			holder.anpi_leftArrow_btn.setVisibility(View.VISIBLE);
		}else{
			holder.anpi_leftArrow_btn.setVisibility(View.GONE);
		}
        // The listener is set again on each bind, so the captured position matches the item now
        // shown in a recycled view. parent must be a ListView for the cast in the click.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final	View v) {
				//列を連動
				v.requestFocus();
				v.setSelected(true);
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
						handler.post(new Runnable() {
							public void run() {
								// R.id.Title goes in as the item id argument; the activity's
								// listener uses only the position.
								v.setEnabled(false);
								((ListView)parent).performItemClick(v, position, R.id.Title);
								BBSParentListAdapter.this.notifyDataSetChanged();
								//すぐクリックできないようにする（元のままだと誤動作の原因となるため）
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run(){
										v.setEnabled(true);
									}
								}, 1000); //1000ミリ秒後に実行 ( 1秒後 )

							}

						});
					}

				}).start();
			}

		});

        return convertView;
    }

    // 各ビューのインスタンスを保持
    private static class ViewHolder {
		/**
		 * Child views of one inflated row, looked up once and stored in that row's tag.
		 */
		public RelativeLayout RelativeLayout;
		public LinearLayout Backgroundcolor;
		public LinearLayout LinearLayout1;
		public LinearLayout MarkLayout;
		public TextView Category;
		public TextView stNo;
		public TextView Title;
		public TextView Baord_id;
		public TextView Prent_cnt;
		public ImageView anpi_leftArrow_btn;
		public TextView setarrow_Flg;
    }
}
