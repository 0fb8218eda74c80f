/*
 * Shows the list of parent boards for the saved company and section, loaded from the server one
 * page at a time. onResume and pull-to-refresh call getListParentArticle for page 1. It sends the
 * request on a worker thread, then, on a Handler of the calling thread, either rebuilds the list
 * through getList or appends the next page through getBordListPage. Both read the board JSON saved
 * in St_Setting under a label, and fill the objects list that backs the adapter. When a full page
 * arrives, getList adds a footer and a scroll listener, and reaching the bottom asks for the next
 * page, with isloading allowing one such request at a time.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSParentList extends Activity implements SwipeRefreshLayout.OnRefreshListener {

	private BBSParentListAdapter BBSParentListAdapters;
	/**
	 * Rows in display order. The adapter is built over this same list, so appending here and
	 * calling notifyDataSetChanged shows the new rows. A rebuild replaces it with a fresh list.
	 */
	private List<BBSParentListArr> objects = new ArrayList<BBSParentListArr>();
	/**
	 * Holds only the row most recently built by the parse loops; each row is a new instance.
	 */
	private BBSParentListArr BBSParentListArrItems = new BBSParentListArr();
	private ListView listView;
    private SpinningProgressDialog progressDialog;
	/**
	 * When true, JSON parse failures print their stack trace.
	 */
	final boolean DEBUG = true;
	final String TAG = "#deb";
	private final Context con = this;
    private String BBSViewFlg;
	/**
	 * Page size sent with each request, and the threshold in getList: a first load with fewer rows
	 * than this means there is no further page.
	 */
	Integer per_page = 30;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Footer shown while more pages may follow; getFooter creates it once, so adding and removing
	 * always refer to the same view.
	 */
	View mFooter;
	/**
	 * Set while a scroll load's page is on its way; it stays set once a page request fails,
	 * as there is no further page.
	 */
	boolean isloading = false;

    /**
     * Each time the screen returns to the foreground, page 1 is reloaded and the list rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The list view must be set before the load below, because the reply handling and getList
        // use it.
        listView = (ListView) findViewById(R.id.bbsList);
        getListParentArticle("1",String.valueOf(per_page),0,con);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // On API 21 and later the status bar is drawn black; older versions go fullscreen instead.
        // In both branches requestWindowFeature comes before setContentView, as the framework
        // throws if a window feature is requested after the content is set.
        if (Build.VERSION.SDK_INT >= 21) {
            // ステータスバーの色を設定
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.bbs_parent_list);
		}else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.bbs_parent_list);
		}
        // Decides what a row tap does in getList: "0" opens the board, other values hand the
        // chosen board back and close this screen.
        BBSViewFlg = getIntent().getStringExtra("BBSViewFlg");
        mSwipeRefreshLayout
                = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);

        // インジケータの色を設定
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.Red, R.color.Green, R.color.Blue,R.color.anpi);
        // 更新時のインジケータ処理のリスナーを設定
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //左ボタン
		final ImageButton leftButton = (ImageButton) findViewById(R.id.leftArrow);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The arrow is disabled for one second so that a quick second tap does not run
				// finish again.
				v.setEnabled(false);
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);//スライド遷移
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run(){
						v.setEnabled(true);
					}
				}, 1000); //1000ミリ秒後に実行 ( 1秒後 )
			}
		});
        final ConstraintLayout FamilyListTitle = (ConstraintLayout) findViewById(R.id.FamilyListTitle);
        // A right swipe on the title bar closes the screen with the same slide as the back arrow.
        FamilyListTitle.setOnTouchListener(new OnSwipeTouchListener(BBSParentList.this) {
            @Override
            public void onSwipeRight() {
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });
    }
    //ページ番号のリスト
	public boolean getListParentArticle(String stPage,String stMaxCol, final int iPageCate,final Context con) {
        // Requests one page of parent boards and updates the list when the reply arrives.
        // iPageCate 0 rebuilds the list from empty (resume, refresh); other values append to it
        // (scroll loading). The request runs on a new thread, while the reply is handled through a
        // Handler created on the calling thread, so this must be called on the main thread, where
        // the views may be changed. The flag array lets the posted Runnable write the result.
        final Boolean[] bflg = {true};
        String stHash = St_Setting.encryptStr("YOUR_API_KEY");
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog shown here is dismissed by both result branches below.
                progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
                progressDialog.show(((Activity) con).getFragmentManager(), "progress");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                Context ctx = con.getApplicationContext();
                PostMessageTask postMessageTask = new PostMessageTask(ctx);
                // Positional parameters after the URL: a fixed "35", the hashed key, the platform
                // name, the saved company code, a section_id from the saved Sections data, the
                // page number and the page size from per_page.
                postMessageTask.execute(postMessageTask.API_URL() + "Board/getListParentArticle",
                        "35", stHash,
                        "Android",
                        St_Setting.Loadfunc("companycode", con),
                        St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con),
                        stPage, String.valueOf(per_page));
                // The worker thread waits for the task here, and only then posts the reply
                // handling to the Handler's thread.
                postMessageTask.await();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            con.getSharedPreferences(
                                    "DataMessage", Context.MODE_MULTI_PROCESS
                            );
                            // A negative result is treated as an error.
                            Integer iErrChk = postMessageTask.get();
                            // A failure with rows already shown belongs to a scroll load.
                            // getBordListPage with errorChk 1 only removes the footer, and
                            // isloading stays set, so loading stops. With no rows, it was the
                            // first load and only a toast appears. The list data themselves are
                            // read from storage; the task result is only checked for its sign.
                            if (iErrChk < 0) {
                                bflg[0] = false;
                                if (objects.size() != 0) {
                                    getBordListPage("Anpi_ListBoard_List", 1, con);
                                } else {
                                    //初回ロードのエラーの場合は、toastを出す
									toastMake("掲示板情報は見つかりませんでした。", con);
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                bflg[0] = true;
                                //iPageCateが0のときは一覧を作り直す
                                if (iPageCate == 0) {
                                    // A fresh list drops the rows of any earlier load so that
                                    // getList fills it from empty; getList also builds the adapter
                                    // that the list view shows.
                                    objects = new ArrayList<BBSParentListArr>();
                                    BBSParentListAdapters = new BBSParentListAdapter(con, 0, objects);
                                    BBSParentListAdapters.notifyDataSetChanged();
                                    listView.invalidateViews();
                                    getList("getListParentArticleList", "BoardList", con);
                                } else {
                                    // Appends the page saved under the same label, then clears
                                    // isloading so that the next scroll to the bottom can load
                                    // again.
                                    getBordListPage("getListParentArticleList", 0, con);
                                    isloading = false;
                                }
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
        }).start();
        return bflg[0];
	}
	/**保存ファイル*/
	private void getList(final String stLabel, final String KeyName, final Context con) {
		// Builds the list from the JSON saved under stLabel. Each key of the KeyName object
		// becomes one row, in key iteration order, with the key as its number. A missing
		// parent_cnt becomes "0". A missing title or board_id throws and ends the parse in the
		// catch before any adapter is set.
		try {
			// リストビューに表示するためのデータ生成
			JSONObject jsonObj = new JSONObject(St_Setting.Loadfunc(stLabel, con));
            JSONObject messages = jsonObj.getJSONObject(KeyName);
            Iterator<String> keys = messages.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonData = messages.getJSONObject(key);
                BBSParentListArrItems = new BBSParentListArr();
                //個別でリストの中へ設定
                BBSParentListArrItems.setCategory("1");
                BBSParentListArrItems.setNo(key);
                BBSParentListArrItems.settitle(jsonData.getString("title"));
                BBSParentListArrItems.setboard_id(jsonData.getString("board_id"));
                try {
                    BBSParentListArrItems.setparent_cnt(jsonData.getString("parent_cnt"));
                }catch(JSONException e){
                    BBSParentListArrItems.setparent_cnt("0");
                }
                BBSParentListArrItems.setarrow_Flg("0");
                objects.add(BBSParentListArrItems);
            }
			// アダプター生成
			BBSParentListAdapters = new BBSParentListAdapter(con,0, objects);
			BBSParentListAdapters.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			listView.invalidateViews();
			// The adapter wraps objects itself, so later appends through getBordListPage reach
			// this list view.
			listView.setAdapter(BBSParentListAdapters);
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				//項目を選択したときの動作
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							// The tapped row is disabled for one second either way. Mode "0" opens
							// BBSParentView with the row's board_id. Other modes save the title
							// and board_id under GroupTitle and GroupBoard_id, set NewBordPic to
							// "2" and finish this screen.
							if(BBSViewFlg.equals("0")){
								view.setEnabled(false);
								//選択したらボードの中を取得するため
								Intent intent = new Intent(con, BBSParentView.class);
								intent.putExtra("views", "1");
                                intent.putExtra("BBSViewFlg", "1");
                                intent.putExtra("Board_id", BBSParentListAdapters.getItem(pos).getboard_id());
								con.startActivity(intent);
								((Activity) con).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);//スライド遷移
							}else{
                                St_Setting.Savefunc("2", "NewBordPic", con);
                                St_Setting.Savefunc(BBSParentListAdapters.getItem(pos).gettitle(), "GroupTitle", con);
                                St_Setting.Savefunc(BBSParentListAdapters.getItem(pos).getboard_id(), "GroupBoard_id", con);
							    BBSParentList.this.finish();
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);//スライド遷移
                            }
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									view.setEnabled(true);
								}
							}, 1000); //1000ミリ秒後に実行 ( 1秒後 )
						}
					});
				}
			});

            // Fewer rows than a page, for example 12 of 30, means there is nothing more to fetch,
            // so no footer or scroll loading is set up.
            if(objects.size()<per_page){
                return;
            }
            // Removing before adding keeps a single footer when a refresh rebuilds the list.
            listView.removeFooterView(getFooter());
            listView.addFooterView(getFooter());
            isloading = false;
            // Each rebuild sets a new listener, so its page counter starts again at 1 and the
            // first scroll load asks for page 2, the next for page 3.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // スクロールが発生したときに呼ばれる
                int iCountNum = 1;
                @Override
                public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                    // 今までに表示されたアイテム数が 現在の一番下のアイテム位置 と一致したら追加読み込み
                    if (!isloading && totalItemCount - visibleItemCount == firstVisibleItem) {
                        // The end is reached when the first visible item equals total minus
                        // visible. For example, 31 items (30 rows plus the footer) with 8 visible
                        // triggers at position 23. isloading blocks repeat triggers until the page
                        // has been appended, and the load itself waits 500 ms.
                        isloading = true;
                        // 画面の描画を抑えるために500ミリ秒後に処理を行う
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The Thread object serves only as a Runnable. runOnUiThread runs
                                // it on the main thread, so getListParentArticle creates its
                                // Handler there.
                                BBSParentList.this.runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            iCountNum++;
                                            getListParentArticle(String.valueOf(iCountNum),String.valueOf(per_page),1,con);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            // After an exception isloading stays set, so no
                                            // further page is requested.
                                            isloading = true;
                                        }
                                    }
                                }));
                            }
                        }, 500);
                    }
                }
                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                }
            });
        } catch (JSONException e) {
            if (DEBUG) e.printStackTrace();
        }
		// Closes the dialog here as well, including when the parse failed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
    /**保存ファイル*/
    private void getBordListPage(final String stName,int errorChk,Context con) {
        // Appends one page from the JSON saved under stName, using the same row rules as getList.
        // errorChk 1 marks a failed request: only the footer is removed, which ends scroll
        // loading, and stName is not read. BBSParentListAdapters must already exist, so this runs
        // only after getList has built the list.
        if(errorChk==1){
            listView.removeFooterView(getFooter());
            return;
        }
        try {
            // リストビューに表示するためのデータ生成
            JSONObject jsonObj = new JSONObject(St_Setting.Loadfunc(stName, con));
            JSONObject messages = jsonObj.getJSONObject("BoardList");
            Iterator<String> keys = messages.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonData = messages.getJSONObject(key);
                BBSParentListArrItems = new BBSParentListArr();
                //個別でリストの中へ設定
                BBSParentListArrItems.setCategory("1");
                BBSParentListArrItems.setNo(key);
                BBSParentListArrItems.settitle(jsonData.getString("title"));
                BBSParentListArrItems.setboard_id(jsonData.getString("board_id"));
                try {
                    BBSParentListArrItems.setparent_cnt(jsonData.getString("parent_cnt"));
                }catch(JSONException e){
                    BBSParentListArrItems.setparent_cnt("0");
                }
                BBSParentListArrItems.setarrow_Flg("0");
                objects.add(BBSParentListArrItems);
            }
            // アダプターへ変更を通知
            BBSParentListAdapters.notifyDataSetChanged();
        } catch (JSONException e) {
            if (DEBUG) e.printStackTrace();
            // A parse failure ends paging the same way a failed request does.
            listView.removeFooterView(getFooter());
        }
    }
    //フッターのlazy loading
    private View getFooter() {
        // Inflated on first use and then kept, because removeFooterView only removes the same
        // instance that was added.
        if(mFooter == null) {
            mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        }

        return mFooter;
    }
	//トーストメイク
	public void toastMake( String str,Context cont){
        // Shows str in the custom_toast layout for a short time. Adding the two gravity flags
        // gives the same value as Gravity.CENTER, since they share no bits. The y offset of -100
        // raises the toast 100 pixels above the centre.
        Toast toast = new Toast(cont);
		// レイアウトファイル custom_toast.xml から View を生成
		View layout = getLayoutInflater().inflate(R.layout.custom_toast,(ViewGroup)findViewById(R.id.relative_layout));
		// TextView インスタンスの取得
		TextView textView = (TextView) layout.findViewById(R.id.message);
		textView.setText(str);
		// Toast インスタンスの生成
		toast.setView(layout);
		// 持続時間の設定
		toast.setDuration(Toast.LENGTH_SHORT);
		// 表示位置の設定
		toast.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL , 0, -100);
		// コンテンツ表示
		toast.show();
	}
    /**
     * Reloads page 1 from empty. The spinner stops after a fixed second, whether or not the reply
     * has arrived.
     */
    @Override
    public void onRefresh() {
        getListParentArticle("1",String.valueOf(per_page),0,con);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000); //1000ミリ秒後に実行 ( 1秒後 )
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen with the left slide; the event still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        }
        return super.onKeyDown(keyCode, event);
    }
}
