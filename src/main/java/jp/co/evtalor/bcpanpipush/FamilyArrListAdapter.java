/*
 * Binds FamilyArrList items to family_row views for a ListView and opens the Family_Deteal screen
 * when a row is tapped. getView inflates a row once and caches its child views in a ViewHolder. On
 * every call it rewrites the texts and uses the item's category marker to choose which part of the
 * layout shows. A tap waits briefly on a worker thread, then on the UI thread disables the row for
 * half a second and starts Family_Deteal, either to edit the tapped member or to register a new
 * one depending on the marker.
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
import android.widget.TextView;

import java.util.List;

public class FamilyArrListAdapter extends ArrayAdapter<FamilyArrList> {
	
	private LayoutInflater layoutInflater_;
	static final boolean DEBUG = false;//ログ表示
	static final String TAG = "#deb";
	/**
	 * Context given at construction; used to build intents, read St_Setting and start activities
	 * from the click handler.
	 */
	Context con;
	
	/**
	 * The resource id goes to ArrayAdapter, but getView below inflates R.layout.family_row itself.
	 */
	public FamilyArrListAdapter(Context context, int textViewResourceId, List<FamilyArrList> objects) {
		super(context, textViewResourceId, objects);
		con = context;
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   
	}
	
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	
    	final FamilyArrList item = getItem(position);

        // Viewを再利用する際は、すべてのViewの内容を再設定するようにする。
        // インフレートした際は、findViewByIdでViewを取得する。

        ViewHolder holder;
        if (convertView == null) {
        	
            // レイアウトXMLからViewを作成する。
        	convertView = layoutInflater_.inflate(R.layout.family_row, null);

            // ViewHolderを作成する。
            holder = new ViewHolder();
            
            holder.Relay = (LinearLayout)convertView.findViewById(R.id.RelativeLayout);
            holder.HeaderLayOut = (LinearLayout)convertView.findViewById(R.id.HeaderLayOut);
            holder.FooterLayoutBtn = (LinearLayout)convertView.findViewById(R.id.FooterLayoutBtn);
            
            holder.family_Category = (TextView)convertView.findViewById(R.id.family_Category);
            holder.TitleText = (TextView)convertView.findViewById(R.id.TitleText);
    		holder.family_id = (TextView)convertView.findViewById(R.id.family_id);
    		holder.mail = (TextView)convertView.findViewById(R.id.mail);
    		holder.member_id = (TextView)convertView.findViewById(R.id.member_id);
    		holder.mobile_id = (TextView)convertView.findViewById(R.id.mobile_id);
    		holder.name = (TextView)convertView.findViewById(R.id.name);
    		holder.name_kana = (TextView)convertView.findViewById(R.id.name_kana);
    		holder.regist_datetime = (TextView)convertView.findViewById(R.id.regist_datetime);
    		holder.FooterBtn = (TextView)convertView.findViewById(R.id.FooterBtn);

            // convertViewにholderを登録する。
            convertView.setTag(holder);
        } else {
            // convertViewからholderを取得する。
            holder = (ViewHolder)convertView.getTag();
        }

        // Viewの内容を設定する。
        holder.family_Category.setText(item.getCateGory());
		holder.family_id.setText(item.getFamily_id());
		holder.mail.setText(item.getMail());
		holder.member_id.setText(item.getMember_id());
		holder.mobile_id.setText(item.getMobile_id());
		holder.name.setText(item.getName());
		holder.name_kana.setText(item.getName_kana());
		holder.regist_datetime.setText(item.getRegist_datetime());
		
		// Header and footer are hidden and the background is reset before the marker checks, so a
		// recycled row does not keep the parts shown for its previous item.
		holder.HeaderLayOut.setVisibility(View.GONE);
		holder.FooterLayoutBtn.setVisibility(View.GONE);
		holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
		
		
		// "*" marks a header: the member body is hidden and only the header with the family_text4
		// title is shown.
		if(holder.family_Category.getText().toString().equals("*")) {
			
			holder.Relay.setBackgroundResource(R.drawable.listitem_color2);
			holder.Relay.setVisibility(View.GONE);
			holder.HeaderLayOut.setVisibility(View.VISIBLE);
			holder.TitleText.setText(R.string.family_text4);
		}
		
		// "**" marks a normal member row; the member body is shown again and the header stays
		// hidden.
		if(holder.family_Category.getText().toString().equals("**")) {
			
			holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
			holder.Relay.setVisibility(View.VISIBLE);
			holder.HeaderLayOut.setVisibility(View.GONE);
		}
		
		// "***" marks the footer: the member body is hidden and the button labelled family_text5
		// is shown.
		if(holder.family_Category.getText().toString().equals("***")) {
			
			holder.Relay.setVisibility(View.GONE);
			holder.FooterLayoutBtn.setBackgroundResource(R.drawable.listitem_color1);
			holder.FooterLayoutBtn.setVisibility(View.VISIBLE);
			holder.FooterBtn.setText(R.string.family_text5);
		}
		
		// Final copy so the listener can reach the row's views; it reads the TextViews at tap
		// time, so it uses whatever item is bound to this recycled row when the tap happens.
		final ViewHolder holder_btn = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(final View v) {
				v.requestFocus();
    	 		v.setSelected(true);
    	 		
		        // 連打防止のタイマー
    	 		final Handler handler = new Handler();
    			// The Handler was created in onClick on the UI thread, so after the worker's 5 ms
    			// sleep the posted code, including the intent launch, runs back on that thread.
    			Thread thread=new Thread(new Runnable(){
    				public void run(){
    					try{
    						Thread.sleep(5);
    					}catch(InterruptedException e){
    					}
    					handler.post(new Runnable(){
    						public void run(){
    							// Disabling the tapped view and re-enabling it 500 ms later keeps
    							// further taps in that window from firing, so one tap starts one
    							// activity.
    							v.setEnabled(false);
    							new Handler().postDelayed(new Runnable() {
    	                            @Override
    	                            public void run() {
    	                                v.setEnabled(true);
    	                            }
    	                        }, 500); // 0.5秒は連打防止用のタイマー
    							
    							// Edit path: Category "0" with the row's own ids, name and mail
    							// copied from its TextViews.
    							if(holder_btn.family_Category.getText().toString().equals("**")) {
    	        					Intent intent = new Intent(con, Family_Deteal.class);
    	    						intent.putExtra("views","0");
    	    	    				intent.putExtra("topflg","0");
    	    						intent.putExtra("Category","0");//修正0/登録1
    	    						//自身の情報を渡す
    	    	    				intent.putExtra("member_id",holder_btn.member_id.getText().toString());
    	    	    	    		intent.putExtra("family_id",holder_btn.family_id.getText().toString());
    	    	    	    		intent.putExtra("mobile_id",holder_btn.mobile_id.getText().toString());
    	    	    	    		intent.putExtra("name",holder_btn.name.getText().toString());
    	    	    	    		intent.putExtra("name_kana",holder_btn.name_kana.getText().toString());
    	    	    	    		intent.putExtra("mail",holder_btn.mail.getText().toString());
    	    						// The transition call casts con to Activity to apply the slide
    	    						// animation, so con must be an Activity or the cast throws
    	    						// ClassCastException.
    	    						con.startActivity(intent);
    	    						((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    	        				    notifyDataSetChanged();
    								}
    								
    								// Register path: Category "1" with the member_id stored in
    								// St_Setting and empty fields; a "*" header row matches
    								// neither branch, so tapping it only focuses and selects it.
    								if(holder_btn.family_Category.getText().toString().equals("***")) {
        								Intent intent = new Intent(con, Family_Deteal.class);
        	    						intent.putExtra("views","0");
        	    	    				intent.putExtra("topflg","0");
        	    						intent.putExtra("Category","1");//修正0/登録1
        	    	    				intent.putExtra("member_id",St_Setting.Loadfunc("member_id",con));
        	    	    	    		intent.putExtra("family_id","");
        	    	    	    		intent.putExtra("mobile_id","");
        	    	    	    		intent.putExtra("name","");
        	    	    	    		intent.putExtra("name_kana","");
        	    	    	    		intent.putExtra("mail","");
        	    						con.startActivity(intent);
        	    						((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        	        				    notifyDataSetChanged();
        								}
    							
    						}});
    				}});
    			// The listener returns at once; everything else happens when the posted runnable
    			// runs.
    			thread.start();
    			
			}
		});

        return convertView;
    }

    // 一度findViewByIdで取得したViewを保持するためのホルダクラス
    private static class ViewHolder {
    	/**
    	 * Holder fields mirror family_row's children; Relay is the member body, and HeaderLayOut
    	 * and FooterLayoutBtn are the optional header and add-button areas.
    	 */
    	public LinearLayout Relay;
    	public LinearLayout HeaderLayOut;
        public TextView TitleText;
        public LinearLayout FooterLayoutBtn;
        public TextView FooterBtn;
        public TextView family_Category;
		public TextView family_id;
		public TextView mail;
		public TextView member_id;
		public TextView mobile_id;
		public TextView name;
		public TextView name_kana;
		public TextView regist_datetime;
        
    }

}
