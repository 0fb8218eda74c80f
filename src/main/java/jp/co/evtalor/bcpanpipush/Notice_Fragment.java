/*
 * Shows five notification lists behind a five-tab bar, each loaded page by page from a server API.
 * tabStart builds the main bar and three two-tab sort bars and restores the saved tab; each
 * selection picks the visible ListView and sort bar and starts its loader. getHistory,
 * getListBoard and getFamilyBoard run one request on a worker thread, then on the main thread add
 * the stored JSON rows to objects1 to objects5 through getList for page 1 or a ...ListPage method
 * later. getList's scroll listener asks for further pages, and the static progressDialog covers
 * each page-1 load.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view this class touches is found through getActivity().findViewById, not through the
 * inflated layout it returns, so the methods below need the fragment's layout to be attached to
 * the activity's view tree, which is the case from onActivityCreated on.
 */
public class Notice_Fragment extends Fragment {

    final boolean DEBUG = true;
    final String TAG = "#deb";

    /**
     * One ListView per main tab, in tab order from position 0 to 4. After a tab is selected
     * exactly one of them is VISIBLE; onTabUnselected hides all five while switching.
     */
    private ListView listView1,listView2,listView3,listView4,listView5;

    /**
     * Adapter N wraps objectsN. getList creates it on each page-1 load, while the ...ListPage
     * methods only append to objectsN and call notifyDataSetChanged on it, so a later page needs
     * getList to have run first for that list.
     */
    private AnpiHistoryListAdapter AnpiHistoryListAdapters1,AnpiHistoryListAdapters2,AnpiHistoryListAdapters3,AnpiHistoryListAdapters4,AnpiHistoryListAdapters5;

    /**
     * Static, so one dialog reference is shared by every instance of this class. Each page-1 load
     * replaces it with a new dialog, and both load completions and onTabUnselected dismiss
     * whichever instance is current at that moment.
     */
    public static SpinningProgressDialog progressDialog;
    /**
     * Sent as the page size argument of every list request, beside the page number.
     */
    Integer per_page = 30;

    /**
     * Scratch reference: each row built in getList and the page methods is a fresh AnpiHistoryList
     * assigned here and then added to a list, so this field only ever holds the last row built.
     */
    private AnpiHistoryList AnpiHistoryItems = new AnpiHistoryList();
    /**
     * objectsN backs listViewN and AnpiHistoryListAdaptersN. A page-1 load replaces it with an
     * empty list before the request, and getList or the matching page method appends one row per
     * JSON entry.
     */
    private List<AnpiHistoryList> objects1 = new ArrayList<>();
    private List<AnpiHistoryList> objects2 = new ArrayList<>();
    private List<AnpiHistoryList> objects3 = new ArrayList<>();
    private List<AnpiHistoryList> objects4 = new ArrayList<>();
    private List<AnpiHistoryList> objects5 = new ArrayList<>();

    /**
     * True until the first onResume, which follows creation and is skipped; every later resume
     * rebuilds the fragment.
     */
    Boolean bflg = true;

