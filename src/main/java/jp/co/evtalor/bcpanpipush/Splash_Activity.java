/*
 * Picks the screen the app opens on each start and stores the registration state it needs first.
 * An invitation link with four query pairs is saved and sent to the server with a fresh Firebase
 * messaging token; on success its server, company and code values are stored and the menu opens,
 * and a refusal shows an error and ends the process. Without such a link, a stored Regist of "ON"
 * clears cached lists and opens the menu; otherwise first-launch values from St_Setting are taken
 * over, with a family take-over when a familyID exists, or the main screen opens. On Android 13
 * and later the notification permission is asked first, and onRequestPermissionsResult resumes the
 * route chosen by the request code.
 */
package jp.co.evtalor.bcpanpipush;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

/**
 * Routes through onCreate end by posting one of the three runnables below, directly or after the
 * permission answer, or by the invitation dialog ending the process; each runnable finishes this
 * activity.
 */
public class Splash_Activity extends Activity {
    static final boolean DEBUG = false;
    final boolean DEBUG2 = false;
    final boolean DEBUG3 = false;
    /**
     * Log tag used when the messaging token fetch fails.
     */
    final String TAG = "#deb";

    //------------------------------------------------------------------------------------------//
    //  バージョンコントロール                                                                     //
    //------------------------------------------------------------------------------------------//
    static final boolean NEW_VER = true;
    //------------------------------------------------------------------------------------------//

    private String s_url;
    /**
     * Both this and s_url are read from St_Setting's first-launch store and only used by the
     * take-over steps in onCreate and its token callback.
     */
    private String mobileID;
    /**
     * The activity itself, used as the Context for every St_Setting read and write and passed to
     * pushFamily and putInviteFamily.
     */
    private Context con = this;
    private String PUSH_FLG;
    private String ID_PARAM;

    private static final int REQUEST_MAIN_CODE = 1000;
    private static final int REQUEST_FAMI_CODE = 1001;
    /**
     * The permission codes share values with the two activity request codes;
     * onRequestPermissionsResult checks only these two, sending MAIN to the menu and FAMI to the
     * main screen.
     */
    private static final int PERMISSIONS_REQUEST_MAIN_PUSH = 1000;
    private static final int PERMISSIONS_REQUEST_FAMI_PUSH = 1001;


