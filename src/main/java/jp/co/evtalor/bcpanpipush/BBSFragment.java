/*
 * Shows the parent posts of one board in a list, with refresh by swipe or button, paging on
 * scroll, and buttons that open the board list and new-post screens. Each load runs a
 * Member/getMember request on a worker thread; if it succeeds, a Board/getListBoard request for
 * page 1 follows. Results come back to the calling thread through a Handler. The rows are then
 * read from the JSON that St_Setting holds under Anpi_ListBoard_List and added to the shared
 * objects list, which BBSListAdapters shows in listView. Later pages are requested from a scroll
 * listener and appended to the same list, with isloading and a footer view marking that more may
 * follow.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that a pull-down on the swipe layout calls onRefresh.
 */
public class BBSFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    final boolean DEBUG = true;
    final String TAG = "#deb";

    /**
     * Rows of the list. getList and getBordListPage add to it and the adapter reads it, so each
     * reload swaps in a new list before any rows are added.
     */
    private List<BBSChildListArr> objects;
    /**
     * Page size: sent as the row count of each request, and used by getList to decide whether a
     * second page can exist.
     */
    Integer per_page = 30;
    private TextView BBSTitleText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BBSChildListAdapter BBSListAdapters;
    /**
     * Holds the row built last; each loop makes a new one before filling it, so rows already in
     * the list are not changed.
     */
    private BBSChildListArr BBS_Items = new BBSChildListArr();
    private ListView listView ;
    View mFooter;
    /**
     * Set while a scroll load's page is on its way; it stays set once a page request fails,
     * as there is no further page.
     */
    boolean isloading = false;
    /**
     * Board_id and BBSViewFlg come from the fragment arguments in BBS_ChildList. stSortNum is the
     * sort code sent with each request: "7" by default and "9" after the update button.
     */
    private String Board_id,BBSViewFlg,stSortNum;
    /**
     * Static, so one dialog is shared by every instance. getMember shows it, and whichever result
     * handler ends the load dismisses it.
     */
    public static SpinningProgressDialog progressDialog=null;

    public BBSFragment(){
        // Starts with an empty list so that size checks work before the first load.
        this.objects = new ArrayList<BBSChildListArr>();
    }
// ** 掲示板画面の読込処理 **
    @Override
    public void onResume() {
        super.onResume();
        try{
            // NewBordPic "2" resets the sort to "7" and reloads; "0" clears the saved group id and
            // title and reloads. Any other value, such as the "1" the + button saves before it
            // opens the new-post screen, keeps the list as it is.
            if(St_Setting.Loadfunc("NewBordPic" , getContext()).equals("2") ){
                stSortNum = "7" ;
                BBS_ChildList();
            }else if(St_Setting.Loadfunc("NewBordPic" , getContext()).equals("0") ){
                St_Setting.Removefunc("GroupBoard_id" , getContext());
                St_Setting.Removefunc("GroupTitle" , getContext());
                BBS_ChildList();
            }
        }catch(Exception e){

        }
    }
    private void BBS_ChildList(){
        try {
            // Views are looked up in the activity, so the activity's layout must contain them.
            listView = (ListView)getActivity().findViewById(R.id.BBSList);
            Bundle arguments = getArguments();
            Board_id = arguments.getString("Board_id");
            BBSViewFlg = arguments.getString("BBSViewFlg");
            final LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.LinearLayoutID);
            //下のバーの位置を指定
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
            // BBSViewFlg "0" leaves 66dp below the bar and any other value 5dp. At a density of
            // 2.0 that is 132 or 10 pixels, cast down to int.
            if(BBSViewFlg.equals("0")) {
                lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66,getResources().getDisplayMetrics());
            }else{
                lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,getResources().getDisplayMetrics());
            }

            // The fresh empty adapter is not set on listView here; getList or NotgetList attach a
            // new one when the reply arrives.
            objects = new ArrayList<BBSChildListArr>();
            BBSListAdapters = new BBSChildListAdapter(getContext(), 0, objects);
            BBSListAdapters.notifyDataSetChanged();
            listView.invalidateViews();

            // Starts the two-step load. It returns at once and the list fills in later.
            getMember(stSortNum,Board_id,getContext());
        }catch(Exception e){

        }
    }
