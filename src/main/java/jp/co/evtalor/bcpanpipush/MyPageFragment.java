/*
 * Shows the member profile page: eight text fields, a switch that hides the mail addresses,
 * read-only group and affiliation lists, and a family head count. onActivityCreated wires the
 * views and calls getMember, which starts a chain of background requests; each posts its result
 * back to the calling thread and, on success, starts the next one. getMember fills the fields
 * through InputView and calls getSections, whose groups GroupLsting(0) draws before getPosition
 * runs, whose affiliations GroupLsting(1) draws; each GroupLsting call with a true flag then runs
 * getFamily, which updates the count and closes the shared progress dialog. Typing goes through
 * afterTextChanged, which uses textUser, the last focused field, to choose which value and clear
 * icon to update. The register button posts Update, which gathers the fields into a list, turns it
 * into JSON with JsontMember and sends it through putMember.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the switch listener, the one TextWatcher shared by all eight fields, and the keyboard
 * visibility listener; the keyboard callback onVisibilityChanged is empty in this class.
 */
public class MyPageFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        TextWatcher, KeyboardVisibility.OnKeyboardVisibilityListener {
    final boolean DEBUG=false;
    final String TAG="#deb";
    // API用ハッシュキー
    private static final String HASH_KEY = "YOUR_API_HASH_KEY";
    /**
     * The register button; its click handler checks that a group is chosen, disables the button
     * for a second and posts Update.
     */
    private Button mPreview;
    /**
     * The EditText whose focus callback fired last, set only by the edTag listeners;
     * afterTextChanged reads its tag ("1" to "8") to pick the field state to update, whichever
     * field actually changed. It stays null until some field first gains or loses focus.
     */
    private EditText textUser;
    /**
     * In order: user code, name, phonetic name, emergency contact, mobile phone and mail addresses
     * 1 to 3, matching the labels given in onActivityCreated; the same order holds for stUser1-8,
     * ClearBtn1-8, the tags "1"-"8" and list indexes 0-7 in Update.
     */
    private EditText mUser1,mUser2,mUser3,mUser4,mUser5,mUser6,mUser7,mUser8;
    /**
     * Error texts for the first three fields only; afterTextChanged pairs ErrorView1-3 with
     * mUser1-3 when it calls ErrorCheckEdit.
     */
    private TextView ErrorView1,ErrorView2,ErrorView3;
    /**
     * Clear icons, one per field; ClearBtn shows each one while its field has text, and EdFocusOut
     * makes a click empty the field.
     */
    private ImageView ClearBtn1,ClearBtn2,ClearBtn3,ClearBtn4,ClearBtn5,ClearBtn6,ClearBtn7,ClearBtn8;

    /**
     * bKeyFlg is set false in onActivityCreated and in every afterTextChanged case; bErrorCheck
     * gates the red error look in ErrorCheckEdit and is reset to false by onTextChanged.
     */
    private Boolean bKeyFlg,bErrorCheck;
    /**
     * stUser1-8 mirror the field texts, and Update reads them again from the fields just before
     * sending; stChkBox is "1" when the switch is on and the mail block is hidden, "0" when it is
     * off, and null until InputView or onCheckedChanged sets it.
     */
    private String stUser1,stUser2,stUser3,stUser4,stUser5,stUser6,stUser7,stUser8,stChkBox;
    /**
     * stGroupCode is taken from the member's section_id in getMember and cleared when the register
     * check finds no group; stPosisionCode is taken from the position_id in getSections and may be
     * replaced in Update.
     */
    private String stGroupCode,stPosisionCode;
    /**
     * The mail address block. InputView assigns it before it attaches this class as the switch
     * listener, so onCheckedChanged never runs while it is still null.
     */
    private LinearLayout Layout;
    /**
     * Section id read after a successful getMember; it is copied to stGroupCode and passed to
     * getSections.
     */
    private String stSec;
    /**
     * Static, so it is shared by every instance; getMember and putMember each store a new dialog
     * here, and the result handlers dismiss whichever dialog is stored at that moment.
     */
    public static SpinningProgressDialog progressDialog;

    /**
     * Matches a letter u followed by four digits or letters and captures the four characters; the
     * flag makes both the u and the letters match in either case.
     */
    static final Pattern UNICODE_ESCAPE = Pattern.compile("u([\\dA-Z]{4})", Pattern.CASE_INSENSITIVE);

    /**
     * Runs after onActivityCreated on the first display and again on return from the group,
     * affiliation or family screens, so the lists and count are redrawn from St_Setting data; the
     * false flag keeps GroupLsting from starting a getFamily request.
     */
    @Override
    public void onResume() {
        super.onResume();

        // グループ・所属の表示更新
        boolean bKaisoFlg=false;
        // Group list first (0), then the affiliation list (1), drawn from whatever St_Setting
        // returns at this moment, which may predate the member request that onActivityCreated
        // started.
        GroupLsting(0,bKaisoFlg);
        GroupLsting(1,bKaisoFlg);
        // 家族情報表示
        FamilyCount("Family_List",getContext());
    }

