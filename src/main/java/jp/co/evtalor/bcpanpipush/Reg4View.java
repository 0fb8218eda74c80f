/*
 * Confirms a new or existing user's profile before registration, then sends it to the server as a
 * temporary member. Profile values come from the launching intent: the masked copies are shown on
 * screen, and the raw copies are used to build the request. Each time the screen starts, section
 * names are fetched, and position names are fetched next when a position key exists. Both fill two
 * read-only lists. The register button checks the stored registration count against its limit,
 * then posts the request. The result selects a success or error dialog and the next screen. Each
 * network call waits on a PostMessageTask in a worker thread, and a Handler built on the main
 * thread carries the result back to update views.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared by onCreate, onStart, the network callbacks and the key handler, so the intent
 * data read in onCreate must be set before onStart fires its requests.
 */
public class Reg4View extends Activity{
	final boolean DEBUG=false;
	final String TAG = "#deb";
	private Button mPreview;
	private Context con = this;
	/**
	 * The dialog shown by getSections stays in this field, and getPosition later closes it,
	 * because getPosition shows no dialog of its own.
	 */
	private SpinningProgressDialog progressDialog;//msg
	private String SMS_MAIL_CATTEGORY,SMS_MAIL_NUMBER;
	/**
	 * Set from the "New_Existing" extra. "1" shows the stored SMS or mail contact and allows going
	 * back, "2" shows the back arrow and sends Back to Reg1View, and any other value hides the
	 * back arrow.
	 */
	private String Te_SMSFLG = "0";
	private LinearLayout mErr_lb;
	//プロフィール
	private CheckBox mChecBox;//プッシュ通知チェックボックス
	/**
	 * Raw values by index, as read by this class: 0 code, 1 name, 2 phonetic name, 3 phone, 4 SMS,
	 * 5 to 7 mail addresses, 8 push flag ("1" is checked), 9 section id for getSections, 10
	 * position key for getPosition.
	 */
	private ArrayList arrMembers = new ArrayList();//プロフィール
	/**
	 * Display copies of indices 0 to 7, shown by InputView1. They are never sent to the server.
	 */
	private ArrayList arrMembersMask = new ArrayList();//プロフィール
	private TextView mUser1,mUser2,mUser3,mUser4,mUser5,mUser6,mUser7,mUser8,Userlabel;//プロフィール
	//ステップ表示
	private TextView mStep1,mStep2,mStep3,mStep4,mStep5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ID登録情報の呼び出し
		Intent intent = getIntent();

