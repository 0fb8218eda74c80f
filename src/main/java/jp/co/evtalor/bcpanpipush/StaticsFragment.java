/*
 * Shows a statistics screen with a title taken from the latest saved history entry, a one-row
 * section list, and buttons that open the group list or a statistics list. On creation it sets up
 * the status bar, the back arrow and swipe-back, and shows the stored history title. It then runs
 * two requests in turn on a worker thread: Member/getMember, and on success Section/getSection,
 * with each result handled on the main thread through a Handler. A static progress dialog is shown
 * before the first request and dismissed when the section list is drawn or a request fails.
 * onResume and the request callbacks both write stSec, and onResume sets the section counts; the
 * List button uses these to choose which screen to open and which section codes to pass.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticsFragment extends Fragment {

    final boolean DEBUG = true;
    final String TAG = "#deb";
    public static SpinningProgressDialog progressDialog;

    private String stTitleName;
    /**
     * Comma-separated section ids, passed on as KaisoCode by the List button; while empty, that
     * button shows an info dialog instead. Written by onResume and by both request callbacks, so
     * whichever runs last wins.
     */
    private String stSec = "";
    /**
     * Number of section names the member has in Sections_First, and number of sections in
     * Sections_List; both are set in onResume and compared by Statics_List to choose between the
     * ALL and KAISO modes.
     */
    private int iCountSel = 0;
    private int iCountList = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.statics_fragment, container, false);
    }

    /**
     * Runs after the activity's views exist, which the findViewById calls on getActivity() below
     * need; it wires the buttons and starts the data load.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Both branches make the window draw its own opaque status bar; they differ only in its
        // color, which is black on API level R and above and the anpi color below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.anpi ));
        }
        ImageButton backBtn = (ImageButton) getActivity().findViewById(R.id.anpi_leftArrow_btn);
        TextView dummyLeftArrow = (TextView) getActivity().findViewById(R.id.anpi_leftArrowdummy);

        // Any failure in this block, for example absent arguments or a missing ViewFlg, is
        // swallowed, and both views keep their layout visibility.
        try {
            Bundle arguments = getArguments();
            String viewFlagStatus = arguments.getString("ViewFlg");
            // ViewFlg "0" swaps the back arrow for a dummy text view and adds no swipe; any other
            // value shows the arrow and lets a right swipe on the scroll view go back.
            if( viewFlagStatus.equals("0")){
                dummyLeftArrow.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.GONE);
            }else{
                dummyLeftArrow.setVisibility(View.GONE);
                backBtn.setVisibility(View.VISIBLE);

                ScrollView scrollView = (ScrollView)getActivity().findViewById(R.id.ConstraintLayout_anpi);
                scrollView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                    public void onSwipeRight() {
                        //右スワイプ
                        getActivity().onBackPressed();
                    }});
            }
        }
        catch (Exception ex) {

        }
        //button click
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled for one second after going back, so a quick second tap
                // cannot press back again.
                v.setEnabled(false);

                // 戻るの処理
                getActivity().onBackPressed();

                // 1秒間無効化
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });

        //GroupList btn
        Button gr_list_btn = (Button) getActivity().findViewById(R.id.GRBtn);
        gr_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation runs in GroupBtnHandler, posted to this thread's queue 2 ms later
                // rather than inside the click itself.
                Handler handler = new Handler();
                handler.postDelayed(new GroupBtnHandler(), 2);
            }
        });
        //List btn
        Button list_btn = (Button) getActivity().findViewById(R.id.ListBtn);
        list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stSec stays empty until sections are loaded or read in onResume. Until then a
                // dialog says no information can be viewed right now, and its OK button only
                // closes it.
                if(stSec.length()==0) {
                    new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AwesomeDialogTheme))
                            .setTitle("情報")
                            .setMessage("現在、閲覧できる情報がありません。")
                            .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();
                }else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Statics_List(), 2);
                }
            }
        });

        //call api
        getHistoryList("History",getActivity());
    }
    // 履歴タイトル表示
    private void getHistoryList(String KeyName, Context con){

        final TextView HrtxtView = (TextView)getActivity().findViewById(R.id.HistroyTitle);

        try {
            // Expects stored JSON like
            // {"HistoryList":{"1":{"regist_datetime":...,"sendmail_title":...}}}. Only entry "1"
            // is shown, as date and title on two lines. Any parse error, including an empty stored
            // string, clears the text.
            String jsData = St_Setting.Loadfunc(KeyName, con);
            JSONObject jsonObjectHR = new JSONObject(jsData);
            // オブジェクトの配列を取り出す
            JSONObject TitleWF = jsonObjectHR.getJSONObject("HistoryList");
            JSONObject jsonObjectHRL1 = TitleWF.getJSONObject("1");
            String HrList = jsonObjectHRL1.getString("regist_datetime") + "\r\n" + jsonObjectHRL1.getString("sendmail_title");

            HrtxtView.setText(HrList);

        } catch (JSONException e) {
            e.printStackTrace();
            HrtxtView.setText("");
        }
        // Called after the try, so the member request runs whether or not the history title could
        // be shown.
        getMember(getActivity());
    }
    //Savedata Load
    static public String Loadfunc( String Numb, Context cont ){

        SharedPreferences dataStore = cont.getSharedPreferences("AC_Data", Context.MODE_MULTI_PROCESS);
        return dataStore.getString(Numb, "");
    }
    //APIメンバーlist取得
    public boolean getMember(final Context con) {

        // A one-element array lets the posted runnable, which can only capture effectively final
        // locals, write the flag.
        Boolean bflg[];
        bflg = new Boolean[1];
        bflg[0] = true;

        St_Setting.Removefunc("InputView", con);
        final String TaskflgA ="12";
        final String stHash =  St_Setting.encryptStr("YOUR_API_SECRET");

        final String strApikey = "Android";

        // Created on the calling thread, which is the main thread when called from
        // onActivityCreated, so handler.post runs the result code there while the request is made
        // on the worker thread.
        Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                // Kept in a static field so getSections and getSectionList can dismiss it once the
                // section list is loaded, and each request when it fails.
                progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                progressDialog.show(getActivity().getFragmentManager(), "progress");

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                final PostMessageTask postMessage = new PostMessageTask(con.getApplicationContext());
                // Sends the member request with task flag "12", the hash, the "Android" key, the
                // stored company code and the member id. await is called on the worker thread
                // before the result is read on the main thread.
                postMessage.execute(postMessage.API_URL()+"Member/getMember", TaskflgA, stHash, strApikey, Loadfunc("companycode", con), Loadfunc("member_id", con));
                postMessage.await();
                handler.post(new Runnable() {
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        SharedPreferences dataStore = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                        try {
                            // A negative result counts as failure.
                            Integer result = postMessage.get();
                            if (result < 0) {
                                bflg[0] = false;
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }else {
                                bflg[0] = true;
                                // On success, the section ids read from the stored Sections data
                                // go straight to getSections as its SecID. The progress dialog
                                // stays up until that chain ends.
                                stSec = St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con);
                                getSections(stSec, con);
                            }

                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
        return bflg[0];
    }

    //APIリスト取得 api Section/getSection
    public boolean getSections( final String SecID, final Context con) {

        Boolean bflg[];
        bflg = new Boolean[1];
        bflg[0] = true;

        final String stHash =  St_Setting.encryptStr("YOUR_API_SECRET");
        final String strApikey = "Android";
        // One-element array, for the same capture reason as bflg.
        final String[] gr_id = new String[1];

        Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final PostMessageTask postMessage2 = new PostMessageTask(con.getApplicationContext());
                final String stDataCC = St_Setting.Loadfunc("companycode", con);
                // The group id comes from the stored History data and is sent with task flag "13"
                // and the section ids as the last Section/getSection parameter.
                gr_id[0] = St_Setting.getGroupHistory_ID("History", con);
                postMessage2.execute(postMessage2.API_URL() + "Section/getSection", "13", stHash, strApikey, stDataCC, SecID, gr_id[0]);
                postMessage2.await();
                handler.post(new Runnable() {
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            SharedPreferences dataStore = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                            Integer result = postMessage2.get();
                            if (result < 0) {
                                bflg[0] = false;
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            } else {
                                bflg[0] = true;
                                // getSectionList draws the list and dismisses the dialog. Its
                                // comma-joined ids replace stSec and are saved as GroupNames,
                                // which onResume falls back to when no first sections are stored;
                                // an empty string is saved too when parsing fails.
                                stSec = getSectionList("Sections_ALL_List", con);

                                St_Setting.Savefunc(stSec, "GroupNames", con);
                            }

                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
        return  bflg[0];
    }
    // Sectionsリストレンダリング
    private String getSectionList( final String stName, Context cons ) {

        // This local shadows the field; getSections assigns the returned value to the field.
        String stSec = "";
        ArrayList<String> stSecLabel = new ArrayList<>();
        try {
            StringBuffer sformat = new StringBuffer();
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            // Expects {"Sections":{group:{entry:{"id":...}}}}, two levels of objects under
            // Sections with an id in each inner object. Ids are joined in the order the JSON keys
            // iterate.
            String jsData = St_Setting.Loadfunc(stName, cons);

            JSONObject jsonObject = new JSONObject(jsData);
            // オブジェクトの配列を取り出す
            JSONObject TitleWF = jsonObject.getJSONObject("Sections");

            final JSONObject[] jsonObjectsec = new JSONObject[1];
            for(Iterator<String> iter = TitleWF.keys(); iter.hasNext();) {
                String key = iter.next();
                jsonObjectsec[0] = TitleWF.getJSONObject(key);

                for(Iterator<String> iterS = jsonObjectsec[0].keys(); iterS.hasNext();) {
                    String keyN = iterS.next();
                    JSONObject jsonObjectSecN = jsonObjectsec[0].getJSONObject(keyN);
                    final String Sectionid = jsonObjectSecN.getString("id");

                    sformat.append(Sectionid);
                    sformat.append(",");
                }
            }
            // Drops the trailing comma left by the loop, so section ids 3 and 7 give "3,7," and
            // then "3,7". With no ids stSec stays "".
            if (sformat.length() != 0)
                stSec = sformat.toString().substring(0, sformat.toString().length() - 1);

            // The list always shows this single "target: all" row, whatever ids were found.
            String stMsg = "対象：すべて";
            stSecLabel.add(stMsg);

            // Rows use 14 sp text and a 50 px height, and are disabled, so they show information
            // but cannot be tapped.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(cons, android.R.layout.simple_list_item_1, stSecLabel) {
                @Override
                public View getView( int position, View convertView, ViewGroup parent ) {
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    textView.setTextSize(14);
                    textView.setHeight(50);
                    textView.setMinimumHeight(50);
                    return textView;
                }
                public boolean isEnabled(int position) {
                    return false;
                }
            };
            ListView listView = (ListView) getActivity().findViewById(R.id.ListviewSec);
            listView.setAdapter(arrayAdapter);
            listView.invalidateViews();

            // The end of the load chain: the dialog shown in getMember is dismissed here whether
            // or not any ids were found.
            if (progressDialog != null) progressDialog.dismiss();

        } catch (JSONException e) {
            e.printStackTrace();

            if (progressDialog != null) progressDialog.dismiss();
            stSec = "";
        }
        return stSec;
    }

    //onResumeEvent
    public void onResume(){
        // Runs after onActivityCreated, so it reads the stored sections while the member request
        // may still be running; a later request callback then overwrites stSec.
        super.onResume();

        //取得 メンバーセクション
        ArrayList<String> stSecLabel = new ArrayList<>();
        try {
            // A non-empty section code in Sections_First means the member has chosen sections, and
            // their names become the list rows.
            stSec = St_Setting.JsonfuncLSectionCode("Sections_First", "id", getContext());
            if (stSec.length() != 0) {
                stSecLabel = St_Setting.JsonfuncUserSecLoad("Sections_First", "Sections", "name", getActivity());

                iCountSel = stSecLabel.size();
                iCountList = St_Setting.JsonfuncLSectionCount("Sections_List", getContext());
                // If the chosen count equals the listed count and is 1, that name becomes the
                // title. With several, for example 3 of 3, the rows are replaced by a single "すべて"
                // (all) row. Otherwise, for example 1 of 4, the first name becomes the title and
                // every chosen name is listed.
                if (iCountSel == iCountList) {
                    if (iCountList == 1) {
                            try {
                                stTitleName = stSecLabel.get(0).toString();
                            } catch (Exception e) {
                                stTitleName = "";
                            }
                    } else {
                        //テーブルセクションすべて
                         stSecLabel = new ArrayList<>();
                         String strTmp = "すべて";
                         stSecLabel.add(strTmp);
                    }
                } else {
                    try {
                        stTitleName = stSecLabel.get(0).toString();
                    } catch (Exception e) {
                        stTitleName = "";
                    }
                }
                ListDataView(stSecLabel);
            }else{
                // With no first sections, falls back to the ids saved as GroupNames by
                // getSections; the list is left as it is, and the title becomes "" below.
                stSec = St_Setting.Loadfunc("GroupNames", getActivity());
            }

        }catch (Exception ex){
            // Any failure leaves no section ids, so the List button shows the info dialog, and a
            // single blank row is shown.
            stSec = "";
            stSecLabel.add("");
            ListDataView( stSecLabel );
        }
        try {
            // Sets the title again from the first row after every branch, so in the all case it
            // becomes "すべて", and with an empty list the caught exception makes it "".
            stTitleName = stSecLabel.get(0).toString();
        } catch (Exception e) {
            stTitleName = "";
        }
    }

    private void ListDataView( ArrayList<String> stSecLabel ) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, stSecLabel) {
            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(14);
                textView.setHeight(50);
                textView.setMinimumHeight(50);
                return textView;
            }

            public boolean isEnabled(int position) {
                return false;
            }
        };
        final ListView listView = (ListView) getActivity().findViewById(R.id.ListviewSec);
        listView.setAdapter(arrayAdapter);
        // Called after setAdapter, so the height helper works with the new rows.
        St_Setting.setListViewHeightBasedOnChildren(listView);
    }

    // Groupボタンclick
    private class GroupBtnHandler implements Runnable {
        @Override
        public void run() {

            // Both buttons save RetFlg "1" before opening their screen.
            St_Setting.Savefunc("1", "RetFlg",getActivity());

            Intent intent;
            intent = new Intent(getContext(), GroupList.class);
            // REORDER_TO_FRONT brings an existing GroupList to the front instead of starting
            // another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("views", "0" );
            intent.putExtra("topflg", "0" );
            intent.putExtra("KaisoNo", "1");
            intent.putExtra("KaisoCode", "");
            intent.putExtra("histry_flg", "1");

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }
    // Listボタンclick
    private class Statics_List implements Runnable {
        @Override
        public void run() {

            St_Setting.Savefunc("1", "RetFlg",getActivity());

            // One chosen section opens StaticsListController directly, titled with that section's
            // name, with stSec as both KaisoCode and coice_section; KAISOFLG "1_KAISO" is saved
            // for it.
            if (iCountSel == 1) {
                Intent intent = new Intent(getContext(), StaticsListController.class);
                intent.putExtra("views", "0");
                intent.putExtra("topflg", "0");
                intent.putExtra("Category", "1");
                intent.putExtra("KaisoNo", "1");
                intent.putExtra("Titles", stTitleName);
                intent.putExtra("KaisoCode", stSec);
                intent.putExtra("coice_section", stSec);
                intent.putExtra("StatFlg", "");

                St_Setting.Savefunc("1_KAISO", "KAISOFLG", getContext());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }else{
                Intent intent;
                intent = new Intent(getContext(), StaticsList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("views", "0" );
                intent.putExtra("topflg", "0" );
                intent.putExtra("Category", "1");
                intent.putExtra("KaisoNo", "1");
                intent.putExtra("Titles", "統計一覧");
                intent.putExtra("StatFlg", "");
                intent.putExtra("KaisoCode", stSec);

                // Otherwise StaticsList opens with all ids. KAISOFLG is ALL when the member has
                // every listed section (3 of 3) and KAISO when only some (2 of 4); the flag is
                // both passed as an extra and saved.
                if (iCountSel == iCountList) {
                    intent.putExtra("KAISOFLG", "ALL");
                    St_Setting.Savefunc("ALL", "KAISOFLG", getContext());
                } else {
                    intent.putExtra("KAISOFLG", "KAISO");
                    St_Setting.Savefunc("KAISO", "KAISOFLG", getContext());
                }
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        }
    }
}
