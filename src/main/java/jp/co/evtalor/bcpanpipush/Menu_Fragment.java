/*
 * Builds the app's main menu after signing the device in, and sends taps on menu rows to the other
 * screens. Control runs as a chain of background requests whose results are posted back to the
 * main thread. A push token check leads to pushMember or getAuth, getAuth leads to getHistory
 * and/or getMenu, and a successful getMenu lets getHistoryList and getMenuFunc fill ItemList and
 * bind the list view. Values stored through St_Setting carry data between the steps, and the
 * static progressDialog is shown near the start of a chain and dismissed near its end. When a
 * familyID is stored, the menu is skipped and the family board opens instead, after the location
 * permission checks.
 */
package jp.co.evtalor.bcpanpipush;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the pull-to-refresh listener. onRefresh restarts the sign-in chain directly and
 * forces the history step, skipping the push token check that the first load goes through.
 */
public class Menu_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    final boolean DEBUG = false;
    /**
     * Log tag for the warnings written when fetching the push token fails, both on the first load
     * and in the retry offered after a failed sign-in.
     */
    final String TAG = "#deb";

    final static boolean PUSH_DEBUG = false;

    /**
     * Found through the activity rather than this fragment's view, and only set on the menu path
     * of onViewStateRestored; the family path returns before it is assigned.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    private MenuListAdapter MenuListAdapter;
    /**
     * Row texts in display order: index 0 is the latest notice line, 1 to 12 are the menu labels
     * and 13 is the version line. getHistoryList and getMenuFunc only append to it, so every
     * reload must start from a new list.
     */
    private ArrayList ItemList = new ArrayList();
    /**
     * Replaced by a fresh MenuArrList for each row while getMenuFunc builds the list, so after a
     * build it only holds the last row made.
     */
    private MenuArrList MEnuListItems = new MenuArrList();

    /**
     * Set by timeOutfnc and set back to null when its wait ends, which is how ticks already posted
     * to the main thread know the wait is over.
     */
    private Timer timer;
    /**
     * Ticks of 100 ms, counted only on the main thread; reaching 60 ends the wait.
     */
    private int count;
    private int delay;
    private int period;

    /**
     * Lets one instance of this fragment send its token through pushMember at most once: onCreate
     * sets it true and the token listener sets it false just before the call.
     */
    private Boolean btokenFlg;
    /**
     * MenuViews and tb are swapped against each other: tb is shown and pulsing while data loads,
     * MenuViews is shown once getMenuFunc has run.
     */
    LinearLayout MenuViews;
    TableLayout tb;

    /**
     * Same value, 1000, as PERMISSIONS_REQUEST_BEACONBANK, so requests made with either code end
     * up in the same case of onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1000;

    /**
     * Static, so one dialog reference is shared by every instance of this fragment; getAuth
     * dismisses any earlier dialog before it shows a new one, and the later steps of a chain
     * dismiss it.
     */
    public static SpinningProgressDialog progressDialog; // 同期処理時ダイアログ

    /**
     * Runs on every creation of the menu: removes the values stored under all of these keys, then
     * stores "0" under NewBordPic and PushFlg, before the bottom bar is made visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each new instance may register its push token once more.
        btokenFlg = true;


        St_Setting.Removefunc("errMes", getActivity());

        St_Setting.Removefunc("Sections_ALL_List", getActivity());
        St_Setting.Removefunc("Sections_First_temp", getActivity());
        St_Setting.Removefunc("Sections_List", getActivity());
        St_Setting.Removefunc("Sections_First", getActivity());
        St_Setting.Removefunc("Sections", getActivity());
        St_Setting.Removefunc("GroupNames", getActivity());
        St_Setting.Removefunc("KAISOFLG", getActivity());

        St_Setting.Removefunc("Statics_List", getActivity());
        St_Setting.Removefunc("Statics_List_Deteal", getActivity());
        St_Setting.Removefunc("Statics_Anser_Deteal", getActivity());

        St_Setting.Removefunc("getReferenceHistory_List", getActivity());
        St_Setting.Removefunc("getReferenceHistory", getActivity());
        St_Setting.Removefunc("getReferenceHistory_List", getActivity());

        St_Setting.Removefunc("getListUnanswered_List", getActivity());

        St_Setting.Removefunc("Family_List", getActivity());
        St_Setting.Removefunc("Members", getActivity());
        St_Setting.Removefunc("getLocation_List", getActivity());

        St_Setting.Removefunc("getHistoryDetail_List", getActivity());
        St_Setting.Removefunc("History_List", getActivity());

        St_Setting.Removefunc("HistoryList", getActivity());
        St_Setting.Removefunc("Anpi_History_List1", getActivity());
        St_Setting.Removefunc("Anpi_History_List2", getActivity());
        St_Setting.Removefunc("Anpi_History_List3", getActivity());
        St_Setting.Removefunc("Anpi_ListBoard_List", getActivity());
        St_Setting.Removefunc("Anpi_FamilyBoard_List", getActivity());
        St_Setting.Removefunc("getHistoryDetail_View", getActivity());

        St_Setting.Savefunc("0","NewBordPic",getActivity());
        St_Setting.Removefunc("Anpi_ListBoard_List", getContext());
        St_Setting.Removefunc("ParentArticleList", getContext());
        St_Setting.Removefunc("ChildArticle", getContext());
        St_Setting.Savefunc("0", "PushFlg", getContext());

        // The bottom navigation is shown on every create. onViewStateRestored hides it again when
        // a familyID is stored. A menu restored on a rebuilt screen (the phone turned) is created
        // before the activity's layout: the bar then keeps the layout's own visibility.
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        if (navView != null) {
            navView.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Only inflates the layout; every view of this screen is looked up later through the activity,
     * not through the view returned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.menu_fragment, container, false);
        return view;

    }

    // 初回レイアウト設定
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs each time this fragment's view is created and picks one of two paths. With a stored
        // familyID it opens the family board and returns; otherwise it clears the list, checks the
        // network and starts the push token check that leads to loading the menu.
        super.onViewStateRestored(savedInstanceState);

        // Both branches set the same window flags; only the status bar colour differs, black from
        // API 30 and the anpi colour below it.
        if (Build.VERSION.SDK_INT >= 30) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        }else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.anpi));
        }


        /**
         *  初回登録していなかった場合で位置情報が取得できた場合に登録画面への表示を切り替える
         */
        try {
            // Any exception thrown anywhere inside this try is caught and ignored, and control
            // then falls through to the menu load below as if no familyID were stored.
            String familyID = St_Setting.FirstLoadfunc("familyID", getContext());
            // A non-empty familyID takes the family path: the bottom bar is hidden and, because
            // the block ends with a return, no menu request is made.
            if (familyID.length() != 0) {

                BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);

                // With fine location granted, the family board opens at once, from a new thread.
                boolean AccessFineLocationAllowed = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                if (AccessFineLocationAllowed) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            familyLocation();
                        }
                    }).start();
                } else {
                    // From API 31 a granted coarse location is accepted as well, again opening the
                    // board from a new thread.
                    if (Build.VERSION.SDK_INT >= 31) {
                        boolean AccessCoarseLocationAllowed = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                        if (AccessCoarseLocationAllowed) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    familyLocation();
                                }
                            }).start();
                        } else {
                            // Neither permission granted: if the system says a rationale should be
                            // shown, the board opens anyway on the current thread without asking;
                            // otherwise both permissions are requested.
                            String[] permissions = {
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                            };

                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                familyLocation();

                            }else{
                                // PERMISSIONS_REQUEST_BEACONBANK equals REQUEST_CODE (both 1000),
                                // so the answer reaches the REQUEST_CODE case of
                                // onRequestPermissionsResult and opens the family board.
                                requestPermissions(
                                        permissions,
                                        PERMISSIONS_REQUEST_BEACONBANK
                                );
                            }
                        }
                    }else {
                        // Below API 31 only fine location is checked and requested; the rationale
                        // case opens the board from a new thread.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    familyLocation();
                                }
                            }).start();
                        } else {
                            String[] permissions = {
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            };
                            requestPermissions(
                                    permissions,
                                    REQUEST_CODE
                            );
                        }
                    }
                }
                return ;
            }
        }catch (Exception ex ){}

        // getHistoryList and getMenuFunc only append to ItemList, so the rows of an earlier load
        // are dropped before this recreated view loads the menu again.
        ItemList = new ArrayList();

        // Wires pull-to-refresh only on the menu path, so onRefresh is only reachable after this
        // point has run at least once.
        mSwipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.Red, R.color.Green, R.color.Blue,R.color.anpi);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        /**
         * Android11以上の場合は毎回登録トークンを削除する
         */
        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30 and above the stored token is removed on every menu load, so the token
            // match in the listener below fails unless the token was stored again in between, and
            // registration through pushMember is taken instead.
            St_Setting.Removefunc("tokens", getContext());
        }

        // 通信環境の設定を取得
        ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline here; then only a notice is shown and no token fetch or request starts.
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        boolean bl = (networkInfo != null && networkInfo.isConnectedOrConnecting());

        if (!bl) {
            // The button only closes the dialog; the refresh listener set above lets the user try
            // again, and onRefresh goes straight to getAuth.
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AwesomeDialogTheme));
            alert.setTitle("情報")
                    .setMessage("通信回線の接続に失敗しました。")
                    .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {

            // The token arrives asynchronously; the completion listener runs on the main thread,
            // which matters because getAuth and pushMember create their Handler on the thread that
            // calls them.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // A failed token fetch is only logged: no request is made and the menu
                            // stays unloaded until a refresh.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            // A menu left (another tab, back) before the token came has no screen
                            // to load.
                            if (!isAdded()) {
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            // Token kept from an earlier registration, compared with the freshly
                            // fetched one below.
                            String strPushToken = St_Setting.Loadfunc("tokens", getContext());


                            /**
                             * 読み込み中の表示としてアニメーションを行う
                             */
                            if (Build.VERSION.SDK_INT >= 25) {
                                // From API 25 the loading table takes the place of the menu layout
                                // while data loads, pulsing between full and 10% opacity;
                                // getMenuFunc swaps the two back at the end of the load.
                                MenuViews = (LinearLayout) getActivity().findViewById(R.id.MenuViws);

                                tb = (TableLayout) getActivity().findViewById(R.id.TableVies);
                                tb.setVisibility(View.VISIBLE);
                                MenuViews.setVisibility(View.GONE);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, .1f);
// アニメーションの時間
                                alphaAnimation.setDuration(500);
// 繰り返し回数
                                alphaAnimation.setRepeatCount(Animation.INFINITE);
// 終了後、前の状態に戻る
                                alphaAnimation.setRepeatMode(Animation.REVERSE);
// アニメーションの開始
                                tb.startAnimation(alphaAnimation);
                            }

                            // A non-empty stored token equal to the fetched one means registration
                            // already happened, so only sign-in runs; otherwise the token is sent
                            // through pushMember first, which then calls getAuth itself.
                            if (strPushToken.equals(token) && strPushToken.length() != 0) {

                                // Connectivity is checked again at this point, after the
                                // asynchronous token fetch, before any request is sent.
                                boolean bl = St_Setting.isNetworkConnected(getContext());

                                if (!bl) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AwesomeDialogTheme));
                                    alert.setTitle("情報")
                                            .setMessage("通信回線の接続に失敗しました。")
                                            .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                    return;
                                }

                                // Android12以上は一定時間待ってから認証する
                                if (android.os.Build.VERSION.SDK_INT >= 31) {
                                    // timeOutfnc makes the same getAuth call after a wait of about
                                    // six seconds (60 ticks of 100 ms).
                                    timeOutfnc();
                                }else {
                                    getAuth(getActivity(), St_Setting.Loadfunc("CompanyCode", getActivity()), St_Setting.Loadfunc("Sv_name", getActivity()), true);
                                }
                            } else {
                                // If this view is rebuilt while the same instance lives, for
                                // example when it comes back from the back stack, the token is not
                                // sent a second time by this instance.
                                if (btokenFlg) {
                                    btokenFlg = false;
                                    pushMember(getContext(), St_Setting.putMemberTokens(token,getContext()));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Waits about six seconds on a fixed-rate timer, then signs in once. Each timer tick only
     * posts to the main thread, so count and timer are read and written there alone. Example: with
     * delay 0 and period 100, ticks fall at 0, 100, ... ms, so the 60th tick lands at about 5.9 s;
     * it cancels the timer and sets it to null, and any tick already posted then finds timer null
     * and does nothing, so getAuth runs exactly once.
     */
    private void timeOutfnc() {
        // ①Timer インスタンス生成
        timer = new Timer();
        // 経過カウント
        count = 0;
        // 初回実行までの遅延時間
        delay = 0;

        // 実行間隔
        period = 100;
        // UIスレッドでタイマー処理を行うためのハンドラ
        final Handler handler = new Handler(Looper.getMainLooper());

        //④タイマースレッド起動
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // UIスレッドを使ってメインループを実行する
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        count++;

                        // 約6秒経過
                        if (count >= 60) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                // A menu left during the wait signs in no more.
                                if (!isAdded()) {
                                    return;
                                }

                                getAuth(getActivity(), St_Setting.Loadfunc("CompanyCode", getActivity()), St_Setting.Loadfunc("Sv_name", getActivity()), true);
                            }
                        }
                    }
                });
            }
        }, delay, period);
    }

    /**
     * Signs in on a worker thread and continues the chain through a Handler created on the calling
     * thread, so the caller needs a Looper; every caller in this class runs on the main thread.
     * With bRoteFlg true it first shows a fresh progress dialog; pushMember passes false because
     * it has already shown one. The result is posted to the caller's own thread, which cannot run
     * it before this method returns, so the returned value is always the initial true.
     */
    public Boolean getAuth(final Context con, final String CompanyCode, final String SV_Code, Boolean bRoteFlg) {
        Boolean[] bflg = {true};
        // The fixed string is passed through St_Setting.encryptStr and sent as the third request
        // argument; getHistory, getMenu and pushMember compute it the same way.
        final String stHash = St_Setting.encryptStr("API_SECRET_PLACEHOLDER");
        // Single-element arrays let the anonymous classes below read and change these values.
        Handler[] handler = {new Handler()};
        final Boolean[] finalBflg = bflg;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bRoteFlg) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // The earlier dialog is dismissed first because the static reference is about
                    // to be replaced, after which that dialog could no longer be reached to
                    // dismiss it.
                    progressDialog = SpinningProgressDialog.newInstance(
                            R.string.connect_title,
                            R.string.connect_Message);
                    progressDialog.show(getActivity().getFragmentManager(), "progress");
                }
                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());
                // After the URL, PostMessageTask receives the value "0", the hash, the platform
                // name and the company and server values loaded by the caller, in this order.
                postMessageTask.execute(postMessageTask.API_URL() + "Negotiate/getAuth", "0", stHash, "Android", CompanyCode, SV_Code);
                // The result is posted to the main thread only after await returns on this worker
                // thread.
                postMessageTask.await();

                handler[0].post(new Runnable() {
                    @Override
                    public void run() {
                        // A menu left or rebuilt (the phone turned) while the request ran has no
                        // screen to show its result on.
                        if (!isAdded()) {
                            return;
                        }
                        try {

                            SharedPreferences loadData = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            // A negative count from get() marks a failed request; zero or more
                            // lets the chain continue.
                            int byteSentCnt = postMessageTask.get();

                            // On failure the user is offered a retry: confirming removes the
                            // stored token, fetches the token again, and then either signs in
                            // again or re-registers through pushMember, depending on whether a
                            // non-empty stored token still matches the fetched one.
                            if (byteSentCnt < 0) {

                                //再度Pushを登録できるように処理してみる
                                try {
                                    // Any exception from building or showing this dialog is
                                    // ignored, so the progress dialog below is still dismissed.
                                    AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AwesomeDialogTheme));
                                    alert.setTitle("情報")
                                            .setMessage("データの読み込みに失敗しました。")
                                            .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    St_Setting.Removefunc("tokens", getContext());

                                                    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                                                    FirebaseMessaging.getInstance().getToken()
                                                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<String> task) {
                                                                    if (!task.isSuccessful()) {
                                                                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                                                        return;
                                                                    }

                                                                    // Get new FCM registration token
                                                                    String token = task.getResult();

                                                                    String strPushToken = St_Setting.Loadfunc("tokens", getContext());

                                                                    if (strPushToken.equals(token) && strPushToken.length() != 0) {
                                                                        getAuth(getActivity(), St_Setting.Loadfunc("CompanyCode", getActivity()), St_Setting.Loadfunc("Sv_name", getActivity()), true);
                                                                    } else {
                                                                        pushMember(getContext(), St_Setting.putMemberTokens(token, getContext()));
                                                                    }
                                                                }
                                                            });
                                                }
                                            }).show();
                                }catch(Exception ex){
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                finalBflg[0] = false;
                            } else {
                                // Hitory_Flg "0", which onRefresh always writes, fetches history
                                // first and getHistory then calls getMenu; any other value goes
                                // straight to getMenu. The lowercase keys companycode and
                                // member_id are read here, separate from the CompanyCode key used
                                // for the sign-in request.
                                String Hitory_Flg = St_Setting.Loadfunc("Hitory_Flg", getActivity());
                                if (Hitory_Flg.equals("0")) {
                                    getHistory(getActivity(), St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()));
                                } else {
                                    getMenu(getActivity(), St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()));
                                }
                                finalBflg[0] = true;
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


        return finalBflg[0];
    }

    /**
     * Requests the notification history and, whatever the outcome, continues with getMenu on the
     * caller's thread. The response is not parsed here: getHistoryList later reads the value
     * stored under "History". If get() throws, neither getMenu nor the dismissal runs. As in
     * getAuth, the returned value is always the initial true.
     */
    public Boolean getHistory(final Context con, final String CompanyCode, final String member_id) {
        Boolean[] bflg = {true};
        final String stHash = St_Setting.encryptStr("API_SECRET_PLACEHOLDER");
        Handler[] handler = {new Handler()};
        final Boolean[] finalBflg = bflg;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());
                postMessageTask.execute(postMessageTask.API_URL() + "History/getHistory", "10", stHash, "Android", CompanyCode,"9", member_id ,"1","1");
                postMessageTask.await();

                handler[0].post(new Runnable() {
                    @Override
                    public void run() {
                        // A menu left or rebuilt (the phone turned) while the request ran has no
                        // screen to show its result on.
                        if (!isAdded()) {
                            return;
                        }
                        try {

                            SharedPreferences loadData = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            int byteSentCnt = postMessageTask.get();

                            // The dialog is dismissed before the menu request when history fails;
                            // getMenu does not show a new one, so that request runs without a
                            // dialog.
                            if (byteSentCnt < 0) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                getMenu(getActivity(), St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()));
                                finalBflg[0] = false;
                            } else {
                                getMenu(getActivity(), St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()));
                                finalBflg[0] = true;
                            }
                        } catch (ExecutionException e) {
                        } catch (InterruptedException e) {
                        }
                    }
                });
            }
        }).start();


        return finalBflg[0];
    }

    /**
     * Requests the menu data. On success getHistoryList builds and binds the list from stored
     * values; on failure a warning is shown and the list is not rebuilt. The progress dialog is
     * dismissed after either outcome, even when get() throws. Returns the initial true, as getAuth
     * does.
     */
    public Boolean getMenu(final Context con, final String CompanyCode, final String member_id) {
        Boolean[] bflg = {true};
        final String stHash = St_Setting.encryptStr("API_SECRET_PLACEHOLDER");
        Handler[] handler = {new Handler()};
        final Boolean[] finalBflg = bflg;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());
                postMessageTask.execute(postMessageTask.API_URL() + "Menu/getMenu", "11", stHash, "Android", CompanyCode, member_id);
                postMessageTask.await();

                handler[0].post(new Runnable() {
                    @Override
                    public void run() {
                        // A menu left or rebuilt (the phone turned) while the request ran has no
                        // screen to show its result on.
                        if (!isAdded()) {
                            return;
                        }
                        try {

                            SharedPreferences loadData = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            int byteSentCnt = postMessageTask.get();

                            if (byteSentCnt < 0) {

                                // The warning asks the user to restart the app with a good
                                // connection and, if the message persists, to register the app
                                // again.
                                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AwesomeDialogTheme));
                                alert.setTitle("警告")
                                        .setMessage("該当する情報が見つかりません。通信環境が良い状態でアプリ再起動をお願いします。" +
                                                "アプリ再起動でも本メッセージが表示される場合は、お手数ですがアプリの再登録をお願いします。")
                                        .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                                finalBflg[0] = true;
                            } else {
                                // con is passed down to getMenuFunc, which casts it to Activity
                                // for the slide transitions; every call of getMenu passes
                                // getActivity(), so the cast holds.
                                getHistoryList("History", con);
                                finalBflg[0] = true;
                            }
                        } catch (ExecutionException e) {
                        } catch (InterruptedException e) {
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }).start();


        return finalBflg[0];
    }

    // 通知コンポーネントの情報取得
    private void getHistoryList(String KeyName, Context con) {
        // Adds row 0 of the menu: the entry keyed "1" under HistoryList in the stored JSON, as its
        // registration time and mail title on two lines. Example:
        // {"HistoryList":{"1":{"regist_datetime":"T","sendmail_title":"S"}}} gives the row
        // "T\r\nS". Any JSON error, such as a missing entry, adds an empty row instead, so the
        // menu labels always start at index 1. getMenuFunc is called either way.
        try {
            String strMesage;
            // jsonパーサーを使って配列に変換
            JSONObject jsonObject = new JSONObject(St_Setting.Loadfunc(KeyName, con));
            JSONObject historyList = jsonObject.getJSONObject("HistoryList");

            JSONObject joHis = historyList.getJSONObject("1");

            strMesage = joHis.getString("regist_datetime") + "\r\n" + joHis.getString("sendmail_title");
            ItemList.add(strMesage);
        } catch (JSONException ex) {
            ItemList.add("");
        }
        getMenuFunc("Menu", con);
    }

    // メニュー画面の各メニューの情報の取得
    private void getMenuFunc(String KeyName, final Context con) {
        // Builds the menu rows from ItemList and the stored menu JSON, binds them, wires row taps,
        // then swaps the loading table for the menu layout. The JSON must hold an object "1" with
        // an "Info" object inside; if either is absent, or any Info key other than the two badges
        // is absent, the catch below skips the build and binding, but the layout swap and the
        // dialog dismissal still run.
        try {
            // jsonパーサーを使って配列に変換
            JSONObject jsonObject = new JSONObject(St_Setting.Loadfunc(KeyName, con));
            JSONObject jso = jsonObject.getJSONObject("1");
            // JSONObjectから指定したkeyでデータを読み取る

            JSONObject jsoInfos = jso.getJSONObject("Info");

            // english_flg "0" gives Japanese labels; any other value gives the same labels with
            // English added. Both sets hold 12 labels in the same order, so row positions are the
            // same in either language.
            String flg = St_Setting.Loadfunc("english_flg", con);

            if (flg.equals("0")) {
                ItemList.add("安否回答");
                ItemList.add("統計一覧");
                ItemList.add("回答一覧");
                ItemList.add("未回答一覧");
                ItemList.add("掲示板");
                ItemList.add("家族掲示板");
                ItemList.add("マイページ");
                ItemList.add("履歴");
                ItemList.add("通知履歴");
                ItemList.add("ヘルプ");

                ItemList.add("管理者 ログイン");
                ItemList.add("PCサイトへ切り替え");
            } else {
                ItemList.add("安否回答\r\nEntry of safety status");
                ItemList.add("統計一覧　Statistics list");
                ItemList.add("回答一覧　Answer list");
                ItemList.add("未回答一覧　Unanswered list");
                ItemList.add("掲示板　　Bulletin board");
                ItemList.add("家族掲示板　Family board");
                ItemList.add("マイページ　My page");
                ItemList.add("履歴　History");
                ItemList.add("通知履歴　Notification history");
                ItemList.add("ヘルプ　help");

                ItemList.add("管理者 ログイン Administrator login");
                ItemList.add("PCサイトへ切り替え Switching to PC site");
            }

            // An empty stored version shows "Ver.0.0.0"; otherwise the number shown comes from
            // getVersionName, not from the stored value.
            String strVer = St_Setting.Loadfunc("version", con);
            if (strVer.equals("")) {
                ItemList.add("Ver.0.0.0");
            } else {
                ItemList.add("Ver." + St_Setting.getVersionName(getContext()));
            }

            // After a reset the list has 14 rows: 0 is the history line, 1 to 12 are the labels (5
            // is the bulletin board, 9 the notification history) and 13 is the version line. Row 5
            // gets badge_board and row 9 gets badge_history, each "0" when its key is absent.
            List<MenuArrList> list = new ArrayList<>();
            for (int i = 0; i < ItemList.size(); i++) {
                MEnuListItems = new MenuArrList();
                MEnuListItems.setListNo(String.valueOf(i));
                MEnuListItems.setItenName(ItemList.get(i).toString());
                MEnuListItems.setappVersion(ItemList.get(i).toString());

                if (i == 5) {
                    try {
                        MEnuListItems.setbadge_board(jsoInfos.getString("badge_board"));
                    }catch (Exception ex){
                        MEnuListItems.setbadge_board("0");
                    }
                }

                if( i == 9){
                    try {
                        MEnuListItems.setbadge_history(jsoInfos.getString("badge_history"));
                    }catch (Exception ex){
                        MEnuListItems.setbadge_history("0");
                    }
                }

                // Rows 1 to 10 carry the shared Info settings; row 0, rows 11 and 12 and the
                // version row 13 do not. Each getString here throws when its key is absent, and
                // that ends the whole build.
                if( i != 0 && i != 11 && i != 12 && i != 13){

                    MEnuListItems.setinfo_id(jsoInfos.getString("info_id"));
                    MEnuListItems.setdisable(jsoInfos.getString("disable"));
                    MEnuListItems.setquake(jsoInfos.getString("quake"));
                    MEnuListItems.setswitch_mode_section(jsoInfos.getString("switch_mode_section"));
                    MEnuListItems.setq_switch(jsoInfos.getString("q_switch"));
                    MEnuListItems.sett_switch(jsoInfos.getString("t_switch"));
                    MEnuListItems.setresendmail_count(jsoInfos.getString("resendmail_count"));
                    MEnuListItems.setresendmail_interval(jsoInfos.getString("resendmail_interval"));
                    MEnuListItems.setview_mode_section(jsoInfos.getString("view_mode_section"));
                    MEnuListItems.setview_disp_statistics(jsoInfos.getString("view_disp_statistics"));
                    MEnuListItems.setview_disp_reference(jsoInfos.getString("view_disp_reference"));
                    MEnuListItems.setview_disp_unanswered(jsoInfos.getString("view_disp_unanswered"));
                    MEnuListItems.setview_disp_board(jsoInfos.getString("view_disp_board"));
                    MEnuListItems.setview_disp_board_family(jsoInfos.getString("view_disp_board_family"));
                    MEnuListItems.setview_disp_history(jsoInfos.getString("view_disp_history"));
                    MEnuListItems.setview_personalinfo(jsoInfos.getString("view_personalinfo"));
                    MEnuListItems.setview_location(jsoInfos.getString("view_location"));
                    MEnuListItems.setpos_insert_flg(jsoInfos.getString("pos_insert_flg"));
                    MEnuListItems.setregist_datetime(jsoInfos.getString("regist_datetime"));

                    // view_personalinfo and view_location are saved on each of these rows, so the
                    // last row written determines the stored values.
                    St_Setting.Savefunc(jsoInfos.getString("view_personalinfo"), "view_personalinfo", con);
                    St_Setting.Savefunc(jsoInfos.getString("view_location"), "view_location", con);
                }
                list.add(MEnuListItems);
            }

            // The list view is found through the activity, like the other views of this screen.
            listView = getActivity().findViewById(R.id.MenuList);

            MenuListAdapter = new MenuListAdapter(con, 0, list);
            MenuListAdapter.notifyDataSetChanged();
            listView.invalidateViews();

            // Bind to our new adapter.
            listView.setAdapter(MenuListAdapter);
            // Each tap is handled in a post to the list view, so the fragment switch runs after
            // the click dispatch has returned.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                //　クリック時の処理
                public void onItemClick(AdapterView<?> parent, final View view, final int pos, final long id) {

                    listView.post(new Runnable() {
                        @Override
                        public void run() {

                            // Fragment管理クラス
                            FragmentManager manager = getActivity().getSupportFragmentManager();


                            // The row id given by the adapter is compared with three view ids
                            // first; only an id matching none of them reaches the position switch,
                            // whose positions follow the row order built above.
                            switch ((int) id) {
                                case R.id.AnpiBtn0:
                                    // The tapped row view is disabled here and re-enabled 1000 ms
                                    // later by the posted runnable; most of the cases below follow
                                    // the same pattern.
                                    view.setEnabled(false);

                                        // popBackStack() removes the top entry and the inclusive
                                        // pop with a null name removes every entry; both are
                                        // queued before the commit below, so the new screen ends
                                        // up as the only back stack entry.
                                        if (manager != null) {
                                            manager.popBackStack();
                                            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        }

                                        Anpi_Fragment questionnaire = new Anpi_Fragment();

                                        FragmentTransaction transaction = manager.beginTransaction();

                                        // アニメーション設定
                                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);

                                        Bundle bundle = new Bundle();
                                        bundle.putString("ViewFlg", "1");
                                        bundle.putString("AnPiHistoryViewFlg","0");
                                        questionnaire.setArguments(bundle);

                                        transaction.replace(R.id.containers, questionnaire);
                                        // This entry is named "GORO", as are the ones for MyPage,
                                        // History and the family board; the list screens below add
                                        // theirs without a name.
                                        transaction.addToBackStack("GORO");
                                        transaction.commit();

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.setEnabled(true);
                                            }
                                        }, 1000);

                                    break;

                                // Starts WebAdmin with views "0" and topflg "0" and applies a
                                // slide transition to the activity passed in as con.
                                case R.id.AnpiBtn1:
                                    view.setEnabled(false);

                                    Intent trans = new Intent(con,WebAdmin.class);
                                    trans.putExtra("views","0");
                                    trans.putExtra("topflg","0");
                                    startActivity(trans);
                                    ((Activity)con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setEnabled(true);
                                        }
                                    }, 1000);
                                    break;

                                case R.id.AnpiBtn2: // 共通URLボタンの処理

                                    // Opens the stored baseurl in whatever app handles ACTION_VIEW
                                    // for that URI.
                                    String strUrl = St_Setting.Loadfunc("baseurl", con);
                                    Uri uri = Uri.parse(strUrl);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                    break;

                                default:
                                    // Positions with no case here (0, 1, 11, 12 and 13) do nothing
                                    // when their id also matched none of the cases above.
                                    switch (pos) {

                                        case 2: //統計一覧

                                            if (manager != null) {
                                                manager.popBackStack();
                                                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }

                                            StaticsFragment statiste = new StaticsFragment();

                                            transaction = manager.beginTransaction();

                                            // アニメーション設定
                                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);

                                            bundle = new Bundle();
                                            bundle.putString("ViewFlg", "1");

                                            statiste.setArguments(bundle);
                                            transaction.replace(R.id.containers, statiste);
                                            transaction.addToBackStack(null);
                                            transaction.commit();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setEnabled(true);
                                                }
                                            }, 1000);
                                            break;

                                        case 3: //回答されたメール一覧

                                            view.setEnabled(false);

                                            if (manager != null) {
                                                manager.popBackStack();
                                                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }

                                            AnswerFragment answer_mail = new AnswerFragment();

                                            transaction = manager.beginTransaction();

                                            // アニメーション設定
                                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);

                                            bundle = new Bundle();
                                            bundle.putString("ViewFlg", "1");


                                            answer_mail.setArguments(bundle);
                                            transaction.replace(R.id.containers, answer_mail);
                                            transaction.addToBackStack(null);
                                            transaction.commit();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setEnabled(true);
                                                }
                                            }, 1000);
                                            break;

                                        case 4: // 未回答一覧


                                            view.setEnabled(false);

                                            if (manager != null) {
                                                manager.popBackStack();
                                                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }

                                            Unanswered_Fragment mailstatiste = new Unanswered_Fragment();

                                            transaction = manager.beginTransaction();

                                            // アニメーション設定
                                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);

                                            bundle = new Bundle();
                                            bundle.putString("ViewFlg", "1");
                                            mailstatiste.setArguments(bundle);

                                            transaction.replace(R.id.containers, mailstatiste);
                                            transaction.addToBackStack(null);
                                            transaction.commit();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setEnabled(true);
                                                }
                                            }, 1000);
                                            break;



                                        case 5: //掲示板


                                            view.setEnabled(false);

                                            if (manager != null) {
                                                manager.popBackStack();
                                                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }

                                            BBSFragment BBSs = new BBSFragment();

                                            transaction = manager.beginTransaction();

                                            // アニメーション設定
                                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);


                                            // BBSFragment receives Board_id "2" and BBSViewFlg "0"
                                            // in addition to ViewFlg "1".
                                            bundle = new Bundle();
                                            bundle.putString("ViewFlg", "1");
                                            bundle.putString("Board_id", "2");
                                            bundle.putString("BBSViewFlg","0");
                                            BBSs.setArguments(bundle);

                                            transaction.replace(R.id.containers, BBSs);
                                            transaction.addToBackStack(null);
                                            transaction.commit();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setEnabled(true);
                                                }
                                            }, 1000);
                                            break;

                                        case 6: //家族掲示板

                                            view.setEnabled(false);


                                            // Same permission flow as the family path of
                                            // onViewStateRestored, except that here the granted
                                            // cases call familyLocation directly on the main
                                            // thread and the request always uses REQUEST_CODE; the
                                            // older-version rationale case still opens the board
                                            // from a new thread.
                                            boolean AccessFineLocationAllowed = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                                            if (AccessFineLocationAllowed) {
                                                familyLocation();
                                            } else {
                                                if (Build.VERSION.SDK_INT >= 31) {
                                                    AccessFineLocationAllowed = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                                                    if (AccessFineLocationAllowed) {
                                                        familyLocation();
                                                    } else {
                                                        String[] permissions = {
                                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                        };
                                                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                                            familyLocation();
                                                        }else{
                                                            requestPermissions(
                                                                    permissions,
                                                                    REQUEST_CODE
                                                            );
                                                        }
                                                    }
                                                }else {
                                                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                familyLocation();
                                                            }
                                                        }).start();
                                                    } else {
                                                        String[] permissions = {
                                                                Manifest.permission.ACCESS_FINE_LOCATION
                                                        };
                                                        requestPermissions(
                                                                permissions,
                                                                REQUEST_CODE
                                                        );
                                                    }
                                                }
                                            }

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setEnabled(true);
                                                }
                                            }, 1000);
                                            break;

                                        case 7: //マイページ

                                            view.setEnabled(false);

                                            if (manager != null) {
                                                manager.popBackStack();
                                                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }

                                            MyPageFragment mypage = new MyPageFragment();

                                            transaction = manager.beginTransaction();

                                            // アニメーション設定
                                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);
                                            bundle = new Bundle();
                                            bundle.putString("ViewFlg", "1");
                                            mypage.setArguments(bundle);
                                            transaction.replace(R.id.containers, mypage);
                                            transaction.addToBackStack("GORO");
                                            transaction.commit();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setEnabled(true);
                                                }
                                            }, 1000);
                                            break;

                                        case 8: //履歴

                                            view.setEnabled(false);

                                            if (manager != null) {
                                                manager.popBackStack();
                                                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }

                                            HistoryFragment history = new HistoryFragment();

                                            transaction = manager.beginTransaction();

                                            // アニメーション設定
                                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);

                                            bundle = new Bundle();
                                            bundle.putString("ViewFlg", "1");

                                            history.setArguments(bundle);
                                            transaction.replace(R.id.containers, history);
                                            transaction.addToBackStack("GORO");
                                            transaction.commit();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setEnabled(true);
                                                }
                                            }, 1000);
                                            break;

                                        case 9:

                                            view.setEnabled(false);


                                            if (manager != null) {
                                                manager.popBackStack();
                                                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }

                                            Notice_Fragment notice = new Notice_Fragment();

                                            transaction = manager.beginTransaction();
                                            bundle = new Bundle();
                                            bundle.putString("ViewFlg", "1");
                                            notice.setArguments(bundle);

                                            // アニメーション設定
                                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);            // 終了アニメーション

                                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);

                                            transaction.replace(R.id.containers, notice);
                                            transaction.addToBackStack(null);
                                            transaction.commit();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setEnabled(true);
                                                }
                                            }, 1000);
                                            break;

                                        case 10:

                                            view.setEnabled(false);

                                            // Help row: WebAdmin again, this time with views "1".
                                            trans = new Intent(con,WebAdmin.class);
                                            trans.putExtra("views","1");
                                            trans.putExtra("topflg","0");
                                            startActivity(trans);
                                            ((Activity)con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setEnabled(true);
                                                }
                                            }, 1000);
                                            break;
                                    }
                            }

                        }
                    });
                }
            });

        } catch (JSONException e) {
        }

        // Runs whether or not the JSON parsed: the loading table is hidden, the menu layout shown
        // and the progress dialog dismissed, so a failed build leaves an empty or earlier list on
        // screen rather than the loading view.
        MenuViews = (LinearLayout) getActivity().findViewById(R.id.MenuViws);

        tb = (TableLayout) getActivity().findViewById(R.id.TableVies);
        tb.setVisibility(View.GONE);
        MenuViews.setVisibility(View.VISIBLE);

        if(progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * Sends the data string built by putMemberTokens and then signs in, always with bRoteFlg
     * false, so the dialog shown here stays up until a later step of the chain dismisses it. A
     * failed send also removes the stored token, so a later token check does not find it and
     * registration is tried again. The request starts 100 ms after show() is called. As in
     * getAuth, the returned value is always the initial true.
     */
    public Boolean pushMember(final Context con, final String stData) {
        Boolean[] bflg = {true};
        final String stHash = St_Setting.encryptStr("API_SECRET_PLACEHOLDER");
        Handler[] handler = {new Handler()};
        final Boolean[] finalBflg = bflg;
        new Thread(new Runnable() {
            @Override
            public void run() {

                progressDialog = SpinningProgressDialog.newInstance(
                        R.string.connect_title,
                        R.string.connect_Message);
                progressDialog.show(getActivity().getFragmentManager(), "progress");

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());
                postMessageTask.execute(postMessageTask.API_URL() + "Member/putMember", "40", stData);
                postMessageTask.await();

                handler[0].post(new Runnable() {
                    @Override
                    public void run() {
                        // A menu left or rebuilt (the phone turned) while the request ran has no
                        // screen to show its result on.
                        if (!isAdded()) {
                            return;
                        }
                        try {

                            SharedPreferences loadData = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            int byteSentCnt = postMessageTask.get();

                            // Either outcome signs in next; only the failure branch drops the
                            // stored token first.
                            if (byteSentCnt < 0) {
                                St_Setting.Removefunc("tokens", con);
                                getAuth(getActivity(), St_Setting.Loadfunc("CompanyCode", getActivity()), St_Setting.Loadfunc("Sv_name", getActivity()), false);
                                finalBflg[0] = false;
                            } else {

                                getAuth(getActivity(), St_Setting.Loadfunc("CompanyCode", getActivity()), St_Setting.Loadfunc("Sv_name", getActivity()), false);
                                finalBflg[0] = true;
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


        return finalBflg[0];
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once and progress is shown by the dialog from getAuth
        // instead. ItemList is replaced before the reload, and Hitory_Flg "0" makes getAuth fetch
        // history before the menu. No token check runs on this path.
        mSwipeRefreshLayout.setRefreshing(false);
        ItemList = new ArrayList();
        St_Setting.Savefunc("0", "Hitory_Flg", getActivity());
        getAuth(getActivity(), St_Setting.Loadfunc("CompanyCode", getActivity()), St_Setting.Loadfunc("Sv_name", getActivity()), true);
    }


    /**
     * Empties the back stack and shows FamilyBBSFragment with ViewFlg "1" and backflg "0", under
     * the back stack name "GORO". It is called from the main thread, from new threads and from the
     * permission callback.
     */
    private void familyLocation() {
        FragmentManager manager = getActivity().getSupportFragmentManager();

        // Both pops are queued, so they run before the transaction committed below.
        if (manager != null) {
            manager.popBackStack();
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FamilyBBSFragment BBSs = new FamilyBBSFragment();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);
        Bundle bundle = new Bundle();
        bundle.putString("ViewFlg", "1");
        bundle.putString("backflg", "0");
        BBSs.setArguments(bundle);

        transaction.replace(R.id.containers, BBSs);
        transaction.addToBackStack("GORO");
        transaction.commit();
    }

    /**
     * Equal to REQUEST_CODE, so a request made with this code is answered in the REQUEST_CODE case
     * below.
     */
    private static final int PERMISSIONS_REQUEST_BEACONBANK = 1000;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read: any answer to a request with code 1000, whether granted or
        // refused, opens the family board.
        switch (requestCode) {
            case REQUEST_CODE:
                familyLocation();
                break;
        }
    }
}
