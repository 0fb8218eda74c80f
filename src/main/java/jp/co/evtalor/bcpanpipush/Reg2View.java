/*
 * Runs the second registration step, where the user types a code on a phone-style keypad and it is
 * checked against the stored "authkey" value. onCreate sizes the labels, wires the buttons and the
 * swipe gesture, and registers the activity itself as the TextWatcher, so each edit clears the
 * error state and shows or hides the clear button. Next posts CodeView, which either shows the
 * shaking error or posts STEP3ActivityHandler or STEP4ActivityHandler depending on the stored
 * "InputView" value. Those handlers start Reg3View or Reg4View and finish this screen. The back
 * key, back arrow, stop button and right swipe all close the screen with the same slide-left
 * animation.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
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
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class Reg2View extends Activity implements TextWatcher {
	
	private EditText mEditText;
	private LinearLayout mErr_lb;
	private TextView mLabel;
	private TextView mStep1,mStep2,mStep3,mStep4,mStep5;
	private TextView ErrLabel;
	private ImageView imgFavorite;
	private int winW,winH;

	final boolean DEBUG = false;
	final String TAG = "#deb";
    /**
     * Holds this activity so the inner Runnable classes can hand a Context to the St_Setting
     * loaders.
     */
    private Context con = this;    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   // タイトルを消す
		if(Build.VERSION.SDK_INT >= 21) {
       		// ステータスバーの色を設定
       		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
       		// From API 21 the window draws its own system bar background with the translucent flag
       		// cleared, which setStatusBarColor needs in order to take effect.
       		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
       		getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
			// requestWindowFeature has to run before setContentView, so both branches keep this
			// order.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_reg2view);
		}else{
			// Older versions go full screen instead of coloring the status bar.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_reg2view);
		}

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		// getRealSize gives the full display in pixels, including system bars, so size.x is the
		// physical width.
		display.getRealSize(size);
		float font = St_Setting.stepView(this);

		// Narrow screens get smaller text; for example, if stepView returns 18 on a 720 px wide
		// screen, font becomes 13, the message label 15 and the error text 13.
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
		// On those narrow screens the step labels are then fixed at 10, overriding the size set
		// just above.
		if (size.x <= 720) {
	    	mStep1.setTextSize(10);
	    	mStep2.setTextSize(10);
	    	mStep3.setTextSize(10);
	    	mStep4.setTextSize(10);
	    	mStep5.setTextSize(10);
		}
		/* 各種イベントを設定 */
		// EditText入力のリスナーを設定
		mEditText = (EditText) findViewById(R.id.edNameID);
		// Phone-class input brings up the numeric phone keypad.
		mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		mEditText.addTextChangedListener(this);
		// スクリーンサイズによるフォントサイズを設定
		St_Setting.editsize(Reg2View.this,St_Setting.placeFolderView(this),mEditText,R.string.CodeEdit2);
		
	    // クリアボタン
	    imgFavorite = (ImageView)findViewById(R.id.ClearBtn);
	    // The clear button starts hidden because the field is empty; afterTextChanged shows it
	    // once text is entered.
	    imgFavorite.setVisibility(View.GONE);
		imgFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides the error and the clear button
				// again.
				mEditText.setText("");
			}
		});
		
        // 戻るアイコン表示
        ImageButton imgBtn = (ImageButton)findViewById(R.id.leftArrow);
        imgBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v){
				finish();// 現在の画面を終了
				// アニメーション設定
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
		// 次へボタン
		final Button btns = (Button)findViewById(R.id.NextBtn);
		btns.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field gets the error label, the error background and a shake, and is
				// never checked against the key.
				if (mEditText.getText().toString().length() == 0){
					mErr_lb = (LinearLayout)findViewById(R.id.ErrorEdit);
					mErr_lb.setVisibility(View.VISIBLE);
					Animation anime = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.shake);
					mEditText.setBackgroundColor(Color.parseColor("#ff6347"));
					mEditText.setBackgroundResource(R.drawable.err_edit_bg);
					mEditText.startAnimation(anime);					
				}else{
					// The button is disabled for 500 ms so repeated taps cannot post several
					// checks and open the next screen more than once.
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

					// The check runs through a Handler on the UI thread, after this click handler
					// has returned and the keyboard hide has been requested.
					new Handler().postDelayed(new CodeView(), 2);
				}
			}
		});	
		/* 各種イベントを設定 */
		// 　タップで画面戻る
		Button StopBtn = (Button)findViewById(R.id.StopBtn);
		StopBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The stop button finishes after a 10 ms delay through StopbackHandler.
				new Handler().postDelayed(new StopbackHandler(), 10);
			}
		});
		final ScrollView scview = (ScrollView)findViewById(R.id.scview);
		// A right swipe over the scroll view finishes the screen the same way the back arrow does.
		scview.setOnTouchListener(new OnSwipeTouchListener(this) {
		 public void onSwipeRight() {
			 finish();// 現在の画面を終了
			// アニメーション設定
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		 }
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();// 現在の画面を終了
			// アニメーション設定
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		// For the back key super.onKeyDown still runs after finish, so the key also reaches the
		// default handling.
		return super.onKeyDown(keyCode, event);
	}
	// テキストボックス入力前
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// テキストボックス入力中
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit resets the error state, so the red background and error label last only until
		// the user types again.
		mErr_lb = (LinearLayout)findViewById(R.id.ErrorEdit);
		mErr_lb.setVisibility(View.GONE);
		mEditText.setBackgroundColor(Color.parseColor("#f0e68c"));
		mEditText.setBackgroundResource(R.drawable.edittext_bg);
	}

	// テキストボックス入力後
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		// The clear button shows only while at least one character is present.
		if (str.length() >= 1) {
		    imgFavorite.setVisibility(View.VISIBLE);
		}
		else {
		    imgFavorite.setVisibility(View.GONE);
		}		
	}	
	
	//　画面戻る
	private class StopbackHandler implements Runnable {
		public void run() {
			finish();// 現在の画面を終了
			// アニメーション設定
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	
	// コード認証後画面へ
	private class CodeView  implements Runnable {
		public void run() {
			// The whole entered text must equal the stored "authkey" string exactly, with no
			// trimming.
			if (mEditText.getText().toString().equals(St_Setting.Loadfunc("authkey",con))) {
				// A stored "InputView" of "1" leads to Reg3View; any other value leads to the
				// member summary in Reg4View.
				if (St_Setting.Loadfunc("InputView",con).equals("1")) {
					// アクティビティの移動更新
					new Handler().postDelayed(new STEP3ActivityHandler(), 10);					
				} else {
					// アクティビティの移動更新
					new Handler().postDelayed(new STEP4ActivityHandler(), 10);					
				}
		    } else {
				// A mismatch shows the same error label, error background and shake as an empty
				// field.
				mErr_lb = (LinearLayout)findViewById(R.id.ErrorEdit);
				mErr_lb.setVisibility(View.VISIBLE);
				Animation anime = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.shake);
				mEditText.setBackgroundColor(Color.parseColor("#ff6347"));
				mEditText.setBackgroundResource(R.drawable.err_edit_bg);
				mEditText.startAnimation(anime);
			}
		}
    }
	// STEP3画面へ
	private class STEP3ActivityHandler implements Runnable {
		public void run() {
		    // アクティビティの移動更新
			Intent intent = new Intent(Reg2View.this.getApplication(), Reg3View.class);
			// REORDER_TO_FRONT brings an existing Reg3View in the task to the front instead of
			// stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("views", "0");
			intent.putExtra("topflg", "0");
			startActivity(intent);
			// アニメーション設定
		    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		    // Finishing after the start keeps this screen out of the back stack, so going back
		    // from the next screen skips it.
		    finish();
		}
	}
	// STEP4画面へ
	private class STEP4ActivityHandler implements Runnable {
		public void run() {
			ArrayList<String> STR_Member;
			// The loaded member list must hold at least ten entries, because index 9 is read;
			// index 8 is never copied.
			STR_Member = St_Setting.JsonfuncMemberLoad("Members", con);
		    ArrayList<String> arrMembers = new ArrayList<String>();
		    arrMembers.add(STR_Member.get(0).toString());
		    arrMembers.add(STR_Member.get(1).toString());
		    arrMembers.add(STR_Member.get(2).toString());
		    arrMembers.add(STR_Member.get(3).toString());
		    arrMembers.add(STR_Member.get(4).toString());
		    arrMembers.add(STR_Member.get(5).toString());
		    arrMembers.add(STR_Member.get(6).toString());
		    arrMembers.add(STR_Member.get(7).toString());
		    arrMembers.add(STR_Member.get(9).toString());
		    String sec_id = St_Setting.JsonfuncLSecPosLoad("Sections","section_id", con); // 所属
		    // With a non-empty GroupCode the section entry joins the section id with the first id
		    // from Sections_First, so ids "12" and "34" give "12,34".
		    if (St_Setting.Loadfunc("GroupCode",con).length() != 0) {
		    	ArrayList<String> arrSecid = new ArrayList<String>();
		    	arrSecid = St_Setting.JsonfuncUserSecLoad("Sections_First", "Sections", "id", con);
			    arrMembers.add(sec_id + "," + arrSecid.get(0).toString()); // 複数所属
		    } else {
		    	arrMembers.add(sec_id); // 所属
		    }
		    String pos_id = St_Setting.JsonfuncLSecPosLoad("Positions","position_id", con); // 役職
		    arrMembers.add(pos_id); // 役職
		    // The masked list has eight entries: index 0 as loaded, and indices 1 to 7 passed
		    // through stMasking_Step4.
		    ArrayList<String> arrMembersMask = new ArrayList<String>();
		    arrMembersMask.add(STR_Member.get(0).toString());
		    arrMembersMask.add(St_Setting.stMasking_Step4(STR_Member.get(1).toString(),con));
		    arrMembersMask.add(St_Setting.stMasking_Step4(STR_Member.get(2).toString(),con));
		    arrMembersMask.add(St_Setting.stMasking_Step4(STR_Member.get(3).toString(),con));
		    arrMembersMask.add(St_Setting.stMasking_Step4(STR_Member.get(4).toString(),con));
		    arrMembersMask.add(St_Setting.stMasking_Step4(STR_Member.get(5).toString(),con));
		    arrMembersMask.add(St_Setting.stMasking_Step4(STR_Member.get(6).toString(),con));
		    arrMembersMask.add(St_Setting.stMasking_Step4(STR_Member.get(7).toString(),con));
		    // アクティビティの移動更新
		    Intent intent = new Intent(Reg2View.this.getApplication(), Reg4View.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    intent.putExtra("views", "0");
		    intent.putExtra("topflg", "0");
		    // arrMembers reaches Reg4View with eleven entries: nine member fields, then the
		    // section, then the position.
		    intent.putExtra("New_Existing", "2");		
		    intent.putStringArrayListExtra( "arrMembers", arrMembers); // 配列を渡す
		    intent.putStringArrayListExtra( "arrMembersMask", arrMembersMask); // 配列を渡す
			startActivity(intent);
		    // アニメーション設定
		    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		    finish();
		}
	}
}
