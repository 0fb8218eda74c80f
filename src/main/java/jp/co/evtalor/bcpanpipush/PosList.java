/*
 * Lets the user pick positions within the chosen groups and keeps the choice in local settings.
 * onStart shows a spinner and calls getPositions, which sends op 9 on a worker thread; on success
 * getPositionList builds the multiple-choice list and checks the rows already saved. Every row tap
 * calls SavePositions, which rewrites Positions_User from the current checks, so the choice is
 * stored before the finish button is pressed. PosItems holds one entry per list row, in row order,
 * tying each row to its group and position id.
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
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所属一覧
 * <p>
 *     選択したグループ（SecCode）の所属を Position/getPosition（op 9、保存キー Positions_List）で取得し、
 *     チェックした所属を Positions_User に {"Positions":{"グループ":{"1":{position_id,label}}}} の形で保存する。
 *     戻り先は RetPosFlg（"0" = Reg3View、"1" = MenuView）。
 * </p>
 */
public class PosList extends Activity {
    //リストの指定
    private ListView listView;

    /**読み込み中のスピナー**/
    private SpinningProgressDialog progressDialog;

    /**
     * Initialised with the activity itself; used as a Context and, in onStart, cast back to
     * Activity.
     */
    private Context con = this;

    /** デバッグ用フラグ **/
    final boolean DEBUG = false;
    /** デバッグタグ **/
    final String TAG = "#deb";

    // 選択したグループのID（カンマ区切り）
    private String SecCode = "";

    // リストの各行（グループのキー、所属ID、所属名）
    private List<String[]> PosItems = new ArrayList<>();