    /**
     * Viewレイアウトの表示指定
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; all view lookups happen later in onActivityCreated through
        // getActivity().findViewById, which finds these views once this layout is attached to the
        // activity.
        View view = inflater.inflate(R.layout.mypage_fragment, container, false);
        // グループ設定画面・所属設定から戻った判定Clear
        St_Setting.Removefunc("RetFlg", getActivity());
        // GroupBtnHandler writes "2" under RetFlg and PosBtnHandler writes "1" under RetPosFlg
        // before opening their screens; both keys are passed to Removefunc every time this view is
        // created.
        St_Setting.Removefunc("RetPosFlg", getActivity());
        return view;
    }

    /**
     * アクティビティ起動時処理指定
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The flags are the same for every API level; only the status bar colour differs: Black on
        // API 30 (R) and above, the anpi colour below that.
        super.onActivityCreated(savedInstanceState);
        // ステータスバーの色変更
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        }else{
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.anpi));
        }
        // 所属情報初期化
        St_Setting.Removefunc("Positions_User", getActivity());   // 所属登録 Array用
        // These four keys are passed to Removefunc before getMember is called at the end of this
        // method, which requests the member data again.
        St_Setting.Removefunc("Sections_User", getActivity());   // 所属登録 Array用

        // 会員情報初期化
        St_Setting.Removefunc("Members", getActivity());   // 会員情報
        St_Setting.Removefunc("Positions", getActivity()); // 所属情報
        // The keyboard listener registered next only reaches onVisibilityChanged, which does
        // nothing here.
        bKeyFlg = false;
        // キーボード表示非表示の監視
        new KeyboardVisibility(getActivity()).setKeyboardVisibilityListener(this);

        // Base font step from St_Setting; the register button uses it plus 2 (setTextSize takes
        // sp), so a step of 14 gives 16 sp.
        float stepView = St_Setting.stepView(getActivity());         // フォントの大きさを変える

        // 変更登録ボタン
        mPreview=(Button)getActivity().findViewById(R.id.PreViewBtn);
        mPreview.setTextSize(stepView+2);

        // EditText
        mUser1 = getActivity().findViewById(R.id.User1);
        mUser2 = getActivity().findViewById(R.id.User2);
        mUser3 = getActivity().findViewById(R.id.User3);
        mUser4 = getActivity().findViewById(R.id.User4);
        mUser5 = getActivity().findViewById(R.id.User5);
        mUser6 = getActivity().findViewById(R.id.User6);
        mUser7 = getActivity().findViewById(R.id.User7);
        mUser8 = getActivity().findViewById(R.id.User8);
        // 入力不正
        bErrorCheck=false;
        // エラー文言
        ErrorView1=getActivity().findViewById(R.id.ErrorText1);
        // Only the first three fields have an error text; see afterTextChanged.
        ErrorView2=getActivity().findViewById(R.id.ErrorText2);
        ErrorView3=getActivity().findViewById(R.id.ErrorText3);
        // 入力内容のClear
        ClearBtn1=getActivity().findViewById(R.id.ClearBtn1);
        ClearBtn2=getActivity().findViewById(R.id.ClearBtn2);
        ClearBtn3=getActivity().findViewById(R.id.ClearBtn3);
        ClearBtn4=getActivity().findViewById(R.id.ClearBtn4);
        ClearBtn5=getActivity().findViewById(R.id.ClearBtn5);
        ClearBtn6=getActivity().findViewById(R.id.ClearBtn6);
        ClearBtn7=getActivity().findViewById(R.id.ClearBtn7);
        ClearBtn8=getActivity().findViewById(R.id.ClearBtn8);
        // Every clear icon starts hidden; InputView and afterTextChanged show an icon again
        // through ClearBtn once its field holds text.
        ClearBtn1.setVisibility(View.GONE);
        ClearBtn2.setVisibility(View.GONE);
        ClearBtn3.setVisibility(View.GONE);
        ClearBtn4.setVisibility(View.GONE);
        ClearBtn5.setVisibility(View.GONE);
        ClearBtn6.setVisibility(View.GONE);
        ClearBtn7.setVisibility(View.GONE);
        ClearBtn8.setVisibility(View.GONE);
        // Tag
        mUser1.setTag("1");
        // These tags are the case labels in afterTextChanged; a field without one of "1" to "8"
        // would fall into the default case and update nothing.
        mUser2.setTag("2");
        mUser3.setTag("3");
        mUser4.setTag("4");
        mUser5.setTag("5");
        mUser6.setTag("6");
        mUser7.setTag("7");
        mUser8.setTag("8");

        // 入力項目
        mUser1.setInputType(InputType.TYPE_CLASS_TEXT);
        // The same TextWatcher (this) is added to all eight fields, which is why afterTextChanged
        // has to work out which field is meant.
        mUser1.addTextChangedListener(this);
        mUser2.setInputType(InputType.TYPE_CLASS_TEXT);
        mUser2.addTextChangedListener(this);
        mUser3.setInputType(InputType.TYPE_CLASS_TEXT);
        mUser3.addTextChangedListener(this);
        // Fields 4 and 5 get the phone keypad, fields 6 to 8 the e-mail keyboard, and fields 1 to
        // 3 plain text.
        mUser4.setInputType(InputType.TYPE_CLASS_PHONE);   // 電話番号
        mUser4.addTextChangedListener(this);
        mUser5.setInputType(InputType.TYPE_CLASS_PHONE);   // 電話番号
        mUser5.addTextChangedListener(this);
        mUser6.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mUser6.addTextChangedListener(this);
        mUser7.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mUser7.addTextChangedListener(this);
        mUser8.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mUser8.addTextChangedListener(this);
        // editTextのタグ処理
        edTag(mUser1);
        // Registers the focus listeners that keep textUser pointing at the field being edited;
        // afterTextChanged depends on this.
        edTag(mUser2);
        edTag(mUser3);
        edTag(mUser4);
        edTag(mUser5);
        edTag(mUser6);
        edTag(mUser7);
        edTag(mUser8);
        // 入力項目クリア処理
        EdFocusOut(ClearBtn1,mUser1);
        // Hides each clear icon and gives it a click action that focuses and empties its own
        // field.
        EdFocusOut(ClearBtn2,mUser2);
        EdFocusOut(ClearBtn3,mUser3);
        EdFocusOut(ClearBtn4,mUser4);
        EdFocusOut(ClearBtn5,mUser5);
        EdFocusOut(ClearBtn6,mUser6);
        EdFocusOut(ClearBtn7,mUser7);
        EdFocusOut(ClearBtn8,mUser8);

        // edittextの高さ・フォントサイズの設定
        float  FontSizes=St_Setting.placeFolderView(getActivity());   // stepViewの設定値
        // 背景設定
        St_Setting.editsize(getActivity(),FontSizes,mUser1,R.string.PUserCodeLabel);
        // Each field is sized with FontSizes and given its label resource through
        // St_Setting.editsize.
        St_Setting.editsize(getActivity(),FontSizes,mUser2,R.string.PUserNameLabel);
        St_Setting.editsize(getActivity(),FontSizes,mUser3,R.string.PFuriganaLabel);
        St_Setting.editsize(getActivity(),FontSizes,mUser4,R.string.PEmergency_ContactLabel);
        St_Setting.editsize(getActivity(),FontSizes,mUser5,R.string.PKeitai_ContactLabel);
        St_Setting.editsize(getActivity(),FontSizes,mUser6,R.string.PMail_AddressLabel1);
        St_Setting.editsize(getActivity(),FontSizes,mUser7,R.string.PMail_AddressLabel2);
        St_Setting.editsize(getActivity(),FontSizes,mUser8,R.string.PMail_AddressLabel3);
        // Field text is 12 sp smaller than the placeFolderView value; if that returns 26, every
        // field shows 14 sp text.
        mUser1.setTextSize(FontSizes-12);
        mUser2.setTextSize(FontSizes-12);
        mUser3.setTextSize(FontSizes-12);
        mUser4.setTextSize(FontSizes-12);
        mUser5.setTextSize(FontSizes-12);
        mUser6.setTextSize(FontSizes-12);
        mUser7.setTextSize(FontSizes-12);
        mUser8.setTextSize(FontSizes-12);
        // Makes the Enter key close the soft keyboard in each field.
        edText(mUser1);
        edText(mUser2);
        edText(mUser3);
        edText(mUser4);
        edText(mUser5);
        edText(mUser6);
        edText(mUser7);
        edText(mUser8);

        // 戻るボタン
        ImageButton leftBt = (ImageButton)getActivity().findViewById(R.id.anpi_leftArrow_btn);
        // leftBt is the back arrow; leftBtAr is a text view that takes its place when the arrow is
        // hidden.
        TextView leftBtAr= (TextView) getActivity().findViewById(R.id.anpi_leftArrowdummy);
        try{
            // If there are no arguments or no ViewFlg, the resulting exception is swallowed below
            // and both views keep their layout visibility, with no swipe listener.
            String ViewFlg=getArguments().getString("ViewFlg");
            // "0" shows only the placeholder text view and adds no swipe; any other value shows
            // the arrow and lets a right swipe on the scroll view go back.
            if(ViewFlg.equals("0")){
                leftBtAr.setVisibility(View.VISIBLE);
                leftBt.setVisibility(View.GONE);
            }else{
                leftBtAr.setVisibility(View.GONE);
                leftBt.setVisibility(View.VISIBLE);

                //  全体の画面を右にスワイプして前画面に戻る
                ScrollView MainLay = (ScrollView)getActivity().findViewById(R.id.ConstraintLayout_anpi);
                // タッチイベントを追加
                MainLay.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                    @Override
                    public void onSwipeRight() {
                        // A right swipe anywhere on the scroll view acts like the system back key.
                        getActivity().onBackPressed();
                    }
                });
            }
        }catch(Exception err) { }

        // アクションバーの戻るボタン処理を記述
        leftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //前画面に戻る
                v.setEnabled(false);
                // The arrow is disabled before going back and re-enabled after 1000 ms, so a
                // double tap cannot call onBackPressed twice.
                getActivity().onBackPressed();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });
        // 変更登録ボタン
        mPreview.setOnClickListener( new View.OnClickListener(){
            public void onClick(View view){
                // クリックを一定時間無効にする
                mPreview.setEnabled(false);
                // キーボードを閉じる
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard from the clicked button's window before the check and the
                // register request.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // グループが何も選択されていない場合は警告を出して返す
                ArrayList<String> arrayList = new ArrayList<String>();
                // The list of group names for the chosen sections; an empty list means no group is
                // chosen, so the request is not sent.
                arrayList=(St_Setting.JsonfuncUserSecLoad("Sections_First","Sections","name",getActivity()));
                if(arrayList.size()==0) {
                    // A stale group code is cleared so that a later Update cannot send it.
                    stGroupCode="";
                    //グループが選択されていません
                    new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AwesomeDialogTheme))
                            .setTitle("入力項目エラー")
                            .setMessage("グループが選択されていません。")
                            .setPositiveButton(" 確認", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {   }
                            })
                            .show();
                    // The button is enabled again, so the user can register once a group is chosen.
                    mPreview.setEnabled(true);
                    return ;
                }
                // On the valid path the button stays disabled and comes back after 1000 ms; Update
                // is posted 2 ms later on this thread's Handler, so it runs after this click
                // handler returns.
                mPreview.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mPreview.setEnabled(true);
                    }
                }, 1000);        // 一定時間連続押下無効
                // 登録処理
                new Handler().postDelayed(new Update(), 2);
            }
        });

        // bt_GR(グループ設定)
        Button btGroup = (Button) getActivity().findViewById(R.id.GRBtn);
        btGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen change is posted 2 ms later, so it runs after this click handler
                // returns.
                new Handler().postDelayed(new GroupBtnHandler(), 2);
            }
        });
        // bt_Belongs(所属設定)
        Button BelongsBth = (Button) getActivity().findViewById(R.id.BelongsBtn);
        BelongsBth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled here and re-enabled 1000 ms later in both branches,
                // whether or not a group was chosen.
                BelongsBth.setEnabled(false);
                // グループ未選択の場合は警告を出し、選択済みなら所属設定へ遷移
                ArrayList<String> arrayList = new ArrayList<String>();
                // Same group check as the register button, but with getContext(); with no group
                // chosen only the warning appears and PosBtnHandler is not posted.
                arrayList=(St_Setting.JsonfuncUserSecLoad("Sections_First","Sections","name",getContext()));
                if(arrayList.size()!=0) {
                    new Handler().postDelayed(new PosBtnHandler(), 2);
                }else {
                    //グループが選択されていません
                    new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AwesomeDialogTheme ))
                            .setTitle("警告")
                            .setMessage("グループを選択してください。")
                            .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            })
                            .show();
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        BelongsBth.setEnabled(true);
                    }
                }, 1000);
            }
        });
        // bt_Family((家族設定)
        Button btFamily = (Button) getActivity().findViewById(R.id.FamilyBtn);
        btFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the family screen; on return onResume redraws the head count from
                // Family_List.
                new Handler().postDelayed(new FamilyBtnHandler(), 2);
            }
        });

        // 英語対応
        if (St_Setting.Loadfunc("english_flg", getContext()).equals("1")){
            // With english_flg "1", the layout texts are replaced with fixed Japanese and English
            // strings, cust0_0 is shown and cust3_1 is hidden; with any other value the layout
            // texts stay.
            TextView mytext=getActivity().findViewById(R.id.mytext);// title
            TextView cust0=getActivity().findViewById(R.id.cust0);  // 印は必須項目です。
            TextView cust0_0=getActivity().findViewById(R.id.cust0_0); // Items marked with * are mandatory.
            TextView cust1=getActivity().findViewById(R.id.cust1); // ユーザコード（*User code）
            TextView cust2=getActivity().findViewById(R.id.cust2); // 氏名（*Name）
            TextView cust3=getActivity().findViewById(R.id.cust3);  // ふりがな（Phonetic name）
            TextView cust3_1=getActivity().findViewById(R.id.cust3_1);  // 非表示
            TextView cust4=getActivity().findViewById(R.id.cust4);  // グループ（*Group）
            TextView cust5=getActivity().findViewById(R.id.cust5);  // 緊急連絡先（Emergency contact details）
            TextView cust6=getActivity().findViewById(R.id.cust6);  // 携帯電話番号（Mobile phone number）
            TextView cust7=getActivity().findViewById(R.id.cust7);  // メールでの通知は受け取らない Do not receive email notifications.
            TextView cust8=getActivity().findViewById(R.id.cust8);  // プッシュ通知は必ず受け取れます You will always receive push notifications.
            TextView cust9=getActivity().findViewById(R.id.cust9);  // メールアドレス（Mail address）
            TextView cust10=getActivity().findViewById(R.id.cust10);  // 所属（Affiliation）
            TextView cust11=getActivity().findViewById(R.id.cust11);  // 家族情報（Family information）

            // The "\r\n" pairs put the Japanese and English wording on separate lines.
            mytext.setText("マイページ\r\nMy page");
            mPreview.setText("登録\r\nRegist");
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
            cust7.setText("メールでの通知は受け取らない\r\nDo not receive email notifications.");
            cust8.setText("プッシュ通知は必ず受け取れます\r\nYou will always receive push notifications.");
            cust9.setText("メールアドレス（Mail address）");
            cust10.setText("所属（Affiliation）");
            cust11.setText("家族情報（Family information）");
        }
        // 氏名の取得
        getMember(getActivity());
    }

    /**
     * メールの受取りフラグにより、メールの表示・非表示
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only reachable after InputView, which attaches this listener. Turning the switch on
        // fades out and hides the mail block and sets stChkBox to "1", which Update sends as
        // is_push_only; turning it off fades the block in and sets "0".
        if (isChecked){
            Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
            Layout.setVisibility(View.GONE);
            Layout.startAnimation(animation);
            stChkBox = "1";
        }else{
            Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
            Layout.setVisibility(View.VISIBLE);
            Layout.startAnimation(animation);
            stChkBox = "0";
        }
    }


    /**
     * メンバー情報の取得・・・氏名を取得するのに必要
     * @param con
     * @return
     */
    public boolean getMember(final Context con){
        // A one-element array, so the posted runnable can assign it from inside an inner class.
        // The return below reads it before that runnable can run on this same thread, so the
        // method returns true.
        final Boolean[] bflg={true};

        // プログレスダイアログ
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title,R.string.connect_Message);
        // The dialog is shown on the activity's framework FragmentManager. On success it stays up
        // through getSections and getPosition and is closed by getFamily; the failure branches
        // close it directly.
        progressDialog.show(getActivity().getFragmentManager(), "progress");

