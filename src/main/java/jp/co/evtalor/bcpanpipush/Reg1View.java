package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

/**
 * 登録STEP1（確認コードの送信先）
 * <p>
 *     SMS（携帯電話番号）かメールアドレスを選んで入力する。SMS_MAIL_CATTEGORY（"sms" / "mail"）と
 *     SMS_MAIL_NUMBER を保存し、送信先で会員を検索（op 2）、確認コードを依頼（op 1）、
 *     QRコードにグループコードがあればグループを取得（op 3）してから Reg2View へ進む。
 *     会員が見つからなければ InputView は "1"（新規 → Reg3View）、見つかれば "0"（既存 → Reg4View）。
 * </p>
 */
public class Reg1View extends Activity implements TextWatcher {

	private EditText mEditText;
	private LinearLayout mErr_lb;
	private TextView mLabel;
	private TextView mStep1,mStep2,mStep3,mStep4,mStep5;
	private TextView ErrLabel;
	private ImageView imgFavorite;
	private RadioGroup mSmsMail;
	private SpinningProgressDialog progressDialog;

	final boolean DEBUG = false;
	final String TAG = "#deb";
	private Context con = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= 21) {
			// ステータスバーの色を設定
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_reg1view);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_reg1view);
		}

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		float font = St_Setting.stepView(this);
		// 画面幅が小さい場合（Reg2View と同じ）
		if (size.x <= 720) {
			font = font - 5;
		}
		mErr_lb = (LinearLayout)findViewById(R.id.ErrorEdit);
		mLabel = (TextView)findViewById(R.id.Reg1Mes);
		mErr_lb.setVisibility(View.GONE);
		mLabel.setTextSize(font + 2);

		// エラーラベル
		ErrLabel = (TextView)findViewById(R.id.ErrorText);
		ErrLabel.setTextSize(font);

		mStep1 = (TextView)findViewById(R.id.step1);
		mStep1.setTextSize(font);
		mStep2 = (TextView)findViewById(R.id.step2);
		mStep2.setTextSize(font);
		mStep3 = (TextView)findViewById(R.id.step3);
		mStep3.setTextSize(font);
		mStep4 = (TextView)findViewById(R.id.step4);
		mStep4.setTextSize(font);
		mStep5 = (TextView)findViewById(R.id.step5);
		mStep5.setTextSize(font);
		if (size.x <= 720) {
			mStep1.setTextSize(10);
			mStep2.setTextSize(10);
			mStep3.setTextSize(10);
			mStep4.setTextSize(10);
			mStep5.setTextSize(10);
		}

		// 送信先の入力欄
		mEditText = (EditText) findViewById(R.id.edDestination);
		// クリアボタン
		imgFavorite = (ImageView)findViewById(R.id.ClearBtn);
		imgFavorite.setVisibility(View.GONE);
		imgFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEditText.setText("");
			}
		});

		mEditText.addTextChangedListener(this);
		mEditText.setTextSize(St_Setting.placeFolderView(this) - 6.0f);

		// SMS / メールの切替え：入力の種類とヒントを合わせる
		mSmsMail = (RadioGroup) findViewById(R.id.SmsMailGroup);
		mSmsMail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setInputKind();
				mEditText.setText("");
			}
		});
		setInputKind();

		// 戻るアイコン表示
		ImageButton imgBtn = (ImageButton)findViewById(R.id.leftArrow);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();// 現在の画面を終了
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});

		// 次へボタン
		final Button btns = (Button)findViewById(R.id.NextBtn);
		btns.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String stNumber = getDestination();
				if (stNumber.length() == 0) {
					showInputError(R.string.reg1_error_empty);
				} else {
					// ダブルクリック対策
					btns.setEnabled(false);
					new Handler().postDelayed(new Runnable(){
						public void run(){
							btns.setEnabled(true);
						}
					}, 500);

					//キーボードを閉じる
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// 送信先を保存
					St_Setting.Savefunc(getCategory(), "SMS_MAIL_CATTEGORY", con);
					St_Setting.Savefunc(stNumber, "SMS_MAIL_NUMBER", con);

					getMemberAuthkey(con, getCategory(), stNumber);
				}
			}
		});

		// 中止：画面を閉じる
		Button StopBtn = (Button)findViewById(R.id.StopBtn);
		StopBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});

		final ScrollView scview = (ScrollView)findViewById(R.id.scview);
		scview.setOnTouchListener(new OnSwipeTouchListener(this) {
			public void onSwipeRight() {
				finish();// 現在の画面を終了
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
	}

	/**
	 * Reg3View（中止）や Reg4View（戻る）から REORDER_TO_FRONT で戻ったときは入力をやり直す。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mEditText.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();// 現在の画面を終了
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	// "sms" または "mail"
	private String getCategory() {
		if (mSmsMail.getCheckedRadioButtonId() == R.id.MailRadio) {
			return "mail";
		}
		return "sms";
	}

	// 入力値（SMSは数字のみにする）
	private String getDestination() {
		String str = mEditText.getText().toString().trim();
		if (getCategory().equals("sms")) {
			str = str.replaceAll("[-\\s]", "");
		}
		return str;
	}

	private void setInputKind() {
		if (getCategory().equals("sms")) {
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			mEditText.setHint(R.string.reg1_hint_sms);
		} else {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mEditText.setHint(R.string.reg1_hint_mail);
		}
	}

	// 入力エラー表示（Reg2View と同じ）
	private void showInputError(int msgId) {
		ErrLabel.setText(msgId);
		mErr_lb.setVisibility(View.VISIBLE);
		Animation anime = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.shake);
		mEditText.setBackgroundColor(Color.parseColor("#ff6347"));
		mEditText.setBackgroundResource(R.drawable.err_edit_bg);
		mEditText.startAnimation(anime);
	}

	// テキストボックス入力前
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	// テキストボックス入力中
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mErr_lb.setVisibility(View.GONE);
		mEditText.setBackgroundColor(Color.parseColor("#f0e68c"));
		mEditText.setBackgroundResource(R.drawable.edittext_bg);
	}

	// テキストボックス入力後
	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().length() >= 1) {
			imgFavorite.setVisibility(View.VISIBLE);
		} else {
			imgFavorite.setVisibility(View.GONE);
		}
	}

	/**
	 * 会員検索（op 2）→ 確認コード依頼（op 1）→ グループ取得（op 3、GroupCode がある場合）→ STEP2
	 *
	 * @param con 「Reg1Viewのcontext」
	 * @param stCategory 「"sms" / "mail"」
	 * @param stNumber 「携帯電話番号 / メールアドレス」
	 */
	private void getMemberAuthkey(final Context con, final String stCategory, final String stNumber) {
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
				String stCompany = St_Setting.Loadfunc("companycode", con);

				// 会員検索（前回の結果は消しておく）
				St_Setting.Removefunc("Members", con);
				St_Setting.Removefunc("Sections", con);
				St_Setting.Removefunc("Positions", con);
				PostMessageTask memberTask = new PostMessageTask(con.getApplicationContext());
				memberTask.execute(memberTask.API_URL() + "Member/getMember", "2",
						stSession_IdOK, "Android", stCompany, stCategory, stNumber);
				// The requests are awaited here on the worker thread, so the UI thread never waits
				// for the network; the handler's get() calls below then return at once. The group
				// is requested only where the handler reads it (code sent, GroupCode set).
				memberTask.await();

				// 確認コードの依頼
				PostMessageTask authTask = new PostMessageTask(con.getApplicationContext());
				authTask.execute(authTask.API_URL() + "Authkey/getAuthkey", "1",
						stSession_IdOK, "Android", stCompany, stNumber);
				int iAuth = -1;
				try { iAuth = authTask.get(); } catch (Exception e) { }

				// QRコードのグループ
				PostMessageTask secTask = new PostMessageTask(con.getApplicationContext());
				if (iAuth >= 0 && St_Setting.Loadfunc("GroupCode", con).length() != 0) {
					secTask.execute(secTask.API_URL() + "Section/getSection", "3",
							stSession_IdOK, "Android", stCompany, St_Setting.Loadfunc("GroupCode", con));
					secTask.await();
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (memberTask.get() < 0) {
								// 会員なし：新規登録
								St_Setting.Savefunc("1", "InputView", con);
								St_Setting.SetRegisted(0, con);
							} else {
								// 既存会員
								St_Setting.Savefunc("0", "InputView", con);
								St_Setting.SetRegisted(1, con);
							}

							if (authTask.get() < 0) {
								dismissDialog();
								showAlert("確認コードの送信に失敗しました。");
								return;
							}

							// QRコードのグループ
							if (St_Setting.Loadfunc("GroupCode", con).length() != 0) {
								if (secTask.get() < 0) {
									dismissDialog();
									showAlert("グループの読み込みに失敗しました。");
									return;
								}
							}

							dismissDialog();
							new Handler().postDelayed(new STEP2ActivityHandler(), 10);
						} catch (ExecutionException ex) {
							ex.printStackTrace();
							dismissDialog();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
							dismissDialog();
						}
					}
				});
			}
		}).start();
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showAlert(String stMessage) {
		new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
				.setTitle("警告")
				.setMessage(stMessage)
				.setPositiveButton(R.string.Kakunin, null)
				.show();
	}

	// STEP2画面へ（この画面は残す：Reg3View / Reg4View が REORDER_TO_FRONT で戻ってくる）
	private class STEP2ActivityHandler implements Runnable {
		public void run() {
			Intent intent = new Intent(Reg1View.this.getApplication(), Reg2View.class);
			intent.putExtra("views", "0");
			intent.putExtra("topflg", "0");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}
}
