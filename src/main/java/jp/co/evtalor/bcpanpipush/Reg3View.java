/*
 * Runs a registration screen with eight input fields, a checkbox and two read-only lists (groups
 * and positions), and hands the entered data to Reg4View. Typing in fields 1 to 3 arms bKeyFlg;
 * when the keyboard hides, or field 1 or 2 loses focus, with fields 1 and 2 both filled,
 * getMemberSearch starts a chain of server calls (member, then sections, then positions), each run
 * on a worker thread and finished on the main thread through a Handler. A successful member reply
 * makes InputView fill the fields with masked text while the real values stay in the stUser
 * fields, which afterTextChanged keeps in step with typing. The confirm button checks the required
 * fields and the group code, then Step4Update sends both the real values and the shown text to
 * Reg4View. onStart fetches group data from the server and onResume repaints both lists from
 * stored data.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class Reg3View extends Activity implements TextWatcher, KeyboardVisibility.OnKeyboardVisibilityListener {

	final boolean DEBUG = false;
	final String TAG = "#deb";
	/**
	 * The activity itself as a Context; the network methods cast it back to Activity to reach the
	 * fragment manager for the progress dialog, so whatever is passed as con there must be an
	 * Activity.
	 */
	private Context con = this;

	/**
	 * Step labels, the checkbox label and three error texts; ErrorView1 to ErrorView3 belong to
	 * fields 1 to 3, the only fields checked for emptiness.
	 */
	private TextView mStep1, mStep2, mStep3, mStep4, mStep5,
			Userlabel, ErrorView1, ErrorView2, ErrorView3;
	private Button mPreview;
	/**
	 * Input fields 1 to 8; onCreate tags each with its number as a string, and afterTextChanged
	 * and edTag use that tag to tell which field an event belongs to.
	 */
	private EditText mUser1, mUser2, mUser3, mUser4, mUser5, mUser6, mUser7,
			mUser8;
	private CheckBox mChecBox;
	/**
	 * ClearBtnN empties field N when tapped and is shown only while the stored value for field N
	 * is non-empty.
	 */
	private ImageView ClearBtn1, ClearBtn2, ClearBtn3, ClearBtn4, ClearBtn5,
			ClearBtn6, ClearBtn7, ClearBtn8;
	private LinearLayout mErr_lb;

	/**
	 * Real values behind the fields: while a field shows masked text, stUserN still holds the full
	 * value, and Step4Update sends these rather than the display. stUser3_1 is the phonetic value
	 * as loaded by InputView, stChkBox is "1" when the checkbox is ticked and "0" otherwise, and
	 * stGroupCode and stPosisionCode are the last two values sent to Reg4View.
	 */
	private String stUser1, stUser2,stUser3, stUser3_1, stUser4,
			stUser5, stUser6, stUser7, stUser8, stChkBox, stGroupCode,stPosisionCode;
	/**
	 * Only bFlgChe gets the initializer; the other two start null and are set in onCreate. bKeyFlg
	 * is armed by typing in fields 1 to 3 and cleared just before a member search starts.
	 * bErrorCheck is true only between a confirm press and the next text change. bFlgChe stays
	 * true until a member search succeeds and is set back to true when one fails.
	 */
	private Boolean bKeyFlg, bErrorCheck ,bFlgChe= true;
	/**
	 * One reference shared by every network call: each call that opens a dialog replaces it, and
	 * later replies dismiss whichever dialog it then points to.
	 */
	private SpinningProgressDialog progressDialog;

	// 携帯メール連携用
	String SMS_MAIL_CATTEGORY, SMS_MAIL_NUMBER;
	//フォーカス中の入力欄
	private EditText textUser;

	/**
	 * Repaints the group list, which also reloads stGroupCode from the stored group ids, and the
	 * position list from stored data each time the screen comes back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// グループ一覧再表示
		GroupLsting(0);
		// 所属一覧再表示
		GroupLsting(2);

	}


	/**
	 * Sizes text by screen width, places the linked SMS or mail value into a disabled field,
	 * registers this activity as the text watcher of every field, attaches the focus, clear and
	 * Enter handlers, and sets the button actions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= 21){
			Window window = getWindow();

			// Draw system bar backgrounds, no translucent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// Set status bar color
			window.setStatusBarColor(getResources().getColor(R.color.Black));

			// requestWindowFeature has to be called before setContentView, which is why both
			// branches repeat the pair after setting their window flags.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_reg3view);

		}
		else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // ステータスバー非表示

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_reg3view);
		}


		// No member search may start until the user has typed in one of fields 1 to 3.
		bKeyFlg = false;

		// キーボード表示イベントの発生を監視
		new KeyboardVisibility(this).setKeyboardVisibilityListener(this);
		// 画面サイズ取得
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The full display size in pixels is used only to treat a width of 720 or less as a narrow
		// screen.
		Display disp = wm.getDefaultDisplay();
		Point size = new Point();
		disp.getRealSize(size);

		// ステップビューの文字サイズ指定
		float fFontSize = St_Setting.stepView(this);
		//画面幅が小さい場合
		if(size.x <= 720){
			// e.g. a base size of 16 becomes 11; on narrow screens the step labels are then fixed
			// at 10 below, so the reduced size reaches only the confirm button (size + 2), the
			// checkbox and its label.
			fFontSize = fFontSize -5.0f;
		}

		mStep1 = (TextView) findViewById(R.id.step1);
		mStep1.setTextSize(fFontSize);
		mStep2 = (TextView) findViewById(R.id.step2);
		mStep2.setTextSize(fFontSize);
		mStep3 = (TextView) findViewById(R.id.step3);
		mStep3.setTextSize(fFontSize);
		mStep4 = (TextView) findViewById(R.id.step4);
		mStep4.setTextSize(fFontSize);
		mStep5 = (TextView) findViewById(R.id.step5);
		mStep5.setTextSize(fFontSize);

		//画面幅が小さい場合　ステップの文字サイズ指定直書き用
		if(size.x <= 720){
			mStep1.setTextSize(10);
			mStep2.setTextSize(10);
			mStep3.setTextSize(10);
			mStep4.setTextSize(10);
			mStep5.setTextSize(10);

		}

		mStep1.setImeOptions(0);
		mStep2.setImeOptions(0);
		mStep3.setImeOptions(0);
		mStep4.setImeOptions(0);
		mStep5.setImeOptions(0);


		mPreview = (Button) findViewById(R.id.PreViewBtn);
		// ボタンの文字サイズ
		mPreview.setTextSize(fFontSize + 2);

		mUser1 = (EditText) findViewById(R.id.User1);
		mUser2 = (EditText) findViewById(R.id.User2);
		mUser3 = (EditText) findViewById(R.id.User3);
		mUser4 = (EditText) findViewById(R.id.User4);
		mUser5 = (EditText) findViewById(R.id.User5);
		mUser6 = (EditText) findViewById(R.id.User6);
		mUser7 = (EditText) findViewById(R.id.User7);
		mUser8 = (EditText) findViewById(R.id.User8);

		// チェックボックスの文字サイズ指定
		mChecBox = (CheckBox) findViewById(R.id.checkbox_1);
		mChecBox.setTextSize(fFontSize);

		// メール通知（送付）禁止チェック
		Userlabel = (TextView) findViewById(R.id.Userlabel10);
		Userlabel.setTextSize(fFontSize);

		// エラーメッセージ初期化
		bErrorCheck = false;
		ErrorView1 = (TextView) findViewById(R.id.ErrorText1);
		ErrorView2 = (TextView) findViewById(R.id.ErrorText2);
		ErrorView3 = (TextView) findViewById(R.id.ErrorText3);
		ClearBtn1 = (ImageView) findViewById(R.id.ClearBtn1);
		ClearBtn2 = (ImageView) findViewById(R.id.ClearBtn2);
		ClearBtn3 = (ImageView) findViewById(R.id.ClearBtn3);
		ClearBtn4 = (ImageView) findViewById(R.id.ClearBtn4);
		ClearBtn5 = (ImageView) findViewById(R.id.ClearBtn5);
		ClearBtn6 = (ImageView) findViewById(R.id.ClearBtn6);
		ClearBtn7 = (ImageView) findViewById(R.id.ClearBtn7);
		ClearBtn8 = (ImageView) findViewById(R.id.ClearBtn8);

		ClearBtn1.setVisibility(View.GONE);
		ClearBtn2.setVisibility(View.GONE);
		ClearBtn3.setVisibility(View.GONE);
		ClearBtn4.setVisibility(View.GONE);
		ClearBtn5.setVisibility(View.GONE);
		ClearBtn6.setVisibility(View.GONE);
		ClearBtn7.setVisibility(View.GONE);
		ClearBtn8.setVisibility(View.GONE);

		// 携帯メール連携
		SMS_MAIL_CATTEGORY = St_Setting.Loadfunc("SMS_MAIL_CATTEGORY", con);
		SMS_MAIL_NUMBER = St_Setting.Loadfunc("SMS_MAIL_NUMBER", con);
		float edSize = St_Setting.placeFolderView(this);
		// 携帯メール連携
		if (SMS_MAIL_CATTEGORY.equals("sms")) {
			// With category "sms" the linked number goes into field 5, and for any other category
			// into field 6; that field is shown grey and disabled, and Step4Update reads its text
			// back for "sms" and for "mail".
			mUser5.setText(SMS_MAIL_NUMBER);
			mUser5.setTextColor(Color.GRAY);
			mUser5.setBackgroundResource(R.drawable.edittext_sms_mail_bg);

			mUser5.setTextSize(edSize - 6.0f);
			mUser5.setEnabled(false);
		} else {
			mUser6.setText(SMS_MAIL_NUMBER);
			mUser6.setTextColor(Color.GRAY);
			mUser6.setBackgroundResource(R.drawable.edittext_sms_mail_bg);
			mUser6.setTextSize(edSize - 6.0f);
			mUser6.setEnabled(false);

		}

		// The tags are compared as strings, "1" to "8", in afterTextChanged and in edTag's focus
		// listener.
		mUser1.setTag("1");
		mUser2.setTag("2");
		mUser3.setTag("3");
		mUser4.setTag("4");
		mUser5.setTag("5");
		mUser6.setTag("6");
		mUser7.setTag("7");
		mUser8.setTag("8");

		mUser1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);//メールアドレス形式

		//半角英数字と一部記号のみ許可
		InputFilter[] rexStr = new InputFilter[1];
		// Runs on each inserted chunk: the chunk is kept only if every character is in the allowed
		// set, else the whole chunk is dropped, e.g. typing "a" keeps it while pasting "ab cd"
		// inserts nothing because of the space. A deletion passes an empty source, which fails the
		// pattern and returns empty, so deleting still works.
		rexStr[0] = new InputFilter(){

			@Override
			public CharSequence filter(CharSequence source, int start,
									   int end, Spanned dest, int dstart, int dend) {
				if (source.toString().matches("^[0-9a-zA-Z@¥.¥_¥¥-]+$")) {
					return source;
				} else {
					return "";
				}
			}
		};
		//フィルターのセット
		mUser1.setFilters(rexStr);
		// All eight fields share this activity as their TextWatcher, so afterTextChanged has to
		// work out which field fired; it does so through textUser.
		mUser1.addTextChangedListener(this);

		mUser2.setInputType(InputType.TYPE_CLASS_TEXT);// インプットタイプの種類（氏名用）
		// イベントリスナーを登録する
		mUser2.addTextChangedListener(this);

		mUser3.setInputType(InputType.TYPE_CLASS_TEXT);// インプットタイプの種類（ふりがな用）
		// イベントリスナーを登録する
		mUser3.addTextChangedListener(this);

		mUser4.setInputType(InputType.TYPE_CLASS_PHONE);// インプットタイプの種類（緊急連絡先ように）
		// イベントリスナーを登録する
		mUser4.addTextChangedListener(this);

		mUser5.setInputType(InputType.TYPE_CLASS_PHONE);// インプットタイプの種類（携帯連絡先ように）
		// イベントリスナーを登録する
		mUser5.addTextChangedListener(this);

		mUser6.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);// インプットタイプの種類（メールアドレス用）
		// イベントリスナーを登録する
		mUser6.addTextChangedListener(this);

		mUser7.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);// インプットタイプの種類（メールアドレス用）
		// イベントリスナーを登録する
		mUser7.addTextChangedListener(this);

		mUser8.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);// インプットタイプの種類（メールアドレス用）
		// イベントリスナーを登録する
		mUser8.addTextChangedListener(this);

		//画面サイズによって文字サイズ指定
		mUser1.setTextSize(edSize - 12.0f);
		mUser2.setTextSize(edSize - 12.0f);
		mUser3.setTextSize(edSize - 12.0f);
		mUser4.setTextSize(edSize - 12.0f);
		mUser5.setTextSize(edSize - 12.0f);
		mUser6.setTextSize(edSize - 12.0f);
		mUser7.setTextSize(edSize - 12.0f);
		mUser8.setTextSize(edSize - 12.0f);

		//フォーカス変更時の処理をセット
		edTag(mUser1);
		// The focus listeners record the focused field in textUser, which afterTextChanged depends
		// on, and start a member search when field 1 or 2 loses focus.
		edTag(mUser2);
		edTag(mUser3);
		edTag(mUser4);
		edTag(mUser5);
		edTag(mUser6);
		edTag(mUser7);
		edTag(mUser8);

		//クリアボタンの処理をセット
		EdFocusOut(ClearBtn1,mUser1);
		EdFocusOut(ClearBtn2,mUser2);
		EdFocusOut(ClearBtn3,mUser3);
		EdFocusOut(ClearBtn4,mUser4);
		EdFocusOut(ClearBtn5,mUser5);
		EdFocusOut(ClearBtn6,mUser6);
		EdFocusOut(ClearBtn7,mUser7);
		EdFocusOut(ClearBtn8,mUser8);
		//各テキストの高さ設定
		St_Setting.editsize(this,edSize,mUser1,R.string.PUserCodeLabel);
		St_Setting.editsize(this,edSize,mUser2,R.string.PUserNameLabel);
		St_Setting.editsize(this,edSize,mUser3,R.string.PFuriganaLabel);
		St_Setting.editsize(this,edSize,mUser4,R.string.PEmergency_ContactLabel);
		// Text size is set again after St_Setting.editsize, replacing the edSize - 12 set earlier;
		// e.g. an edSize of 20 ends at 14 here rather than 8.
		mUser1.setTextSize(edSize - 6.0f);
		mUser2.setTextSize(edSize - 6.0f);
		mUser3.setTextSize(edSize - 6.0f);
		mUser4.setTextSize(edSize - 6.0f);
		St_Setting.editsize(this,edSize,mUser5,R.string.PKeitai_ContactLabel);
		mUser5.setTextSize(edSize - 6.0f);
		St_Setting.editsize(this,edSize,mUser6,R.string.PMail_AddressLabel1);
		mUser6.setTextSize(edSize - 6.0f);
		St_Setting.editsize(this,edSize,mUser7,R.string.PMail_AddressLabel2);
		mUser7.setTextSize(edSize - 6.0f);
		St_Setting.editsize(this,edSize,mUser8,R.string.PMail_AddressLabel3);
		mUser8.setTextSize(edSize - 6.0f);

		// デフォルトはメール受信許可
		mChecBox = (CheckBox) findViewById(R.id.checkbox_1);
		// Checked by default with stChkBox "1"; InputView later overrides both from entry 9 of a
		// loaded member record.
		mChecBox.setChecked(true);
		stChkBox = "1";

		mChecBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CheckBoxを取得
				CheckBox chk = (CheckBox) v;

				// チェック状態を取得
				if (chk.isChecked()) {
					stChkBox = "1";
				} else {
					stChkBox = "0";
				}
			}
		});

		mPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set right before the checks so that empty required fields get marked now; the
				// next text change clears it again in onTextChanged.
				bErrorCheck = true;

				// Each check is its own statement, so every empty required field is marked in one
				// press instead of stopping at the first one.
				Boolean ChkFlg1 = ErrorCheckEdit(mUser1, ErrorView1);
				Boolean ChkFlg2 = ErrorCheckEdit(mUser2, ErrorView2);

				// キーボードを閉じる
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// 外国版の場合はふりがなをチェックしない
				Boolean ChkFlg3;
				// With the english flag "1" the phonetic field is not required, so ChkFlg3 is
				// forced false and its error view is not touched.
				if(St_Setting.Loadfunc("english_flg", con).equals("1")){
					ChkFlg3 = false;
				}
				else{
					ChkFlg3 = ErrorCheckEdit(mUser3, ErrorView3);
				}
				if (ChkFlg1 || ChkFlg2 || ChkFlg3) {
					Context context = con;
					ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AwesomeDialogTheme);
					AlertDialog.Builder ExError = new AlertDialog.Builder(ctw);
					ExError.setTitle("入力項目エラー")
							.setMessage("必須項目を入力してください。")
							.setPositiveButton(
									R.string.Kakunin,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();

				} else {
					// stGroupCode is set by GroupLsting(0), by the group fetches started in
					// onStart and by a successful member search; if none has set it, the user is
					// asked for a group.
					if ((stGroupCode == null) || stGroupCode.isEmpty()) {
						Context context = con;
						ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AwesomeDialogTheme);
						AlertDialog.Builder ExError = new AlertDialog.Builder(ctw);
						ExError.setTitle("入力項目エラー")
								.setMessage("グループを入力してください。")
								.setPositiveButton(
										R.string.Kakunin,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					} else {

						// 無効にしてタップできないようにする
						mPreview.setEnabled(false);
						// The button stays disabled for 500 ms so a quick double tap cannot post
						// Step4Update twice and open Reg4View twice.
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 無効を解除
								mPreview.setEnabled(true);
							}
						}, 500);

						Handler handler = new Handler();
						// Step4Update runs on the main thread shortly after this click returns and
						// reads the field texts and stUser values as they are at that moment.
						handler.postDelayed(new Step4Update(), 2);

					}
				}
			}
		});
		Button mGroup = (Button)findViewById(R.id.GRBtn);
		mGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 次ページへの移動
				Handler mHandler = new Handler();
				mHandler.postDelayed(new GroupBtnHandler(), 2);
			}
		});
		Button mPos = (Button)findViewById(R.id.BelongsBtn);
		mPos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 次ページへの移動
				ArrayList<String> PosName_First = St_Setting.JsonfuncUserSecLoad("Sections_First",
						"Sections", "name", con);
				// The position screen needs at least one stored group name; with none, a warning
				// asks the user to choose a group first.
				if(PosName_First.size() != 0){
					Handler mHandler = new Handler();
					mHandler.postDelayed(new PosBtnHandler(), 2);
				}
				else{

					Context context = con;
					ContextThemeWrapper ctw = new ContextThemeWrapper( context, R.style.AwesomeDialogTheme );
					android.app.AlertDialog.Builder ExError = new android.app.AlertDialog.Builder(ctw);
					ExError.setTitle("警告")
							.setMessage("グループを選択してください。")
							.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}

			}
		});
		Button mMainBtn = (Button) findViewById(R.id.StopBtn);
		mMainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reg1Viewへの移動
				Handler mHandler = new Handler();
				mHandler.postDelayed(new MainActivityHandler(), 3);

			}
		});

		// エンターキーでキーボードを閉じる
		edText(mUser1);// ユーザーコード
		edText(mUser2);// 氏名
		edText(mUser3);// ふりがな
		edText(mUser4);// 緊急連絡先
		edText(mUser5);// モバイル送付先
		edText(mUser6);// メール送付先１
		edText(mUser7);// メール送付先２
		edText(mUser8);// メール送付先３

		//外国版の場合
		if(St_Setting.Loadfunc("english_flg",con).equals("1")){
			// In the english version the labels become bilingual, the cust3_1 label is hidden and
			// the cust11 and cust12 notes are shown; otherwise the layout's own texts stay.
			TextView cust0 = (TextView) findViewById(R.id.cust0);
			TextView cust0_0 = (TextView) findViewById(R.id.cust0_0);
			TextView cust1 = (TextView) findViewById(R.id.cust1);
			TextView cust2 = (TextView) findViewById(R.id.cust2);
			TextView cust3 = (TextView) findViewById(R.id.cust3);
			TextView cust3_1 = (TextView) findViewById(R.id.cust3_1);
			TextView cust4 = (TextView) findViewById(R.id.cust4);
			TextView cust5 = (TextView) findViewById(R.id.cust5);
			TextView cust6 = (TextView) findViewById(R.id.cust6);
			TextView cust9 = (TextView) findViewById(R.id.cust9);
			TextView cust10 = (TextView) findViewById(R.id.cust10);
			TextView cust11 = (TextView) findViewById(R.id.cust11);
			TextView cust12 = (TextView) findViewById(R.id.cust12);

			// The \r\n splits the button caption over two lines.
			mPreview.setText("確認\r\nConfirm");
			cust0.setText("印は必須項目です。");
			cust0_0.setText("Items marked with* are mandatory.");
			cust0_0.setVisibility(View.VISIBLE);
			cust1.setText("ユーザコード（*User code）");
			cust2.setText("氏名（*Name）");
			cust3_1.setVisibility(View.GONE);
			cust3.setText("ふりがな（Phonetic name）");
			cust4.setText("グループ（*Group）");
			cust5.setText("緊急連絡先（Emergency contact details）");
			cust6.setText("携帯電話番号（Mobile phone number）");
			cust9.setText("メールアドレス（Mail address）");
			cust10.setText("所属（Affiliation）");
			cust11.setText("Do not receive email notifications.");
			cust12.setText("You will always receive push notifications.");
			cust11.setVisibility(View.VISIBLE);
			cust12.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * On Enter key-down the keyboard is hidden and the event is consumed, so the view's own Enter
	 * handling is skipped; key-up and all other keys return false and pass on. Hiding the keyboard
	 * reaches onVisibilityChanged, which can start the member search.
	 */
	private void edText(EditText text) {
		//エンターキー押下のイベントをセット
		text.setOnKeyListener(
				new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								return true;
							}
						}
						return false;
					}
				}
		);
	}
	/**
	 * Refreshes group data from the server each time the screen starts, sending the stored
	 * GroupCode when there is one; the reply only updates stGroupCode and closes the dialog, and
	 * the lists themselves are painted from stored data by GroupLsting.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// グループコードの有無で取得方法を切替える
		if (St_Setting.Loadfunc("GroupCode", con).length() != 0) {
			getSection_First(con); // グループ再取得
		} else {
			getSection_First_NotGroup(con); // グループ再取得
		}

	}

	/**
	 * Returns true, and marks the field with its error text, a red background and a shake, only
	 * when the field is empty and bErrorCheck is set; otherwise it removes the marking and returns
	 * false. In each branch the drawable set after the colour replaces that colour. Because
	 * onTextChanged clears bErrorCheck before afterTextChanged calls this, typing always removes
	 * the marking, even when the field is emptied.
	 */
	private Boolean ErrorCheckEdit(EditText mUser, TextView ErrorView) {
		if (mUser.getText().toString().length() == 0 && bErrorCheck) {
			ErrorView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.shake);
			mUser.setBackgroundColor(Color.parseColor("#ff6347"));
			mUser.setBackgroundResource(R.drawable.err_edit_bg);
			mUser.startAnimation(animation);
			return true;
		} else {
			ErrorView.setVisibility(View.GONE);
			mUser.setBackgroundColor(Color.parseColor("#f0e68c"));
			mUser.setBackgroundResource(R.drawable.edittext_bg);
			return false;
		}

	}

	/**
	 * Fills the fields from the stored member record after a successful search: index 0 code, 1
	 * name, 2 phonetic, 3 emergency contact, 4 mobile, 5 to 7 mail addresses, 9 the checkbox flag;
	 * index 9 is read, so the record needs at least ten entries. Names and addresses show their
	 * first two characters plus "******", phone numbers "******" plus their last three, and the
	 * full values go to stUserN.
	 */
	private void InputView() {
		String str;
		float edSize = St_Setting.placeFolderView(this);
		ArrayList<String> arrMembers = new ArrayList<>();
		arrMembers = St_Setting.JsonfuncMemberLoad("Members", con);
		// Field 1 keeps its text; only the stored code is replaced.
		stUser1 = arrMembers.get(0).toString();

		// 氏名情報を切替える
		str = arrMembers.get(1).toString();
		stUser2 = str;
		// Keeps the first two characters, e.g. "Yamada" becomes "Ya******" (a one-character name
		// is kept whole).
		str = str.substring(0, Math.min(2, str.length())) + "******";
		// 最大の設定文字サイズ
		mUser2.setTextSize(edSize - 6.0f);
		mUser2.setText(str);

		// e.g. "abcd" shows as "ab******"; a one-character value makes substring throw, which
		// leaves stUser3 empty and the field blank, while stUser3_1 already holds the loaded
		// value.
		try {// フリガナ情報を切替える
			stUser3 = arrMembers.get(2).toString();
			stUser3_1 = arrMembers.get(2).toString();
			str = arrMembers.get(2).toString();
			str = str.substring(0, 2) + "******";
			// 設定文字サイズ
			mUser3.setTextSize(edSize - 6.0f);
			mUser3.setText(str);
		} catch (Exception e) {
			stUser3 = "";

			mUser3.setTextSize(edSize - 6.0f);
			mUser3.setText("");
		}
		// Each clear button appears only when its stored value is non-empty.
		ClearBtn(stUser1, ClearBtn1);
		ClearBtn(stUser2, ClearBtn2);
		ClearBtn(stUser3, ClearBtn3);
		// 緊急連絡先情報を切替える
		stUser4 = arrMembers.get(3).toString();
		// e.g. "0123456789" shows as "******789"; fewer than three characters make substring
		// throw, so the field is left blank, its clear button is not updated and stUser4 keeps the
		// full value.
		if (stUser4.length() != 0) {
			try {
				str = stUser4;
				str = "******" + str.substring(str.length() - 3, stUser4.length());
				mUser4.setText(str);
				ClearBtn(stUser4, ClearBtn4);
			} catch (Exception e) {
				mUser4.setText("");
			}
		} else {
			mUser4.setText(arrMembers.get(3).toString());
		}

		// 携帯電話情報を切替える

		stUser5 = arrMembers.get(4).toString();
		// Same masking as the emergency contact; with category "sms" both the display and stUser5
		// are replaced further below by the linked number.
		if (stUser5.length() != 0) {
			try {
				str = stUser5;
				str = "******" + str.substring(str.length() - 3, stUser5.length());
				// 最大の設定文字サイズ
				mUser5.setTextSize(edSize - 6.0f);
				mUser5.setText(str);
				ClearBtn(stUser5, ClearBtn5);
			} catch (Exception e) {

				mUser5.setText("");
			}
		} else {

			mUser5.setTextSize(edSize - 6.0f);
			mUser5.setText(arrMembers.get(4).toString());
		}

		// メール配信可否
		if (arrMembers.get(9).toString().equals("1")) {
			// Entry 9 equal to "1" ticks the checkbox; any other value clears it, and stChkBox
			// follows in both cases.
			mChecBox.setChecked(true);
			stChkBox = "1";
		} else {
			mChecBox.setChecked(false);
			stChkBox = "0";
		}
		// 携帯メール連携
		if (SMS_MAIL_CATTEGORY.equals("sms")) {
			// With category "sms" field 5 shows the linked number, and the stored addresses at
			// indices 5 to 7 go straight into fields 6 to 8.
			mUser5.setText(SMS_MAIL_NUMBER);
			stUser5 = SMS_MAIL_NUMBER;

			// メールアドレス情報を切替える

			stUser6 = arrMembers.get(5).toString();
			if (stUser6.length() != 0) {
				try {
					// e.g. "abcdef" shows as "ab******"; a value shorter than two characters makes
					// substring throw, so the field is blank while stUser6 keeps the value.
					str = stUser6;
					str = str.substring(0, 2) + "******";
					mUser6.setText(str);
					ClearBtn(stUser6, ClearBtn6);
				} catch (Exception e) {
					mUser6.setText("");
				}
			} else {
				stUser6 = "";
				mUser6.setText(arrMembers.get(5).toString());
			}

			// メールアドレス情報を切替える

			stUser7 = arrMembers.get(6).toString();
			if (stUser7.length() != 0) {
				try {
					str = stUser7;
					str = str.substring(0, 2) + "******";
					mUser7.setText(str);
					ClearBtn(stUser7, ClearBtn7);
				} catch (Exception e) {
					mUser7.setText("");
				}
			} else {
				stUser7 = "";
				mUser7.setText(arrMembers.get(6).toString());
			}

			// メールアドレス情報を切替える

			stUser8 = arrMembers.get(7).toString();
			if (stUser8.length() != 0) {
				try {
					str = stUser8;
					str = str.substring(0, 2) + "******";
					mUser8.setText(str);
					ClearBtn(stUser8, ClearBtn8);
				} catch (Exception e) {
					mUser8.setText("");
				}
			} else {
				stUser8 = "";
				mUser8.setText(arrMembers.get(7).toString());
			}
			// Every branch of this method ends by closing the dialog opened by getMemberSearch,
			// when there is one.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		} else {
			// For any other category field 6 carries the linked value, so only two of the stored
			// addresses at indices 5 to 7 can be shown, in fields 7 and 8; the eight branches
			// below cover every mix of empty and filled entries and pick which two.
			stUser6 = SMS_MAIL_NUMBER;

			// 入力済みのメールアドレスを前に詰めて表示する
			if (arrMembers.get(5).toString().length() != 0
					&& arrMembers.get(6).toString().length() != 0
					&& arrMembers.get(7).toString().length() == 0) {
				// メールアドレス情報を切替える

				stUser7 = arrMembers.get(5).toString();
				// Indices 5 and 6 filled, 7 empty: field 7 takes index 5 and field 8 takes index
				// 6.
				if (stUser7.length() != 0) {
					try {
						str = stUser7;
						str = str.substring(0, 2) + "******";
						mUser7.setText(str);
						ClearBtn(stUser7, ClearBtn7);
					} catch (Exception e) {
						mUser7.setText("");
					}
				} else {
					mUser7.setText(arrMembers.get(5).toString());
				}

				// メールアドレス情報を切替える

				stUser8 = arrMembers.get(6).toString();
				if (stUser8.length() != 0) {
					try {
						str = stUser8;
						str = str.substring(0, 2) + "******";
						mUser8.setText(str);
						ClearBtn(stUser8, ClearBtn8);
					} catch (Exception e) {
						mUser8.setText("");
					}
				} else {
					mUser8.setText(arrMembers.get(6).toString());
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} else if (arrMembers.get(5).toString().length() != 0
					&& arrMembers.get(6).toString().length() == 0
					&& arrMembers.get(7).toString().length() != 0) {

				// メールアドレス情報を切替える

				stUser7 = arrMembers.get(5).toString();
				// Indices 5 and 7 filled: field 7 takes index 5 and field 8 takes index 7, passing
				// over the empty index 6.
				if (stUser7.length() != 0) {
					try {
						str = stUser7;
						str = str.substring(0, 2) + "******";
						mUser7.setText(str);
						ClearBtn(stUser7, ClearBtn7);
					} catch (Exception e) {
						mUser7.setText("");
					}
				} else {
					mUser7.setText(arrMembers.get(5).toString());
				}

				// メールアドレス情報を切替える

				stUser8 = arrMembers.get(7).toString();
				if (stUser8.length() != 0) {
					try {
						str = stUser8;
						str = str.substring(0, 2) + "******";
						mUser8.setText(str);
						ClearBtn(stUser8, ClearBtn8);
					} catch (Exception e) {
						mUser8.setText("");
					}
				} else {
					mUser8.setText(arrMembers.get(7).toString());
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} else if (arrMembers.get(5).toString().length() == 0
					&& arrMembers.get(6).toString().length() != 0
					&& arrMembers.get(7).toString().length() != 0) {

				// メールアドレス情報を切替える

				stUser7 = arrMembers.get(6).toString();
				// Indices 6 and 7 filled: they move up into fields 7 and 8.
				if (stUser7.length() != 0) {
					try {
						str = stUser7;
						str = str.substring(0, 2) + "******";
						mUser7.setText(str);
						ClearBtn(stUser7, ClearBtn7);
					} catch (Exception e) {
						mUser7.setText("");
					}
				} else {
					mUser7.setText(arrMembers.get(6).toString());
				}

				// メールアドレス情報を切替える

				stUser8 = arrMembers.get(7).toString();
				if (stUser8.length() != 0) {
					try {
						str = stUser8;
						str = str.substring(0, 2) + "******";
						mUser8.setText(str);
						ClearBtn(stUser8, ClearBtn8);
					} catch (Exception e) {
						mUser8.setText("");
					}
				} else {
					mUser8.setText(arrMembers.get(7).toString());
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} else if ((arrMembers.get(5).toString().length() != 0)
					&& arrMembers.get(6).toString().length() != 0
					&& arrMembers.get(7).toString().length() != 0) {
				// メールアドレス情報を切替える

				stUser7 = arrMembers.get(5).toString();
				// All three filled: fields 7 and 8 take indices 5 and 6, and index 7 is not used
				// here.
				if (stUser7.length() != 0) {
					try {
						str = stUser7;
						str = str.substring(0, 2) + "******";
						mUser7.setText(str);
						ClearBtn(stUser7, ClearBtn7);
					} catch (Exception e) {
						mUser7.setText("");
					}
				} else {
					mUser7.setText(arrMembers.get(5).toString());
				}

				// メールアドレス情報を切替える

				stUser8 = arrMembers.get(6).toString();
				if (stUser8.length() != 0) {
					try {
						str = stUser8;
						str = str.substring(0, 2) + "******";
						mUser8.setText(str);
						ClearBtn(stUser8, ClearBtn8);
					} catch (Exception e) {
						mUser8.setText("");
					}
				} else {
					mUser8.setText(arrMembers.get(6).toString());
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} else if (arrMembers.get(5).toString().length() != 0
					&& arrMembers.get(6).toString().length() == 0
					&& arrMembers.get(7).toString().length() == 0) {

				// メールアドレス情報を切替える

				stUser7 = arrMembers.get(5).toString();
				// Only index 5 filled: it goes to field 7, and field 8 gets the empty index 6.
				if (stUser7.length() != 0) {
					try {
						str = stUser7;
						str = str.substring(0, 2) + "******";
						mUser7.setText(str);
						ClearBtn(stUser7, ClearBtn7);
					} catch (Exception e) {
						mUser7.setText("");
					}
				} else {
					mUser7.setText(arrMembers.get(5).toString());
				}

				// メールアドレス情報を切替える

				stUser8 = arrMembers.get(6).toString();
				if (stUser8.length() != 0) {
					try {
						str = stUser8;
						str = str.substring(0, 2) + "******";
						mUser8.setText(str);
						ClearBtn(stUser8, ClearBtn8);
					} catch (Exception e) {
						mUser8.setText("");
					}
				} else {
					mUser8.setText(arrMembers.get(6).toString());
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} else if (arrMembers.get(5).toString().length() == 0
					&& arrMembers.get(6).toString().length() != 0
					&& arrMembers.get(7).toString().length() == 0) {
				// メールアドレス情報を切替える

				stUser7 = arrMembers.get(6).toString();
				// Only index 6 filled: it goes to field 7, and field 8 gets the empty index 7.
				if (stUser7.length() != 0) {
					try {
						str = stUser7;
						str = str.substring(0, 2) + "******";
						mUser7.setText(str);
						ClearBtn(stUser7, ClearBtn7);
					} catch (Exception e) {
						mUser7.setText("");
					}
				} else {
					mUser7.setText(arrMembers.get(6).toString());
				}

				// メールアドレス情報を切替える

				stUser8 = arrMembers.get(7).toString();
				if (stUser8.length() != 0) {
					try {
						str = stUser8;
						str = str.substring(0, 2) + "******";
						mUser8.setText(str);
						ClearBtn(stUser8, ClearBtn8);
					} catch (Exception e) {
						mUser8.setText("");
					}
				} else {
					mUser8.setText(arrMembers.get(7).toString());
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} else if (arrMembers.get(5).toString().length() == 0
					&& arrMembers.get(6).toString().length() == 0
					&& arrMembers.get(7).toString().length() != 0) {
				// メールアドレス情報を切替える

				stUser7 = arrMembers.get(6).toString();
				// Only index 7 filled: field 7 gets the empty index 6 and the address stays in
				// field 8.
				if (stUser7.length() != 0) {
					try {
						str = stUser7;
						str = str.substring(0, 2) + "******";
						mUser7.setText(str);
						ClearBtn(stUser7, ClearBtn7);
					} catch (Exception e) {
						mUser7.setText("");
					}
				} else {
					mUser7.setText(arrMembers.get(6).toString());
				}

				// メールアドレス情報を切替える

				stUser8 = arrMembers.get(7).toString();
				if (stUser8.length() != 0) {
					try {
						str = stUser8;
						str = str.substring(0, 2) + "******";
						mUser8.setText(str);
						ClearBtn(stUser8, ClearBtn8);
					} catch (Exception e) {
						mUser8.setText("");
					}
				} else {
					mUser8.setText(arrMembers.get(7).toString());
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} else if (arrMembers.get(5).toString().length() == 0
					&& arrMembers.get(6).toString().length() == 0
					&& arrMembers.get(7).toString().length() == 0) {

				// メールアドレス情報を切替える

				stUser7 = arrMembers.get(6).toString();
				// All empty: both fields are set blank and stUser7 and stUser8 become empty
				// strings.
				if (stUser7.length() != 0) {
					try {
						str = stUser7;
						str = str.substring(0, 2) + "******";
						mUser7.setText(str);
						ClearBtn(stUser7, ClearBtn7);
					} catch (Exception e) {
						mUser7.setText("");
					}
				} else {
					mUser7.setText(arrMembers.get(6).toString());
				}

				// メールアドレス情報を切替える

				stUser8 = arrMembers.get(7).toString();
				if (stUser8.length() != 0) {
					try {
						str = stUser8;
						str = str.substring(0, 2) + "******";
						mUser8.setText(str);
						ClearBtn(stUser8, ClearBtn8);
					} catch (Exception e) {
						mUser8.setText("");
					}
				} else {
					mUser8.setText(arrMembers.get(7).toString());
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			}
		}

	}

	/**
	 * Fills a read-only list from stored data: iNum 0 shows the first-level group names and
	 * reloads stGroupCode from their ids, 1 shows the user's section names, both in the group
	 * list; 2 shows the position labels in the position list. Any other value paints the position
	 * list with an empty list.
	 */
	private void GroupLsting(int iNum) {

		ArrayList<String> GBefore = new ArrayList<>();

		if (iNum == 0) {

			GBefore = St_Setting.JsonfuncUserSecLoad("Sections_First",
					"Sections", "name", con);
			// If the id lookup throws, stGroupCode keeps its previous value.
			try {
				stGroupCode = St_Setting.JsonfuncUserSecLoadString("Sections_First", "Sections", "id", con).toString();
			} catch (Exception ignored) {

			}

		}
		if (iNum == 1) {

			GBefore = St_Setting.JsonfuncUserSecLoad("Sections_User",
					"Sections", "name", con);

		}
		if (iNum == 2) {

			GBefore = St_Setting.JsonfuncUserPosLoad("Positions_User",
					"Positions", "label", con);

		}
		// Rows are drawn at 14sp and 50 pixels high, and isEnabled returning false makes every row
		// unselectable, so both lists only display.
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, GBefore) {
			@Override
			public View getView(final int position, final View convertView,
								final ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView,
						parent);
				tv.setTextSize(14f); // 項目のテキストサイズ
				tv.setHeight(50); // 項目の高さ
				tv.setMinimumHeight(50);
				return tv;
			}
			@Override
			public boolean isEnabled(int position) {
				return false;
			}

		};
		ListView ListV;
		if (iNum == 0 || iNum == 1) {
			ListV = (ListView) findViewById(R.id.ListviewSec);
			ListV.setAdapter(adapter);
			St_Setting.setListViewHeightBasedOnChildren(ListV);

		} else {
			ListV = (ListView) findViewById(R.id.listViewPos);
			ListV.setAdapter(adapter);
			St_Setting.setListViewHeightBasedOnChildren(ListV);

		}

	}

	/**
	 * The image starts hidden, and a tap moves focus to the field before emptying it. Focus comes
	 * first so edTag's listener points textUser at this field, letting afterTextChanged record the
	 * empty value in stUserN; if textUser pointed elsewhere the change would be ignored.
	 */
	private void EdFocusOut(ImageView img,final EditText ed) {

		img.setVisibility(View.GONE);
		img.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ed.requestFocus(View.FOCUS_UP);

						ed.setText("");
					}
				}
		);
	}

	/**
	 * Shows the image when str has at least one character and hides it otherwise; a null str
	 * throws inside the try and is hidden as well, so "" and null both give GONE.
	 */
	private void ClearBtn(String str, final ImageView img) {

		img.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v instanceof EditText){//EditTextの場合は入力中の欄として保持
					textUser = (EditText) v;
				}
			}
		});

		// 入力がある場合のみクリアボタンを表示
		try {
			if (str.length() >= 1) {
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			img.setVisibility(View.GONE);
		}

	}
	/**
	 * Besides recording the focused field, starts a member search when field 1 or 2 loses focus
	 * while bKeyFlg is armed and both fields hold text, e.g. code "A1" with an empty name starts
	 * nothing and the flag stays armed. The flag is cleared before the search so the keyboard-hide
	 * path in onVisibilityChanged cannot start a second one for the same input.
	 */
	private void edTag(final EditText ed) {
		ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(v instanceof EditText){//EditTextの場合は入力中の欄として保持
					textUser = (EditText) v;
				}
				// ユーザコード・氏名の入力後にフォーカスが外れたら会員情報を検索
				if (!hasFocus) {
					if (bKeyFlg) {
						if (ed.getTag().toString().equals("1")
								|| ed.getTag().toString().equals("2")) {
							if (mUser1.getText().toString().length() >= 1
									&& mUser2.getText().toString().length() >= 1) {
								bKeyFlg = false;
								getMemberSearch(con, mUser1.getText()
										.toString(), mUser2.getText()
										.toString());
							}
						}
					}
				}
			}
		});
	}

	// キーボード表示状態の変化
	@Override
	public void onVisibilityChanged(boolean visible) {
		// 表示がtrueの場合、非表示がfalseの場合
		if (!visible) {
			// Unlike the focus path, the flag is cleared even when field 1 or 2 is empty, e.g.
			// typing only a code and closing the keyboard disarms it, and no search starts until
			// one of fields 1 to 3 is typed in again.
			if (bKeyFlg) {
				bKeyFlg = false;

				if (mUser1.getText().toString().length() >= 1
						&& mUser2.getText().toString().length() >= 1) {
					getMemberSearch(con, mUser1.getText().toString(), mUser2
							.getText().toString());
				}
			}
		}
	}

	/**
	 * Returns false for every key without calling the superclass, so Activity's own onKeyDown
	 * handling is skipped on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit ends the error state started by the confirm button, so ErrorCheckEdit, called
		// next from afterTextChanged, removes markings instead of adding them.
		bErrorCheck = false;

	}

	/**
	 * The case is picked by the tag of textUser, the last field that gained focus. Only a change of
	 * that field's own text is recorded; text set into other fields (InputView's values) is left
	 * out. Before any field has focus, textUser is null, and the exception that follows is
	 * swallowed, so the change is not recorded. Fields 2 to 8 ignore text that contains
	 * "*", so a masked display such as "Ya******" never replaces the real value held in stUserN.
	 * Field 1 has no such check. Fields 1 to 3 arm bKeyFlg for the member search, and fields 4 to
	 * 8 disarm it.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		try {
			if (s != textUser.getText()) {
				return;
			}
			switch (textUser.getTag().toString()) {
				case "1":
					bKeyFlg = true;
					stUser1 = s.toString();
					ErrorCheckEdit(mUser1, ErrorView1);

					ClearBtn(stUser1, ClearBtn1);
					break;
				case "2":
					bKeyFlg = true;
					if (!s.toString().contains("*")) {
						stUser2 = s.toString();
					}
					ErrorCheckEdit(mUser2, ErrorView2);

					// The clear button follows the stored value rather than the display, so a
					// masked name keeps it visible as long as stUser2 is non-empty.
					ClearBtn(stUser2, ClearBtn2);
					break;
				case "3":
					bKeyFlg = true;
					if (!s.toString().contains("*")) {
						stUser3 = s.toString();
					}
					ErrorCheckEdit(mUser3, ErrorView3);
					ClearBtn(stUser3, ClearBtn3);
					break;
				case "4":
					bKeyFlg = false;
					if (!s.toString().contains("*")) {
						stUser4 = s.toString();
					}
					ClearBtn(stUser4, ClearBtn4);
					break;
				case "5":
					bKeyFlg = false;
					if (!s.toString().contains("*")) {
						stUser5 = s.toString();
					}
					ClearBtn(stUser5, ClearBtn5);
					break;
				case "6":
					bKeyFlg = false;
					if (!s.toString().contains("*")) {
						stUser6 = s.toString();
					}
					ClearBtn(stUser6, ClearBtn6);
					break;
				case "7":
					bKeyFlg = false;
					if (!s.toString().contains("*")) {
						stUser7 = s.toString();
					}
					ClearBtn(stUser7, ClearBtn7);
					break;
				case "8":
					bKeyFlg = false;
					if (!s.toString().contains("*")) {
						stUser8 = s.toString();
					}
					ClearBtn(stUser8, ClearBtn8);
					break;

			}
		} catch (Exception ignored) {

		}
	}

	// グループコード未設定時のグループ情報取得
	public boolean getSection_First_NotGroup(final Context con) {

		// The dialog is shown on the calling thread, the request runs on a new worker thread, and
		// the reply is handled in a Runnable posted through a Handler made here, which is tied to
		// the calling thread's looper; called from onStart that is the main thread, so the dialog
		// and fields are only touched there.
		final Boolean[] bflg = {true};
		// プログレスダイアログを作成してスタートさせる
		progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
		// Both callers pass this activity as con, which this cast needs.
		progressDialog.show(((Activity) con).getFragmentManager(), "progress");

		// [SessionID]：HASHキーの作成
		final String stSession_IdOK = St_Setting.encryptStr("YOUR_SESSION_KEY");
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {

				}
				// [PostMessageTask]：APIに送信する準備
				PostMessageTask loginInfo = new PostMessageTask(
						con.getApplicationContext());
				// API_URL取得
				String stAPI_URL = loginInfo.API_URL() + "Section/getSection";
				final String stPosID = "42";// 処理番号
				// Sends the URL, the request number, the session hash, the platform name and the
				// stored company code; unlike getSection_First no group code is sent.
				loginInfo.execute(stAPI_URL, stPosID, stSession_IdOK, "Android", St_Setting.Loadfunc("companycode", con));
				loginInfo.await();

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// [SHARED_PREF_NAME]：アプリケーション情報の取得
							con.getSharedPreferences("DataMessage",
									Context.MODE_MULTI_PROCESS);
							// A negative result counts as failure.
							if (loginInfo.get() < 0) {
								bflg[0] = false;
								progressDialog.dismiss();
							} else {
								// グループコードを取得
								if (St_Setting.Loadfunc("GroupCode", con).length() != 0) {
									// Only when a GroupCode is stored is stGroupCode replaced by
									// the first stored group id.
									ArrayList<String> arrGroupCode = new ArrayList<>();
									arrGroupCode = St_Setting.JsonfuncUserSecLoad(
											"Sections_First", "Sections", "id", con);
									stGroupCode = arrGroupCode.get(0).toString();
								}
								if (progressDialog != null) {
									progressDialog.dismiss();
								}

								bflg[0] = true;
							}
						} catch (ExecutionException ex) {
							ex.printStackTrace();
						} catch (InterruptedException ex) {

							ex.printStackTrace();
						}
					}
				});
			}
		}).start();
		return bflg[0];
	}

	// グループ情報取得
	public boolean getSection_First(final Context con) {

		final Boolean[] bflg = {true};
		// プログレスダイアログを作成してスタートさせる
		progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
		progressDialog.show(((Activity) con).getFragmentManager(), "progress");

		// [SessionID]：HASHキーの作成
		final String stSession_IdOK = St_Setting.encryptStr("YOUR_SESSION_KEY");
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {

				}

				// [loginInfo]：APIに送信する準備
				PostMessageTask loginInfo = new PostMessageTask(
						con.getApplicationContext());
				// [API_URL]：API_URL取得
				String stAPI_URL = loginInfo.API_URL() + "Section/getSection";
				final String stPosID = "3";// 処理番号

				// Same request as getSection_First_NotGroup with the stored GroupCode added as the
				// last argument.
				loginInfo.execute(stAPI_URL, stPosID, stSession_IdOK, "Android", St_Setting.Loadfunc("companycode", con),
						St_Setting.Loadfunc("GroupCode", con));
				loginInfo.await();

				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							// [SHARED_PREF_NAME]：アプリケーション情報の取得
							con.getSharedPreferences("DataMessage",
									Context.MODE_MULTI_PROCESS);
							// A negative result closes the dialog and leaves stGroupCode
							// unchanged.
							if (loginInfo.get() < 0) {
								bflg[0] = false;
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							} else {
								// グループコードを取得
								if (St_Setting.Loadfunc("GroupCode", con).length() != 0) {
									ArrayList<String> arrGroupCode;
									arrGroupCode = St_Setting.JsonfuncUserSecLoad(
											"Sections_First", "Sections", "id", con);
									stGroupCode = arrGroupCode.get(0).toString();
								}

								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								bflg[0] = true;
							}
						} catch (ExecutionException ex) {
							ex.printStackTrace();
						} catch (InterruptedException ex) {

							ex.printStackTrace();
						}
					}
				});

			}
		}).start();
		return bflg[0];

	}

	// 会員情報の取得
	public boolean getMemberSearch(final Context con, final String stCode,
								   final String stName) {
		// Starts the chain: a member reply that is not negative triggers InputView and
		// getSections, whose reply triggers getPosition. Each step starts only after the previous
		// one succeeded, so a failure stops the rest and leaves the lists as they were.
		final Boolean[] bflg = {true};
		// プログレスダイアログを作成してスタートさせる
		progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);

		// On success InputView closes this dialog; getSections and getPosition open none of their
		// own and call dismiss on this same reference.
		progressDialog.show(((Activity) con).getFragmentManager(), "progress");

		// [SessionID]：HASHキーの作成
		final String stSession_IdOK = St_Setting.encryptStr("YOUR_SESSION_KEY");

		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}

				// [loginInfo]：APIに送信する準備
				PostMessageTask loginInfo = new PostMessageTask(
						con.getApplicationContext());
				// [API_URL]API_URLの取得
				String stAPI_URL = loginInfo.API_URL() + "Member/getMember";
				final String stPosID = "4";// 処理番号

				// The code and name sent are the texts of fields 1 and 2 at the moment the search
				// was triggered, captured in the final parameters.
				loginInfo.execute(stAPI_URL, stPosID, stSession_IdOK, "Android", St_Setting.Loadfunc("companycode", con),
						stCode, stName);
				loginInfo.await();

				handler.post(new Runnable() {

					@Override
					public void run() {
						try {

							// [SHARED_PREF_NAME]：アプリケーション情報の取得
							con.getSharedPreferences("DataMessage",
									Context.MODE_MULTI_PROCESS);
							if (loginInfo.get() < 0) {
								bflg[0] = false;
								// A failed search leaves bFlgChe true, so Step4Update later sends
								// any display starting with "******" as it is.
								bFlgChe = true;
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							} else {
								bflg[0] = true;
								// A successful search marks the values as loaded, so Step4Update
								// sends stUserN instead of the masked text.
								bFlgChe = false;
								InputView(); // 画面生成
								// 所属グループのコードを取得
								String Group;
								// The member's section ids, joined with the first stored group id
								// when a GroupCode is stored, e.g. a loaded "12" and a first id
								// "3" give "12,3"; this string becomes stGroupCode and is sent to
								// getSections.
								Group = St_Setting.JsonfuncLSecPosLoad("Sections",
										"section_id", con);
								if (St_Setting.Loadfunc("GroupCode", con).length() != 0) {
									ArrayList<String> arrGroupCode;
									arrGroupCode = St_Setting.JsonfuncUserSecLoad(
											"Sections_First", "Sections", "id", con);
									Group += "," + arrGroupCode.get(0).toString();
								}
								stGroupCode = Group;
								getSections(Group, con);
							}
						} catch (ExecutionException ex) {
							ex.printStackTrace();
						} catch (InterruptedException ex) {

							ex.printStackTrace();
						}
					}
				});
			}
		}).start();
		return bflg[0];
	}

	// 組職情報の取得
	public boolean getSections(final String SecID, final Context con) {
		// Fetches the sections named in SecID; on success it repaints the group list from the
		// user's sections, then reads the position ids, keeps them in stPosisionCode and fetches
		// those positions.
		final Boolean[] bflg = {true};

		// HASHキーの作成
		final String stSession_IdOK = St_Setting.encryptStr("YOUR_SESSION_KEY");

		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {

				}

				PostMessageTask loginInfo = new PostMessageTask(
						con.getApplicationContext());
				String stAPI_URL = loginInfo.API_URL() + "Section/getSection";
				final String stPosID = "5";// 処理番号

				loginInfo.execute(stAPI_URL, stPosID, stSession_IdOK, "Android", St_Setting.Loadfunc("companycode", con),
						SecID);
				loginInfo.await();

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {

							// SHARED_PREF_NAME：アプリケーション情報の取得
							con.getSharedPreferences("DataMessage",
									Context.MODE_MULTI_PROCESS);
							if (loginInfo.get() < 0) {
								bflg[0] = false;
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							} else {
								bflg[0] = true;
								GroupLsting(1);
								// 職位コードを取得
								String Pos;
								Pos = St_Setting.JsonfuncLSecPosLoad("Positions",
										"position_id", con);
								stPosisionCode = Pos;
								getPosition(Pos, con);
							}
						} catch (ExecutionException ex) {
							ex.printStackTrace();
						} catch (InterruptedException ex) {

							ex.printStackTrace();
						}
					}
				});

			}
		}).start();
		return bflg[0];
	}

	// 職位情報の取得
	public boolean getPosition(final String PosID, final Context con) {
		// Last step of the chain: fetches the positions in PosID and, on success, repaints the
		// position list and closes the dialog.
		final Boolean[] bflg = {true};

		// HASHキーの作成
		final String stSession_IdOK = St_Setting.encryptStr("YOUR_SESSION_KEY");

		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {

				}

				PostMessageTask loginInfo = new PostMessageTask(
						con.getApplicationContext());
				String stAPI_URL = loginInfo.API_URL() + "Position/getPosition";
				final String stPosID = "6";// 処理番号

				loginInfo.execute(stAPI_URL, stPosID, stSession_IdOK, "Android", St_Setting.Loadfunc("companycode", con),
						PosID, "3");
				loginInfo.await();

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// SHARED_PREF_NAME：アプリケーション情報の取得
							con.getSharedPreferences("DataMessage",
									Context.MODE_MULTI_PROCESS);
							if (loginInfo.get() < 0) {
								bflg[0] = false;
								progressDialog.dismiss();
							} else {
								bflg[0] = true;
								GroupLsting(2);

								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						} catch (ExecutionException ex) {
							ex.printStackTrace();
						} catch (InterruptedException ex) {

							ex.printStackTrace();
						}
					}
				});

			}
		}).start();
		return bflg[0];
	}

	/**
	 * Collects the values and opens Reg4View with two lists: arrMembers, the real values plus the
	 * checkbox flag and the group and position codes, and arrMembersMask, the text as shown.
	 */
	private class Step4Update implements Runnable {
		@Override
		public void run() {
			//氏名が空の場合は保存済みの会員情報から取得
			ArrayList<String> arrMembers;
			// With an empty name, the name at index 1 of the stored member record is used.
			if(stUser2.length() == 0){
				arrMembers = new ArrayList<>();
				arrMembers = St_Setting.JsonfuncMemberLoad("Members",con);
				stUser2 = arrMembers.get(1).toString();
			}

			// The disabled linked field is read back from its display, which holds the linked
			// value unmasked.
			if (SMS_MAIL_CATTEGORY.equals("sms")) {
				stUser5 = mUser5.getText().toString();
			}
			if (SMS_MAIL_CATTEGORY.equals("mail")) {
				stUser6 = mUser6.getText().toString();
			}

			//ユーザー情報転送値
			ArrayList<String> arrMembers_S = new ArrayList<>();
			// Fields 4 to 8 that were never set are sent as empty strings rather than null.
			if(stUser4 == null){
				stUser4 = "";
			}
			if(stUser5 == null){
				stUser5 = "";
			}
			if(stUser6 == null){
				stUser6 = "";
			}
			if(stUser7 == null){
				stUser7 = "";
			}
			if(stUser8 == null){
				stUser8 = "";
			}

			//拡張テーブルからのポジションデータ取得
			try {
				// The position code is taken from the stored user positions, overriding the value
				// set by getSections; an empty result or any exception sends an empty code.
				String PosName;
				PosName = St_Setting.JsonfuncPosUserCode("Positions_User",
						"Positions", "position_id", con);
				if (PosName.length() != 0) {
					stPosisionCode = PosName;
				} else {
					stPosisionCode = "";
				}
			} catch (Exception e) {
				stPosisionCode = "";
			}

			// Without a successful member search, a display that begins with "******" is sent as
			// it is. lastIndexOf returning 0 means the last occurrence starts the text:
			// "******789" gives 0 and is copied, "ab******" gives 2 and is not.
			if (bFlgChe) {
				//表示値が"******"で始まる項目は表示値をそのまま使う
				Integer mLength1 = mUser1.getText().toString().lastIndexOf("******");
				Integer mLength2 = mUser2.getText().toString().lastIndexOf("******");
				Integer mLength3 = mUser3.getText().toString().lastIndexOf("******");
				Integer mLength6 = mUser6.getText().toString().lastIndexOf("******");
				Integer mLength7 = mUser7.getText().toString().lastIndexOf("******");
				Integer mLength8 = mUser8.getText().toString().lastIndexOf("******");

				if (mLength1 == 0) {
					stUser1 = mUser1.getText().toString();
				}
				if (mLength2 == 0) {
					stUser2 = mUser2.getText().toString();
				}
				if (mLength3 == 0) {
					stUser3 = mUser3.getText().toString();
				}
				if (mLength6 == 0) {
					stUser6 = mUser6.getText().toString();
				}
				if (mLength7 == 0) {
					stUser7 = mUser7.getText().toString();
				}
				if (mLength8 == 0) {
					stUser8 = mUser8.getText().toString();
				}
			}


			//新規・既存登録
			arrMembers_S.add(stUser1);
			// The order Reg4View receives is code, name, phonetic, emergency contact, mobile, mail
			// 1 to 3, checkbox flag, group code and position code, eleven entries in all.
			arrMembers_S.add(stUser2);

			// A shown phonetic value containing "*", e.g. "ab******", is the masked one, so the
			// loaded stUser3_1 is sent instead; text without "*" is what the user typed, and an
			// empty field falls back to stUser3.
			if(mUser3.getText().toString().length() != 0){
				int strhosi = mUser3.getText().toString().lastIndexOf("*");
				if(strhosi != -1){
					arrMembers_S.add(stUser3_1);
				}
				else{
					arrMembers_S.add(mUser3.getText().toString());
				}
			}
			else{
				arrMembers_S.add(stUser3);
			}
			arrMembers_S.add(stUser4);
			arrMembers_S.add(stUser5);
			arrMembers_S.add(stUser6);
			arrMembers_S.add(stUser7);
			arrMembers_S.add(stUser8);
			arrMembers_S.add(stChkBox);
			arrMembers_S.add(stGroupCode);
			arrMembers_S.add(stPosisionCode);

			//表示用ユーザー転送値

			ArrayList arrMembers_H = new ArrayList<>();
			if(mUser4.getText().toString() == null){
				mUser4.setText("");
			}
			if(mUser5.getText().toString() == null){
				mUser5.setText("");
			}
			if(mUser6.getText().toString() == null){
				mUser6.setText("");
			}
			if(mUser7.getText().toString() == null){
				mUser7.setText("");
			}
			if(mUser8.getText().toString() == null){
				mUser8.setText("");
			}

			// The second list carries the eight fields' text as shown, masks included, in the same
			// order as the first eight entries of arrMembers.
			arrMembers_H.add(mUser1.getText());
			arrMembers_H.add(mUser2.getText());
			arrMembers_H.add(mUser3.getText());
			arrMembers_H.add(mUser4.getText());
			arrMembers_H.add(mUser5.getText());
			arrMembers_H.add(mUser6.getText());
			arrMembers_H.add(mUser7.getText());
			arrMembers_H.add(mUser8.getText());

			Intent it = new Intent(getApplication(), Reg4View.class);
			// REORDER_TO_FRONT brings an existing Reg4View forward instead of stacking a new one;
			// this screen is not finished, so it is still there when the user comes back.
			it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			it.putExtra("views", "0");
			it.putExtra("topflg", "0");

			// 新規登録 receive「0」 or 既存登録 「1」で呼び出し
			it.putExtra("New_Existing", "1");

			it.putStringArrayListExtra("arrMembers", arrMembers_S);
			it.putStringArrayListExtra("arrMembersMask", arrMembers_H);

			startActivity(it);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}
	}

	private class MainActivityHandler implements Runnable {

		@Override
		public void run() {
			// Returns to Reg1View and finishes this activity so it leaves the back stack; the
			// transition is set after finish so it applies to this exit.
			Intent it = new Intent(con, Reg1View.class);

			it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			it.putExtra("views", "0");
			it.putExtra("topflg", "0");
			con.startActivity(it);
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}

	}
	private class GroupBtnHandler implements Runnable {

		@Override
		public void run() {
			// Saves "0" under RetFlg before GroupList opens, and passes the same value as an
			// extra.
			St_Setting.Savefunc("0", "RetFlg", con);
			// GroupList Activityへの移動
			Intent it = new Intent(getApplication(), GroupList.class);
			// 既存の画面を前面に戻す
			it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			it.putExtra("views", "0");
			it.putExtra("topflg", "0");
			it.putExtra("KaisoNo", "1");
			it.putExtra("KaisoCode", ""); // 選択した１会組職のコード
			it.putExtra("RetFlg", "0");
			it.putExtra("histry_flg", "0"); // 履歴判定
			startActivity(it);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}

	}

	private class PosBtnHandler implements Runnable {

		@Override
		public void run() {
			String SecCode;
			// The stored first-level group id string is handed to PosList as SecCode, after "0" is
			// saved under RetPosFlg.
			SecCode = St_Setting.JsonfuncLSectionCode("Sections_First","id",con);

			St_Setting.Savefunc("0", "RetPosFlg", con);

					// PosList Activityへの移動
					Intent it = new Intent(getApplication(), PosList.class);
					// 既存の画面を前面に戻す
					it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					it.putExtra("views", "0");
					it.putExtra("topflg", "0");
					it.putExtra("SecCode", SecCode); // 選択したグループコード
					startActivity(it);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);


		}

	}
}
