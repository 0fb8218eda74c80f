/*
 * Shows a paged family message board and posts new messages to it. onActivityCreated reads the
 * ViewFlg and backflg arguments to decide whether back navigation is offered, wires the send
 * button, then loads page 1. Each page load runs getFamilyBoard on a worker thread and hands the
 * result to getList on the UI thread. getList fills the objects list behind the adapter and keeps
 * or drops the paging footer. Posting sends op 24 when a location is known, then op 33, and on
 * success reloads page 1; the static progressDialog spans each load or post.
 */
package jp.co.evtalor.bcpanpipush;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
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
 * 家族掲示板。The only screen in family mode (Menu_Fragment.familyLocation) and menu row 6, with
 * ViewFlg "1" / backflg "0" (back pops MenuView's stack); FamilyHistoryBBS passes backflg "1"
 * (back finishes the host). In family mode the back arrow is hidden.
 * List: op 31 FamilyBoard/getFamilyBoard, paged by a footer like Notice_Fragment.
 * Post: op 24 Location/getLocation for the address (when a location is known), then op 33
 * FamilyBoard/postFamilyBoard.
 */
public class FamilyBBSFragment extends Fragment {

    final boolean DEBUG = false;
    final String TAG = "#deb";

    /**
     * Static, so every instance shares it; showProgress overwrites it and dismissProgress nulls
     * it, and dismissProgress does nothing when it is already null, as after a scroll-triggered
     * page load that opened no dialog.
     */
    public static SpinningProgressDialog progressDialog;

    /**
     * Rows requested per page and the last-page cut-off in getList: a page of 30 rows keeps the
     * footer and paging, a page of 12 removes it.
     */
    Integer per_page = 30;
    /**
     * Built once by getFooter; the same instance is added and removed on every rebuild.
     */
    View mFooter;

    private View layout;
    private ListView listView;
    private FamilyBBSListAdapter familyBBSListAdapter;
    /**
     * Backs the adapter: getList replaces it on a rebuild and appends to it for later pages before
     * notifying the adapter.
     */
    private List<FamilyBBSListArr> objects = new ArrayList<>();

    /**
     * Defaults kept when no arguments arrive; "0" hides the back arrow whatever backflg says.
     */
    private String ViewFlg = "1";
    /**
     * "1" makes goBack finish the host activity instead of calling onBackPressed.
     */
    private String backflg = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.family_bbs_fragment, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Draws an opaque status bar: black on API 30 and up, the anpi colour below that.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.Black));
        } else {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.anpi));
        }

        // A fragment created without arguments gets null from getArguments(); the catch then keeps
        // both defaults.
        try {
            ViewFlg = getArguments().getString("ViewFlg", "1");
            backflg = getArguments().getString("backflg", "0");
        } catch (Exception e) {
        }

        ImageButton btn1 = (ImageButton) layout.findViewById(R.id.anpi_leftArrow_btn);
        TextView dummyLeftArrow = (TextView) layout.findViewById(R.id.anpi_leftArrowdummy);
        // In family mode this is the only screen, so there is nothing to go back to.
        boolean bFamily = St_Setting.FirstLoadfunc("familyID", getActivity()).length() != 0;
        // Example: ViewFlg "1", a saved familyID and backflg "0" hide the arrow; the same with
        // backflg "1" from FamilyHistoryBBS shows it. The swipe listener is attached only in the
        // else branch, so a screen without the arrow also has no swipe-back.
        if (ViewFlg.equals("0") || (bFamily && !backflg.equals("1"))) {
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
        // The listener is set even when the arrow is GONE, where it gets no taps; re-enabling
        // after 1000 ms allows at most one goBack per second.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //２回押し対策
                v.setEnabled(false);
                goBack();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });

        listView = (ListView) layout.findViewById(R.id.FamilyBBSList);

        Button sendBtn = (Button) layout.findViewById(R.id.FamilyBBSSendBtn);
        // Disabled for one second so a double tap cannot start two posts; postStart itself sends
        // nothing when the text is empty.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                postStart();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // Runs on every onActivityCreated, so a re-created view starts again from page 1.
        FamilyBoard();
    }

    private void goBack() {
        // Skips when the fragment no longer has an activity, as a swipe or tap handled after
        // detaching would otherwise act on null.
        if (getActivity() == null) {
            return;
        }
        // The "1" path finishes with the left slide animation; otherwise the activity's own back
        // handling decides, which in MenuView pops its stack.
        if (backflg.equals("1")) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            getActivity().onBackPressed();
        }
    }

    private void showProgress() {
        // A new dialog each call; the old reference is overwritten, so only the newest one can be
        // closed through dismissProgress.
        progressDialog = SpinningProgressDialog.newInstance(R.string.connect_title, R.string.connect_Message);
        progressDialog.show(getActivity().getFragmentManager(), "progress");
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showDialog(String stTitle, String stMes) {
        // Returns when detached; the positive button only closes the dialog.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AwesomeDialogTheme));
        alertDialog.setTitle(stTitle);
        alertDialog.setMessage(stMes);
        alertDialog.setPositiveButton(R.string.Kakunin, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }

    /*********************************/
    /***          家族掲示板            ***/
    /*********************************/
    private void FamilyBoard() {
        // The dialog opened here is closed in getFamilyBoard's UI-thread callback, not in this
        // method.
        showProgress();
        objects = new ArrayList<>();
        // Page "1" with iPageCate 0 rebuilds adapter, footer and scroll listener once the reply
        // arrives.
        getFamilyBoard(getActivity(), "1", 0);
    }

    /**
     * op 31, one page. iPageCate 0 rebuilds the list, 1 appends. A failure ends the paging.
     */
    private void getFamilyBoard(final Context con, final String stPage, final int iPageCate) {
        final String stHash = St_Setting.encryptStr("API_PASSWORD_PLACEHOLDER");
        final Handler handler = new Handler();
        // The request is sent and awaited on a new thread; the Handler, created here on the UI
        // thread, brings the outcome back to it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits 600 ms before sending; an interruption only shortens the wait and the
                    // request still goes out.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                }
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                // member_id holds the family id in family mode (Splash_Activity).
                task.execute(task.API_URL() + "FamilyBoard/getFamilyBoard", "31", stHash, "Android",
                        St_Setting.Loadfunc("companycode", con), "9", St_Setting.Loadfunc("member_id", con),
                        stPage, String.valueOf(per_page));
                task.await();
                handler.post(new Runnable() {
                    public void run() {
                        // If the fragment was detached while waiting, its views must not be
                        // touched, so only the dialog is closed.
                        if (!isAdded()) {
                            dismissProgress();
                            return;
                        }
                        try {
                            // A negative result is a failure. On page 1 the stored list is cleared
                            // and rebuilt, giving a fresh adapter, footer and listener; on later
                            // pages the rows already shown stay. Both cases end in removeFooter,
                            // which stops further paging.
                            if (task.get() < 0) {
                                if (iPageCate == 0) {
                                    // Nothing to show: the old page must not reappear.
                                    St_Setting.Removefunc("Anpi_FamilyBoard_List", con);
                                    getList("Anpi_FamilyBoard_List", 0, con);
                                }
                                removeFooter();
                            } else {
                                // Success: getList reads the page from the stored
                                // Anpi_FamilyBoard_List and either rebuilds (0) or appends (1).
                                getList("Anpi_FamilyBoard_List", iPageCate, con);
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reached after success, failure or either caught exception, so this
                        // callback closes the dialog in those cases.
                        dismissProgress();
                    }
                });
            }
        }).start();
    }

    /**
     * Rows from {"FamilyBoard":{"<n>":{from_name, body, member_id, location, location_lat,
     * location_lon, location_acc, regist_datetime}}}, in the server's order.
     * Cust1 from_name, Cust2 location (address), Cust3 body, Cust4 map link text (when lat/lon are
     * known), Cust5 location_lat, Cust6 location_lon, Cust7 regist_datetime, Cust8 location_acc.
     */
    private void getList(final String stLabel, final int iPageCate, Context con) {
        // A rebuild binds a new adapter to a new objects list; the footer is removed before being
        // added so the one cached footer view is never attached twice.
        if (iPageCate == 0) {
            objects = new ArrayList<>();
            familyBBSListAdapter = new FamilyBBSListAdapter(getActivity(), 0, objects);
            listView.removeFooterView(getFooter());
            listView.addFooterView(getFooter());
            listView.setAdapter(familyBBSListAdapter);
            // Each rebuild installs a new listener with its own counter, so after any reload
            // paging restarts at page 2.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                boolean isloading = false;
                int iCountNum = 1;

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Paging runs only while the footer is attached and at least one row exists;
                    // removing the footer is what stops it after the last page.
                    if (!isloading && listView.getFooterViewsCount() != 0 && objects.size() != 0) {
                        // True when the last item, the footer, is on screen. Example: 30 rows plus
                        // the footer give totalItemCount 31; with 10 visible and firstVisibleItem
                        // 21, 31 - 10 = 21 and page 2 is requested.
                        if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
                            isloading = true;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // iCountNum starts at 1 for the page FamilyBoard loaded, so
                                    // the first scroll asks for "2", the next for "3".
                                    iCountNum = iCountNum + 1;
                                    getFamilyBoard(getActivity(), String.valueOf(iCountNum), 1);
                                    isloading = false;
                                }
                            }, 100);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                }
            });
        }
        // Counts only this page's rows, for the last-page check at the end.
        int iCount = 0;
        try {
            // A missing or malformed stored string throws JSONException, leaving iCount at 0, so
            // the footer is removed below.
            JSONObject jsonObj = new JSONObject(St_Setting.Loadfunc(stLabel, con)).getJSONObject("FamilyBoard");
            Iterator<String> it = jsonObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject row = jsonObj.getJSONObject(key);
                FamilyBBSListArr item = new FamilyBBSListArr();
                item.setCategory("5");
                // The row's JSON key becomes its number.
                item.setNo(key);
                item.setCust1(row.optString("from_name"));
                item.setCust2(row.optString("location"));
                item.setCust3(row.optString("body"));
                String stLat = row.optString("location_lat");
                String stLon = row.optString("location_lon");
                // Map link text appears only when both coordinates are non-empty; optString yields
                // "" for a missing field.
                if (stLat.length() != 0 && stLon.length() != 0) {
                    item.setCust4("地図を表示");
                } else {
                    item.setCust4("");
                }
                item.setCust5(stLat);
                item.setCust6(stLon);
                item.setCust7(row.optString("regist_datetime"));
                item.setCust8(row.optString("location_acc"));
                objects.add(item);
                iCount++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Needed for appends as well, since new rows were added to the list the existing adapter
        // holds.
        familyBBSListAdapter.notifyDataSetChanged();
        // A short page is the last one.
        if (iCount < per_page) {
            removeFooter();
        }
    }

    private void removeFooter() {
        // Exceptions are swallowed, so failure paths can call this whether or not the footer is
        // still attached.
        try {
            listView.removeFooterView(getFooter());
        } catch (Exception e) {
        }
    }

    private View getFooter() {
        // Inflated once and reused, so removeFooterView gets the very instance addFooterView
        // attached.
        if (mFooter == null) {
            mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
        }
        return mFooter;
    }

    /*********************************/
    /***          書き込み            ***/
    /*********************************/
    private void postStart() {
        final EditText edit = (EditText) layout.findViewById(R.id.FamilyBBSText);
        // Trimmed first, so text of only spaces counts as empty and shows the input error without
        // any request.
        final String stMes = edit.getText().toString().trim();
        if (stMes.length() == 0) {
            showDialog("入力項目エラー", "メッセージを入力してください。");
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the progress dialog appears.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

        // The location is sent only when the user allowed it (Menu_Fragment asked before opening).
        Location loc = null;
        // Either fine or coarse permission is enough; with neither, loc stays null and all three
        // location strings are empty.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            loc = Anpi_Fragment.lastKnownLocation(getActivity());
        }
        // Empty strings mean no location; an empty stLat is what skips op 24 below.
        final String stLat = loc == null ? "" : String.valueOf(loc.getLatitude());
        final String stLon = loc == null ? "" : String.valueOf(loc.getLongitude());
        final String stAcc = loc == null ? "" : String.valueOf(loc.getAccuracy());

        // Captured now, so the worker and the callback keep this activity as context even if the
        // fragment is detached meanwhile.
        final Context con = getActivity();
        final String stHash = St_Setting.encryptStr("API_PASSWORD_PLACEHOLDER");
        final Handler handler = new Handler();
        // Stays up through both requests; on success the reload's callback in getFamilyBoard
        // dismisses it.
        showProgress();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                }
                // Both requests are sent and awaited here on the worker thread, so the UI thread
                // never waits for the network; the handler's get() below then returns at once.
                String stLocation = "";
                if (stLat.length() != 0) {
                    // op 24: address of the position; on failure the post goes without it.
                    PostMessageTask task24 = new PostMessageTask(con.getApplicationContext());
                    task24.execute(task24.API_URL() + "Location/getLocation", "24", stHash, "Android",
                            St_Setting.Loadfunc("companycode", con), stLat, stLon, "0");
                    try {
                        if (task24.get() >= 0) {
                            // Joins the stored prif_item, city_item and town_item values with no
                            // separator.
                            stLocation = St_Setting.Loadfunc("prif_item", con) + St_Setting.Loadfunc("city_item", con)
                                    + St_Setting.Loadfunc("town_item", con);
                        }
                    } catch (Exception e) {
                    }
                }
                // Sent even when op 24 failed or was skipped; location is then "".
                PostMessageTask task = new PostMessageTask(con.getApplicationContext());
                task.execute(task.API_URL() + "FamilyBoard/postFamilyBoard", "33",
                        getPostParam(con, stMes, stLocation, stLat, stLon, stAcc));
                task.await();
                handler.post(new Runnable() {
                    public void run() {
                        if (!isAdded()) {
                            dismissProgress();
                            return;
                        }
                        try {
                            // On failure the server text saved under DataMessage/message is shown,
                            // or a fixed message when it is null or empty; the typed text stays so
                            // it can be sent again.
                            if (task.get() < 0) {
                                dismissProgress();
                                String stErr = con.getSharedPreferences("DataMessage", Context.MODE_MULTI_PROCESS).getString("message", "");
                                if (stErr == null || stErr.length() == 0) {
                                    stErr = "送信に失敗しました。";
                                }
                                showDialog("警告", stErr);
                            } else {
                                // Success clears the box and reloads page 1 with iPageCate 0,
                                // rebuilding the list so the new post appears; that reload's
                                // callback closes the dialog.
                                edit.setText("");
                                getFamilyBoard(con, "1", 0);
                            }
                        } catch (ExecutionException e) {
                            // Exceptions from get() close the dialog without a message.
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
     * The op 33 body (JSON, indent 2). The poster's id goes under St_Setting.funcKey (the same name
     * op 31 uses: member_id, or family_id in family mode).
     */
    private String getPostParam(Context con, String stBody, String stLocation, String stLat, String stLon, String stAcc) {
        // Returned as "" when building the JSON throws.
        String str = "";
        try {
            JSONObject post = new JSONObject();
            post.put("apikey", St_Setting.encryptStr("API_PASSWORD_PLACEHOLDER"));
            post.put("os", "Android");
            post.put("companycode", St_Setting.Loadfunc("companycode", con));
            // The key name comes from funcKey; the value is always the stored member_id.
            post.put(St_Setting.funcKey(con), St_Setting.Loadfunc("member_id", con));
            // The poster's name is the saved bbsName.
            post.put("from_name", St_Setting.Loadfunc("bbsName", con));
            post.put("body", stBody);
            post.put("location", stLocation);
            post.put("location_lat", stLat);
            post.put("location_lon", stLon);
            post.put("location_acc", stAcc);
            // Serialized with two spaces of indent per level.
            str = post.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }
}