    /**
     * 初期設定
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android5.0以上はステータスバーの色を指定する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //ステータスバーの背景を描画
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // ステータスバーは透過しない
            getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
            // The feature request must come before setContentView in both branches.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_poslist_main);
        } else {
            // フルスクリーンにする
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //タイトル表示を無くす
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_poslist_main);
        }

        // 選択したグループコード
        if (getIntent().getStringExtra("SecCode") != null) {
            // Stays "" when the intent has no SecCode; the empty value is still sent to op 9.
            SecCode = getIntent().getStringExtra("SecCode");
        }

        // 前の画面に戻るボタンを押したとき
        ImageButton leftArrow = (ImageButton) findViewById(R.id.leftArrow);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // 右から左にスライド
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });

        // リストを右にスワイプしたときは前の画面に戻る
        listView = (ListView) findViewById(R.id.PositionList);
        // Each row toggles its own check, and SavePositions reads these check states.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnTouchListener(new OnSwipeTouchListener(PosList.this) {
            @Override
            public void onSwipeRight() {
                finish();
                // 右から左にスライド
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });

        // 行を押したとき：選択を切替えて保存する
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this listener runs, the list has already toggled the tapped row, so
                // the save sees the new state.
                SavePositions();
            }
        });

        // 設定終了ボタンを押したとき
        // ダブルクリック対策
        final Button EntryBtn = (Button) findViewById(R.id.EntryBtn);
        // The button ignores taps for the first 500 ms after onCreate.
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
                // "0" は Reg3View、"1" は MenuView（マイページ）に戻る
                if(St_Setting.Loadfunc("RetPosFlg",con).equals("0")){
                    Intent intent = new Intent(getApplication(), Reg3View.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target in
                    // the task, dropping the activities above it, instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    intent.putExtra("views", "0");
                    intent.putExtra("topflg", "0");
                    startActivity(intent);
                    finish();
                }else if(St_Setting.Loadfunc("RetPosFlg",con).equals("1")){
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
        // Runs on every start, including a return from another app, so the list is fetched again
        // and the checks are re-applied from Positions_User each time.
        super.onStart();

        //読み込み画面の表示
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
        // The dialog is shown through the platform FragmentManager, hence the cast of con back to
        // Activity.
        progressDialog.show(((Activity) con).getFragmentManager(), "progress");

        getPositions(SecCode, con);
    }

    /**
     * 所属一覧の取得（op 9）。取得後にリストを作成する。
     * @param SecID 選択したグループのID（カンマ区切り）
     * @param con コンテキスト
     */
    private void getPositions(final String SecID, final Context con){
        //　暗号化
        final String stHash = St_Setting.encryptStr("API_SECRET_PLACEHOLDER");

        final Handler handler = new Handler();
        // スレッド処理（ローディング用）
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 処理を少し遅らせる
                try {
                    // Only a 3 ms pause; an interruption is ignored.
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                }

                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // SecID goes as one comma-separated string.
                task.execute(task.API_URL()+"Position/getPosition", "9", stHash, "Android", St_Setting.Loadfunc("companycode", con), SecID, "3");
                task.await();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Failure closes the spinner, and the alert's button leaves the
                            // screen; success hands over to getPositionList, which closes the
                            // spinner itself.
                            if(task.get()<0){
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // アラート表示（メッセージ）
                                new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
                                        .setTitle("情報")
                                        .setMessage("所属の読み込みに失敗しました。")
                                        .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 前の画面に戻る
                                                finish();
                                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                            }
                                        })
                                        .show();
                            } else {
                                getPositionList("Positions_List", con);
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
    }

    /**
     * リスト作成
     * <p>
     *     {"Positions":{"グループ":{"1":{"position_id","label"}}}} を一覧にし、
     *     Positions_User にある所属にチェックを付ける。
     * </p>
     * @param stName 「保存キー」
     * @param cons 「PosListのcontext」
     */
    private void getPositionList(String stName, Context cons){
        // Both lists are rebuilt in step, so list row i, labels[i] and PosItems[i] describe the
        // same position; setItemChecked and SavePositions rely on that.
        PosItems = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        try {
            // A parse error stops both loops; rows read before it stay, and the list shows only
            // those.
            JSONObject jsonObject = new JSONObject(St_Setting.Loadfunc(stName, cons));
            JSONObject employeeObject = jsonObject.getJSONObject("Positions");
            Iterator<String> iterator = employeeObject.keys();
            while (iterator.hasNext()) {
                String keyStr = iterator.next();
                JSONObject bioObject = employeeObject.getJSONObject(keyStr);
                Iterator<String> iterato = bioObject.keys();
                while (iterato.hasNext()) {
                    JSONObject bioJObject = bioObject.getJSONObject(iterato.next());
                    // The group key is kept per row so SavePositions can regroup the checked ones.
                    PosItems.add(new String[]{keyStr, bioJObject.getString("position_id"), bioJObject.getString("label")});
                    labels.add(bioJObject.getString("label"));
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "#JSONException:", e);
        }

        // The platform multiple-choice row draws a check box beside each label.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, labels);
        listView.setAdapter(adapter);

        // 選択済みの所属にチェック
        List<String> selected = new ArrayList<>();
        try {
            // Saved ids are matched as strings by position_id alone, so an id listed under two
            // groups is checked in both. Example: saved "12,40" with rows of ids 12, 33 and 40
            // checks rows 0 and 2. If reading the saved value throws, nothing is checked.
            selected = Arrays.asList(St_Setting.JsonfuncPosUserCode("Positions_User", "Positions", "position_id", cons).split(","));
        } catch (Exception e) {
        }
        for (int i = 0; i < PosItems.size(); i++) {
            listView.setItemChecked(i, selected.contains(PosItems.get(i)[1]));
        }

        // A successful load closes the spinner opened in onStart here.
        if (progressDialog != null) {
            //読み込み画面の終了
            progressDialog.dismiss();
        }
    }

    /**
     * チェックされた所属を Positions_User に保存する（グループごとに "1" から番号を振る）。
     */
    private void SavePositions(){
        try {
            // Rows never checked, or checked and then unchecked, read as false.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            JSONObject jsonPostChildObject = new JSONObject();
            // The saved object is rebuilt from scratch on each tap, so unchecked rows drop out.
            for (int i = 0; i < PosItems.size(); i++) {
                if (checked == null || !checked.get(i)) {
                    continue;
                }
                String[] item = PosItems.get(i);
                JSONObject group = jsonPostChildObject.optJSONObject(item[0]);
                if (group == null) {
                    group = new JSONObject();
                    jsonPostChildObject.put(item[0], group);
                }
                JSONObject obj = new JSONObject();
                obj.put("position_id", item[1]);
                obj.put("label", item[2]);
                // Numbers each group's entries from "1" in list order. Example: checked rows (g1,
                // 12), (g2, 33), (g1, 40) save g1 as {"1":12, "2":40} and g2 as {"1":33}, each
                // number holding position_id and label. With nothing checked, {"Positions":{}} is
                // saved.
                group.put(String.valueOf(group.length() + 1), obj);
            }
            JSONObject jsonPostObject = new JSONObject();
            jsonPostObject.put("Positions", jsonPostChildObject);
            // 所属リスト保存
            St_Setting.Savefunc(jsonPostObject.toString(), "Positions_User", con);
        } catch (JSONException e) {
            Log.d(TAG, "#JSONException:", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // 戻るボタンを押したとき
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            // The back key finishes with the left slide before the default handling runs.
            finish();
            // 右から左にスライド
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        }
        return super.onKeyDown(keyCode, event);
    }
}
