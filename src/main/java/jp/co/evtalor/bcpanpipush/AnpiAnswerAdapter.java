/*
 * Supplies the rows of a ListView used to answer a notification: each AnpiArrList item is bound
 * into one inflated anpi_row view, and the item's Category text, from "*" to "*****", picks which
 * section of that row is shown. getView first hides the section layouts and then shows only the
 * one for the category, so a recycled view never carries another row's section over. Text typed
 * into the phone, address and message fields is copied into the item and also written through
 * St_Setting.Savefunc under a fixed key. Checkbox and button clicks update the item, pass the
 * click to the ListView with performItemClick, and then redraw the list. The helpers ClearBtn,
 * EdFocusOut and edText give the edit fields their shared behaviour: the clear icon's visibility,
 * the clear action, and closing the keyboard on Enter.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class AnpiAnswerAdapter extends ArrayAdapter<AnpiArrList> 
implements KeyboardVisibility.OnKeyboardVisibilityListener{
	   boolean hack = false;
	   
		/**
		 * Obtained once in the constructor and reused for each row view that getView has to
		 * create.
		 */
		private LayoutInflater layoutInflater_;
	    /**
	     * Kept so getView can read the english_flg setting through St_Setting.Loadfunc; the rest
	     * of the class uses getContext() instead.
	     */
	    Context con ;
	    /**
	     * Scratch value shared by every TextWatcher in this adapter. Each afterTextChanged assigns
	     * it before it reads it, and the watchers all run on the UI thread, so the value never
	     * crosses from one watcher to another.
	     */
	    private String stUser1;	 
	    /**
	     * Assigned only by the focus listener that ClearBtn attaches.
	     */
	    private EditText textUser;
	    //-------------------------------------------------------------------------
	    //デバッグ用
		static final String TAG = "#deb";
		static final boolean DEBUG =false;
		
	    //-------------------------------------------------------------------------
	    //コンストラクタ・イニシャライザ
		public AnpiAnswerAdapter(Context context, int textViewResourceId, 
		        List<AnpiArrList> objects) {
		    // ArrayAdapter keeps the list, so getItem(position) in getView reads from it. The
		    // resource id is handed to the superclass, but getView inflates R.layout.anpi_row
		    // itself.
		    super(context, textViewResourceId, objects);
		    this.con = context;
		    layoutInflater_ = (LayoutInflater)context.getSystemService(
		            Context.LAYOUT_INFLATER_SERVICE);
		}
		//-------------------------------------------------------------------------
		
		
		
		//-------------------------------------------------------------------------
		//レイアウトを作って値を入れる
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Binds one row. It creates or reuses the view and its ViewHolder, copies the item's
			// values into the row's TextViews, and hides every section. It then reads those values
			// back from the views to decide which section to show and how to wire its inputs. It
			// returns the same view it filled.
			final ViewHolder holder;
			View view = convertView;
			
			//-------------------------------------------------------------------------
			//-------------------------------------------------------------------------
			//レイアウトを作る（initialize)
		    final AnpiArrList item = getItem(position);
			// Only a view that has not been created yet is inflated and searched with
			// findViewById. The holder is stored as the tag, so a recycled convertView skips every
			// lookup in the else branch.
			if (view == null) {
				view = layoutInflater_.inflate(R.layout.anpi_row, null);
				holder = new ViewHolder();

				//----------------------------------------------
				//レイアウトのリンク
				holder.Linear_Histroy = (LinearLayout)view.findViewById(R.id.Linear_Histroy);
				holder.Linear_Group = (LinearLayout)view.findViewById(R.id.Linear_Group);
				
				holder.Category = (TextView)view.findViewById(R.id.Anpi_Category);
				holder.stNo = (TextView)view.findViewById(R.id.No);
				holder.sendmail_title = (TextView)view.findViewById(R.id.sendmail_title);
				holder.member_name = (TextView)view.findViewById(R.id.member_name);
				holder.section_name = (TextView)view.findViewById(R.id.section_name);
				holder.pref_flg = (TextView)view.findViewById(R.id.pref_flg);
				holder.answered = (TextView)view.findViewById(R.id.answered);	
				holder.answered_label = (TextView)view.findViewById(R.id.answered_label);
				
				holder.history_id = (TextView)view.findViewById(R.id.history_id);
				holder.sendmail_id = (TextView)view.findViewById(R.id.sendmail_id);
				holder.disaster_id = (TextView)view.findViewById(R.id.disaster_id);
				holder.view = (TextView)view.findViewById(R.id.view);
				holder.sendmail_view = (TextView)view.findViewById(R.id.sendmail_view);
				holder.sendmail_kbn = (TextView)view.findViewById(R.id.sendmail_kbn);
				holder.sendmail_location = (TextView)view.findViewById(R.id.sendmail_location);
				holder.sendmail_body = (TextView)view.findViewById(R.id.sendmail_body);
				holder.sendmail_count = (TextView)view.findViewById(R.id.sendmail_count);
				holder.sendmail_interval = (TextView)view.findViewById(R.id.sendmail_interval);
				holder.attachment_name = (TextView)view.findViewById(R.id.attachment_name);
				holder.attachment_file = (TextView)view.findViewById(R.id.attachment_file);
				holder.attachment_type = (TextView)view.findViewById(R.id.attachment_type);
				holder.account_id = (TextView)view.findViewById(R.id.account_id);
				holder.account_name = (TextView)view.findViewById(R.id.account_name);
				holder.answer_datetime = (TextView)view.findViewById(R.id.answer_datetime);
				holder.regist_datetime = (TextView)view.findViewById(R.id.regist_datetime);
				holder.push_datetime = (TextView)view.findViewById(R.id.push_datetime);
				holder.appVersion = (TextView)view.findViewById(R.id.appVersion);
				holder.item_required = (TextView)view.findViewById(R.id.item_required);
				holder.item_string = (TextView)view.findViewById(R.id.item_string);//アンケートtitle										
				holder.tab_id = (TextView)view.findViewById(R.id.tab_id);
				
		        //-----------------------------------------------------
				holder.ClearBtn1 = (ImageView)view.findViewById(R.id.ClearBtn1);

				//携帯電話番号
				holder.EmgTEL = (EditText)view.findViewById(R.id.EmgTEL);//携帯電話
				//team テキスト・チェック
		        holder.CheckGroupLayOut=(LinearLayout) view.findViewById(R.id.CheckGroupLayOut);//team テキスト・チェック
		        // This looks up the same id as item_string above, so ChkGroupTitle and item_string
		        // refer to one view.
		        holder.ChkGroupTitle=(TextView) view.findViewById(R.id.item_string);//アンケートtitle
		        holder.CheckBox1=(CheckBox) view.findViewById(R.id.CheckBox1);
		        holder.CheckBox2=(CheckBox) view.findViewById(R.id.CheckBox2);
		        holder.CheckBox3=(CheckBox) view.findViewById(R.id.CheckBox3);
		        holder.CheckBox4=(CheckBox) view.findViewById(R.id.CheckBox4);
		        holder.CheckBox5=(CheckBox) view.findViewById(R.id.CheckBox5);
		        holder.CheckBox6=(CheckBox) view.findViewById(R.id.CheckBox6);
		        holder.CheckBox7=(CheckBox) view.findViewById(R.id.CheckBox7);
		        holder.CheckBox8=(CheckBox) view.findViewById(R.id.CheckBox8);
				//-------------------------------------------------------------------------
				//チェックされたボックス判定用
			    holder.getitem_select1_Chk=(TextView) view.findViewById(R.id.getitem_select1_Chk);
			    holder.getitem_select2_Chk=(TextView) view.findViewById(R.id.getitem_select1_Chk);
			    holder.getitem_select3_Chk=(TextView) view.findViewById(R.id.getitem_select1_Chk);
			    holder.getitem_select4_Chk=(TextView) view.findViewById(R.id.getitem_select1_Chk);
			    holder.getitem_select5_Chk=(TextView) view.findViewById(R.id.getitem_select1_Chk);
			    holder.getitem_select6_Chk=(TextView) view.findViewById(R.id.getitem_select1_Chk);
			    holder.getitem_select7_Chk=(TextView) view.findViewById(R.id.getitem_select1_Chk);
			    holder.getitem_select8_Chk=(TextView) view.findViewById(R.id.getitem_select1_Chk);
			    //------------------------------------------------------------------
			    
			    holder.pref_flg_kome = (TextView)view.findViewById(R.id.item_string_kome);//アンケを必須か
				//住所.個別
			    holder.Linear_Jyusyo=(LinearLayout) view.findViewById(R.id.Linear_Jyusyo);
				holder.Anpi_pref_kome = (TextView)view.findViewById(R.id.Anpi_pref_kome);//都道府県　
				holder.Anpi_city_kome = (TextView)view.findViewById(R.id.Anpi_city_kome);//市区町村.

				//-------------------------------------------------------------------------
				//住所の入力
			    holder.Linear_location=(LinearLayout) view.findViewById(R.id.Linear_location);//住所
				holder.location_Btn = (Button)view.findViewById(R.id.location_Btn);

			    holder.location_pref = (EditText)view.findViewById(R.id.location_pref);//都道府県　現在地
			    holder.location_pref_Btn=(ImageView) view.findViewById(R.id.location_pref_Btn);
			    holder.location_city = (EditText)view.findViewById(R.id.location_city);//市区町村.現在地
			    holder.location_city_Btn=(ImageView) view.findViewById(R.id.location_city_Btn);
			    holder.location_town = (EditText)view.findViewById(R.id.location_town);//以降の住所　現在地
			    holder.location_town_Btn=(ImageView) view.findViewById(R.id.location_town_Btn);
				//緊急連絡先
				holder.EmgTEL_title=(TextView) view.findViewById(R.id.EmgTEL_title);
				holder.EmgTEL_Layout=(RelativeLayout) view.findViewById(R.id.EmgTEL_Layout);
				//-------------------------------------------------------------------------
				holder.Linear_Messages=(LinearLayout) view.findViewById(R.id.Messages);//メッセージ
				holder.TextMessages = (EditText)view.findViewById(R.id.TextMessages);
				
			    holder.map_flg = (TextView)view.findViewById(R.id.map_flg);
				
				//ローカライズ用ラベル
				holder.cust1 = (TextView)view.findViewById(R.id.cust1);
				holder.cust2 = (TextView)view.findViewById(R.id.cust2);	
				holder.cust3 = (TextView)view.findViewById(R.id.cust3);	
				holder.cust4 = (TextView)view.findViewById(R.id.cust4);	
				holder.cust5 = (TextView)view.findViewById(R.id.cust5);	
				holder.cust6 = (TextView)view.findViewById(R.id.cust6);	
				holder.cust7 = (TextView)view.findViewById(R.id.cust7);	
				holder.cust8 = (TextView)view.findViewById(R.id.cust8);					

				
				// The tag is what lets the else branch below recover this holder when the view is
				// recycled.
				view.setTag(holder);
			} else {
				// A recycled view still carries the listeners and watchers from the item it showed
				// before. The code below replaces or removes them before binding the new item.
				holder = (ViewHolder)view.getTag();
			}
			//-------------------------------------------------------------------------
			//-------------------------------------------------------------------------
			//cust
			holder.Category.setText(item.getCategory());
			// The hidden TextViews filled here are the values the branches below test, read back
			// through getText(). These include Category, answered, sendmail_kbn, pref_flg,
			// sendmail_location, map_flg and item_required. They must therefore be set before any
			// of those tests run.
			holder.stNo.setText(item.getNo());	
			holder.sendmail_title.setText(item.getSendmail_title());
			holder.member_name.setText(item.getMember_name());
			holder.section_name.setText(item.getSection_name());
			holder.pref_flg.setText(item.getPref_flg());	
			holder.answered.setText(item.getAnswered());	
			
			holder.history_id.setText(item.getHistory_id());
			holder.sendmail_id.setText(item.getSendmail_id());
			holder.disaster_id.setText(item.getDisaster_id());
			holder.view.setText(item.getView());
			holder.sendmail_view.setText(item.getSendmail_view());
			holder.sendmail_kbn.setText(item.getSendmail_kbn());
			holder.sendmail_location.setText(item.getSendmail_location());
			holder.sendmail_body.setText(item.getSendmail_body());
			holder.sendmail_count.setText(item.getSendmail_count());
			holder.sendmail_interval.setText(item.getSendmail_interval());
			holder.attachment_name.setText(item.getAttachment_name());
			holder.attachment_file.setText(item.getAttachment_file());
			holder.attachment_type.setText(item.getAttachment_type());
			holder.account_id.setText(item.getAccount_id());
			holder.account_name.setText(item.getAccount_name());
			holder.answer_datetime.setText(item.getAnswer_datetime());		
			holder.regist_datetime.setText(item.getRegist_datetime());
			holder.push_datetime.setText(item.getPush_datetime());
			holder.appVersion.setText(item.getAppVersion());
			holder.item_required.setText(item.getItem_required());
			holder.map_flg.setText(item.getmap_flg());
			
			//team アンケbox
			holder.tab_id.setText(item.getTab_id());//tab 番号
			//*******************************************
			//携帯電話番号のクリアボタン
			holder.ClearBtn1.setVisibility(View.GONE);//初期化　クリアボタンを隠す
			
			holder.getitem_select1_Chk.setText(item.getitem_select1_Chk());
			holder.getitem_select2_Chk.setText(item.getitem_select2_Chk());
			holder.getitem_select3_Chk.setText(item.getitem_select3_Chk());
			holder.getitem_select4_Chk.setText(item.getitem_select4_Chk());
			holder.getitem_select5_Chk.setText(item.getitem_select5_Chk());
			holder.getitem_select6_Chk.setText(item.getitem_select6_Chk());
			holder.getitem_select7_Chk.setText(item.getitem_select7_Chk());
			holder.getitem_select8_Chk.setText(item.getitem_select8_Chk());
			
			//*******************************************	


			//-------------------------------------------------------------------------
			//layoutを初期化して、必要な物だけ表示する
			holder.Linear_Histroy.setVisibility(View.GONE);
			// Every section layout starts hidden on each bind. A row whose category matches no
			// branch shows only the shared text, and a recycled view loses the section of its
			// previous row.
			holder.Linear_Group.setVisibility(View.GONE);
			
			holder.Linear_Jyusyo.setVisibility(View.GONE);
			holder.Linear_Messages.setVisibility(View.GONE);
			holder.Linear_location.setVisibility(View.GONE);
			
						
			//team ***** アンケlayOut 初期化
			holder.CheckGroupLayOut.setVisibility(View.GONE);
			// EdFocusOut's clear action reads these tags to choose which stored key to blank: "56"
			// blanks tel_item, "57" prif_item, "58" city_item and "59" town_item. They are set on
			// every bind, before any branch wires a clear icon.
			holder.EmgTEL.setTag("56");			
			//クリア時に保存先を区別するためのタグ
			holder.location_pref.setTag("57");
			holder.location_city.setTag("58");
			holder.location_town.setTag("59");			
			//*******************************************
			//回答済み
				
				if (holder.answered.getText().toString().equals("1"))
				{
					// Only an answered value of exactly "1" shows the label. Any other value,
					// including an empty one, hides it, so a recycled view never keeps the label
					// of its previous row.
					holder.answered_label.setVisibility(View.VISIBLE);
					// An english_flg of "1" adds the English line after a CRLF. Any other value
					// keeps the Japanese text only.
					String tmpEnglishflg1 = St_Setting.Loadfunc("english_flg",con);
					if (tmpEnglishflg1.equals("1")){
						holder.answered_label.setText("この通知には回答済みです。\r\n(Answered to this notification)");
					}
					else{
						holder.answered_label.setText("この通知には回答済みです。");
					}
				} else {
					holder.answered_label.setVisibility(View.GONE);
				}
				
			//ローカライズ
				String tmpEnglishflg = St_Setting.Loadfunc("english_flg",con);
				// The labels are replaced only when english_flg is "1"; otherwise they are left as
				// they are. cust1 is made visible only in this branch.
				if (tmpEnglishflg.equals("1")){
					holder.cust1.setText("Items marked with* are mandatory.");
					holder.cust1.setVisibility(View.VISIBLE);
					
					holder.cust2.setText("氏名（*Name）");//氏名
					
					holder.cust3.setText("グループ（*Group）");//事業区分

					holder.EmgTEL_title.setText("緊急連絡先（Emergency contact details）");
					
					holder.cust4.setText("現在地（Current location）");
					
					holder.cust5.setText("都道府県（Prefecture）");//都道府県　
					
					holder.cust6.setText("市区（Municipal district）");//市区町村.

					
					holder.cust7.setText("町（Town）");

					//メッセージ
					holder.cust8.setText("メッセージ（Message）");		
					
				}				
			//-------------------------------------------------------------------------
			//history
			if (holder.Category.getText().toString().equals("*")){
									
				// For the "*" category, the title gains the registration time on a line before it.
				// For example, registration "R" and title "T" become "R\r\nT". sendmail_title was
				// set from the item earlier in this same call, so binding the row again never
				// stacks a second prefix.
				holder.Linear_Histroy.setVisibility(View.VISIBLE);
				String tmpstring  = holder.regist_datetime.getText().toString() +"\r\n"+ holder.sendmail_title.getText().toString();
				holder.sendmail_title.setText(tmpstring);

			}
			//-----------------------------------------------------
			//team グループ
			if (holder.Category.getText().toString().equals("**")){

				// The "**" category shows the group layout with the phone field. The watcher is
				// removed unconditionally, but it is added back only in the sendmail_kbn "1"
				// branch below.
				holder.Linear_Group.setVisibility(View.VISIBLE);
				// The watcher of the item this view showed before is removed first, so neither
				// this setText nor later typing writes into that item.
				holder.EmgTEL.removeTextChangedListener(holder.EmgTEL_Watcher);
		        // The field is refilled from the item while no watcher is attached, so this
		        // setText neither saves anything nor writes into any item.
		        holder.EmgTEL.setText(item.getEmgTel());//携帯電話　すでに入力した携帯電话番号を表示する
		       
		        //電話番号入力のとき追加した部分
		        if (holder.sendmail_kbn.getText().toString().equals("1")){
		        	// Only sendmail_kbn "1" makes the phone field interactive: a phone keypad, the
		        	// clear icon, Enter closing the keyboard, and a watcher that saves edits.
		        	holder.EmgTEL.setInputType(InputType.TYPE_CLASS_PHONE);
		        	// EdFocusOut hides the clear icon and gives it its clear action. ClearBtn
		        	// below then shows the icon again if the field already holds text, so the
		        	// order matters.
		        	EdFocusOut(holder.ClearBtn1, holder.EmgTEL);	
		        	//*******************************************	
					edText(holder.EmgTEL);
					ClearBtn(holder.EmgTEL.getText().toString(),holder.ClearBtn1);
				// addTextChangedListenerを使ってEditTextに変化があったとき用の処理を書く
				holder.EmgTEL.addTextChangedListener(holder.EmgTEL_Watcher = new TextWatcher() {
						// EditTextに変化があったとき
						public void afterTextChanged(Editable s) {
							// Each edit reruns EdFocusOut and then ClearBtn, so the icon follows
							// the text: typing a first character shows it and deleting the last
							// one hides it. If anything here throws, the exception is dropped and
							// the later steps, including the copy into the item, are skipped.
							try {
					   
								stUser1 = s.toString();
							    //編集しているとき
							    EdFocusOut(holder.ClearBtn1, holder.EmgTEL);
							    ClearBtn(stUser1,holder.ClearBtn1);
								// The phone number is stored under tel_item as each character is
								// typed or deleted.
								St_Setting.Savefunc(stUser1,"tel_item",getContext());
								
								//同期用
								item.setEmgTel(stUser1);
							} catch (Exception e) {
							}
						}

						// EditTextに変化がある前の処理（ここではなにもしない）
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						// EditTextに変化があったときの処理（ここではなにもしない）
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
					});
		        } else {
		        	// For any other sendmail_kbn, the stored tel_item is overwritten with the
		        	// phone value just shown from the item, and the phone title and layout are
		        	// hidden. With no watcher attached, the field then saves nothing.
		        	St_Setting.Savefunc(holder.EmgTEL.getText().toString(),"tel_item",getContext());
		        	holder.EmgTEL_title.setVisibility(View.GONE);
		        	holder.EmgTEL_Layout.setVisibility(View.GONE);
		        }

		        //sendmail_kbn==1 かつ pref_flg==0?
		        if (holder.sendmail_kbn.getText().toString().equals("1") &&
		        		holder.pref_flg.getText().toString().equals("0") ){
		        	// These checks run after the field is filled. This one only blanks the stored
		        	// tel_item, so the field still shows the item's value.
		        	St_Setting.Savefunc("","tel_item",getContext());
		        }
		        if (holder.sendmail_kbn.getText().toString().equals("2") &&
		        		holder.sendmail_location.getText().toString().equals("0")
		        		){
		        	// Here the item's phone is blanked as well, so the field shows empty the next
		        	// time the row is bound.
		        	item.setEmgTel("");
		        	St_Setting.Savefunc("","tel_item",getContext());
		        }
		        // A map_flg of "0" blanks both the item's phone and the stored tel_item, whatever
		        // the sendmail_kbn.
		        if(holder.map_flg.getText().toString().equals("0")){
		        	item.setEmgTel("");
		        	St_Setting.Savefunc("","tel_item",getContext());		        	
		        }
			}//**
			
			
			

		     
        //-----------------------------------------------------
		//チーム アンケ
			if (holder.Category.getText().toString().equals("***")){

				// For the "***" category, the eight checkbox listeners are set again on every
				// bind. setOnClickListener keeps only the latest listener, so each one always acts
				// on the current item and position, and no removal step is needed as it is for the
				// TextWatchers.
				holder.CheckBox1.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	v.requestFocus();
					//選択したもの以外を初期化
					  if ( holder.CheckBox1.isChecked())
					  {
	
						// The boxes act as a single choice. Checking box 1 sets its flag to "1"
						// and the other seven to "0". For example, with box 3 previously chosen,
						// the flags become 1,0,0,0,0,0,0,0.
						item.setitem_select1_Chk("1");
						item.setitem_select2_Chk("0");
						item.setitem_select3_Chk("0");
						item.setitem_select4_Chk("0");
						item.setitem_select5_Chk("0");
						item.setitem_select6_Chk("0");
						item.setitem_select7_Chk("0");
						item.setitem_select8_Chk("0");
					  } else {
						  
						// Unchecking clears only this box's flag, so a question can end up with no
						// option chosen.
						item.setitem_select1_Chk("0");									  
					}
				   	((ListView)parent).performItemClick(v, position, R.id.CheckBox1);
			        // The click is passed on with R.id.CheckBox1 as the id, so the ListView's item
			        // click listener can tell which box was used; parent must be a ListView for
			        // the cast. Redrawing reruns getView, which reloads every box from the item
			        // flags, so the other boxes appear unchecked.
			        AnpiAnswerAdapter.this.notifyDataSetChanged();
			        }
			        
				});


			//-----------------------------------------------------

				holder.CheckBox2.setOnClickListener(new OnClickListener() {
			        // The same pattern for option 2: check it and clear the others, or clear only
			        // its own flag, then pass the click on with R.id.CheckBox2 and redraw.
			        @Override
			        public void onClick(View v) {
			        	v.requestFocus();				        	
					//選択したもの以外を初期化
					  if ( holder.CheckBox2.isChecked())
					  {
	
						item.setitem_select1_Chk("0");
						item.setitem_select2_Chk("1");
						item.setitem_select3_Chk("0");
						item.setitem_select4_Chk("0");
						item.setitem_select5_Chk("0");
						item.setitem_select6_Chk("0");
						item.setitem_select7_Chk("0");
						item.setitem_select8_Chk("0");
					  } else {
						  
						item.setitem_select2_Chk("0");
					  }

				   	((ListView)parent).performItemClick(v, position, R.id.CheckBox2);
			        AnpiAnswerAdapter.this.notifyDataSetChanged();
			        }
				});

				//-----------------------------------------------------
				holder.CheckBox3.setOnClickListener(new OnClickListener() {
			        // The same pattern for option 3, with R.id.CheckBox3 as the id passed to
			        // performItemClick.
			        @Override
			        public void onClick(View v) {
			        	v.requestFocus();				        	
					//選択したもの以外を初期化
					  if ( holder.CheckBox3.isChecked())
					  {
	
						item.setitem_select1_Chk("0");
						item.setitem_select2_Chk("0");
						item.setitem_select3_Chk("1");
						item.setitem_select4_Chk("0");
						item.setitem_select5_Chk("0");
						item.setitem_select6_Chk("0");
						item.setitem_select7_Chk("0");
						item.setitem_select8_Chk("0");
					  } else {
						  
						item.setitem_select3_Chk("0");
					}
				   	((ListView)parent).performItemClick(v, position, R.id.CheckBox3);
			        AnpiAnswerAdapter.this.notifyDataSetChanged();
			        }
				});

				//-----------------------------------------------------
				holder.CheckBox4.setOnClickListener(new OnClickListener() {
			        // The same pattern for option 4, with R.id.CheckBox4 as the id.
			        @Override
			        public void onClick(View v) {
			        	v.requestFocus();				        	
					//選択したもの以外を初期化
					  if ( holder.CheckBox4.isChecked())
					  {
	
						item.setitem_select1_Chk("0");
						item.setitem_select2_Chk("0");
						item.setitem_select3_Chk("0");
						item.setitem_select4_Chk("1");
						item.setitem_select5_Chk("0");
						item.setitem_select6_Chk("0");
						item.setitem_select7_Chk("0");
						item.setitem_select8_Chk("0");
					  } else {
						  
						item.setitem_select4_Chk("0");
					}
				   	((ListView)parent).performItemClick(v, position, R.id.CheckBox4);
			        AnpiAnswerAdapter.this.notifyDataSetChanged();//再描写させる
			        }
				});
				//-----------------------------------------------------

				holder.CheckBox5.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	v.requestFocus();				        	
					//選択したもの以外を初期化
					  if ( holder.CheckBox5.isChecked())
					  {
	
						item.setitem_select1_Chk("0");
						item.setitem_select2_Chk("0");
						item.setitem_select3_Chk("0");
						item.setitem_select4_Chk("0");
						item.setitem_select5_Chk("1");
						item.setitem_select6_Chk("0");
						item.setitem_select7_Chk("0");
						item.setitem_select8_Chk("0");
					  } else {
						  
						item.setitem_select5_Chk("0");
					}
				   	((ListView)parent).performItemClick(v, position, R.id.CheckBox5);
			        AnpiAnswerAdapter.this.notifyDataSetChanged();
			        }
				});
				//-----------------------------------------------------
				holder.CheckBox6.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	v.requestFocus();				        	
					//選択したもの以外を初期化
					  if ( holder.CheckBox6.isChecked())
					  {
	
						item.setitem_select1_Chk("0");
						item.setitem_select2_Chk("0");
						item.setitem_select3_Chk("0");
						item.setitem_select4_Chk("0");
						item.setitem_select5_Chk("0");
						item.setitem_select6_Chk("1");
						item.setitem_select7_Chk("0");
						item.setitem_select8_Chk("0");
					  } else {
						  
						item.setitem_select6_Chk("0");
					}
				   	((ListView)parent).performItemClick(v, position, R.id.CheckBox6);
			        AnpiAnswerAdapter.this.notifyDataSetChanged();
			        }
				});
				//-----------------------------------------------------
				holder.CheckBox7.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	v.requestFocus();				        	
					//選択したもの以外を初期化
					  if ( holder.CheckBox7.isChecked())
					  {
	
						item.setitem_select1_Chk("0");
						item.setitem_select2_Chk("0");
						item.setitem_select3_Chk("0");
						item.setitem_select4_Chk("0");
						item.setitem_select5_Chk("0");
						item.setitem_select6_Chk("0");
						item.setitem_select7_Chk("1");
						item.setitem_select8_Chk("0");
					  } else {
						  
						item.setitem_select7_Chk("0");
					}
				   	((ListView)parent).performItemClick(v, position, R.id.CheckBox7);
			        AnpiAnswerAdapter.this.notifyDataSetChanged();
			        }
				});
				//-----------------------------------------------------
				holder.CheckBox8.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	v.requestFocus();				        	
					//選択したもの以外を初期化
					  if ( holder.CheckBox8.isChecked())
					  {
	
						item.setitem_select1_Chk("0");
						item.setitem_select2_Chk("0");
						item.setitem_select3_Chk("0");
						item.setitem_select4_Chk("0");
						item.setitem_select5_Chk("0");
						item.setitem_select6_Chk("0");
						item.setitem_select7_Chk("0");
						item.setitem_select8_Chk("1");
					  } else {
						  
						item.setitem_select8_Chk("0");
					}
				   	((ListView)parent).performItemClick(v, position, R.id.CheckBox8);
			        AnpiAnswerAdapter.this.notifyDataSetChanged();
			        }
				});	

												
				holder.CheckBox2.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	v.requestFocus();
			        	//選択したもの以外を初期化
					  if ( holder.CheckBox2.isChecked())
					  {
	
						item.setitem_select1_Chk("0");
						item.setitem_select2_Chk("1");
						item.setitem_select3_Chk("0");
						item.setitem_select4_Chk("0");
						item.setitem_select5_Chk("0");
						item.setitem_select6_Chk("0");
						item.setitem_select7_Chk("0");
						item.setitem_select8_Chk("0");
					  } else {
						  
						item.setitem_select2_Chk("0");					  }

					  
				   	((ListView)parent).performItemClick(v, position, R.id.CheckBox2);
			        AnpiAnswerAdapter.this.notifyDataSetChanged();
			        }


				});
				
				//保持している選択状態を表示する
			 if (item.getitem_select1_Chk().equals("1")){
				// The boxes are restored from the item flags on each bind. setChecked does not
				// invoke the OnClickListener, so restoring a box neither rewrites the flags nor
				// fires performItemClick.
				holder.CheckBox1.setChecked(true);
			 } else{
				holder.CheckBox1.setChecked(false);
			} 
			 if (item.getitem_select2_Chk().equals("1")){
					holder.CheckBox2.setChecked(true);
			 } else{
					holder.CheckBox2.setChecked(false);
			 }
			 if (item.getitem_select3_Chk().equals("1")){
					holder.CheckBox3.setChecked(true);
			 } else{
					holder.CheckBox3.setChecked(false);
			 }
			 if (item.getitem_select4_Chk().equals("1")){
					holder.CheckBox4.setChecked(true);
			 } else{
					holder.CheckBox4.setChecked(false);
			 }
			 if (item.getitem_select5_Chk().equals("1")){
					holder.CheckBox5.setChecked(true);
			 } else{
					holder.CheckBox5.setChecked(false);
			 }
			 if (item.getitem_select6_Chk().equals("1")){
					holder.CheckBox6.setChecked(true);
			 } else{
					holder.CheckBox6.setChecked(false);
			 }
			 if (item.getitem_select7_Chk().equals("1")){
					holder.CheckBox7.setChecked(true);
			 } else{
					holder.CheckBox7.setChecked(false);
			 }
			 if (item.getitem_select8_Chk().equals("1")){
					holder.CheckBox8.setChecked(true);
			 } else{
					holder.CheckBox8.setChecked(false);
			 }
			 
			 // The required mark is shown only when item_required is "1".
			 if (holder.item_required.getText().toString().equals("1")){
					holder.pref_flg_kome.setVisibility(View.VISIBLE);
				
			 } else {
					holder.pref_flg_kome.setVisibility(View.GONE);
			 }
			 
			

				  // This text goes to the view that item_string also refers to, because both were
				  // looked up with the same id.
				  holder.ChkGroupTitle.setText(item.getItem_string());//アンケのTitle

		
		        //team テキスト・チェック　表示
			    holder.CheckBox1.setText(item.getItem_select1());
			    // An empty label means there is no such option; the visibility checks below depend
			    // on these texts.
			    holder.CheckBox2.setText(item.getItem_select2());
			    holder.CheckBox3.setText(item.getItem_select3());
			    holder.CheckBox4.setText(item.getItem_select4());
			    holder.CheckBox5.setText(item.getItem_select5());
			    holder.CheckBox6.setText(item.getItem_select6());
			    holder.CheckBox7.setText(item.getItem_select7());
			    holder.CheckBox8.setText(item.getItem_select8());
				//************************************
				//表示
				holder.CheckGroupLayOut.setVisibility(View.VISIBLE);

							//統一の色
							
							if (holder.CheckBox1.getText().length() != 0){
								// A box is shown, with the shared background, only when its label
								// is not empty. For example, a question with three options shows
								// boxes 1 to 3 and hides boxes 4 to 8.
								holder.CheckBox1.setBackgroundResource(R.drawable.listitem_color1);
								holder.CheckBox1.setVisibility(View.VISIBLE);
								
							} else{
								holder.CheckBox1.setVisibility(View.GONE);
							}
						
							if (holder.CheckBox2.getText().length() != 0){
								holder.CheckBox2.setBackgroundResource(R.drawable.listitem_color1);
								holder.CheckBox2.setVisibility(View.VISIBLE);
								
							} else{
								holder.CheckBox2.setVisibility(View.GONE);
							}
						
							if (holder.CheckBox3.getText().length() != 0){
								holder.CheckBox3.setBackgroundResource(R.drawable.listitem_color1);
								holder.CheckBox3.setVisibility(View.VISIBLE);
								
							} else{
								holder.CheckBox3.setVisibility(View.GONE);
							}
							
							
							if (holder.CheckBox4.getText().length() != 0){
								holder.CheckBox4.setBackgroundResource(R.drawable.listitem_color1);
								holder.CheckBox4.setVisibility(View.VISIBLE);

							} else{
								holder.CheckBox4.setVisibility(View.GONE);
							}
							if (holder.CheckBox5.getText().length() != 0){
								holder.CheckBox5.setBackgroundResource(R.drawable.listitem_color1);
								holder.CheckBox5.setVisibility(View.VISIBLE);

							} else{
								holder.CheckBox5.setVisibility(View.GONE);
							}
							
							
							if (holder.CheckBox6.getText().length() != 0){
								holder.CheckBox6.setBackgroundResource(R.drawable.listitem_color1);
								holder.CheckBox6.setVisibility(View.VISIBLE);

							} else{
								holder.CheckBox6.setVisibility(View.GONE);
							}
							if (holder.CheckBox7.getText().length() != 0){
								holder.CheckBox7.setBackgroundResource(R.drawable.listitem_color1);
								holder.CheckBox7.setVisibility(View.VISIBLE);

							} else{
								holder.CheckBox7.setVisibility(View.GONE);
							}
							if (holder.CheckBox8.getText().length() != 0){
							
								holder.CheckBox8.setBackgroundResource(R.drawable.listitem_color1);
								holder.CheckBox8.setVisibility(View.VISIBLE);

							} else{
								holder.CheckBox8.setVisibility(View.GONE);
							}							
							
							
		    
			}//アンケ（***）

		     
		     
			//-----------------------------------------------------
			//住所
			if (holder.Category.getText().toString().equals("****")){


				// For the "****" category, the button's click is passed on with R.id.location_Btn
				// as the id, and the list is then redrawn so every row is bound again from its
				// item.
				holder.location_Btn.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
					   
				   	((ListView)parent).performItemClick(v, position, R.id.location_Btn);
			        AnpiAnswerAdapter.this.notifyDataSetChanged();
			        }
				});
				//pref_flg -住所の必須:1 pref_flg =1 item_required =1
					//要回答:1		pref_flg -住所の必須:2 pref_flg =2 item_required =1
					if (holder.sendmail_kbn.getText().toString().equals("1")){
						//----------------------------------------------------	
						if (holder.pref_flg.getText().toString().equals("0")){
							// For sendmail_kbn "1" with pref_flg "0", the address block is hidden
							// and the item's address and phone are blanked. This happens before
							// the fields are filled below, so they show empty in this same bind.
							holder.Linear_Jyusyo.setVisibility(View.GONE);
							item.setitemlocation_pref(""); //位置情報　都道府県
							item.setitemlocation_city(""); //位置情報市区町村
							item.setitemlocation_town(""); //位置情報以降の住所
							item.setEmgTel("");//緊急第一電話
						} 
						
						// A pref_flg of "1" hides the address block but shows the required marks.
						// The pref_flg and sendmail_location checks further down may show the
						// block again.
						if (holder.pref_flg.getText().toString().equals("1")){
							holder.Linear_Jyusyo.setVisibility(View.GONE);
							holder.Anpi_pref_kome.setVisibility(View.VISIBLE);
							holder.Anpi_city_kome.setVisibility(View.VISIBLE);
							
							
						}	
						
						// A pref_flg of "2" shows the address block without the required marks.
						if (holder.pref_flg.getText().toString().equals("2")){
							holder.Linear_Jyusyo.setVisibility(View.VISIBLE);
							holder.Anpi_pref_kome.setVisibility(View.GONE);
							holder.Anpi_city_kome.setVisibility(View.GONE);
							
							
						}
					}//1
					
					
					//pref_flg -住所の必須:0=0 pref_flg =0 item_required =0 

					//----------------------------
					if (holder.sendmail_kbn.getText().toString().equals("2")){
						
						// Under sendmail_kbn "2", pref_flg is handled exactly as it is under "1".
						if (holder.pref_flg.getText().toString().equals("0")){
							holder.Linear_Jyusyo.setVisibility(View.GONE);
							item.setitemlocation_pref(""); //位置情報　都道府県
							item.setitemlocation_city(""); //位置情報市区町村
							item.setitemlocation_town(""); //位置情報以降の住所
							item.setEmgTel("");//緊急第一電話
						}
						//pref_flg -住所の必須:1 pref_flg =1 item_required =1
						if (holder.pref_flg.getText().toString().equals("1")){
							holder.Linear_Jyusyo.setVisibility(View.GONE);
							holder.Anpi_pref_kome.setVisibility(View.VISIBLE);
							holder.Anpi_city_kome.setVisibility(View.VISIBLE);
							
							
						}
						
						if (holder.pref_flg.getText().toString().equals("2")){
							holder.Linear_Jyusyo.setVisibility(View.VISIBLE);
							holder.Anpi_pref_kome.setVisibility(View.GONE);
							holder.Anpi_city_kome.setVisibility(View.GONE);
							
							
						}
						
						// Under sendmail_kbn "2", a sendmail_location of "0" also blanks the
						// item's address and phone before the fields are filled.
						if (holder.sendmail_location.getText().toString().equals("0")){
							item.setitemlocation_pref(""); //位置情報　都道府県
							item.setitemlocation_city(""); //位置情報市区町村
							item.setitemlocation_town(""); //位置情報以降の住所
							item.setEmgTel("");//緊急第一電話
						}
					}//2
					//*********************************************
					if (holder.pref_flg.getText().toString().equals("1") &&
							holder.sendmail_location.getText().toString().equals("0")){
							// These checks come after the sendmail_kbn blocks, so they override
							// them. For example, with sendmail_kbn "1", pref_flg "1" and
							// sendmail_location "1", the block first hidden above ends up visible
							// with its marks.
							holder.Linear_Jyusyo.setVisibility(View.GONE);
							holder.Anpi_pref_kome.setVisibility(View.GONE);
							holder.Anpi_city_kome.setVisibility(View.GONE);
					}
					if (holder.pref_flg.getText().toString().equals("1") &&
					holder.sendmail_location.getText().toString().equals("1")){
					holder.Linear_Jyusyo.setVisibility(View.VISIBLE);
					holder.Anpi_pref_kome.setVisibility(View.VISIBLE);
					holder.Anpi_city_kome.setVisibility(View.VISIBLE);
					}
					//位置情報不要のとき
					if (holder.sendmail_location.getText().toString().equals("0")){
						// A sendmail_location of "0" hides the address block whatever was decided
						// above.
						holder.Linear_Jyusyo.setVisibility(View.GONE);
					}
					
					//***************************************************
					if (holder.sendmail_kbn.getText().toString().equals("1")){
						// The location input is shown for sendmail_kbn "1" or "2" unless
						// sendmail_location is "0". Any other sendmail_kbn leaves it hidden from
						// the start of getView.
						if (holder.sendmail_location.getText().toString().equals("0")){
							
							holder.Linear_location.setVisibility(View.GONE);
							
						} else{
							holder.Linear_location.setVisibility(View.VISIBLE);
						}
					}
					
					if (holder.sendmail_kbn.getText().toString().equals("2")){
						if (holder.sendmail_location.getText().toString().equals("0")){
							holder.Linear_location.setVisibility(View.GONE);
						} else{
							holder.Linear_location.setVisibility(View.VISIBLE);
						}
					}
							
					// A map_flg of "0" is checked last, so it hides the location input even when
					// the checks above showed it.
					if (holder.map_flg.getText().toString().equals("0")){
						holder.Linear_location.setVisibility(View.GONE);
					} 
					
					
					//内容設定
					// The watchers of the item this view showed before are removed first, so neither
					// these setText calls nor later typing write into that item.
					holder.location_pref.removeTextChangedListener(holder.location_pref_Watcher);
					holder.location_city.removeTextChangedListener(holder.location_city_Watcher);
					holder.location_town.removeTextChangedListener(holder.location_town_Watcher);
					// Each field is filled while its watcher is detached and gets its new watcher
					// only afterwards, so filling it never saves and never writes into the item.
					holder.location_pref.setText(item.getitemlocation_pref());//都道府県
					holder.location_pref.setInputType(InputType.TYPE_CLASS_TEXT);
					// EdFocusOut must come before ClearBtn: the first hides the icon, and the
					// second shows it again only when the field already holds text.
					EdFocusOut(holder.location_pref_Btn,holder.location_pref);
					edText(holder.location_pref);
					ClearBtn(holder.location_pref.getText().toString(),holder.location_pref_Btn);
				//テキストボックス変更中
					holder.location_pref.addTextChangedListener(holder.location_pref_Watcher = new TextWatcher(){
						            // EditTextに変化があったとき
						            public void afterTextChanged(Editable s) {
						            	// The same edit cycle as the phone field: reset the clear
						            	// icon, show it again if there is text, then store the
						            	// text under prif_item. Any exception is dropped.
						            	try {
						 		           
											stUser1 = s.toString();
										    //編集しているとき
										    EdFocusOut(holder.location_pref_Btn, holder.location_pref);
										    ClearBtn(stUser1,holder.location_pref_Btn);
											St_Setting.Savefunc(stUser1,"prif_item",getContext());
											//コピー
											// Copying into the item is what brings the text back
											// when the row is bound again, since the field is
											// refilled from the item.
											item.setitemlocation_pref(stUser1);
										} catch (Exception e) {
										}
						            }            
						            // EditTextに変化がある前の処理（ここではなにもしない）
						            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                        
						            }
						            // EditTextに変化があったときの処理（ここではなにもしない）
						            public void onTextChanged(CharSequence s, int start, int before, int count) {
						            }
						            
					});
					
					// The city field repeats the prefecture field's steps, storing its text under
					// city_item.
					holder.location_city.setText(item.getitemlocation_city());//市区町村
					holder.location_city.setInputType(InputType.TYPE_CLASS_TEXT);
					EdFocusOut(holder.location_city_Btn,holder.location_city);
					edText(holder.location_city);
					ClearBtn(holder.location_city.getText().toString(),holder.location_city_Btn);
					//テキストボックス変更しているとき
					holder.location_city.addTextChangedListener(holder.location_city_Watcher = new TextWatcher(){
						   
						            // EditTextに変化があったとき
						            public void afterTextChanged(Editable s) {
						            	try {
											// If Savefunc throws, the catch below drops the
											// exception and the item is not updated for that edit.
											stUser1 = s.toString();
										    //編集しているとき
										    EdFocusOut(holder.location_city_Btn, holder.location_city);
										    ClearBtn(stUser1,holder.location_city_Btn);
											St_Setting.Savefunc(stUser1,"city_item",getContext());
											//コピー
											item.setitemlocation_city(stUser1);
										} catch (Exception e) {
										}
						            }            
						            // EditTextに変化がある前の処理（ここではなにもしない）
						            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                        
						            }
						            // EditTextに変化があったときの処理（ここではなにもしない）
						            public void onTextChanged(CharSequence s, int start, int before, int count) {
						            }

					});
				
					// The town field repeats the same steps, storing its text under town_item.
					holder.location_town.setText(item.getitemlocation_town());//以降の住所
					holder.location_town.setInputType(InputType.TYPE_CLASS_TEXT);
					EdFocusOut(holder.location_town_Btn,holder.location_town);
					edText(holder.location_town);
					ClearBtn(holder.location_town.getText().toString(),holder.location_town_Btn);
				//テキストボックス変更中
					holder.location_town.addTextChangedListener(holder.location_town_Watcher = new TextWatcher(){
						            // EditTextに変化があったとき
						            public void afterTextChanged(Editable s) {
						            	try {
									           
									    	stUser1 = s.toString();
									        //編集しているとき
										    EdFocusOut(holder.location_town_Btn, holder.location_town);
										    ClearBtn(stUser1,holder.location_town_Btn);
									    	St_Setting.Savefunc(stUser1,"town_item",getContext());
									    	//コピー
									    	item.setitemlocation_town(stUser1);
											
										} catch (Exception e) {
										}
						            }            
						            // EditTextに変化がある前の処理（ここではなにもしない）
						            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                        
						            }
						            // EditTextに変化があったときの処理（ここではなにもしない）
						            public void onTextChanged(CharSequence s, int start, int before, int count) {
						            }
					});
						
					//---------------------------------------------------------				
			}//住所

			//-----------------------------------------------------
			//メッセ＝ジ（*****）
				if (holder.Category.getText().toString().equals("*****")){
					//メッセージを初期化
					// The watcher of the item this view showed before is removed first.
					holder.TextMessages.removeTextChangedListener(holder.TextMessages_Watcher);
					// For the "*****" category, the message field is filled from the item before
					// its watcher is attached. It gets no clear icon and no Enter handler, so with
					// the multi-line input type, Enter adds a line.
					holder.TextMessages.setText(item.getitemMessage());
					holder.Linear_Messages.setVisibility(View.VISIBLE);//メッセージ
					holder.TextMessages.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				//メッセージ テキストボックス変更中
					holder.TextMessages.addTextChangedListener(holder.TextMessages_Watcher = new TextWatcher(){
						   
						            // EditTextに変化があったとき
						            public void afterTextChanged(Editable s) {
						            	try {
											// Each edit stores the whole message under
											// Messages_item and copies it into the item, so
											// binding the row again shows it.
											stUser1 = s.toString();
										
											St_Setting.Savefunc(stUser1,"Messages_item",getContext());
											//コピー
											
											item.setitemMessage(stUser1);
										} catch (Exception e) {
										}
						            }            
						            // EditTextに変化がある前の処理（ここではなにもしない）
						            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                        
						              
						            }
						            // EditTextに変化があったときの処理（ここではなにもしない）
						            public void onTextChanged(CharSequence s, int start, int before, int count) {

						            	
						            }

					});
					
					//---------------------------------------------------------


			        //sendmail_kbn==1 かつ pref_flg==0?
			        if (holder.sendmail_kbn.getText().toString().equals("1") &&
			        		holder.pref_flg.getText().toString().equals("0") ){
			        	// In the message row, the same sendmail_kbn, pref_flg, sendmail_location
			        	// and map_flg conditions used in the group row blank the three stored
			        	// address keys. Neither the item nor the message is touched.
			        	St_Setting.Savefunc("","prif_item",getContext());
			        	St_Setting.Savefunc("","city_item",getContext());
			        	St_Setting.Savefunc("","town_item",getContext());
			        }
			        if (holder.sendmail_kbn.getText().toString().equals("2") &&
			        		holder.sendmail_location.getText().toString().equals("0")
			        		){
			        	St_Setting.Savefunc("","prif_item",getContext());
			        	St_Setting.Savefunc("","city_item",getContext());
			        	St_Setting.Savefunc("","town_item",getContext());
			        }
			        if(holder.map_flg.getText().toString().equals("0")){
			        	St_Setting.Savefunc("","prif_item",getContext());
			        	St_Setting.Savefunc("","city_item",getContext());
			        	St_Setting.Savefunc("","town_item",getContext());
			        }
				}//onetime(*****)		        
			// The same view that was filled is returned, whether it was inflated here or recycled.
			return view;
	}//getView

	    //---------------------------------------------------------
	    //文字クリアボタン
		private void ClearBtn(String StdI,ImageView ImgI){

			// Attaches a focus listener to the icon that records the focused view in textUser when
			// it is an EditText. It then makes the icon's visibility follow the text: "a" shows it
			// and "" hides it. If StdI is null, the length call throws and the catch hides the
			// icon.
			ImgI.setOnFocusChangeListener(new View.OnFocusChangeListener() {


			      public void onFocusChange(View v, boolean hasFocus) {

			          if(v instanceof EditText) {
			         	textUser= (EditText) v;
			          }

			      }


			  });
			try {
				
					if (StdI.length() >= 1) {
						ImgI.setVisibility(View.VISIBLE);
					} else {
						ImgI.setVisibility(View.GONE);
					}
			} catch (Exception e) {
				ImgI.setVisibility(View.GONE);
			}

		}

		//----------------------------
		//クリアボタンを押したとき、タグに応じた保存値と入力欄を空にする
	    private void EdFocusOut(ImageView ImgdI,final EditText edI){
			// Starts with the icon hidden and sets its click action. The click blanks the stored
			// key chosen by the field's tag, focuses the field and empties it. Emptying the field
			// fires its watcher, if one is attached, which saves "" again, copies "" into the item
			// and hides the icon through ClearBtn.
			ImgdI.setVisibility(View.GONE);
			ImgdI.setOnClickListener(new OnClickListener() {
				@Override
					public void onClick(View v) {
					try {
						// The tags set in getView select the key. A field whose tag matches none
						// of the four values is only emptied, and a field with no tag throws here,
						// which the catch swallows so nothing is cleared.
						if ( edI.getTag().toString().equals("56")){	
						St_Setting.Savefunc("","tel_item",getContext());
						} 
						if ( edI.getTag().toString().equals("57")){	
							St_Setting.Savefunc("","prif_item",getContext());
							} 
						if ( edI.getTag().toString().equals("58")){	
							St_Setting.Savefunc("","city_item",getContext());
							} 
						if ( edI.getTag().toString().equals("59")){	
							St_Setting.Savefunc("","town_item",getContext());
							} 
				
						// The field takes focus before it is emptied, so the user can type again
						// at once.
						edI.requestFocus(View.FOCUS_UP);//タッチされた時　フォーカスを持たせる
						edI.setText("");
	
					} catch (Exception e) {
					}
				 }
			});
		}
	    
	    
		/**
		 * Makes Enter close the soft keyboard. Only the key-down event is matched and consumed by
		 * returning true, so Enter does not reach the field. Every other event, including Enter's
		 * key-up, returns false and is handled as usual.
		 */
		private void edText(EditText edT){
			edT.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
				    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				            (keyCode == KeyEvent.KEYCODE_ENTER)) {
				        // The keyboard is hidden using the window token of the field that received
				        // the key.
				        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				        return true;
				    }
				    return false;
				}
			});
		}
	
	/**
	 * Keyboard visibility changes reported through KeyboardVisibility arrive here and are ignored.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		
	}
	
	
	//---------------------------------------------------------
	//各項目
    static private class ViewHolder {
		//-----------------------------------------------------
		//hisroty
		public LinearLayout Linear_Histroy;
		//-----------------------------------------------------
		//team グループ
	    public LinearLayout Linear_Group;
	    //-----------------------------------------------------
        public TextView Category;
		/**
		 * These TextViews hold the item's values as text, and getView reads them back through
		 * getText() to make its decisions.
		 */
		public TextView stNo;
		public TextView sendmail_title;
		public TextView member_name;
		public TextView section_name;
		/**
		 * Compared with "0", "1" and "2" to set the address block and its required marks.
		 */
		public TextView pref_flg;
		public TextView answered;
		
		public TextView answered_label;
		
		public TextView history_id;
		public TextView sendmail_id;
		public TextView disaster_id;
		public TextView view;
		public TextView sendmail_view;
		/**
		 * Compared with "1" and "2" to choose how the phone and address sections behave.
		 */
		public TextView sendmail_kbn;
		/**
		 * A value of "0" hides the address inputs and blanks the stored address values.
		 */
		public TextView sendmail_location;
		public TextView sendmail_body;
		public TextView sendmail_count;
		public TextView sendmail_interval;
		public TextView attachment_name;
		public TextView attachment_file;
		public TextView attachment_type;
		public TextView account_id;
		public TextView account_name;
		public TextView answer_datetime;
		public TextView regist_datetime;
		public TextView push_datetime;
		public TextView appVersion;			
		/**
		 * A value of "1" shows the required mark on the checkbox question.
		 */
		public TextView item_required;//チーム用
		public TextView item_string;
		
		//-----------------------------------------------------
		//tab id
		public TextView tab_id;
		//-----------------------------------------------------
		//EmgTEL
		public ImageView ClearBtn1;//クリア

		/**
		 * Tagged "56" in getView, so its clear icon blanks tel_item.
		 */
		public EditText EmgTEL;//EmgTEL
		/**
		 * The watcher attached at the last bind; getView removes it before refilling the field.
		 */
		public TextWatcher EmgTEL_Watcher;

		//-----------------------------------------------------
		//アンケ
		public LinearLayout CheckGroupLayOut;

	    public TextView ChkGroupTitle;
	    /**
	     * Filled from item_select1 to item_select8, and each box is hidden when its label is
	     * empty.
	     */
	    public CheckBox CheckBox1;
	    public CheckBox CheckBox2;
	    public CheckBox CheckBox3;
	    public CheckBox CheckBox4;
	    public CheckBox CheckBox5;
	    public CheckBox CheckBox6;
	    public CheckBox CheckBox7;
	    public CheckBox CheckBox8;
		//-------------------------
		//チェックされたボックス判定用
	    public TextView getitem_select1_Chk;	    
	    public TextView getitem_select2_Chk;
	    public TextView getitem_select3_Chk;
	    public TextView getitem_select4_Chk;	   
	    public TextView getitem_select5_Chk;    
	    public TextView getitem_select6_Chk;	  
	    public TextView getitem_select7_Chk;
	    public TextView getitem_select8_Chk;
	    //-------------------------------------------------------------------------
	    
	    public TextView pref_flg_kome;
		//-----------------------------------------------------
		//住所.個別
		public LinearLayout Linear_Jyusyo;
		/**
		 * Required marks for the prefecture and the city, toggled by the pref_flg and
		 * sendmail_location rules.
		 */
		public TextView Anpi_pref_kome;
		public TextView Anpi_city_kome;
		
		//-----------------------------------------------------
		//住所.入力
		public LinearLayout Linear_location;
		//住所
		public Button location_Btn;
		
		

        /**
         * Tagged "57", "58" and "59" in getView, which ties each clear icon to prif_item,
         * city_item and town_item.
         */
        public EditText location_pref;
        /**
         * Clear icons, visible only while their field holds text.
         */
        public ImageView location_pref_Btn;

        public EditText location_city;
        public ImageView location_city_Btn;
        
        public EditText location_town;
        public ImageView location_town_Btn;

        // The watchers bound last, removed when the view is bound again.
        public TextWatcher location_pref_Watcher;
        public TextWatcher location_city_Watcher;
        public TextWatcher location_town_Watcher;

        
        /**
         * Hidden together with EmgTEL_Layout when the group row's sendmail_kbn is not "1".
         */
        public TextView EmgTEL_title;   		
        public RelativeLayout EmgTEL_Layout;
        
		//-----------------------------------------------------
        public LinearLayout Linear_Messages;//メッセージ

        public EditText TextMessages;
        /**
         * The message watcher attached at the last bind; it is removed before the field is
         * refilled.
         */
        public TextWatcher TextMessages_Watcher;
		//-----------------------------------------------------
 
        public TextView map_flg;
	
		//-----------------------------------------------------
		//ローカライズ
		public TextView cust1;
		/**
		 * Labels whose text getView replaces only when english_flg is "1".
		 */
		public TextView cust2;
		public TextView cust3;
		public TextView cust4;
		public TextView cust5;	
		public TextView cust6;
		public TextView cust7;
		public TextView cust8;	

	    
    }
}
