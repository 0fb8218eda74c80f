/*
 * Edits one family member's name, phonetic name and mail address, then sends them to the server.
 * The Category extra decides whether this updates an existing entry or registers a new one.
 * onCreate reads the ids and any current values from the launching Intent, attaches the three text
 * fields to one shared TextWatcher and to clear buttons, and sets the submit button to build a
 * JSON body and call PutFamily or PostFamily. The text fields share the textUser field: a focus
 * listener records the field, and afterTextChanged reads its tag to pick which value, error view
 * and clear button to update. Each request runs PostMessageTask on a worker thread and handles the
 * result on the thread that started it.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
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
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single TextWatcher for all three fields, so every text callback must first work
 * out which field changed. It also receives keyboard open and close callbacks, which
 * onVisibilityChanged leaves empty.
 */
public class Family_Deteal extends Activity implements TextWatcher, KeyboardVisibility.OnKeyboardVisibilityListener {
    /**
     * Context used by listeners, dialogs and the request runnables; because it is this activity,
     * the casts to Activity in PutFamily and PostFamily hold when they are given this field.
     */
    private Context con = this;
    /**
     * Values read once from the launching Intent. In update mode, name, kana and mail fill the
     * fields, and the ids go into the request body.
     */
    private String Stfamily_id;
    private String Stmember_id;
    private String Stmobile_id;
    private String Stname;
    private String Stname_kana;
    private String StMail;

    private Button mPreview;
    private EditText mUser1, mUser2,mUser3;
    private TextView ErrorView1, ErrorView2,ErrorView3;
    /**
     * Latest text of each field, kept in step by afterTextChanged and passed to ClearBtn to decide
     * whether that field's clear button shows.
     */
    private String stUser1, stUser2,stUser3;

    private SpinningProgressDialog progressDialog;
    private ImageView ClearBtn1,ClearBtn2,ClearBtn3;

    private String Category;
    /**
     * Gate for ErrorCheckEdit: an empty field is marked as an error only while this is true, and
     * beforeTextChanged resets it to false before each edit.
     */
    private Boolean bErrorCheck;

