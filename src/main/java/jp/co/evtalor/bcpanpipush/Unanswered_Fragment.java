/*
 * Drives a screen that shows the last saved history entry and a list of groups, and leads to a
 * group-selection screen and a statistics screen. onActivityCreated sets up the header and
 * buttons, then starts a request chain: getMember runs one request on a worker thread, its
 * main-thread callback stores section IDs and calls getSections, and getSections' callback calls
 * getSectionList, which fills the list and dismisses the progress dialog. The two callbacks and
 * onResume all write stSec, which the list button and Statics_List read. onResume also sets
 * iCountSel and iCountList, which Statics_List compares to choose between the "ALL" and "KAISO"
 * flags.
 */
package jp.co.evtalor.bcpanpipush;

import android.annotation.SuppressLint;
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
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Unanswered_Fragment extends Fragment {
    final boolean DEBUG = true;
    final String TAG = "#deb";

    /**
     * First selected group name, set by onResume when the selection has one entry or only part of
     * the groups is chosen; it becomes empty if that entry cannot be read.
     */
    private String stTitleName;
    /**
     * Number of selected groups and total number of groups, both set by onResume. Both start at 0,
     * so they compare equal until onResume changes them.
     */
    private int iCountSel = 0;
    private int iCountList = 0;

    /**
     * Comma-separated section IDs or code for the current selection. It starts empty, and the list
     * button shows an info dialog instead of the statistics screen while it stays empty.
     */
    private String stSec = "";
    /**
     * Static so that the worker thread in getMember, the failure paths of both callbacks and
     * getSectionList all reach the same dialog; each getMember call replaces it with a new
     * instance.
     */
    public static SpinningProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unanswered_fragment, container, false);
    }




    /**
     * Views are found through the activity, so they must already be in its hierarchy here. The
     * last step, getHistoryList, also starts the network chain.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both branches set the same window flags; only the status bar colour differs by platform
        // level: Black from API 30 (R) on, the anpi colour below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        }
        else
        {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.anpi));
        }

        //戻るボタン
        final ImageButton Backbtn = (ImageButton) getActivity().findViewById(R.id.anpi_leftArrow_btn);
        TextView txtDummy = (TextView)getActivity().findViewById(R.id.anpi_leftArrowdummy);

        //==============================
        //通常画面では矢印を表示しない
        //TOPからの起動時には表示する
        //==============================
        try
        {
            // A missing arguments bundle or "ViewFlg" key throws here and is swallowed by the
            // empty catch below. Both header views then keep their layout visibility and no swipe
            // listener is set.
            String TopFlg = getArguments().getString("ViewFlg");

            // "0" shows the dummy text in place of the arrow; any other value shows the arrow and
            // lets a right swipe on the scroll view act as back.
            if(TopFlg.equals("0"))
            {
                txtDummy.setVisibility(android.view.View.VISIBLE);
                Backbtn.setVisibility(android.view.View.GONE);
            }
            else
            {
                txtDummy.setVisibility(android.view.View.GONE);
                Backbtn.setVisibility(android.view.View.VISIBLE);

                //--------------------------------
                //右スワイプで前の画面へ戻す
                //--------------------------------
                ScrollView scrollview = (ScrollView)getActivity().findViewById(R.id.Scroll);
                scrollview.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                    public void onSwipeRight() {
                        getActivity().onBackPressed();
                    }
                });
            }
        }catch(Exception ex)
        {

        }

        //==============================
        //戻るボタン
        //==============================
        Backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is disabled for 1000 ms so that a quick second tap cannot send a
                // second back press; the posted runnable turns it on again.
                v.setEnabled(false);
                getActivity().onBackPressed();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 再度、有効にする
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });

        //==============================
        //グループ選択
        //==============================
        Button GRBtn = (Button) getActivity().findViewById(R.id.GRBtn);
        GRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting with a 2 ms delay runs the navigation after this click callback has
                // returned, on a later turn of the main message loop.
                new Handler().postDelayed(new GroupBtnHandler(), 2);
            }
        });
        //==============================
        //統計画面へ
        //==============================
        Button ListBtn = (Button) getActivity().findViewById(R.id.ListBtn);
        ListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stSec means no section IDs are known yet. The dialog then only has a
                // confirm button, and its handler does nothing beyond closing it.
                if (stSec.length() != 0) {
                    new Handler().postDelayed(new Statics_List(), 2);
                } else {
                    new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AwesomeDialogTheme))
                            .setTitle("情報")
                            .setMessage("現在、閲覧できる情報がありません。")
                            .setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();


                }

            }
        });

        //==============================
        //前回の状態を表示
        //==============================
        getHistoryList("History", getActivity());
    }

    /**
     * Expects saved JSON shaped as {"HistoryList":{"1":{"sendmail_title":…,"regist_datetime":…}}}
     * and shows the date-time and title on two lines. Missing or malformed data raises a
     * JSONException, which clears the text. getMember runs on both paths, so the request chain
     * starts whatever the history holds.
     */
    private void getHistoryList(String KeyName, Context con) {
        String stHistoryData = St_Setting.Loadfunc(KeyName, con);

        final TextView HistoryTitle = (TextView) getActivity().findViewById(R.id.HistroyTitle);
        try {
            JSONObject jobjData = new JSONObject(stHistoryData);
            jobjData = jobjData.getJSONObject("HistoryList");
            JSONObject jsonHistoryObj = jobjData.getJSONObject("1");
            String sendmail_title = jsonHistoryObj.getString("sendmail_title");
            String regist_datetime = jsonHistoryObj.getString("regist_datetime");
            HistoryTitle.setText(regist_datetime + "\r\n" + sendmail_title);


        } catch (JSONException e) {
            e.printStackTrace();
            HistoryTitle.setText("");
        }
        getMember(getActivity());
    }



    /**
     * Reads a string from the "AC_Data" preferences and returns "" when the key is absent.
     * getMember uses it to send the company code and member ID.
     */
    public static String Loadfunc(String Numb, Context con)
    {
        SharedPreferences pref = con.getSharedPreferences("AC_Data",Context.MODE_MULTI_PROCESS);
        return pref.getString(Numb,"");
    }


    //--------------------------------------------
    //メンバー情報取得API呼び出し
    //--------------------------------------------
    @SuppressLint("WrongConstant")
    public boolean getMember(final Context con)
    {
        // A one-element array lets the anonymous runnables write a flag, since they can only
        // capture final locals.
        final Boolean[] bflg = {true};

        St_Setting.Removefunc("InputView",con);

        final String stHash = St_Setting.encryptStr("f8pAMf3xct4gFBIY");

        // The Handler binds to the calling thread's looper, here the main thread from
        // onActivityCreated. Results posted through it can therefore touch views.
        final Handler handler = new Handler();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown from the worker thread, which waits 300 ms, runs the
                // request and then posts its result to the handler of the thread that called
                // getMember.
                progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                progressDialog.show(getActivity().getFragmentManager(), "progress");
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }

                final PostMessageTask mpostMessage = new PostMessageTask(con.getApplicationContext());
                // The request is sent with code "12", the hashed key, "Android", the company code
                // and the member ID. execute and await run on the worker thread, so any waiting
                // they do stays off the main thread.
                mpostMessage.execute(mpostMessage.API_URL() + "Member/getMember",  "12", stHash, "Android", Loadfunc("companycode", con), Loadfunc("member_id", con));
                mpostMessage.await();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SharedPreferences prefData = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            // A negative value counts as failure and stops the chain here, before
                            // getSections, so the dialog is dismissed here.
                            if (mpostMessage.get() < 0) {
                                bflg[0] = false;
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            } else {
                                bflg[0] = true;

                                //===========================================
                                //グループリストの中身を取得
                                //===========================================
                                stSec = St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con);
                                getSections(stSec, con);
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
        return bflg[0];
    }


    //--------------------------------------------
    //グループ一覧取得API呼び出し
    //--------------------------------------------
    @SuppressLint("WrongConstant")
    public boolean getSections(final String SecID, final Context con)
    {
        final Boolean[] bflg = {true};

        final String stHash = St_Setting.encryptStr("f8pAMf3xct4gFBIY");

        final Handler handler = new Handler();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final PostMessageTask mpostMessage = new PostMessageTask(con.getApplicationContext());
                mpostMessage.execute(mpostMessage.API_URL() + "Section/getSection", "13", stHash, "Android", St_Setting.Loadfunc("companycode", con), SecID,  St_Setting.getGroupHistory_ID("History", con));
                mpostMessage.await();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left or rebuilt (turned) while the request
                        // ran; its views are then gone.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            SharedPreferences prefData = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                            // On failure the dialog is dismissed and the list keeps whatever it
                            // showed before.
                            if (mpostMessage.get() < 0) {
                                bflg[0] = false;
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            } else {
                                bflg[0] = true;
                                //===========================================
                                //グループリストの中身を取得
                                //===========================================
                                stSec = getSectionList("Sections_ALL_List",con);
                                // Saved under "GroupNames" so that onResume can restore stSec from
                                // it when no first selection is stored.
                                St_Setting.Savefunc(stSec, "GroupNames", con);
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
        return bflg[0];
    }


    //--------------------------------------------
    //保存済みのグループ一覧からID一覧を作成し、表示する
    //--------------------------------------------
    private String getSectionList(final String stName, Context cons) {
        String stRetSectionList = "";

        String stSectionList = St_Setting.Loadfunc(stName, cons);
        StringBuffer sb_section_ID = new StringBuffer();
        ArrayList<String> listGR = new ArrayList<String>();
        try {
            JSONObject jobjData = new JSONObject(stSectionList);
            jobjData = jobjData.getJSONObject("Sections");
            Iterator<String> Jint = jobjData.keys();

            while (Jint.hasNext()) {
                String stkey = Jint.next();
                JSONObject jOSection = jobjData.getJSONObject(stkey);
                Iterator<String> Jobj = jOSection.keys();
                while (Jobj.hasNext()) {

                    String stNoparam = Jobj.next();
                    JSONObject jOSectionSon = jOSection.getJSONObject(stNoparam);

                    //各グループ単位に分解
                    sb_section_ID.append(jOSectionSon.getString("id"));
                    sb_section_ID.append(",");
                }
            }
            String stSectionID = sb_section_ID.toString();
            // 末尾のカンマを除去
            if (stSectionID.length() > 0) {
                stSectionID = stSectionID.substring(0, stSectionID.length() - 1);
            }
            stRetSectionList = stSectionID;

            // The list shows one fixed entry however many IDs were found; the IDs only travel
            // through the return value.
            listGR.add("対象：すべて");

            // Rows use 14 sp text and a fixed 50 px height. isEnabled returns false for every row,
            // so the list is display-only.
            ArrayAdapter adapter = new ArrayAdapter<String>(cons, android.R.layout.simple_list_item_1, listGR) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    textView.setTextSize(14);
                    textView.setHeight(50);
                    textView.setMinimumHeight(50);
                    return textView;
                }

                @Override
                public boolean isEnabled(int position) {
                    // 選択不可;
                    return false;
                }
            };

            ListView listView = (ListView) getActivity().findViewById(R.id.ListviewSec);
            listView.setAdapter(adapter);
            // Forces the rows to redraw with the new adapter.
            listView.invalidateViews();

            if (progressDialog != null)
                progressDialog.dismiss();

        } catch (JSONException e) {
            e.printStackTrace();

            if (progressDialog != null)
                progressDialog.dismiss();
        }
        return stRetSectionList;
    }

    //リスト統計画面へ
    private class Statics_List implements Runnable {
        public void run() {
            St_Setting.Savefunc("1", "RetFlg", getActivity());
            Intent intent = new Intent(getContext(), StaticsList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("views", "0");
            intent.putExtra("topflg", "0");
            intent.putExtra("Category", "3");
            intent.putExtra("KaisoNo", "1");
            intent.putExtra("Titles", "未回答一覧");
            intent.putExtra("KaisoCode", stSec);

            if (iCountSel == iCountList) {
                intent.putExtra("KAISOFLG", "ALL");
            } else {
                intent.putExtra("KAISOFLG", "KAISO");
            }

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }


    //グループ選択画面へ遷移
    private class GroupBtnHandler implements Runnable {
        public void run() {
            St_Setting.Savefunc("1", "RetFlg", getActivity());
            Intent intent = new Intent(getContext(), GroupList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("views", "0");
            intent.putExtra("topflg", "0");
            intent.putExtra("KaisoNo", "1");
            intent.putExtra("KaisoCode", "");
            intent.putExtra("histry_flg", "1");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }


    /**
     * Runs after onActivityCreated and again on each return to this screen. It rebuilds the
     * selection from "Sections_First", and the getMember and getSections callbacks may later
     * overwrite the stSec it sets.
     */
    @Override
    public void onResume() {
        super.onResume();

        ArrayList<String> listGR = new ArrayList<String>();

        try {
            stSec = St_Setting.JsonfuncLSectionCode("Sections_First", "id", getContext());
            // Non-empty code: the selected names and both counts are loaded. Equal counts show the
            // one name when a single group exists, else one "すべて" row; unequal counts list every
            // selected name. Example: 2 of 5 groups show both names.
            if (stSec.length() != 0) {
                listGR = St_Setting.JsonfuncUserSecLoad("Sections_First", "Sections", "name", getActivity());
                iCountSel = listGR.size();  //選択されたグループ数

                iCountList = St_Setting.JsonfuncLSectionCount("Sections_List", getContext());//全グループ数


                if (iCountSel == iCountList) {
                    //選択されたすべて＝全部グループの数
                    if (iCountList == 1) {
                        try {
                            stTitleName = listGR.get(0).toString();
                        } catch (Exception e) {
                            stTitleName = "";
                        }
                    } else {
                        listGR = new ArrayList<String>();
                        listGR.add("すべて");
                    }
                } else {
                    //先頭の要素を取得

                    try {
                        stTitleName = listGR.get(0).toString();
                    } catch (Exception e) {
                        stTitleName = "";
                    }

                }
                ListDataView(listGR);
            } else {
                //--------------------------------------------------
                //直前の情報でグループ名をセットしなおす
                //--------------------------------------------------
                stSec = St_Setting.Loadfunc("GroupNames", getActivity());
            }
        } catch (Exception ex) {
            // Any failure above leaves stSec empty, so the list button shows the info dialog, and
            // the list shows one blank row.
            stSec = "";
            listGR.add("");
            ListDataView(listGR);
        }
    }




    /**
     * Builds the same display-only rows as getSectionList. It also resizes the list through
     * St_Setting after the adapter is set, so the resize works on the new rows.
     */
    private void ListDataView(ArrayList<String> listGR) {
        ArrayAdapter adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, listGR) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(14);
                textView.setHeight(50);
                textView.setMinimumHeight(50);
                return textView;

            }

            @Override
            public boolean isEnabled(int position) {
                // 選択不可;
                return false;
            }

        };

        ListView listView = (ListView) getActivity().findViewById(R.id.ListviewSec);
        listView.setAdapter(adapter);
        St_Setting.setListViewHeightBasedOnChildren(listView);
    }


}
