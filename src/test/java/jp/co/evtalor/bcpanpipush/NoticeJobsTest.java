/*
 * Drives the notice screen of MenuView under Robolectric: each test opens it, waits for a tab's
 * list to fill, then checks titles, sort order, paging, footers and the intents that rows start.
 * loaded() is the gate the tests wait on. It returns a list only when the current fragment is a
 * Notice_Fragment and that tab's list is visible with at least one AnpiHistoryList row, so null
 * means not ready yet. Any seed() edit to the server data runs before openByTab, so the first
 * request already sees it.
 */
package jp.co.evtalor.bcpanpipush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Notices (Notice_Fragment): the five tabs, their sort bars, paging, the remembered tab, rows opening details. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest extends MenuJobsBase {

    /**
     * Indexed by main tab position 0 to 4. loaded(a, i) picks LISTS[i] after tab i is selected in
     * R.id.tabs, so this order has to follow the order of the tabs.
     */
    static final int[] LISTS = {R.id.AnpiHistoryList1, R.id.AnpiHistoryList2, R.id.AnpiHistoryList3, R.id.AnpiHistoryList4, R.id.AnpiHistoryList5};

    /**
     * Opens the screen from the bottom navigation and returns only once tab 0's list has rows, so
     * callers can read it straight away.
     */
    MenuView openByTab() {
        MenuView a = startMenu();
        a.findViewById(R.id.vav_notice).performClick();
        until(() -> current(a) instanceof Notice_Fragment && loaded(a, 0) != null);
        return a;
    }

    /** The list of main tab i once it has rows. */
    static ListView loaded(MenuView a, int i) {
        // Gives null instead of throwing while another fragment is shown or its view is not built
        // yet; callers pass loaded() to until(), where null means not ready.
        View v = current(a) instanceof Notice_Fragment ? current(a).getView() : null;
        ListView l = v == null ? null : v.findViewById(LISTS[i]);
        // A list with no rows counts as not loaded, so this cannot be used to wait for a tab that
        // stays empty.
        return l != null && l.getVisibility() == View.VISIBLE && l.getAdapter() != null && titles(l).size() > 0 ? l : null;
    }

    static List<String> titles(ListView l) {
        ListAdapter ad = l.getAdapter();
        List<String> out = new ArrayList<>();
        // Only AnpiHistoryList items count. With a footer, getCount includes the footer but its
        // item is not an AnpiHistoryList, so a first page of 30 rows plus a footer gives 30
        // titles.
        for (int i = 0; i < ad.getCount(); i++) if (ad.getItem(i) instanceof AnpiHistoryList) out.add(((AnpiHistoryList) ad.getItem(i)).getCust1());
        return out;
    }

    static TabLayout tabs(MenuView a, int id) {
        // Finds any TabLayout in the current fragment's view by id: R.id.tabs for the main tabs,
        // or R.id.tabs_subN for the sort bar of tab N.
        return current(a).getView().findViewById(id);
    }

    @Test
    public void noticeTabListsEachKindAndRemembersTheLastTab() {
        MenuView a = openByTab();
        assertEquals(List.of("【安否確認】地震発生", "【安否確認】台風接近"), titles(loaded(a, 0)));
        // Index 0 is null because tab 0 is checked above and the loop starts at 1.
        String[][] expected = {null, {"防災アンケート"}, {"避難訓練のお知らせ"}, {"防災用品の配布について", "避難経路の確認"},
                {"山田花子様より書き込み通知", "山田太郎様より書き込み通知"}};
        for (int i = 1; i < 5; i++) {
            tabs(a, R.id.tabs).getTabAt(i).select();
            final int t = i;
            // t copies i because the lambda can only capture an effectively final variable.
            until(() -> loaded(a, t) != null);
            assertEquals(List.of(expected[i]), titles(loaded(a, i)));
        }
        // Tab 4 is the last one selected, so "4" is stored under TabCount; reopening from the home
        // menu below depends on that value.
        assertEquals("4", St_Setting.Loadfunc("TabCount", con));
        pump(1000);
        a.findViewById(R.id.nav_home).performClick();
        until(() -> menu(a) != null);
        row(menu(a), 9).performClick(); // 通知履歴 opens on the remembered tab, with a back arrow
        // The wait is on list 4 rather than list 0, which shows that the stored tab was restored.
        until(() -> loaded(a, 4) != null);
        assertEquals(View.VISIBLE, current(a).getView().findViewById(R.id.anpi_leftArrow_btn).getVisibility());
        pump(1000);
        swipeRight(current(a).getView().findViewById(R.id.ConstraintLayout_anpi)); // a right swipe goes back too
        until(() -> menu(a) != null);
    }

    @Test
    public void noticeListLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        MenuView a = startMenu();
        a.findViewById(R.id.vav_notice).performClick();
        settle(100); // builds the screen; its request leaves after the worker's 600 ms pause
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> loaded(a, 0) != null);
    }

    @Test
    public void boardTabsLoadWithoutHoldingTheScreenOnASlowNetwork() {
        MenuView a = openByTab();
        for (int t : new int[] {3, 4}) { // 掲示板 and 家族掲示板
            tabs(a, R.id.tabs).getTabAt(t).select();
            staysResponsiveWhileTheNetworkIsSlow();
            until(() -> loaded(a, t) != null);
        }
    }

    @Test
    public void eachListShowsItsOwnFooter() {
        MenuView a = openByTab();
        // Row 1 is the last of tab 0's two rows, so selecting it scrolls the list to its end.
        loaded(a, 0).setSelection(1); // the end of the list: its footer is shown
        settle(100);
        tabs(a, R.id.tabs).getTabAt(2).select(); // this list gets a footer too
        until(() -> loaded(a, 2) != null);
        pump(1000);
        for (int id : LISTS) {
            ListView l = current(a).getView().findViewById(id);
            // Every child must have its own list as its parent; a child whose parent is a
            // different list fails here.
            for (int c = 0; c < l.getChildCount(); c++) assertSame(l, l.getChildAt(c).getParent());
        }
    }

    @Test
    public void sortBarsOrderUnansweredAndUnreadFirst() throws Exception {
        // Seeded before the screen opens: an answer to history 301 and a read mark on the first
        // article, which the sort bars then move to the end.
        seed(d -> {
            d.getJSONArray("answers").put(new JSONObject().put("history_id", "301").put("member_id", "1001").put("section_id", "11")
                    .put("answers", new JSONObject().put("1", "無事")).put("answer_datetime", "2025-03-10 09:00:00"));
            d.getJSONArray("articles").getJSONObject(0).getJSONArray("read").put("1001");
        });
        MenuView a = openByTab(); // 未回答順 (sort 18): the answered 301 goes last
        assertEquals(List.of("【安否確認】台風接近", "【安否確認】地震発生"), titles(loaded(a, 0)));
        ListView first = loaded(a, 0);
        tabs(a, R.id.tabs_sub0).getTabAt(1).select(); // 通知順 (sort 9): newest first
        // first is kept because the list object stays the same while it re-sorts; the wait is on
        // its first title changing in place.
        until(() -> titles(first).get(0).equals("【安否確認】地震発生"));
        // Choosing sub-tab 1 stores its index under Notice_tab0, the key for main tab 0's sort
        // bar.
        assertEquals("1", St_Setting.Loadfunc("Notice_tab0", con));
        tabs(a, R.id.tabs).getTabAt(3).select();
        until(() -> loaded(a, 3) != null);
        tabs(a, R.id.tabs_sub3).getTabAt(0).select(); // 未読順 (sort 19): the read 701 goes last
        until(() -> titles(loaded(a, 3)).get(0).equals("避難経路の確認"));
    }

    /** n more notices (お知らせ0, 1, …), one minute apart, for paging the お知らせ tab. */
    static Edit notices(int n) {
        // History ids run from 900 upward, and the time of day is i/60 hours and i%60 minutes, so
        // i = 35 gives 00:35 and each notice is one minute after the previous one.
        return d -> {
            for (int i = 0; i < n; i++)
                d.getJSONArray("histories").put(new JSONObject().put("history_id", String.valueOf(900 + i)).put("disaster_id", "0")
                        .put("sendmail_kbn", "0").put("sendmail_title", "お知らせ" + i).put("automail_flg", "0")
                        .put("regist_datetime", String.format("2024-01-01 %02d:%02d:00", i / 60, i % 60)).put("sections", new org.json.JSONArray()));
        };
    }

    @Test
    public void pagesLoadByFooterUntilTheLastPage() throws Exception {
        // 35 extra notices plus the seed's one お知らせ row make 36: 30 on the first page and 6 on the
        // second.
        seed(notices(35));
        MenuView a = openByTab();
        tabs(a, R.id.tabs).getTabAt(2).select();
        until(() -> loaded(a, 2) != null);
        ListView l = loaded(a, 2);
        assertEquals(30, titles(l).size());
        // A single footer is shown while more pages remain; it is removed once the last page has
        // loaded.
        assertEquals(1, l.getFooterViewsCount());
        l.setSelection(l.getCount() - 1); // the footer comes into view
        until(() -> titles(l).size() == 36);
        until(() -> l.getFooterViewsCount() == 0);
        assertEquals(36, titles(l).size());
    }

    @Test
    public void eachPageIsAskedForOnceWhileItLoads() throws Exception {
        // 95 extra plus 1 seeded make 96 rows, at 30 a page. If page 2 were asked for twice, the
        // list would pass 60 instead of holding at 60.
        seed(notices(95));
        MenuView a = openByTab();
        tabs(a, R.id.tabs).getTabAt(2).select();
        until(() -> loaded(a, 2) != null);
        ListView l = loaded(a, 2);
        l.setSelection(l.getCount() - 2); // the last row and the footer come into view: page 2 is asked for
        settle(500);
        l.requestLayout(); // the list is laid out again at the same place while page 2 loads
        settle(500);
        until(() -> titles(l).size() >= 60);
        // The extra wait gives a duplicate request time to arrive before the count is checked.
        pump(2500);
        assertEquals(60, titles(l).size());
    }

    @Test
    public void rowsOpenTheirDetailScreens() {
        MenuView a = openByTab();
        // Each entry is {main tab, row index, expected detail activity class}.
        Object[][] taps = {{0, 0, AnpiHistoryDeteal.class}, {3, 0, BBSCommentList.class}, {4, 0, FamilyHistoryBBS.class}};
        for (Object[] t : taps) {
            int tab = (Integer) t[0];
            if (tab != 0) {
                tabs(a, R.id.tabs).getTabAt(tab).select();
                until(() -> loaded(a, tab) != null);
            }
            ListView l = loaded(a, tab);
            // The row view is built straight from the adapter instead of taken from the list's
            // children, and that view is clicked.
            View row = l.getAdapter().getView((Integer) t[1], null, l);
            row.performClick();
            until(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) t[2]).getName(), in.getComponent().getClassName());
            if (tab == 0) {
                assertEquals("301", in.getStringExtra("history_id"));
                assertEquals("1", in.getStringExtra("sendmail_kbn"));
            } else if (tab == 3) assertEquals("701", in.getStringExtra("parent_id"));
            else assertEquals("1", in.getStringExtra("views"));
            pump(1200);
            // After the detail screen has started, the row must be enabled again so a second tap
            // reaches it.
            assertTrue("row of tab " + tab + " takes taps again", row.isEnabled());
        }
    }
}
