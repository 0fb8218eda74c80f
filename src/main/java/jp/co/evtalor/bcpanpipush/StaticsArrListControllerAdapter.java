/*
 * Fills the rows of a statistics list from StaticsrListArrayConroller items, inflating
 * staticscontroller_row and reusing recycled rows through a ViewHolder kept in the view tag. Each
 * item's values are first copied into the row's TextViews. For categories 1 to 3, the marker in
 * the No field then picks one row kind, which sets the row's height, visible parts, label text and
 * arrow. Taps on the row or on its history button read the same TextViews back and open
 * StaticsList or StaticsListController, passing them as string extras.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter whose getView does both the binding and the wiring of click handlers, so each call
 * leaves the row ready to show and ready to tap.
 */
public class StaticsArrListControllerAdapter extends ArrayAdapter<StaticsrListArrayConroller> {
	private LayoutInflater layoutInflater_;
	/**
	 * Context used for density, the St_Setting lookup and starting screens; the click handlers
	 * cast it to Activity for the slide transition, so the adapter must be built with an Activity.
	 */
	Context con;
	static final boolean DEBUG = false;
	static final String TAG = "#deb";
	private Boolean bflgs=false;
	/**
	 * Hands the list and resource id to ArrayAdapter and looks up the inflater once, so getView
	 * does not ask for it on every row.
	 */
	public StaticsArrListControllerAdapter(Context context, int textViewResourceId,
			List<StaticsrListArrayConroller> objects) {

		super(context, textViewResourceId, objects);
		con=context;
		layoutInflater_ = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

	}
	@Override
	public View getView(int position, View convertView, final ViewGroup parent)  {

		final StaticsrListArrayConroller item = getItem(position);

		final View view;

		// A non-null convertView is a row the ListView is recycling, and it still carries the
		// holder from its first inflation.
		View converView = convertView;
		final ViewHolder holder;

		if(converView == null){
			// Inflation and the findViewById lookups run only for new rows; the holder caches the
			// results so recycled rows skip both.
			view = layoutInflater_.inflate(R.layout.staticscontroller_row, null);
			holder = new ViewHolder();
			holder.Layout = (LinearLayout)view.findViewById(R.id.layout1);
			holder.Relay = (RelativeLayout)view.findViewById(R.id.RelativeLayout);
			holder.Category = (TextView)view.findViewById(R.id.Category);
			holder.No = (TextView)view.findViewById(R.id.No);
			holder.HISTORYTEXT = (TextView)view.findViewById(R.id.HistoryText);
			holder.TitleText = (TextView)view.findViewById(R.id.TitleText);
			holder.section_name = (TextView)view.findViewById(R.id.TextName);
			holder.etc = (TextView)view.findViewById(R.id.TextPercent);
			holder.section_id = (TextView)view.findViewById(R.id.sec_row1);
			holder.send = (TextView)view.findViewById(R.id.sec_row2);
			holder.answer = (TextView)view.findViewById(R.id.sec_row3);
			holder.percent = (TextView)view.findViewById(R.id.sec_row4);
			holder.disp = (TextView)view.findViewById(R.id.sec_row5);
			holder.child_count = (TextView)view.findViewById(R.id.sec_row6);
			holder.select = (TextView)view.findViewById(R.id.sec_row7);
			holder.member_id = (TextView)view.findViewById(R.id.sec_row8);
			holder.item_no = (TextView)view.findViewById(R.id.sec_row9);
			holder.item_string = (TextView)view.findViewById(R.id.sec_row10);
			holder.DateText = (TextView)view.findViewById(R.id.sec_row11);
			holder.SpaceText = (TextView)view.findViewById(R.id.sec_row12);
			holder.right_arrow = (ImageView)view.findViewById(R.id.right_arrow);
			holder.view_disp_reference = (TextView)view.findViewById(R.id.view_disp_reference);

			holder.HistoryRelay = (RelativeLayout)view.findViewById(R.id.RelativeLayoutBtn);
			holder.HistoryBtn = (Button)view.findViewById(R.id.AnsHistoryBtn);
			holder.HistoryTitleRlay = (LinearLayout)view.findViewById(R.id.LinearLayoutKojin);//個人設定
			holder.HistoryTitle1 = (TextView)view.findViewById(R.id.AnsRow1);
			holder.HistoryTitle2 = (TextView)view.findViewById(R.id.AnsRow2);
			holder.MailTitleLinear = (LinearLayout)view.findViewById(R.id.mailwaku);
			holder.MailImage = (ImageView)view.findViewById(R.id.mailOpen);
			holder.MailTitle2 = (TextView)view.findViewById(R.id.mailText);

			// Keeping the holder in the tag is what lets the else branch fetch it back from a
			// recycled row.
			view.setTag(holder);
		}else {
			view = converView;
			holder = (ViewHolder) view.getTag();
		}
		// Every field is copied into its TextView before any branch runs, because the branches and
		// the click handlers read these views rather than the item.
		holder.Category.setText(item.getCateGory());
		holder.No.setText(item.getNo());
		holder.section_name.setText(item.getSection_name());
		holder.section_id.setText(item.getSection_id());
		holder.send.setText(item.getSend());
		holder.answer.setText(item.getAnswer());
		holder.percent.setText(item.getPercent());
		holder.disp.setText(item.getDisp());
		holder.child_count.setText(item.getChild_count());
		holder.select.setText(item.getSelect());
		holder.member_id.setText(item.getMember_id());
		holder.item_no.setText(item.getItem_no());
		holder.item_string.setText(item.getItem_string());
		holder.view_disp_reference.setText(item.getview_disp_reference());

		// Only categories "1", "2" and "3" get the layout rules and click handlers; rows of any
		// other category return with their texts set and nothing else changed.
		if(holder.Category.getText().toString().equals("1")
				|| holder.Category.getText().toString().equals("2")
				|| holder.Category.getText().toString().equals("3")
				){
			holder.HistoryRelay.setVisibility(View.GONE);
			holder.HistoryTitleRlay.setVisibility(View.GONE);
			holder.MailTitleLinear.setVisibility(View.GONE);
			// A recycled view keeps what its previous row kind showed or hid, so the parts that
			// only some kinds change start again from the layout's defaults.
			holder.Layout.setVisibility(View.VISIBLE);
			holder.HISTORYTEXT.setVisibility(View.GONE);
			holder.TitleText.setVisibility(View.GONE);
			holder.send.setVisibility(View.GONE);
			holder.etc.setVisibility(View.VISIBLE);
			holder.SpaceText.setVisibility(View.GONE);
			holder.DateText.setVisibility(View.GONE);
			// Marker "0" hides the main block and shows the section name in HISTORYTEXT with the
			// second background.
			if(holder.No.getText().toString().equals("0")){
				holder.Relay.setBackgroundResource(R.drawable.listitem_color2);
				holder.Relay.setVisibility(View.GONE);
				holder.HISTORYTEXT.setVisibility(View.VISIBLE);
				holder.HISTORYTEXT.setText(item.getSection_name());
			}
			// Marker "*" is a 70 dp summary row. Its label depends on category: category 1 or 2
			// shows a reply-count label with disp, and category 3 shows a target-count label with
			// send followed by a people suffix.
			if (holder.No.getText().toString().equals("*")) {
				float scale = con.getResources().getDisplayMetrics().density;
				// Converts dp to pixels. With density 1.5, 70 × 1.5 = 105 px; with 55 dp
				// elsewhere, 82.5 is truncated to 82 by the int cast.
				int dpss = (int) (70 * scale);
				holder.Layout.getLayoutParams().height = dpss;
				holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
				holder.Relay.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.GONE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.VISIBLE);
				holder.section_name.setText(item.getSection_name());
				holder.etc.setText(item.getSection_name());
				// This parse cannot fail here, since the outer check only lets "1", "2" or "3"
				// through; the same holds for each later category switch.
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
				case 2:
					String strs = "返答数：" + holder.disp.getText().toString();
                    holder.etc.setText(strs);
					break;
				case 3:
					String stt = "対象者："+holder.send.getText().toString() + " 人 ";
                    holder.etc.setText(stt);
					break;
				}
				// When the stored KAISOFLG setting equals "1_KAISO", the arrow is hidden for this
				// row kind whatever the other fields say.
				if (St_Setting.Loadfunc("KAISOFLG", con).equals("1_KAISO")) {
					holder.right_arrow.setVisibility(View.GONE);
				} else {
					//アンケート回答
					if(holder.view_disp_reference.getText().toString().equals("0")){
						holder.right_arrow.setVisibility(View.GONE);
					}else {
						if (holder.member_id.getText().toString().length() != 0) {
							holder.right_arrow.setVisibility(View.VISIBLE);
						} else {
							holder.right_arrow.setVisibility(View.GONE);
						}
					}
				}
			}
			// Marker "**" is a 55 dp title row with the main block hidden.
			if(holder.No.getText().toString().equals("**")){
				holder.Relay.setBackgroundResource(R.drawable.listitem_color2);
				float scale = con.getResources().getDisplayMetrics().density;
				int dpss = (int) (55 * scale);
				holder.Layout.getLayoutParams().height = dpss;
				holder.Relay.setVisibility(View.GONE);
				holder.TitleText.setVisibility(View.VISIBLE);
				holder.TitleText.setText("");
				// The title is left empty when the section name is the literal text "null", not
				// just when it is missing.
				if(!item.getSection_name().toString().equals("null")) {
					holder.TitleText.setText(item.getSection_name());
				}
			}
			// Marker "**++" is a title row that exists only when disp is "1"; any other disp value
			// sets its height to 0 so it takes no space.
			if(holder.No.getText().toString().equals("**++")){
				holder.Relay.setBackgroundResource(R.drawable.listitem_color2);
				ViewGroup.LayoutParams Param = holder.Layout.getLayoutParams();
				if(holder.disp.getText().toString().equals("1")){
					//1つのとき
					float scale = con.getResources().getDisplayMetrics().density;
					int dpss = (int) (55 * scale);
					Param.height = dpss;
					holder.Relay.setVisibility(View.GONE);
					holder.TitleText.setVisibility(View.VISIBLE);
					holder.TitleText.setText("");
				}else{
					// 0の時
					Param.height = 0;
					holder.Relay.setVisibility(View.GONE);
					holder.TitleText.setVisibility(View.GONE);
					holder.TitleText.setText("");
				}
				if(!item.getSection_name().toString().equals("null")) {
					holder.TitleText.setText(item.getSection_name());
				}
			}
			// Marker "+++" is a 90 dp row that shows the percent value in DateText and hides the
			// section name.
			if(holder.No.getText().toString().equals("+++")){
				float scale = con.getResources().getDisplayMetrics().density;
				int dpss = (int) (90 * scale);
				holder.Layout.getLayoutParams().height = dpss;
				holder.DateText.setVisibility(View.VISIBLE);
				holder.SpaceText.setVisibility(View.VISIBLE);
				holder.DateText.setText(item.getPercent());
				holder.Relay.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.GONE);
				holder.HISTORYTEXT.setVisibility(View.GONE);