        // 人情報初期化
        St_Setting.Removefunc("InputView", con);
        // The encryptStr result of HASH_KEY is sent as one of the request arguments.
        String stHash = St_Setting.encryptStr(HASH_KEY);
        // A Handler built here is bound to the calling thread's Looper, so getMember must be
        // called on a thread that has one, such as the UI thread; the result runnable runs there.
        final Handler handler=new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A 1000 ms pause on the worker thread before the request (getSections and
                    // getPosition wait 100 ms, getFamily 10 ms); an interruption just ends the
                    // pause early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Arguments in order: the getMember URL, "19", the hash, "Android", the
                // companycode and member_id values from St_Setting; await blocks the worker
                // thread, not the UI thread.
                task.execute(task.API_URL()+"Member/getMember","19",stHash,"Android", St_Setting.Loadfunc("companycode", con),St_Setting.Loadfunc("member_id", con));
                task.await();

                // The handler was created on the thread that called getMember, which is the UI
                // thread when called from onActivityCreated. The result is handled on that thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            SharedPreferences prefM = con.getSharedPreferences( "DataMessage" , Context.MODE_MULTI_PROCESS);
                            // A result below zero takes the failure branch: a dialog that cannot
                            // be cancelled shows the "message" string from the DataMessage
                            // preferences ("" if absent) and the progress dialog is closed.
                            // Otherwise InputView fills the fields and the chain continues with
                            // getSections.
                            if (task.get() < 0 ) {
                                bflg[0] = false;

                                // 保存されたメッセージを表示
                                new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
                                        .setTitle("情報")
                                        .setCancelable(false)
                                        .setMessage(prefM.getString("message", ""))
                                        .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {  }
                                        })
                                        .show();

