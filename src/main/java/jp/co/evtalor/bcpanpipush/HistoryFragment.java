/*
 * Shows a paged list of delivery history records for the stored company code and member, with one
 * tab for automatic and one for manual deliveries. onActivityCreated sets up the window, tabs and
 * back navigation, then asks getHistory for page 1. getHistory runs the request off the main
 * thread and, back on it, either builds a new list from the stored "History_List" response
 * (getHistoryList with three arguments) or appends the next page to it (getHistoryListPage). Pages
 * accumulate in the objects list that the adapter also holds, and a scroll listener requests
 * further pages until maxpage is reached. Tapping a row stores that record as the selection under
 * "History", which the two-argument getHistoryList reads back into the header.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    final boolean DEBUG = true;
    final String TAG = "#deb";
    private ListView listView;
    /**
     * Rows requested per page; the scroll listener also divides the loaded row count by it to find
     * the next page number, so both uses must see the same value.
     */
    Integer per_page = 10; // ページあたりの表示件数
    /**
     * Static, so it is shared by every instance: each request start replaces it with a new dialog,
     * and result handling dismisses whichever dialog it holds at that moment.
     */
    public static SpinningProgressDialog progressDialog;
    /**
     * Rows of the list on screen; replaced by a new empty list on each tab switch, appended to by
     * both list builders, and referenced by the adapter and the scroll listener.
     */
    private List<HistoryArrList> objects = new ArrayList<>();

    private HistoryListAdapter HistoryListAdapters;
    /**
     * Scratch slot for the record being built; each loop pass assigns a fresh instance before
     * adding it, so rows already added are not overwritten.
     */
    private HistoryArrList HistoryItems = new HistoryArrList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 表示するレイアウトを指定する
        View contentView = inflater.inflate(R.layout.history_fragment, container, false);
        return contentView;
    }

    /**
     * Runs after the activity's views exist, which it needs because every view here is found
     * through getActivity() rather than the fragment's own view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From API 30 the status bar is drawn black, below it in the anpi color; both branches
        // first let the window paint the bar and drop translucency, which setStatusBarColor needs
        // to take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // API 30からの対処
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        }else {
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.anpi));
        }
        // リスト表示の設定
        listView = this.getActivity().findViewById(R.id.HistoryList);

        // TabLayout設定
        final TabLayout tabLayout = this.getActivity().findViewById(R.id.tabs);
        // Tab order matters: position 0 sends automail flag "1" and position 1 sends "0" in the
        // listener below.
        tabLayout.addTab(tabLayout.newTab().setText("自動配信"));
        tabLayout.addTab(tabLayout.newTab().setText("手動配信"));
        // 幅が480px以下の場合は、高さ50pxとする
        final ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width is in physical pixels, so a 480 px wide screen gets a 50 px tall tab bar and a 720
        // px one gets 100 px.
        if (displayMetrics.widthPixels <= 480) {
            layoutParams.height = 50;
        } else {
            layoutParams.height = 100;
        }
        tabLayout.setLayoutParams(layoutParams);
        // The selection listener is attached only after this, so selecting tab 0 here fires no
        // second page-1 request; the direct getHistory call below loads that page instead.
        tabLayout.getTabAt(0).select();
        objects = new ArrayList<>();
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
        progressDialog.show(this.getActivity().getFragmentManager(), "progress");
        //  1ページ目を表示
        getHistory(this.getActivity(), St_Setting.Loadfunc("companycode", this.getActivity()), St_Setting.Loadfunc("member_id", this.getActivity()), "1", "1", String.valueOf(per_page), 0);
        // フラグメント上のタブを切り替えて手動送信と自動送信を切り替える
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                        progressDialog.show(HistoryFragment.this.getActivity().getFragmentManager(), "progress");
                        // 自動送信の場合
                        St_Setting.Removefunc("History_List", HistoryFragment.this.getActivity());
                        objects = new ArrayList<>();
                        getHistory(HistoryFragment.this.getActivity(), St_Setting.Loadfunc("companycode", HistoryFragment.this.getActivity()), St_Setting.Loadfunc("member_id", HistoryFragment.this.getActivity()), "1", "1", String.valueOf(per_page), 0);

                        break;
                    case 1:
                        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                        progressDialog.show(HistoryFragment.this.getActivity().getFragmentManager(), "progress");
                        Log.d(TAG, "2");
                        // 手動送信の場合
                        St_Setting.Removefunc("History_List", HistoryFragment.this.getActivity());
                        objects = new ArrayList<>();
                        // Same as the automatic case, except that flag "0" selects manual
                        // deliveries.
                        getHistory(HistoryFragment.this.getActivity(), St_Setting.Loadfunc("companycode", HistoryFragment.this.getActivity()), St_Setting.Loadfunc("member_id", HistoryFragment.this.getActivity()), "0", "1", String.valueOf(per_page), 0);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // 戻るボタンの表示を追加
        final ImageButton leftArrow_btn = this.getActivity().findViewById(R.id.anpi_leftArrow_btn);
        final TextView leftArrowdummy_btn = this.getActivity().findViewById(R.id.anpi_leftArrowdummy);

        // スライド対応
        try {
            // A missing argument bundle or ViewFlg makes this throw, and the catch below leaves
            // both views as the layout declares them. "0" shows only the placeholder; any other
            // value shows the arrow and enables swipe-right to go back.
            if (this.getArguments().getString("ViewFlg").equals("0")) {
                leftArrowdummy_btn.setVisibility(View.VISIBLE);
                leftArrow_btn.setVisibility(View.GONE);
            } else {
                leftArrowdummy_btn.setVisibility(View.GONE);
                leftArrow_btn.setVisibility(View.VISIBLE);
                // 左右スライド対応
                ConstraintLayout ConstraintLayout = this.getActivity().findViewById(R.id.ConstraintLayout_anpi);
                ConstraintLayout.setOnTouchListener(new OnSwipeTouchListener(this.getActivity()) {
                    @Override
                    public void onSwipeRight() {
                        // 右スワイプで前の画面に戻る
                        HistoryFragment.this.getActivity().onBackPressed();
                    }
                });
            }
        } catch (Exception e) {
            // フラグがない場合は下層ページになので何もしない
        }
        leftArrow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled for one second, so repeated taps cannot call
                // onBackPressed again within that time.
                v.setEnabled(false);
                HistoryFragment.this.getActivity().onBackPressed();
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000); // 1秒後に処理を再開
            }
        });

        // Fills the header from the selection saved under "History" by an earlier row tap; the
        // header is blank when nothing can be parsed.
        getHistoryList("History", this.getActivity());
    }

    /**
     * Reads the stored JSON under KeyName and shows entry "1" of its HistoryList (the shape
     * jsonSelect writes) as date and title on two lines; on any JSON error the header is cleared.
     */
    private void getHistoryList(String KeyName, final Context con) {
        final TextView stHeaderTxt = this.getActivity().findViewById(R.id.HistroyTitle);
        JSONObject jsonObject = null;
        JSONObject Data_jsonObject = null;
        try {
            jsonObject = new JSONObject(St_Setting.Loadfunc(KeyName, con));
            Data_jsonObject = jsonObject.getJSONObject("HistoryList");
            Data_jsonObject = Data_jsonObject.getJSONObject("1");
            stHeaderTxt.setText(Data_jsonObject.getString("regist_datetime") + "\r\n" + Data_jsonObject.getString("sendmail_title"));
        } catch (JSONException e) {
            e.printStackTrace();
            stHeaderTxt.setText("");
        }
    }

    /**
     * Stautomail_flg picks automatic ("1") or manual ("0") deliveries. With icate 0 a successful
     * result replaces the list; with icate 1 it is appended as the next page. The request starts
     * after a 300 ms pause and is awaited on the worker thread; the result is handled on the main
     * thread.
     */
    public Boolean getHistory(final Context con, final String CompanyCode, final String member_id, final String Stautomail_flg, final String stPage, final String stMaxCol, final int icate) {
        final Boolean[] bflg = {true};
        // icate 1の場合　ページ受信されるため、画面をリフレッシュしない
        final String stHash = St_Setting.encryptStr("YOUR_API_SECRET");
        // Bound to the calling thread, so that thread needs a Looper; every caller here runs on
        // the main thread, which is therefore where the result handling below runs.
        final Handler handler = new Handler();
        // 起動時の処理
        new Thread(new Runnable() {
            // 重い処理をバックグラウンドで実行する
            @Override
            public void run() {
                try {
                    // Interrupting this pause is ignored, and the request still goes out.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL() + "History/getHistory", "26", stHash, "Android", CompanyCode, "9", member_id, stPage, stMaxCol, Stautomail_flg);
                // Blocks this worker thread, not the main thread, until the task's wait ends; only
                // then is the result handling posted.
                task.await();
                // 重い処理後にメインスレッドで実行する
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            SharedPreferences stHistory = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);
                            int return_code = task.get();
                            // A negative return code is a failed request. For a later page (icate
                            // 1) with rows already shown, errorChk 1 makes getHistoryListPage only
                            // remove the footer, which changes the row count and ends the scroll
                            // listener's loading state. With no rows, the list is hidden and a
                            // not-found toast shown. For a first page, only the visibility follows
                            // whether any rows exist.
                            if (return_code < 0) {
                                Log.d("#deb_", "getHistory():" + objects.size());
                                if (icate == 1) {
                                    // 既存データがある場合、データを補填する
                                    if (objects.size() != 0) {
                                        listView.setVisibility(View.VISIBLE);
                                        getHistoryListPage("History_List", 1, con);
                                    } else {
                                        listView.setVisibility(View.GONE);
                                        toastMake("履歴情報は見つかりませんでした。", getContext());
                                    }
                                } else {
                                    if (objects.size() != 0) {
                                        listView.setVisibility(View.VISIBLE);
                                    } else {
                                        listView.setVisibility(View.GONE);
                                    }
                                }
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                bflg[0] = false;
                            } else {

                                // Success: a first page (icate 0) builds a new adapter over
                                // objects, and a later page appends through the existing adapter,
                                // which must already exist from an earlier icate 0 result.
                                listView.setVisibility(View.VISIBLE);
                                if (icate == 0) {
                                    getHistoryList("History_List", Stautomail_flg, con);
                                } else {
                                    getHistoryListPage("History_List", 0, con);
                                }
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
        }).start();
        return bflg[0];
    }

    /**
     * Builds the list from the stored "History_List" response: one row per HistoryList key, in the
     * order keys() returns them, with "1" marked on the row whose history_id equals the saved
     * selection's. Then it installs a new adapter, the footer, paging on scroll and the row-tap
     * handler, and dismisses the progress dialog even when parsing fails.
     */
    private void getHistoryList(final String stName, final String stautomailFlg,  Context con) {
        JSONObject jsonObject = null;
        JSONObject Data_jsonObject = null;
        JSONObject SearchData_jsonObject = null;

        try {
            jsonObject = new JSONObject(St_Setting.Loadfunc(stName, con));
            // maxpage is read once here and fixes the paging limit for every scroll of this list.
            final Integer maxpage = Integer.valueOf(jsonObject.getString("maxpage"));
            Data_jsonObject = jsonObject.getJSONObject("HistoryList");
            String stSelectedHistory = St_Setting.getHistoryvalue("History", "history_id", con);    // 選択する値
            // データを作成
            Iterator<String> iter = Data_jsonObject.keys();
            while (iter.hasNext()) {
                String item = iter.next();
                SearchData_jsonObject = Data_jsonObject.getJSONObject(item);
                HistoryItems = new HistoryArrList();
                HistoryItems.setStNo(item);
                HistoryItems.setDisaster_id(SearchData_jsonObject.getString("disaster_id"));
                HistoryItems.setHistory_id(SearchData_jsonObject.getString("history_id"));
                HistoryItems.setIs_read(SearchData_jsonObject.getString("is_read"));
                HistoryItems.setIs_reference(SearchData_jsonObject.getString("is_reference"));
                HistoryItems.setSendmail_kbn(SearchData_jsonObject.getString("sendmail_kbn"));
                HistoryItems.setRegist_datetime(SearchData_jsonObject.getString("regist_datetime"));
                HistoryItems.setSendmail_title(SearchData_jsonObject.getString("sendmail_title"));
                // 初期選択値の設定
                if (SearchData_jsonObject.getString("history_id").equals(stSelectedHistory)) {
                    HistoryItems.setChecboxMark("1");
                } else {
                    HistoryItems.setChecboxMark("0");
                }
                objects.add(HistoryItems);
            }

            // The adapter holds objects itself, so getHistoryListPage can append to the same list
            // and only needs to notify.
            HistoryListAdapters = new HistoryListAdapter(con, 0, objects);
            HistoryListAdapters.notifyDataSetChanged();
            listView.invalidateViews();
            listView.setAdapter(HistoryListAdapters);

            // getFooter returns one cached view, so removing it first keeps a rebuilt list from
            // ending up with the footer twice.
            listView.removeFooterView(getFooter());
            listView.addFooterView(getFooter());

            //listViewのスクロールイベント設定（最下部で次ページを取得）
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                boolean isloading = false;
                // The page to request next. It follows the rows this list has loaded (full pages of
                // per_page), so a page that failed is asked for again, and none past maxpage is.
                int iCountNum = 1;
                final List<HistoryArrList> rows = objects;
                // The row count, footer included, when the last page was asked for.
                int iTotalNum = 0;

                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                }

                @Override
                public void onScroll(final AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, final int totalItemCount) {
                    //totalItemCountが取得できて、最後までスクロールしたかどうか

                    // A page asked for is loading until the row count changes: its rows are
                    // appended, or on failure the footer is removed. So a page is asked for once.
                    if (isloading && totalItemCount != iTotalNum) {
                        isloading = false;
                    }
                    // True when the last row, footer included, is visible: for a total of 11 (10
                    // rows plus footer) with 5 visible from index 6, 11 - 5 = 6. It also holds at
                    // once for a list that fits on screen, so a short first page triggers the
                    // page-2 check without scrolling.
                    if (!isloading && totalItemCount - visibleItemCount == firstVisibleItem) {
                        isloading = true;
                        iTotalNum = totalItemCount;

                        Handler mHandler = new Handler();
                        // The page request waits 0.5 s; the Thread object serves only as a
                        // Runnable, so its run() executes on the UI thread and no thread is
                        // started.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                HistoryFragment.this.getActivity().runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            // Whole pages loaded plus one, rounding a partial page
                                            // up: 10 rows give (10 + 9) / 10 + 1 = 2, 15 rows give
                                            // (15 + 9) / 10 + 1 = 3, and 0 rows give 1.
                                            iCountNum = (rows.size() + per_page - 1) / per_page + 1;
                                            if (iCountNum <= maxpage) {
                                                getHistory(HistoryFragment.this.getActivity(), St_Setting.Loadfunc("companycode", HistoryFragment.this.getActivity()), St_Setting.Loadfunc("member_id", HistoryFragment.this.getActivity()), stautomailFlg, String.valueOf(iCountNum), String.valueOf(per_page), 1);
                                            } else {
                                                // Every page is shown, so the footer goes.
                                                listView.removeFooterView(getFooter());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Keeping the flag set after an error stops new
                                            // requests until the row count changes.
                                            isloading = true;
                                        }
                                    }
                                }));
                            }
                        }, 500); // 0.5秒後に処理を再開

                    }
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int pos,
                                        final long id) {
                    // JSONデータの作成と保存
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Acts only on clicks the adapter forwards with R.id.CheckBox as the
                            // id; clicks the ListView reports itself carry the adapter's own item
                            // id.
                            if ((int) id == R.id.CheckBox) {
                                // Single selection: every mark is cleared before the tapped row's
                                // mark is set, whatever state the adapter just toggled it to.
                                for (int i = 0; i < HistoryListAdapters.getCount(); i++) {
                                    final HistoryArrList HistoryItems = HistoryListAdapters.getItem(i);
                                    HistoryItems.setChecboxMark("0");
                                }
                                final HistoryArrList HistoryItems = HistoryListAdapters.getItem(pos);
                                HistoryItems.setChecboxMark("1");
                                //　選択モードの場合のみ、ダイアログを表示する
                                // 決定ダイアログを表示
                                View layout = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog, null);
                                final TextView TextView_dialog_title = layout.findViewById(R.id.TextView_dialog_title);
                                TextView_dialog_title.setText(HistoryListAdapters.getItem(pos).getRegist_datetime());
                                final TextView TextView_dialog_message = layout.findViewById(R.id.TextView_dialog_message);
                                TextView_dialog_message.setText(HistoryListAdapters.getItem(pos).getSendmail_title() + "の情報に切り替えました");

                                final Button Button_dialog_positive = layout.findViewById(R.id.Button_dialog_positive);
                                Button_dialog_positive.setText(R.string.Kakunin);

                                final Dialog mDialog = new Dialog(getActivity());
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(layout);
                                final AlertDialog finalMDialog = builder.create();
                                finalMDialog.show();
                                // Not cancelable, so the only way out is the button, which also
                                // leaves the screen through onBackPressed.
                                finalMDialog.setCancelable(false);
                                Button_dialog_positive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //画面遷移
                                        getActivity().onBackPressed();
                                        finalMDialog.dismiss();
                                    }
                                });
                                // Saves the tapped record in the single-entry form that the
                                // two-argument getHistoryList reads, then refreshes the header
                                // from it and redraws the rows with their new marks.
                                String onMemory = jsonSelect(HistoryListAdapters, pos);
                                St_Setting.Savefunc(onMemory, "History", getActivity());
                                getHistoryList("History", getActivity());
                                listView.invalidateViews();

                            }
                        }

                    });

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    /**
     * Appends a later page from the stored "History_List" response to objects, with the same row
     * building and selection marking as the three-argument getHistoryList, then notifies the
     * existing adapter, which shares that list. errorChk 1 skips parsing and only removes the
     * footer.
     */
    private void getHistoryListPage(final String stName, int errorChk, final Context con) {
        JSONObject jsonObject = null;
        JSONObject Data_jsonObject = null;
        JSONObject SearchData_jsonObject = null;
        String stSelectedHistory = "";

        if (errorChk == 1) {
            listView.removeFooterView(getFooter());
            return;
        }

        try {
            jsonObject = new JSONObject(St_Setting.Loadfunc(stName, con));

            Data_jsonObject = jsonObject.getJSONObject("HistoryList");
            stSelectedHistory = St_Setting.getHistoryvalue("History", "history_id", con);    // 選択する値
            // データを作成
            Iterator<String> iter = Data_jsonObject.keys();
            while (iter.hasNext()) {
                String item = iter.next();
                SearchData_jsonObject = Data_jsonObject.getJSONObject(item);
                HistoryItems = new HistoryArrList();
                HistoryItems.setStNo(item);
                HistoryItems.setDisaster_id(SearchData_jsonObject.getString("disaster_id"));
                HistoryItems.setHistory_id(SearchData_jsonObject.getString("history_id"));
                HistoryItems.setIs_read(SearchData_jsonObject.getString("is_read"));
                HistoryItems.setIs_reference(SearchData_jsonObject.getString("is_reference"));
                HistoryItems.setSendmail_kbn(SearchData_jsonObject.getString("sendmail_kbn"));
                HistoryItems.setRegist_datetime(SearchData_jsonObject.getString("regist_datetime"));
                HistoryItems.setSendmail_title(SearchData_jsonObject.getString("sendmail_title"));
                // 初期選択値の設定
                if (SearchData_jsonObject.getString("history_id").equals(stSelectedHistory)) {
                    HistoryItems.setChecboxMark("1");
                } else {
                    HistoryItems.setChecboxMark("0");
                }
                objects.add(HistoryItems);
            }
            // The adapter holds objects, so notifying is enough; it relies on a first page having
            // already been built, since that step is what creates HistoryListAdapters.
            HistoryListAdapters.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    View mFooter;

    /**
     * Inflated once and cached in mFooter, so add and remove calls always refer to the same view;
     * ListView matches footers by identity.
     */
    private View getFooter() {
        if (mFooter == null) {
            mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        }
        return mFooter;
    }

    /**
     * Serialises the row at pos as {"HistoryList": {"1": {...}}} with seven fields, indented by
     * two spaces, and records "1" under Hitory_Flg; if building fails it records "0" and returns
     * an empty string.
     */
    private String jsonSelect(HistoryListAdapter HistoryListAdapters, int pos) {
        final JSONObject jsonObject;
        final JSONObject Book_Jdata;
        final JSONObject PostValue_jsonObject;
        String stReturn = "";
        try {
            jsonObject = new JSONObject();
            Book_Jdata = new JSONObject();
            PostValue_jsonObject = new JSONObject();
            Book_Jdata.put("history_id", HistoryListAdapters.getItem(pos).getHistory_id());
            Book_Jdata.put("disaster_id", HistoryListAdapters.getItem(pos).getDisaster_id());
            Book_Jdata.put("sendmail_kbn", HistoryListAdapters.getItem(pos).getSendmail_kbn());
            Book_Jdata.put("sendmail_title", HistoryListAdapters.getItem(pos).getSendmail_title());
            Book_Jdata.put("regist_datetime", HistoryListAdapters.getItem(pos).getRegist_datetime());
            Book_Jdata.put("is_read", HistoryListAdapters.getItem(pos).getIs_read());
            Book_Jdata.put("is_reference", HistoryListAdapters.getItem(pos).getIs_reference());
            PostValue_jsonObject.put("1", Book_Jdata);
            jsonObject.put("HistoryList", PostValue_jsonObject);
            stReturn = jsonObject.toString(2);
            /**選択した履歴画面かどうかのフラグ制御 1が選択した画面　0はいつものおしらせ画面*/
            St_Setting.Savefunc("1", "Hitory_Flg", getActivity());

        } catch (JSONException e) {
            St_Setting.Savefunc("0", "Hitory_Flg", getActivity());
            /**選択した履歴画面かどうかのフラグ制御 1が選択した画面　0はいつものおしらせ画面*/
            e.printStackTrace();
        }
        return stReturn;
    }

    /**
     * Shows str as a short toast built from the custom_toast layout, centred and raised by 100 px.
     */
    public void toastMake(String str, Context cont) {
        Toast toast = new Toast(cont);
        // レイアウトファイルからビューをインフレートする
        View view = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) this.getActivity().findViewById(R.id.relative_layout));
        // ビューからテキストビューを取得し、メッセージを設定する
        ((TextView) view.findViewById(R.id.message)).setText(str);
// Toastにビューを設定する
        toast.setView(view);
// ToastのDurationを設定する
        toast.setDuration(Toast.LENGTH_SHORT); // 短時間を指定
// Toastを表示する
        toast.setGravity(Gravity.CENTER, 0, -100);
        toast.show();
    }
}