    @Override
    public void onResume() {
        super.onResume();
        if (bflg) {
            bflg = false;
        } else {
            // Hides the current content before the replacement fragment is committed.
            ConstraintLayout constraintLayout = getActivity().findViewById(R.id.ConstraintLayout_anpi);
            constraintLayout.setVisibility(View.GONE);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager mgr = getActivity().getSupportFragmentManager();
                    if (mgr != null) {
                        // Pops the top entry first, then every entry inclusively, so the new
                        // fragment is the only one on the stack under the name "GORO".
                        mgr.popBackStack();
                        // 全てのバックスタックを削除
                        mgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    Notice_Fragment fragment = new Notice_Fragment();
                    FragmentTransaction transaction = mgr.beginTransaction();
                    // ViewFlg "1" takes the else branch in onActivityCreated of the new fragment:
                    // the back arrow is shown and a right swipe calls onBackPressed.
                    Bundle data = new Bundle();
                    //データを追加する
                    data.putString("ViewFlg", "1");
                    //Fragmentにセットする
                    fragment.setArguments(data);
                    // リプレイス
                    transaction.replace(R.id.containers, fragment);
                    //トランザクションをバックスタックに追加
                    transaction.addToBackStack("GORO");
                    // コミット
                    transaction.commit();

                }
            });
            thread.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates; listeners and tabs are wired in onActivityCreated once this layout is
        // attached.
        View layout = inflater.inflate(R.layout.notice_fragment, container, false);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both branches add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and clear FLAG_TRANSLUCENT_STATUS,
        // which setStatusBarColor needs in order to take effect; they differ only in the colour,
        // R.color.Black on API 30 and above and R.color.anpi below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.anpi));
        }

        // Runs before the back arrow setup; besides building the tabs it restores the saved main
        // tab, which starts that tab's first load.
        tabStart();

        ImageButton btn1 = (ImageButton) getActivity().findViewById(R.id.anpi_leftArrow_btn);
        TextView dummyLeftArrow = (TextView) getActivity().findViewById(R.id.anpi_leftArrowdummy);

        try {

            // ViewFlg "0" shows the placeholder and hides the real arrow with no swipe-back; any
            // other value shows the arrow and enables swipe-back. Without arguments or without
            // ViewFlg the resulting NullPointerException is swallowed by the empty catch, so both
            // views keep the layout's visibility while the click listener below is still attached.
            String strViewFlg = getArguments().getString("ViewFlg");
            if (strViewFlg.equals("0")) {
                dummyLeftArrow.setVisibility(View.VISIBLE);
                btn1.setVisibility(View.GONE);
            } else {
                dummyLeftArrow.setVisibility(View.GONE);
                btn1.setVisibility(View.VISIBLE);
                ConstraintLayout constraintLayout = (ConstraintLayout) getActivity().findViewById(R.id.ConstraintLayout_anpi);
                // A right swipe anywhere on ConstraintLayout_anpi acts like the back key.
                constraintLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                    public void onSwipeRight() {
                        getActivity().onBackPressed();
                    }
                });
            }
        } catch (Exception e) {
        }
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                //２回押し対策
                v.setEnabled(false);

                // Back is pressed first; the button is re-enabled 1000 ms later on the main
                // looper, so a second tap inside that second finds it disabled.
                getActivity().onBackPressed();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });

    }

    /**
     * Finds the five lists and hides them, rebuilds the main bar with five custom tabs and the
     * three sort bars, restores the saved main tab and registers the listener for later
     * selections. Tab positions follow the order of the addTab calls, not the section variable
     * names: 0 災害, 1 アンケート, 2 お知らせ, 3 掲示板, 4 家族掲示板. These positions are what "TabCount" stores and
     * what all three switches below use.
     */
    private void tabStart() {
        listView1 = (ListView) getActivity().findViewById(R.id.AnpiHistoryList1);
        listView2 = (ListView) getActivity().findViewById(R.id.AnpiHistoryList2);
        listView3 = (ListView) getActivity().findViewById(R.id.AnpiHistoryList3);
        listView4 = (ListView) getActivity().findViewById(R.id.AnpiHistoryList4);
        listView5 = (ListView) getActivity().findViewById(R.id.AnpiHistoryList5);

        // All lists start hidden; updateTabSelection shows the one for the restored tab.
        listView1.setVisibility(View.GONE);
        listView2.setVisibility(View.GONE);
        listView3.setVisibility(View.GONE);
        listView4.setVisibility(View.GONE);
        listView5.setVisibility(View.GONE);

        TabLayout pageCate = (TabLayout) getActivity().findViewById(R.id.tabs);
        // Cleared before adding so the bar holds exactly five tabs. TabLayout selects the first
        // tab added to an empty bar, so position 0 is already selected when the listener below is
        // attached.
        pageCate.removeAllTabs();

        View section0 = getLayoutInflater().inflate(R.layout.customtab, null);
        section0.findViewById(R.id.icon).setBackgroundResource(R.drawable.saigai_off);
        TextView tabText0 = (TextView) section0.findViewById(R.id.icon_text);
        tabText0.setText("災害");
        pageCate.addTab(pageCate.newTab().setCustomView(section0));

        View section1 = getLayoutInflater().inflate(R.layout.customtab, null);
        section1.findViewById(R.id.icon).setBackgroundResource(R.drawable.anketo_off);
        TextView tabText1 = (TextView) section1.findViewById(R.id.icon_text);
        tabText1.setText("アンケート");
        pageCate.addTab(pageCate.newTab().setCustomView(section1));

        View section3 = getLayoutInflater().inflate(R.layout.customtab, null);
        section3.findViewById(R.id.icon).setBackgroundResource(R.drawable.osirase_off);
        TextView tabText3 = (TextView) section3.findViewById(R.id.icon_text);
        tabText3.setText("お知らせ");
        pageCate.addTab(pageCate.newTab().setCustomView(section3));

        View section2 = getLayoutInflater().inflate(R.layout.customtab, null);
        section2.findViewById(R.id.icon).setBackgroundResource(R.drawable.keijiban_off);
        TextView tabText2 = (TextView) section2.findViewById(R.id.icon_text);
        tabText2.setText("掲示板");
        pageCate.addTab(pageCate.newTab().setCustomView(section2));

        View section4 = getLayoutInflater().inflate(R.layout.customtab, null);
        section4.findViewById(R.id.icon).setBackgroundResource(R.drawable.kazoku_off);
        TextView tabText4 = (TextView) section4.findViewById(R.id.icon_text);
        tabText4.setText("家族掲示板");
        pageCate.addTab(pageCate.newTab().setCustomView(section4));

        pageCate.setTabGravity(TabLayout.GRAVITY_FILL);

        // Only three sort bars exist, for 災害, アンケート and 掲示板. お知らせ and 家族掲示板 have none and always
        // load with sort "9".
        TabLayout tab0 = (TabLayout) getActivity().findViewById(R.id.tabs_sub0);
        TabLayout tab1 = (TabLayout) getActivity().findViewById(R.id.tabs_sub1);
        TabLayout tab3 = (TabLayout) getActivity().findViewById(R.id.tabs_sub3);
        CateGoryFirstTab1(tab0);//災害
        CateGoryFirstTab2(tab1);//アンケート
        CateGoryFirstTab3(tab3);//掲示板

        // Saved main tab position. An empty stored value means none was saved yet, so 0 is used
        // and stored; a stored value must parse as an int from 0 to 4 for Integer.valueOf and
        // getTabAt to succeed.
        int iTabCount = 0;
        if (!St_Setting.Loadfunc("TabCount",getActivity()).toString().equals("")) {
            iTabCount = Integer.valueOf(St_Setting.Loadfunc("TabCount", getActivity()));
        } else {
            St_Setting.Savefunc(String.valueOf(0),"TabCount",getActivity());
        }
        // Called before the listener below is added, but its select() is posted 100 ms later, so
        // for positions 1 to 4 the listener is in place and receives onTabUnselected for tab 0 and
        // then onTabSelected. For position 0 the select() is a reselect, which this bar ignores,
        // so updateTabSelection starts the 災害 load itself.
        updateTabSelection(iTabCount,pageCate);

        pageCate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Saves the position, shows the matching list and styles the tab as active. Tabs 0, 1
            // and 3 show their own sort bar and call CateGorySelectN, whose posted select of the
            // saved sort tab triggers the load; tab 2 hides all sort bars and calls NewsDay; tab 4
            // calls FamilyBoard, its sort bars already hidden by onTabUnselected.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                View customView = tab.getCustomView();

                // Saved on every selection so the next tabStart, including the one after onResume
                // rebuilds the fragment, restores this tab.
                St_Setting.Savefunc(String.valueOf(tab.getPosition()), "TabCount",getActivity());

                TextView eventText = (TextView) customView.findViewById(R.id.icon_text);
                ImageView eventIcon = (ImageView) customView.findViewById(R.id.icon);

                switch (tab.getPosition()) {
                    case 0://災害
                        listView1.setVisibility(View.VISIBLE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        listView4.setVisibility(View.GONE);
                        listView5.setVisibility(View.GONE);

                        eventText.setTextColor(getResources().getColor(R.color.Black));
                        eventText.setTypeface(Typeface.DEFAULT_BOLD);
                        eventIcon.setImageResource(R.drawable.saigai_on);
                        // CateGorySelect1 posts a select of the saved sort tab 5 ms later. If that
                        // tab is already selected it arrives as a reselect, and the startUp flag
                        // in CateGoryFirstTab1 turns only its first reselect into a load; later
                        // returns to this tab show the rows already loaded unless the shared
                        // "Notice_tab0" now points at the other sort tab, which then reloads.
                        CateGorySelect1();
                        CateGory_tabView1(1);
                        CateGory_tabView2(0);
                        CateGory_tabView3(0);

                        break;

                    case 1://アンケート
                        listView1.setVisibility(View.GONE);
                        listView2.setVisibility(View.VISIBLE);
                        listView3.setVisibility(View.GONE);
                        listView4.setVisibility(View.GONE);
                        listView5.setVisibility(View.GONE);

                        eventText.setTextColor(getResources().getColor(R.color.Black));
                        eventText.setTypeface(Typeface.DEFAULT_BOLD);
                        eventIcon.setImageResource(R.drawable.anketo_on);
                        CateGorySelect2();
                        CateGory_tabView1(0);
                        CateGory_tabView2(1);
                        CateGory_tabView3(0);

                        break;

                    case 2://お知らせ
                        listView1.setVisibility(View.GONE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.VISIBLE);
                        listView4.setVisibility(View.GONE);
                        listView5.setVisibility(View.GONE);

                        eventText.setTextColor(getResources().getColor(R.color.Black));
                        eventText.setTypeface(Typeface.DEFAULT_BOLD);
                        eventIcon.setImageResource(R.drawable.osirase_on);
                        // お知らせ has no sort bar, so all three are hidden and NewsDay reloads page 1
                        // on every selection of this tab.
                        CateGory_ALLtabView(0);
                        NewsDay();
                        break;

                    case 3://掲示板
                        listView1.setVisibility(View.GONE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        listView4.setVisibility(View.VISIBLE);
                        listView5.setVisibility(View.GONE);

                        eventText.setTextColor(getResources().getColor(R.color.Black));
                        eventText.setTypeface(Typeface.DEFAULT_BOLD);
                        eventIcon.setImageResource(R.drawable.keijiban_on);
                        CateGorySelect3();
                        CateGory_tabView1(0);
                        CateGory_tabView2(0);
                        CateGory_tabView3(1);
                        break;
                    case 4://家族掲示板
                        listView1.setVisibility(View.GONE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        listView4.setVisibility(View.GONE);
                        listView5.setVisibility(View.VISIBLE);

                        eventText.setTextColor(getResources().getColor(R.color.Black));
                        eventText.setTypeface(Typeface.DEFAULT_BOLD);
                        eventIcon.setImageResource(R.drawable.kazoku_on);
                        // Reloads page 1 of the family board on every selection of this tab.
                        FamilyBoard();
                        break;
                }

            }

            // Runs before onTabSelected for the newly chosen tab. It dismisses the current
            // progress dialog, hides all three sort bars and all five lists and greys the old tab,
            // leaving the selected handler to show only what its tab needs. Every case hides the
            // same five lists; only the off icon differs.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                View customView = tab.getCustomView();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                CateGory_tabView1(0);
                CateGory_tabView2(0);
                CateGory_tabView3(0);

                TextView eventText = (TextView) customView.findViewById(R.id.icon_text);
                ImageView eventIcon = (ImageView) customView.findViewById(R.id.icon);

                switch (tab.getPosition()) {
                    case 0://災害
                        eventText.setTextColor(getResources().getColor(R.color.Gray));
                        eventText.setTypeface(Typeface.DEFAULT);
                        eventIcon.setImageResource(R.drawable.saigai_off);
                        listView1.setVisibility(View.GONE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        listView4.setVisibility(View.GONE);
                        listView5.setVisibility(View.GONE);

                        break;

                    case 1://アンケート
                        eventText.setTextColor(getResources().getColor(R.color.Gray));
                        eventText.setTypeface(Typeface.DEFAULT);
                        eventIcon.setImageResource(R.drawable.anketo_off);
                        listView1.setVisibility(View.GONE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        listView4.setVisibility(View.GONE);
                        listView5.setVisibility(View.GONE);

                        break;

                    case 2://お知らせ
                        eventText.setTextColor(getResources().getColor(R.color.Gray));
                        eventText.setTypeface(Typeface.DEFAULT);
                        eventIcon.setImageResource(R.drawable.osirase_off);
                        listView1.setVisibility(View.GONE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        listView4.setVisibility(View.GONE);
                        listView5.setVisibility(View.GONE);

                        break;

                    case 3://掲示板
                        eventText.setTextColor(getResources().getColor(R.color.Gray));
                        eventText.setTypeface(Typeface.DEFAULT);
                        eventIcon.setImageResource(R.drawable.keijiban_off);
                        listView1.setVisibility(View.GONE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        listView4.setVisibility(View.GONE);
                        listView5.setVisibility(View.GONE);

                        break;

                    case 4://家族掲示板
                        eventText.setTextColor(getResources().getColor(R.color.Gray));
                        eventText.setTypeface(Typeface.DEFAULT);
                        eventIcon.setImageResource(R.drawable.kazoku_off);
                        listView1.setVisibility(View.GONE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        listView4.setVisibility(View.GONE);
                        listView5.setVisibility(View.GONE);

                        break;

                }

            }

            // Empty: reselecting a main tab does nothing, which is why updateTabSelection must
            // start the 災害 load itself when the saved position is 0.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Applies the active look and list visibility for index at once and posts the real selection
     * 100 ms later. For 災害, アンケート and 掲示板 it also shows that sort bar and calls CateGorySelectN;
     * for お知らせ and 家族掲示板 it starts no load, because the posted select() reaches onTabSelected,
     * which calls NewsDay or FamilyBoard. index must be 0 to 4, or getTabAt returns null.
     */
    private void updateTabSelection(final int index,final TabLayout tabLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls the strip so the tab is in view, with offset 0 and updateSelectedText
                // false.
                tabLayout.getTabAt(index).select();
                tabLayout.setScrollPosition(index, 0, false);
            }
        }, 100);

        // Styled right away; the posted select() only adds what the listener does.
        View customView = tabLayout.getTabAt(index).getCustomView();
        TextView eventText = (TextView) customView.findViewById(R.id.icon_text);
        ImageView eventIcon = (ImageView) customView.findViewById(R.id.icon);

        switch (index) {
            case 0://災害
                listView1.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.GONE);
                listView3.setVisibility(View.GONE);
                listView4.setVisibility(View.GONE);
                listView5.setVisibility(View.GONE);

                eventText.setTextColor(getResources().getColor(R.color.Black));
                eventText.setTypeface(Typeface.DEFAULT_BOLD);
                eventIcon.setImageResource(R.drawable.saigai_on);
                CateGory_tabView1(1);
                CateGorySelect1();
                break;

            case 1://アンケート
                listView1.setVisibility(View.GONE);
                listView2.setVisibility(View.VISIBLE);
                listView3.setVisibility(View.GONE);
                listView4.setVisibility(View.GONE);
                listView5.setVisibility(View.GONE);

                eventText.setTextColor(getResources().getColor(R.color.Black));
                eventText.setTypeface(Typeface.DEFAULT_BOLD);
                eventIcon.setImageResource(R.drawable.anketo_on);
                CateGory_tabView2(1);
                CateGorySelect2();
                break;

            case 2://お知らせ
                listView1.setVisibility(View.GONE);
                listView2.setVisibility(View.GONE);
                listView3.setVisibility(View.VISIBLE);
                listView4.setVisibility(View.GONE);
                listView5.setVisibility(View.GONE);

                eventText.setTextColor(getResources().getColor(R.color.Black));
                eventText.setTypeface(Typeface.DEFAULT_BOLD);
                eventIcon.setImageResource(R.drawable.osirase_on);
                CateGory_ALLtabView(0);//今一度非表示設定
                break;

            case 3://掲示板
                listView1.setVisibility(View.GONE);
                listView2.setVisibility(View.GONE);
                listView3.setVisibility(View.GONE);
                listView4.setVisibility(View.VISIBLE);
                listView5.setVisibility(View.GONE);

                eventText.setTextColor(getResources().getColor(R.color.Black));
                eventText.setTypeface(Typeface.DEFAULT_BOLD);
                eventIcon.setImageResource(R.drawable.keijiban_on);
                CateGory_tabView3(1);
                CateGorySelect3();
                break;
            case 4://家族掲示板
                listView1.setVisibility(View.GONE);
                listView2.setVisibility(View.GONE);
                listView3.setVisibility(View.GONE);
                listView4.setVisibility(View.GONE);
                listView5.setVisibility(View.VISIBLE);

                eventText.setTextColor(getResources().getColor(R.color.Black));
                eventText.setTypeface(Typeface.DEFAULT_BOLD);
                eventIcon.setImageResource(R.drawable.kazoku_on);
                break;
        }
    }

    /**
     * Shows or hides the three sort bars together: 0 hides them, any other value shows them.
     */
    private void CateGory_ALLtabView(int icomp) {
        LinearLayout linearLayout0 = (LinearLayout) getActivity().findViewById(R.id.tabLinearLayout0);
        LinearLayout linearLayout1 = (LinearLayout) getActivity().findViewById(R.id.tabLinearLayout1);
        LinearLayout linearLayout3 = (LinearLayout) getActivity().findViewById(R.id.tabLinearLayout3);
        if (icomp == 0) {
            linearLayout0.setVisibility(View.GONE);
            linearLayout1.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
        } else {
            linearLayout0.setVisibility(View.VISIBLE);
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout3.setVisibility(View.VISIBLE);
        }
    }

    /*******************************/
    /***           災害          ***/
    /*******************************/
    private void CateGory_tabView1(int icomp) {
        // 0 hides the 災害 sort bar and any other value shows it; CateGory_tabView2 and
        // CateGory_tabView3 do the same for their bars.
        LinearLayout linearLayout0 = (LinearLayout) getActivity().findViewById(R.id.tabLinearLayout0);
        if (icomp == 0) {
            linearLayout0.setVisibility(View.GONE);
        } else {
            linearLayout0.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-selects the saved sort tab of tabs_sub0. It reads "Notice_tab0", the one key that all
     * three sort bars save to, so the sort last chosen on any bar is the one restored here. Only 0
     * and 1 are handled; any other stored value posts nothing.
     */
    private void CateGorySelect1() {
        TabLayout tabLayout0 = (TabLayout) getActivity().findViewById(R.id.tabs_sub0);

        int iTabCount = 0;
        if (!St_Setting.Loadfunc("Notice_tab0", getActivity()).toString().equals("")) {
            iTabCount = Integer.valueOf(St_Setting.Loadfunc("Notice_tab0", getActivity()));
        } else {
            St_Setting.Savefunc(String.valueOf(0), "Notice_tab0", getActivity());
        }
        switch (iTabCount) {
            case 1:
                // Posted 5 ms ahead so it runs after the current tab callback returns. When the
                // tab is already selected TabLayout reports a reselect, which CateGoryFirstTab1's
                // listener turns into its first load; otherwise its onTabSelected loads directly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout0.getTabAt(1).select();
                        tabLayout0.setScrollPosition(1, 0, false);
                    }
                }, 5);
                break;

            case 0:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout0.getTabAt(0).select();
                        tabLayout0.setScrollPosition(0, 0, false);
                    }
                }, 5);
                break;
        }
    }

    /**
     * Rebuilds the two sort tabs of tabs_sub0 at 100 px and selects the saved one before the
     * listener is attached, so this select starts no request; the first request comes from
     * CateGorySelect1. Tab 0 sends sort "18" and tab 1 sort "9", both for page "1" with first
     * argument "27" and sendmail_kbn "1".
     */
    private void CateGoryFirstTab1(TabLayout tabLayout) {
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText("未回答順"));
        tabLayout.addTab(tabLayout.newTab().setText("通知順"));

        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        // Raw pixels, not dp, so the bar's physical height changes with screen density.
        params.height = 100;
        tabLayout.setLayoutParams(params);
        int index = 0;
        if (!St_Setting.Loadfunc("Notice_tab0", getActivity()).toString().equals("")) {
            index = Integer.valueOf(St_Setting.Loadfunc("Notice_tab0", getActivity()));
        } else {
            St_Setting.Savefunc(String.valueOf(0), "Notice_tab0", getActivity());
        }

        // index must be 0 or 1 here; getTabAt returns null for other values.
        tabLayout.getTabAt(index).select();
        tabLayout.setScrollPosition(index, 0, false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Per listener: the first reselect counts as a selection, so the saved tab, already
            // selected above, still gets its first load; later reselects are ignored.
            private boolean startUp = true;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Shared key: CateGorySelect2, CateGorySelect3 and the other two sort bars restore
                // from it as well.
                St_Setting.Savefunc(String.valueOf(tab.getPosition()), "Notice_tab0", getActivity());

                switch (tab.getPosition()) {
                    case 0://未回答順

                        // Shown before the request; getHistory's main-thread callback and getList
                        // dismiss it.
                        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                        progressDialog.show(getActivity().getFragmentManager(), "progress");

                        // A fresh list, so page 1 of the new sort does not join the rows of the
                        // previous one; getList then builds a new adapter over it. The last two
                        // arguments pick list 1 and iPageCate 0, a first page.
                        objects1 = new ArrayList<>();
                        getHistory(getActivity(), "27", St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()), "1", "18", "1", String.valueOf(per_page), 1,0);
                        break;

                    case 1://通知順

                        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                        progressDialog.show(getActivity().getFragmentManager(), "progress");

                        objects1 = new ArrayList<>();
                        getHistory(getActivity(), "27", St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()), "1", "9", "1", String.valueOf(per_page), 1,0);
                        break;

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (startUp) {
                    startUp = false;
                    onTabSelected(tab);
                }
            }
        });
    }

    /***************************/
    /***      アンケート         ***/
    /***************************/

    private void CateGory_tabView2(int icomp) {
        LinearLayout linearLayout1 = (LinearLayout) getActivity().findViewById(R.id.tabLinearLayout1);
        if (icomp == 0) {
            linearLayout1.setVisibility(View.GONE);
        } else {
            linearLayout1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as CateGorySelect1 for tabs_sub1, restoring from the shared "Notice_tab0" key with the
     * same 5 ms posts.
     */
    private void CateGorySelect2() {
        TabLayout tabLayout1 = (TabLayout) getActivity().findViewById(R.id.tabs_sub1);

        int iTabCount = 0;
        if (!St_Setting.Loadfunc("Notice_tab0", getActivity()).toString().equals("")) {
            iTabCount = Integer.valueOf(St_Setting.Loadfunc("Notice_tab0", getActivity()));
        } else {
            St_Setting.Savefunc(String.valueOf(0), "Notice_tab0", getActivity());
        }
        switch (iTabCount) {
            case 1:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout1.getTabAt(1).select();
                        tabLayout1.setScrollPosition(1, 0, false);
                    }
                }, 5);
                break;

            case 0:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout1.getTabAt(0).select();
                        tabLayout1.setScrollPosition(0, 0, false);
                    }
                }, 5);
                break;
        }
    }

    /**
     * Same setup as CateGoryFirstTab1 for tabs_sub1: sort "18" or "9", first argument "28",
     * sendmail_kbn "2", loading list 2.
     */
    private void CateGoryFirstTab2(TabLayout tabLayout) {
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText("未回答順"));
        tabLayout.addTab(tabLayout.newTab().setText("通知順"));

        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        params.height = 100;
        tabLayout.setLayoutParams(params);

        int index = 0;
        if (!St_Setting.Loadfunc("Notice_tab0", getActivity()).toString().equals("")) {
            index = Integer.valueOf(St_Setting.Loadfunc("Notice_tab0", getActivity()));
        } else {
            St_Setting.Savefunc(String.valueOf(0), "Notice_tab0", getActivity());
        }
        tabLayout.getTabAt(index).select();
        tabLayout.setScrollPosition(index, 0, false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            private boolean startUp = true;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                St_Setting.Savefunc(String.valueOf(tab.getPosition()), "Notice_tab0", getActivity());

                switch (tab.getPosition()) {
                    case 0://未回答順

                        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                        progressDialog.show(getActivity().getFragmentManager(), "progress");

                        // Fresh objects2 for page 1 of the chosen sort; list 2, iPageCate 0.
                        objects2 = new ArrayList<>();
                        getHistory(getActivity(), "28", St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()), "2", "18", "1", String.valueOf(per_page), 2,0);
                        break;

                    case 1://通知順

                        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                        progressDialog.show(getActivity().getFragmentManager(), "progress");

                        objects2 = new ArrayList<>();
                        getHistory(getActivity(), "28", St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()), "2", "9", "1", String.valueOf(per_page), 2,0);
                        break;

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (startUp) {
                    startUp = false;
                    onTabSelected(tab);
                }
            }
        });
    }

    /***************************/
    /***      お知らせ         ***/
    /***************************/
    private void NewsDay() {

        // Always a first page with sort "9" and sendmail_kbn "0" into list 3; there is no sort bar
        // to choose another order.
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
        progressDialog.show(getActivity().getFragmentManager(), "progress");

        objects3 = new ArrayList<>();
        getHistory(getActivity(), "29", St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()), "0", "9", "1", String.valueOf(per_page), 3,0);
    }

    /***************************/
    /***      掲示板         ***/
    /***************************/
    private void CateGory_tabView3(int icomp) {
        // Shows or hides only the 掲示板 sort bar; 0 hides it.
        LinearLayout linearLayout3 = (LinearLayout) getActivity().findViewById(R.id.tabLinearLayout3);
        if (icomp == 0) {
            linearLayout3.setVisibility(View.GONE);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as CateGorySelect1 for tabs_sub3, restoring from the shared "Notice_tab0" key.
     */
    private void CateGorySelect3() {
        TabLayout tabLayout3 = (TabLayout) getActivity().findViewById(R.id.tabs_sub3);

        int iTabCount = 0;
        if (!St_Setting.Loadfunc("Notice_tab0", getActivity()).toString().equals("")) {
            iTabCount = Integer.valueOf(St_Setting.Loadfunc("Notice_tab0", getActivity()));
        } else {
            St_Setting.Savefunc(String.valueOf(0), "Notice_tab0", getActivity());
        }
        switch (iTabCount) {
            case 1:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout3.getTabAt(1).select();
                        tabLayout3.setScrollPosition(1, 0, false);
                    }
                }, 5);
                break;

            case 0:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout3.getTabAt(0).select();
                        tabLayout3.setScrollPosition(0, 0, false);
                    }
                }, 5);
                break;
        }
    }

    /**
     * Same setup as the other sort bars for tabs_sub3, but its tabs call getListBoard for list 4
     * with sort "19" or "9" instead of getHistory.
     */
    private void CateGoryFirstTab3(TabLayout tabLayout) {
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText("未読順"));
        tabLayout.addTab(tabLayout.newTab().setText("通知順"));

        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        params.height = 100;
        tabLayout.setLayoutParams(params);

        int index = 0;
        if (!St_Setting.Loadfunc("Notice_tab0", getActivity()).toString().equals("")) {
            index = Integer.valueOf(St_Setting.Loadfunc("Notice_tab0", getActivity()));
        } else {
            St_Setting.Savefunc(String.valueOf(0), "Notice_tab0", getActivity());
        }
        tabLayout.getTabAt(index).select();
        tabLayout.setScrollPosition(index, 0, false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            private boolean startUp = true;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                St_Setting.Savefunc(String.valueOf(tab.getPosition()), "Notice_tab0", getActivity());

                switch (tab.getPosition()) {
                    case 0://未読順

                        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                        progressDialog.show(getActivity().getFragmentManager(), "progress");

                        // Fresh objects4 for page 1; the scroll listener that getList installs
                        // later keeps the sort chosen here.
                        objects4 = new ArrayList<>();
                        getListBoard(getActivity(), St_Setting.Loadfunc("companycode", getActivity()),St_Setting.Loadfunc("member_id", getActivity()),"","19","1",String.valueOf(per_page),4,0);

                        break;

                    case 1://通知順

                        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                        progressDialog.show(getActivity().getFragmentManager(), "progress");

                        objects4 = new ArrayList<>();
                        getListBoard(getActivity(), St_Setting.Loadfunc("companycode", getActivity()),St_Setting.Loadfunc("member_id", getActivity()),"","9","1",String.valueOf(per_page),4,0);

                        break;

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (startUp) {
                    startUp = false;
                    onTabSelected(tab);
                }
            }
        });
    }

    /*********************************/
    /***          家族掲示板            ***/
    /*********************************/
    private void FamilyBoard() {

        // Always page 1 with sort "9" into list 5; getFamilyBoard sends no board id and no
        // sendmail_kbn.
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
        progressDialog.show(getActivity().getFragmentManager(), "progress");

        objects5 = new ArrayList<>();
        getFamilyBoard(getActivity(), St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()),"9","1",String.valueOf(per_page),5,0);
    }

    /**
     * Loads one page of history for tab category icate: 1, 2 or 3, matching objectsN, listViewN
     * and the label Anpi_History_ListN. With iPageCate 0 the list is rebuilt from the response.
     * With 1 the rows are appended to the existing adapter. A worker thread waits, sends the
     * request and awaits it, then posts the result back to the handler.
     */
    public Boolean getHistory(final Context con, final String stNum,final String CompanyCode,final String member_id,final String sendmail_kbn,final String stSort,final String stPage,final String stMaxCol,final int icate,final int iPageCate) {

        // One-element array so the inner runnables can write it: false after a failed request,
        // true after a successful one.
        final Boolean[] bflg = {true};

        String Business_id = "Android";
        final String stPass = "API_PASSWORD_PLACEHOLDER";
        // The fixed pass string is hashed with St_Setting.encryptStr and only the hash goes into
        // the request, right after stNum.
        final String stHash = St_Setting.encryptStr(stPass);

        // Created on the calling thread, so the result is handled on that thread's looper; every
        // caller in this class runs on the main thread, the scroll loaders included through
        // runOnUiThread.
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            public void run() {

                try {
                    // A 600 ms pause before each request; an interrupt only ends the pause early.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                }

                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Arguments after the URL, in order: stNum, hash, "Android", company code, sort,
                // member id, page, page size, sendmail_kbn. getListBoard and getFamilyBoard keep
                // this order with their own first and last values.
                task.execute(task.API_URL() + "History/getHistory", stNum,stHash,Business_id,CompanyCode,stSort,member_id,stPage,stMaxCol,sendmail_kbn);
                // Waits on the worker thread, so the main thread stays free while the request
                // runs.
                task.await();

                handler.post(new Runnable() {
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            // A negative result takes the failure branch.
                            if (task.get() < 0) {

                                // On failure, a list that already has rows loses its footer
                                // through getHistoryListPage with errorChk 1, while an empty list
                                // is left as it is; the dialog is dismissed in both cases.
                                switch (icate) {
                                    case 1:
                                        if (objects1.size() != 0) {
                                            getHistoryListPage("Anpi_History_List1",1,"1",con);
                                        }
                                        break;

                                    case 2:
                                        if (objects2.size() != 0) {
                                            getHistoryListPage("Anpi_History_List2",1,"2",con);
                                        }
                                        break;

                                    case 3:
                                        if (objects3.size() != 0) {
                                            getHistoryListPage("Anpi_History_List3",1,"3",con);
                                        }
                                        break;
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                bflg[0] = false;

                            } else {

                                //読み込み成功結果の表示
                                switch (icate) {
                                    case 1:
                                        // getList and getHistoryListPage read the JSON stored
                                        // under "Anpi_History_ListN" through St_Setting.Loadfunc
                                        // and take its "HistoryList" object.
                                        if (iPageCate == 0) {
                                            getList("Anpi_History_List1", "HistoryList", "1", icate, stSort,getActivity());
                                        } else {
                                            getHistoryListPage("Anpi_History_List1",0,"1",con);
                                        }
                                        break;

                                    case 2:
                                        if (iPageCate == 0) {
                                            getList("Anpi_History_List2", "HistoryList", "2", icate, stSort,getActivity());
                                        } else {
                                            getHistoryListPage("Anpi_History_List2",0,"2",con);
                                        }
                                        break;

                                    case 3:
                                        if (iPageCate == 0) {
                                            getList("Anpi_History_List3", "HistoryList", "3", icate, stSort,getActivity());
                                        } else {
                                            getHistoryListPage("Anpi_History_List3",0,"3",con);
                                        }
                                        break;
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                bflg[0] = true;

                            }

                        } catch (ExecutionException e) {
                            // Both exceptions come from task.get(); they are only printed, and
                            // nothing after the failing call runs.
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        Thread thread = new Thread(runnable);
        // The request runs on this new thread and its result reaches the lists later through
        // handler.
        thread.start();

        return bflg[0];
    }

    /************************************/
    /********          掲示板           ********/
    /************************************/
    public Boolean getListBoard(final Context con,final String CompanyCode,final String member_id,final String board_id,final String stSort,final String stPage,final String stMaxCol,final int icate,final int iPageCate) {

        final Boolean[] bflg = {true};

        String Business_id = "Android";
        final String stPass = "API_PASSWORD_PLACEHOLDER";
        final String stHash = St_Setting.encryptStr(stPass);

        Handler handler = new Handler();


        Runnable runnable = new Runnable() {
            public void run() {

                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                }

                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Same request shape as getHistory with first argument "30" and board_id last; the
                // result is read under "Anpi_ListBoard_List", key "ParentList".
                task.execute(task.API_URL() + "Board/getListBoard", "30",stHash,Business_id,CompanyCode,stSort,member_id,stPage,stMaxCol,board_id);
                task.await();

                handler.post(new Runnable() {
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            if (task.get() < 0) {

                                // Only list 4 uses this loader, so there is no switch on icate; a
                                // failure with rows already shown removes listView4's footer.
                                if (objects4.size() != 0) {
                                    getBordListPage("Anpi_ListBoard_List",1,"4",con);
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                bflg[0] = false;

                            } else {

                                //読み込み成功結果の表示
                                if (iPageCate == 0) {
                                    // getList with iNum 4 maps board fields and builds
                                    // AnpiHistoryListAdapters4 and its paging listener.
                                    getList("Anpi_ListBoard_List", "ParentList", "4", icate, stSort, getActivity());
                                } else {
                                    getBordListPage("Anpi_ListBoard_List",0,"4",con);
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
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
        };


        new Thread(runnable).start();

        return bflg[0];
    }
    /****************************************/
    /********          家族掲示板           ********/
    /****************************************/
    public Boolean getFamilyBoard(final Context con,final String CompanyCode,final String member_id,final String stSort,final String stPage,final String stMaxCol,final int icate,final int iPageCate) {

        final Boolean[] bflg = {true};
        String Business_id = "Android";
        final String stPass = "API_PASSWORD_PLACEHOLDER";
        final String stHash = St_Setting.encryptStr(stPass);

        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            public void run() {

                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                }

                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // First argument "31" and nothing after the page size; the result is read under
                // "Anpi_FamilyBoard_List", key "FamilyBoard".
                task.execute(task.API_URL() + "FamilyBoard/getFamilyBoard", "31",stHash,Business_id,CompanyCode,stSort,member_id,stPage,stMaxCol);
                task.await();

                handler.post(new Runnable() {
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }

                        try {

                            con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS);

                            if (task.get() < 0) {

                                // A failure with rows already shown removes listView5's footer; an
                                // empty list is left alone.
                                if (objects5.size() != 0) {
                                    getFmilyBordListPage("Anpi_FamilyBoard_List",1,"5",con);
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                bflg[0] = false;

                            } else {
                                //読み込み成功結果の表示
                                if (iPageCate == 0) {
                                    getList("Anpi_FamilyBoard_List", "FamilyBoard", "5", icate, stSort, getActivity());
                                } else {
                                    getFmilyBordListPage("Anpi_FamilyBoard_List",0,"5",con);
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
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
        };
        new Thread(runnable).start();

        return bflg[0];
    }

    /**
     * Parses the JSON stored under stLabel, takes its KeyName object and turns each entry into an
     * AnpiHistoryList row, appending it to the list for iNum with the entry key as No and CateNum
     * as category. It then gives listViewN a new adapter over that list, one footer and a paging
     * scroll listener, and finally dismisses the current progress dialog.
     */
    private void getList(final String stLabel, final String KeyName, final String CateNum, final int iNum, final String stSort, Context con) {

        try {
            final int finalNum = iNum;

            // A missing KeyName or field, or an entry that is not an object, throws JSONException;
            // the catch then skips the rest, so rows added before the bad entry stay in the list
            // but no new adapter is set.
            JSONObject jsonObj = new JSONObject(St_Setting.Loadfunc(stLabel, con)).getJSONObject(KeyName);

            Iterator<String> it = jsonObj.keys();

            while (it.hasNext()) {
                String key = it.next();

                JSONObject canchDatajson = jsonObj.getJSONObject(key);

                // Cases 1 to 3 share the history fields and pick the list from CateNum, which
                // every caller passes equal to iNum; case 4 maps board fields and case 5
                // family-board fields into the same Cust1 to Cust8 slots.
                switch (finalNum) {
                    case 1:
                    case 2:
                    case 3:
                        AnpiHistoryItems = new AnpiHistoryList();
                        AnpiHistoryItems.setCategory(CateNum);
                        AnpiHistoryItems.setNo(key);
                        AnpiHistoryItems.setCust1(canchDatajson.getString("sendmail_title"));
                        AnpiHistoryItems.setCust2(canchDatajson.getString("is_read"));
                        AnpiHistoryItems.setCust3(canchDatajson.getString("history_id"));
                        AnpiHistoryItems.setCust4(canchDatajson.getString("disaster_id"));
                        AnpiHistoryItems.setCust5(canchDatajson.getString("sendmail_kbn"));
                        AnpiHistoryItems.setCust6(canchDatajson.getString("regist_datetime"));
                        AnpiHistoryItems.setCust7(canchDatajson.getString("is_reference"));
                        AnpiHistoryItems.setCust8("");

                        if (CateNum.equals("1")) {
                            objects1.add(AnpiHistoryItems);
                        }
                        if (CateNum.equals("2")) {
                            objects2.add(AnpiHistoryItems);
                        }
                        if (CateNum.equals("3")) {
                            objects3.add(AnpiHistoryItems);
                        }
                        break;

                    case 4:
                        AnpiHistoryItems = new AnpiHistoryList();
                        AnpiHistoryItems.setCategory(CateNum);
                        AnpiHistoryItems.setNo(key);
                        AnpiHistoryItems.setCust1(canchDatajson.getString("title"));
                        AnpiHistoryItems.setCust2(canchDatajson.getString("important"));
                        AnpiHistoryItems.setCust3(canchDatajson.getString("parent_id"));
                        AnpiHistoryItems.setCust4(canchDatajson.getString("child_cnt"));
                        AnpiHistoryItems.setCust5(canchDatajson.getString("kbn"));
                        AnpiHistoryItems.setCust6(canchDatajson.getString("first_datetime"));
                        AnpiHistoryItems.setCust7(canchDatajson.getString("read_flg"));
                        AnpiHistoryItems.setCust8("");
                        objects4.add(AnpiHistoryItems);
                        break;

                    case 5:
                        AnpiHistoryItems = new AnpiHistoryList();
                        AnpiHistoryItems.setCategory(CateNum);
                        AnpiHistoryItems.setNo(key);
                        // Cust1 is built text, the sender's from_name followed by "様より書き込み通知"; the
                        // location fields fill Cust4, Cust5, Cust7 and Cust8.
                        AnpiHistoryItems.setCust1(canchDatajson.getString("from_name") + "様より書き込み通知");
                        AnpiHistoryItems.setCust2(canchDatajson.getString("body"));
                        AnpiHistoryItems.setCust3(canchDatajson.getString("member_id"));
                        AnpiHistoryItems.setCust4(canchDatajson.getString("location"));
                        AnpiHistoryItems.setCust5(canchDatajson.getString("location_lat"));
                        AnpiHistoryItems.setCust6(canchDatajson.getString("regist_datetime"));
                        AnpiHistoryItems.setCust7(canchDatajson.getString("location_lon"));
                        AnpiHistoryItems.setCust8(canchDatajson.getString("location_acc"));
                        objects5.add(AnpiHistoryItems);
                        break;
                }

            }
            // Picks the view for iNum; a value outside 1 to 5 leaves every view untouched.
            switch (finalNum) {
                case 1:

                    // A new adapter over the current objects1 replaces the previous one on each
                    // page-1 load; getHistoryListPage later appends to objects1 and notifies this
                    // adapter.
                    AnpiHistoryListAdapters1 = new AnpiHistoryListAdapter(con, 0, objects1);
                    AnpiHistoryListAdapters1.notifyDataSetChanged();
                    listView1.invalidateViews();
                    listView1.setAdapter(AnpiHistoryListAdapters1);

                    //フッター追加
                    listView1.removeFooterView(getFooter(listView1));
                    // Removing before adding keeps exactly one footer when getList runs again for
                    // this list; getFooter returns the same view each time, which removeFooterView
                    // needs to match it.
                    listView1.addFooterView(getFooter(listView1));
                    // setOnScrollListener replaces the listener from the previous page-1 load, so
                    // iCountNum starts again at 1 and the next request is for page 2. stSort is
                    // captured here, so later pages keep the sort of page 1.
                    listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
                        boolean isloading = false;
                        // Last page number asked for; page 1 came from the tab's own load.
                        int iCountNum = 1;
                        // The row count when the last page was asked for. The flag is cleared only
                        // once that page's rows have been appended, so a page is asked for once.
                        int iTotalNum = 0;
                        @Override
                        public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {

                            // totalItemCount includes the footer. Example: 30 rows plus the footer
                            // give 31, stored as iTotalNum; once page 2 appends 30 more the count
                            // is 61, above 31, so the flag clears. If that request fails and the
                            // footer is removed, the count drops to 30, the flag stays set and no
                            // further page is asked for.
                            if (isloading && totalItemCount > iTotalNum) {
                                isloading = false;
                            }
                            if (!isloading) {
                                // True when the last item, the footer, is in view: with 31 items
                                // and 10 visible the first visible index is 21, and 31 - 10 = 21.
                                // A list shorter than the screen meets it at once, for example 5
                                // items, 5 visible, first index 0.
                                if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
                                    isloading = true;
                                    iTotalNum = totalItemCount;
                                    //追加読込を行う
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    // The Thread object is only used as a Runnable:
                                                    // runOnUiThread calls its run() on the main thread,
                                                    // so getHistory creates its Handler there. For list
                                                    // 1 this runs 300 ms after the end was reached.
                                                    getActivity().runOnUiThread(new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // Advanced before the request, so the first scroll
                                                                // asks for page 2; a failed request leaves it
                                                                // advanced.
                                                                iCountNum = iCountNum + 1;
                                                                getHistory(getActivity(), "27", St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()), "1", stSort, String.valueOf(iCountNum), String.valueOf(per_page), 1,1);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                // Set only if starting getHistory throws, which
                                                                // keeps this listener from asking again.
                                                                isloading = true;
                                                            }
                                                        }
                                                    }));
                                                }
                                            }, 300
                                    );
                                }
                            }

                        }
                        @Override
                        public void onScrollStateChanged(AbsListView arg0, int arg1) {
                        }
                    });

                    break;

                case 2:

                    AnpiHistoryListAdapters2 = new AnpiHistoryListAdapter(con, 0, objects2);
                    AnpiHistoryListAdapters2.notifyDataSetChanged();
                    listView2.invalidateViews();
                    listView2.setAdapter(AnpiHistoryListAdapters2);

                    //フッター追加
                    listView2.removeFooterView(getFooter(listView2));
                    listView2.addFooterView(getFooter(listView2));
                    // Same paging listener as list 1, asking getHistory for list 2 with "28" and
                    // sendmail_kbn "2", 100 ms after the end is reached.
                    listView2.setOnScrollListener(new AbsListView.OnScrollListener() {
                        boolean isloading = false;
                        int iCountNum = 1;
                        int iTotalNum = 0;
                        @Override
                        public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {

                            if (isloading && totalItemCount > iTotalNum) {
                                isloading = false;
                            }
                            if (!isloading) {
                                if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
                                    isloading = true;
                                    iTotalNum = totalItemCount;
                                    //追加読込を行う
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    getActivity().runOnUiThread(new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                iCountNum = iCountNum + 1;
                                                                getHistory(getActivity(), "28", St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()), "2", stSort, String.valueOf(iCountNum), String.valueOf(per_page), 2,1);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                isloading = true;
                                                            }
                                                        }
                                                    }));
                                                }
                                            }, 100
                                    );
                                }
                            }

                        }
                        @Override
                        public void onScrollStateChanged(AbsListView arg0, int arg1) {
                        }
                    });

                    break;

                case 3:

                    AnpiHistoryListAdapters3 = new AnpiHistoryListAdapter(con, 0, objects3);
                    AnpiHistoryListAdapters3.notifyDataSetChanged();
                    listView3.setVisibility(View.VISIBLE);
                    listView3.invalidateViews();
                    listView3.setAdapter(AnpiHistoryListAdapters3);

                    //フッター追加
                    listView3.removeFooterView(getFooter(listView3));
                    listView3.addFooterView(getFooter(listView3));
                    // Same paging listener, asking getHistory for list 3 with "29" and
                    // sendmail_kbn "0" after 100 ms.
                    listView3.setOnScrollListener(new AbsListView.OnScrollListener() {
                        boolean isloading = false;
                        int iCountNum = 1;
                        int iTotalNum = 0;
                        @Override
                        public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {

                            if (isloading && totalItemCount > iTotalNum) {
                                isloading = false;
                            }
                            if (!isloading) {
                                if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
                                    isloading = true;
                                    iTotalNum = totalItemCount;
                                    //追加読込を行う
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    getActivity().runOnUiThread(new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                iCountNum = iCountNum + 1;
                                                                getHistory(getActivity(), "29", St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()), "0", stSort, String.valueOf(iCountNum), String.valueOf(per_page), 3,1);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                isloading = true;
                                                            }
                                                        }
                                                    }));
                                                }
                                            }, 100
                                    );
                                }
                            }

                        }
                        @Override
                        public void onScrollStateChanged(AbsListView arg0, int arg1) {
                        }
                    });

                    break;

                case 4:

                    AnpiHistoryListAdapters4 = new AnpiHistoryListAdapter(con, 0, objects4);
                    AnpiHistoryListAdapters4.notifyDataSetChanged();
                    listView4.setVisibility(View.VISIBLE);
                    listView4.invalidateViews();
                    listView4.setAdapter(AnpiHistoryListAdapters4);

                    //フッター追加
                    listView4.removeFooterView(getFooter(listView4));
                    listView4.addFooterView(getFooter(listView4));
                    // Same paging listener, asking getListBoard for list 4 after 500 ms with the
                    // sort captured from page 1.
                    listView4.setOnScrollListener(new AbsListView.OnScrollListener() {
                        boolean isloading = false;
                        int iCountNum = 1;
                        int iTotalNum = 0;
                        @Override
                        public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {

                            if (isloading && totalItemCount > iTotalNum) {
                                isloading = false;
                            }
                            if (!isloading) {
                                if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
                                    isloading = true;
                                    iTotalNum = totalItemCount;
                                    //追加読込を行う
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    getActivity().runOnUiThread(new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                iCountNum = iCountNum + 1;

                                                                getListBoard(getActivity(), St_Setting.Loadfunc("companycode", getActivity()),St_Setting.Loadfunc("member_id", getActivity()),"",stSort,String.valueOf(iCountNum),String.valueOf(per_page),4,1);

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                isloading = true;
                                                            }
                                                        }
                                                    }));
                                                }
                                            }, 500
                                    );
                                }
                            }

                        }
                        @Override
                        public void onScrollStateChanged(AbsListView arg0, int arg1) {
                        }
                    });
                    break;

                case 5:

                    AnpiHistoryListAdapters5 = new AnpiHistoryListAdapter(con, 0, objects5);
                    AnpiHistoryListAdapters5.notifyDataSetChanged();
                    listView5.setVisibility(View.VISIBLE);

                    listView5.invalidateViews();
                    listView5.setAdapter(AnpiHistoryListAdapters5);

                    //フッター追加
                    listView5.removeFooterView(getFooter(listView5));
                    listView5.addFooterView(getFooter(listView5));
                    // Same paging listener, asking getFamilyBoard for list 5 after 100 ms; its
                    // sort is always "9", not stSort.
                    listView5.setOnScrollListener(new AbsListView.OnScrollListener() {
                        boolean isloading = false;
                        int iCountNum = 1;
                        int iTotalNum = 0;
                        @Override
                        public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {

                            if (isloading && totalItemCount > iTotalNum) {
                                isloading = false;
                            }
                            if (!isloading) {
                                if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
                                    isloading = true;
                                    iTotalNum = totalItemCount;
                                    //追加読込を行う
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    getActivity().runOnUiThread(new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                iCountNum = iCountNum + 1;
                                                                getFamilyBoard(getActivity(), St_Setting.Loadfunc("companycode", getActivity()), St_Setting.Loadfunc("member_id", getActivity()),"9",String.valueOf(iCountNum),String.valueOf(per_page),5,1);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                isloading = true;
                                                            }
                                                        }
                                                    }));
                                                }
                                            }, 100
                                    );
                                }
                            }

                        }
                        @Override
                        public void onScrollStateChanged(AbsListView arg0, int arg1) {
                        }
                    });

                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after success and after a caught JSONException alike, so a page-1 load that gets
        // this far ends with the dialog dismissed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /************************************/
    /***** 災害　アンケート　お知らせpage追加  *******/
    /************************************/
    private void getHistoryListPage(final String stName, int errorChk,String CateNum,Context con) {

        // errorChk 1 is the failure path: only the list's footer is removed. errorChk 0 parses the
        // stored page under "HistoryList", appends rows to objectsN and notifies
        // AnpiHistoryListAdaptersN, which getList must already have created. CateNum must be "1",
        // "2" or "3"; Integer.valueOf throws on a non-number.
        if (errorChk == 1) {
            switch (Integer.valueOf(CateNum)) {
                case 1:
                    listView1.removeFooterView(getFooter(listView1));
                    break;
                case 2:
                    listView2.removeFooterView(getFooter(listView2));
                    break;
                case 3:
                    listView3.removeFooterView(getFooter(listView3));
                    break;
            }

        } else {
            try {
                JSONObject jsonObj = new JSONObject(St_Setting.Loadfunc(stName, con)).getJSONObject("HistoryList");

                Iterator<String> it = jsonObj.keys();

                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject canchDatajson = jsonObj.getJSONObject(key);

                    // The field mapping matches getList cases 1 to 3, so both need the same change
                    // when the response fields change.
                    AnpiHistoryItems = new AnpiHistoryList();
                    AnpiHistoryItems.setCategory(CateNum);
                    AnpiHistoryItems.setNo(key);
                    AnpiHistoryItems.setCust1(canchDatajson.getString("sendmail_title"));
                    AnpiHistoryItems.setCust2(canchDatajson.getString("is_read"));
                    AnpiHistoryItems.setCust3(canchDatajson.getString("history_id"));
                    AnpiHistoryItems.setCust4(canchDatajson.getString("disaster_id"));
                    AnpiHistoryItems.setCust5(canchDatajson.getString("sendmail_kbn"));
                    AnpiHistoryItems.setCust6(canchDatajson.getString("regist_datetime"));
                    AnpiHistoryItems.setCust7(canchDatajson.getString("is_reference"));
                    AnpiHistoryItems.setCust8("");

                    if (CateNum.equals("1")) {
                        objects1.add(AnpiHistoryItems);
                    }
                    if (CateNum.equals("2")) {
                        objects2.add(AnpiHistoryItems);
                    }
                    if (CateNum.equals("3")) {
                        objects3.add(AnpiHistoryItems);
                    }

                }
                switch (Integer.valueOf(CateNum)) {
                    case 1:
                        AnpiHistoryListAdapters1.notifyDataSetChanged();
                        break;
                    case 2:
                        AnpiHistoryListAdapters2.notifyDataSetChanged();
                        break;
                    case 3:
                        AnpiHistoryListAdapters3.notifyDataSetChanged();
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed page also removes the footer, as a failed request does; rows parsed
                // before the error stay in objectsN, but the adapter is not notified.
                switch (Integer.valueOf(CateNum)) {
                    case 1:
                        listView1.removeFooterView(getFooter(listView1));
                        break;
                    case 2:
                        listView2.removeFooterView(getFooter(listView2));
                        break;
                    case 3:
                        listView3.removeFooterView(getFooter(listView3));
                        break;
                }

            }
        }
    }

    /**
     * Board counterpart for list 4: errorChk 1 removes the footer; otherwise "ParentList" entries
     * are appended to objects4 with the mapping of getList case 4, and CateNum is only stored on
     * the rows.
     */
    private void getBordListPage(final String stName, int errorChk,String CateNum,Context con) {

        if (errorChk == 1) {
            listView4.removeFooterView(getFooter(listView4));
        } else {
            try {
                JSONObject jsonObj = new JSONObject(St_Setting.Loadfunc(stName, con)).getJSONObject("ParentList");

                Iterator<String> it = jsonObj.keys();

                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject canchDatajson = jsonObj.getJSONObject(key);

                    AnpiHistoryItems = new AnpiHistoryList();
                    AnpiHistoryItems.setCategory(CateNum);
                    AnpiHistoryItems.setNo(key);
                    AnpiHistoryItems.setCust1(canchDatajson.getString("title"));
                    AnpiHistoryItems.setCust2(canchDatajson.getString("important"));
                    AnpiHistoryItems.setCust3(canchDatajson.getString("parent_id"));
                    AnpiHistoryItems.setCust4(canchDatajson.getString("child_cnt"));
                    AnpiHistoryItems.setCust5(canchDatajson.getString("kbn"));
                    AnpiHistoryItems.setCust6(canchDatajson.getString("first_datetime"));
                    AnpiHistoryItems.setCust7(canchDatajson.getString("read_flg"));
                    AnpiHistoryItems.setCust8("");
                    objects4.add(AnpiHistoryItems);
                }
                AnpiHistoryListAdapters4.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                listView4.removeFooterView(getFooter(listView4));
            }
        }
    }

    /**
     * Family-board counterpart for list 5, reading "FamilyBoard" with the mapping of getList case
     * 5; here any exception from the footer removal on errorChk 1 is swallowed as well.
     */
    private void getFmilyBordListPage(final String stName, int errorChk,String CateNum,Context con) {

        if (errorChk == 1) {
            try {
                listView5.removeFooterView(getFooter(listView5));
            }catch (Exception e) {

            }
        } else {
            try {
                JSONObject jsonObj = new JSONObject(St_Setting.Loadfunc(stName, con)).getJSONObject("FamilyBoard");
                Iterator<String> it = jsonObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject canchDatajson = jsonObj.getJSONObject(key);
                    AnpiHistoryItems = new AnpiHistoryList();
                    AnpiHistoryItems.setCategory(CateNum);
                    AnpiHistoryItems.setNo(key);
                    AnpiHistoryItems.setCust1(canchDatajson.getString("from_name") + "様より書き込み通知");
                    AnpiHistoryItems.setCust2(canchDatajson.getString("body"));
                    AnpiHistoryItems.setCust3(canchDatajson.getString("member_id"));
                    AnpiHistoryItems.setCust4(canchDatajson.getString("location"));
                    AnpiHistoryItems.setCust5(canchDatajson.getString("location_lat"));
                    AnpiHistoryItems.setCust6(canchDatajson.getString("regist_datetime"));
                    AnpiHistoryItems.setCust7(canchDatajson.getString("location_lon"));
                    AnpiHistoryItems.setCust8(canchDatajson.getString("location_acc"));
                    objects5.add(AnpiHistoryItems);
                }
                AnpiHistoryListAdapters5.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                listView5.removeFooterView(getFooter(listView5));
            }
        }
    }

    /**
     * Each list gets its own footer view, inflated once and kept as the list's tag, since one view
     * can have only one parent. removeFooterView matches by view identity, so a list's footer can
     * only be removed through this same instance.
     */
    private View getFooter(ListView listView){
        // The list's tag slot holds this footer, so any other tag set on these lists would be cast
        // to View here.
        if(listView.getTag() == null){
            //レイアウトファイルから作成
            listView.setTag(getLayoutInflater().inflate(R.layout.listview_footer, null));
        }
        return (View) listView.getTag();
    }

}
