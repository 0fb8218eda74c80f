/*
 * Binds each SectionList item to a reused section_row view, copying its string fields into
 * TextViews through a ViewHolder cached in the view's tag. The text just set then decides the row
 * background, the arrow's visibility and the checkbox state. Checkbox clicks write "1" or "0" back
 * into the item, pass the click on to the parent ListView and refresh the list. Row clicks wait
 * briefly on a worker thread, hop back through a Handler, disable the row for 500 ms and, if the
 * child count is not zero, open GroupList with the row's Kaiso and id text.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class GroupListAdapter extends ArrayAdapter<SectionList> {
	/**
	 * Kept so the row click handler can start GroupList and cast it to Activity for the slide
	 * transition, so the context passed in must be an Activity.
	 */
	Context con;
	private LayoutInflater layoutInflater_;
	
	static final boolean DEBUG = false;
	static final String TAG = "deb#";
	
	
	/**
	 * The item list is handed to ArrayAdapter, which getItem reads by position; the inflater is
	 * fetched once here and reused for every new row.
	 */
	public GroupListAdapter(Context context, int textViewResourceId,
			List<SectionList> objects) {
		super(context, textViewResourceId, objects);
		con = context;
		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// Both are final because the click listeners below capture them; each bind creates new
		// listeners, so they refer to the item and holder of the current position.
		final SectionList item = this.getItem(position);
		final ViewHolder holder;
		
		
		// holder pattern
		
		if (convertView == null) {
			// Inflation and findViewById run only when the ListView offers no recycled view; a
			// recycled view brings its holder back through getTag.
			convertView = layoutInflater_.inflate(R.layout.section_row, null);
			holder = new ViewHolder();
			
			holder.Relay = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout);
			holder.CheckMark = (CheckBox) convertView.findViewById(R.id.CheckBox);
			
			holder.Kaiso = (TextView) convertView.findViewById(R.id.kaisso);
			holder.No = (TextView) convertView.findViewById(R.id.No);
			holder.id = (TextView) convertView.findViewById(R.id.sec_row1);
			holder.sec_id1 = (TextView) convertView.findViewById(R.id.sec_row2);
			holder.sec_id2 = (TextView) convertView.findViewById(R.id.sec_row3);
			holder.sec_id3 = (TextView) convertView.findViewById(R.id.sec_row4);
			holder.sec_id4 = (TextView) convertView.findViewById(R.id.sec_row5);
			holder.sec_id5 = (TextView) convertView.findViewById(R.id.sec_row6);
			holder.code = (TextView) convertView.findViewById(R.id.sec_row7);
			holder.name = (TextView) convertView.findViewById(R.id.sec_row8);
			holder.parent = (TextView) convertView.findViewById(R.id.sec_row9);
			holder.quake = (TextView) convertView.findViewById(R.id.sec_row10);
			holder.q_switch = (TextView) convertView.findViewById(R.id.sec_row11);
			holder.t_switch = (TextView) convertView.findViewById(R.id.sec_row12);
			holder.quake_overwrite = (TextView) convertView.findViewById(R.id.sec_row13);
			holder.regist_datetime = (TextView) convertView.findViewById(R.id.sec_row14);
			holder.child_count = (TextView) convertView.findViewById(R.id.sec_row15);
			holder.section_auth = (TextView) convertView.findViewById(R.id.sec_row16);
			holder.right_arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
			holder.ChekFlg = (TextView) convertView.findViewById(R.id.ChekFlg);
			
			
			
			
			convertView.setTag(holder);
		} else {
				holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is rewritten on each bind so a recycled row shows nothing left over from the
		// item it showed before.
		holder.Kaiso.setText(item.getKaisoid());
		holder.No.setText(item.getNo());
		holder.id.setText(item.getid());
		holder.name.setText(item.getname());
		holder.sec_id1.setText(item.getsec_id1());
		holder.sec_id2.setText(item.getsec_id2());
		holder.sec_id3.setText(item.getsec_id3());
		holder.sec_id4.setText(item.getsec_id4());
		holder.sec_id5.setText(item.getsec_id5());
		holder.code.setText(item.getcode());
		holder.parent.setText(item.getparent());
		holder.quake.setText(item.get_quake());
		holder.q_switch.setText(item.getq_switch());
		holder.t_switch.setText(item.gett_switch());
		holder.quake_overwrite.setText(item.getquake_overwrite());
		holder.regist_datetime.setText(item.getregist_datetime());
		holder.child_count.setText(item.getchild_count());
		holder.section_auth.setText(item.getsection_auth());
		holder.ChekFlg.setText(item.getcheckbox());
		
		
		
		

		
		// These checks read the TextViews just filled rather than the item, so they compare the
		// item's strings exactly: Kaiso "0" picks listitem_color2, and anything else, such as "1",
		// picks listitem_color1.
		if ( holder.Kaiso.getText().toString().equals("0")){
		holder.Relay.setBackgroundResource(R.drawable.listitem_color2);
		} else {
			holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
		}
		
		
		// The arrow shows only when a tap can open a lower level, matching the nonzero check in
		// the row click handler.
		if ( holder.child_count.getText().toString().equals("0")){
			holder.right_arrow.setVisibility(View.GONE);
			} else {
				holder.right_arrow.setVisibility(View.VISIBLE);
		}
		
		
		
		 // Only the exact string "1" checks the box; "0", null or any other value leaves it
		 // unchecked.
		 if ( holder.ChekFlg.getText().equals("1")) {
			 holder.CheckMark.setChecked(true);
		 } else {
			 holder.CheckMark.setChecked(false);
		 }
		
		   
		  
		holder.CheckMark.setOnClickListener(new View.OnClickListener()  {
	            public void onClick(View v) {
	                 v.requestFocus();
	                 // By the time onClick runs the CheckBox has already toggled, so isChecked
	                 // gives the new state, and that state is stored in the item so later binds
	                 // restore it.
	                 if ( holder.CheckMark.isChecked() ) {
	                	 holder.CheckMark.setChecked(true);
	                	 item.setcheckbox("1");
	                	 
	                 } else {
	            		item.setcheckbox("0"); 
	                	holder.CheckMark.setChecked(false);
	                	 
	                 }
	                 
	                 ((ListView) parent).performItemClick(v, position, 2131361827);
	                 
	                
	                // Re-runs getView for the visible rows so they redraw from the updated items.
	                notifyDataSetChanged();
	  
	            }
	        });
		
		

		
		
		convertView.setOnClickListener(new View.OnClickListener()  {
            public void onClick(final View v) {
                 v.requestFocus();
                 v.setSelected(true);
                 // Created on the UI thread during the click, so the runnable posted to it from
                 // the worker thread runs back on the UI thread, where views and startActivity may
                 // be used.
                 final Handler handler = new Handler();
                 new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
						}
						
						handler.post(new Runnable(){
							public void run() {
								
								// Disabling the row for 500 ms stops a quick second tap from
								// starting GroupList twice.
								v.setEnabled(false);
								
								
								new Handler().postDelayed(new Runnable(){
					            	
					                public void run() {
					                	v.setEnabled(true);
					                }
					            }, 500);
								
								
								
								
								// ﾀｯﾌﾟすると下位階層に遷移する
								
								
								int int_soe = Integer.valueOf(holder.child_count.getText().toString()); 
								// For example, child_count "3" starts GroupList for this row,
								// while "0" does nothing more. Text that is not a whole number
								// makes Integer.valueOf throw NumberFormatException.
								if ( int_soe != 0){
									Intent intent_ = new Intent(con, GroupList.class);
									intent_.putExtra("views", "0"); 
									intent_.putExtra("topflg", "0");
									// The new GroupList receives this row's Kaiso and id text as
									// KaisoNo and KaisoCode, with fixed "0" values for views,
									// topflg and histry_flg.
									intent_.putExtra("KaisoNo",holder.Kaiso.getText().toString());
									intent_.putExtra("KaisoCode",holder.id.getText().toString());
									intent_.putExtra("histry_flg","0");
									con.startActivity(intent_);
									((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
									
								     
								       notifyDataSetChanged();
								     
								}
								
				            }});
	
					}
				}).start();
  
            }
        });
		
		
		

		return convertView;
		
		
	}


	/**
	 * Static so it holds no reference to the adapter; one instance per inflated row caches its
	 * child views for reuse.
	 */
	private static class ViewHolder {
		public RelativeLayout Relay;
		public TextView Kaiso;
		public TextView No;
		public TextView id;
		public TextView sec_id1;
		public TextView sec_id2;
		public TextView sec_id3;
		public TextView sec_id4;
		public TextView sec_id5;
		public TextView code;
		public TextView name;
		public TextView parent;
		public TextView quake;
		public TextView q_switch;
		public TextView t_switch;
		public TextView quake_overwrite;
		public TextView regist_datetime;
		public TextView child_count;
		public TextView section_auth;
		public ImageView right_arrow;
		public TextView ChekFlg;
		public CheckBox CheckMark;

	}
	
}