				//アンケート回答
				if(holder.view_disp_reference.getText().toString().equals("0")){
					holder.right_arrow.setVisibility(View.GONE);
				}else {
					if (holder.member_id.getText().toString().length() != 0) {
						holder.right_arrow.setVisibility(View.VISIBLE);
					} else {
						holder.right_arrow.setVisibility(View.GONE);
					}
				}
				// Only categories 1 and 2 move etc to the top with 20 px of top padding and put
				// the section name in it; category 3 keeps the etc text set earlier.
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
					holder.etc.setGravity(Gravity.TOP);
					holder.etc.setPadding(0,20,0,0);
					holder.etc.setText(item.getSection_name());
					break;
				case 2:
					holder.etc.setGravity(Gravity.TOP);
					holder.etc.setPadding(0,20,0,0);
                    holder.etc.setText(item.getSection_name());
					break;
				}
			}
			// Marker "++++++" is an 80 dp row like "+++". It uses the first background, adds right
			// padding to DateText, and for categories 1 and 2 shrinks etc to 15 sp.
			if(holder.No.getText().toString().equals("++++++")){
				holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
				float scale = con.getResources().getDisplayMetrics().density;
				int dpss = (int) (80 * scale);
				holder.Layout.getLayoutParams().height = dpss;
				holder.DateText.setVisibility(View.VISIBLE);
				holder.SpaceText.setVisibility(View.VISIBLE);
				holder.DateText.setText(item.getPercent());
				holder.DateText.setPadding(0,20,60,0);
				holder.Relay.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.GONE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				//アンケート回答
				if(holder.view_disp_reference.getText().toString().equals("0")){
					holder.right_arrow.setVisibility(View.GONE);
				}else {
					if (holder.member_id.getText().toString().length() != 0) {
						holder.right_arrow.setVisibility(View.VISIBLE);
					} else {
						holder.right_arrow.setVisibility(View.GONE);
					}
				}
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
					holder.etc.setGravity(Gravity.TOP);
					holder.etc.setPadding(0,20,0,0);
					holder.etc.setTextSize(15);
                    holder.etc.setText(item.getSection_name());
					break;
				case 2:
					holder.etc.setGravity(Gravity.TOP);
					holder.etc.setPadding(0,20,0,0);
					holder.etc.setTextSize(15);
					holder.etc.setText(item.getSection_name());
					break;
				}
			}

			// Marker "+++++" hides the whole main block and shows the HistoryTitleRlay header
			// instead, with the section name and, for categories 1 and 2, a group label with disp.
			if(holder.No.getText().toString().equals("+++++")){
				String group ="グループ：" + holder.disp.getText().toString();
				holder.Layout.setVisibility(View.GONE);
				holder.Relay.setVisibility(View.GONE);
				holder.send.setVisibility(View.GONE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.GONE);//section以を非表示

				holder.HistoryTitleRlay.setVisibility(View.VISIBLE);
				holder.HistoryTitle1.setText(item.getSection_name());
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
					holder.HistoryTitle2.setText(group);
					break;
				case 2:
					holder.HistoryTitle2.setText(group);
					break;
				}
				holder.right_arrow.setVisibility(View.GONE);
			}
			// Marker "****" sizes the row from select and item_string and puts posi into etc for
			// categories 1 and 2.
			if(holder.No.getText().toString().equals("****")){
				String posi ="";
				if (holder.select.getText().toString().equals("1")) {
					ViewGroup.LayoutParams Param = holder.Layout.getLayoutParams();
					// When select is "1" and item_string is empty, the row grows to 100 dp to make
					// room for the emergency-contact line in send; a non-empty item_string gives
					// 70 dp with send hidden.
					if(holder.item_string.getText().toString().equals("")) {
						float scale = con.getResources().getDisplayMetrics().density;
						int dpss = (int) (100 * scale);
						Param.height = dpss;
						holder.section_name.setGravity(Gravity.BOTTOM);
						holder.send.setVisibility(View.VISIBLE);
						// The label is put in front of send's text, which was reset from the item
						// earlier in this call, so repeated binds do not stack the prefix.
						String sent = "緊急連絡先：" + holder.send.getText().toString();
						holder.send.setText(sent);
						holder.etc.setVisibility(View.VISIBLE);
						posi = "グループ：" + holder.disp.getText().toString();
					}else{
						float scale = con.getResources().getDisplayMetrics().density;
						int dpss = (int) (70 * scale);
						Param.height = dpss;
						holder.section_name.setGravity(Gravity.BOTTOM);
						holder.send.setVisibility(View.GONE);
						String sent = "緊急連絡先：" + holder.send.getText().toString();
						holder.send.setText(sent);
						holder.etc.setVisibility(View.VISIBLE);
						posi = "グループ：" + holder.disp.getText().toString();
					}
				}else{
					// When select is not "1", posi is disp alone with no group label.
					float scale = con.getResources().getDisplayMetrics().density;
					int dpss = (int) (70 * scale);
					holder.Layout.getLayoutParams().height = dpss;
					holder.send.setVisibility(View.GONE);
					posi = holder.disp.getText().toString();
				}
				holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
				holder.Relay.setVisibility(View.VISIBLE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.VISIBLE);
				holder.section_name.setText(item.getSection_name());
				holder.etc.setText(item.getSection_name());
				// Category 3 keeps the section name that was just put in etc, since the switch
				// only replaces it for 1 and 2.
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
					holder.etc.setText(posi);
					break;
				case 2:
					holder.etc.setText(posi);
					break;
				}
				//アンケート回答
				if(holder.view_disp_reference.getText().toString().equals("0")){
					holder.right_arrow.setVisibility(View.GONE);
				}else {
					if (holder.member_id.getText().toString().length() != 0) {
						holder.right_arrow.setVisibility(View.VISIBLE);
					} else {
						holder.right_arrow.setVisibility(View.GONE);
					}
				}
			}
			// Marker "***" is a 55 dp row. Categories 1 and 2 show the section name, a full-width
			// colon and disp in etc, while category 3 shows the section name alone.
			if(holder.No.getText().toString().equals("***")){
				holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
				float scale = con.getResources().getDisplayMetrics().density;
				int dpss = (int) (55 * scale);
				holder.Layout.getLayoutParams().height = dpss;
				holder.Relay.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.GONE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				//アンケート回答
				if(holder.view_disp_reference.getText().toString().equals("0")){
					holder.right_arrow.setVisibility(View.GONE);
				}else {
					if (holder.member_id.getText().toString().length() != 0) {
						holder.right_arrow.setVisibility(View.VISIBLE);
					} else {
						holder.right_arrow.setVisibility(View.GONE);
					}
				}
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
				case 2:
					String strs = item.getSection_name() + "："+holder.disp.getText().toString();
					holder.etc.setText(strs);
					break;
				case 3:
					holder.etc.setText(item.getSection_name());
					break;
				}
			}
			// Marker "+***+" is laid out like "***", but category 3 also shows the mail-status
			// strip.
			if(holder.No.getText().toString().equals("+***+")){
				holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
				float scale = con.getResources().getDisplayMetrics().density;
				int dpss = (int) (55 * scale);
				holder.Layout.getLayoutParams().height = dpss;
				holder.Relay.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.GONE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				//アンケート回答
				if(holder.view_disp_reference.getText().toString().equals("0")){
					holder.right_arrow.setVisibility(View.GONE);
				}else {
					if (holder.member_id.getText().toString().length() != 0) {
						holder.right_arrow.setVisibility(View.VISIBLE);
					} else {
						holder.right_arrow.setVisibility(View.GONE);
					}
				}
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
				case 2:
					String strs = item.getSection_name() + "："+holder.disp.getText().toString();
					holder.etc.setText(strs);
					break;
				case 3:
					holder.etc.setText(item.getSection_name());
					//開封状態の表示
					holder.MailTitleLinear.setVisibility(View.VISIBLE);
					// The status is chosen in a fixed order. percent "1" means opened, and
					// otherwise answer "1" means send failed, so a row with both set to "1" shows
					// opened; any other values show unopened.
					if (holder.percent.getText().toString().equals("1")) {
						holder.MailImage.setImageResource(R.drawable.ua_sts_open);
						holder.MailTitle2.setText("開封済み");
					}else if(holder.answer.getText().toString().equals("1")){
						holder.MailImage.setImageResource(R.drawable.ua_sts_error);
						holder.MailTitle2.setText("送信失敗");
					}else{
						holder.MailImage.setImageResource(R.drawable.ua_sts_close);
						holder.MailTitle2.setText("未開封　");
					}
					break;
				}
			}
			// Marker "*****" is 80 dp with the percent value in DateText when select is "1", and
			// otherwise 55 dp with the date and spacer hidden.
			if(holder.No.getText().toString().equals("*****")){
				if (holder.select.getText().toString().equals("1")) {
					ViewGroup.LayoutParams Param = holder.Layout.getLayoutParams();
					float scale = con.getResources().getDisplayMetrics().density;
					int dpss = (int) (80 * scale);
					Param.height = dpss;
					holder.DateText.setVisibility(View.VISIBLE);
					holder.SpaceText.setVisibility(View.VISIBLE);
					holder.DateText.setText(item.getPercent());
				} else {
					holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
					float scale = con.getResources().getDisplayMetrics().density;
					int dpss = (int) (55 * scale);
					holder.Layout.getLayoutParams().height = dpss;
					holder.DateText.setVisibility(View.GONE);
					holder.SpaceText.setVisibility(View.GONE);
				}
				holder.Relay.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.GONE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				//アンケート回答
				if(holder.view_disp_reference.getText().toString().equals("0")){
					holder.right_arrow.setVisibility(View.GONE);
				}else {
					if (holder.member_id.getText().toString().length() != 0) {
						holder.right_arrow.setVisibility(View.VISIBLE);
					} else {
						holder.right_arrow.setVisibility(View.GONE);
					}
				}
				// etc is cleared first so that category 3, which the switch skips, shows nothing
				// rather than the text set earlier.
				holder.etc.setText("");
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
				case 2:
					holder.etc.setText(item.getSection_name());
					break;
				}
			}
			// Marker "*****+" acts like "*****" when disp is "1"; for any other disp the row is
			// collapsed to height 0.
			if(holder.No.getText().toString().equals("*****+")){
				if(holder.disp.getText().toString().equals("1")) {
					if (holder.select.getText().toString().equals("1")) {
						ViewGroup.LayoutParams Param = holder.Layout.getLayoutParams();
						float scale = con.getResources().getDisplayMetrics().density;
						int dpss = (int) (80 * scale);
						Param.height = dpss;
						holder.DateText.setVisibility(View.VISIBLE);
						holder.SpaceText.setVisibility(View.VISIBLE);
						holder.DateText.setText(item.getPercent());
					} else {
						holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
						float scale = con.getResources().getDisplayMetrics().density;
						int dpss = (int) (55 * scale);
						holder.Layout.getLayoutParams().height = dpss;
						holder.DateText.setVisibility(View.GONE);
						holder.SpaceText.setVisibility(View.GONE);
					}
				}else{
					// 0の時
					holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
					holder.Layout.getLayoutParams().height = 0;
					holder.DateText.setVisibility(View.GONE);
					holder.SpaceText.setVisibility(View.GONE);
				}
				holder.Relay.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.GONE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				//アンケート回答
				if(holder.view_disp_reference.getText().toString().equals("0")){
					holder.right_arrow.setVisibility(View.GONE);
				}else {
					if (holder.member_id.getText().toString().length() != 0) {
						holder.right_arrow.setVisibility(View.VISIBLE);
					} else {
						holder.right_arrow.setVisibility(View.GONE);
					}
				}
				holder.etc.setText("");
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
				case 2:
					holder.etc.setText(item.getSection_name());
					break;
				}
			}

			// Marker "******" is a 60 dp row showing only the section name, and only categories 1
			// and 2 refresh that name.
			if(holder.No.getText().toString().equals("******")){
				holder.Relay.setBackgroundResource(R.drawable.listitem_color1);
				float scale = con.getResources().getDisplayMetrics().density;
				int dpss = (int) (60 * scale);
				holder.Layout.getLayoutParams().height = dpss;
				holder.Relay.setVisibility(View.VISIBLE);
				holder.TitleText.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.VISIBLE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				holder.DateText.setVisibility(View.GONE);
				holder.etc.setVisibility(View.GONE);
				// Clearing percent here means later reads of this TextView for the row see an
				// empty string.
				holder.percent.setText("");
				//アンケート回答
				if(holder.view_disp_reference.getText().toString().equals("0")){
					holder.right_arrow.setVisibility(View.GONE);
				}else {
					if (holder.member_id.getText().toString().length() != 0) {
						holder.right_arrow.setVisibility(View.VISIBLE);
					} else {
						holder.right_arrow.setVisibility(View.GONE);
					}
				}
				int category=Integer.valueOf(holder.Category.getText().toString()).intValue();
				switch(category) {
				case 1:
				case 2:
                    holder.section_name.setText(item.getSection_name());
					break;
				}

			}
			// Marker "+" is an 80 dp row that hides the arrow and the main block and shows the
			// layout holding the history button.
			if(holder.No.getText().toString().equals("+")){
				float scale = con.getResources().getDisplayMetrics().density;
				int dpss = (int) (80 * scale);
				holder.Layout.getLayoutParams().height = dpss;
				holder.Relay.setVisibility(View.GONE);
				holder.TitleText.setVisibility(View.GONE);
				holder.section_name.setVisibility(View.VISIBLE);
				holder.HISTORYTEXT.setVisibility(View.GONE);
				holder.DateText.setVisibility(View.GONE);
				holder.etc.setVisibility(View.GONE);
				holder.right_arrow.setVisibility(View.GONE);
				//アンケ回答履歴表示
				holder.HistoryRelay.setVisibility(View.VISIBLE);
			}
			// A new listener replaces the old one on each bind. It reads the holder at tap time,
			// so it always uses the item bound to the row last.
			holder.HistoryBtn.setOnClickListener(new View.OnClickListener() {
				/*
				 * ListView内のボタンタップ時の動作
				 */
				@Override
				public void onClick(View v) {
					// With no member_id the button does nothing.
					if(holder.member_id.getText().toString().length()!=0) {
						Intent intent = new Intent(con, StaticsListController.class);
						intent.putExtra("views","0");
						intent.putExtra("topflg", "0");
						intent.putExtra("Category", holder.Category.getText().toString());
						intent.putExtra("KaisoNo", "2");
						intent.putExtra("StatFlg", "+");
						intent.putExtra("Titles", holder.section_name.getText().toString());
						intent.putExtra("KaisoCode", holder.member_id.getText().toString());
						intent.putExtra("section_id", holder.section_id.getText().toString());
						intent.putExtra("item_no", holder.item_no.getText().toString());
						intent.putExtra("section_name", holder.section_name.getText().toString());

						// Titles is put a second time; putExtra replaces the earlier value, so the
						// screen receives item_string and not the section name.
						intent.putExtra("Titles", holder.item_string.getText().toString());

						con.startActivity(intent);
						((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
						// Asks the list to rebind its rows after the new screen has been started.
						notifyDataSetChanged();
					}
				}
			});
			// Tapping a row first focuses and selects it, even when the early return below ends
			// the tap there.
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					//タッチ設定
					v.requestFocus();
					v.setSelected(true);
					// Rows whose view_disp_reference is "0" never open anything, which matches the
					// hidden arrow.
					if(holder.view_disp_reference.getText().toString().equals("0")){
						return;
					}
					// The Handler is created on the thread that runs the click, so the Runnable it
					// posts runs back on that thread after the short sleep on the worker thread.
					final Handler handler = new Handler();
					// 別スレッドを作成して起動
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// The worker thread only waits 5 ms before posting; an interrupt just
							// ends the wait early.
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
							}
							// 親スレッドのViewにアクセスする
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 連続タップ防止のため一時的に無効化
									v.setEnabled(false);
									// The row stays disabled for 500 ms, so taps in that window
									// are ignored and cannot start a second screen.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// enabledをtrueに戻す
											v.setEnabled(true);
										}
									}, 500);
									// A "*" row opens StaticsList with section_id as KaisoCode.
									// The title gets a statistics suffix for category 1 and an
									// answers suffix for category 2, and category 3 sends no
									// title.
									if (holder.No.getText().toString().equals("*")) {
										// answer and child_count are both parsed as integers, and
										// the screen opens only when neither is 0.
										if(Integer.valueOf(holder.answer.getText().toString()).intValue() !=0
											&& Integer.valueOf(holder.child_count.getText().toString()).intValue() !=0) {
											Intent intent = new Intent(con, StaticsList.class);
											intent.putExtra("views", "0");
											intent.putExtra("topflg", "0");
											intent.putExtra("Category", holder.Category.getText().toString());
											intent.putExtra("KaisoNo", "2");
											intent.putExtra("StatFlg", "*");
											if (holder.Category.getText().toString().equals("1"))
												intent.putExtra("Titles", holder.section_name.getText().toString() + "の統計");
											if (holder.Category.getText().toString().equals("2"))
												intent.putExtra("Titles", holder.section_name.getText().toString() + "の回答");
											intent.putExtra("KaisoCode", holder.section_id.getText().toString());
											con.startActivity(intent);
											((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
											notifyDataSetChanged();
										}
									}
									// A "***" row needs a member_id. It sends item_string as the
									// title, with an answers suffix only for category 2, along
									// with the section and item numbers.
									if (holder.No.getText().toString().equals("***")) {
										if(holder.member_id.getText().toString().length()!=0) {
											Intent intent = new Intent(con, StaticsListController.class);
											intent.putExtra("views", "0");
											intent.putExtra("topflg", "0");
											intent.putExtra("Category", holder.Category.getText().toString());
											intent.putExtra("KaisoNo", "2");
											intent.putExtra("StatFlg", "***");
											if (holder.Category.getText().toString().equals("1"))
												intent.putExtra("Titles",  holder.item_string.getText().toString());
											if (holder.Category.getText().toString().equals("2"))
												intent.putExtra("Titles",  holder.item_string.getText().toString() +"の回答");
											intent.putExtra("KaisoCode", holder.member_id.getText().toString());
											intent.putExtra("section_id",holder.section_id.getText().toString());
											intent.putExtra("item_no",holder.item_no.getText().toString());
											intent.putExtra("section_name", holder.section_name.getText().toString());
											con.startActivity(intent);
											((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
											notifyDataSetChanged();
										}
									}

									// A "*****" row needs a member_id and sends the section name
									// as its title, with StatFlg set to the marker itself.
									if (holder.No.getText().toString().equals("*****")) {
										if(holder.member_id.getText().toString().length()!=0) {
											Intent intent = new Intent(con, StaticsListController.class);
											intent.putExtra("views", "0");
											intent.putExtra("topflg", "0");
											intent.putExtra("Category", holder.Category.getText().toString());
											intent.putExtra("KaisoNo", "2");
											intent.putExtra("StatFlg", "*****");
											intent.putExtra("Titles", holder.section_name.getText().toString());
											intent.putExtra("KaisoCode", holder.member_id.getText().toString());
											intent.putExtra("section_id",holder.section_id.getText().toString());
											intent.putExtra("item_no",holder.item_no.getText().toString());
											intent.putExtra("section_name", holder.section_name.getText().toString());
											con.startActivity(intent);
											((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
											notifyDataSetChanged();
										}
									}
									// A "++++++" row sends StatFlg "++" rather than its own
									// marker, and takes item_no from the answer field instead of
									// item_no.
									if (holder.No.getText().toString().equals("++++++")) {
										if(holder.member_id.getText().toString().length()!=0) {
											Intent intent = new Intent(con, StaticsListController.class);
											intent.putExtra("views", "0");
											intent.putExtra("topflg", "0");
											intent.putExtra("Category", holder.Category.getText().toString());
											intent.putExtra("KaisoNo","2");
											intent.putExtra("StatFlg", "++");
											intent.putExtra("Titles", holder.item_string.getText().toString());
											intent.putExtra("KaisoCode", holder.member_id.getText().toString());
											intent.putExtra("section_id", holder.section_id.getText().toString());
											intent.putExtra("item_no",holder.answer.getText().toString());
											intent.putExtra("section_name", holder.section_name.getText().toString());
											con.startActivity(intent);
											((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
											notifyDataSetChanged();
										}
									}
								}
							});
						}
					});
					thread.start();
				}
			});
		}

		// New and recycled rows are both returned once their texts, layout and listeners have been
		// set for this position.
		return view;
	}
	/**
	 * Holds each child view found at inflation, so the marker, category and ids can be bound and
	 * later read back from the same row. It is static, so it keeps no reference to the adapter.
	 */
	private static class ViewHolder{

		public LinearLayout Layout;
		public RelativeLayout Relay;
		public TextView Category;
		public TextView No;
		public TextView HISTORYTEXT;
		public TextView TitleText;
		public TextView section_name;
		public TextView etc;
		public TextView section_id;
		public TextView send;
		public TextView answer;
		public TextView percent;
		public TextView disp;
		public TextView child_count;
		public TextView select;
		public TextView member_id;
		public TextView item_no;
		public TextView item_string;
		public TextView DateText;
		public TextView SpaceText;
		public ImageView right_arrow;
		public TextView view_disp_reference;
		public RelativeLayout HistoryRelay;
		public Button HistoryBtn;
		public LinearLayout HistoryTitleRlay;//個人設定
		public TextView HistoryTitle1;
		public TextView HistoryTitle2;
		public LinearLayout MailTitleLinear;
		public ImageView MailImage;
		public TextView  MailTitle2;
	}
}