                                // プログレスダイアログ強制Close
                                if (progressDialog != null) {
                                    progressDialog.dismiss(); // stop
                                }
                            } else {
                                bflg[0] = true;
                                // Viewの表示・・・JSONから表示用へ
                                InputView();
                                // Sections情報の取得・・・グループ情報の取得
                                stSec=St_Setting.JsonfuncLSecPosLoad("Sections","section_id", con);
                                stGroupCode=stSec;
                                getSections(stSec, con);
                            }
                        }catch (ExecutionException e) {
                            // On these exceptions only the stack trace is printed; the progress
                            // dialog is not dismissed on this path.
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        thread.start();
        // Always the initial true; see the comment on bflg above. The callers in this class ignore
        // the value.
        return bflg[0];
    }

    /**
     * メンバー情報からセクション共有情報を取得する
     * @param SecID 会員情報から受け取ったセクション情報
     * @param con
     * @return
     */
    public boolean getSections(final String SecID,final Context con){
        // Same pattern as getMember, but with no new progress dialog: it relies on the one
        // getMember showed.
        final Boolean[] bflg={true};

        String stHash = St_Setting.encryptStr(HASH_KEY);
        final Handler handler=new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Arguments: the getSection URL, "5", the hash, "Android", the companycode and the
                // SecID passed in from getMember.
                task.execute(task.API_URL()+"Section/getSection","5",stHash,"Android", St_Setting.Loadfunc("companycode", con),SecID);
                task.await();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            con.getSharedPreferences( "DataMessage" , Context.MODE_MULTI_PROCESS);
                            // On failure a fixed message says the groups could not be loaded and
                            // the progress dialog is closed, so the chain stops here and
                            // getPosition is never called.
                            if (task.get() < 0 ) {
                                bflg[0] = false;
                                new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AwesomeDialogTheme))
                                        .setTitle("情報")
                                        .setMessage("グループの取得に失敗しました。")
                                        .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {  }
                                        })
                                        .show();
                                // プログレスダイアログ強制Close
                                if (progressDialog != null) {
                                    progressDialog.dismiss(); // stop
                                }
                            } else {
                                bflg[0] = true;
                                // グループ表示
                                boolean bKaisoFlg=true;
                                // True makes GroupLsting start getFamily once the group list is
                                // drawn; getPosition below starts in parallel and later triggers a
                                // second getFamily.
                                GroupLsting(0,bKaisoFlg);

                                // 所属情報取得
                                String stPosition_id=St_Setting.JsonfuncLSecPosLoad("Positions","position_id", con);
                                // This position id becomes the default affiliation code for Update
                                // and the argument to getPosition.
                                stPosisionCode=stPosition_id;
                                getPosition(stPosisionCode, con);
                            }
                        }catch (ExecutionException e) {
                        } catch (InterruptedException e) {
                        }
                    }
                });
            }
        });
        thread.start();
        return bflg[0];
    }


    /**
     * メンバー情報から所属情報を取得する
     * @param PosID
     * @param con
     * @return
     */
    public boolean getPosition(final String PosID,final Context con){
        // Last request of the load chain; its success draws the affiliation list.
        final Boolean[] bflg={true};
        String stHash = St_Setting.encryptStr(HASH_KEY);
        final Handler handler=new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Arguments: the getPosition URL, "6", the hash, "Android", the companycode, PosID
                // and "3".
                task.execute(task.API_URL()+"Position/getPosition","6",stHash,"Android", St_Setting.Loadfunc("companycode", con), PosID, "3");
                task.await();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            con.getSharedPreferences( "DataMessage" , Context.MODE_MULTI_PROCESS);
                            // On failure only the progress dialog is closed, with no message; the
                            // affiliation list keeps what onResume drew.
                            if (task.get() < 0 ) {
                                bflg[0] = false;
                                if (progressDialog != null) {
                                    progressDialog.dismiss(); // stop
                                }
                            } else {
                                bflg[0] = true;
                                // 所属表示
                                boolean bKaisoFlg=true;
                                // Draws the affiliation list and, because of the true flag, starts
                                // another getFamily.
                                GroupLsting(1,bKaisoFlg);
                            }
                        }catch (ExecutionException e) {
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


    /**
     * メンバー情報を返す
     */
    public boolean putMember(final String TempData,final Context con){
        // con is cast to Activity to reach its FragmentManager, so it must be an Activity; Update
        // passes getContext(), which for an attached fragment is its host activity.
        final Boolean[] bflg={true};
        // プログレスダイアログ
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title,R.string.connect_Message);
        // Replaces the shared progressDialog reference, so the handlers below dismiss this new
        // dialog.
        progressDialog.show(((Activity) con).getFragmentManager(), "progress");

        St_Setting.encryptStr(HASH_KEY);
        final Handler handler=new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // TempData is the JSON string from JsontMember, which already holds the apikey, os
                // and companycode, so only "20" and the JSON follow the URL; when JSON building
                // failed TempData is "".
                task.execute(task.API_URL()+"Member/putMember","20",TempData);
                task.await();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            con.getSharedPreferences( "DataMessage" , Context.MODE_MULTI_PROCESS);
                            // On failure a dialog that cannot be cancelled shows the text
                            // St_Setting.Loadfunc returns for errMes, and the page stays open so
                            // the user can correct the fields.
                            if (task.get() < 0 ) {
                                bflg[0] = false;
                                new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
                                        .setTitle("入力項目エラー")
                                        .setCancelable(false)
                                        .setMessage(St_Setting.Loadfunc("errMes", con))
                                        .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {  }
                                        })
                                        .show();
                                // プログレスダイアログ強制Close
                                if (progressDialog != null) {
                                    progressDialog.dismiss(); // stop
                                }
                            } else {
                                bflg[0] = true;
                                // On success the page is left through onBackPressed before the
                                // progress dialog is closed.
                                getActivity().onBackPressed();
                                // プログレスダイアログ強制Close
                                if (progressDialog != null) {
                                    progressDialog.dismiss(); // stop
                                }
                            }
                        }catch (ExecutionException e) {
                            // プログレスダイアログ強制Close
                            if (progressDialog != null) {
                                // An ExecutionException from get() also closes the dialog; an
                                // InterruptedException only prints the trace.
                                progressDialog.dismiss(); // stop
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

    /**
     * 家族情報を取得する
     */
    public boolean getFamily(final Context con){
        // Reached from GroupLsting with a true flag, which means once after getSections and once
        // after getPosition during a full load.
        final Boolean[] bflg={true};

        // 家族情報初期化
        St_Setting.Removefunc("InputView",con);

        String stHash = St_Setting.encryptStr(HASH_KEY);
        final Handler handler=new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Arguments: the getFamily URL, "21", the hash, "Android", the companycode,
                // member_id and "17".
                task.execute(task.API_URL()+"Family/getFamily","21",stHash,"Android", St_Setting.Loadfunc("companycode", con),St_Setting.Loadfunc("member_id", con),"17");
                task.await();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            con.getSharedPreferences( "DataMessage" , Context.MODE_MULTI_PROCESS);
                            // Both outcomes redraw the count from Family_List and close the
                            // progress dialog; after a failure the count reflects whatever
                            // Family_List already held, or 0 if it does not parse.
                            if (task.get() < 0 ) {
                                bflg[0] = false;
                                // 家族情報表示
                                String stPram="Family_List";
                                FamilyCount(stPram,con);
                                // プログレスダイアログ強制Close
                                if (progressDialog != null) {
                                    progressDialog.dismiss(); // stop
                                }

                            } else {
                                bflg[0] = true;
                                String stPram="Family_List";
                                FamilyCount(stPram,con);
                                // プログレスダイアログ強制Close
                                if (progressDialog != null) {
                                    progressDialog.dismiss(); // stop
                                }
                            }
                        }catch (ExecutionException e) {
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


    /**
     * 取得している家族情報から何人登録しているかを取得し表示
     */
    private void FamilyCount(final String stName,final Context con) {
        // Counts the keys of the "Family" object in the JSON stored under stName; for
        // {"Family":{"a":{},"b":{}}} it shows 登録人数：2 人.
        String str = St_Setting.Loadfunc(stName, con);
        try {
            JSONObject jsonData = new JSONObject(str);
            JSONObject jsonData2 = jsonData.getJSONObject("Family");
            TextView FamilyCount = (TextView) getActivity().findViewById(R.id.FamilyCount);
            FamilyCount.setText("登録人数：" + jsonData2.length() + " 人");
        } catch (JSONException e) {
            // Text that is not JSON, or JSON without a "Family" object, raises JSONException and
            // shows a count of 0.
            TextView FamilyCount = (TextView) getActivity().findViewById(R.id.FamilyCount);
            FamilyCount.setText("登録人数：0 人");
        }
    }

    /**
     * グループ・所属の設定情報を表示・・・iNumが0はグループ、1は所属
     */
    private void GroupLsting(int iNum,Boolean KurukuruEnd)
    {
        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayList<String> arrayList2 = new ArrayList<String>();
        // arrayList2 starts out as the same empty list, so any iNum other than 0 or 1 leaves it
        // empty; neither list view is touched in that case.
        arrayList2=arrayList;
        // ListView
        if(iNum==0){
            // Group mode shows the "name" values that St_Setting returns for the Sections_First
            // data.
            arrayList=(St_Setting.JsonfuncUserSecLoad("Sections_First","Sections","name",getActivity()));
            arrayList2=arrayList;
        }
        if(iNum==1){
            // Affiliation mode shows the "label" values for the Positions_User data.
            arrayList2 = St_Setting.JsonfuncUserPosLoad("Positions_User","Positions","label",getActivity());
        }

        // Adapterの作成
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,arrayList2) {
            // Each row is a 14 sp TextView with a height of 50 pixels (setHeight takes pixels, not
            // dp).
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView)super.getView(position, convertView, parent);

                tv.setTextSize(14f);	// 文字サイズ
                // 高さの設定を追記
                tv.setHeight(50);
                tv.setMinimumHeight(50);
                return tv;
            }
            @Override
            public boolean isEnabled(int position) {
                // Every row reports itself disabled, so the lists are display-only and taps do
                // nothing.
                return false;
            }
        };
        // グループの表示
        if(iNum==0){
            try {
                ListView listView = (ListView) getActivity().findViewById(R.id.ListviewSec);
                listView.invalidateViews();
                // The adapter is replaced each time, and the St_Setting helper call after it sets
                // the list height from its rows; any exception, such as a missing view, is
                // swallowed and the old list stays.
                listView.setAdapter(adapter);

                //表示
                St_Setting.setListViewHeightBasedOnChildren(listView);
            }catch(Exception err) { }
        }
        // 所属の表示
        if(iNum==1) {
            // Same steps for the affiliation list view.
            try {
                ListView listView2 = (ListView) getActivity().findViewById(R.id.listViewPos);
                listView2.invalidateViews();
                listView2.setAdapter(adapter);

                //表示
                St_Setting.setListViewHeightBasedOnChildren(listView2);
            }catch(Exception err) { }
        }
        // 家族情報取得
        if(KurukuruEnd){
            // True only on the calls from getSections and getPosition; onResume passes false so
            // that it does not start a network request.
            getFamily(getActivity());
        }
    }

    /**
     * mUser1へ取得情報を表示
     */
    private void InputView(){
        // Editetext fontsize 縦サイズ
        St_Setting.placeFolderView(getActivity());   // stepViewの設定値

        ArrayList<String> arrInput = new ArrayList<String>();
        // Member values in a fixed order: indexes 0-4 go to fields 1-5, 5-7 go to fields 6-8, and
        // index 9 drives the switch. A list shorter than ten entries makes get throw
        // IndexOutOfBoundsException, which the catch blocks in getMember do not cover.
        arrInput = St_Setting.JsonfuncMemberLoad("Members", getActivity());
        // Each setText fires the shared TextWatcher; afterTextChanged then updates the field named
        // by textUser's tag, or nothing while textUser is still null.
        stUser1=arrInput.get(0).toString();
        mUser1.setText(stUser1);
        stUser2=arrInput.get(1).toString();
        mUser2.setText(stUser2);
        stUser3=arrInput.get(2).toString();
        mUser3.setText(stUser3);
        stUser4=arrInput.get(3).toString();
        mUser4.setText(stUser4);
        stUser5=arrInput.get(4).toString();
        mUser5.setText(stUser5);

        // SwitchがONの場合はメール欄を非表示
        CompoundButton Switch= (CompoundButton)getActivity().findViewById(R.id.Switch1);
        // Layout is assigned here before the switch listener is attached, which onCheckedChanged
        // relies on.
        Layout = (LinearLayout)getActivity().findViewById(R.id.MailLayout);
        // The listener is removed while the loaded state is applied so onCheckedChanged does not
        // play a fade animation for it; it is attached again afterwards.
        Switch.setOnCheckedChangeListener(null);
        // "1" at index 9 turns the switch on, hides the mail block at once and sets stChkBox to
        // "1"; any other value shows the block and sets "0".
        if (arrInput.get(9).toString().equals("1")){
            Switch.setChecked(true);
            Layout.setVisibility(View.GONE);
            stChkBox = "1";
        }else{
            Switch.setChecked(false);
            Layout.setVisibility(View.VISIBLE);
            stChkBox = "0";
        }
        Switch.setOnCheckedChangeListener(this);

        stUser6=arrInput.get(5).toString();
        mUser6.setText(stUser6);
        stUser7=arrInput.get(6).toString();
        mUser7.setText(stUser7);
        stUser8=arrInput.get(7).toString();
        mUser8.setText(stUser8);

        // 入力項目クリア処理
        ClearBtn(stUser1,ClearBtn1);
        // After loading, each clear icon is shown only for fields that hold text.
        ClearBtn(stUser2,ClearBtn2);
        ClearBtn(stUser3,ClearBtn3);
        ClearBtn(stUser4,ClearBtn4);
        ClearBtn(stUser5,ClearBtn5);
        ClearBtn(stUser6,ClearBtn6);
        ClearBtn(stUser7,ClearBtn7);
        ClearBtn(stUser8,ClearBtn8);
    }

    /**
     * エンターキー押したキーボードを閉じる
     * @param ed
     */
    private void edText(EditText ed){
        // Enter on key-down hides the keyboard and returns true, which consumes the event; every
        // other key event returns false and passes through.
        ed.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    // キーボードを閉じる
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * editTextのフォーカス・タグ処理
     * @param ed
     */
    private void edTag(final EditText ed){
        // フォーカスしているedittextを保持
        ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // hasFocus is not checked, so a field is recorded both when it gains and when it loses
            // focus.
            public void onFocusChange(View view, boolean hasFocus) {
                if( view instanceof EditText) {
                    textUser = (EditText)view;
                }
            }
        });
    }

    /**
     * edittextのエラーチェック
     * @param ed
     */
    private Boolean ErrorCheckEdit(EditText ed, TextView ErrorView){
        // 入力文字数チェック
        if(ed.getText().toString().length()==0 && bErrorCheck){
            // Error look: the error text appears, the field gets the error background and shakes,
            // and the method returns true. This needs an empty field and bErrorCheck true.
            ErrorView.setVisibility(View.VISIBLE);
            Animation shake= AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            ed.setBackgroundColor(Color.parseColor("#ff6347"));
            ed.setBackgroundResource(R.drawable.err_edit_bg);
            ed.startAnimation(shake);
            return true;
        }else{
            // Normal look: error text hidden and the standard background; this branch runs
            // whenever the field has text or bErrorCheck is false.
            ErrorView.setVisibility(View.GONE);
            ed.setBackgroundColor(Color.parseColor("#f0e68c"));
            ed.setBackgroundResource(R.drawable.edittext_bg);
            return false;
        }
    }


    /**
     * 項目Clear処理
     * @param img
     * @param ed
     *
     */
    private void EdFocusOut(ImageView img,final EditText ed){
        // The icon starts hidden; ClearBtn decides later whether it shows.
        img.setVisibility(View.GONE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus moves to the field before it is cleared so that edTag points textUser at
                // it. The setText("") below then reaches afterTextChanged for this field and hides
                // its clear icon.
                ed.requestFocus(View.FOCUS_UP);
                // Emptying the field goes through afterTextChanged, which gives the stUser value
                // "" and hides the icon through ClearBtn.
                ed.setText("");
            }
        });
    }

    /**
     * Clearアイコン処理
     * @param str
     * @param img
     *
     */
    private void ClearBtn(String str,ImageView img){
        // フォーカス
        img.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if( view instanceof EditText) {
                    textUser = (EditText)view;
                }
            }
        });

        try {
            // One or more characters show the icon, an empty string hides it, and a null str
            // throws inside the try and also hides it.
            if (str.length() >= 1) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
        }catch (Exception e) {
            img.setVisibility(View.GONE);
        }
    }

    /* 入力情報をJson形式で戻す */
    private String JsontMember(String SecKeyName,String PosKeyName,ArrayList arrList,Context con) {
        // ►入力情報
        try {
            // Builds
            // {"1":{"MemberInfo":…,"Positions":…,"Sections":…},"apikey":hash,"os":"Android","companycode":…};
            // any JSONException outside the positions block makes the whole method return "".
            String stHash = St_Setting.encryptStr(HASH_KEY);
            JSONObject jsonData = new JSONObject();     // 総合
            JSONObject jsonData1 = new JSONObject();     // 受け先へ渡すJson情報
            JSONObject jsonData2 = new JSONObject();
            JSONObject jsonNameData = new JSONObject();
            // The member id comes from St_Setting, not the list; list indexes 0-7 map to code,
            // name, name_kana, tel, sms and mail1-3.
            jsonNameData.put("id", St_Setting.Loadfunc("member_id", con));  // ユーザーID
            jsonNameData.put("code", arrList.get(0).toString());   // ユーザーコード
            jsonNameData.put("name", arrList.get(1).toString());   // 氏名
            jsonNameData.put("name_kana", arrList.get(2).toString());  // フリガナ
            jsonNameData.put("tel", arrList.get(3).toString());         // 緊急連絡先
            jsonNameData.put("sms", arrList.get(4).toString());         // 携帯電話

            jsonNameData.put("mail1", arrList.get(5).toString());       // メールアドレス1
            jsonNameData.put("mail2", arrList.get(6).toString());     // メールアドレス2
            jsonNameData.put("mail3", arrList.get(7).toString());     // メールアドレス3

            // Index 8 is stChkBox; indexes 9 and 10 of Update's list (group and affiliation codes)
            // are not read here, since both codes come from the stored JSON.
            jsonNameData.put("is_push_only", arrList.get(8).toString());   // 1ならメールを受け取らない
            jsonNameData.put("english_flg", St_Setting.Loadfunc("english_flg", con));   // 英語対応
            jsonData1.put("MemberInfo", jsonNameData);
            // 所属部署 JSONの取得
            try {
                // Positions data is two levels deep; every innermost entry's position_id is copied
                // under running keys, e.g. {"a":{"x":{"position_id":"7"},"y":{"position_id":"9"}}}
                // becomes {"1":{"position_id":"7"},"2":{"position_id":"9"}}.
                JSONObject jsonDataFirstSec_P = new JSONObject(St_Setting.Loadfunc(PosKeyName, con));
                JSONObject jsonDataSecondSec_P = jsonDataFirstSec_P.getJSONObject("Positions");
                if( jsonDataSecondSec_P.length()!= 0 ){
                    Iterator ite = jsonDataSecondSec_P.keys();
                    // Numbering starts at 1 and runs on across all outer keys, so it is never
                    // reset between groups of positions.
                    int iKazu=1;
                    while (ite.hasNext()) {
                        String stKey = (String) ite.next();
                        JSONObject jsonDataTemp = jsonDataSecondSec_P.getJSONObject(stKey);
                        Iterator itePos = jsonDataTemp.keys();
                        while(itePos.hasNext()) {
                            String stPosKey = (String) itePos.next();
                            JSONObject jsonDataDate = jsonDataTemp.getJSONObject(stPosKey);
                            // 所属IDを個別に格納
                            JSONObject cus_childJson_Sec = new JSONObject();
                            cus_childJson_Sec.put("position_id", jsonDataDate.getString("position_id"));
                            jsonData2.put(String.valueOf(iKazu),cus_childJson_Sec);     // 所属ID リスト分送る
                            ++iKazu;
                        }
                    }
                }else {
                    // An empty Positions object still sends one entry, "1", with an empty
                    // position_id.
                    JSONObject cus_childJson_Sec2 = new JSONObject();
                    cus_childJson_Sec2.put("position_id", "");     // 所属なし
                    jsonData2.put("1",cus_childJson_Sec2);
                }
            }catch (JSONException e) {
                // Text that does not parse, or has no Positions object or position_id, gives the
                // same single empty entry, so the Positions value is never empty; entries already
                // added before the error are kept.
                JSONObject cus_childJson_Sec2 = new JSONObject();
                cus_childJson_Sec2.put("position_id", "");     // 所属なし
                jsonData2.put("1",cus_childJson_Sec2);
            }
            jsonData1.put("Positions", jsonData2);

            // 所属グループ JSONの取得
            JSONObject jsonDataFirstSec = new JSONObject(St_Setting.Loadfunc(SecKeyName, con));

            // Unlike positions, missing or unparseable Sections data has no fallback: the
            // JSONException reaches the outer catch, the method returns "", and putMember sends
            // "".
            JSONObject jsonDataSecondSec = jsonDataFirstSec.getJSONObject("Sections");
            JSONObject jsonDataSecNameData = new JSONObject();
            Iterator ite = jsonDataSecondSec.keys();
            while (ite.hasNext()) {
                String stKey = (String) ite.next();
                JSONObject jsonDataTemp = jsonDataSecondSec.getJSONObject(stKey);
                // グループ情報を個別に格納
                JSONObject cus_childJson_Sec = new JSONObject();
                // Each section keeps its original key; section_id comes from the entry's "id", and
                // an entry missing id or any of sec_id1 to sec_id5 throws and empties the whole
                // result.
                cus_childJson_Sec.put("section_id", jsonDataTemp.getString("id"));          // コアID
                cus_childJson_Sec.put("sec_id1",jsonDataTemp.getString("sec_id1"));     // sec_id1  kaisou1
                cus_childJson_Sec.put("sec_id2",jsonDataTemp.getString("sec_id2"));     // sec_id2   kaisou2
                cus_childJson_Sec.put("sec_id3",jsonDataTemp.getString("sec_id3"));     // sec_id3   kaisou3・・・章
                cus_childJson_Sec.put("sec_id4",jsonDataTemp.getString("sec_id4"));     // sec_id4   kaisou4・・・節
                cus_childJson_Sec.put("sec_id5",jsonDataTemp.getString("sec_id5"));     // sec_id5   kaisou5・・・条
                jsonDataSecNameData.put(stKey, cus_childJson_Sec);     // グループ管理ID リスト分送る
            }
            jsonData1.put("Sections", jsonDataSecNameData);

            // The member data is nested under key "1"; the apikey, os and companycode sit at the
            // top level beside it.
            jsonData.put("1", jsonData1);
            jsonData.put("apikey",stHash);
            jsonData.put("os","Android");
            jsonData.put( "companycode", St_Setting.Loadfunc("companycode", con));

            // Printed with an indent of two spaces.
            return jsonData.toString(2);
        }catch (JSONException e) {
            String messg="#debJson Error:"+e.toString();
            SdLog.put(messg);
            e.printStackTrace();
            // "" is the failure result; the error is also written through SdLog.
            return "";
        }
    }

    /* Edittextの入力変更 */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int befor, int count){
        // 入力不正
        bErrorCheck=false;
    }
    /**
     * onTextChanged above runs before afterTextChanged for the same edit, so bErrorCheck is
     * already false when afterTextChanged calls ErrorCheckEdit.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){}
    /* Edittextの入力終了 */
    @Override
    public void afterTextChanged(Editable editable){
        // Routes by the focused field's tag rather than by the edited field; with textUser null
        // the NullPointerException is swallowed and nothing is updated.
        try {
            // フォーカス中のEdittextのタグで項目を判定
            switch ( textUser.getTag().toString() ) {
                // Cases 1-3 also run ErrorCheckEdit with their error text; cases 4-8 only update
                // the value and the clear icon.
                case "1":
                    bKeyFlg=false;
                    stUser1=editable.toString();
                    ErrorCheckEdit(mUser1,ErrorView1);
                    // Clear
                    ClearBtn(stUser1, ClearBtn1);

                    break;
                case "2":
                    bKeyFlg=false;
                    stUser2=editable.toString();
                    ErrorCheckEdit(mUser2,ErrorView2);
                    // Clear
                    ClearBtn(stUser2, ClearBtn2);
                    break;
                case "3":
                    bKeyFlg=false;
                    stUser3=editable.toString();
                    ErrorCheckEdit(mUser3,ErrorView3);
                    // Clear
                    ClearBtn(stUser3, ClearBtn3);
                    break;
                case "4":
                    bKeyFlg=false;
                    stUser4=editable.toString();
                    // Clear
                    ClearBtn(stUser4, ClearBtn4);
                    break;
                case "5":
                    bKeyFlg=false;
                    stUser5=editable.toString();
                    // Clear
                    ClearBtn(stUser5, ClearBtn5);
                    break;
                case "6":
                    bKeyFlg=false;
                    stUser6=editable.toString();
                    // Clear
                    ClearBtn(stUser6, ClearBtn6);
                    break;
                case "7":
                    bKeyFlg=false;
                    stUser7=editable.toString();
                    // Clear
                    ClearBtn(stUser7, ClearBtn7);
                    break;
                case "8":
                    bKeyFlg=false;
                    stUser8=editable.toString();
                    // Clear
                    ClearBtn(stUser8, ClearBtn8);
                    break;
                default:
                    break;
            }
        }catch(Exception e) {
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {}


    /**
     * Runs on the UI thread, posted by the register button after the group check; it builds the
     * argument list and hands the JSON to putMember.
     */
    private class Update implements Runnable {

        @Override
        public void run() {
            // 登録ボタン押下時の処理

            // Edittext 入力情報 拾い出し
            stUser1=mUser1.getText().toString();
            // Values are read fresh from the fields here, so whatever afterTextChanged stored
            // earlier is overwritten.
            stUser2=mUser2.getText().toString();
            stUser3=mUser3.getText().toString();
            stUser4=mUser4.getText().toString();
            stUser5=mUser5.getText().toString();
            stUser6=mUser6.getText().toString();
            stUser7=mUser7.getText().toString();
            stUser8=mUser8.getText().toString();

            // モバイル電話等記入しないときのNullエラー処理
            ArrayList<String> arr = new ArrayList<String>();

            // Empty strings stand in for null values so the list below holds no nulls.
            if(stUser4 == null) {
                stUser4="";
            }
            if(stUser5 == null) {
                stUser5="";
            }
            if(stUser6 == null) {
                stUser6="";
            }
            if(stUser7 == null) {
                stUser7="";
            }
            if(stUser8 == null) {
                stUser8="";
            }
            // Without a loaded member InputView never set it, so the switch's state is sent.
            if(stChkBox == null) {
                stChkBox=((CompoundButton)getActivity().findViewById(R.id.Switch1)).isChecked() ? "1" : "0";
            }

            // The codes are null when getMember or getSections did not succeed; "" is sent
            // instead.
            if(stGroupCode==null) {
                stGroupCode="";
            }
            if(stPosisionCode==null) {
                stPosisionCode="";
            }

            // 選択した所属コードの取得
            try {
                // A non-empty affiliation code from Positions_User replaces the one from
                // getSections; an empty result keeps it, and an exception clears it to "".
                String Pos=St_Setting.JsonfuncPosUserCode("Positions_User","Positions","position_id",getActivity());
                if(Pos.length()!=0) stPosisionCode = Pos;
            }catch(Exception e) {
                stPosisionCode="";
            }

            // Order matters: indexes 0-7 are the fields, 8 is stChkBox, 9 the group code and 10
            // the affiliation code; JsontMember reads only indexes 0 to 8.
            arr.add(stUser1);
            arr.add(stUser2);
            arr.add(stUser3);
            arr.add(stUser4);
            arr.add(stUser5);
            arr.add(stUser6);
            arr.add(stUser7);
            arr.add(stUser8);
            // This "1" or "0" is sent as is_push_only.
            arr.add(stChkBox);            // メールを受け取る
            arr.add(stGroupCode);         // グループコード
            arr.add(stPosisionCode);         // 所属コード
            // member情報を返す際に必要なJsonを作成して登録
            putMember(JsontMember("Sections_First","Positions_User",arr,getActivity()),getContext());
        }
    }

    // 家族設定
    private class FamilyBtnHandler implements Runnable {
        /**
         * Opens the family list; on return onResume redraws the head count.
         */
        @Override
        public void run() {
            Intent Familyintent = new Intent(getContext(), FamilyList.class);
            // REORDER_TO_FRONT brings an existing instance of the activity in this task to the
            // front instead of stacking a new one.
            Familyintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Familyintent.putExtra("views","0");
            Familyintent.putExtra("topflg","0");
            startActivity(Familyintent);
            // アニメーション付きで遷移
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    // 所属設定
    private class PosBtnHandler implements Runnable {
        /**
         * Writes "1" under RetPosFlg before opening the affiliation list; onCreateView passes that
         * key to Removefunc.
         */
        @Override
        public void run() {
            //ここのフラグで戻る場所を指定する
            St_Setting.Savefunc("1", "RetPosFlg", getActivity());
            // The id of the chosen section goes to PosList as SecCode, so the affiliations offered
            // belong to that group.
            String SecCode = St_Setting.JsonfuncLSectionCode("Sections_First", "id", getActivity());
            Intent keitaiintent = new Intent(getContext(), PosList.class);
            keitaiintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            keitaiintent.putExtra("views", "0");
            keitaiintent.putExtra("topflg", "0");
            keitaiintent.putExtra("SecCode",  SecCode);
            startActivity(keitaiintent);
            // アニメーション付きで遷移
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    // グループ設定
    private class GroupBtnHandler implements Runnable {
        /**
         * Writes "2" under RetFlg before opening the group list at KaisoNo "1" with an empty
         * KaisoCode; onCreateView passes RetFlg to Removefunc.
         */
        @Override
        public void run() {
            //ここのフラグでGroupListへ、戻る場所を指定する
            St_Setting.Savefunc("2", "RetFlg", getActivity());
            // The same reorder flag and slide animation as the other two screen handlers.
            Intent keitaiintent = new Intent(getContext(), GroupList.class);
            keitaiintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            keitaiintent.putExtra("views", "0");
            keitaiintent.putExtra("topflg", "0");
            keitaiintent.putExtra("KaisoNo",  "1");
            keitaiintent.putExtra("KaisoCode", "");
            keitaiintent.putExtra("histry_flg", "0");
            startActivity(keitaiintent);
            // アニメーション付きで遷移
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }
}