    /* デバッグ用 */
    final boolean DEBUG = false;
    final String TAG = "#deb";
    /**
     * Field from the latest focus-change event, gained or lost, set by the edTag listeners. It is
     * null until the first focus change, so text changes before then end in afterTextChanged's
     * catch.
     */
    private EditText textUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later the app draws the status bar itself and colours it black; older
        // versions hide it with the full-screen flag instead. Both branches call
        // requestWindowFeature before setContentView, as Android requires.
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // ステータスバーの色を変更。
            getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.family_details);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        	setContentView(R.layout.family_details);
        }
        // Every later step reads these fields rather than the Intent again, so the mode and ids
        // stay fixed for the life of the screen.
        Intent intent = this.getIntent();
        Category = intent.getStringExtra("Category");
        Stmember_id = intent.getStringExtra("member_id");
        Stfamily_id = intent.getStringExtra("family_id");
        Stmobile_id = intent.getStringExtra("mobile_id");
        Stname = intent.getStringExtra("name");
        Stname_kana = intent.getStringExtra("name_kana");
        StMail = intent.getStringExtra("mail");
        //ボタンの生成
        ImageButton btn = findViewById(R.id.anpi_leftArrow_btn);
        // The back arrow closes the screen with the same slide animation used by the swipe, the
        // Back key and a successful request.
        btn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v){
                // アクティビティを終了させる
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        /** 右フリックで画面を閉じる */
        ScrollView scroll = findViewById(R.id.scroll);
        scroll.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                // アクティビティを終了させる
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        /* キーボードが閉じたか開いたかを検知 */
        KeyboardVisibility keyboardVisibility = new KeyboardVisibility(this);
        // Registers for keyboard open and close callbacks; the listener method is empty, so they
        // change nothing on screen.
        keyboardVisibility.setKeyboardVisibilityListener(this);


        // Extra text size read through St_Setting.stepView and added to a base of 2, so a step of
        // 4 gives the button size 6. English mode below replaces this with a fixed 15.
        float AddsizeStep = St_Setting.stepView(this);
        mPreview = findViewById(R.id.PreViewBtn);
        mPreview.setTextSize(AddsizeStep + 2);

        mUser1 = findViewById(R.id.User1);
        mUser2 = findViewById(R.id.User2);
        mUser3 = findViewById(R.id.User3);

        bErrorCheck = false;
        ErrorView1 = findViewById(R.id.ErrorText1);
        ErrorView2 = findViewById(R.id.ErrorText2);
        ErrorView3 = findViewById(R.id.ErrorText3);

        ClearBtn1 = findViewById(R.id.ClearBtn1);
        ClearBtn1.setVisibility(View.GONE); // まずは×ボタンは隠しとく。
        ClearBtn2 = findViewById(R.id.ClearBtn2);
        ClearBtn2.setVisibility(View.GONE); // まずは×ボタンは隠しとく。
        ClearBtn3 = findViewById(R.id.ClearBtn3);
        ClearBtn3.setVisibility(View.GONE); // まずは×ボタンは隠しとく。

        // These tags are what afterTextChanged switches on, so they must match its case labels
        // "1", "2" and "3".
        mUser1.setTag("1");
        mUser2.setTag("2");
        mUser3.setTag("3");

        // Fields 1 and 2 take plain text, while field 3 adds the email variation so the keyboard
        // suits a mail address.
        mUser1.setInputType(InputType.TYPE_CLASS_TEXT);
        mUser1.addTextChangedListener(this);
        mUser2.setInputType(InputType.TYPE_CLASS_TEXT);
        mUser2.addTextChangedListener(this);
        mUser3.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mUser3.addTextChangedListener(this);

        // Each field reports focus into textUser, which is how the shared watcher learns the
        // source of a change.
        edTag(mUser1);
        edTag(mUser2);
        edTag(mUser3);

        // Wires each clear button to empty its own field.
        EdFocusOut(ClearBtn1, mUser1);
        EdFocusOut(ClearBtn2, mUser2);
        EdFocusOut(ClearBtn3, mUser3);

        /* 0= 更新モード  0以外=新規登録モード */
        if (Category.equals("0")){
            // Setting the text here fires afterTextChanged, but textUser is still null, so that
            // call ends in its catch. The stUser copies and ClearBtn calls below therefore set the
            // clear buttons directly from the prefilled values.
            mUser1.setText(Stname);
            mUser2.setText(Stname_kana);
            mUser3.setText(StMail);

            stUser1 = Stname;
            stUser2 = Stname_kana;
            stUser3 = StMail;

            ClearBtn(stUser1, ClearBtn1);		// ×ボタン用の処理
            ClearBtn(stUser2, ClearBtn2);		// ×ボタン用の処理
            ClearBtn(stUser3, ClearBtn3);		// ×ボタン用の処理
        } else {
            // New mode starts blank, and the clear buttons stay hidden as set above.
            mUser1.setText("");
            mUser2.setText("");
            mUser3.setText("");
        }
        mPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled so a double tap cannot send twice, and it is re-enabled
                // 500 ms later (at once when nothing is sent).
                mPreview.setEnabled(false);
                // Hides the soft keyboard before any dialog or progress indicator appears.
                InputMethodManager inputMethodManager = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // Refuses to send when St_Setting.JsonfuncUserSecLoad finds no stored entries
                // under Sections_First/Sections. In that case it shows a dialog whose button only
                // closes it and re-enables the submit button at once.
                if(St_Setting.JsonfuncUserSecLoad("Sections_First","Sections","name",con).size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme));
                    builder.setTitle("入力項目エラー")
                            .setMessage("グループが選択されていません。")
                            .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            }).show();

                    mPreview.setEnabled(true);
                    return;
                }
                //ここにPost処理を記述
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mPreview.setEnabled(true);
                    }
                }, 500);

                // Handler on the main looper; the request runnable is posted with a 2 ms delay, so
                // onClick returns first. The body is then built from the field text as it is when
                // the runnable runs.
                Handler handler = new Handler();

                /* 0=更新モードは　PutFamilyUpdate 　0以外=新規登録モードは PostFamilyUpdate */
                if (Category.equals("0")){
                    // PutFamilyUpdate builds the body with Update() and calls PutFamily, while
                    // PostFamilyUpdate uses NewInsert() and PostFamily.
                    handler.postDelayed(new PutFamilyUpdate(), 2);
                } else {
                    handler.postDelayed(new PostFamilyUpdate(), 2);
                }
            }
        });

        // 英語用設定
        String SendEngFlg = St_Setting.Loadfunc("english_flg",con);
        // English mode applies when the stored english_flg is "1". Labels and the button become
        // bilingual, their sizes are fixed at 15, Cust1_1 is shown and Cust3_1 is hidden.
        if (SendEngFlg.equals("1")) {
            TextView mytext = findViewById(R.id.mytext);
            TextView cust1 = findViewById(R.id.Cust1);
            TextView cust1_1 = findViewById(R.id.Cust1_1);
            TextView cust2 = findViewById(R.id.Cust2);
            TextView cust3 = findViewById(R.id.Cust3);
            TextView cust3_1 = findViewById(R.id.Cust3_1);
            TextView cust4 = findViewById(R.id.Cust4);

            mytext.setText("家族情報\r\nFamily information");
            mPreview.setText("登録\r\nRegist");
            mPreview.setTextSize(15);
            cust1.setText("印は必須項目です。");
            cust1.setTextSize(15);
            cust1_1.setText("Items marked with* are mandatory.");
            cust1_1.setVisibility(View.VISIBLE);
            cust1_1.setTextSize(15);
            cust2.setText("氏名（*Name）");
            cust2.setTextSize(15);
            cust3.setText("氏名ふりがな（*Phonetic name）");
            cust3_1.setVisibility(View.GONE);
            cust3.setTextSize(15);
            cust4.setText("メールアドレスまたは携帯電話番号（*Mail address)");
            cust4.setTextSize(15);
        }
    }


    /* エラーチェック */
    private Boolean ErrorCheckEdit(EditText mEdstr, TextView mErrorView) {
        // Returns true and marks the field, by showing the error text, switching to the error
        // background and playing the shake animation, only when the field is empty and bErrorCheck
        // is set. Otherwise it hides the error and restores the normal background. In each branch,
        // setBackgroundResource replaces the colour set just before it.
        String StUserCheckStr = mEdstr.getText().toString();

        if (StUserCheckStr.length() == 0 && bErrorCheck) {
            mErrorView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(con, R.anim.shake);
            mEdstr.setBackgroundColor(Color.parseColor("#ff6347"));
            mEdstr.setBackgroundResource(R.drawable.err_edit_bg);
            mEdstr.startAnimation(animation);
            return true;
        } else {
            mErrorView.setVisibility(View.GONE);
            mEdstr.setBackgroundColor(Color.parseColor("#f0e68c"));
            mEdstr.setBackgroundResource(R.drawable.edittext_bg);
            return false;
        }
    }

    /**
     * Records the field in textUser on every focus change, whether focus is gained or lost.
     * Because one watcher serves all three fields, this is the only way afterTextChanged knows
     * which field changed.
     */
    private void edTag(final EditText mEd) {
        mEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    textUser = (EditText) v;
                }
            }

        });

    }

    /**
     * Hides the clear button and makes a tap move focus to the field and then empty it. The order
     * matters: requestFocus first points textUser at this field, so the afterTextChanged fired by
     * setText("") updates this field's own clear button and hides it.
     */
    private void EdFocusOut(ImageView mClearBtn, final EditText mEdtext) {
        mClearBtn.setVisibility(View.GONE); //　とりあえずはクリアボタンは非表示
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtext.requestFocus(EditText.FOCUS_UP);
                mEdtext.setText("");
            }
        });
    }

    // ×按ボタン用の処理
    private void ClearBtn(String ViewStUser, ImageView ViewClearBtn) {
        // Shows the clear button when the text has at least one character and hides it otherwise.
        // For example, "Taro" gives VISIBLE and "" gives GONE. A null string, as when an Intent
        // extra is absent in update mode, throws inside the try and also hides it.
        ViewClearBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    textUser = (EditText) v;
                }
            }
        });

        // 入力数に合わせて×ボタンの表示非表示
        try {
            if (ViewStUser.length() >= 1 )
                ViewClearBtn.setVisibility(View.VISIBLE);
            else
                ViewClearBtn.setVisibility(View.GONE);
        } catch (Exception e) {
            ViewClearBtn.setVisibility(View.GONE);
        }
    }


    // テキストを書き換える直前に呼び出される
    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        // Resetting the flag before each edit means ErrorCheckEdit then takes its else branch, so
        // typing into a field hides any error shown for it.
        bErrorCheck = false;
    }
    // テキストが書き換わったときに呼び出される
    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
    }
    // テキストを書き換えたあとに呼び出される
    @Override
    public void afterTextChanged(Editable s) {
        // Routes the change by the tag of textUser rather than by s, since s alone does not say
        // which field it belongs to. A null textUser, or a tag outside "1" to "3", leaves every
        // value untouched, and any exception is swallowed.
        try {
            // テキストチェンジ中のテキストのID
            String SeterTextId = textUser.getTag().toString();

            // For example, typing "Hanako" into mUser2 while it has focus gives tag "2". stUser2
            // becomes "Hanako", ErrorView2 is hidden and ClearBtn2 becomes visible.
            switch (SeterTextId) {
                case "1":
                    stUser1 = s.toString();
                    ErrorCheckEdit(mUser1, ErrorView1);
                    ClearBtn(stUser1, ClearBtn1);		// ×ボタン用の処理
                    break;
                case "2":
                    stUser2 = s.toString();
                    ErrorCheckEdit(mUser2, ErrorView2);
                    ClearBtn(stUser2, ClearBtn2);		// ×ボタン用の処理
                    break;
                case "3":
                    stUser3 = s.toString();
                    ErrorCheckEdit(mUser3, ErrorView3);
                    ClearBtn(stUser3, ClearBtn3);		// ×ボタン用の処理
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the progress dialog from a new thread and runs the request there, then handles the
     * result through handler, which belongs to the thread that called this method.
     */
    public boolean PutFamily(final String stPutFamily, final Context con) {
        // One-element array so the inner runnable can write the flag from another thread of
        // control.
        final Boolean[] success = {true};
        St_Setting.encryptStr("YOUR_API_KEY");
        // Created on the calling thread, which is the main thread when reached through the submit
        // button, so the result handling below runs there and can touch views and dialogs.
        final Handler handler = new Handler();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                    progressDialog.show(((Activity)con).getFragmentManager(), "progress");

                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                // Sends the body to Family/putFamily with "22" as the second argument.
                // task.await() blocks this worker thread until the task finishes, so task.get() on
                // the main thread then has a result ready.
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL() + "Family/putFamily", "22", stPutFamily);
                task.await();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            //　エラー処理の場合、 プログレスバーを閉じる
                            SharedPreferences pref = con.getSharedPreferences("DataMessage",MODE_MULTI_PROCESS);
                            // A negative result means failure: the text under "message" in the
                            // DataMessage preferences is shown in a non-cancelable dialog, and the
                            // screen stays open for correction. Any other result closes the screen
                            // at once with the slide animation.
                            Integer result = task.get();
                            if (result < 0) {
                                success[0] = false;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme));
                                builder.setTitle("入力項目エラー")
                                        .setCancelable(false)
                                        .setMessage(pref.getString("message",""))
                                        .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }
                                        }).show();
                                if (progressDialog != null) { progressDialog.dismiss(); }
                            } else {
                                success[0] = true;
                                finish();
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                // The progress dialog is dismissed on both paths, after finish is
                                // requested here and after the error dialog is shown in the other
                                // branch.
                                if (progressDialog != null) {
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
        });
        thread.start();
        return success[0];
    }
    // Post処理
    public boolean PostFamily(final String stPutFamily, final Context con) {
        // Follows the same flow as PutFamily, but against Family/postFamily. The only change is on
        // success, which shows a confirmation through St_Setting.showSuccess instead of closing at
        // once.
        final Boolean[] success = {true};
        St_Setting.encryptStr("YOUR_API_KEY");
        final Handler handler = new Handler();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                    progressDialog.show(((Activity)con).getFragmentManager(), "progress");

                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL() + "Family/postFamily", "22", stPutFamily);
                // Blocks only the worker thread, as in PutFamily, so the main thread stays
                // responsive while the request runs.
                task.await();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            //　エラー処理の場合、 プログレスバーを閉じる
                            SharedPreferences pref = con.getSharedPreferences("DataMessage",MODE_MULTI_PROCESS);
                            Integer result = task.get();
                            if (result < 0) {
                                success[0] = false;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme));
                                builder.setTitle("入力項目エラー")
                                        .setCancelable(false)
                                        .setMessage(pref.getString("message",""))
                                        .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }
                                        }).show();
                                if (progressDialog != null) { progressDialog.dismiss(); }
                            } else {
                                success[0] = true;
                                // The screen closes only when the success dialog is confirmed.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //　このクラスを閉じる
                                        finish();
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                    }
                                };
                                // The success text is bilingual when english_flg is "1", matching
                                // the labels chosen in onCreate.
                                String SendEngFlg = St_Setting.Loadfunc("english_flg",con);
                                if (SendEngFlg.equals("1")) {
                                    St_Setting.showSuccess(con, "登録処理が完了しました！\r\nRegistration is complete.", listener);
                                } else {
                                    St_Setting.showSuccess(con, "登録処理が完了しました！", listener);
                                }
                                if (progressDialog != null) {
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
        });
        thread.start();
        return success[0];
    }

    /**
     * Runnable posted by the submit button in new-registration mode. It builds the body on the
     * main thread when it runs, then starts the request.
     */
    private class PostFamilyUpdate implements Runnable {
        @Override
        public void run() {
            String FamilyStr = NewInsert();
            PostFamily(FamilyStr, con);
        }
    }

    /**
     * Runnable posted in update mode. It builds the update body from the current field text and
     * passes it to PutFamily.
     */
    private class PutFamilyUpdate implements Runnable {
        @Override
        public void run() {
            String FamilyStr = Update();
            PutFamily(FamilyStr, con);
        }
    }

    // PostFamily
    private String NewInsert(){
        // Builds the new-registration body: one family under the key "1" in Familys, holding
        // member_id and the three field texts, plus apikey, os, companycode and url from stored
        // settings. The JSON is indented by 2 spaces. A JSONException is logged and gives an empty
        // string, which the caller sends as the body.
        JSONObject familys = new JSONObject();
        JSONObject family = new JSONObject();
        JSONObject json = new JSONObject();

        try{
            String querystr = St_Setting.encryptStr("YOUR_API_KEY");

            // org.json drops a key whose value is null, so an absent member_id extra leaves that
            // key out of the body instead of sending null.
            family.put("member_id", Stmember_id);
            family.put("name", mUser1.getText().toString());
            family.put("name_kana", mUser2.getText().toString());
            family.put("mail", mUser3.getText().toString());
            familys.put("1", family);
            json.put("Familys", familys);
            json.put("apikey", querystr);
            json.put("os", "Android");
            json.put("companycode", St_Setting.Loadfunc("companycode",con));
            json.put("url", St_Setting.Loadfunc("baseurl",con));

            return json.toString(2);
        }catch (JSONException e) {
            SdLog.put("Json Error:");
            e.printStackTrace();
            return "";
        }
    }

    // PutFamily
    private String Update() {
        // Has the same shape as NewInsert, but also names the existing entry with family_id and
        // mobile_id from the Intent and carries no url. An empty string is returned on
        // JSONException.
        JSONObject familys = new JSONObject();
        JSONObject family = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            String querystr = St_Setting.encryptStr("YOUR_API_KEY");
            family.put("member_id", Stmember_id);
            family.put("family_id", Stfamily_id);
            family.put("mobile_id", Stmobile_id);
            family.put("name", mUser1.getText().toString());
            family.put("name_kana", mUser2.getText().toString());
            family.put("mail", mUser3.getText().toString());

            familys.put("1", family);
            json.put("Familys", familys);
            json.put("apikey", querystr);
            json.put("os", "Android");
            json.put("companycode", St_Setting.Loadfunc("companycode",con));
            return json.toString(2);
        } catch (JSONException e) {
            SdLog.put("Json Error:");
            e.printStackTrace();
            return "";
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same slide animation as the arrow, and the event is
        // still handed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * KeyboardVisibility.OnKeyboardVisibilityListener の実装
     */

    @Override
    public void onVisibilityChanged(boolean isOpen) {
    }

}
