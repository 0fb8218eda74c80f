/*
 * Shows one level of a section hierarchy as a checkable list and keeps the sections the user has
 * chosen in the "Sections_First" setting. On start, LoadSelect restores the saved choices into
 * Work_ClassInfo. It then either fetches the top level from the server through getSections (level
 * 1) or builds a child level directly with getSectionList (levels 2 to 5), keeping only the
 * children of the parent code passed in the intent. getSectionList ticks each row whose id is in
 * Work_ClassInfo, installs the adapter, and adds a click handler that updates Work_ClassInfo and
 * rewrites "Sections_First" after every tap. Because Work_ClassInfo, the adapter and the progress
 * dialog are shared fields, the restore must run before the list is built, and the spinner shown
 * in onStart is dismissed by getSectionList or by the fetch-failure path. The finish button
 * returns to a screen chosen by the saved "RetFlg" value.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * グループ一覧
 *
 */
public class GroupList extends Activity {
    //リストの指定
    private ListView listView;

    /**スプラッシュの項目表示スピナー**/
    private SpinningProgressDialog progressDialog;

    /**
     * Activity context handed to every St_Setting call, and cast back to Activity in onStart to
     * reach the fragment manager.
     */
    private Context con = this;

    /** デバッグ用フラグ **/
    final boolean DEBUG = false;
    /** デバッグタグ **/
    final String TAG = "#deb";


    //セクション情報クラスの宣言
    private SectionList SectionsItems = new SectionList();
    //階層番号
    private String KaisoNum = "1";
    /**
     * Parent code from the intent; on levels 2 to 5, getSectionList keeps only rows whose "parent"
     * equals it.
     */
    private String KaisoCode = "";
    /**
     * Taken from the "histry_flg" extra; "1" makes getSections send the group history ID with the
     * request. getSections dereferences it, so the extra must be present whenever level 1 is
     * opened.
     */
    private String stHistory_flg;
    //セクションのカスタムアダプタの宣言
    private GroupListAdapter GRcustomAdapater;
    private getSectionSelect_Class   dataClassInfo;
    /**
     * The current selection: restored from "Sections_First" in LoadSelect, used by getSectionList
     * to tick rows, changed by row taps and saved back after each tap in insertion order, which
     * becomes the saved numbering.
     */
    private ArrayList<getSectionSelect_Class>       Work_ClassInfo = new ArrayList<>();

    /**
     * Holds one selected section as plain strings. Entries are built from the saved selection,
     * from the loaded "Sections" object or from a tapped row, and only the fields written in the
     * save loop survive a reload.
     */
    public class getSectionSelect_Class {
        private String Kaisoid_;
        private String No_;
        private String id_;
        private String sec_id1_;
        private String sec_id2_;
        private String sec_id3_;
        private String sec_id4_;
        private String sec_id5_;
        private String code_;
        private String name_;
        private String parent_;
        private String quake_;
        private String q_switch_;
        private String t_switch_;
        private String quake_overwrite_;
        private String child_count_;
        private String regist_datetime_;
        private String section_auth_;
        private String checkbox_;

        /**
         * コンストラクタ
         *
         * @param work_Kaisoid_ 「"0"」の場合は最上位
         * @param work_No_ リストのNoを入れる
         * @param work_id_ リストのidを入れる
         * @param work_sec_id1_ リストのsec_id1を入れる
         * @param work_sec_id2_ リストのsec_id2を入れる
         * @param work_sec_id3_ リストのsec_id3を入れる
         * @param work_sec_id4_ リストのsec_id4を入れる
         * @param work_sec_id5_ リストのsec_id5を入れる
         * @param work_code_ リストのcodeを入れる
         * @param work_name_ リストのnameを入れる
         * @param work_parent_ リストのparentを入れる
         * @param work_quake_ リストのquakeを入れる
         * @param work_q_switch_ リストのq_switchを入れる
         * @param work_t_switch_ リストのt_switchを入れる
         * @param work_quake_overwrite_ リストのquake_overwriteを入れる
         * @param work_child_count_ リストのchild_countを入れる
         * @param work_regist_datetime_ リストのregist_datetimeを入れる
         * @param work_section_auth_ リストのsection_authを入れる
         * @param work_checkbox_ 「"0" = 未選択、 "1" = 選択」
         */
        public getSectionSelect_Class(String work_Kaisoid_, String work_No_,
                                      String work_id_, String work_sec_id1_,String work_sec_id2_,String work_sec_id3_,
                                      String work_sec_id4_,String work_sec_id5_,String work_code_,String work_name_,
                                      String work_parent_,String work_quake_,String work_q_switch_,String work_t_switch_,
                                      String work_quake_overwrite_,String work_child_count_,String work_regist_datetime_,
                                      String work_section_auth_,String work_checkbox_){
            Kaisoid_ = work_Kaisoid_;
            No_ = work_No_;
            id_ = work_id_;
            sec_id1_ = work_sec_id1_;
            sec_id2_ = work_sec_id2_;
            sec_id3_ = work_sec_id3_;
            sec_id4_ = work_sec_id4_;
            sec_id5_ = work_sec_id5_;
            code_ = work_code_;
            name_ = work_name_;
            parent_ = work_parent_;
            quake_ = work_quake_;
            q_switch_ = work_q_switch_;
            t_switch_ = work_t_switch_;
            quake_overwrite_ = work_quake_overwrite_;
            child_count_ = work_child_count_;
            regist_datetime_ = work_regist_datetime_;
            section_auth_ = work_section_auth_;
            checkbox_ = work_checkbox_;
        }

