/*
 * Displays one delivered message in detail after a chain of three server requests, and can offer a
 * button that opens AnpiHistoryDetealView for it. onCreate reads history_id, sendmail_kbn and
 * views from the intent and calls getMember. Each request runs a PostMessageTask on a new thread
 * and then posts back through a Handler made on the main thread, so getHistory, getHistoryDeteal
 * and getAnpiHistory run in that order on the main thread. The static progressDialog, shown by
 * getMember, is shared by every step and dismissed by whichever step ends the chain. ViewFlg
 * decides whether leaving by the arrow, a right swipe or the back key also brings MenuView to the
 * front.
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
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnpiHistoryDeteal extends FragmentActivity {

    final boolean DEBUG = false;
    final String TAG = "#deb";
    /**
     * Static so every step of the chain and its nested callbacks reach the same dialog; each call
     * to getMember replaces it with a new instance.
     */
    public static SpinningProgressDialog progressDialog;
    /**
     * Copied from the views extra; "1" makes each exit path start MenuView before finishing, and
     * any other value only finishes.
     */
    private String ViewFlg;
    private Context con;

    /**
     * con is set to the activity itself, so helpers and callbacks get an Activity context;
     * getMember casts it to Activity for the fragment manager.
     */
    public AnpiHistoryDeteal() {
        super();
        con = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, so both branches keep that
        // order; Lollipop and later get a black status bar drawn by the app, and older versions go
        // fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.Black));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.anpihistory_deteal);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.anpihistory_deteal);
        }
        // St_Setting.setBadge is called with 0 each time this screen is created.
        St_Setting.setBadge(con, 0);

        ImageButton l_back = (ImageButton) this.findViewById(R.id.leftArrow);

        l_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The arrow stays disabled during the transition and is re-enabled after 1000 ms
                // by the handler below, so a double tap cannot start two transitions.
                v.setEnabled(false);
                // With views "1", MenuView is started with REORDER_TO_FRONT, so an existing
                // instance comes forward with views and topflg set to "0" instead of a new one
                // being stacked; otherwise finish alone returns to the previous activity.
                if (ViewFlg.equals("1")) {
                    Intent _i = new Intent(getApplication(), MenuView.class);
                    _i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    _i.putExtra("views", "0");
                    _i.putExtra("topflg", "0");
                    startActivity(_i);
                    AnpiHistoryDeteal.this.finish();
                    // Called after finish so that this exit plays the slide-left animation.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    AnpiHistoryDeteal.this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                Handler mainHandler = new Handler();
                mainHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        },
                        1000);
            }
        });

        ScrollView sc = this.findViewById(R.id.scview);

        // A right swipe on the scroll view leaves the screen the same way as the left arrow, but
        // without disabling any view.
        sc.setOnTouchListener(new OnSwipeTouchListener(AnpiHistoryDeteal.this) {
            public void onSwipeRight() {
                if (ViewFlg.equals("1")) {
                    Intent _i = new Intent(getApplication(), MenuView.class);
                    _i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    _i.putExtra("views", "0");
                    _i.putExtra("topflg", "0");
                    startActivity(_i);
                    AnpiHistoryDeteal.this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    AnpiHistoryDeteal.this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });

        Intent i = getIntent();
        String history_id = i.getStringExtra("history_id");
        String sendmail_kbn = i.getStringExtra("sendmail_kbn");
        // Every exit path compares ViewFlg with "1", so it has to be set here before the user can
        // leave.
        ViewFlg = i.getStringExtra("views");
        // Starts the request chain; the views are filled later, once the posted callbacks reach
        // getAnpiHistory.
        this.getMember(history_id, sendmail_kbn, con);
    }

    /**
     * First step: shows the progress dialog, then on a worker thread posts Member/getMember with
     * the api key passed through St_Setting.encryptStr and the stored companycode and member_id.
     * If the status read on the main thread is not negative, it moves on to getHistory with the
     * same stored values. Otherwise the chain stops there and only the dialog is dismissed.
     */
    public boolean getMember(
            final String stHistoryID,
            final String kbn,
            final Context con
    ) {

        // A one-element array, so the anonymous callbacks can assign the flag.
        final Boolean[] bflg = {true};
        String apikey = "API_KEY_PLACEHOLDER";
        final String stHash = St_Setting.encryptStr(apikey);
        // Created on the calling thread, which is the main thread when called from onCreate, so
        // handler.post runs the result code where views may be touched.
        final Handler handler = new Handler();
        progressDialog = SpinningProgressDialog.newInstance(
                R.string.connect_title,
                R.string.connect_Message);
        // Uses the platform fragment manager of the activity passed in, so con has to be an
        // Activity.
        progressDialog.show(((Activity) con).getFragmentManager(), "progress");
        new Thread(
                new Runnable() {
                    public void run() {
                        PostMessageTask pmt = new PostMessageTask(con.getApplicationContext());
                        pmt.execute(
                                pmt.API_URL() + "Member/getMember",
                                "12",
                                stHash,
                                "Android",
                                St_Setting.Loadfunc("companycode", con),
                                St_Setting.Loadfunc("member_id", con)
                        );
                        // Called on the worker thread, so any waiting it does stays off the main
                        // thread; the posted code then reads the result with get.
                        pmt.await();
                        handler.post(new Runnable() {
                            //サーバとの接続処理
                            public void run() {
                                try {
                                    SharedPreferences pref = con.getSharedPreferences(
                                            "DataMessage",
                                            Context.MODE_MULTI_PROCESS);
                                    // A negative status counts as failure.
                                    int status = pmt.get();
                                    if (status < 0) {
                                        bflg[0] = false;
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    } else {
                                        bflg[0] = true;
                                        getHistory(
                                                con,
                                                St_Setting.Loadfunc("companycode", con),
                                                St_Setting.Loadfunc("member_id", con),
                                                stHistoryID,
                                                kbn
                                        );
                                    }
                                } catch (ExecutionException e) {
                                    // Errors from get are only printed, and the chain goes no
                                    // further.
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
        ).start();
        return bflg[0];
    }

    /**
     * Second step: posts History/getHistory with the given companycode and member_id and fixed
     * values. It then reads the section_id stored under Sections through
     * St_Setting.JsonfuncLSecPosLoad, builds the detail body with getHisttoryDetealParam and hands
     * it to getHistoryDeteal. Both status branches run the same follow-up and dismiss the dialog;
     * only bflg differs.
     */
    public Boolean getHistory(
            final Context con,
            final String CompanyCode,
            final String member_id,
            final String stHistoryID,
            final String kbn
    ) {
        final Boolean[] bflg = {true};
        String apikey = "API_KEY_PLACEHOLDER";
        final String stHash = St_Setting.encryptStr(apikey);
        // Kept in an array only so the anonymous class can reach it; it is created on the main
        // thread because getHistory is called from getMember's posted callback.
        final Handler[] handler = {new Handler()};
        new Thread(
                new Runnable() {
                    public void run() {
                        PostMessageTask pmt = new PostMessageTask(con.getApplicationContext());
                        pmt.execute(
                                pmt.API_URL() + "History/getHistory",
                                "10",
                                stHash,
                                "Android",
                                CompanyCode,
                                "9",
                                member_id,
                                "1",
                                "1"
                        );
                        pmt.await();
                        handler[0].post(new Runnable() {
                            public void run() {
                                try {
                                    SharedPreferences pref = con.getSharedPreferences(
                                            "DataMessage",
                                            Context.MODE_MULTI_PROCESS);
                                    int status = pmt.get();
                                    if (status < 0) {
                                        bflg[0] = false;
                                        String stSec = St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con);
                                        getHistoryDeteal(getHisttoryDetealParam(stHistoryID, stSec, kbn, con),con);
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    } else {
                                        bflg[0] = true;
                                        String stSec = St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con);
                                        getHistoryDeteal(getHisttoryDetealParam(stHistoryID, stSec, kbn, con),con);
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
                }
        ).start();
        return bflg[0];
    }

    /**
     * Third step: posts the JSON body from getHisttoryDetealParam to
     * HistoryDetail/getHistoryDetail. A negative status shows a warning dialog whose button
     * finishes this activity with the slide-left animation, and dismisses the progress dialog. Any
     * other status lets getAnpiHistory fill the views from the data stored under
     * getHistoryDetail_View.
     */
    public Boolean getHistoryDeteal(
            final String stHistoryDeteal,
            final Context con
    ) {

        final Boolean[] bflg = {true};
        String apikey = "API_KEY_PLACEHOLDER";
        St_Setting.encryptStr(apikey);
        final Handler handler = new Handler();
        new Thread(
                new Runnable() {
                    public void run() {
                        PostMessageTask pmt = new PostMessageTask(con.getApplicationContext());
                        pmt.execute(
                                pmt.API_URL() + "HistoryDetail/getHistoryDetail",
                                "32",
                                stHistoryDeteal
                        );
                        pmt.await();
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    SharedPreferences pref = con.getSharedPreferences("DataMessage",
                                            Context.MODE_MULTI_PROCESS);
                                    int status = pmt.get();

                                    if (status < 0) {
                                        bflg[0] = false;
                                        // The dialog is themed through ContextThemeWrapper with
                                        // AwesomeDialogTheme; show needs con to be an activity
                                        // whose window is still open.
                                        new AlertDialog.Builder(new ContextThemeWrapper(con, R.style.AwesomeDialogTheme))
                                                .setTitle("警告")
                                                .setMessage("配信された後にグループ情報が変更されたため回答できません")
                                                .setPositiveButton(
                                                        R.string.Kakunin,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                AnpiHistoryDeteal.this.finish();
                                                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                                            }
                                                        }
                                                ).show();
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    } else {
                                        // On success the progress dialog is left open for
                                        // getAnpiHistory, which dismisses it after filling the
                                        // views.
                                        getAnpiHistory("getHistoryDetail_View","History",con);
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
                }
        ).start();
        return bflg[0];
    }

    /**
     * Builds the body for getHistoryDeteal as a JSON object with seven keys: apikey, os fixed to
     * Android, companycode and member_id from St_Setting.Loadfunc, and the given history_id,
     * section_id and sendmail_kbn. For example, history_id "15", stSec "3" and kbn "1" give
     * "history_id": "15", "section_id": "3" and "sendmail_kbn": "1". toString(2) pretty-prints
     * with two-space indents. On JSONException it logs through SdLog and returns the empty string
     * it started with.
     */
    private String getHisttoryDetealParam(
            String stHistoryID,
            String stSec,
            String kbn,
            Context con
    ) {
        String str = "";
        try {
            String apikey = "API_KEY_PLACEHOLDER";
            String stHash = St_Setting.encryptStr(apikey);
            JSONObject historyJson = new JSONObject();
            historyJson.put("apikey", stHash);
            historyJson.put("os", "Android");
            historyJson.put("companycode", St_Setting.Loadfunc("companycode", con));
            historyJson.put("member_id", St_Setting.Loadfunc("member_id", con));
            historyJson.put("history_id", stHistoryID);
            // In org.json, put with a null value removes the key, so a null stSec leaves
            // section_id out of the body.
            historyJson.put("section_id", stSec);
            historyJson.put("sendmail_kbn", kbn);
            str = historyJson.toString(2);
        } catch (JSONException e) {
            SdLog.put("Json Error:");
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Fills the views from the JSON string that St_Setting.Loadfunc returns for stName, using the
     * object under CateNum. The keys read are answered, regist_datetime, sendmail_title,
     * sendmail_body, history_id and sendmail_kbn, and answer_datetime unless sendmail_kbn is "0".
     * A missing key throws JSONException, which is printed and skips the remaining steps. The
     * progress dialog is dismissed after either outcome.
     */
    private void getAnpiHistory(final String stName, String CateNum, Context con) {

        try {
            String settings = St_Setting.Loadfunc(stName, con);
            JSONObject m_Jsnall = new JSONObject(settings);
            JSONObject m_Jsn = m_Jsnall.getJSONObject(CateNum);
            // Only answered "1" reveals SendDetealTitle with a fade-in; otherwise it keeps the
            // visibility it has in the layout.
            if (m_Jsn.getString("answered").equals("1")) {
                final TextView sendSpm = (TextView) this.findViewById(R.id.SendDetealTitle);
                final Animation sendSpml = AnimationUtils.loadAnimation(this, R.anim.anpihistory_fadein);
                sendSpm.setVisibility(View.VISIBLE);
                sendSpm.startAnimation(sendSpml);
            }
            final TextView regstDate = (TextView) this.findViewById(R.id.regstDate);
            Animation mimateRG = AnimationUtils.loadAnimation(this, R.anim.anpihistory_fadein);
            regstDate.startAnimation(mimateRG);
            // The stored regist_datetime is reformatted by St_Setting.DatestringToFormat before it
            // is shown.
            regstDate.setText(St_Setting.DatestringToFormat(m_Jsn.getString("regist_datetime")));

            final TextView subject = (TextView) this.findViewById(R.id.subject);
            Animation mimateSB = AnimationUtils.loadAnimation(this, R.anim.anpihistory_fadein);
            subject.startAnimation(mimateSB);
            subject.setText(m_Jsn.getString("sendmail_title"));

            final TextView sendmail_body = (TextView) this.findViewById(R.id.AnpiHistoryText);
            Animation mimateSBL = AnimationUtils.loadAnimation(this, R.anim.anpihistory_fadein);
            // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
            // the body into links, coloured blue by the next line; the mask is applied when
            // setText runs, so it has to be set first.
            sendmail_body.setAutoLinkMask(Linkify.ALL);
            sendmail_body.setLinkTextColor(Color.parseColor("#0000ff"));
            sendmail_body.startAnimation(mimateSBL);
            sendmail_body.setText(m_Jsn.getString("sendmail_body"));

            final String history_id = m_Jsn.getString("history_id");
            final String sendmail_kbn = m_Jsn.getString("sendmail_kbn");

            final Button AnpiHistoryBtn = this.findViewById(R.id.NextBtn);

            // sendmail_kbn "0" never shows the button. For other values, St_Setting.gettimeComp on
            // answer_datetime decides: true hides the button and shows anserlimit, and false
            // reveals the button after 500 ms.
            if (sendmail_kbn.equals("0")) {
                AnpiHistoryBtn.setVisibility(View.GONE);
            } else {

                if (St_Setting.gettimeComp(m_Jsn.getString("answer_datetime"), con)) {
                    AnpiHistoryBtn.setVisibility(View.GONE);
                    TextView an = this.findViewById(R.id.anserlimit);
                    an.setVisibility(View.VISIBLE);
                } else {

                    final Handler mainHandler = new Handler();
                    mainHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    AnpiHistoryBtn.setVisibility(View.VISIBLE);
                                    Animation mimate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anpihistory_fadein);
                                    AnpiHistoryBtn.startAnimation(mimate);
                                    // The click listener is attached only when the button is
                                    // revealed, so a hidden button never has one.
                                    AnpiHistoryBtn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(final View v) {
                                            // The button is locked for 1000 ms against double
                                            // taps; this activity is not finished, so leaving the
                                            // opened screen comes back here.
                                            v.setEnabled(false);
                                            Intent intent = new Intent(getApplicationContext(), AnpiHistoryDetealView.class);
                                            intent.putExtra("views", "0");
                                            intent.putExtra("topflg", "0");
                                            intent.putExtra("history_id", history_id);
                                            intent.putExtra("sendmail_kbn", sendmail_kbn);
                                            AnpiHistoryDeteal.this.startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                                            Handler mainHandler = new Handler();
                                            mainHandler.postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            v.setEnabled(true);
                                                        }
                                                    },
                                                    1000);
                                        }
                                    });
                                }
                            },
                            500);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The back key leaves like the arrow, but here MenuView also gets SINGLE_TOP, so an instance
     * already on top receives the intent instead of a new one being created. The event is still
     * passed on to super.onKeyDown afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (ViewFlg.equals("1")) {
                    Intent _i = new Intent(getApplication(), MenuView.class);
                    _i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    _i.putExtra("views", "0");
                    _i.putExtra("topflg", "0");
                    startActivity(_i);
                    AnpiHistoryDeteal.this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    AnpiHistoryDeteal.this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

}
