/*
 * Shows the answer screen for one safety-check or survey delivery and sends the member's answer.
 * On start it works out which delivery to show, from its arguments or from the stored "History"
 * values, and clears the scratch keys that collect the answer. It then chains two server calls:
 * getMember, then getHistoryDeteal, whose stored reply getList turns into typed rows for
 * AnpiAnswerAdapter. Each call runs on a new thread, blocks on PostMessageTask.await, and posts
 * the outcome back through a Handler made on the UI thread, which checks isAdded before touching
 * views. The 現在地 button looks up the last known position and asks the server for an address, and
 * 送信 checks the required rows, builds the answer JSON and posts it.
 */
package jp.co.evtalor.bcpanpipush;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安否回答・アンケート回答画面。
 * Arguments: ViewFlg ("0" hides the back arrow), AnPiHistoryViewFlg ("0" = the delivery stored in
 * "History", back pops MenuView's stack; "1" = history_id / sendmail_kbn from the arguments, back
 * finishes the host AnpiHistoryDetealView).
 * Chain: op 12 Member/getMember → op 23 HistoryDetail/getHistoryDetail → rows for AnpiAnswerAdapter.
 * 現在地 runs op 24 Location/getLocation; 送信 posts op 25 Reference/postReference.
 */
public class Anpi_Fragment extends Fragment {

    final boolean DEBUG = false;
    final String TAG = "#deb";

    /**
     * One progress dialog at a time: showProgress replaces it and dismissProgress nulls it, so
     * calling dismiss again later does nothing.
     */
    public static SpinningProgressDialog progressDialog;

    /**
     * Only this request code is handled in onRequestPermissionsResult; results for other codes are
     * ignored.
     */
    private static final int REQUEST_LOCATION = 1001;

    private View layout;
    private ListView listView;
    private AnpiAnswerAdapter anpiAnswerAdapter;
    /**
     * The rows the list shows, which checkRequired and getReferenceParam also read. getList
     * replaces the list object and hands that same object to the new adapter, so edits made
     * through the adapter are seen here.
     */
    private List<AnpiArrList> objects = new ArrayList<>();

