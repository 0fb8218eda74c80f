/*
 * Each test drives the main menu under Robolectric against ApiServer, starting from a stored
 * registration made by registerAs directly or through startMenu, and checks the server's request
 * log, the rows of the 14-row menu list and the fragment in the container. Data changes go through
 * seed, which rewrites the server's JSON for that test only. Screens are awaited with until and
 * pump because the app's worker threads run in real time and post back to the main looper. Several
 * tests slow the server with delay or recreate the activity, then set delay back to 0 so the waits
 * that follow are not slowed.
 */
package jp.co.evtalor.bcpanpipush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;


import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** Main menu (MenuView + Menu_Fragment): start-up chain, rows, row taps, bottom bar, back, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends MenuJobsBase {

    @Test
    public void homeRegistersTokenSignsInAndShowsMenuWithLatestDelivery() {
        // startMenu returns only once the Home list has all 14 rows, so every row read below
        // exists.
        MenuView a = startMenu();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The whole log is the failure message, so a failed run shows what the server actually
        // received; the token must match the one the app obtained from FirebaseMessaging.
        assertTrue(server.log().toString(), server.log().contains("token members 1001 " + token));
        ListView l = menu(a);
        View top = row(l, 0);
        assertEquals(View.VISIBLE, top.findViewById(R.id.LinearLayoutHistry).getVisibility());
        // The top row joins the latest delivery's regist_datetime and title with CRLF.
        assertEquals("2025-03-10 08:30:00\r\n【安否確認】地震発生", ((android.widget.TextView) top.findViewById(R.id.HistryTitle)).getText().toString());
        View answer = row(l, 1); // latest delivery is a safety check: the 安否回答 button
        assertEquals(View.VISIBLE, answer.findViewById(R.id.LinearLayout0).getVisibility());
        assertEquals("安否回答", ((android.widget.Button) answer.findViewById(R.id.AnpiBtn0)).getText().toString());
        // With the seed data's menu flags, rows 2 to 10 are all visible.
        for (int i = 2; i <= 10; i++) assertTrue("row " + i, shown(row(l, i)));
        assertEquals("2", ((android.widget.TextView) row(l, 9).findViewById(R.id.bageCount)).getText().toString()); // 301, 303 unread
        assertEquals(View.VISIBLE, row(l, 11).findViewById(R.id.LinearLayout1).getVisibility());
        assertEquals(View.VISIBLE, row(l, 12).findViewById(R.id.LinearLayout2).getVisibility());
        // The last row shows "Ver." followed by the app's version name.
        assertEquals("Ver." + St_Setting.getVersionName(con), ((android.widget.TextView) row(l, 13).findViewById(R.id.VersionTitle)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.TableVies).getVisibility());
    }

    @Test
    public void infoFlagsHideRowsAndSurveyOrNoticeChangesAnswerButton() throws Exception {
        // Six menu flags are set to "0" before the menu starts, so the first load already hides
        // their rows.
        seed(d -> {
            for (String k : new String[]{"view_disp_statistics", "view_disp_reference", "view_disp_unanswered", "view_disp_board",
                    "view_disp_board_family", "view_disp_history"}) d.getJSONObject("menu").put(k, "0");
            d.getJSONArray("histories").getJSONObject(1).put("regist_datetime", "2026-01-01 00:00:00"); // survey 303 is the latest
        });
        MenuView a = startMenu();
        ListView l = menu(a);
        // Among rows 2 to 8, only row 7 is expected to stay visible; every other row in that range
        // is hidden by the flags.
        for (int i = 2; i <= 8; i++) assertEquals("row " + i, i == 7, shown(row(l, i)));
        assertTrue(shown(row(l, 9)));
        assertEquals("アンケート回答", ((android.widget.Button) row(l, 1).findViewById(R.id.AnpiBtn0)).getText().toString());

        seed(d -> d.getJSONArray("histories").getJSONObject(2).put("regist_datetime", "2026-01-01 00:00:00")); // notice 304 latest
        // Restores the value startMenu stores, so the refresh starts from the same state as the
        // first load.
        St_Setting.Savefunc("0", "Hitory_Flg", con);
        // The old adapter is kept because menu(a) is already non-null before the refresh; only a
        // different adapter instance shows that the reload finished.
        android.widget.Adapter ad = l.getAdapter();
        ((Menu_Fragment) current(a)).onRefresh();
        until(() -> menu(a) != null && menu(a).getAdapter() != ad);
        View r1 = row(menu(a), 1);
        // When a notice is the latest delivery, row 1 loses both its answer button block and its
        // LinearLayout3 content.
        assertEquals(View.GONE, r1.findViewById(R.id.LinearLayout0).getVisibility());
        assertFalse(shown(r1));
        assertTrue(((android.widget.TextView) row(menu(a), 0).findViewById(R.id.HistryTitle)).getText().toString().endsWith("避難訓練のお知らせ"));
    }

    @Test
    public void pullToRefreshReloadsLatestDeliveryWithoutDoublingRows() throws Exception {
        MenuView a = startMenu();
        ListView before = menu(a);
        seed(d -> d.getJSONArray("histories").getJSONObject(3).put("regist_datetime", "2026-01-01 00:00:00")); // 302 latest
        android.widget.Adapter ad = before.getAdapter();
        ((Menu_Fragment) current(a)).onRefresh();
        until(() -> menu(a) != null && menu(a).getAdapter() != ad);
        // Still 14 rows after the refresh: the reload replaces the list rather than appending to
        // it.
        assertEquals(14, menu(a).getAdapter().getCount());
        assertEquals("2026-01-01 00:00:00\r\n【安否確認】台風接近",
                ((android.widget.TextView) row(menu(a), 0).findViewById(R.id.HistryTitle)).getText().toString());
    }

    @Test
    public void eachRowOpensItsScreenAndBackOrBackKeyReturnsHome() {
        // Grants both location permissions to the application before the menu starts.
        shadowOf(a0()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MenuView a = startMenu();
        // Each entry holds the row position, the id of the view to tap inside that row (0 taps the
        // row itself) and the fragment class that should then fill the container.
        Object[][] rows = {
                {1, R.id.AnpiBtn0, Anpi_Fragment.class}, {2, 0, StaticsFragment.class}, {3, 0, AnswerFragment.class},
                {4, 0, Unanswered_Fragment.class}, {5, 0, BBSFragment.class}, {6, 0, FamilyBBSFragment.class},
                {7, 0, MyPageFragment.class}, {8, 0, HistoryFragment.class}, {9, 0, Notice_Fragment.class}};
        for (Object[] r : rows) {
            // The row is read from menu(a) on every turn because returning Home builds a new list.
            View v = row(menu(a), (Integer) r[0]);
            ((Integer) r[1] != 0 ? v.findViewById((Integer) r[1]) : v).performClick();
            until(() -> ((Class<?>) r[2]).isInstance(current(a)));
            pump(2000); // lets the screen finish loading
            // My page is left with a back key event, the other screens with onBackPressed.
            if (current(a) instanceof MyPageFragment) a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            else a.onBackPressed();
            until(() -> menu(a) != null);
        }
        // Each entry holds the row, the id of the view to tap ("0" taps the row), the expected
        // "views" extra and the URL WebAdmin must load.
        String[][] pages = {{"10", "0", "1", con.getString(R.string.help_url)}, {"11", String.valueOf(R.id.AnpiBtn1), "0", "https://tenant.example.com/anpi/ACME/"}};
        for (String[] p : pages) { // ヘルプ and 管理者ログイン: WebAdmin loads the help page or the tenant's site
            View v = row(menu(a), Integer.parseInt(p[0]));
            (p[1].equals("0") ? v : v.findViewById(Integer.parseInt(p[1]))).performClick();
            // peekNextStartedActivity leaves the intent queued, so next(a) can still take it and
            // build WebAdmin.
            until(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(p[2], shadowOf(a).peekNextStartedActivity().getStringExtra("views"));
            WebAdmin w = (WebAdmin) next(a);
            assertEquals(p[3], shadowOf((android.webkit.WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
            w.findViewById(R.id.leftArrow).performClick();
            assertTrue(w.isFinishing());
        }
        // Row 12's button leaves the app with an ACTION_VIEW intent for the baseurl stored by
        // registerAs.
        row(menu(a), 12).findViewById(R.id.AnpiBtn2).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pc = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pc.getAction());
        assertEquals("https://tenant.example.com/anpi/ACME/", pc.getDataString());
    }

    /**
     * con is the application from RuntimeEnvironment, so this cast lets shadowOf reach the
     * application shadow for granting permissions.
     */
    private android.app.Application a0() {
        return (android.app.Application) con;
    }

    @Test
    public void bottomBarSwitchesHomeAnpiAndNoticeTabs() {
        MenuView a = startMenu();
        a.findViewById(R.id.nav_anpi).performClick();
        until(() -> current(a) instanceof Anpi_Fragment);
        // Lets the Anpi tab finish its posted work before switching tabs again.
        settle(1000);
        a.findViewById(R.id.vav_notice).performClick();
        until(() -> current(a) instanceof Notice_Fragment);
        // Opened from the bottom bar, the notice screen hides its back arrow.
        assertEquals(View.GONE, current(a).getView().findViewById(R.id.anpi_leftArrow_btn).getVisibility());
        pump(1500);
        a.findViewById(R.id.nav_home).performClick();
        until(() -> menu(a) != null);
        // After the three tab switches, the back stack holds exactly one entry.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void withoutNetworkShowsConnectionAlertAndLoadsNothing() {
        registerAs("1001");
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MenuView a = Robolectric.buildActivity(MenuView.class).setup().get();
        settle(3000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertEquals("通信回線の接続に失敗しました。", shadowOf(d).getMessage().toString());
        assertNull(menu(a));
        // An empty log shows that no request reached the server at all.
        assertTrue(server.log().isEmpty());
    }

    /** Adds the boards 3 to last, open to everyone, to the stand-in data. */
    private static Edit boards(int last) {
        // Adds boards with ids 3 to last, each with an empty sections array: boards(32) adds 30 of
        // them and boards(300) adds 298.
        return d -> {
            for (int i = 3; i <= last; i++)
                d.getJSONArray("boards").put(new org.json.JSONObject().put("board_id", "" + i).put("title", "掲示板" + i).put("sections", new org.json.JSONArray()));
        };
    }

    @Test
    public void theBoardListPagesInThirtiesAndStopsAskingAfterItsLastPage() throws Exception {
        seed(boards(32)); // with 全社, 31 boards
        registerAs("1001");
        android.app.Activity a = Robolectric.buildActivity(BBSParentList.class,
                new Intent(con, BBSParentList.class).putExtra("views", "1").putExtra("BBSViewFlg", "0")).setup().get();
        ListView l = a.findViewById(R.id.bbsList);
        until(() -> l.getAdapter() != null && l.getAdapter().getCount() == 31); // 30 rows and the footer
        // Selecting row 29 scrolls to the end of the first page, which asks for the next page.
        l.setSelection(29);
        // The footer goes once the short second page arrives; the count stays 31, now made of 31
        // boards and no footer.
        until(() -> l.getFooterViewsCount() == 0);
        assertEquals(31, l.getAdapter().getCount());
        // Many more boards now exist on the server, so any further page request would add rows.
        seed(boards(300));
        l.setSelection(0);
        settle(100);
        // Scrolling away and back to the end again must not ask for another page.
        l.setSelection(30);
        pump(2000);
        assertEquals(31, l.getAdapter().getCount()); // the last page was reached: no further page is asked for
    }

    @Test
    public void failedSignInShowsErrorAndItsOkRegistersAgain() {
        registerAs("1001");
        St_Setting.Savefunc("other", "Sv_name", con); // the server does not know this tenant's server name
        MenuView a = Robolectric.buildActivity(MenuView.class).setup().get();
        until(() -> alert() != null);
        AlertDialog d = alert();
        assertEquals("データの読み込みに失敗しました。", shadowOf(d).getMessage().toString());
        assertNull(menu(a));
        // The server name is restored so that the retry through the dialog's OK button can
        // succeed.
        St_Setting.Savefunc("tenant", "Sv_name", con);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> menu(a) != null);
        assertEquals(2, server.log().size()); // the token was sent again
    }

    @Test
    public void menuLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        MenuView a = startMenu();
        android.widget.Adapter ad = menu(a).getAdapter();
        ((Menu_Fragment) current(a)).onRefresh();
        // While the server is slowed, the refresh's requests are still pending.
        staysResponsiveWhileTheNetworkIsSlow(); // sign-in, latest delivery and menu requests
        // Only once delay is back to 0 does the reloaded list, with a new adapter, arrive.
        until(() -> menu(a) != null && menu(a).getAdapter() != ad);
    }

    @Test
    public void backKeyWhileTheBackStackIsEmptyKeepsTheAppRunning() {
        MenuView a = startMenu();
        androidx.fragment.app.Fragment before = current(a);
        a.findViewById(R.id.nav_home).performClick(); // Home is locked for 1 s of the screen's time
        // settle(0) runs only what is already due, so the screen's clock stays still while the
        // real thread sleeps; the loop ends once Home has replaced the old fragment and the menu
        // is loaded, or after 20 s.
        for (long end = System.currentTimeMillis() + 20_000; (current(a) == before || menu(a) == null) && System.currentTimeMillis() < end; ) {
            settle(0); // the reload runs while the screen's clock stands still
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        a.onBackPressed(); // pops the menu; the locked Home adds nothing, so the back stack is empty
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        // Back on an empty stack must neither crash nor leave the app unable to go on.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(1000);
        // Home must still work afterwards and load the menu again.
        a.findViewById(R.id.nav_home).performClick();
        until(() -> menu(a) != null);
    }

    @Test
    public void leavingOrTurningTheMenuWhileItLoadsKeepsTheAppRunning() {
        registerAs("1001");
        St_Setting.Savefunc("0", "Hitory_Flg", con);
        Intent in = new Intent(con, MenuView.class).putExtra("views", "0").putExtra("topflg", "0");
        MenuView a = Robolectric.buildActivity(MenuView.class, in).setup().get();
        a.findViewById(R.id.vav_notice).performClick(); // another tab during the 6 s wait before signing in
        // 7 s of real time covers the 6 s wait, so the sign-in and the other tab's loading both
        // run.
        pump(7000);
        until(() -> current(a) instanceof Notice_Fragment);
        // the phone is turned while the menu's sign-in request runs
        menuController = Robolectric.buildActivity(MenuView.class, in).setup();
        // With each answer taking 3 s, the sign-in request is still running when the activity is
        // recreated 6.5 s later.
        server.delay(3000);
        pump(6500);
        menuController.recreate();
        pump(4000);
        server.delay(0);
        MenuView b = menuController.get();
        // The recreated activity must still reach a loaded menu.
        until(() -> menu(b) != null);
    }

    @Test
    public void turningThePhoneWhileAScreenLoadsKeepsTheAppRunning() {
        // Each entry pairs a menu row with the fragment it opens; all of these load data from the
        // server.
        Object[][] rows = {{2, StaticsFragment.class}, {5, BBSFragment.class}, {7, MyPageFragment.class}, {8, HistoryFragment.class}, {9, Notice_Fragment.class}};
        for (Object[] r : rows) {
            // Every turn starts a fresh menu, which also replaces menuController with the new
            // activity's controller.
            MenuView a = startMenu();
            row(menu(a), (Integer) r[0]).performClick();
            // The delay begins after the tap, so the screen's own requests are the slowed ones.
            server.delay(2000);
            until(() -> ((Class<?>) r[1]).isInstance(current(a)));
            pump(1000); // its request is under way
            // The activity is recreated while that request is still waiting for its answer.
            menuController.recreate();
            pump(4000);
            server.delay(0);
            MenuView b = menuController.get();
            // The recreated activity must show the same screen again.
            until(() -> ((Class<?>) r[1]).isInstance(current(b)));
            pump(2000);
        }
    }
}