// ** レイアウト呼び出し **
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Inflated without attaching; the container attaches the view itself.
        View view = inflater.inflate(R.layout.bbs_fragment,container,false);
        return view;
    }

    // ** 掲示板画面作成 **
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // API 30 and up get a black status bar, older versions the anpi color.
        if(android.os.Build.VERSION.SDK_INT>=30){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        }else{
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.anpi));
        }
        stSortNum = "7";
        TextView TitleText=(TextView)getActivity().findViewById(R.id.TitleText);
        TitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row with no scroll duration.
                listView.smoothScrollToPositionFromTop(0,0,0);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.Red, R.color.Green, R.color.Blue,R.color.anpi);

        //リスナーをセット
        mSwipeRefreshLayout.setOnRefreshListener(BBSFragment.this);

        final Button bbs_btn=(Button)getActivity().findViewById(R.id.BBS_update_BTN ); //更新ボタン

        bbs_btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View v) {
                // Each button disables itself and turns back on after 1000 ms, so a double tap
                // cannot start two loads or open two screens.
                v.setEnabled(false);
                objects = new ArrayList<BBSChildListArr>();
                BBSListAdapters = new BBSChildListAdapter(getContext(),0,objects);
                BBSListAdapters.notifyDataSetChanged();
                listView.invalidateViews();
                // Also stored in stSortNum, so a later swipe refresh keeps the "9" order.
                stSortNum = "9";
                getMember("9",Board_id,getContext());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });
        Button Plus_btn=(Button)getActivity().findViewById(R.id.BBS_NEWParrent_BTN); //+ボタン
        Plus_btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View v) {
                v.setEnabled(false);

                ArrayList propertyBox = new ArrayList<String>();
                // The second entry of the stored Members list is passed on as MemberName.
                propertyBox = St_Setting.JsonfuncMemberLoad("Members",getActivity());
                // Saving "1" makes onResume skip the reload when this screen comes back.
                St_Setting.Savefunc("1", "NewBordPic",getActivity());
                Intent intent = new Intent(getActivity() , BBSNewParentList.class);
                // BBSTitleText is only assigned once getList or NotgetList has run. Before that,
                // getText throws and the catch sends the fixed title 一般 with board "2" instead.
                try{
                    intent.putExtra("views","1");
                    intent.putExtra("MemberName",propertyBox.get(1).toString());
                    intent.putExtra("GroupTitle",BBSTitleText.getText().toString());
                    intent.putExtra("Board_id",Board_id);
                }catch(Exception e1){
                    intent.putExtra("views","1");
                    intent.putExtra("MemberName",propertyBox.get(1).toString());
                    intent.putExtra("GroupTitle","一般");
                    intent.putExtra("Board_id","2");
                }
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right );
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });
        Button BBS_List=(Button)getActivity().findViewById(R.id.BBS_LIST_BTN);
        BBS_List.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View v) {
                v.setEnabled(false);
                    Intent intent = new Intent(getContext() , BBSParentList.class);
                    intent.putExtra("views","1");
                    // Opens the board list with BBSViewFlg "0".
                    intent.putExtra("BBSViewFlg","0");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right );
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });

        final ImageButton Arrow_btn = (ImageButton)getActivity().findViewById(R.id.anpi_leftArrow_btn);
        final TextView  Dummyview=(TextView) getActivity().findViewById(R.id.anpi_leftArrowdummy);
        try {
            Bundle arguments = getArguments();
            String ViewFlg = arguments.getString("ViewFlg");
            // ViewFlg "0" shows a dummy view in place of the back arrow and sets no swipe. Any
            // other value shows the arrow and lets a right swipe go back. Without the argument,
            // the catch leaves both views as the layout sets them.
            if(ViewFlg.equals("0")) {
                Dummyview.setVisibility(View.VISIBLE);
                Arrow_btn.setVisibility(View.GONE);
            }else {
                Dummyview.setVisibility(View.GONE);
                Arrow_btn.setVisibility(View.VISIBLE);
                final ConstraintLayout cons = (ConstraintLayout) getActivity().findViewById(R.id.ConstraintLayout_anpi);
                cons.setOnTouchListener(new OnSwipeTouchListener(getActivity()){
                    public void onSwipeRight() {
                        // The back step depends on BBSViewFlg, read in BBS_ChildList. "0" uses the
                        // activity's back handling; otherwise the activity finishes with a slide.
                        if (BBSViewFlg.equals("0")) {
                            getActivity().onBackPressed();
                        }else {
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left );
                        }
                    }
                });
            }
        }catch(Exception e){
        }
        // The listener is set whatever ViewFlg is; a hidden arrow simply cannot be tapped.
        Arrow_btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View v) {
                v.setEnabled(false);
                if(BBSViewFlg.equals("0")) {
                    getActivity().onBackPressed();
                }else{
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left );
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });
    }
    // ** 親記事一覧を取得 **
    public boolean getMember(final String stSort, final String Board_id,final Context con){
        // One-element array so that the inner runnables can write the flag.
        final Boolean[] bflg = {true};
        final String stHash = St_Setting.encryptStr("YOUR_API_SECRET");
        // getMember is called from onResume, the update button and onRefresh, so in this fragment
        // the calling thread is the UI thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shown from the worker thread, the dialog stays up through both requests. It is
                // dismissed by a failure here or by getListBoard's result.
                BBSFragment.progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                BBSFragment.progressDialog.show(getActivity().getFragmentManager(), "progress");
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Sends the fixed code "12", the hash, the platform, and the saved company code
                // and member id. await blocks this worker thread until the task ends.
                task.execute(task.API_URL() + "Member/getMember","12",stHash,"Android",St_Setting.Loadfunc("companycode",con),St_Setting.Loadfunc("member_id",con));
                task.await();
                // The handler was created on the thread that called getMember, so the result is
                // handled on that thread after the request.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            con.getSharedPreferences("DataMessage",Context.MODE_MULTI_PROCESS);
                            // A negative result means the member request failed: nothing is loaded
                            // and the list stays as the caller cleared it. Otherwise page 1 is
                            // requested with per_page rows and iPageCate 0, which tells
                            // getListBoard to build the list anew.
                            if(task.get() < 0){
                                bflg[0] = false;
                                if(BBSFragment.progressDialog != null){ BBSFragment.progressDialog.dismiss(); }
                            }else{
                                // Emptied first, so getListBoard's failure branch sees size 0 and
                                // shows an empty board instead of treating the result as a later
                                // page.
                                BBSFragment.this.objects = new ArrayList<BBSChildListArr>();
                                getListBoard(getActivity() ,St_Setting.Loadfunc("companycode",getActivity()) ,St_Setting.Loadfunc("member_id",getActivity()),Board_id,stSort,"1",String.valueOf(per_page),0);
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
    // ** 親記事一覧処理 **
    public Boolean getListBoard(final Context con,final String CompanyCode,final String member_id,final String board_id,final String stSort,final String stPage,final String stMaxCol,final int iPageCate){
        final Boolean[] bflg = {true};
        final String stHash = St_Setting.encryptStr("YOUR_API_SECRET");
        // The one-element arrays give the runnable the Handler made on the calling thread. That is
        // the UI thread both for getMember's result and for scroll loads posted through
        // runOnUiThread.
        final Handler[] handler = {new Handler()};
        final Runnable[] listRunnable = {new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // Sends code "30" plus company, sort, member, page number, rows per page and board
                // id.
                task.execute(task.API_URL() + "Board/getListBoard","30" ,stHash,"Android",CompanyCode,stSort,member_id,stPage,stMaxCol,board_id);
                task.await();
                handler[0].post(new Runnable() {
                    @Override
                    public void run() {
                        // Left or rebuilt (the phone turned) while the request ran: no view to show it on.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            con.getSharedPreferences("DataMessage",Context.MODE_MULTI_PROCESS);
                            // On failure, a non-empty list means a later page ran out, so
                            // getBordListPage with errorChk 1 only drops the footer. An empty list
                            // means the board has no posts, so NotgetList shows its title over an
                            // empty list and a toast says no board data was found.
                            if(task.get() < 0){
                                if(BBSFragment.this.objects.size() != 0){
                                    getBordListPage("Anpi_ListBoard_List",board_id,1,con);
                                }else{
                                    NotgetList("getListParentArticleList","BoardList",stSort,board_id,getActivity());
                                    toastMake("掲示板の情報は見つかりませんでした。",con);
                                }
                                if(BBSFragment.progressDialog != null){ BBSFragment.progressDialog.dismiss(); }
                                bflg[0] = false;
                            }else{
                                // iPageCate 0 builds page 1 from scratch. 1 appends the next page
                                // and clears isloading so the scroll listener may ask again.
                                if(iPageCate == 0) {
                                    getList("Anpi_ListBoard_List", "ParentList", stSort, board_id, getActivity());
                                }else{
                                    getBordListPage("Anpi_ListBoard_List",board_id,0,con);
                                    isloading = false;
                                }
                                if(BBSFragment.progressDialog != null){ BBSFragment.progressDialog.dismiss(); }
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
        };
        new Thread(listRunnable[0]).start();
        return bflg[0];
    }
    //** 親記事が０件データ表示 **
    private void NotgetList(final String stLabel,final String KeyName,final String stSort,final String board_id,Context con){
        try {
            // Finds the board's title among the entries stored under stLabel and KeyName by
            // matching board_id. The first match sets both headers: a title A gives Aの掲示板 at the
            // top. With no match, the headers keep their current text.
            JSONObject jsonObject = new JSONObject(St_Setting.Loadfunc(stLabel , con)).getJSONObject(KeyName);
            TextView TitleText = (TextView)getActivity().findViewById(R.id.TitleText);
            BBSTitleText = (TextView)getActivity().findViewById(R.id.BBS_title);
            Iterator nameItr = jsonObject.keys();
            while(nameItr.hasNext()){
                String Name = (String) nameItr.next();
                JSONObject jsonObject1 = jsonObject.getJSONObject(Name);
                if(jsonObject1.getString("board_id").equals(board_id) ){
                    TitleText.setText(jsonObject1.getString("title") + "の掲示板");
                    BBSTitleText.setText(jsonObject1.getString("title"));
                    break;
                }
            }
            // An empty adapter is then attached so that no old rows stay on screen.
            objects = new ArrayList<BBSChildListArr>();
            BBSListAdapters = new BBSChildListAdapter(con,0,objects );
            BBSListAdapters.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            listView.invalidateViews();
            listView.setAdapter(BBSListAdapters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed even when the JSON cannot be read.
        if(progressDialog != null){ progressDialog.dismiss(); }
    }
    //** 親記事を表示 **
    private void getList(final String stLabel,final String KeyName,final String stSort,final String board_id,Context con){
        try {
            JSONObject jsonObject = new JSONObject(St_Setting.Loadfunc(stLabel , con)).getJSONObject(KeyName);
            // The entry keyed "1" supplies the kbn shown in both headers. If that entry is absent,
            // getJSONObject throws and the outer catch skips the whole list.
            JSONObject jsonObject1 = jsonObject.getJSONObject("1");
            TextView TitleText = (TextView)getActivity().findViewById(R.id.TitleText);
            BBSTitleText = (TextView)getActivity().findViewById(R.id.BBS_title);
            // A missing kbn only blanks the headers; the rows are still built.
            try{
                TitleText.setText(jsonObject1.getString("kbn") + "の掲示板");
                BBSTitleText.setText(jsonObject1.getString("kbn"));
            }catch(Exception e){
                TitleText.setText("");
                BBSTitleText.setText("");
            }

            Iterator nameItr = jsonObject.keys();
            while(nameItr.hasNext()){
                String Name = (String) nameItr.next();
                JSONObject jsonObject2 = jsonObject.getJSONObject(Name);
                    // One row per entry, in the order keys() gives. The key goes to No; Cust1 to
                    // Cust7 take title, important, parent_id, child_cnt, kbn, first_datetime and
                    // read_flg; Cust8 takes the board id. A missing field throws and ends the loop
                    // in the outer catch.
                    BBS_Items = new BBSChildListArr();
                    BBS_Items.setCategory("1"); //１だとParent
                    BBS_Items.setNo(Name);
                    BBS_Items.setCust1(jsonObject2.getString("title"));
                    BBS_Items.setCust2(jsonObject2.getString("important"));
                    BBS_Items.setCust3(jsonObject2.getString("parent_id"));
                    BBS_Items.setCust4(jsonObject2.getString("child_cnt"));
                    BBS_Items.setCust5(jsonObject2.getString("kbn"));
                    BBS_Items.setCust6(jsonObject2.getString("first_datetime"));
                    BBS_Items.setCust7(jsonObject2.getString("read_flg"));
                    BBS_Items.setCust8(board_id);
                    objects.add(BBS_Items);
            }
            BBSListAdapters = new BBSChildListAdapter(con,0,objects);
            BBSListAdapters.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            listView.invalidateViews();
            listView.setAdapter(BBSListAdapters);
            // A first page shorter than per_page, such as 12 of 30 rows, means there is nothing
            // more to load, so no footer or scroll listener is set.
            if(objects.size() < per_page){
                return;
            }
            // getFooter always returns the same view, so removing it first keeps a reload from
            // adding it twice.
            listView.removeFooterView(getFooter());
            listView.addFooterView(getFooter());
            isloading = false;
            listView.setOnScrollListener(new AbsListView.OnScrollListener(){
                // Page counter of this listener. Each reload through getList installs a new
                // listener that starts again at 1, so the first scroll load asks for page 2.
                int iCountNum = 1;
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {}
                @Override
                public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                    // This check fires once the last row is on screen; totalItemCount includes the
                    // footer. isloading blocks repeat requests until getListBoard has appended
                    // the page, and for good once a page request fails.
                    if (!isloading && totalItemCount - visibleItemCount == firstVisibleItem) {
                        isloading = true;
                        final Handler handler = new Handler();
                        // Waits 500 ms before the next page is requested.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The Thread is used only as a Runnable here: runOnUiThread calls
                                // its run on the UI thread and no thread is started.
                                getActivity().runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            // Raised before the call, so the counter moves on to
                                            // the next page even if that request later fails.
                                            iCountNum++;
                                            getListBoard(getActivity() ,St_Setting.Loadfunc("companycode",getActivity()) ,St_Setting.Loadfunc("member_id",getActivity()),board_id,stSort,String.valueOf(iCountNum),String.valueOf(per_page),1);
                                        }catch(Exception e1){
                                            e1.printStackTrace();
                                            // Keeps paging stopped if starting the request throws.
                                            isloading = true;
                                        }
                                    }
                                }));
                            }
                        }, 500);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(progressDialog != null){ progressDialog.dismiss(); }
    }
    //** ページングがある場合活用 **
    private void getBordListPage(final String stName,final String board_id,int errorChk,Context con){
        // Adds a later page to objects and notifies the current adapter, which already reads that
        // list, so the new rows appear below the existing ones.
        if(errorChk == 1){ // 追加データなし
            listView.removeFooterView(getFooter());
            return;
        }
        try {
            // Rows are built the same way as in getList, from the ParentList object stored under
            // stName.
            JSONObject jsonObject = new JSONObject(St_Setting.Loadfunc(stName , con)).getJSONObject("ParentList");
            Iterator nameItr = jsonObject.keys();
            while(nameItr.hasNext()){

                String Name = (String) nameItr.next();
                JSONObject jsonObject2 = jsonObject.getJSONObject(Name);
                BBS_Items = new BBSChildListArr();
                BBS_Items.setCategory("1"); //１だとParent
                BBS_Items.setNo(Name);
                BBS_Items.setCust1(jsonObject2.getString("title"));
                BBS_Items.setCust2(jsonObject2.getString("important"));
                BBS_Items.setCust3(jsonObject2.getString("parent_id"));
                BBS_Items.setCust4(jsonObject2.getString("child_cnt"));
                BBS_Items.setCust5(jsonObject2.getString("kbn"));
                BBS_Items.setCust6(jsonObject2.getString("first_datetime"));
                BBS_Items.setCust7(jsonObject2.getString("read_flg"));
                BBS_Items.setCust8(board_id);
                objects.add(BBS_Items);
            }
            BBSListAdapters.notifyDataSetChanged();
        } catch (JSONException e) {
            // Unreadable or incomplete JSON also ends paging, by removing the footer.
            listView.removeFooterView(getFooter());
            return;
        }
    }
    //一覧の末尾に出るフッター
    private View getFooter(){
        // Inflated once on first use and reused after that, so each add and remove call refers to
        // the same view.
        if(mFooter == null ){
            mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        }
        return mFooter;
    }
    // ** トースト処理 **
    public void toastMake(String str,Context cont){
        // Shows str briefly in the custom toast layout, centered and 100 pixels above the middle,
        // since a negative y offset moves the toast up.
        Toast toast = new Toast(cont);
        LayoutInflater inflater = getLayoutInflater();
        View v= inflater.inflate(R.layout.custom_toast,(ViewGroup)getActivity().findViewById(R.id.relative_layout));
        TextView textView = (TextView)v.findViewById(R.id.message);
        textView.setText(str);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0, -100);
        toast.show();
    }
    // **スワイプ更新処理 **
    @Override
    public void onRefresh() {
        // Clears the list the same way the update button does, but keeps the current sort.
        objects = new ArrayList<BBSChildListArr>();
        BBSListAdapters = new BBSChildListAdapter(getContext(),0,objects);
        BBSListAdapters.notifyDataSetChanged();
        listView.invalidateViews();
        getMember(stSortNum,Board_id,getContext());
        // The spinner stops after 1000 ms whether or not the reply has arrived; the progress
        // dialog tracks the load itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }
}