		// requestWindowFeature must run before setContentView in both branches, or Android throws.
		// Lollipop and later get a black status bar, and older versions go full screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_reg4view);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_reg4view);
		}

		// Both branches put the two lists into the raw-typed fields, so later code only calls
		// get(i).toString() on them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			arrMembers = intent.getParcelableArrayListExtra("arrMembers");
			arrMembersMask = intent.getParcelableArrayListExtra("arrMembersMask");
		}else{
			arrMembers = intent.getStringArrayListExtra("arrMembers");
			arrMembersMask = intent.getStringArrayListExtra("arrMembersMask");
		}
		Te_SMSFLG = intent.getStringExtra("New_Existing");

		//端末解像度高さと幅を取る
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point size = new Point();
		// getRealSize measures the whole display in pixels. A width of 720 or less selects the
		// smaller fonts below.
		disp.getRealSize(size);
		float fontsize = St_Setting.stepView(this);

		//フォントサイズ調整
		if(size.x <= 720) {
			// For example, if stepView returns 15, a 720-pixel-wide screen uses 10 for the
			// checkbox, its label and the step labels before the override below.
			fontsize = fontsize - 5;
		}

		//ステップ
		mStep1  = (TextView) findViewById(R.id.step1);
		mStep2  = (TextView) findViewById(R.id.step2);
		mStep3  = (TextView) findViewById(R.id.step3);
		mStep4  = (TextView) findViewById(R.id.step4);
		mStep5   = (TextView) findViewById(R.id.step5);
		mStep1.setTextSize(fontsize);
		mStep2.setTextSize(fontsize);
		mStep3.setTextSize(fontsize);
		mStep4.setTextSize(fontsize);
		mStep5.setTextSize(fontsize);

		//フォントサイズ調整
		if(size.x <= 720) {
			mStep1.setTextSize(10.0f);
			mStep2.setTextSize(10.0f);
			mStep3.setTextSize(10.0f);
			mStep4.setTextSize(10.0f);
			mStep5.setTextSize(10.0f);
		}

		// All eight profile rows share this size, which is seven less than placeFolderView.
		float zaisituserview = St_Setting.placeFolderView(this)-7;
		// フォントサイズ変更
		mPreview = (Button) findViewById(R.id.PreViewBtn);
		// The button is two larger than the other labels. With the example above, 15 becomes 10
		// and then 12.
		mPreview.setTextSize(fontsize+2);
		//プロフィール
		mUser1 = (TextView) findViewById(R.id.User1);
		mUser2 = (TextView) findViewById(R.id.User2);
		mUser3 = (TextView) findViewById(R.id.User3);
		mUser4 = (TextView) findViewById(R.id.User4);
		mUser5 = (TextView) findViewById(R.id.User5);
		mUser6 = (TextView) findViewById(R.id.User6);
		mUser7 = (TextView) findViewById(R.id.User7);
		mUser8 = (TextView) findViewById(R.id.User8);
		//プッシュ通知チェックボックス
		mChecBox = (CheckBox) findViewById(R.id.checkbox_1);
		mChecBox.setTextSize(fontsize);
		Userlabel = (TextView) findViewById(R.id.Userlabel10);
		Userlabel.setTextSize(fontsize);
		//戻るボタン
		ImageButton btnLeftArrow = (ImageButton) findViewById(R.id.leftArrow);
		//何も表示しないようにする
		TextView btnLeftArrow1 = (TextView) findViewById(R.id.leftArrowdummy);
		//内容表示
		InputView1(zaisituserview);

		//戻るボタンを表示するしないここから
		if( Te_SMSFLG.equals("1") ) {
			//デバイス情報
			SMS_MAIL_CATTEGORY = St_Setting.Loadfunc("SMS_MAIL_CATTEGORY", con);
			// Existing users ("1") get their stored contact shown in place of the intent value.
			// The category chooses the SMS row (mUser5) or the mail row (mUser6).
			SMS_MAIL_NUMBER = St_Setting.Loadfunc("SMS_MAIL_NUMBER", con);
			String MaskedTxt = "";

			// デバイス画面
			if( SMS_MAIL_CATTEGORY.equals( "sms" ) ){
				// Only the first two characters are kept, followed by six asterisks. For example,
				// "09012345678" is shown as "09******".
				String SMSNumberTxt = SMS_MAIL_NUMBER.substring(0, 2);
				MaskedTxt = SMSNumberTxt + "******";
				mUser5.setText(MaskedTxt);
				mUser5.setTextSize(zaisituserview);

			} else {
				String SMSNumberTxt = SMS_MAIL_NUMBER.substring(0, 2);
				MaskedTxt = SMSNumberTxt + "******";
				mUser6.setText(MaskedTxt);
				mUser6.setTextSize(zaisituserview);
			}
			// In this mode the arrow's visibility is left as the layout sets it. The arrow and a
			// right swipe on the scroll view both close the screen with the slide-left animation.
			btnLeftArrow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
			//スワイプ
			ScrollView sc = (ScrollView) findViewById(R.id.scview);
			sc.setOnTouchListener(new OnSwipeTouchListener(this) {
				public void onSwipeRight() {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
		}else if( Te_SMSFLG.equals("2") ){
			// Swaps the empty placeholder for a working back arrow. The Back key in this mode is
			// handled separately in onKeyDown.
			btnLeftArrow1.setVisibility(View.GONE);
			btnLeftArrow.setVisibility(View.VISIBLE);
			btnLeftArrow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
		}else{
			// The placeholder keeps the header layout while the arrow is hidden, so only the Back
			// key leaves the screen.
			btnLeftArrow1.setVisibility(View.VISIBLE);
			btnLeftArrow.setVisibility(View.GONE);
		}
		//戻るボタンを表示するしないここまで

		mPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so a double tap cannot send twice. Only the sending branch
				// re-enables it, 500 ms later. After the limit alert it stays disabled until the
				// screen leaves.
				mPreview.setEnabled(false);
				// Both counts are stored as strings, and parseInt throws if either one is missing
				// or not numeric.
				int tokenmax = Integer.parseInt(St_Setting.Loadfunc("registed", con));
				int maxtoken = Integer.parseInt(St_Setting.Loadfunc("registed_max", con));
				String SecItem = "";
				SecItem = St_Setting.GetRegisted(con);
				// A "0" from GetRegisted counts this device as one more registration. For example,
				// registed 3 with max 3 gives 4 > 3 and the alert. With any other value it stays 3
				// and the request proceeds.
				if(SecItem.equals("0")){
					tokenmax = tokenmax + 1;
				}

				if(tokenmax > maxtoken){
					// The alert cannot be cancelled. Confirming brings MainActivity to the front
					// with "views" and "topflg" set to "0" and closes this screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme));
					builder.setTitle("登録情報").setCancelable(false)
							.setMessage("登録上限を超えた為、登録ができませんでした。")
							.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(getApplication(), MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.putExtra("views", "0");
									intent.putExtra("topflg", "0");
									startActivity(intent);//次画面呼び出し
									finish();
									overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
								}
							})
					.show();
				}else{
					Handler mHandler = new Handler();

					mHandler.postDelayed(new Runnable() {public void run() {
						mPreview.setEnabled(true);
					}}, 500);

					Handler posthandler = new Handler();
					// The request is posted 5 ms later on the main thread. PutTempMemberBtn builds
					// the body there, and putTempMember shows the progress dialog before starting
					// its worker.
					posthandler.postDelayed(new PutTempMemberBtn(), 5);
				}
			}
		});

		// With english_flg "1", labels become bilingual, the phonetic-name note is hidden, and two
		// notification notes are made visible.
		if (St_Setting.Loadfunc("english_flg", con).equals("1")){
			TextView mfirstMes = (TextView) findViewById(R.id.cust0_0);//確認メッセージ
			TextView musercode = (TextView) findViewById(R.id.cust1);//ユーザコード
			TextView musername = (TextView) findViewById(R.id.cust2);//氏名
			TextView mFurikanaName = (TextView) findViewById(R.id.cust3);//ふりがな
			TextView mFurikanaNameNo = (TextView) findViewById(R.id.cust3_1);//ふりがな補足（非表示）
			TextView mGroup = (TextView) findViewById(R.id.cust4);//グループ
			TextView mEmergency = (TextView) findViewById(R.id.cust5);//緊急連絡先
			TextView mKSMSNo = (TextView) findViewById(R.id.cust6);//携帯電話番号
			TextView mMailAd = (TextView) findViewById(R.id.cust9);//メールアドレス
			TextView mBelong = (TextView) findViewById(R.id.cust10);//所属
			TextView musereceivemsg = (TextView) findViewById(R.id.cust11);//通知受け取る・受け取らない
			TextView mSectonEngMst = (TextView) findViewById(R.id.cust12);//プッシュ通知説明

			mPreview.setText(	"登録\r\n" +
					"Regist");

			mfirstMes.setText( "以下の内容でよろしいでしょうか。\r\n" +
							"Please confirm infomation below.\r\n" +
							"\r\n" +
							"よろしければ登録ボタンを押して下さい。\r\n" +
							"If it is good, Press the register button.");

			musercode.setText("ユーザコード（*User code）");//ユーザコード
			musername.setText("氏名（*Name）");
			mFurikanaNameNo.setVisibility(View.GONE);
			mFurikanaName.setText("ふりがな（Phonetic name）");
			mGroup.setText("グループ（*Group）");
			mEmergency.setText("緊急連絡先（Emergency contact details）");
			mKSMSNo.setText("携帯電話番号（Mobile phone number）");
			mMailAd.setText("メールアドレス（Mail address）");
			mBelong.setText("所属（Affiliation）");
			musereceivemsg.setText("Do not receive email notifications.");
			mSectonEngMst.setText("You will always receive push notifications.");
			musereceivemsg.setVisibility(View.VISIBLE);
			mSectonEngMst.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the request body from the raw list and the stored "Sections_User" and
	 * "Positions_User" JSON, then hands it to putTempMember.
	 */
	private class PutTempMemberBtn implements Runnable {
		@Override
		public void run() {
			putTempMember(JsongetTempMember("Sections_User", "Positions_User", arrMembers, con), con);
		}
	}

	//----------------------------------------------------------------------
	//		onStart()
	//----------------------------------------------------------------------
	@Override
	protected void onStart() {
		// This runs on every start, including a return from another screen, so the section and
		// position lists are fetched again each time.
		super.onStart();
		// Existing users take the section id from the stored "Sections_First" JSON. Others use
		// index 9 of the intent list.
		if( Te_SMSFLG.equals("1") ){
			String SectionCodename = St_Setting.JsonfuncLSectionCode("Sections_First", "id", con);//セクションコード取得
			getSections(SectionCodename,con);//セクション名取得処理
		} else {
			getSections(arrMembers.get(9).toString(),con);//セクション名取得処理
		}
	}

	/**
	 * Needs at least eight masked entries and nine raw entries. A shorter list throws
	 * IndexOutOfBoundsException while onCreate is running.
	 */
	private void InputView1(float zaisitufontsize){

		mUser1.setTextSize(zaisitufontsize);
		mUser1.setText(arrMembersMask.get(0).toString());
		mUser2.setTextSize(zaisitufontsize);
		mUser2.setText(arrMembersMask.get(1).toString());
		mUser3.setTextSize(zaisitufontsize);
		mUser3.setText(arrMembersMask.get(2).toString());
		mUser4.setTextSize(zaisitufontsize);
		mUser4.setText(arrMembersMask.get(3).toString());
		mUser5.setTextSize(zaisitufontsize);
		mUser5.setText(arrMembersMask.get(4).toString());
		mUser6.setTextSize(zaisitufontsize);
		mUser6.setText(arrMembersMask.get(5).toString());
		mUser7.setTextSize(zaisitufontsize);
		mUser7.setText(arrMembersMask.get(6).toString());
		mUser8.setTextSize(zaisitufontsize);
		mUser8.setText(arrMembersMask.get(7).toString());
		if( arrMembers.get(8).toString().equals("1") ) {
			mChecBox.setChecked(true);//チェック
		} else {
			mChecBox.setChecked(false);//チェックを外す
		}

		// The box only reflects index 8. The user changes the push choice on an earlier screen,
		// not here.
		mChecBox.setClickable(false);//チェック操作無効


	}

	/**
	 * A WhatFlg of 0 loads section names from stored "Sections_User" into ListviewSec. Any other
	 * value loads position labels from "Positions_User" into listViewPos.
	 */
	private void GroupLsting(int WhatFlg){
		ArrayList ArrayListChk = new ArrayList();
		if( WhatFlg == 0 ) {
			ArrayListChk = St_Setting.JsonfuncUserSecLoad("Sections_User", "Sections", "name", con);
		}else{
			ArrayListChk = St_Setting.JsonfuncUserPosLoad("Positions_User", "Positions", "label", con);
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,ArrayListChk) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(position, convertView, parent);
				// Each row uses 16 sp text and is 50 pixels high. isEnabled returning false makes
				// every row inert, so the list only displays.
				textView.setTextSize(16);
				textView.setHeight(50);
				textView.setMinimumHeight(50);
				return textView;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}
		};
		if( WhatFlg == 0 ) {
			ListView listView = (ListView) findViewById(R.id.ListviewSec);
			listView.setAdapter(adapter);
			// The list height is set from its rows after the adapter is attached, because the row
			// views exist only once the adapter is set.
			St_Setting.setListViewHeightBasedOnChildren(listView);
		}else{
			ListView listView = (ListView) findViewById(R.id.listViewPos);
			listView.setAdapter(adapter);
			St_Setting.setListViewHeightBasedOnChildren(listView);
		}
	}

	/* *******************************************
     *    まず親会社の情報取得
     **********************************************/
	public boolean getSection_First(final Context con) {
		// Follows the same pattern as getSections, but sends request code "3" with the stored
		// group code and fills the section list on success.
		final Boolean[] bflg = {true};
		// progressdialog表示
		progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
		// con is cast to Activity to reach its FragmentManager, so passing any other Context
		// throws ClassCastException.
		progressDialog.show(((Activity) con).getFragmentManager(), "progress");

		String hashcode = St_Setting.encryptStr("API_KEY_PLACEHOLDER");
		// progressdialog終わり
		final Handler handler = new Handler();
		// The worker thread exists because task.await blocks. The Handler was created on the main
		// thread, so its posted Runnable may touch views and the dialog.
		Thread thread = new Thread(new Runnable(){
			public void run(){
				try {
					// The short sleep ignores interruption, and the request is sent either way.
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
				// call AsynTask to perform network operation on separate thread
				PostMessageTask task = new PostMessageTask(con.getApplicationContext());
				task.execute(task.API_URL()+"Section/getSection", "3", hashcode, "Android",St_Setting.Loadfunc("companycode", con),St_Setting.Loadfunc("GroupCode", con) );
				// The worker waits here until the task has finished. Only then is its result read
				// on the main thread.
				task.await();

				handler.post(new Runnable(){
					public void run(){

						try {
							con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
							// A negative result means failure and only closes the dialog.
							if(task.get() < 0) {
								bflg[0] = false;
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}else{
								GroupLsting(0);
								if (progressDialog != null){
									progressDialog.dismiss();
								}
								bflg[0] = true;
							}
						} catch (ExecutionException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		thread.start();
		return bflg[0];
	}

	/* *******************************************
     *			セクション名の情報取得
     **********************************************/
	public boolean getSections(final String SecID,final Context con) {
		// progressdialog表示
		progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
		// The dialog shown here is left open on success when a position key exists. getPosition
		// closes it after its own request.
		progressDialog.show(((Activity) con).getFragmentManager(), "progress");
		final Boolean[] bflg = {true};
		String hashcode = St_Setting.encryptStr("API_KEY_PLACEHOLDER");

		// progressdialog終わり
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
				// call AsynTask to perform network operation on separate thread
				PostMessageTask task = new PostMessageTask(con.getApplicationContext());
				// Request code "5" asks for the section named by SecID under the stored company
				// code.
				task.execute(task.API_URL()+"Section/getSection", "5", hashcode, "Android",St_Setting.Loadfunc("companycode", con),SecID);
				task.await();

				handler.post(new Runnable(){
					public void run(){

						try {
							con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
							if(task.get() < 0) {
								bflg[0] = false;
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}else{
								bflg[0] = true;
								GroupLsting(0);
								try{
									// An empty key, or a raw list shorter than eleven entries
									// (caught below), closes the dialog without a position
									// request.
									String SecKeyName = arrMembers.get(10).toString();
									if(SecKeyName.length() != 0) {
										//セクション設定状況
										getPosition(SecKeyName,con);//ポジション名取得処理
									}else{
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								}catch(Exception e1){
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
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
		});
		thread.start();
		return bflg[0];
	}

	/* *******************************************
     *			ポジション名の情報取得
     **********************************************/
	public boolean getPosition(final String PosID,final Context con) {
		// No dialog is shown here, because the one from getSections is still visible while this
		// runs.
		final Boolean[] bflg = {true};
		String hashcode = St_Setting.encryptStr("API_KEY_PLACEHOLDER");

		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(3);
				} catch (InterruptedException e) {
				}
				// call AsynTask to perform network operation on separate thread
				PostMessageTask task = new PostMessageTask(con.getApplicationContext());
				// Request code "6" with the trailing "3" asks for the position named by PosID. On
				// success, GroupLsting(1) fills the position list.
				task.execute(task.API_URL()+"Position/getPosition", "6", hashcode, "Android",St_Setting.Loadfunc("companycode", con),PosID,"3");
				task.await();

				handler.post(new Runnable(){
					public void run(){

						try {
							con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
							if(task.get() < 0) {
								bflg[0] = false;
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}else{
								bflg[0] = true;
								GroupLsting(1);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						} catch (ExecutionException e) {
							// On ExecutionException the shared dialog is still closed, so a failed
							// position request does not leave the spinner up.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		thread.start();
		return bflg[0];
	}

	/* ******************************************
	* 		  仮登録
	****************************************** */
	public boolean putTempMember(final String TempData,final Context con ) {
		final Boolean[] bflg = {true};
		// progressdialog表示
		progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
		// Like the other requests, con must be an Activity for the dialog to show.
		progressDialog.show(((Activity) con).getFragmentManager(), "progress");

		String hashcode = St_Setting.encryptStr("API_KEY_PLACEHOLDER");
		// progressdialog終わり
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(3);
				} catch (InterruptedException e) {
				}
				// call AsynTask to perform network operation on separate thread
				PostMessageTask task = new PostMessageTask(con.getApplicationContext());
				// Request code "7" posts the body built by JsongetTempMember as a single
				// parameter.
				task.execute(task.API_URL()+"TemporaryMember/postTempMember", "7", hashcode, "Android",St_Setting.Loadfunc("companycode", con),TempData );
				task.await();

				handler.post(new Runnable(){
					public void run(){

						try {
							con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
							//　サービス登録失敗の場合
							if(task.get() < 0) {
								bflg[0] = false;
								// -500 shows a general failure. Confirming closes the screen for
								// existing users ("1"). Other users go to MainActivity through
								// MainActivityHandler, 5 ms later.
								if(task.get() == -500){
									DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if( Te_SMSFLG.equals("1") ){
												finish();
												overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
											} else {
												Handler posthandler = new Handler();
												posthandler.postDelayed(new MainActivityHandler(), 5);
											}
										}
									};
									St_Setting.showError(con,"ユーザーの登録に失敗しました。",listener);
								}else if(task.get() == -405) {
									// -405 and -403 both show the stored "errMes" message.
									// Confirming only closes this screen, returning to the
									// previous form.
									AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(con,R.style.AwesomeDialogTheme));
									builder.setTitle("入力項目エラー").setCancelable(false)
											.setMessage(St_Setting.Loadfunc("errMes",con))
											.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
														finish();
														overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
												}
											})
											.show();
								}else if(task.get() == -403) {
									AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(con,R.style.AwesomeDialogTheme));
									builder.setTitle("入力項目エラー").setCancelable(false)
											.setMessage(St_Setting.Loadfunc("errMes",con))
											.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													finish();
													overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
												}
											})
											.show();
								}else{
									// Any other negative code shows a general registration error
									// with the same navigation as -500.
									DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if( Te_SMSFLG.equals("1") ){
												finish();
												overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
											} else {
												Handler posthandler = new Handler();
												posthandler.postDelayed(new MainActivityHandler(), 5);
											}
										}
									};
									St_Setting.showError(con,"登録に失敗しました。",listener);
								}
								// The progress dialog is closed after the error dialog is built,
								// on every negative code.
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
							//登録成功の場合戻る
							else{
								bflg[0] = true;
								// On success, confirming stores "ON" under "Regist" and brings
								// MenuView to the front. This is the only path that slides to the
								// right.
								DialogInterface.OnClickListener listener =new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										St_Setting.Savefunc("ON", "Regist", con);
										Intent intent = new Intent(getApplication(), MenuView.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										intent.putExtra("views", "0");
										intent.putExtra("topflg", "0");
										startActivity(intent);//次画面呼び出し
										finish();
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
									}
								};
								// "Hitory_Flg" is reset to "0" before the success dialog appears,
								// whether or not the user confirms.
								St_Setting.Savefunc( "0", "Hitory_Flg", con );
								St_Setting.showSuccess( con, "登録処理が完了しました！",listener );
								if (progressDialog != null){
									progressDialog.dismiss();
								}
							}

						} catch (ExecutionException e) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		thread.start();
		return bflg[0];
	}

	/* ******************************************
		 * 		  仮登録data送信
		 ****************************************** */
	private String JsongetTempMember(String FilesNamesecTion,String FilesNamepos,ArrayList param1,Context context ){
		//Keyをわかりやすくするため
		String UserCode =param1.get(0).toString();
		// Index positions match the raw list in onCreate. The body is built like a URL-encoded
		// form with bracketed keys grouped under "1".
		String Names=param1.get(1).toString();
		String FurigNames=param1.get(2).toString();
		String PhoneNo=param1.get(3).toString();
		String SmsNo=param1.get(4).toString();
		String Male1=param1.get(5).toString();
		String Male2=param1.get(6).toString();
		String Male3=param1.get(7).toString();
		//push通知フラグ
		String PushFlg=param1.get(8).toString();
		String hashcode = St_Setting.encryptStr("API_KEY_PLACEHOLDER");

		StringBuffer param = new StringBuffer();


		// These header values are appended without encoding, unlike the typed member fields below.
		param.append("apikey=" + hashcode +"&");
		param.append("os="+"Android"+"&");
		param.append("companycode="+St_Setting.Loadfunc("companycode", context)+"&");
		param.append("app_ver="+St_Setting.getAppVer(context)+"&");
		param.append("os_ver="+St_Setting.getOsVer()+"&");
		param.append("model_name="+St_Setting.getModelName()+"&");

		// Building the body also stores the entered name under "bbsName", even if the request
		// later fails.
		St_Setting.Savefunc(Names,"bbsName",context);

		// The typed values are percent-encoded, so "+", "&" or "=" in them reach the server as typed.
		param.append("1[TempMembers][code]="+Uri.encode(UserCode)+"&");
		param.append("1[TempMembers][name]="+Uri.encode(Names)+"&");
		param.append("1[TempMembers][name_kana]="+Uri.encode(FurigNames)+"&");
		param.append("1[TempMembers][tel]="+Uri.encode(PhoneNo)+"&");
		param.append("1[TempMembers][sms]="+Uri.encode(SmsNo)+"&");
		param.append("1[TempMembers][mail1]="+Uri.encode(Male1)+"&");
		param.append("1[TempMembers][mail2]="+Uri.encode(Male2)+"&");
		param.append("1[TempMembers][mail3]="+Uri.encode(Male3)+"&");
		// The push flag and english_flg are appended as stored, without encoding.
		param.append("1[TempMembers][is_push_only]="+PushFlg+"&");
		param.append("1[TempMembers][english_flg]="+St_Setting.Loadfunc("english_flg", context)+"&");

		//セクション取得
		String sections = St_Setting.Loadfunc(FilesNamesecTion, context);
		try {
			JSONObject jsonObject = new JSONObject(sections);
			JSONObject objects = jsonObject.getJSONObject("Sections");
			Iterator keySets = objects.keys();
			while (keySets.hasNext()){
				String key = (String)keySets.next();
				JSONObject objectin = objects.getJSONObject(key);
				param.append("1[TempSections]["+key+"][section_id]="+objectin.getString("id")+"&");
				param.append("1[TempSections]["+key+"][sec_id1]="+objectin.getString("sec_id1")+"&");
				param.append("1[TempSections]["+key+"][sec_id2]="+objectin.getString("sec_id2")+"&");
				param.append("1[TempSections]["+key+"][sec_id3]="+objectin.getString("sec_id3")+"&");
				param.append("1[TempSections]["+key+"][sec_id4]="+objectin.getString("sec_id4")+"&");
				param.append("1[TempSections]["+key+"][sec_id5]="+objectin.getString("sec_id5")+"&");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Positions are renumbered from 1 across all groups. For example, groups with two entries
		// and one entry give indices 1, 2 and 3.
		int Countone = 1;
		//People取得
		String Peopel = St_Setting.Loadfunc(FilesNamepos, context);
		try {

			JSONObject jsonObject = new JSONObject(Peopel);
			JSONObject objects = jsonObject.getJSONObject("Positions");
			Iterator keySets = objects.keys();
			while (keySets.hasNext()){
				String key = (String)keySets.next();
				JSONObject objectin = objects.getJSONObject(key);
				Iterator keySets2 = objectin.keys();
				while (keySets2.hasNext()){
					String youso = (String)keySets2.next();
					JSONObject objectin2 = objectin.getJSONObject(youso);
					param.append("1[TempPositions]["+Countone+"][position_id]="+objectin2.getString("position_id")+"&");
					Countone = Countone + 1;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The access token comes last and has no trailing "&", so the body ends cleanly.
		param.append("1[Applications][access_token]="+St_Setting.Loadfunc("tokens", context));

		return param.toString();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In mode "2", Back opens Reg1View and returns false, skipping the default handling. Other
		// modes close the screen and still pass the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( Te_SMSFLG.equals("2") ){
				Intent intent = new Intent(getApplication(), Reg1View.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("views", "0");
				intent.putExtra("topflg", "0");
				startActivity(intent);//次画面呼び出し
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				return false;
			}else{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	//画面遷移時遅延させる
	private class MainActivityHandler implements Runnable {
		@Override
		public void run() {
			// Opens MainActivity with "views" and "topflg" set to "0", then closes this screen.
			// Unlike the other exits, it sets no transition animation.
			Intent intent = new Intent(getApplication(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("views", "0");
			intent.putExtra("topflg", "0");
			startActivity(intent);//次画面呼び出し
			finish();
		}
	}
}
