/*
 * Builds each row of a menu ListView from a MenuArrList item and picks one of several row forms
 * from the item's list number. getView reuses rows through a ViewHolder kept in the view's tag. It
 * copies the item's fields into hidden TextViews and resets every container's visibility. A switch
 * on the list number then shows the history header, a large button, a plain icon row with an
 * optional badge, or a version row. Some of these depend on a "1" flag or on settings read through
 * St_Setting. Taps on the row or on any of the three buttons become performItemClick calls on the
 * parent ListView, so the list's own item-click listener handles them all, told apart by the id
 * argument.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The parent passed to getView must be a ListView, since every click handler casts it to one.
 */
public class MenuListAdapter extends ArrayAdapter<MenuArrList> {
	static final String TAG = "#deb";
	static final boolean  DEBUG  = false;
	/**
	 * Context kept for the St_Setting lookups of english_flg and of the History settings inside
	 * getView.
	 */
	Context con;
	/**
	 * The inflater is fetched once here and reused for every new row.
	 */
	private LayoutInflater layoutInflater_;
	public MenuListAdapter(Context context, int textViewResourceId, List<MenuArrList> objects) {
		super(context, textViewResourceId, objects);
		con=context;
		layoutInflater_ = (LayoutInflater) context.getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
	}

	 /**
	  * The ListView calls this for each visible position. convertView may be a row built earlier
	  * for a different position, so text, visibilities and listeners are written again on every
	  * call.
	  */
	 @Override
	    public View getView(final int position, View convertView, final ViewGroup parent) {
	        // 特定の行(position)のデータを得る
		 MenuArrList item = getItem(position);
		 
	        // convertViewは使いまわされている可能性があるのでnullの時だけ新しく作る
	        if (null == convertView) {
	            convertView = layoutInflater_.inflate(
	                    R.layout.menu_row, null);
	            // Holderを生成
	            final ViewHolder holder = new ViewHolder();
	            // These lookups run only when a row is first created; later calls take them from
	            // the holder stored in the tag.
	            holder.HistryList=(LinearLayout)convertView.findViewById(R.id.LinearLayoutHistry);
	            holder.HistryTitle=(TextView)convertView.findViewById(R.id.HistryTitle);
	            holder.Linear0=(LinearLayout)convertView.findViewById(R.id.LinearLayout0);
	            holder.anpiBtn0=(Button)convertView.findViewById(R.id.AnpiBtn0);
	            holder.Linear1=(LinearLayout)convertView.findViewById(R.id.LinearLayout1);
	            holder.anpiBtn1=(Button)convertView.findViewById(R.id.AnpiBtn1);
	            holder.Linear2=(LinearLayout)convertView.findViewById(R.id.LinearLayout2);
	            holder.anpiBtn2=(Button) convertView.findViewById(R.id.AnpiBtn2);
	            holder.Relay=(LinearLayout)convertView.findViewById(R.id.LinearLayout3);
	            // row0 to row21 receive the item's fields. Some are read back below, so the switch
	            // and the flag checks act on these copies, not on the item.
	            holder.stNo=(TextView)convertView.findViewById(R.id.row0);
	            holder.info_id=(TextView)convertView.findViewById(R.id.row1);
	            holder.disable=(TextView)convertView.findViewById(R.id.row2);
	            holder.quake=(TextView)convertView.findViewById(R.id.row3);
	            holder.switch_mode_section =(TextView)convertView.findViewById(R.id.row4);
	            holder.q_switch=(TextView)convertView.findViewById(R.id.row5);
	            holder.t_switch =(TextView)convertView.findViewById(R.id.row6);
	            holder.resendmail_count=(TextView)convertView.findViewById(R.id.row7);
	            holder.resendmail_interval=(TextView)convertView.findViewById(R.id.row8);
	            holder.view_mode_section=(TextView)convertView.findViewById(R.id.row9);
	            holder.view_disp_statistics=(TextView)convertView.findViewById(R.id.row10);
	            holder.view_disp_reference=(TextView)convertView.findViewById(R.id.row11);
	            holder.view_disp_unanswered=(TextView)convertView.findViewById(R.id.row12);
	            holder.view_disp_board =(TextView)convertView.findViewById(R.id.row13);
	            holder.view_disp_board_family=(TextView)convertView.findViewById(R.id.row14);
	            holder.view_disp_history=(TextView)convertView.findViewById(R.id.row15);
	            holder.view_personalinfo=(TextView)convertView.findViewById(R.id.row16);
	            holder.view_location=(TextView)convertView.findViewById(R.id.row17);
	            holder.pos_insert_flg=(TextView)convertView.findViewById(R.id.row18);
	            holder.regist_datetime=(TextView)convertView.findViewById(R.id.row19);
	            holder.badge_board=(TextView)convertView.findViewById(R.id.row20);
	            holder.badge_history=(TextView)convertView.findViewById(R.id.row21);
	            holder.PictView_arrow=(ImageView)convertView.findViewById(R.id.picview1);  
	            holder.ItemName=(TextView)convertView.findViewById(R.id.ItemName); 
	            holder.right_arrow=(ImageView)convertView.findViewById(R.id.right_arrow1);
	            holder.LinearVersion=(LinearLayout)convertView.findViewById(R.id.LinearVersion);
	            holder.stVersion=(TextView)convertView.findViewById(R.id.VersionTitle);
	            holder.stBageCount=(TextView)convertView.findViewById(R.id.bageCount);
	            // Viewに保持データをセット
	            convertView.setTag(holder);
	        }
	        // 保持データを取り出して再設定
	        final ViewHolder holder = (ViewHolder) convertView.getTag();     
	              
	        // The list number drives the layout switch below. It must be decimal digits, or
	        // Integer.valueOf throws out of getView.
	        holder.stNo.setText(item.getListNo());
	        holder.ItemName.setText(item.getItenName());
	        holder.info_id.setText(item.getinfo_id());
	        holder.disable.setText(item.getdisable());
	        holder.quake.setText(item.getquake());
	        holder.switch_mode_section.setText(item.getswitch_mode_section());
	        holder.q_switch.setText(item.getq_switch());
	        holder.t_switch.setText(item.gett_switch());
	        holder.resendmail_count.setText(item.getresendmail_count());
	        holder.resendmail_interval.setText(item.getresendmail_interval());
	        holder.view_mode_section.setText(item.getview_mode_section());
	        holder.view_disp_statistics.setText(item.getview_disp_statistics());
	        holder.view_disp_reference.setText(item.getview_disp_reference());
	        holder.view_disp_unanswered.setText(item.getview_disp_unanswered());
	        holder.view_disp_board.setText(item.getview_disp_board());
	        holder.view_disp_board_family.setText(item.getview_disp_board_family());
	        holder.view_disp_history.setText(item.getview_disp_history());
	        holder.view_personalinfo.setText(item.getview_personalinfo());
	        holder.view_location.setText(item.getview_location());
	        holder.pos_insert_flg.setText(item.getpos_insert_flg());
	        holder.regist_datetime.setText(item.getregist_datetime());
	        holder.badge_board.setText(item.getbadge_board());
	        holder.badge_history.setText(item.getbadge_history());
        	
	        // Background and visibilities are reset on every call. A recycled row may still have
	        // Relay hidden or a button shown, and each case below changes only what differs from
	        // the plain icon row.
	        holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
	     
	        holder.HistryList.setVisibility(View.GONE);
            holder.Linear0.setVisibility(View.GONE);
            holder.Linear1.setVisibility(View.GONE);
            holder.Linear2.setVisibility(View.GONE);
            holder.Relay.setVisibility(View.VISIBLE); 
            holder.right_arrow.setVisibility(View.VISIBLE); 
            holder.PictView_arrow.setVisibility(View.VISIBLE);
            holder.LinearVersion.setVisibility(View.GONE);
            // The badge starts hidden; cases 5 and 9 show it only when the count is not "0".
            holder.stBageCount.setVisibility(View.GONE);
            
	        // The number is read back from stNo, which holds item.getListNo() set above.
	        switch (Integer.valueOf(holder.stNo.getText().toString())) {
	        case 0:
	        	
	        	// Header row: the plain row is hidden and the history title shows the item name.
	        	holder.Relay.setVisibility(View.GONE);
	            holder.HistryList.setVisibility(View.VISIBLE);
	            holder.HistryTitle.setText(item.getItenName());
	            
	        	break;
	        case 1:
	        	
	            try{
	            	// sendmail_kbn, stored under History, picks the button form. A missing or
	            	// non-numeric value lands in the catch below.
	            	int accessType = Integer.parseInt(St_Setting.getHistoryvalue("History", "sendmail_kbn",con));
	            	
		            switch(accessType){
		             // With 0 the whole row disappears, because both Linear0 and Relay are gone.
		             case 0:
		            	 holder.Linear0.setVisibility(View.GONE);
		            	 holder.Relay.setVisibility(View.GONE);
		            	
		                 break;
		              // With 1 the large button shows the item's own name.
		              case 1:
		            	 holder.Linear0.setVisibility(View.VISIBLE);
		            	 holder.Relay.setVisibility(View.GONE); 
		            	 holder.anpiBtn0.setText(item.getItenName());
		                 break;
		                 
		              // With 2 the button shows a fixed questionnaire label, plus an English
		              // second line when english_flg is anything but "0".
		              case 2:
			            	 holder.Linear0.setVisibility(View.VISIBLE);
			            	 holder.Relay.setVisibility(View.GONE);
			            	 if(St_Setting.Loadfunc("english_flg",con).equals("0")){
			            		 holder.anpiBtn0.setText("アンケート回答");
			            	 }else{
			            		 holder.anpiBtn0.setText("アンケート回答\r\nQuestionnaire screen");
			            	 }
		                 break;
		            }
		            // Any other accessType matches no case and keeps the plain row from the
		            // defaults. Button text size is 28 when english_flg is "0" and 21 otherwise.
		            if(St_Setting.Loadfunc("english_flg",con).equals("0")){
		            holder.anpiBtn0.setTextSize(28);
			        }else{
			        holder.anpiBtn0.setTextSize(21); 
			        }
	            }catch(Exception e){
	            	 // Any exception in this block hides the row, the same as value 0.
	            	 holder.Linear0.setVisibility(View.GONE);
	            	 holder.Relay.setVisibility(View.GONE);
	            }
	        	
	        	break;
	        case 2:
	        	
	        	// Cases 2 to 6 and case 8 show the icon row only when their display flag reads
	        	// "1"; any other text hides the whole row.
	        	if(holder.view_disp_statistics.getText().equals("1")){
		       		 holder.PictView_arrow.setImageResource(R.drawable.menu_tokei);
		       	     holder.ItemName.setText(item.getItenName());
	       	     }else{
	       	         holder.Relay.setVisibility(View.GONE);
	       	     }
	        	
	        	break;
	        case 3:
	        	
	        	if(holder.view_disp_reference.getText().equals("1")){
		       		 holder.PictView_arrow.setImageResource(R.drawable.menu_kaito);
		       	     holder.ItemName.setText(item.getItenName());
	       	     }else{
	       	         holder.Relay.setVisibility(View.GONE);
	       	     }
	        	
	        	break;
	        case 4:
	        	
	        	if(holder.view_disp_unanswered.getText().equals("1")){
		       		 holder.PictView_arrow.setImageResource(R.drawable.menu_mikaito);
		       	     holder.ItemName.setText(item.getItenName());
	       	     }else{
	       	         holder.Relay.setVisibility(View.GONE);
	       	     }
	        	
	        	break;
	        case 5:
	        	
	        	if(holder.view_disp_board.getText().equals("1")){
	        		// The badge text comes from badge_board. For example, "3" shows a visible
	        		// badge reading 3, while "0" keeps the hidden default.
	        		holder.stBageCount.setText(item.getbadge_board());
		       		 holder.PictView_arrow.setImageResource(R.drawable.menu_keijiban);
		       	     holder.ItemName.setText(item.getItenName());
		       	     if(!holder.stBageCount.getText().toString().equals("0")){
		       	    	holder.stBageCount.setVisibility(View.VISIBLE);
			    	 }
	       	     }else{
	       	         holder.Relay.setVisibility(View.GONE);
	       	     }
	        	
	        	break;
	        case 6:
	        	
	        	if(holder.view_disp_board_family.getText().equals("1")){
		       		 holder.PictView_arrow.setImageResource(R.drawable.menu_kaijibanf);
		       	     holder.ItemName.setText(item.getItenName());
	       	     }else{
	       	         holder.Relay.setVisibility(View.GONE);
	       	     }
	        	
	        	break;
	        case 7:
	        	
	        	// Always shown, with no flag check.
	        	holder.PictView_arrow.setImageResource(R.drawable.menu_mypage);
	       	    holder.ItemName.setText(item.getItenName());
	        	
	        	break;
	        case 8:
	        	
	        	if(holder.view_disp_history.getText().equals("1")){
		       		 holder.PictView_arrow.setImageResource(R.drawable.menu_rireki);
		       	     holder.ItemName.setText(item.getItenName());
	       	     }else{
	       	         holder.Relay.setVisibility(View.GONE);
	       	     }
	        	
	        	break;
	        case 9:
	        	
	        	// Uses the history icon with no flag check and a badge taken from badge_history,
	        	// shown unless it is "0".
	        	holder.stBageCount.setText(item.getbadge_history());
	       		 holder.PictView_arrow.setImageResource(R.drawable.menu_rireki);
	       	     holder.ItemName.setText(item.getItenName());
	       	     if(!holder.stBageCount.getText().toString().equals("0")){
	       	    	holder.stBageCount.setVisibility(View.VISIBLE);
		    	 }
	        	
	        	break;
	        case 10:
	        	
	        	// The badge text is filled in, but the badge is forced hidden again below.
	        	holder.stBageCount.setText(item.getbadge_history());
	        	holder.PictView_arrow.setImageResource(R.drawable.qes);
	       	    holder.ItemName.setText(item.getItenName());
	       	    holder.stBageCount.setVisibility(View.GONE);
	        	
	        	break;
	        	
	        case 11:
	        	 // Second button row only. Text size is 18 when english_flg is "0" and 16
	        	 // otherwise.
	        	 holder.Linear0.setVisibility(View.GONE);
	        	 holder.Linear1.setVisibility(View.VISIBLE);
         		 holder.Linear2.setVisibility(View.GONE);
         		 holder.Relay.setVisibility(View.GONE);
         		 holder.anpiBtn1.setText(item.getItenName());
         		 if(St_Setting.Loadfunc("english_flg",con).equals("0")){
     	        	 holder.anpiBtn1.setTextSize(18);
     	        }else{
     	        	holder.anpiBtn1.setTextSize(16); 
     	        }
	        	break;
	        	
	        case 12:
	        	// ItemName is set, but Relay is hidden, so only the third button row shows.
	        	holder.ItemName.setText(item.getItenName());
	        	 holder.Linear0.setVisibility(View.GONE);
	        	 holder.Linear1.setVisibility(View.GONE);
	      		 holder.Linear2.setVisibility(View.VISIBLE);
	      		 holder.Relay.setVisibility(View.GONE);
	      		 holder.anpiBtn2.setText(item.getItenName());
	      		 if(St_Setting.Loadfunc("english_flg",con).equals("0")){
	 	        	 holder.anpiBtn2.setTextSize(18);
	 	        }else{
	 	        	holder.anpiBtn2.setTextSize(16); 
	 	        }
	      		 break;
	        case 13:   	
	        	 // Version row: every other container is hidden and the item name goes into the
	        	 // version title.
	        	 holder.Linear0.setVisibility(View.GONE);
	        	 holder.Linear1.setVisibility(View.GONE);
	        	 holder.Linear2.setVisibility(View.GONE);
         		 holder.Relay.setVisibility(View.GONE);    
         		 holder.LinearVersion.setVisibility(View.VISIBLE);
         		 holder.stVersion.setText(item.getItenName());
	        	
	        	  break;
	        }
	        
	        // convertViewのclickListenerをセット
	        convertView.setOnClickListener(new View.OnClickListener() {
	            // A row tap marks the row focused and selected. A worker thread then waits about 5
	            // ms and posts performItemClick through a Handler, so the ListView's listener
	            // receives the tap with id 0.
	            public void onClick(final View v) {
	            	// クリックした行にフォーカスを当てて選択状態にする
	            	v.requestFocus();
	            	v.setSelected(true);
	                // クリック時に該当のリスナを強制的に起動させる
	                final Handler handler = new Handler();
	               
	                new Thread(new Runnable() {
	                    public void run() {
	                        try {
	                            // An interrupt only ends the wait early; the click is still
	                            // posted.
	                            Thread.sleep(5);
	                        } catch (InterruptedException e) {
	                           
	                        }
	                        // The Handler was created in onClick, so the post runs on the UI
	                        // thread. position is the final parameter captured for this getView
	                        // call.
	                        handler.post(new Runnable() {
	                            public void run() {
	                                ((ListView) parent)
	                                        .performItemClick(v, position, 0L);
	                            }
	                        });
	                    }
	                }).start();
	            }
	        });
	        // 各ボタンのclickListenerをセット
	    
	        holder.anpiBtn0.setOnClickListener(new View.OnClickListener() {
	            // Each button sends its own R.id as the item id, so the ListView's
	            // item-click handler can tell which button was pressed.
	            public void onClick(View v) {
	            	
	                // 各ボタンに対応させるリスナイベントIDを引数に渡す
	                ((ListView) parent).performItemClick(v, position,
	                		 R.id.AnpiBtn0);
	            }
	        });
	        // Like anpiBtn0, these listeners are replaced on every call so that position refers to
	        // the row's current item, not the one it showed before reuse. This button reports
	        // R.id.AnpiBtn1 as the id.
	        holder.anpiBtn1.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                // 各ボタンに対応させるリスナイベントIDを引数に渡す
	                ((ListView) parent).performItemClick(v, position,
		            		 R.id.AnpiBtn1);
	            }
	        });
	        holder.anpiBtn2.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                // 各ボタンに対応させるリスナイベントIDを引数に渡す
	                ((ListView) parent).performItemClick(v, position, 
		            		 R.id.AnpiBtn2);
	            }
	        });
	        
	        // Viewを返す
	        return convertView;
	    }
	 

	    /**
	     * Caches a row's child views. It is stored as the row's tag, so a reused row skips the
	     * findViewById lookups.
	     */
	    private static class ViewHolder {
	    	
	    	/**
	    	 * Containers that getView's switch shows or hides to pick the row form.
	    	 */
	    	private LinearLayout HistryList, Linear0, Linear1,Linear2,Relay,LinearVersion;
	    	private Button  anpiBtn0,anpiBtn1,anpiBtn2;
	    	private ImageView PictView_arrow;
	        /**
	         * Of the fields mirrored from the item, getView reads back only stNo and the
	         * view_disp_ flags; stBageCount and the titles are set directly per case.
	         */
	        private TextView stNo,HistryTitle, ItemName,stVersion,stBageCount,
	        info_id,
	        disable,
	        quake,
	        switch_mode_section,
	        q_switch,
	        t_switch,
	        resendmail_count,
	        resendmail_interval,
	        view_mode_section,
	        view_disp_statistics,
	        view_disp_reference,
	        view_disp_unanswered,
	        view_disp_board,
	        view_disp_board_family,
	        view_disp_history,
	        view_personalinfo,
	        view_location,
	        pos_insert_flg,
	        regist_datetime,
	        badge_board,
	        badge_history;
	        private ImageView   right_arrow;
	    }
	}
