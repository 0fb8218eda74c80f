/*
 * Shows one answer or statistics screen per launch as rows of a single ListView, chosen by the
 * Category and StatFlg Intent extras. onCreate copies the extras into fields, shows a progress
 * dialog and calls one of five request methods. Each runs a PostMessageTask on a worker thread,
 * waits for it, and posts to a Handler on the calling thread. On a non-negative result a builder
 * parses JSON kept in settings under a fixed key into StaticsrListArrayConroller rows tagged by a
 * No marker string and installs a new adapter; a negative result shows a dialog that closes the
 * activity.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

/**
 * Each screen is rebuilt from scratch by one builder method that makes its own row list, so no
 * rows carry over from one build to the next.
 */
public class StaticsListController  extends Activity {
	final boolean DEBUG = true;
	final String TAG = "#deb";
	/**
	 * Created and shown in onCreate before any request starts; the request callbacks dismiss it on
	 * both the success and the error path, so it stays visible while the request runs and while
	 * the rows are built.
	 */
	private SpinningProgressDialog progressDialog;
	/**
	 * Field initializers run while the instance is constructed, so this is the activity itself; it
	 * serves as the Context for settings, dialogs and adapters and is cast back to Activity for
	 * the fragment manager.
	 */
	private Context con = this;
	private ListView listView;
	/**
	 * Replaced by a new adapter on every build; no code updates an existing adapter in place.
	 */
	private StaticsArrListControllerAdapter StaticsArrListControllerAdapters;
	/**
	 * Scratch holder for the row being filled. Each builder assigns a new instance before setting
	 * fields and adding it, so list entries never share an object; the last row built stays
	 * referenced here afterwards.
	 */
	private StaticsrListArrayConroller StaticsdetealItems = new StaticsrListArrayConroller();
	/**
	 * Filled from the "Category" extra and parsed with Integer.valueOf in onCreate and in
	 * getListReference, so it must hold a decimal number; every row is also tagged with it.
	 */
	private String Category = "";
	private String KaisoNum = "1";
	/**
	 * Sent as member_id or section_id depending on the request, and copied as the member id onto
	 * answer history rows.
	 */
	private String KaisoCode = "";
	/**
	 * Passed from onCreate as the section argument of the reference requests and copied onto
	 * header and member rows by several builders.
	 */
	private String section_id = "";
	private String KAISOFLG = "";
	private String TitleName = "";
	/**
	 * Selects the request in onCreate; the detail builder checks it again to leave out its final
	 * "+" row when it equals "++".
	 */
	private String StatFlg = "";
	/**
	 * Sent as choice_section only by the statistics request, and only when the KAISOFLG value held
	 * in settings, not the field of that name, is "KAISO" or "1_KAISO".
	 */
	private String Coice_section = "";
	/**
	 * Depending on the branch, used as the history_id of a reference request or sent as item_no in
	 * the filter body.
	 */
	private String item_no = "";
	/**
	 * Text of the "+++" header row in the detail list when that list is built with iNo 1 or 2.
	 */
	private String section_name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// On API 21 and later the status bar is kept and painted black; older versions hide it
		// with fullscreen. Both branches call requestWindowFeature before setContentView because
		// the platform rejects window features requested after content has been set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //半透明ステータスバーをクリア
			// finally change the color
			getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.staticslistcontroller_list);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.staticslistcontroller_list);
		}

		//Validationチェック
        if  (St_Setting.Loadfunc("History",con).length() != 0) {
			// Reached only when the History setting is non-empty; that setting later supplies the
			// history id and header text through getHistoryID and getHistoryList. An extra left
			// out of the Intent becomes null: Category must parse as an integer and StatFlg must
			// be non-null, or the dispatch below throws.
			final Intent intent = getIntent();
			Category = intent.getStringExtra("Category");
			KaisoNum = intent.getStringExtra("KaisoNo");
			KaisoCode = intent.getStringExtra("KaisoCode");
			section_id = intent.getStringExtra("section_id");
			KAISOFLG = intent.getStringExtra("KAISOFLG");
			TitleName = intent.getStringExtra("Titles");
			StatFlg = intent.getStringExtra("StatFlg");
			item_no = intent.getStringExtra("item_no");
			Coice_section = intent.getStringExtra("coice_section");
			section_name = intent.getStringExtra("section_name");
			// Title view whose text each dispatch branch below sets from TitleName plus a suffix.
			TextView tit = (TextView) this.findViewById(R.id.mytitle);
			//戻るボタン
			final ImageButton Backbtn = (ImageButton)this.findViewById(R.id.leftArrow);
			// Back arrow, right swipe, the back key and every error dialog's button all end with
			// finish and the same slide animation, so each exit path looks alike.
			Backbtn.setOnClickListener(new ImageButton.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
			//スワイプ座標を取得
			ConstraintLayout mLayout = (ConstraintLayout) findViewById(R.id.statics_list);
			mLayout.setOnTouchListener(new OnSwipeTouchListener(this){
				@Override
				public void onSwipeRight() {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
			// プログレスダイアログの表示
			progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
			// Only a request callback dismisses this dialog. When Category is not 1, 2 or 3, or
			// StatFlg matches no branch in Category 2 or 3, no request starts and the dialog stays
			// up.
			progressDialog.show(((Activity)con).getFragmentManager(), "progress");
			// Category 1 uses an else-if chain whose final else runs the statistics request for
			// any other StatFlg, while categories 2 and 3 use separate ifs with no fallback.
			// Trace: Category "2" with StatFlg "++" reaches getListReference with iNo 2, whose
			// body comes from getListStatisticsFilterParam_kojin; its callback builds the detail
			// list with iNo 2, so the header shows section_name and the closing "+" row is left
			// out.
			switch (Integer.valueOf(Category)) {
				case 1:
					// In Category 1, "***" goes to the ReferenceFilter endpoint, whose result is
					// laid out by getStaticsistFilterList as the member list for one answer.
					if (StatFlg.equals("***")) {
						tit.setText(TitleName+ "の回答");
						getReferenceFilter(KaisoCode,section_id,section_name,item_no,con);
					} else if (StatFlg.equals("*****")) {
						tit.setText(TitleName+ "の回答");
						// iNo 0 with Category 1 sends the filter body carrying the history id from
						// settings and, on success, builds the detail list with the history title
						// as its header.
						getListReference(KaisoCode,section_id,section_name,item_no,0,Category,con);
					} else if (StatFlg.equals("+")) {
						tit.setText(TitleName+ "の回答履歴");
						getReferenceHistory(KaisoCode,con);
					} else if (StatFlg.equals("++")) {
						tit.setText(TitleName+ "の回答履歴");
						// iNo 1 with Category 1 sends getListStatisticsFilterParam2, where item_no
						// is used as the history id.
						getListReference(KaisoCode,section_id,section_name,item_no,1,Category,con);
					} else {
						tit.setText(TitleName+ "の統計");
						// The choice section enters the body only in the hierarchy modes checked
						// in getListStatisticsParam.
						getSectionListStatistics(KaisoCode,Coice_section,con);
					}
		    	    break;
				case 2:
		    		/* 回答状況を取得 */
					if (StatFlg.equals("***")) {
						tit.setText(TitleName+ "の回答一覧");
						// In Category 2, iNo 1 sends only KaisoCode as section_id, and its result
						// is built by getListReference2 as a per-section member list.
						getListReference(KaisoCode,section_id,section_name,item_no,1,Category,con);
					}
					if (StatFlg.equals("*****")) {
						tit.setText(TitleName+ "の回答");
						getListReference(KaisoCode,section_id,section_name,item_no,0,Category,con);
					}
					if (StatFlg.equals("+")) {
						tit.setText(TitleName+ "の回答履歴");
						getReferenceHistory(KaisoCode,con);
					}
					if (StatFlg.equals("++")) {
						tit.setText(TitleName+ "の回答履歴");
						// iNo 2 sends the kojin body, with item_no as the history id.
						getListReference(KaisoCode,section_id,section_name,item_no,2,Category,con);
					}
		    	    break;
				case 3:
					if (StatFlg.equals("***")) {
						tit.setText(TitleName+ "の未回答一覧");
						// Category 3 has this single branch; any other flag starts nothing.
						getListUnanswered(KaisoCode,con);
					}
		    	    break;
			}
	    }else{
	    	// Without History nothing can be requested, so an informational dialog that cannot be
	    	// cancelled offers only the button that closes the screen.
	    	new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
				    	.setTitle("情報")
				    	.setMessage("現在、閲覧できる情報がありません。")
				    	.setCancelable(false)
				    	.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
								finish();
								overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				            }
				    	}).show();
	    }
	}
	
	/**
	 * Parses the JSON held under KeyName, takes entry "1" of HistoryList and joins its
	 * regist_datetime and sendmail_title with CRLF: a stored pair "X" and "Y" gives "X\r\nY". Any
	 * JSONException, from unparsable text or a missing key, is logged and yields "". Builders put
	 * this text on their top "0" row.
	 */
	private String getHistoryList(final String KeyName,final Context con) {
		JSONObject info = null;
		JSONObject history = null;
		String Data = "";
		try {
			info = new JSONObject(St_Setting.Loadfunc(KeyName,con));
			history = info.getJSONObject("HistoryList").getJSONObject("1");
			Data = history.getString("regist_datetime") + "\r\n" + history.getString("sendmail_title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Data;
	}
	
	/**
	 * Same lookup as getHistoryList but returns history_id; on failure the request bodies carry an
	 * empty history_id instead of failing.
	 */
	private String getHistoryID(final String KeyName,final Context con) {
		JSONObject info = null;
		JSONObject history = null;
		String Data = "";
		try {
			info = new JSONObject(St_Setting.Loadfunc(KeyName,con));
			history = info.getJSONObject("HistoryList").getJSONObject("1");
			Data = history.getString("history_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Data;
	}
	
	/**
	 * Reads view_mode_section from entry "1" then Info of the stored Menu JSON; it falls back to
	 * "0" when the value is missing or unparsable, so every body that uses it carries a value.
	 */
	private String getMenu_View_mode_sectionFlg(final String KeyName,final Context con) {
		JSONObject menu = null;
		JSONObject Section = null;
		String Data = "0";
		try {
			menu = new JSONObject(St_Setting.Loadfunc(KeyName,con)).getJSONObject("1");
			Section = menu.getJSONObject("Info");
			Data = Section.getString("view_mode_section");
		} catch (JSONException e) {
			e.printStackTrace();
			Data = "0";
		}
		return Data;
	}
	
	/**
	 * Requests section statistics and builds them with getStaticsisFil. The returned flag starts
	 * true and is written only in the posted callback, which runs on this caller's thread after
	 * this method has returned, so callers receive true; the outcome shows only on screen.
	 */
	public boolean getSectionListStatistics(final String KaisoCode, final String stCice, final Context con) {
		final Boolean[] bflg = {true};
		String strURL =  St_Setting.encryptStr("YOUR_API_KEY");

		// 遅延呼び出し用ハンドラ
		final Handler handler = new Handler();

		// 重い処理
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
			
				// An interrupt during the short pause is swallowed and the request still runs.
				try {
					// 3ミリ秒だけ遅延
					Thread.sleep(3);

				} catch (InterruptedException e) {
				}
				// The task gets the application context rather than the activity. execute takes
				// the full URL, a per-endpoint code string (15 here, 16 for both reference
				// endpoints, 17 for history, 18 for unanswered) and the JSON body.
				final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
				task.execute(task.API_URL() + "Statistics/getListStatistics",	"15",
						getListStatisticsParam(KaisoCode,stCice));
				// Waiting here, before posting, lets the callback's get() read a completed result
				// instead of waiting on the UI thread.
				task.await();
				// 呼び出し元スレッドのハンドラに処理を渡す
				handler.post(new Runnable() {
					@Override
					public void run() {

						try {
							SharedPreferences DataMessage = con.getSharedPreferences("DataMessage", MODE_MULTI_PROCESS);
							// get() gives the finished request's result. The list built next is
							// read from stored settings by key, not from this number. Only a
							// negative result takes the error path; zero counts as success.
							int result = task.get();
							if (result < 0) {
								bflg[0] = false;
								//resultにより処理変更する
								if(progressDialog != null){
									progressDialog.dismiss();
								}
					    	       
					    	   // The error dialog cannot be cancelled, so its Kakunin button is
					    	   // the only way out and closes the activity; the list is never
					    	   // built.
					    	   new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
										    	.setTitle("エラー")
										    	.setMessage("グループの取得に失敗しました。")
										    	.setCancelable(false)
										    	.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
										            public void onClick(DialogInterface dialog, int which) {
														finish();
														overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
										            }
										    	}).show();
							}else{
								bflg[0] = true;
								// Rows come from the JSON stored under "Statics_List_Deteal", not
								// from result. The spinner is dismissed only after building, so it
								// covers parsing too; the builder catches its own parse errors, so
								// dismissal still happens.
								getStaticsisFil("Statics_List_Deteal");
						    	//プログレスダイアログを消す
					    	    if(progressDialog != null){
					    	    	progressDialog.dismiss();
					    	    } 
							}
						} catch (ExecutionException e1) {
							e1.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		});
		t1.start();
		return bflg[0];
	}
	
	/* アンサー下記の回答を取得する */
	public boolean getReferenceFilter(final String KaisoCode,final String Sec_id,final String Select,final String item_no, final Context con) {
		// Requests the answers behind one filtered choice and lays them out with
		// getStaticsistFilterList from "Statics_Anser_Deteal". The body is the same
		// getListStatisticsFilterParam that getListReference sends for Category 1 with iNo 0.
		// Threading, waiting, error handling and the returned flag work as in
		// getSectionListStatistics.
		final Boolean[] bflg = {true};
		String strURL =  St_Setting.encryptStr("YOUR_API_KEY");

		// 遅延呼び出し用ハンドラ
		final Handler handler = new Handler();

		// 重い処理
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
			
				try {
					// 3ミリ秒だけ遅延
					Thread.sleep(3);

				} catch (InterruptedException e) {
				}
				final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
				// Uses the same code "16" as the reference list request.
				task.execute(task.API_URL() + "ReferenceFilter/getReferenceFilter",	"16",
						getListStatisticsFilterParam(KaisoCode,Sec_id,Select,item_no));
				task.await();
				// 呼び出し元スレッドのハンドラに処理を渡す
				handler.post(new Runnable() {
					@Override
					public void run() {

						try {
							SharedPreferences DataMessage = con.getSharedPreferences("DataMessage", MODE_MULTI_PROCESS);
							int result = task.get();
							if (result < 0) {
								bflg[0] = false;
								//resultにより処理変更する
								if(progressDialog != null){
									progressDialog.dismiss();
								}
					    	       
					    	   new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
										    	.setTitle("エラー")
										    	.setMessage("グループの取得に失敗しました。")
										    	.setCancelable(false)
										    	.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
										            public void onClick(DialogInterface dialog, int which) {
														finish();
														overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
										            }
										    	}).show();
							}else{
								bflg[0] = true;
								// Same settings key the reference list callback reads, laid out
								// here as a member list instead of a detail view.
								getStaticsistFilterList("Statics_Anser_Deteal");
						    	//プログレスダイアログを消す
					    	    if(progressDialog != null){
					    	    	progressDialog.dismiss();
					    	    } 
							}
						} catch (ExecutionException e1) {
							e1.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		});
		t1.start();
		return bflg[0];
	}
	
	/* 未回答一覧 */
	public boolean getListUnanswered(final String KaisoCode, final Context con) {
		// Requests the members who have not answered, with section_id set to the KaisoCode
		// argument, and builds rows from "getListUnanswered_List" through getListUnansweredList.
		final Boolean[] bflg = {true};
		String strURL =  St_Setting.encryptStr("YOUR_API_KEY");

		// 遅延呼び出し用ハンドラ
		final Handler handler = new Handler();

		// 重い処理
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
			
				try {
					// 3ミリ秒だけ遅延
					Thread.sleep(3);

				} catch (InterruptedException e) {
				}
				final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
				task.execute(task.API_URL() + "Unanswered/getListUnanswered",	"18",
						getListUnansweredPram(KaisoCode));
				task.await();
				// 呼び出し元スレッドのハンドラに処理を渡す
				handler.post(new Runnable() {
					@Override
					public void run() {

						try {
							SharedPreferences DataMessage = con.getSharedPreferences("DataMessage", MODE_MULTI_PROCESS);
							int result = task.get();
							if (result < 0) {
								bflg[0] = false;
								//resultにより処理変更する
								if(progressDialog != null){
									progressDialog.dismiss();
								}
					     	// Same non-cancelable error dialog and exit as the other requests.
					     	new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
									.setTitle("エラー")
									.setMessage("グループの取得に失敗しました。")
									.setCancelable(false)
									.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
											overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
										}
								    	}).show();
							}else{
								bflg[0] = true;
								// Built before the spinner is dismissed, as in the other
								// callbacks.
								getListUnansweredList("getListUnanswered_List");
								if(progressDialog != null){
					    	    	progressDialog.dismiss();
					    	    }
							}
						} catch (ExecutionException e1) {
							e1.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		});
		t1.start();
		return bflg[0];
	}
	
	/* アンサー下記の回答を取得する */
	public boolean getListReference(final String KaisoCode, final String Sec_id
							, final String Select, final String item_no
							, final int iNo, final String stCate, final Context con) {
		// Shared request behind the detail and per-section member lists: stCate and iNo pick both
		// the body and, later, the builder. A combination outside the switch below leaves Data as
		// "" and the request goes out with an empty body.
		final Boolean[] bflg = {true};
		String strURL =  St_Setting.encryptStr("YOUR_API_KEY");

		// 遅延呼び出し用ハンドラ
		final Handler handler = new Handler();

		// 重い処理
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
			
				try {
					// 3ミリ秒だけ遅延
					Thread.sleep(3);

				} catch (InterruptedException e) {
				}
				String Data = "";
				// Example: stCate "2" with iNo 0 sends getListStatisticsFilterParam4 (member and
				// section plus the stored history id); stCate "1" with iNo 1 sends
				// getListStatisticsFilterParam2. stCate is parsed here on the worker thread, so it
				// must be numeric.
				switch (Integer.valueOf(stCate)) {
    	            case 1:
						  switch (iNo) {
		    	            case 0:
		    	            	Data = getListStatisticsFilterParam(KaisoCode,Sec_id,Select,item_no);
		    	            	break;
		    	            case 1:
		    	            	Data = getListStatisticsFilterParam2(KaisoCode,Sec_id,item_no);
		    	    		}
				    	    break;
    	            case 2:
						  switch (iNo) {
		    	            case 0:
		    	            	Data = getListStatisticsFilterParam4(KaisoCode,Sec_id);
		    	            	break;
		    	            case 1:
		    	            	Data = getListStatisticsFilterParam3(KaisoCode);
		    	            	break;
		    	            case 2:
		    	            	Data = getListStatisticsFilterParam_kojin(KaisoCode,Sec_id,Select,item_no);
	    	    		    	break;
		    	    }
            	    break;
			    }
				// Every combination goes to the same endpoint; only the body differs.
				final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
				task.execute(task.API_URL() + "Reference/getListReference",	"16",Data);
				task.await();
				// 呼び出し元スレッドのハンドラに処理を渡す
				handler.post(new Runnable() {
					@Override
					public void run() {

						try {
							SharedPreferences DataMessage = con.getSharedPreferences("DataMessage", MODE_MULTI_PROCESS);

							int result = task.get();
							if (result < 0) {
								bflg[0] = false;
								//resultにより処理変更する
								if(progressDialog != null){
									progressDialog.dismiss();
								}
					    	       
					    	   new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
										    	.setTitle("エラー")
										    	.setMessage("グループの取得に失敗しました。")
										    	.setCancelable(false)
										    	.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
										            public void onClick(DialogInterface dialog, int which) {
														finish();
														overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
										            }
										    	}).show();
							}else{
								bflg[0] = true;
								// Category 1 always uses the detail layout; Category 2 uses
								// getListReference2 for iNo 1 and the detail layout for iNo 0 and
								// 2. The two-argument calls resolve to the private (String, int)
								// overload, not back to this method. Any other category builds
								// nothing but still dismisses the spinner.
								switch (Integer.valueOf(stCate)) {
								    case 1:
								    	getListReference("Statics_Anser_Deteal",iNo);
								    break;
								    case 2:
										    if (iNo == 1) {
										    	getListReference2("Statics_Anser_Deteal");
										    }
										    if (iNo == 0) {
										    	getListReference("Statics_Anser_Deteal",iNo);
										    }
	  	    		    					if (iNo == 2) {
	  	    		    						getListReference("Statics_Anser_Deteal",iNo);	
	  	    		    					}
								}
						    	//プログレスダイアログを消す
					    	    if(progressDialog != null){
					    	    	progressDialog.dismiss();
					    	    } 
							}
						} catch (ExecutionException e1) {
							e1.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		});
		t1.start();
		return bflg[0];
	}
	
	/* 回答履歴 */
	public boolean getReferenceHistory(final String memberID, final Context con) {
		// Requests the answer history for memberID and builds it with getReferenceHistoryList from
		// "getReferenceHistory_List".
		final Boolean[] bflg = {true};
		String strURL =  St_Setting.encryptStr("YOUR_API_KEY");

		// 遅延呼び出し用ハンドラ
		final Handler handler = new Handler();

		// 重い処理
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
			
				try {
					// 3ミリ秒だけ遅延
					Thread.sleep(3);

				} catch (InterruptedException e) {
				}
				final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
				task.execute(task.API_URL() + "ReferenceHistory/getReferenceHistory", "17",
						getReferenceHistoryParam(memberID));
				task.await();
				// 呼び出し元スレッドのハンドラに処理を渡す
				handler.post(new Runnable() {
					@Override
					public void run() {

						try {
							SharedPreferences DataMessage = con.getSharedPreferences("DataMessage", MODE_MULTI_PROCESS);
							int result = task.get();
							if (result < 0) {
								bflg[0] = false;
								if(progressDialog != null){
									progressDialog.dismiss();
								}
					    	new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
										    	.setTitle("エラー")
										    	.setMessage("グループの取得に失敗しました。")
										    	.setCancelable(false)
										    	.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
										            public void onClick(DialogInterface dialog, int which) {
														finish();
														overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
										            }
										    	}).show();
							}else{
								bflg[0] = true;
								getReferenceHistoryList("getReferenceHistory_List");
								if(progressDialog != null){
					    	    	progressDialog.dismiss();
					    	    }
							}
						} catch (ExecutionException e1) {
							e1.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		});
		t1.start();
		return bflg[0];
	}
	
	/**
	 * Statistics body, pretty-printed with two-space indents. Every body builder starts with the
	 * same three fields: apikey from St_Setting.encryptStr, os "Android" and companycode from
	 * settings. Here member_id comes from settings and section_id is stSec, which onCreate passes
	 * as KaisoCode. On JSONException it logs and returns "", which is then posted as the body.
	 */
	private String getListStatisticsParam (String stSec ,String stCice) {
		try {
			String strURL =  St_Setting.encryptStr("YOUR_API_KEY");
			JSONObject context = new JSONObject();
			JSONObject member = new JSONObject();

			member.put("apikey", strURL );
			member.put("os", "Android");
			member.put("companycode", St_Setting.Loadfunc("companycode", con));
			member.put("member_id", St_Setting.Loadfunc("member_id", con));
			member.put("history_id", getHistoryID("History",con));
			member.put("section_id", stSec);
			member.put("view_mode_section", getMenu_View_mode_sectionFlg("Menu",con));
			member.put("sort_type", "17");
			member.put("filter_type", "0");
			// When the stored KAISOFLG holds any other value, choice_section is left out of the
			// body rather than sent empty.
			if (St_Setting.Loadfunc("KAISOFLG", con).equals("KAISO")
					|| St_Setting.Loadfunc("KAISOFLG", con).equals("1_KAISO") ) {
				member.put("choice_section", stCice);

			} 
			return member.toString(2);
		} catch (JSONException e) {
			SdLog.put("Json Error:");
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Here member_id and section_id are the arguments and history_id is item_no rather than the
	 * stored history; select is added but no item_no key.
	 */
	private String getListStatisticsFilterParam_kojin (String mamID, String SecID, String Select, String item_no) {
		try {
			String strURL =  St_Setting.encryptStr("YOUR_API_KEY");
			JSONObject context = new JSONObject();
			JSONObject member = new JSONObject();

			member.put("apikey", strURL );
			member.put("os", "Android");
			member.put("companycode", St_Setting.Loadfunc("companycode", con));
			member.put("member_id", mamID);
			member.put("history_id", item_no);
			member.put("section_id", SecID);
			member.put("select", Select);
			member.put("view_mode_section", getMenu_View_mode_sectionFlg("Menu",con));
			member.put("sort_type", "17");
			member.put("filter_type", "0");
			return member.toString(2);
		} catch (JSONException e) {
			SdLog.put("Json Error:");
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Like the kojin body, but history_id comes from settings and item_no is sent too. Used both
	 * by the ReferenceFilter request and by the Category 1 detail with iNo 0.
	 */
	private String getListStatisticsFilterParam (String mamID, String SecID, String Select, String item_no) {
		try {
			String strURL =  St_Setting.encryptStr("YOUR_API_KEY");
			JSONObject context = new JSONObject();
			JSONObject member = new JSONObject();

			member.put("apikey", strURL );
			member.put("os", "Android");
			member.put("companycode", St_Setting.Loadfunc("companycode", con));
			member.put("member_id", mamID);
			member.put("history_id", getHistoryID("History",con));
			member.put("section_id", SecID);
			member.put("item_no", item_no);
			member.put("select", Select);
			member.put("view_mode_section", getMenu_View_mode_sectionFlg("Menu",con));
			member.put("sort_type", "17");
			member.put("filter_type", "0");
			return member.toString(2);
		} catch (JSONException e) {
			SdLog.put("Json Error:");
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * No sort_type or filter_type here; history_id is the HistID argument, which onCreate supplies
	 * from item_no.
	 */
	private String getListStatisticsFilterParam2 (String stMemberID, String SecID, String HistID) {
		try {
			String strURL =  St_Setting.encryptStr("YOUR_API_KEY");
			JSONObject context = new JSONObject();
			JSONObject member = new JSONObject();

			member.put("apikey", strURL );
			member.put("os", "Android");
			member.put("companycode", St_Setting.Loadfunc("companycode", con));
			member.put("member_id", stMemberID);
			member.put("section_id", SecID);
			member.put("history_id", HistID);
			member.put("view_mode_section", getMenu_View_mode_sectionFlg("Menu",con));
			return member.toString(2);
		} catch (JSONException e) {
			SdLog.put("Json Error:");
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The only argument becomes section_id and no member_id is sent; the caller passes KaisoCode.
	 */
	private String getListStatisticsFilterParam3 (String SecID) {
		try {
			String strURL =  St_Setting.encryptStr("YOUR_API_KEY");
			JSONObject context = new JSONObject();
			JSONObject member = new JSONObject();

			member.put("apikey", strURL );
			member.put("os", "Android");
			member.put("companycode", St_Setting.Loadfunc("companycode", con));
			member.put("history_id", getHistoryID("History",con));
			member.put("section_id", SecID);
			member.put("view_mode_section", getMenu_View_mode_sectionFlg("Menu",con));
			return member.toString(2);
		} catch (JSONException e) {
			SdLog.put("Json Error:");
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Sends member and section together with the stored history id; used for Category 2 with iNo
	 * 0.
	 */
	private String getListStatisticsFilterParam4 (String stmemID,String SecID) {
		try {
			String strURL =  St_Setting.encryptStr("YOUR_API_KEY");
			JSONObject context = new JSONObject();
			JSONObject member = new JSONObject();

			member.put("apikey", strURL );
			member.put("os", "Android");
			member.put("companycode", St_Setting.Loadfunc("companycode", con));
			member.put("history_id", getHistoryID("History",con));
			member.put("member_id", stmemID);
			member.put("section_id", SecID);
			member.put("view_mode_section", getMenu_View_mode_sectionFlg("Menu",con));
			return member.toString(2);
		} catch (JSONException e) {
			SdLog.put("Json Error:");
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * The smallest body: the common fields plus member_id and the stored history id.
	 */
	private String getReferenceHistoryParam (String stMemberID) {
		try {
			String strURL =  St_Setting.encryptStr("YOUR_API_KEY");
			//ルートの部分
			JSONObject member_Info = new JSONObject();
			member_Info.put("apikey", strURL );
			member_Info.put("os", "Android");
			member_Info.put("companycode", St_Setting.Loadfunc("companycode", con));
			member_Info.put("member_id", stMemberID);
			member_Info.put("history_id", getHistoryID("History",con));
			return member_Info.toString(2);
		} catch (JSONException e) {
			SdLog.put("Json Error:");
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Same fields as the statistics body minus choice_section, with sort_type "10" instead of
	 * "17".
	 */
	private String getListUnansweredPram (String stSec) {
		try {
			String strURL =  St_Setting.encryptStr("YOUR_API_KEY");
			JSONObject context = new JSONObject();
			JSONObject member = new JSONObject();

			member.put("apikey", strURL );
			member.put("os", "Android");
			member.put("companycode", St_Setting.Loadfunc("companycode", con));
			member.put("member_id", St_Setting.Loadfunc("member_id", con));
			member.put("history_id", getHistoryID("History",con));
			member.put("section_id", stSec);
			member.put("view_mode_section", getMenu_View_mode_sectionFlg("Menu",con));
			member.put("sort_type", "10");
			member.put("filter_type", "0");
			return member.toString(2);
		} catch (JSONException e) {
			SdLog.put("Json Error:");
			e.printStackTrace();
			return "";
		}
	}
	
	//統計済み
	private void getStaticsisFil(final String stName) {
		// Builds the statistics screen from the StatisticsSectionList object. Order: a "0" row
		// with the history title, a "*" row with the section totals, then for every question in
		// Answers a "**" question row followed by "***" rows for its choices. A missing key throws
		// JSONException and aborts the whole build, so no adapter is set and the list stays as it
		// was.
		List<StaticsrListArrayConroller> mList = new ArrayList<StaticsrListArrayConroller>();
		JSONObject info = null;
		JSONObject history = null;
		try {
			info = new JSONObject(St_Setting.Loadfunc(stName,con));
			history = info.getJSONObject("StatisticsSectionList");
			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("0");
			StaticsdetealItems.setection_id("");
			StaticsdetealItems.setSection_name(getHistoryList("History",con));
			StaticsdetealItems.setSend("0");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("0");
			StaticsdetealItems.setDisp("0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);
			
			final String Section_Id = history.getString("section_id");
			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("*");
			StaticsdetealItems.setection_id(Section_Id);
			StaticsdetealItems.setSection_name(history.getString("section_name"));
			StaticsdetealItems.setSend(history.getString("send"));
			StaticsdetealItems.setAnswer(history.getString("answer"));
			StaticsdetealItems.setPercent(history.getString("percent"));
			StaticsdetealItems.setDisp(history.getString("disp"));
			StaticsdetealItems.seCchild_count(history.getString("child_count"));
			// view_disp_reference is optional: when absent it falls back to "1", and the value
			// found is copied onto every question and choice row below as well.
			String view_disp_reference = "1";
			try {
				view_disp_reference =  history.getString("view_disp_reference");
				StaticsdetealItems.setview_disp_reference(view_disp_reference);
			} catch (JSONException e) {
				e.printStackTrace();
				view_disp_reference = "1";
				StaticsdetealItems.setview_disp_reference(view_disp_reference);
			}
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);

			JSONObject Answers = history.getJSONObject("Answers");
			// Rows follow the key order of the parsed JSON. In each question object the key "1" is
			// the question itself and every other key is a choice. Example: Answers {"3": {"1":
			// {...}, "2": {...}}} yields a "**" row carrying the question's own item_no, then a
			// "***" row whose item_no is the outer key "3".
			Iterator<String> keysItr = Answers.keys();
			while(keysItr.hasNext())
			{
				String key = keysItr.next();
				JSONObject value = Answers.getJSONObject(key);

				Iterator<String> keysItr2 = value.keys();
				while(keysItr2.hasNext())
				{
					String key2 = keysItr2.next();
					if (key2.equals("1"))
					{
						JSONObject value2 = value.getJSONObject(key2);
						StaticsdetealItems = new StaticsrListArrayConroller();
						StaticsdetealItems.setCateGory(Category);
						StaticsdetealItems.setNo("**");
						StaticsdetealItems.setItem_no(value2.getString("item_no"));
						StaticsdetealItems.setSection_name(value2.getString("item_string"));
						StaticsdetealItems.setSend(value2.getString("send"));
						StaticsdetealItems.setection_id(Section_Id);
						StaticsdetealItems.setMember_id("");
						StaticsdetealItems.setAnswer("0");
						StaticsdetealItems.setPercent("0");
						StaticsdetealItems.setDisp("0");
						StaticsdetealItems.seCchild_count("0");
			       		StaticsdetealItems.setItem_string("");
			       		StaticsdetealItems.setSelect("0");
			       		StaticsdetealItems.setview_disp_reference(view_disp_reference);
						mList.add(StaticsdetealItems);
					} else {
						JSONObject value2 = value.getJSONObject(key2);
						StaticsdetealItems = new StaticsrListArrayConroller();
						StaticsdetealItems.setCateGory(Category);
						StaticsdetealItems.setNo("***");
						StaticsdetealItems.setSection_name(value2.getString("select"));
						StaticsdetealItems.setAnswer(value2.getString("answer"));
						StaticsdetealItems.setPercent(value2.getString("percent"));
						StaticsdetealItems.setDisp(value2.getString("disp"));
						StaticsdetealItems.setSend("0");
						StaticsdetealItems.setection_id(Section_Id);
						// Choice rows carry the member_id from the response and TitleName as item
						// string; the question row clears member id instead.
						StaticsdetealItems.setMember_id(value2.getString("member_id"));
						StaticsdetealItems.setItem_no(key);
						StaticsdetealItems.seCchild_count("0");
			       		StaticsdetealItems.setItem_string(TitleName);
			       		StaticsdetealItems.setSelect("0");
			       		StaticsdetealItems.setview_disp_reference(view_disp_reference);
						mList.add(StaticsdetealItems);
					}
				}
			}

			// Every builder ends this way: a new adapter over the new list replaces the old one,
			// and invalidateViews forces a redraw of the rows already shown.
			StaticsArrListControllerAdapters = new StaticsArrListControllerAdapter(con, 0, mList);
			StaticsArrListControllerAdapters.notifyDataSetChanged();
			listView = (ListView) findViewById(R.id.StaticsList);
			listView.invalidateViews();
			listView.setAdapter(StaticsArrListControllerAdapters);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//統計かけら
	private void getStaticsistFilterList(final String stName) {
		// Builds the member list for one filtered answer from Sections, QuestionAndAnswer and
		// Members: a "0" history row, a "****" row with the section name and "question：answer"
		// (full-width colon) as display text, then one "*****" row per member keyed by its Members
		// key.
		List<StaticsrListArrayConroller> mList = new ArrayList<StaticsrListArrayConroller>();
		JSONObject info = null;
		JSONObject Filter = null;
		JSONObject history = null;
		try {
			info = new JSONObject(St_Setting.Loadfunc(stName,con));
			Filter = info.getJSONObject("Sections");
			history = info.getJSONObject("QuestionAndAnswer");
			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("0");
			StaticsdetealItems.setection_id("");
			StaticsdetealItems.setSection_name(getHistoryList("History",con));
			StaticsdetealItems.setSend("0");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("0");
			StaticsdetealItems.setDisp("0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);

			final String Question = history.getString("question") + "：";
			final String AnswerName2 = history.getString("answer");
			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("****");
			StaticsdetealItems.setection_id(section_id);
			StaticsdetealItems.setSection_name(Filter.getString("name"));
			StaticsdetealItems.setDisp(Question+AnswerName2);
			StaticsdetealItems.setSend("0");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);

			JSONObject Members = info.getJSONObject("Members");
			Iterator<String> keysItr = Members.keys();
			while(keysItr.hasNext())
			{
				String key = keysItr.next();
				JSONObject value = Members.getJSONObject(key);
				StaticsdetealItems = new StaticsrListArrayConroller();
				StaticsdetealItems.setCateGory(Category);
				StaticsdetealItems.setNo("*****");
				StaticsdetealItems.setItem_no(key);
				StaticsdetealItems.setItem_string(TitleName);
				StaticsdetealItems.setMember_id(value.getString("member_id"));
				StaticsdetealItems.setSection_name(value.getString("name"));
				StaticsdetealItems.setection_id(section_id);
				StaticsdetealItems.setAnswer("0");
				StaticsdetealItems.setPercent("0");
				StaticsdetealItems.setDisp("0");
				StaticsdetealItems.setSend("0");
				StaticsdetealItems.seCchild_count("0");
				StaticsdetealItems.setSelect("0");
				mList.add(StaticsdetealItems);
			}
			
			StaticsArrListControllerAdapters = new StaticsArrListControllerAdapter(con, 0, mList);
			StaticsArrListControllerAdapters.notifyDataSetChanged();
			listView = (ListView) findViewById(R.id.StaticsList);
			listView.invalidateViews();
			listView.setAdapter(StaticsArrListControllerAdapters);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//回答状況
	private void getListReference(final String stName,int iNo) {
		// Builds the detail view of one member's answer. Only entry "1" of ReferenceList and entry
		// "1" of its Members are read. Rows in order: a "****" member row with tel, a "**" 情報
		// label, a "+++" header, a "**"/"*****" pair per answer, location label and text, message
		// label and text, and finally a "+" row unless StatFlg is "++".
		List<StaticsrListArrayConroller> mList = new ArrayList<StaticsrListArrayConroller>();
		JSONObject info = null;
		JSONObject member = null;
		JSONObject list2 = null;
		try {
			info = new JSONObject(St_Setting.Loadfunc(stName,con));
			member = info.getJSONObject("Member");
			list2 = info.getJSONObject("ReferenceList").getJSONObject("1").getJSONObject("Members").getJSONObject("1");

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("****");
			StaticsdetealItems.setection_id(section_id);
			StaticsdetealItems.setSection_name( member.getString("member_name"));
			StaticsdetealItems.setDisp( member.getString("section_name"));
			StaticsdetealItems.setSend(list2.getString("tel"));
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent( "0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("1");

       		// Item_string becomes "0" only when view_personalinfo is "0"; any other stored value
       		// leaves it "".
       		if (St_Setting.Loadfunc("view_personalinfo", con).equals("0")) {
       			StaticsdetealItems.setItem_string(St_Setting.Loadfunc("view_personalinfo", con));
       		} else {
       			StaticsdetealItems.setItem_string("");
       		}
			mList.add(StaticsdetealItems);

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("**");
			StaticsdetealItems.setection_id(section_id);
			StaticsdetealItems.setSection_name( "情報");
			StaticsdetealItems.setDisp( member.getString("section_name"));
			StaticsdetealItems.setSend(list2.getString("tel"));
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent( "0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("1");
			mList.add(StaticsdetealItems);

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("+++");
			StaticsdetealItems.setection_id(section_id);
			// Header text by iNo: 0 shows the history title, 1 and 2 show the section_name extra,
			// and any other value leaves the name unset. answer_datetime goes into Percent on this
			// row.
			switch (iNo) {
				case 0:
					StaticsdetealItems.setSection_name(getHistoryList("History",con));
					break;
				case 1:
					StaticsdetealItems.setSection_name(section_name);
					break;
				case 2:
					StaticsdetealItems.setSection_name(section_name);
					break;
			}
			StaticsdetealItems.setDisp( member.getString("section_name"));
			StaticsdetealItems.setSend(list2.getString("tel"));
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent( list2.getString("answer_datetime"));
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("1");
			mList.add(StaticsdetealItems);

			// Answer belongs to the first member entry, so the answers shown are that member's.
			JSONObject answer = list2.getJSONObject("Answer");

			// Each answer key adds two rows sharing the key as item_no: a "**" row with the
			// question text (item_string) and a "*****" row with the reply (item_answer).
			Iterator<String> keysItr = answer.keys();
			while(keysItr.hasNext())
			{
				String key = keysItr.next();
				JSONObject value = answer.getJSONObject(key);
				StaticsdetealItems = new StaticsrListArrayConroller();
				StaticsdetealItems.setCateGory(Category);
				StaticsdetealItems.setNo("**");
				StaticsdetealItems.setItem_no(key);
				StaticsdetealItems.setItem_string(TitleName);
				StaticsdetealItems.setMember_id("");
				StaticsdetealItems.setection_id( list2.getString("section_id"));
				StaticsdetealItems.setSection_name(value.getString("item_string"));
				StaticsdetealItems.setAnswer("0");
				StaticsdetealItems.setPercent("0");
				StaticsdetealItems.setDisp("0");
				StaticsdetealItems.setSend("0");
				StaticsdetealItems.seCchild_count("0");
				StaticsdetealItems.setSelect("0");
				mList.add(StaticsdetealItems);
				StaticsdetealItems = new StaticsrListArrayConroller();
				StaticsdetealItems.setCateGory(Category);
				StaticsdetealItems.setNo("*****");
				StaticsdetealItems.setItem_no(key);
				StaticsdetealItems.setItem_string(TitleName);
				StaticsdetealItems.setMember_id("");
				StaticsdetealItems.setection_id( list2.getString("section_id"));
				StaticsdetealItems.setSection_name(value.getString("item_answer"));
				StaticsdetealItems.setAnswer("0");
				StaticsdetealItems.setPercent("");
				StaticsdetealItems.setDisp("0");
				StaticsdetealItems.setSend("");
				StaticsdetealItems.seCchild_count("0");
				StaticsdetealItems.setSelect("0");
				mList.add(StaticsdetealItems);
			}

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("**++");
			StaticsdetealItems.setItem_no("0");
			StaticsdetealItems.setItem_string(TitleName);
			StaticsdetealItems.setMember_id("");
			StaticsdetealItems.setection_id(list2.getString("section_id"));
			StaticsdetealItems.setSection_name("現在地");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("0");
			// Both location rows take their Disp from the view_location setting rather than from
			// the response.
			StaticsdetealItems.setDisp(St_Setting.Loadfunc("view_location", con));
			StaticsdetealItems.setSend("0");
			StaticsdetealItems.seCchild_count("0");
			StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("*****+");
			StaticsdetealItems.setItem_no("0");
			StaticsdetealItems.setItem_string(TitleName);
			StaticsdetealItems.setMember_id("");
			StaticsdetealItems.setection_id(list2.getString("section_id"));
			// The three parts are joined without separators, so pref "P", city "C" and town "T"
			// give "PCT"; a missing part throws and aborts the build.
			String stLocation = list2.getString("location_pref") + list2.getString("location_city")+list2.getString("location_town");
			StaticsdetealItems.setSection_name(stLocation);
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("");
			StaticsdetealItems.setDisp(St_Setting.Loadfunc("view_location", con));
			StaticsdetealItems.setSend("");
			StaticsdetealItems.seCchild_count("0");
			StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("**");
			StaticsdetealItems.setItem_no("0");
			StaticsdetealItems.setItem_string(TitleName);
			StaticsdetealItems.setMember_id("");
			StaticsdetealItems.setection_id(list2.getString("section_id"));
			StaticsdetealItems.setSection_name("メッセージ");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("");
			StaticsdetealItems.setDisp("0");
			StaticsdetealItems.setSend("");
			StaticsdetealItems.seCchild_count("0");
			StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("******");
			StaticsdetealItems.setItem_no("");
			StaticsdetealItems.setItem_string(TitleName);
			StaticsdetealItems.setMember_id("");
			StaticsdetealItems.setection_id(list2.getString("section_id"));
			StaticsdetealItems.setSection_name( list2.getString("message"));
			StaticsdetealItems.setAnswer("");
			StaticsdetealItems.setPercent("");
			StaticsdetealItems.setDisp("");
			StaticsdetealItems.setSend("");
			StaticsdetealItems.seCchild_count("");
			StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);

			// For StatFlg "++", the branch that onCreate titles as answer history, the trailing
			// row with member name and member_id is left out.
			if (!StatFlg.equals("++")) {
				StaticsdetealItems = new StaticsrListArrayConroller();
				StaticsdetealItems.setCateGory(Category);
				StaticsdetealItems.setNo("+");
				StaticsdetealItems.setItem_no("");
				StaticsdetealItems.setItem_string(member.getString("member_name"));
				StaticsdetealItems.setMember_id(list2.getString("member_id"));
				StaticsdetealItems.setection_id(list2.getString("section_id"));
				StaticsdetealItems.setSection_name("");
				StaticsdetealItems.setAnswer("");
				StaticsdetealItems.setPercent("");
				StaticsdetealItems.setDisp("");
				StaticsdetealItems.setSend("");
				StaticsdetealItems.seCchild_count("");
				StaticsdetealItems.setSelect("0");
				mList.add(StaticsdetealItems);
			}
			
			StaticsArrListControllerAdapters = new StaticsArrListControllerAdapter(con, 0, mList);
			StaticsArrListControllerAdapters.notifyDataSetChanged();
			listView = (ListView) findViewById(R.id.StaticsList);
			listView.invalidateViews();
			listView.setAdapter(StaticsArrListControllerAdapters);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//回答状況
	private void getListReference2(final String stName) {
		// Per-section member list for Category 2 with iNo 1. Section supplies the "****" header,
		// then each ReferenceList entry adds a "**" row from its SectionInfo name and "*****" rows
		// for its Members. list2 first holds the Section object and then, inside the loop, each
		// reference entry.
		List<StaticsrListArrayConroller> mList = new ArrayList<StaticsrListArrayConroller>();
		JSONObject info = null;
		JSONObject list = null;
		JSONObject list2 = null;
		JSONObject list3 = null;
		JSONObject list4 = null;
		try {
			info = new JSONObject(St_Setting.Loadfunc(stName,con));
			list = info.getJSONObject("ReferenceList");
			list2 = info.getJSONObject("Section");

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("0");
			StaticsdetealItems.setection_id("");
			StaticsdetealItems.setSection_name(getHistoryList("History",con));
			StaticsdetealItems.setSend("0");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("0");
			StaticsdetealItems.setDisp("0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("****");
			StaticsdetealItems.setection_id(section_id);
			StaticsdetealItems.setSection_name(list2.getString("section_name"));
			StaticsdetealItems.setDisp(list2.getString("disp"));
			StaticsdetealItems.setSend("0");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);
			
			Iterator<String> keysItr = list.keys();
			while(keysItr.hasNext())
			{
				String key = keysItr.next();
				list2 = list.getJSONObject(key);
				list3 = list2.getJSONObject("SectionInfo");
				list4 = list2.getJSONObject("Members");

				StaticsdetealItems = new StaticsrListArrayConroller();
				StaticsdetealItems.setCateGory(Category);
				StaticsdetealItems.setNo("**");
				StaticsdetealItems.setItem_no(key);
				StaticsdetealItems.setItem_string(TitleName);
				StaticsdetealItems.setMember_id("");
				StaticsdetealItems.setection_id("");
				StaticsdetealItems.setSection_name(list3.getString("name"));
				StaticsdetealItems.setAnswer("0");
				StaticsdetealItems.setPercent("0");
				StaticsdetealItems.setDisp("0");
				StaticsdetealItems.setSend("0");
				StaticsdetealItems.seCchild_count("0");
				StaticsdetealItems.setSelect("0");
				mList.add(StaticsdetealItems);
				
				Iterator<String> keysItr2 = list4.keys();
				while(keysItr2.hasNext())
				{
					String key2 = keysItr2.next();
					JSONObject value = list4.getJSONObject(key2);
					StaticsdetealItems = new StaticsrListArrayConroller();
					StaticsdetealItems.setCateGory(Category);
					StaticsdetealItems.setNo("*****");
					StaticsdetealItems.setItem_no(key2);
					StaticsdetealItems.setItem_string(TitleName);
					StaticsdetealItems.setMember_id(value.getString("member_id"));
					StaticsdetealItems.setection_id( value.getString("section_id"));
					StaticsdetealItems.setSection_name(value.getString("member_name"));
					StaticsdetealItems.setAnswer("0");
					StaticsdetealItems.setPercent("0");
					StaticsdetealItems.setDisp("0");
					StaticsdetealItems.setSend("0");
					StaticsdetealItems.seCchild_count("0");
					StaticsdetealItems.setSelect("0");
					mList.add(StaticsdetealItems);
				}
			}
			
			StaticsArrListControllerAdapters = new StaticsArrListControllerAdapter(con, 0, mList);
			StaticsArrListControllerAdapters.notifyDataSetChanged();
			listView = (ListView) findViewById(R.id.StaticsList);
			listView.invalidateViews();
			listView.setAdapter(StaticsArrListControllerAdapters);
		} catch (JSONException e) {
			// Unlike the other builders, a parse failure here tells the user there is nothing to
			// view and closes the screen once the button is pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme));
			builder.setTitle("情報");
			builder.setCancelable(false);
			builder.setMessage("現在、閲覧できる情報がありません。");
	        builder.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	            }
	    	});   	
	    	builder.show();
			e.printStackTrace();
		}
	}
	
	// 回答履歴
	private void getReferenceHistoryList(final String stName) {
		// Answer history of one member: a "+++++" row with member and section name, a "**" 回答日時
		// label with Select "1", then one "++++++" row per ReferenceHistory entry in JSON key
		// order.
		List<StaticsrListArrayConroller> mList = new ArrayList<StaticsrListArrayConroller>();
		JSONObject info = null;
		JSONObject member = null;
		JSONObject list2 = null;
		try {
			info = new JSONObject(St_Setting.Loadfunc(stName,con));
			member = info.getJSONObject("Member");
			list2 = info.getJSONObject("ReferenceHistory");
			  
			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("+++++");
			StaticsdetealItems.setection_id(section_id);
			StaticsdetealItems.setSection_name( member.getString("member_name"));
			StaticsdetealItems.setDisp( member.getString("section_name"));
			StaticsdetealItems.setSend("");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent( "0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("**");
			StaticsdetealItems.setection_id(section_id);
			StaticsdetealItems.setSection_name("回答日時");
			StaticsdetealItems.setDisp( member.getString("section_name"));
			StaticsdetealItems.setSend("");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent( "0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("1");
			mList.add(StaticsdetealItems);
			
			Iterator<String> keysItr = list2.keys();
			while(keysItr.hasNext())
			{
				String key = keysItr.next();
				JSONObject value = list2.getJSONObject(key);
				StaticsdetealItems = new StaticsrListArrayConroller();
				StaticsdetealItems.setCateGory(Category);
				StaticsdetealItems.setNo("++++++");
				StaticsdetealItems.setItem_no(key);
				StaticsdetealItems.setItem_string(TitleName);
				// Each row keeps the requested member code, the entry's history_id in Answer and
				// answer_datetime in Percent; the title uses the same datetime-CRLF-subject format
				// as getHistoryList.
				StaticsdetealItems.setMember_id(KaisoCode);
				StaticsdetealItems.setection_id(section_id);
				StaticsdetealItems.setAnswer(value.getString("history_id"));
				final String Titles;
				Titles = value.getString("regist_datetime") + "\r\n" + value.getString("sendmail_title");
				StaticsdetealItems.setSection_name(Titles);
				StaticsdetealItems.setPercent(value.getString("answer_datetime"));
				StaticsdetealItems.setDisp("0");
				StaticsdetealItems.setSend("0");
				StaticsdetealItems.seCchild_count("0");
				StaticsdetealItems.setSelect("0");
				mList.add(StaticsdetealItems);
			}
			
			StaticsArrListControllerAdapters = new StaticsArrListControllerAdapter(con, 0, mList);
			StaticsArrListControllerAdapters.notifyDataSetChanged();
			listView = (ListView) findViewById(R.id.StaticsList);
			listView.invalidateViews();
			listView.setAdapter(StaticsArrListControllerAdapters);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 未回答一覧
	private void getListUnansweredList(final String stName) {
		// Unanswered list: a "0" history row, a "*" row with the section name and its unanswerd
		// count in Send, then for each UnansweredList entry a "**" section row and one "+***+" row
		// per member.
		List<StaticsrListArrayConroller> mList = new ArrayList<StaticsrListArrayConroller>();
		JSONObject info = null;
		JSONObject section = null;
		JSONObject Unanswere = null;
		JSONObject SectionNmae = null;
		JSONObject Menbar = null;
		try {
			info = new JSONObject(St_Setting.Loadfunc(stName,con));
			section = info.getJSONObject("Section");
			Unanswere = info.getJSONObject("UnansweredList");

			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("0");
			StaticsdetealItems.setection_id("");
			StaticsdetealItems.setSection_name(getHistoryList("History",con));
			StaticsdetealItems.setSend("0");
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("0");
			StaticsdetealItems.setDisp("0");
			StaticsdetealItems.seCchild_count("0");
       		StaticsdetealItems.setItem_no("0");
       		StaticsdetealItems.setItem_string("");
       		StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);
			
			StaticsdetealItems = new StaticsrListArrayConroller();
			StaticsdetealItems.setCateGory(Category);
			StaticsdetealItems.setNo("*");
			StaticsdetealItems.setection_id("");
			StaticsdetealItems.setSection_name(section.getString("section_name"));
			StaticsdetealItems.setSend(section.getString("unanswerd"));
			StaticsdetealItems.setAnswer("0");
			StaticsdetealItems.setPercent("0");
			StaticsdetealItems.setDisp("0");
			StaticsdetealItems.seCchild_count("0");
			StaticsdetealItems.setItem_no("0");
			StaticsdetealItems.setItem_string("");
			StaticsdetealItems.setSelect("0");
			mList.add(StaticsdetealItems);
			
			Iterator<String> keysItr = Unanswere.keys();
			while(keysItr.hasNext())
			{
				String key = keysItr.next();
				SectionNmae = Unanswere.getJSONObject(key);
				// Each entry must hold both SectionInfo and Members; a missing one throws and
				// drops every row built so far.
				JSONObject SectionInfo = SectionNmae.getJSONObject("SectionInfo");
				StaticsdetealItems = new StaticsrListArrayConroller();
				StaticsdetealItems.setCateGory(Category);
				StaticsdetealItems.setNo("**");
				StaticsdetealItems.setItem_no("");
				StaticsdetealItems.setSection_name(SectionInfo.getString("name"));
				StaticsdetealItems.setSend("");
				StaticsdetealItems.setection_id("");
				StaticsdetealItems.setMember_id("");
				StaticsdetealItems.setAnswer("0");
				StaticsdetealItems.setPercent("0");
				StaticsdetealItems.setDisp("0");
				StaticsdetealItems.seCchild_count("0");
				StaticsdetealItems.setItem_string("");
				StaticsdetealItems.setSelect("0");
				mList.add(StaticsdetealItems);
				
				Menbar = SectionNmae.getJSONObject("Members");
				Iterator<String> keysItr2 = Menbar.keys();
				while(keysItr2.hasNext())
				{
					String key2 = keysItr2.next();
					JSONObject value = Menbar.getJSONObject(key2);

					StaticsdetealItems = new StaticsrListArrayConroller();
					StaticsdetealItems.setCateGory(Category);
					StaticsdetealItems.setNo("+***+");
					StaticsdetealItems.setItem_no(key2);
					StaticsdetealItems.setSection_name(value.getString("name"));
					// Fields are repurposed on these rows: Send holds member_id, Answer mailerror
					// and Percent sendmail_open, while the Member_id field itself is cleared.
					StaticsdetealItems.setSend(value.getString("member_id"));
					StaticsdetealItems.setection_id("");
					StaticsdetealItems.setMember_id("");
					StaticsdetealItems.setAnswer(value.getString("mailerror"));
					StaticsdetealItems.setPercent(value.getString("sendmail_open"));
					StaticsdetealItems.setDisp("0");
					StaticsdetealItems.seCchild_count("0");
					StaticsdetealItems.setItem_string("");
					StaticsdetealItems.setSelect("0");
					mList.add(StaticsdetealItems);
				}
			}
			
			StaticsArrListControllerAdapters = new StaticsArrListControllerAdapter(con, 0, mList);
			StaticsArrListControllerAdapters.notifyDataSetChanged();
			listView = (ListView) findViewById(R.id.StaticsList);
			listView.invalidateViews();
			listView.setAdapter(StaticsArrListControllerAdapters);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Back finishes with the slide animation used on every other exit; the event still reaches the
	 * default handling afterwards, as every other key does.
	 */
	@Override
	public boolean onKeyDown(int kc, KeyEvent ev) {
		switch(kc) {
	    	case KeyEvent.KEYCODE_BACK://キーがBackキーの場合
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	    		break;
		}
		return super.onKeyDown(kc, ev);
	}

}
