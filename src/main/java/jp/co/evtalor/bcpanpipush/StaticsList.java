/*
 * Shows section statistics as a list, one screen per level of the section tree. onCreate stops
 * early with a dialog when no "History" data is stored; otherwise it reads the intent extras and
 * calls getSectionListStatistics. That method builds a JSON request, sends it on a background
 * thread through PostMessageTask, waits, and then posts the result check back to the main looper.
 * On success getStaticsist reads the JSON stored under "Statics_List" and fills the ListView.
 * Tapping a row opens another StaticsList for that row's section, so deeper levels stack as new
 * activities. The back arrow, a right swipe and the back key each finish the screen with the same
 * slide animation.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticsList extends Activity {

	/**
	 * Built in getStaticsist and read by the row click listener, so taps resolve against the
	 * latest list.
	 */
	private StaticsArrListAdapter StaticsArrListAdapters;

	final boolean DEBUG = true;
	final String TAG = "#deb";


	/**
	 * Same object as the activity; it is used as a Context and cast to Activity to reach the
	 * fragment manager for the progress dialog.
	 */
	private Context con = this;

	private ListView listView;
	/**
	 * Holds the row currently being filled in getStaticsist; it is replaced with a new object for
	 * each row before being added to the list.
	 */
	private StaticsArrList StaticsItems = new StaticsArrList();

	private String Category = "";
	/**
	 * "1" means the top level; onCreate treats any other value as a lower level and overwrites
	 * this default with the "KaisoNo" extra.
	 */
	private String KaisoNum = "1";
	private String KaisoCode = "";
	private String KAISOFLG = "";
	private String TitleName = "";
	private String StatFlg = "";


	private SpinningProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // On Lollipop and later the status bar is drawn black; older versions go fullscreen
		 // instead. In both branches requestWindowFeature comes before setContentView, which
		 // Android requires.
		 if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.Black));

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.statics_list);
		 } else {
			// 通知バーを消す
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// タイトルバーを消す
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// statics_list.xmlをViewとして設定
			setContentView(R.layout.statics_list);
		}

		// With no stored history the method returns before reading extras or sending a request;
		// the screen closes only when the user confirms the dialog.
		if( St_Setting.Loadfunc("History",con).length() == 0 ){

			new AlertDialog.Builder( new ContextThemeWrapper(con,R.style.AwesomeDialogTheme))
			.setTitle("情報")
			.setMessage("現在、閲覧できる情報がありません。")
			.setPositiveButton(R.string.Kakunin,
						new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					StaticsList.this.finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			})
			.show();

			return;
		}

		/////////////////////////////////////////////////////////////////////////////////////////////////
		Intent intent = getIntent();
		// A row tap fills these extras with KaisoNo "2", the row's section_id as KaisoCode and the
		// row name as title. It puts no KAISOFLG, so that field is null on child screens.
		Category = intent.getStringExtra("Category");
		KaisoNum = intent.getStringExtra("KaisoNo");
		KaisoCode = intent.getStringExtra("KaisoCode");
		KAISOFLG = intent.getStringExtra("KAISOFLG");
		TitleName = intent.getStringExtra("Titles");
		StatFlg = intent.getStringExtra("StatFlg");


		TextView myTitle = (TextView)findViewById(R.id.mytitle);
		myTitle.setText(TitleName);


		ImageButton back = (ImageButton)findViewById(R.id.leftArrow);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				StaticsList.this.finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});

		/////////////////////////////////////////////////////////////////////////////////////////////////

          progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
          // Shown before the request starts; the posted callback dismisses it on both the error
          // and the success path.
          progressDialog.show( ((Activity)con).getFragmentManager(), "progress");

          // Example: a top screen with KaisoNo "1" passes 0 and uses getGRList; a child screen
          // opened with "2" passes 1 and uses getGRListKaiso.
          if (KaisoNum.equals("1")) {
        	  getSectionListStatistics(KAISOFLG,KaisoCode,0,con);
          } else {
        	  getSectionListStatistics(KAISOFLG,KaisoCode,1,con);
          }

		/////////////////////////////////////////////////////////////////////////////////////////////////
		ConstraintLayout statics_list = (ConstraintLayout) findViewById(R.id.statics_list);

		// Swiping right closes the screen the same way as the back arrow.
		statics_list.setOnTouchListener(new OnSwipeTouchListener(this){
            public void onSwipeRight() { // 「右」スワイプ

                StaticsList.this.finish();
            	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });



	}

	/////////////////////////////////////////////////////////////////
	// 最終履歴取得
	/////////////////////////////////////////////////////////////////
	private String getHistoryList(String KeyName,Context con){
		// Reads entry "1" of HistoryList in the stored "History" JSON and joins its
		// regist_datetime and sendmail_title with CRLF. Any JSONException (unparsable text or a
		// missing key) leaves the result "".
		String historyList = "";

		try {
			JSONObject root = new JSONObject(St_Setting.Loadfunc(KeyName,con));
			JSONObject jobj = root.getJSONObject("HistoryList");

			JSONObject History_LastItem = jobj.getJSONObject("1");

			historyList = History_LastItem.getString("regist_datetime") + "\r\n" + History_LastItem.getString("sendmail_title");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return historyList;
	}

	private String getHistoryID(String KeyName,Context con){
		// Same path as getHistoryList, but returns only history_id, which goes into every request
		// body; it is "" if parsing fails.
		String HistoryId = "";

		try {
			JSONObject root = new JSONObject(St_Setting.Loadfunc(KeyName,con));
			JSONObject jobj = root.getJSONObject("HistoryList");

			JSONObject History_LastItem = jobj.getJSONObject("1");

			HistoryId = History_LastItem.getString("history_id");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return HistoryId;
	}

	private String getMenu_View_mode_sectionFlg(String KeyName,Context con){

		// Reads "1" → Info → view_mode_section from the stored "Menu" JSON and falls back to "0"
		// when any step throws.
		String strFlg = "0";

		try {
			JSONObject root = new JSONObject(St_Setting.Loadfunc(KeyName,con));
			JSONObject jobj = root.getJSONObject("1");

			JSONObject infoObj = jobj.getJSONObject("Info");

			strFlg = infoObj.getString("view_mode_section");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strFlg;
	}

	/**
	 *
	 * @param KAISOFLG 部署フラグ
	 * @param KaisoCode 部署CODE
	 * @param iNum 0：最上位階層  1:2次階層以下
	 * @param con 所有元
	 */
	public  boolean getSectionListStatistics(final String KAISOFLG,final String KaisoCode,final int iNum,final Context con){

		// A one-element array so the inner Runnables can write the flag. The return at the end
		// runs right after the thread starts, before the posted callback has set it.
		final Boolean[] bflg = { true };

		St_Setting.encryptStr("YOUR_API_KEY");

		// The Handler is bound to the calling thread's looper, which is the main thread from
		// onCreate. The background thread sends the request and waits for it, then posts, so the
		// UI work below runs on that looper.
		final android.os.Handler handler = new android.os.Handler();
		// The request runs off the main thread because _task.await() waits for it to finish.
		new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
					}

					String GrListSendData = "";

					if(iNum == 0){
						GrListSendData = getGRList(KAISOFLG,KaisoCode);
					} else {
						GrListSendData = getGRListKaiso(KaisoCode);
					}

					// Uses the application context, so the task holds no reference to this
					// activity.
					final PostMessageTask _task = new PostMessageTask(con.getApplicationContext());

					String pathName = _task.API_URL() + "SectionListStatistics/getSectionListStatistics";

					// Passes the endpoint path, "14" and the JSON body built above, then blocks
					// until the task is done.
					_task.execute(pathName,"14",GrListSendData);
					_task.await();

					handler.post(new Runnable() {

						@Override
						public void run() {

							try {
								con.getSharedPreferences("DataMessage",	Context.MODE_MULTI_PROCESS);

					       // get() gives the task's result code. A negative code means a
					       // communication error.
					       int taskCode = _task.get();

								if(taskCode < 0 ){					// 通信エラー
									bflg[0] = false;

									if(progressDialog != null){
										progressDialog.dismiss();
								     }

									new AlertDialog.Builder( new ContextThemeWrapper(con,R.style.AwesomeDialogTheme))
									.setTitle("エラー")
									.setMessage("グループの取得に失敗しました。")
									.setPositiveButton(R.string.Kakunin,
												new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											StaticsList.this.finish();
											overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
										}
									})
									.show();
								} else {

									// On success the rows are built before the progress dialog is
									// dismissed, so the spinner covers the list rebuild.
									bflg[0] = true;

									getStaticsist("Statics_List");
									if(progressDialog != null){
										progressDialog.dismiss();
								     }
								}

							} catch (ExecutionException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
       					}
					});
				}
		}).start();

		return bflg[0].booleanValue();
	}

	/**
	 * Builds the top-level request as JSON with a 2-space indent. If a JSONException occurs, the
	 * return value stays "".
	 */
	private String getGRList(String chiceFlg,String stSec){
		JSONObject item = null;
		String ret = "";

		try {

			String GRData = St_Setting.encryptStr("YOUR_API_KEY");
			item = new JSONObject();

			JSONObject root = new JSONObject();
			root.put("apikey", GRData);
			root.put("os", "Android");
			root.put("companycode",St_Setting.Loadfunc("companycode",con));
			root.put("member_id",St_Setting.Loadfunc("member_id",con));

			root.put("history_id",getHistoryID("History",con));
			root.put("view_mode_section",getMenu_View_mode_sectionFlg("Menu",con));
			root.put("sort_type","17");	// ソート順
			root.put("filter_type","0");	// フィルタ設定

			// Example: KAISOFLG "KAISO" with KaisoCode "S1" adds choice_section "S1". Any other
			// flag value omits the field.
			if( chiceFlg.equals("KAISO") ){
				root.put("choice_section",stSec);
			}

			ret = root.toString(2);

		} catch (JSONException e) {

			SdLog.put("Json Error:");
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Same body as getGRList except that the section code is always sent as parent_id, and no
	 * choice_section is sent.
	 */
	private String getGRListKaiso(String stSec){
		JSONObject item = null;
		String ret = "";

		try {

			String GRData = St_Setting.encryptStr("YOUR_API_KEY");
			item = new JSONObject();

			JSONObject root = new JSONObject();
			root.put("apikey", GRData);
			root.put("os", "Android");
			root.put("companycode",St_Setting.Loadfunc("companycode",con));
			root.put("member_id",St_Setting.Loadfunc("member_id",con));

			root.put("history_id",getHistoryID("History",con));
			 root.put("parent_id",stSec);			// 部署コード
			root.put("view_mode_section",getMenu_View_mode_sectionFlg("Menu",con));
			root.put("sort_type","17");	// ソート順
			root.put("filter_type","0");	// フィルタ設定

			ret = root.toString(2);

		} catch (JSONException e) {

			SdLog.put("Json Error:");
			e.printStackTrace();
		}

		return ret;
	}


	private void getStaticsist(final String stName) {

	       List<StaticsArrList> list = new ArrayList<StaticsArrList>();

	        try {

	            JSONObject root = new JSONObject(St_Setting.Loadfunc(stName,con));

	            JSONObject jobj = root.getJSONObject("StatisticsSectionList");// 部署一覧取得

	            // The first row is a header: No "0", all counts "0", and the latest history text
	            // as its name. Taps on No "0" are ignored below.
	            StaticsItems = new StaticsArrList();

	        	StaticsItems.setCateGory(Category);

	    		StaticsItems.setNo("0");
	    		StaticsItems.setection_id("0");
	    		StaticsItems.setsecid1("0");
	    		StaticsItems.setsecid2("0");
	    		StaticsItems.setsecid3("0");
	    		StaticsItems.setsecid4("0");
	    		StaticsItems.setsecid5("0");
	    		StaticsItems.setcode("0");
	    		StaticsItems.setname(getHistoryList("History",con));
	    		StaticsItems.setsend("0");
	    		StaticsItems.setunanswered("0");
	    		StaticsItems.setanswer("0");
	    		StaticsItems.setpercent("0");
	    		StaticsItems.setchild_count("0");

	            list.add(StaticsItems);

	            // One row per key of StatisticsSectionList, with the key stored as No. A key equal
	            // to "0" would therefore also be ignored on tap.
	            Iterator<?> iterator = jobj.keys();

	    		while (iterator.hasNext()) {

	            	final String key = (String) iterator.next();

	            	// A missing field in any group throws JSONException. Control then jumps to the
	            	// outer catch, so no adapter is set for the whole list.
	            	JSONObject grp = jobj.getJSONObject(key);

	            	StaticsItems = new StaticsArrList();

	        		StaticsItems.setNo(key);

	        		StaticsItems.setCateGory(Category);

	        		StaticsItems.setection_id(grp.getString("section_id"));

	            	try {
		                // The catch sets an empty choice section when this comparison throws, for
		                // example when KAISOFLG is null on a screen opened by a row tap.
		                if (KAISOFLG.equals("KAISO")) {
		                	StaticsItems.setCoice_section(KaisoCode);
		                } else {
		                	StaticsItems.setCoice_section("");
		                }
	            	} catch (Exception e) {
	            		StaticsItems.setCoice_section("");
	            	}

	        		StaticsItems.setsecid1(grp.getString("sec_id1"));
	        		StaticsItems.setsecid2(grp.getString("sec_id2"));
	        		StaticsItems.setsecid3(grp.getString("sec_id3"));
	        		StaticsItems.setsecid4(grp.getString("sec_id4"));
	        		StaticsItems.setsecid5(grp.getString("sec_id5"));
	        		StaticsItems.setcode(grp.getString("code"));
	        		StaticsItems.setname(grp.getString("name"));
	        		StaticsItems.setsend(grp.getString("send"));
	        		StaticsItems.setunanswered(grp.getString("unanswered"));
	        		StaticsItems.setanswer(grp.getString("answer"));
	        		StaticsItems.setpercent(grp.getString("percent"));
	        		StaticsItems.setchild_count(grp.getString("child_count"));

	                list.add(StaticsItems);
	            }

	            StaticsArrListAdapters = new StaticsArrListAdapter(con,0, list);

	            StaticsArrListAdapters.notifyDataSetChanged();

	            listView = (ListView) findViewById(R.id.StaticsList);
	            listView.invalidateViews();
	            listView.setAdapter(StaticsArrListAdapters);

				listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, final View view, final int position,long id) {
						// Posting to the ListView runs the navigation after the click event has
						// finished being handled.
						listView.post(new Runnable(){
							public void run(){

								if( StaticsArrListAdapters.getItem(position).getNo().equals("0") ){
									return;
								}

								Intent intent = new Intent(con,StaticsList.class);

								intent.putExtra("Category", Category);
								intent.putExtra("views", "0");
								intent.putExtra("topflg", "0");
								intent.putExtra("KaisoNo", "2");
								intent.putExtra("StatFlg", "");
								intent.putExtra("Titles", StaticsArrListAdapters.getItem(position).getname());
								// Title example: a row named "A" gets "Aの統計" for Category "1" and
								// "Aの回答" for Category "2"; any other category keeps "A".
								if (StaticsArrListAdapters.getItem(position).getCateGory().equals("1")) {
								intent.putExtra("Titles", StaticsArrListAdapters.getItem(position).getname() + "の統計");
								}
								if (StaticsArrListAdapters.getItem(position).getCateGory().equals("2")) {
								intent.putExtra("Titles", StaticsArrListAdapters.getItem(position).getname() + "の回答");
								}

								// The tapped row's section_id becomes the child screen's
								// KaisoCode, and getGRListKaiso sends it as parent_id.
								intent.putExtra("KaisoCode", StaticsArrListAdapters.getItem(position).getsection_id());

								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
							}
						});
					}
				});

	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	}

	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {

		// The back key closes the screen with the left slide animation; the event is still passed
		// to super afterwards.
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {

			StaticsList.this.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}

		return super.onKeyDown(pKeyCode, pEvent);
	}

}