    /**
     * Opens MainActivity with views and topflg both "0", reusing a running instance through
     * FLAG_ACTIVITY_REORDER_TO_FRONT, and finishes the splash so Back does not return to it.
     */
    private class MainActivityHandler implements Runnable {
        public void run() {
            Intent intent = new Intent(Splash_Activity.this.getApplication(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("views", "0");

            intent.putExtra("topflg", "0");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reset before the main screen: stores the result of St_Setting.encryptStr under HASH_CODE,
     * empties the DataMessage preferences, then posts MainActivityHandler 2 ms later so the switch
     * happens after this runnable returns.
     */
    private class MAinHandler implements Runnable {
        public void run() {

            onPause();

            String stcode = St_Setting.encryptStr("HASH_KEY_PLACEHOLDER");
            St_Setting.Savefunc(stcode, "HASH_CODE", con);

            SharedPreferences DtMessage = getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
            // commit() writes synchronously, so the emptied DataMessage store is written before
            // MainActivity is started.
            DtMessage.edit().clear().commit();

            new Handler().postDelayed(new Splash_Activity.MainActivityHandler(), 2);
        }
    }

    /**
     * Same as MainActivityHandler but opens MenuView, and applies the slide_in_right and
     * slide_out_right animations to the switch after finish().
     */
    private class MENUActivityHandler implements Runnable {
        public void run() {

            Intent intent = new Intent(Splash_Activity.this.getApplication(), MenuView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("views", "0");

            intent.putExtra("topflg", "0");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 21 the status bar is drawn in R.color.anpi; older versions get a full-screen
        // window instead. In both branches requestWindowFeature must come before setContentView,
        // or Android throws.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.anpi));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.splash_activity);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.splash_activity);
        }


        // PUSH　チャネル必須--通知を使用する為必要
        createNotificationChannel();

        //アイコンの未読件数表示をクリア
        St_Setting.setBadge(con, 0);

        //URLがきたかどうかの判定
        Uri uri = getIntent().getData();
        // An invitation link carries four parameters with values (companycode, invite_key, server,
        // code); any other link starts the app as a plain launch does.
        if (null != uri && uri.isHierarchical() == true
                && getIntent().getDataString().matches("[^?]*\\?([^&=]+=[^&]+&){3}[^&=]+=[^&]+.*")) {
            // The whole link is kept under AnpiCall because SaveFmily reads it back after the
            // server accepts the invitation.
            String s_DeepLink = getIntent().getDataString();
            St_Setting.Savefunc(s_DeepLink, "AnpiCall", con);

            putInviteFamilyRegist(s_DeepLink);

        }else{

            // Each successful registration path stores "ON" here, so this value decides whether a
            // start is treated as already registered.
            String strRegist = St_Setting.Loadfunc("Regist", con);

            if (!strRegist.equals("ON")){

                //初回起動・・・・１回目のみ・・・・true
                boolean blo = St_Setting.FirstPreChk();

                //2回目以降起動・・・・・・false
                if (blo==false) {

                    // Android 13 (API 33) made notifications a runtime permission. When it is
                    // missing, the request is made and onRequestPermissionsResult posts
                    // MAinHandler for either answer, so the route does not depend on the grant.
                    if (Build.VERSION.SDK_INT >= 33) {

                        boolean bNtfy = ContextCompat.checkSelfPermission(getApplicationContext()
                                , Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                        if(bNtfy==false){
                            String[] permissions={Manifest.permission.POST_NOTIFICATIONS};
                            requestPermissions(permissions,PERMISSIONS_REQUEST_FAMI_PUSH);
                        }else{
                            //通知有効である
                            new Handler().postDelayed(new Splash_Activity.MAinHandler(), 100);
                        }

                    }else{
                        new Handler().postDelayed(new Splash_Activity.MAinHandler(), 100);
                    }
                    // Returning here keeps the first-launch take-over below from running on later
                    // starts.
                    return;
                }

                //初回起動のみ。家族招待された場合の初回起動。
                try {
                    // A non-empty familyID in the first-launch store marks an install set up for a
                    // family member, which is taken over with a fresh messaging token.
                    String stfamilyID = St_Setting.FirstLoadfunc("familyID", con);
                    if (stfamilyID.length() != 0) {

                        if ( Build.VERSION.SDK_INT >= 30 ){
                            // フェッチ前に、デバイストークンを消す。
                            St_Setting.Removefunc("device_token", con);
                        }
                        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                        // getToken completes asynchronously; onCreate returns right after the
                        // listener is added, and the callback finishes the take-over on the main
                        // thread.
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // Without a token the take-over goes on with an empty one, so the
                                // start still moves on to the menu.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                }

                                // Get new FCM registration token
                                String token = task.isSuccessful() ? task.getResult() : "";
                                try {
                                    St_Setting.Savefunc(token, "device_token", con);
                                    St_Setting.Savefunc(stfamilyID, "familyID", con);

                                    St_Setting.Savefunc(stfamilyID, "family_id", con);


                                    s_url = St_Setting.FirstLoadfunc("s_url", con);
                                    mobileID = St_Setting.FirstLoadfunc("mobileID", con);


                                    String[] uArr = s_url.split(Pattern.quote("/"));
                                    String[] idArr = uArr[2].split(Pattern.quote("."));

                                    St_Setting.Savefunc(stfamilyID, "member_id", con);

                                    St_Setting.Savefunc(idArr[0], "Sv_name", con);
                                    St_Setting.Savefunc(uArr[4], "CompanyCode", con);
                                    St_Setting.Savefunc(s_url, "baseurl", con);
                                    St_Setting.Savefunc("ON", "Regist", con);
                                    St_Setting.Savefunc(stfamilyID, "familyID", con);

                                    // The string St_Setting.putFamilyTokens returns for the token
                                    // is posted by pushFamily, which opens the menu when the
                                    // server answers.
                                    pushFamily(con, St_Setting.putFamilyTokens(token, con));
                                } catch (Exception err) {
                                    // Rollback: the familyID is also dropped from the first-launch
                                    // store, so a later first-launch check finds none; the keys
                                    // saved above are cleared and the start falls back to the main
                                    // screen.
                                    St_Setting.FirstRemovefunc("familyID", con);

                                    St_Setting.Removefunc("family_id", con);
                                    St_Setting.Removefunc("familyID", con);
                                    St_Setting.Removefunc("Sv_name", con);
                                    St_Setting.Removefunc("CompanyCode", con);
                                    St_Setting.Removefunc("baseurl", con);
                                    St_Setting.Removefunc("Regist", con);

                                    if (Build.VERSION.SDK_INT >= 33) {

                                        boolean bNtfy = ContextCompat.checkSelfPermission(getApplicationContext()
                                                , Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                                        if(bNtfy==false){
                                            String[] permissions={Manifest.permission.POST_NOTIFICATIONS};
                                            requestPermissions(permissions,PERMISSIONS_REQUEST_FAMI_PUSH);
                                        }else{
                                            //通知有効である
                                            new Handler().postDelayed(new Splash_Activity.MAinHandler(), 100);
                                        }

                                    } else {
                                        new Handler().postDelayed(new Splash_Activity.MAinHandler(), 100);
                                    }

                                }
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    // Failures outside the callback, such as in FirstLoadfunc, are only logged,
                    // and the plain take-over below runs instead.
                    Log.d("#deb", "Exception：" + e.toString());
                }
                // Plain first launch: the same URL split as the family path, but member_id is the
                // first-launch mobileID, and the route ends in the menu with the history flag off.
                try {
                    s_url = St_Setting.FirstLoadfunc("s_url", con);
                    mobileID = St_Setting.FirstLoadfunc("mobileID", con);

                    String[] uArr = s_url.split(Pattern.quote("/"));
                    String[] idArr = uArr[2].split(Pattern.quote("."));

                    St_Setting.Savefunc(mobileID, "member_id", con);
                    St_Setting.Savefunc(idArr[0], "Sv_name", con);
                    St_Setting.Savefunc(uArr[4], "CompanyCode", con);
                    St_Setting.Savefunc(s_url, "baseurl", con);
                    St_Setting.Savefunc("ON", "Regist", con);
                    //履歴フラグのオフ
                    St_Setting.Savefunc("0", "Hitory_Flg", con);

                    if (Build.VERSION.SDK_INT >= 33) {

                        boolean bNtfy = ContextCompat.checkSelfPermission(getApplicationContext()
                                , Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                        if(bNtfy==false){
                            String[] permissions={Manifest.permission.POST_NOTIFICATIONS};
                            requestPermissions(permissions,PERMISSIONS_REQUEST_MAIN_PUSH);
                        }else{
                            //通知有効である
                            new Handler().postDelayed(new Splash_Activity.MENUActivityHandler(), 200);
                        }

                    }else{
                        new Handler().postDelayed(new Splash_Activity.MENUActivityHandler(), 200);
                    }

                } catch (Exception err) {

                    // Undoes the partial save, Regist included, so the next start goes through
                    // this unregistered branch again, then falls back to the main screen.
                    St_Setting.Removefunc("member_id", con);
                    St_Setting.Removefunc("Sv_name", con);
                    St_Setting.Removefunc("CompanyCode", con);
                    St_Setting.Removefunc("baseurl", con);

                    St_Setting.Removefunc("Regist", con);

                    if (Build.VERSION.SDK_INT >= 33) {

                        boolean bNtfy = ContextCompat.checkSelfPermission(getApplicationContext()
                                , Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                        if(bNtfy==false){
                            String[] permissions={Manifest.permission.POST_NOTIFICATIONS};
                            requestPermissions(permissions,PERMISSIONS_REQUEST_FAMI_PUSH);
                        }else{
                            //通知有効である
                            new Handler().postDelayed(new Splash_Activity.MAinHandler(), 100);
                        }

                    }else{
                        new Handler().postDelayed(new Splash_Activity.MAinHandler(), 100);
                    }
                }

            }else{

                // メニュー遷移前に、関連データを削除しておく。
                St_Setting.Removefunc("History", con);
                St_Setting.Removefunc("Members", con);
                St_Setting.Removefunc("Sections", con);
                St_Setting.Removefunc("Positions", con);
                St_Setting.Removefunc("Sections_First", con);
                St_Setting.Removefunc("Mamber_User", con);
                St_Setting.Removefunc("Sections_User", con);
                St_Setting.Removefunc("Positions_User", con);

                St_Setting.Removefunc("Sections_List", con);
                St_Setting.Removefunc("Positions_List", con);

                St_Setting.Removefunc("MemberList", con);
                St_Setting.Removefunc("Sections_ALL_List", con);

                St_Setting.Removefunc("tel_item", con);

                St_Setting.Removefunc("hist_0", con);

                St_Setting.Removefunc("item_pref_flg", con);

                //避難場所　メール・リプライ
                St_Setting.Removefunc("item_sendmail_location", con);
                St_Setting.Removefunc("item_member_name", con);
                St_Setting.Removefunc("tel_item", con);

                //アンケート
                St_Setting.Removefunc("prif_item", con);
                St_Setting.Removefunc("city_item", con);
                St_Setting.Removefunc("town_item", con);
                St_Setting.Removefunc("Messages_item", con);

                St_Setting.Removefunc("item_Latitude", con);
                St_Setting.Removefunc("item_Longitude", con);


                St_Setting.Removefunc("History_List", con);
                St_Setting.Removefunc("HistoryList", con);
                St_Setting.Savefunc("0", "Hitory_Flg", con);
                St_Setting.Removefunc("Anpi_History_List1", con);
                St_Setting.Removefunc("Anpi_History_List2", con);
                St_Setting.Removefunc("Anpi_History_List3", con);
                St_Setting.Removefunc("Anpi_ListBoard_List", con);
                St_Setting.Removefunc("Anpi_FamilyBoard_List", con);
                St_Setting.Removefunc("getHistoryDetail_View", con);
                St_Setting.Removefunc("errMes", con);

                // Same permission step as the unregistered branch, but with the MAIN code, so
                // either answer opens the menu.
                if (Build.VERSION.SDK_INT >= 33) {

                    boolean bNtfy = ContextCompat.checkSelfPermission(getApplicationContext()
                            , Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                    if(bNtfy==false){
                        String[] permissions={Manifest.permission.POST_NOTIFICATIONS};
                        requestPermissions(permissions,PERMISSIONS_REQUEST_MAIN_PUSH);
                    }else{
                        //通知有効である
                        new Handler().postDelayed(new Splash_Activity.MENUActivityHandler(), 200);
                    }

                }else{
                    new Handler().postDelayed(new Splash_Activity.MENUActivityHandler(), 200);
                }

                // The registered start stores "***" under family_id_end, while the invitation path
                // stores "*". This runs before any posted runnable, since those wait for onCreate
                // to return on the main thread.
                St_Setting.Savefunc("***", "family_id_end", con);

            }
        }
    }


    /**
     * Registers the high-importance channel with vibration, blue light, public lock-screen content
     * and the default notification sound. Creating a channel whose id already exists keeps the
     * user's changed settings, so this can run on each start.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        String channelId = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.default_notification_channel_name);
            String des = getString(R.string.default_notification_channel_description);
            NotificationChannel channel = new NotificationChannel(channelId,name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(des);
            // Alternating off and on times in ms: wait 0, then three 200 ms buzzes with 100 ms
            // gaps, 800 ms in all.
            channel.setVibrationPattern(new long[]{0, 200, 100, 200, 100, 200});
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts stData to Family/putFamily with op "40" on a worker thread, then returns to the
     * calling thread through handler_Sub to open the menu. The Handler binds to the calling
     * thread's Looper, so this must be called from such a thread; the token callback runs on the
     * main thread.
     */
    public Boolean pushFamily(final Context con, final String stData) {

        Boolean[] bflg = new Boolean[1];
        bflg[0] = true;

        St_Setting.encryptStr("HASH_KEY_PLACEHOLDER");

        final Handler[] handler_Sub = new Handler[1];
        handler_Sub[0] = new Handler();
        Thread Th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());
                postMessageTask.execute(postMessageTask.API_URL() + "Family/putFamily", "40", stData);
                // await() runs on the worker before switching back, so get() on the main thread
                // comes after it.
                postMessageTask.await();

                handler_Sub[0].post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                            Integer iResult;
                            iResult = postMessageTask.get();

                            // A negative code marks a failed request; both outcomes open the menu
                            // and only bflg differs.
                            if (iResult < 0) {
                                new Handler().postDelayed(new Splash_Activity.MENUActivityHandler(), 100);
                                // エラー時に入れる
                                bflg[0] = false;
                            } else {
                                new Handler().postDelayed(new Splash_Activity.MENUActivityHandler(), 100);
                                bflg[0] = true;
                            }

                        } catch (
                                ExecutionException e) {
                            e.printStackTrace();
                        } catch (
                                InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        Th.start();

        return bflg[0];
    }

    /**
     * Same worker-thread pattern as pushFamily, with InviteFamily/postInviteFamily and op "41",
     * but here the answer decides the route: a negative code shows an error whose button ends the
     * process, and any other result stores the link's values through SaveFmily.
     */
    public Boolean putInviteFamily(final Context con, final String stData) {

        Boolean[] bflg = new Boolean[1];
        bflg[0] = true;

        St_Setting.encryptStr("HASH_KEY_PLACEHOLDER");

        final Handler[] handler_Sub = new Handler[1];
        handler_Sub[0] = new Handler();
        Thread Th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                PostMessageTask postMessageTask = new PostMessageTask(con.getApplicationContext());
                postMessageTask.execute(postMessageTask.API_URL() + "InviteFamily/postInviteFamily", "41", stData);
                postMessageTask.await();

                handler_Sub[0].post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                            Integer iResult;
                            iResult = postMessageTask.get();

                            // 否の場合、メッセージを表示して終了。
                            if (iResult < 0) {
                                DialogInterface.OnClickListener onAppButtonClickListener
                                        = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Ends the app process from the dialog button. Regist has
                                        // not been set by then, so the next plain start goes
                                        // through the unregistered branch.
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        return;
                                    }
                                };
                                St_Setting.showError(con, "登録情報が見つかりませんでした。", onAppButtonClickListener);
                                bflg[0] = false;
                            } else {
                                SaveFmily();
                                bflg[0] = true;
                            }

                        } catch (
                                ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        Th.start();

        return bflg[0];
    }

    /**
     * Pattern.quote is needed because "?" and "." are regex metacharacters. Example:
     * "...?companycode=A&invite_key=K&server=s1.example.jp&code=C" gives sv_DeepLink3
     * ["companycode","A"], sv_DeepLink4 ["invite_key","K"] and sv_DeepLink5
     * ["server","s1.example.jp"]. Values are taken by position, not by name; the pattern check in
     * onCreate ensures four pairs with non-empty values, so index [1] exists.
     */
    private void putInviteFamilyRegist(String s_DeepLink) {

        String[] sv_DeepLink = s_DeepLink.split(Pattern.quote("?"));
        String[] sv_DeepLink2 = sv_DeepLink[1].split(Pattern.quote("&"));
        String[] sv_DeepLink3 = sv_DeepLink2[0].split(Pattern.quote("="));
        String[] sv_DeepLink4 = sv_DeepLink2[1].split(Pattern.quote("="));
        String[] sv_DeepLink5 = sv_DeepLink2[2].split(Pattern.quote("="));
        String[] sv_DeepLink6 = sv_DeepLink5[1].split(Pattern.quote("."));


        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // Without a token the invitation is still sent (with an empty one), so the
                // start moves on to the menu or the server's refusal.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                }

                // Get new FCM registration token
                String token = task.isSuccessful() ? task.getResult() : "";
                St_Setting.Savefunc(token, "device_token", con);
                St_Setting.Savefunc("*", "family_id_end", con);

                // Arguments go by position: the second pair's value comes first, then the first
                // pair's value, then the token.
                putInviteFamily(con, St_Setting.putInviteFamily(sv_DeepLink4[1], sv_DeepLink3[1], token, con));

            }
        });
    }

    /**
     * Rereads the link saved under AnpiCall instead of taking it as a parameter, so it depends on
     * onCreate having stored it before the invitation was sent. Example: server "s1.example.jp"
     * gives Sv_name "s1".
     */
    private void SaveFmily() {

        String s_param = St_Setting.Loadfunc("AnpiCall", con);
        String[] sv_parameters_ = s_param.split(Pattern.quote("?"));
        String[] sv_param = sv_parameters_[1].split(Pattern.quote("&"));
        String[] sv_param1 = sv_param[0].split(Pattern.quote("="));         //companycode
        // Pairs are taken by position as in putInviteFamilyRegist: index 2 is the server and index
        // 3 the code, while the invite key at index 1 is skipped.
        String[] sv_param2 = sv_param[2].split(Pattern.quote("="));
        String[] sv_param3 = sv_param[3].split(Pattern.quote("="));         //code

        String s_serverurl = sv_param2[1];
        String[] idArr = s_serverurl.split(Pattern.quote("."));

        St_Setting.Savefunc(idArr[0], "Sv_name", con);
        St_Setting.Savefunc(sv_param1[1], "companycode", con);       //（大文字小文字を区別しない）
        St_Setting.Savefunc(sv_param3[1], "CompanyCode", con);       //（大文字小文字を区別する）
        // The link's server is not taken as the base URL: the API server's own answer (op 0, which
        // checks the server and code when the menu starts) stores it.
        St_Setting.Removefunc("baseurl", con);
        // With Regist at "ON", the next start takes the registered branch of onCreate.
        St_Setting.Savefunc("ON", "Regist", con);

        //進数選択画面に戻る。
        new Handler().postDelayed(new Splash_Activity.MENUActivityHandler(), 100);
    }
    /**
     * Either answer leads to the same screen, so a denial only loses notifications. An empty
     * grantResults, which Android passes when the request is interrupted, also takes the else
     * branch. Other codes do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 権限の確認後、画面を移行する。
        switch (requestCode) {
            case PERMISSIONS_REQUEST_MAIN_PUSH:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Splash_Activity.MENUActivityHandler(), 200);
                } else {
                    //権限がない場合、メニュー画面へ移行。
                    new Handler().postDelayed(new Splash_Activity.MENUActivityHandler(), 200);
                    return;
                }
                break;

            case PERMISSIONS_REQUEST_FAMI_PUSH:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Splash_Activity.MAinHandler(), 100);
                } else {
                    new Handler().postDelayed(new Splash_Activity.MAinHandler(), 100);
                    return;
                }
                break;


        }
    }
}