        /**
         * Read-only accessors; with no setters, a selection change replaces or removes whole
         * entries rather than editing them.
         */
        public String get_Kaisoid() {
            return Kaisoid_;
        }
        public String get_No() {
            return No_;
        }
        public String get_id() {
            return id_;
        }
        public String get_ssec_id1() {
            return sec_id1_;
        }
        public String get_ssec_id2() {
            return sec_id2_;
        }
        public String get_ssec_id3() {
            return sec_id3_;
        }
        public String get_ssec_id4() {
            return sec_id4_;
        }
        public String get_ssec_id5() {
            return sec_id5_;
        }
        public String get_code() {
            return code_;
        }
        public String get_name() {
            return name_;
        }
        public String get_parent() {
            return parent_;
        }
        public String get_quake() {
            return quake_;
        }
        public String get_q_switch() {
            return q_switch_;
        }
        public String get_t_switch() {
            return t_switch_;
        }
        public String get_quake_overwrite() {
            return quake_overwrite_;
        }
        public String get_child_count() {
            return child_count_;
        }
        public String get_regist_datetime() {
            return regist_datetime_;
        }
        public String get_section_auth() {
            return section_auth_;
        }
        public String get_checkbox() {
            return checkbox_;
        }

    }

    //各パーツ情報の宣言
    ArrayList<String> arrayList = new ArrayList<String>();

    /**
     * 初期設定
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android5.0以上はステータスバーの色を指定する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only API 21 and later can colour the status bar, so there it is drawn opaque black;
            // older versions go full screen instead.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //ステータスバーの背景を描画
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // ステータスバーは透過しない
            getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
            // requestWindowFeature has to run before setContentView, which is why both branches
            // call it first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_grouplist_main);
        } else {
            // フルスクリーンにする
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //タイトル表示を無くす
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_grouplist_main);
        }

        // 画面遷移をした際のキーを設定する
        Intent intent = getIntent();
        // 階層番号
        KaisoNum = intent.getStringExtra("KaisoNo");
        // 階層コード
        KaisoCode = intent.getStringExtra("KaisoCode");
        // メニューかデバイス登録の設定リストから来たか
        this.stHistory_flg = intent.getStringExtra("histry_flg");

        // 前の画面に戻るボタンを押したとき
        ImageButton leftArrow = (ImageButton) findViewById(R.id.leftArrow);
        // The back arrow, a right swipe on the list and the hardware back key all close this
        // screen with the same slide animation.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overridePendingTransition sets the exit animation and takes effect only when
                // called right after finish or startActivity, so the two calls must stay in this
                // order.
                finish();
                // 右から左にスライド
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });

        // リストを右にスワイプしたときは前の画面に戻る
        listView = (ListView) findViewById(R.id.SectionList);

        // The swipe listener is attached to the list itself, so a right swipe anywhere over the
        // rows closes the screen.
        listView.setOnTouchListener(new OnSwipeTouchListener(GroupList.this) {
            @Override
            public void onSwipeRight() {
                finish();
                // 右から左にスライド
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });

        // 設定終了ボタンを押したとき
        // ダブルクリック対策
        final Button EntryBtn = (Button) findViewById(R.id.EntryBtn);
        // The button stays disabled for the first 500 ms after creation. The Handler is created on
        // the UI thread, so the re-enable runs there.
        EntryBtn.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EntryBtn.setEnabled(true);
            }
        }, 500);
        EntryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RetFlg picks the destination: "0" opens Reg3View, "1" and "2" both open
                // MenuView, and any other value makes the tap do nothing. Each branch passes views
                // and topflg as "0" and finishes this screen.
                if(St_Setting.Loadfunc("RetFlg",con).equals("0")){
                    Intent intent = new Intent(getApplication(), Reg3View.class);
                    // If the target is already in the task, CLEAR_TOP removes the activities above
                    // it and SINGLE_TOP delivers this intent to that instance instead of creating
                    // a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    intent.putExtra("views", "0");
                    intent.putExtra("topflg", "0");
                    startActivity(intent);
                    // This branch finishes without overriding the transition, so the default
                    // animation is used rather than the slide.
                    finish();
                }else if(St_Setting.Loadfunc("RetFlg",con).equals("1")){
                    Intent intent = new Intent(getApplication(), MenuView.class);
                    // setFlags here and addFlags in the "0" branch give the same result, because
                    // the intent is new and carries no flags yet.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    intent.putExtra("views", "0");
                    intent.putExtra("topflg", "0");
                    startActivity(intent);
                    finish();
                    // 右から左にスライド
                    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                }else if(St_Setting.Loadfunc("RetFlg",con).equals("2")){
                    // Same destination, extras and animation as the "1" branch.
                    Intent intent = new Intent(getApplication(), MenuView.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    intent.putExtra("views", "0");
                    intent.putExtra("topflg", "0");
                    startActivity(intent);
                    finish();
                    // 右から左にスライド
                    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                }
            }
        });
    }

    /**
     * 起動初期段階
     */
    @Override
    protected void onStart() {
        // onStart runs each time the screen becomes visible again, so returning here shows the
        // spinner and rebuilds the list from stored data, and level 1 fetches from the server
        // again.
        super.onStart();

        //読み込み画面の表示
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
        // The dialog is shown through the activity's fragment manager under the tag "progress";
        // each start creates a new instance and replaces the field.
        progressDialog.show(((Activity) con).getFragmentManager(), "progress");

        // 各パーツ情報設定に関数に飛ぶ
        LoadSelect(KaisoNum, "Sections_First", "Sections", con);
    }