    private String ViewFlg = "0";
    private String AnPiHistoryViewFlg = "0";
    /**
     * history_id and sendmail_kbn identify the delivery; after onActivityCreated they are never
     * null, only possibly "".
     */
    private String history_id = "";
    private String sendmail_kbn = "";
    /**
     * Filled only by getList from the reply's History object, so they stay "" when op 23 fails; in
     * that case the send button never becomes visible.
     */
    private String disaster_id = "";
    private String sendmail_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that every later view lookup goes through this fragment's own layout.
        layout = inflater.inflate(R.layout.anpi_fragment, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The status bar is black on API 30 and up, and the anpi colour below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        } else {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.anpi));
        }

        // If getArguments is null the exception is swallowed and the defaults "0" stay, so the
        // delivery is taken from the stored History values.
        try {
            Bundle args = getArguments();
            ViewFlg = args.getString("ViewFlg", "0");
            AnPiHistoryViewFlg = args.getString("AnPiHistoryViewFlg", "0");
            if (AnPiHistoryViewFlg.equals("1")) {
                history_id = args.getString("history_id", "");
                sendmail_kbn = args.getString("sendmail_kbn", "");
            }
        } catch (Exception e) {
        }
        // "0": the delivery shown in menu row 0 (op 10) or picked in HistoryFragment.
        if (!AnPiHistoryViewFlg.equals("1")) {
            // getHistoryvalue may give null; that is normalised just below.
            history_id = St_Setting.getHistoryvalue("History", "history_id", getActivity());
            sendmail_kbn = St_Setting.getHistoryvalue("History", "sendmail_kbn", getActivity());
        }
        // Turning null into "" keeps the equals and length checks further down from throwing.
        if (history_id == null) {
            history_id = "";
        }
        if (sendmail_kbn == null) {
            sendmail_kbn = "";
        }

        // Views are looked up in this fragment's own layout, not through the activity.
        ImageButton btn1 = (ImageButton) layout.findViewById(R.id.anpi_leftArrow_btn);
        TextView dummyLeftArrow = (TextView) layout.findViewById(R.id.anpi_leftArrowdummy);
        // With "0" the dummy view takes the arrow's place and no swipe listener is set. Any other
        // value shows the arrow and also lets a right swipe go back.
        if (ViewFlg.equals("0")) {
            dummyLeftArrow.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.GONE);
        } else {
            dummyLeftArrow.setVisibility(View.GONE);
            btn1.setVisibility(View.VISIBLE);
            ConstraintLayout constraintLayout = (ConstraintLayout) layout.findViewById(R.id.ConstraintLayout_anpi);
            constraintLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                public void onSwipeRight() {
                    goBack();
                }
            });
        }
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //２回押し対策
                v.setEnabled(false);
                goBack();
                // Re-enabled after 1000 ms. The Handler is created on the UI thread, so the
                // runnable runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });

        TextView title = (TextView) layout.findViewById(R.id.AnpiTitle);
        // Kind "2" switches the title to the survey wording; other kinds keep the layout's title.
        if (sendmail_kbn.equals("2")) {
            title.setText("アンケート回答");
        }

        listView = (ListView) layout.findViewById(R.id.AnpiAnswerList);
        // The adapter forwards the 現在地 button and the check boxes as item clicks with the view id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter passes the clicked view's id as the item id, so only the location
                // button's id starts a lookup; other clicks are ignored.
                if (id == R.id.location_Btn) {
                    locationStart();
                }
            }
        });

        final Button sendBtn = (Button) layout.findViewById(R.id.AnpiSendBtn);
        // Stays hidden until getList decides that this delivery can still be answered.
        sendBtn.setVisibility(View.GONE);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled for one second against double taps; postAnswer itself returns early
                // with a dialog if required fields are missing.
                v.setEnabled(false);
                postAnswer();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // Scratch keys of the answer (the adapter writes them while typing).
        St_Setting.Savefunc("", "tel_item", getActivity());
        // Clearing happens before the early return below, so values typed for an earlier delivery
        // can never end up in this answer.
        St_Setting.Savefunc("", "prif_item", getActivity());
        St_Setting.Savefunc("", "city_item", getActivity());
        St_Setting.Savefunc("", "town_item", getActivity());
        St_Setting.Savefunc("", "Messages_item", getActivity());
        St_Setting.Savefunc("", "item_Latitude", getActivity());
        St_Setting.Savefunc("", "item_Longitude", getActivity());

        // Example: sendmail_kbn "0" means no answer is expected, so the info text is shown and no
        // request is made. The chain starts only with a non-empty id and a kind other than "" or
        // "0".
        if (history_id.length() == 0 || sendmail_kbn.equals("0") || sendmail_kbn.length() == 0) {
            showInfo("現在、回答する通知はありません。");
            return;
        }
        getMember();
    }

    /**
     * Back: inside AnpiHistoryDetealView the host is finished; inside MenuView the stack is popped.
     */
    private void goBack() {
        // goBack can run from a dialog button after the fragment has been detached; with no
        // activity it does nothing.
        if (getActivity() == null) {
            return;
        }
        if (AnPiHistoryViewFlg.equals("1")) {
            // Called right after finish so the closing uses the slide animation.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            // Inside MenuView, back pops the fragment stack rather than closing the activity.
            getActivity().onBackPressed();
        }
    }

    private void showInfo(String stMes) {
        // Showing a message also hides the send button, so an info text and the send button are
        // never visible together.
        TextView info = (TextView) layout.findViewById(R.id.AnpiInfo);
        info.setText(stMes);
        info.setVisibility(View.VISIBLE);
        layout.findViewById(R.id.AnpiSendBtn).setVisibility(View.GONE);
    }

    private void showProgress() {
        // A new dialog instance for each call, shown through the activity's platform fragment
        // manager.
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
        progressDialog.show(getActivity().getFragmentManager(), "progress");
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showDialog(String stTitle, String stMes, final boolean bBack) {
        if (getActivity() == null) {
            return;
        }
        // Not cancelable, so only the confirm button closes it; with bBack true, confirming also
        // leaves the screen, which is how a successful send ends.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AwesomeDialogTheme));
        alertDialog.setTitle(stTitle);
        alertDialog.setMessage(stMes);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (bBack) {
                    goBack();
                }
            }
        });
        alertDialog.create().show();
    }

    /**
     * Server message of the last failed request (PostMessageTask stores it in DataMessage).
     */
    private String getServerMessage(String stDefault) {
        // Example: op 23 fails and no "message" was stored, so the caller's default text about
        // changed group information is shown.
        String stMes = getActivity().getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS).getString("message", "");
        if (stMes == null || stMes.length() == 0) {
            return stDefault;
        }
        return stMes;
    }

    /****************************************/
    /********   op 12 Member/getMember   ********/
    /****************************************/
    private void getMember() {
        // The context is captured on the UI thread; the worker passes only its application context
        // to the task.
        final Context con = getActivity();
        final String stHash = St_Setting.encryptStr("API_KEY_PLACEHOLDER");
        // Created here on the UI thread, so the posted result handling runs on the UI thread.
        final Handler handler = new Handler();
        showProgress();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A 600 ms pause before the request; an interruption only shortens it.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                }
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Op 12 arguments: URL, op code, hashed key, OS, company code and member id. Only
                // the sign of the task's result is used here.
                task.execute(task.API_URL() + "Member/getMember", "12", stHash, "Android",
                        St_Setting.Loadfunc("companycode", con), St_Setting.Loadfunc("member_id", con));
                // Blocks this worker thread until the task finishes, so the later task.get() on
                // the UI thread reads a finished result.
                task.await();
                handler.post(new Runnable() {
                    public void run() {
                        // The fragment may have been detached while waiting; then the dialog is
                        // dismissed and nothing else is touched.
                        if (!isAdded()) {
                            dismissProgress();
                            return;
                        }
                        try {
                            // A negative result means failure. On success the progress stays open,
                            // because op 23 follows and closes it.
                            if (task.get() < 0) {
                                dismissProgress();
                                showInfo("データの読み込みに失敗しました。");
                            } else {
                                // The op 23 body is built on the UI thread from the current
                                // history_id and sendmail_kbn.
                                getHistoryDeteal(getHistoryDetealParam(con), con);
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            dismissProgress();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            dismissProgress();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The op 23 body, the same JSON as AnpiHistoryDeteal / WearableService send (indent 2).
     */
    private String getHistoryDetealParam(Context con) {
        // If building fails, "" is returned and op 23 is sent with an empty body.
        String str = "";
        try {
            JSONObject historyJson = new JSONObject();
            historyJson.put("apikey", St_Setting.encryptStr("API_KEY_PLACEHOLDER"));
            historyJson.put("os", "Android");
            historyJson.put("companycode", St_Setting.Loadfunc("companycode", con));
            historyJson.put("member_id", St_Setting.Loadfunc("member_id", con));
            // The section id comes from the stored "Sections" JSON.
            historyJson.put("section_id", St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con));
            historyJson.put("history_id", history_id);
            historyJson.put("sendmail_kbn", sendmail_kbn);
            // Serialised with an indent of 2.
            str = historyJson.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /****************************************/
    /***  op 23 HistoryDetail/getHistoryDetail  ***/
    /****************************************/
    private void getHistoryDeteal(final String stBody, final Context con) {
        // No pause and no new dialog here: the dialog shown by getMember is still open.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL() + "HistoryDetail/getHistoryDetail", "23", stBody);
                task.await();
                handler.post(new Runnable() {
                    public void run() {
                        if (!isAdded()) {
                            dismissProgress();
                            return;
                        }
                        try {
                            if (task.get() < 0) {
                                dismissProgress();
                                // A message stored by the server is shown in preference to the
                                // default text.
                                showInfo(getServerMessage("配信された後にグループ情報が変更されたため回答できません"));
                            } else {
                                // getList reads the op 23 reply from storage under this key and
                                // builds the rows before the dialog closes.
                                getList("getHistoryDetail_List", con);
                                dismissProgress();
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            dismissProgress();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            dismissProgress();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Common values of every row. Every row gets the flags the adapter compares (map_flg too,
     * so the "**" and "*****" rows do not read a recycled value) and all eight _Chk values.
     */
    private AnpiArrList newRow(String Category, String No, JSONObject history, String stMemberName, String stTel) {
        AnpiArrList item = new AnpiArrList();
        item.setCategory(Category);
        item.setNo(No);
        item.setAnswered("0");
        // History_id and sendmail_kbn fall back to the fragment's own values when the reply lacks
        // them; the other fields become "" when absent.
        item.setHistory_id(history.optString("history_id", history_id));
        item.setSendmail_id(history.optString("sendmail_id"));
        item.setDisaster_id(history.optString("disaster_id"));
        item.setView(history.optString("view"));
        item.setSendmail_view(history.optString("sendmail_view"));
        item.setSendmail_kbn(history.optString("sendmail_kbn", sendmail_kbn));
        // Sendmail_location and pref_flg default to "0", so the location rule in checkRequired is
        // off unless the reply sets both to "1".
        item.setSendmail_location(history.optString("sendmail_location", "0"));
        item.setSendmail_title(history.optString("sendmail_title"));
        item.setSendmail_body(history.optString("sendmail_body"));
        item.setSendmail_count(history.optString("sendmail_count"));
        item.setSendmail_interval(history.optString("sendmail_interval"));
        item.setAttachment_name(history.optString("attachment_name"));
        item.setAttachment_file(history.optString("attachment_file"));
        item.setAttachment_type(history.optString("attachment_type"));
        item.setAccount_id(history.optString("account_id"));
        item.setAccount_name(history.optString("account_name"));
        item.setAnswer_datetime(history.optString("answer_datetime"));
        item.setRegist_datetime(history.optString("regist_datetime"));
        item.setPush_datetime(history.optString("push_datetime"));
        item.setAppVersion(history.optString("appVersion"));
        item.setPref_flg(history.optString("pref_flg", "0"));
        item.setMember_name(stMemberName);
        item.setSection_name(history.optString("section_name"));
        item.setEmgTel(stTel);
        // map_flg is read from storage for every row, so checkRequired can read it from the
        // location row.
        item.setmap_flg(St_Setting.Loadfunc("map_flg", getActivity()));
        item.setTab_id("");
        // Question fields start blank and "0" for all rows; getList overwrites them only for "***"
        // rows.
        item.setItem_required("0");
        item.setItem_string("");
        item.setItem_select1("");
        item.setItem_select2("");
        item.setItem_select3("");
        item.setItem_select4("");
        item.setItem_select5("");
        item.setItem_select6("");
        item.setItem_select7("");
        item.setItem_select8("");
        // All eight checks start at "0", so getSelect returns "" until the adapter marks a choice.
        item.setitem_select1_Chk("0");
        item.setitem_select2_Chk("0");
        item.setitem_select3_Chk("0");
        item.setitem_select4_Chk("0");
        item.setitem_select5_Chk("0");
        item.setitem_select6_Chk("0");
        item.setitem_select7_Chk("0");
        item.setitem_select8_Chk("0");
        item.setitemlocation_pref("");
        item.setitemlocation_city("");
        item.setitemlocation_town("");
        item.setitemMessage("");
        return item;
    }

    /**
     * Builds the rows from the op 23 reply: {"History":{…},"Items":{"<item_no>":{item_required,
     * item_string, item_select1..8}}}. "*" header, "**" name/group/phone, "***" one per question,
     * "****" location, "*****" message.
     */
    private void getList(final String stLabel, Context con) {
        // A fresh list on each call, so rows are never appended to an earlier load.
        objects = new ArrayList<>();
        try {
            // An empty or invalid stored reply, or a missing History object, throws JSONException
            // and ends in the load-failure message at the bottom.
            JSONObject detail = new JSONObject(St_Setting.Loadfunc(stLabel, con));
            JSONObject history = detail.getJSONObject("History");
            // The reply's kind overrides the earlier one and decides the send button below and the
            // kind sent with op 25.
            sendmail_kbn = history.optString("sendmail_kbn", sendmail_kbn);
            disaster_id = history.optString("disaster_id");
            sendmail_id = history.optString("sendmail_id");

            String stMemberName = "";
            String stTel = "";
            // The member lookup has its own try, so bad "Members" data only leaves the name and
            // phone blank instead of failing the list.
            try {
                JSONObject member = new JSONObject(St_Setting.Loadfunc("Members", con));
                stMemberName = member.optString("name");
                stTel = member.optString("tel");
            } catch (JSONException e) {
            }
            // A member_name in the reply wins over the stored name.
            stMemberName = history.optString("member_name", stMemberName);
            // Saving the phone number means an untouched phone field still sends the member's
            // number in op 25.
            St_Setting.Savefunc(stTel, "tel_item", con);

            // Numbering of the fixed rows. Traced: header "0", name row "1", location row "2",
            // message row "3"; question rows use item_no instead, so iNo skips them.
            int iNo = 0;
            AnpiArrList item = newRow("*", String.valueOf(iNo++), history, stMemberName, stTel);
            item.setAnswered(history.optString("answered", "0"));
            objects.add(item);

            objects.add(newRow("**", String.valueOf(iNo++), history, stMemberName, stTel));

            // Without Items no question rows are built, but the four fixed rows still are.
            JSONObject items = detail.optJSONObject("Items");
            if (items != null) {
                Iterator<String> it = items.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // A value that is not an object throws and aborts the whole list.
                    JSONObject q = items.getJSONObject(key);
                    // No holds the item_no that the answer is sent under.
                    item = newRow("***", q.optString("item_no", key), history, stMemberName, stTel);
                    item.setItem_required(q.optString("item_required", "0"));
                    item.setItem_string(q.optString("item_string"));
                    item.setItem_select1(q.optString("item_select1"));
                    item.setItem_select2(q.optString("item_select2"));
                    item.setItem_select3(q.optString("item_select3"));
                    item.setItem_select4(q.optString("item_select4"));
                    item.setItem_select5(q.optString("item_select5"));
                    item.setItem_select6(q.optString("item_select6"));
                    item.setItem_select7(q.optString("item_select7"));
                    item.setItem_select8(q.optString("item_select8"));
                    item.setTab_id(q.optString("tab_id"));
                    objects.add(item);
                }
            }

            objects.add(newRow("****", String.valueOf(iNo++), history, stMemberName, stTel));
            objects.add(newRow("*****", String.valueOf(iNo++), history, stMemberName, stTel));

            // The list is drawn before the answer-state check, so the rows stay visible even when
            // the info text is shown.
            anpiAnswerAdapter = new AnpiAnswerAdapter(getActivity(), 0, objects);
            listView.setAdapter(anpiAnswerAdapter);

            Button sendBtn = (Button) layout.findViewById(R.id.AnpiSendBtn);
            // Order of cases: kind "0" means no answer is needed; otherwise a non-empty
            // answer_datetime for which gettimeComp returns true gives the past-deadline message.
            // An empty answer_datetime skips that check.
            if (sendmail_kbn.equals("0")) {
                showInfo("この通知は回答の必要がありません。");
            } else if (history.optString("answer_datetime").length() != 0
                    && St_Setting.gettimeComp(history.optString("answer_datetime"), con)) {
                showInfo("回答期限を過ぎています。");
            } else {
                // The only place where the send button becomes visible.
                sendBtn.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showInfo("データの読み込みに失敗しました。");
        }
    }

    /****************************************/
    /********        現在地        ********/
    /****************************************/
    private boolean locationAllowed() {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void locationStart() {
        if (locationAllowed()) {
            getLastLocation();
        } else {
            // The fragment's requestPermissions delivers the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            // Permission is checked again instead of reading grantResults, so granting either of
            // the two permissions is enough.
            if (locationAllowed()) {
                getLastLocation();
            } else {
                showDialog("情報", "位置情報の利用が許可されていません。", false);
            }
        }
    }

    /**
     * The newest last known location of the GPS, network and passive providers.
     */
    @SuppressWarnings("MissingPermission")
    static Location lastKnownLocation(Context con) {
        // Null when no provider has a cached fix, or when the location manager throws, for example
        // without permission, since every exception is caught.
        Location best = null;
        try {
            LocationManager lm = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
            for (String provider : providers) {
                Location loc = lm.getLastKnownLocation(provider);
                // The newest fix wins. Example: GPS at time 100 and network at time 200 gives the
                // network fix.
                if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                    best = loc;
                }
            }
        } catch (Exception e) {
        }
        return best;
    }

    private void getLastLocation() {
        // Only cached positions are used; no new fix is requested.
        Location loc = lastKnownLocation(getActivity());
        if (loc == null) {
            showDialog("情報", "現在地を取得できませんでした。", false);
            return;
        }
        String stLat = String.valueOf(loc.getLatitude());
        String stLng = String.valueOf(loc.getLongitude());
        // Coordinates are stored before the address lookup, so op 25 sends them even if op 24
        // fails.
        St_Setting.Savefunc(stLat, "item_Latitude", getActivity());
        St_Setting.Savefunc(stLng, "item_Longitude", getActivity());
        getLocation(stLat, stLng);
    }

    /****************************************/
    /***   op 24 Location/getLocation    ***/
    /****************************************/
    private void getLocation(final String stLat, final String stLng) {
        final Context con = getActivity();
        final String stHash = St_Setting.encryptStr("API_KEY_PLACEHOLDER");
        final Handler handler = new Handler();
        showProgress();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                }
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Op 24 arguments: URL, op code, hashed key, OS, company code, latitude, longitude
                // and a fixed "0".
                task.execute(task.API_URL() + "Location/getLocation", "24", stHash, "Android",
                        St_Setting.Loadfunc("companycode", con), stLat, stLng, "0");
                task.await();
                handler.post(new Runnable() {
                    public void run() {
                        if (!isAdded()) {
                            dismissProgress();
                            return;
                        }
                        try {
                            if (task.get() < 0) {
                                dismissProgress();
                                showDialog("情報", "現在地の住所を取得できませんでした。", false);
                            } else {
                                // PostMessageTask saved the address in prif_item / city_item / town_item.
                                for (AnpiArrList item : objects) {
                                    // Only the location row takes the address, and
                                    // notifyDataSetChanged then redraws it.
                                    if ("****".equals(item.getCategory())) {
                                        item.setitemlocation_pref(St_Setting.Loadfunc("prif_item", con));
                                        item.setitemlocation_city(St_Setting.Loadfunc("city_item", con));
                                        item.setitemlocation_town(St_Setting.Loadfunc("town_item", con));
                                    }
                                }
                                // The adapter is null if getList never built the rows.
                                if (anpiAnswerAdapter != null) {
                                    anpiAnswerAdapter.notifyDataSetChanged();
                                }
                                dismissProgress();
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            dismissProgress();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            dismissProgress();
                        }
                    }
                });
            }
        }).start();
    }

    /****************************************/
    /***  op 25 Reference/postReference  ***/
    /****************************************/

    /**
     * Required: every "***" row with item_required "1" needs a choice; with pref_flg "1" and
     * sendmail_location "1" (and map_flg not "0") the prefecture and city are needed.
     */
    private boolean checkRequired() {
        // Returns false at the first row that is missing a value.
        for (AnpiArrList item : objects) {
            if ("***".equals(item.getCategory()) && "1".equals(item.getItem_required())) {
                if (getSelect(item).length() == 0) {
                    return false;
                }
            }
            // Example: pref_flg "1", sendmail_location "1" and map_flg "" make the address
            // required, because "" is not "0".
            if ("****".equals(item.getCategory()) && "1".equals(item.getPref_flg())
                    && "1".equals(item.getSendmail_location()) && !"0".equals(item.getmap_flg())) {
                // The stored keys are checked rather than the row fields, so both typed addresses
                // and addresses from op 24 count.
                if (St_Setting.Loadfunc("prif_item", getActivity()).length() == 0
                        || St_Setting.Loadfunc("city_item", getActivity()).length() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The number (1-8) of the checked choice, or "".
     */
    private String getSelect(AnpiArrList item) {
        // The first checked choice wins. Example: if choices 3 and 5 are both "1", the result is
        // "3".
        String[] chk = {item.getitem_select1_Chk(), item.getitem_select2_Chk(), item.getitem_select3_Chk(), item.getitem_select4_Chk(),
                item.getitem_select5_Chk(), item.getitem_select6_Chk(), item.getitem_select7_Chk(), item.getitem_select8_Chk()};
        for (int i = 0; i < chk.length; i++) {
            if ("1".equals(chk[i])) {
                return String.valueOf(i + 1);
            }
        }
        return "";
    }

    private String getSelectText(AnpiArrList item, String stSelect) {
        // Any value outside "1" to "8", including "", gives "".
        switch (stSelect) {
            case "1": return item.getItem_select1();
            case "2": return item.getItem_select2();
            case "3": return item.getItem_select3();
            case "4": return item.getItem_select4();
            case "5": return item.getItem_select5();
            case "6": return item.getItem_select6();
            case "7": return item.getItem_select7();
            case "8": return item.getItem_select8();
        }
        return "";
    }

    /**
     * The op 25 body (JSON, indent 2). Typed values come from the keys the adapter writes.
     */
    private String getReferenceParam(Context con) {
        String str = "";
        try {
            JSONObject ref = new JSONObject();
            ref.put("apikey", St_Setting.encryptStr("API_KEY_PLACEHOLDER"));
            ref.put("os", "Android");
            ref.put("companycode", St_Setting.Loadfunc("companycode", con));
            ref.put("member_id", St_Setting.Loadfunc("member_id", con));
            ref.put("section_id", St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con));
            ref.put("history_id", history_id);
            ref.put("disaster_id", disaster_id);
            ref.put("sendmail_id", sendmail_id);
            ref.put("sendmail_kbn", sendmail_kbn);
            ref.put("tel", St_Setting.Loadfunc("tel_item", con));
            ref.put("location_pref", St_Setting.Loadfunc("prif_item", con));
            ref.put("location_city", St_Setting.Loadfunc("city_item", con));
            ref.put("location_town", St_Setting.Loadfunc("town_item", con));
            ref.put("latitude", St_Setting.Loadfunc("item_Latitude", con));
            ref.put("longitude", St_Setting.Loadfunc("item_Longitude", con));
            ref.put("message", St_Setting.Loadfunc("Messages_item", con));
            JSONObject answer = new JSONObject();
            // One entry for each question, keyed by its item_no. Two rows with the same item_no
            // would leave only the later entry, because put replaces it.
            for (AnpiArrList item : objects) {
                if ("***".equals(item.getCategory())) {
                    String stSelect = getSelect(item);
                    JSONObject one = new JSONObject();
                    one.put("item_no", item.getNo());
                    one.put("select", stSelect);
                    // The choice's own text is sent next to its number; an unanswered question
                    // sends "" for both.
                    one.put("item_answer", getSelectText(item, stSelect));
                    answer.put(item.getNo(), one);
                }
            }
            ref.put("Answer", answer);
            str = ref.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    private void postAnswer() {
        // Missing required values stop the send here with a dialog, and no request is made.
        if (!checkRequired()) {
            showDialog("入力項目エラー", "必須項目（*）が入力されていません。", false);
            return;
        }
        final Context con = getActivity();
        // The body is built on the UI thread before the worker starts, so edits made after the tap
        // are not included.
        final String stBody = getReferenceParam(con);
        final Handler handler = new Handler();
        showProgress();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                }
                // Clearing errMes first means a message left over from an earlier failure cannot
                // be shown for this request.
                St_Setting.Removefunc("errMes", con);
                final PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL() + "Reference/postReference", "25", stBody);
                task.await();
                handler.post(new Runnable() {
                    public void run() {
                        if (!isAdded()) {
                            dismissProgress();
                            return;
                        }
                        try {
                            if (task.get() < 0) {
                                dismissProgress();
                                // Uses the errMes stored after this request, or the generic text
                                // when it is empty.
                                String stMes = St_Setting.Loadfunc("errMes", con);
                                if (stMes.length() == 0) {
                                    stMes = "送信に失敗しました。";
                                }
                                showDialog("警告", stMes, false);
                            } else {
                                dismissProgress();
                                // Passing true means confirming this dialog leaves the screen.
                                showDialog("送信完了", "回答を送信しました。", true);
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            dismissProgress();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            dismissProgress();
                        }
                    }
                });
            }
        }).start();
    }
}