    /**
     * 各パーツ情報設定
     * <p>
     *     画面ごとに設定内容を読み込み反映する。
     * </p>
     *
     * @param KaisoNo 「フラグ情報（画面指定用）」
     * @param KeyName 「保存キー」
     * @param Jsonkey 「JSONのkey」
     * @param con 「GrouopListのcontext」
     */
    public void  LoadSelect(String KaisoNo, String KeyName, String Jsonkey, Context con){
        // 選択されたクラスの詳細の取得
        Work_ClassInfo = new ArrayList<getSectionSelect_Class>();
        // Reads the saved selection, laid out as {"Sections":{"1":{...},"2":{...}}}. Each entry
        // gets the current level as Kaisoid, its key as No and a "1" checkbox, since everything
        // saved counts as selected. A missing or malformed setting, or a missing field, throws
        // into the empty catch, leaving Work_ClassInfo empty or holding only the entries read
        // before the failure.
        try {
            //JSON全体を取得
            JSONObject jsonObject = new JSONObject(St_Setting.Loadfunc(KeyName, con));
            //指定JSONを取得
            JSONObject employeeObject = jsonObject.getJSONObject(Jsonkey);
            //key値を取得
            Iterator<String> iterator = employeeObject.keys();
            while (iterator.hasNext()) {
                //key値を１つ取得
                String keyStr = iterator.next();
                //key値が取得出来たらオブジェクトをセット
                JSONObject bioObject = employeeObject.getJSONObject(keyStr);
                // List情報の保存
                Work_ClassInfo.add(new getSectionSelect_Class(KaisoNo ,keyStr ,
                                                          bioObject.getString("id") ,
                                                          bioObject.getString("sec_id1") ,
                                                          bioObject.getString("sec_id2") ,
                                                          bioObject.getString("sec_id3") ,
                                                          bioObject.getString("sec_id4") ,
                                                          bioObject.getString("sec_id5") ,
                                                          bioObject.getString("code") ,
                                                          bioObject.getString("name") ,
                                                          bioObject.getString("parent") ,
                                                          bioObject.getString("quake") ,
                                                          bioObject.getString("q_switch") ,
                                                          bioObject.getString("t_switch") ,
                                                          bioObject.getString("quake_overwrite") ,
                                                          bioObject.getString("child_count") ,
                                                          bioObject.getString("regist_datetime") ,
                                                          bioObject.getString("section_auth") ,
                                                          "1"));
            }

        } catch (JSONException e) {}

        // KaisoNo must be a numeric string, because parseInt throws on null or other text. Level 1
        // goes through the server, levels 2 to 5 build straight from "Sections_List" with the
        // parent filter, and any other number builds no list.
        switch (Integer.parseInt(KaisoNo)) {
            case 1:
                // 大カテゴリー取得
                String stJson = St_Setting.JsonfuncLSectionLoad("Sections_List", "id", KaisoNum, con);
                if(stJson.length()==0){
                    stJson = St_Setting.JsonfuncLSectionCode("Sections_First_temp", "id", con);
                }
                try {
                    // When a "GroupCode" is stored, a comma and the first element of the user's
                    // own list from "Sections_First" are appended. A null setting, an empty list
                    // or any other failure throws inside this try and leaves stJson as it was.
                    String getScate = St_Setting.Loadfunc("GroupCode", con);
                    //　ユーザーのグループがある場合
                    if (getScate.length() != 0) {
                        ArrayList<String> libraryArrList = St_Setting.JsonfuncUserSecLoad("Sections_First", "Sections", "id", con);
                        // 既存のカテゴリーと各ユーザーのカテゴリーを結合
                        stJson += "," + libraryArrList.get(0).toString();
                    }
                } catch (Exception e) {
                }

                // The combined string is sent as SecID; the rows are built later, on the UI
                // thread, once the request has finished.
                getSections(stJson, con);
                break;
            case 2:
                // For level N, rows are read from level key "N" with CateNo 1, so only children of
                // KaisoCode appear. For example, KaisoNo "3" with KaisoCode "A1" lists the entries
                // under "Sections"→"3" whose parent is "A1".
                getSectionList(1, "Sections_List", "2", "2", KaisoCode,con);
                break;
            case 3:
                getSectionList(1, "Sections_List", "3", "3", KaisoCode,con);
                break;
            case 4:
                getSectionList(1, "Sections_List", "4", "4", KaisoCode,con);
                break;
            case 5:
                getSectionList(1, "Sections_List", "5", "5", KaisoCode,con);
                break;
        }
    }

    /**
     * 読み込み後、セクションに入っていたら、リストを作成する。
     * @param SecID 選択したメインカテのID
     * @param con コンテキスト
     */
    public boolean getSections(final String SecID, final Context con){
        // エラーチェック用
        Boolean[] flag = {true};

        //　暗号化
        final String stHash = St_Setting.encryptStr("API_SECRET_PLACEHOLDER");

        // The Handler is bound to the thread that calls getSections, normally the UI thread. The
        // worker thread sends the request and waits for it, and the result check and the dialogs
        // run back on that thread.
        final Handler handler = new Handler();
        // スレッド処理（ローディング用）
        new Thread(new Runnable() {

            // The worker thread does only the request and the wait; every view and dialog change
            // happens in the Runnable posted back to the handler's thread.
            @Override
            public void run() {
                // 処理を少し遅らせる
                try {
                    // Pauses 3 ms on the worker thread before building the request; an
                    // interruption is ignored and the request still goes out.
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                }

                // The task gets the application context, while the posted Runnable below still
                // uses the activity context for dialogs and settings.
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // AsyncTaskスレッドを実行
                if(stHistory_flg.equals("1")){
                    // With histry_flg "1", the request uses a different second argument and adds
                    // the group history ID as a seventh argument; otherwise six arguments are
                    // sent. Both variants append "Section/getSection" to the task's base URL.
                    task.execute(task.API_URL()+"Section/getSection", "43", stHash, "Android", St_Setting.Loadfunc("companycode", con),SecID,St_Setting.getGroupHistory_ID("History",con));
                }else {
                    task.execute(task.API_URL()+"Section/getSection", "8", stHash, "Android", St_Setting.Loadfunc("companycode", con),SecID);
                }
                // The wait happens on this worker thread, so the UI stays responsive until the
                // result is posted back.
                task.await();

                // 処理を遅らせた後に実行したい処理を記述する
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A negative task result means the load failed: the flag goes false, an
                        // alert offers one button that closes the screen, and the spinner is
                        // dismissed because no list will be built. Any other value builds the top
                        // level from "Sections_List" with CateNo 0, which then dismisses the
                        // spinner.
                        try {
                            // グループ情報の取得が成功したかのフラグを返す。
                            if(task.get()<0){
                                flag[0] = false;

                                // アラート表示（メッセージ）
                                new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
                                        .setTitle("情報")
                                        .setMessage("グループの読み込みに失敗しました。")
                                        .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                            // Confirming the alert leaves the screen with the same
                                            // slide as the back arrow.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 前の画面に戻る
                                                finish();
                                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                            }
                                        })
                                        .show();

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            else{
                                flag[0] = true;
                                // CateNo 0 takes every entry under level key "1" without a parent
                                // filter; those rows get Kaisoid "2", and a "すべて" row is placed
                                // before them.
                                getSectionList(0, "Sections_List", "1", "1", KaisoCode,con);
                            }
                        } catch (ExecutionException e) {
                            // If reading the task result is interrupted or fails, the error is
                            // only printed, so neither the alert nor the list appears and the
                            // spinner is not dismissed.
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } // post()
                });// post
            } // run()
        }).start(); // スレッド処理（ローディング用）
        return flag[0];
    }


    /**
     * リスト作成
     * <p>
     *     読み込んだデータをもとに、リストを作成する。
     * </p>
     * @param CateNo 「初回用（変更不要）」
     * @param stName 「セッティングされた保存キーの位置を設定」
     * @param Now_stNo 「現在の項目の保存位置」
     * @param Netxtst_No 「次の項目の保存位置」
     * @param KaisoCode 「階層のコード」
     * @param cons 「GrouopListのcontext」
     */
    private void getSectionList(final int CateNo, final String stName, final String Now_stNo, final String Netxtst_No,final String KaisoCode,Context cons){
        try {
            // The Kaisoid stamped on each built row is one more than Now_stNo, for example "3" for
            // Now_stNo "2". For "5" no case matches, so it stays empty.
            String Kaisoid = "";
            // Rows appear in the order they are added: on level 1 the "すべて" row comes first, then
            // the items in the JSON key order.
            List<SectionList> list = new ArrayList<SectionList>();
            switch (Integer.valueOf(Now_stNo)) {
                // Level 1 starts with a synthetic "すべて" row whose Kaisoid is "0"; tapping it
                // selects or clears everything. Its checkbox starts at "0" whatever the saved
                // selection holds.
                case 1:
                    Kaisoid = "2";
                    SectionsItems = new SectionList();
                    SectionsItems.setKaisoid("0");
                    SectionsItems.setNo("0");
                    SectionsItems.setid("0");
                    SectionsItems.setsecid1("0");
                    SectionsItems.setsecid2("0");
                    SectionsItems.setsecid3("0");
                    SectionsItems.setsecid4("0");
                    SectionsItems.setsecid5("0");
                    SectionsItems.setcode("0");
                    SectionsItems.setname("すべて");
                    SectionsItems.setparent("0");
                    SectionsItems.setquake("0");
                    SectionsItems.setq_switch("0");
                    SectionsItems.sett_switch("0");
                    SectionsItems.sett_quake_overwrite("0");
                    SectionsItems.setregist_datetime("0");
                    SectionsItems.setchild_count("0");
                    SectionsItems.setsection_auth("0");
                    SectionsItems.setcheckbox("0");
                    list.add(SectionsItems);
                    break;
                case 2:
                    Kaisoid = "3";
                    break;
                case 3:
                    Kaisoid = "4";
                    break;
                case 4:
                    Kaisoid = "5";
                    break;
            }

            // Expects {"Sections":{levelKey:{itemKey:{fields}}}}. A missing key, a non-object
            // value or a missing field throws JSONException, which skips everything up to the
            // catch, including setting the adapter; the spinner is still dismissed after the
            // catch.
            JSONObject jsonObject = new JSONObject(St_Setting.Loadfunc(stName, cons));
            JSONObject employeeObject = jsonObject.getJSONObject("Sections");
            Iterator<String> iterator = employeeObject.keys();

            while (iterator.hasNext()) {
                String keyStr = iterator.next();
                JSONObject bioObject = employeeObject.getJSONObject(keyStr);
                Iterator<String> iterato = bioObject.keys();
                while (iterato.hasNext()) {
                String keyStrj = iterato.next();
                JSONObject bioJObject = bioObject.getJSONObject(keyStrj);
                // CateNo 0 keeps every item under level key Netxtst_No; any other CateNo also
                // requires the item's parent to equal KaisoCode. Items under other level keys are
                // skipped in both cases.
                if (CateNo == 0) {
                    if(keyStr.equals(Netxtst_No)) {
                        // A fresh SectionList is made for each row. SectionsItems is only a
                        // working reference and ends up pointing at the last row added.
                        SectionsItems = new SectionList();
                        SectionsItems.setKaisoid(Kaisoid);
                        SectionsItems.setNo(keyStr);
                        SectionsItems.setid(bioJObject.getString("id"));
                        SectionsItems.setsecid1(bioJObject.getString("sec_id1"));
                        SectionsItems.setsecid2(bioJObject.getString("sec_id2"));
                        SectionsItems.setsecid3(bioJObject.getString("sec_id3"));
                        SectionsItems.setsecid4(bioJObject.getString("sec_id4"));
                        SectionsItems.setsecid5(bioJObject.getString("sec_id5"));
                        SectionsItems.setcode(bioJObject.getString("code"));
                        SectionsItems.setname(bioJObject.getString("name"));
                        SectionsItems.setparent(bioJObject.getString("parent"));
                        SectionsItems.setquake(bioJObject.getString("quake"));
                        SectionsItems.setq_switch(bioJObject.getString("q_switch"));
                        SectionsItems.sett_switch(bioJObject.getString("t_switch"));
                        SectionsItems.sett_quake_overwrite(bioJObject.getString("quake_overwrite"));
                        SectionsItems.setregist_datetime(bioJObject.getString("regist_datetime"));
                        SectionsItems.setchild_count(bioJObject.getString("child_count"));
                        SectionsItems.setsection_auth(bioJObject.getString("section_auth"));
                        // The row is ticked when any saved entry has the same id: the loop writes
                        // "0" on each mismatch and stops with "1" at the first match. For example,
                        // saved ids [7, 9] against row 9 give "0" then "1", and against row 4 give
                        // "0" twice. An empty selection or an exception gives "0".
                        if (Work_ClassInfo.size()!=0) {
                            try {
                                for(int i =0;i<Work_ClassInfo.size();i++) {
                                    if (Work_ClassInfo.get(i).get_id().equals(bioJObject.getString("id"))) {
                                        SectionsItems.setcheckbox("1");
                                        break;
                                    } else {
                                        SectionsItems.setcheckbox("0");
                                    }
                                }
                            } catch (Exception e){
                                SectionsItems.setcheckbox("0");
                            }
                        } else {
                            SectionsItems.setcheckbox("0");
                        }
                        list.add(SectionsItems);
                    }
                } else if (keyStr.equals(Netxtst_No)) {
                    // Rows whose parent differs from KaisoCode are skipped, so a level opened from
                    // one parent shows none of another parent's children.
                    if(KaisoCode.equals(bioJObject.getString("parent"))) {
                        SectionsItems = new SectionList();
                        SectionsItems.setKaisoid(Kaisoid);
                        SectionsItems.setNo(keyStr);
                        SectionsItems.setid(bioJObject.getString("id"));
                        SectionsItems.setsecid1(bioJObject.getString("sec_id1"));
                        SectionsItems.setsecid2(bioJObject.getString("sec_id2"));
                        SectionsItems.setsecid3(bioJObject.getString("sec_id3"));
                        SectionsItems.setsecid4(bioJObject.getString("sec_id4"));
                        SectionsItems.setsecid5(bioJObject.getString("sec_id5"));
                        SectionsItems.setcode(bioJObject.getString("code"));
                        SectionsItems.setname(bioJObject.getString("name"));
                        SectionsItems.setparent(bioJObject.getString("parent"));
                        SectionsItems.setquake(bioJObject.getString("quake"));
                        SectionsItems.setq_switch(bioJObject.getString("q_switch"));
                        SectionsItems.sett_switch(bioJObject.getString("t_switch"));
                        SectionsItems.sett_quake_overwrite(bioJObject.getString("quake_overwrite"));
                        SectionsItems.setregist_datetime(bioJObject.getString("regist_datetime"));
                        SectionsItems.setchild_count(bioJObject.getString("child_count"));
                        SectionsItems.setsection_auth(bioJObject.getString("section_auth"));
                        // Same id matching as in the CateNo 0 branch, so a saved child stays
                        // ticked when its level is opened again.
                        if (Work_ClassInfo.size()!=0) {
                            try {
                                for(int i =0;i<Work_ClassInfo.size();i++) {
                                    if (Work_ClassInfo.get(i).get_id().equals(bioJObject.getString("id"))) {
                                        SectionsItems.setcheckbox("1");
                                        break;
                                    } else {
                                        SectionsItems.setcheckbox("0");
                                    }
                                }
                            } catch (Exception e){
                                SectionsItems.setcheckbox("0");
                            }
                        } else {
                            SectionsItems.setcheckbox("0");
                        }
                        list.add(SectionsItems);
                    }
                }}
            }
            //　アダプタを作成してリストに設定する
            GRcustomAdapater = new GroupListAdapter(con, 0, list);
            // Each build creates a new adapter that replaces the previous one, and the click
            // handler reads the field, so taps always act on the latest build's rows.
            GRcustomAdapater.notifyDataSetChanged();
            listView.invalidateViews();
            listView.setAdapter(GRcustomAdapater);

            // The listener keeps the "Sections" object from the time the list was built.
            final JSONObject SectionJson = employeeObject;

            // メインカテゴリーリストが押された時の設定。
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                    // The work is posted to the list's queue, so it runs on the UI thread after
                    // the current click dispatch returns and reads each row's checkbox as it
                    // stands at that point.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 選択状態の切り替え
                            try {
                                // A row reading "1" is handled as just selected and any other
                                // value as just cleared; the branches below change Work_ClassInfo
                                // to match.
                                if (GRcustomAdapater.getItem(position).getcheckbox().equals("1")) {
                                    if (GRcustomAdapater.getItem(position).getKaisoid().equals("0")) {
                                        // Every group replaces the selection, so none is held twice.
                                        Work_ClassInfo = new ArrayList<>();
                                        JSONObject jsonChild = new JSONObject();
                                        // Walks every level key of the captured "Sections" object,
                                        // not only the level on screen, so selecting "すべて" stores
                                        // all items of all levels, each with its level key as
                                        // Kaisoid and its item key as No.
                                        Iterator<String> jsonKey = SectionJson.keys();
                                        while (jsonKey.hasNext()) {
                                            String jkey = jsonKey.next();
                                            JSONObject keyobj = SectionJson.getJSONObject(jkey);
                                            jsonChild = new JSONObject();
                                            Iterator<String> jsonKeyChild = keyobj.keys();
                                            while (jsonKeyChild.hasNext()) {
                                                String jkeyChild = jsonKeyChild.next();
                                                JSONObject keyobjChild = keyobj.getJSONObject(jkeyChild);
                                                Work_ClassInfo.add(new getSectionSelect_Class(jkey, jkeyChild,
                                                        keyobjChild.getString("id"),
                                                        keyobjChild.getString("sec_id1"),
                                                        keyobjChild.getString("sec_id2"),
                                                        keyobjChild.getString("sec_id3"),
                                                        keyobjChild.getString("sec_id4"),
                                                        keyobjChild.getString("sec_id5"),
                                                        keyobjChild.getString("code"),
                                                        keyobjChild.getString("name"),
                                                        keyobjChild.getString("parent"),
                                                        keyobjChild.getString("quake"),
                                                        keyobjChild.getString("q_switch"),
                                                        keyobjChild.getString("t_switch"),
                                                        keyobjChild.getString("quake_overwrite"),
                                                        keyobjChild.getString("child_count"),
                                                        keyobjChild.getString("regist_datetime"),
                                                        keyobjChild.getString("section_auth"),
                                                        "1"));
                                            }
                                        }
                                        // Every visible row, including the "すべて" row itself, is
                                        // ticked to show the full selection.
                                        for(int i = 0;i<GRcustomAdapater.getCount();i++) {
                                            GRcustomAdapater.getItem(i).setcheckbox("1");
                                        }
                                        GRcustomAdapater.notifyDataSetChanged();
                                    } else {
                                        // A single row is appended as a new entry that copies the
                                        // row's current fields, with a "1" flag.
                                        Work_ClassInfo.add(new getSectionSelect_Class(GRcustomAdapater.getItem(position).getKaisoid(),
                                                GRcustomAdapater.getItem(position).getNo(),
                                                GRcustomAdapater.getItem(position).getid(),
                                                GRcustomAdapater.getItem(position).getsec_id1(),
                                                GRcustomAdapater.getItem(position).getsec_id2(),
                                                GRcustomAdapater.getItem(position).getsec_id3(),
                                                GRcustomAdapater.getItem(position).getsec_id4(),
                                                GRcustomAdapater.getItem(position).getsec_id5(),
                                                GRcustomAdapater.getItem(position).getcode(),
                                                GRcustomAdapater.getItem(position).getname(),
                                                GRcustomAdapater.getItem(position).getparent(),
                                                GRcustomAdapater.getItem(position).get_quake(),
                                                GRcustomAdapater.getItem(position).getq_switch(),
                                                GRcustomAdapater.getItem(position).gett_switch(),
                                                GRcustomAdapater.getItem(position).getquake_overwrite(),
                                                GRcustomAdapater.getItem(position).getchild_count(),
                                                GRcustomAdapater.getItem(position).getregist_datetime(),
                                                GRcustomAdapater.getItem(position).getsection_auth(),
                                                "1"));
                                        // This only redraws the rows; the tapped row's own
                                        // checkbox value is not changed in this branch.
                                        GRcustomAdapater.notifyDataSetChanged();
                                    }
                                } else {
                                    if (GRcustomAdapater.getItem(position).getKaisoid().equals("0")) {
                                        JSONObject jsonChild = new JSONObject();
                                        Iterator<String> jsonKey = SectionJson.keys();
                                        while (jsonKey.hasNext()) {
                                            String jkey = jsonKey.next();
                                            JSONObject keyobj = SectionJson.getJSONObject(jkey);
                                            jsonChild = new JSONObject();
                                            Iterator<String> jsonKeyChild = keyobj.keys();
                                            while (jsonKeyChild.hasNext()) {
                                                String jkeyChild = jsonKeyChild.next();
                                                JSONObject keyobjChild = keyobj.getJSONObject(jkeyChild);
                                                Work_ClassInfo.add(new getSectionSelect_Class(jkey, jkeyChild,
                                                        keyobjChild.getString("id"),
                                                        keyobjChild.getString("sec_id1"),
                                                        keyobjChild.getString("sec_id2"),
                                                        keyobjChild.getString("sec_id3"),
                                                        keyobjChild.getString("sec_id4"),
                                                        keyobjChild.getString("sec_id5"),
                                                        keyobjChild.getString("code"),
                                                        keyobjChild.getString("name"),
                                                        keyobjChild.getString("parent"),
                                                        keyobjChild.getString("quake"),
                                                        keyobjChild.getString("q_switch"),
                                                        keyobjChild.getString("t_switch"),
                                                        keyobjChild.getString("quake_overwrite"),
                                                        keyobjChild.getString("child_count"),
                                                        keyobjChild.getString("regist_datetime"),
                                                        keyobjChild.getString("section_auth"),
                                                        "0"));
                                            }
                                        }
                                        // Clearing "すべて" unticks every row and ends with an empty
                                        // selection, so the save below writes an empty "Sections"
                                        // object.
                                        for(int i = 0;i<GRcustomAdapater.getCount();i++) {
                                            GRcustomAdapater.getItem(i).setcheckbox("0");
                                        }
                                        Work_ClassInfo = new ArrayList<>();
                                        GRcustomAdapater.notifyDataSetChanged();
                                    } else {
                                        // Only the first entry whose id equals the row's id is
                                        // removed; breaking straight after the removal keeps the
                                        // index loop valid.
                                        for (int i = 0;i<Work_ClassInfo.size();i++){
                                            if(Work_ClassInfo.get(i).get_id().equals(GRcustomAdapater.getItem(position).getid())){
                                                Work_ClassInfo.remove(i);
                                                break;
                                            }
                                        }
                                        GRcustomAdapater.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                // A failure during the toggle is only logged; the save below still
                                // runs with whatever Work_ClassInfo holds by then.
                                Log.d("#deb_（OFF）：", e.toString());
                            }

                            try {
                                //　json全体を保存する為のJsonObject
                                JSONObject jsonPostObject = new JSONObject();

                                JSONObject jsonPostChildObject = new JSONObject();
                                // Entries are renumbered from 1 in list order, so the saved keys
                                // are always "1" to "n" with no gaps. For example, two selected
                                // sections are saved as {"Sections":{"1":{...},"2":{...}}}.
                                // Kaisoid and No are not written, and LoadSelect rebuilds them
                                // from the screen level and these keys.
                                int loopCount = 1;
                                for(int i = 0; i < Work_ClassInfo.size(); i++) {

                                    //　カテゴリー（子）それぞれを保存する為のJsonObject
                                    JSONObject obj = new JSONObject();

                                    obj.put("id", Work_ClassInfo.get(i).get_id());
                                    obj.put("sec_id1", Work_ClassInfo.get(i).get_ssec_id1());
                                    obj.put("sec_id2", Work_ClassInfo.get(i).get_ssec_id2());
                                    obj.put("sec_id3", Work_ClassInfo.get(i).get_ssec_id3());
                                    obj.put("sec_id4", Work_ClassInfo.get(i).get_ssec_id4());
                                    obj.put("sec_id5", Work_ClassInfo.get(i).get_ssec_id5());
                                    obj.put("code", Work_ClassInfo.get(i).get_code());
                                    obj.put("name", Work_ClassInfo.get(i).get_name());
                                    obj.put("parent", Work_ClassInfo.get(i).get_parent());
                                    obj.put("quake", Work_ClassInfo.get(i).get_quake());
                                    obj.put("q_switch", Work_ClassInfo.get(i).get_q_switch());
                                    obj.put("t_switch", Work_ClassInfo.get(i).get_t_switch());
                                    obj.put("quake_overwrite", Work_ClassInfo.get(i).get_quake_overwrite());
                                    obj.put("regist_datetime", Work_ClassInfo.get(i).get_regist_datetime());
                                    obj.put("child_count", Work_ClassInfo.get(i).get_child_count());
                                    obj.put("section_auth", Work_ClassInfo.get(i).get_section_auth());
                                    // Saved under "checkBox", but LoadSelect does not read it and
                                    // flags every restored entry "1".
                                    obj.put("checkBox", Work_ClassInfo.get(i).get_checkbox());

                                    // jsonPostChildObjectにカテゴリー（子）それぞれのJsonObjectをループして入れる
                                    jsonPostChildObject.put(String.valueOf(loopCount), obj);
                                    loopCount++;
                                }
                                // Sectionsタグに上記で作ったjsonPostChildObjectを保存
                                jsonPostObject.put("Sections",jsonPostChildObject);
                                // The whole selection is rewritten on every tap, so the stored
                                // state follows each change without waiting for the finish button.
                                try {
                                    // グループリスト保存
                                    St_Setting.Savefunc(jsonPostObject.toString(),"Sections_First",con);
                                } catch (Exception e) {
                                    Log.d(TAG, "#Exception:", e);
                                }
                            } catch (JSONException e) {
                                // A JSONException while building the object skips the save for
                                // this tap entirely.
                                e.printStackTrace();
                                Log.d("#deb_Err:", e.toString());
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the try, so the spinner shown in onStart is dismissed whether the list
        // was built or parsing failed.
        if (progressDialog != null) {
            //読み込み画面の終了
            progressDialog.dismiss();
        }
    }

    /**
     * The back key finishes with the same slide animation as the arrow. The event is still passed
     * to the superclass and its result is returned, so other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // 戻るボタンを押したとき
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            // 右から左にスライド
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        }
        return super.onKeyDown(keyCode, event);
    }
}
