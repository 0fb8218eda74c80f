/*
 * Drives the family screens end to end under Robolectric: the family list reached from my page,
 * the member form used for adding and editing, and the family board, opened from the menu, from
 * the notice list and as the only screen in family mode. Each test first registers a member or
 * writes the family-mode settings, then moves from screen to screen with tap(), started() and
 * button clicks, pumping after each step before reading lists, dialogs and the requests recorded
 * in server.log(). The static helpers menu, tap, texts and started are also used by
 * GroupPickerJobsTest, and menu() leaves its controller in lastMenu.
 */
package jp.co.evtalor.bcpanpipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Family list, registering and editing a family member, the family board. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest extends JobTestBase {

    /** The controller of the menu that menu() started last. */
    static ActivityController<MenuView> lastMenu;

    /** Starts the menu as Splash_Activity leaves it for a registered member. */
    static MenuView menu(JobTestBase t, String memberId) {
        // Registration comes first, and Hitory_Flg is saved as "0" before the activity is built,
        // so MenuView's setup already sees it; the 1500 pump lets its first loads finish before
        // callers inspect it.
        t.registerAs(memberId);
        St_Setting.Savefunc("0", "Hitory_Flg", t.con);
        lastMenu = Robolectric.buildActivity(MenuView.class).setup();
        MenuView mv = lastMenu.get();
        pump(1500);
        return mv;
    }

    /** Taps a row of a list the way a finger does (row click listener, else item click). */
    static View tap(ListView lv, int pos) {
        // Builds a new row view from the adapter instead of looking for a laid-out child, so this
        // works even when the list was never measured.
        ListAdapter a = lv.getAdapter();
        View v = a.getView(pos, null, lv);
        // A row view with its own click listener gets performClick; otherwise the ListView's item
        // click fires with the adapter's id for that position.
        if (v.hasOnClickListeners()) v.performClick();
        else lv.performItemClick(v, pos, a.getItemId(pos));
        pump(1500);
        return v;
    }

    /**
     * Reads the TextView with the given id from a newly built view of every row, in adapter order;
     * an entry is null when the row lacks that view or hides it.
     */
    static List<String> texts(ListView lv, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView t = v.findViewById(id);
            // && binds tighter than ||, and the views are detached so isShown() is false, which
            // leaves visibility to decide: a GONE or INVISIBLE view gives null, e.g. the map link
            // of a board message that has no position.
            l.add(t == null || !t.isShown() && t.getVisibility() != View.VISIBLE ? null : t.getText().toString());
        }
        return l;
    }

    /** next(from), then lets the new screen's worker threads finish. */
    static Activity started(Activity from) {
        Activity a = next(from);
        pump(1500);
        return a;
    }

    /**
     * Menu row 7 opens my page, whose family button launches the list; the short pump lets the
     * click run before started() takes the launched screen.
     */
    private Activity familyList() {
        MenuView mv = menu(this, "1001");
        tap(mv.findViewById(R.id.MenuList), 7); // マイページ
        mv.findViewById(R.id.FamilyBtn).performClick();
        pump(300);
        return started(mv);
    }

    @Test
    public void familyListShowsHeaderOneRowPerFamilyMemberAndTheAddRow() {
        Activity fl = familyList();
        ListView lv = fl.findViewById(R.id.FamilyList);
        // Four rows: header at 0, 山田花子 and 山田一郎 at 1 and 2, and the add row at 3.
        assertEquals(4, lv.getAdapter().getCount());
        List<String> names = texts(lv, R.id.name);
        assertEquals("山田花子", names.get(1));
        assertEquals("山田一郎", names.get(2));
        assertEquals(fl.getString(R.string.family_text4), texts(lv, R.id.TitleText).get(0));
        assertEquals(fl.getString(R.string.family_text5), texts(lv, R.id.FooterBtn).get(3));
        swipeRight(fl.findViewById(R.id.FamilyListTitle)); // a right swipe goes back
        assertTrue(fl.isFinishing());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /**
     * A new FamilyList is built rather than returning to the old one, so the rows come from a
     * fresh load after the change.
     */
    private Activity reopenList() {
        Activity fl = Robolectric.buildActivity(FamilyList.class).setup().get();
        pump(1500);
        return fl;
    }

    @Test
    public void registeringAFamilyMemberStoresItAndMailsTheInvitation() {
        Activity fl = familyList();
        tap(fl.findViewById(R.id.FamilyList), 3); // 家族を追加
        Activity det = started(fl);
        assertEquals("", ((EditText) det.findViewById(R.id.User1)).getText().toString());
        type(det, R.id.User1, "山田次郎");
        type(det, R.id.User2, "やまだじろう");
        type(det, R.id.User3, "jiro@example.com");
        // PreViewBtn submits the form; the detail screen finishes only once the confirmation
        // dialog's positive button is clicked.
        det.findViewById(R.id.PreViewBtn).performClick();
        pump(1500);
        AlertDialog ok = dialog();
        assertEquals("登録処理が完了しました！", message(ok));
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(det.isFinishing());
        String invite = server.log().get(server.log().size() - 1);
        // The newest log entry must be the invitation to the typed address, carrying an
        // eight-character invite key and the company and server settings in the link.
        assertTrue(invite, invite.matches("invite jiro@example.com bcpanpipush://invite\\?companycode=acme&invite_key=\\w{8}&server=tenant.example.com&code=ACME"));
        ListView lv = reopenList().findViewById(R.id.FamilyList);
        // Five rows now: the new member takes index 3 and the add row moves to 4.
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("山田次郎", texts(lv, R.id.name).get(3));
    }

    @Test
    public void editingAFamilyMemberChangesTheStoredMember() {
        Activity fl = familyList();
        // Row 2 is 山田一郎, so the form opens already filled with his stored address.
        tap(fl.findViewById(R.id.FamilyList), 2); // 山田一郎
        Activity det = started(fl);
        assertEquals("ichiro@example.com", ((EditText) det.findViewById(R.id.User3)).getText().toString());
        type(det, R.id.User1, "山田一朗");
        det.findViewById(R.id.PreViewBtn).performClick();
        pump(1500);
        // Here the screen finishes without the test dismissing any dialog.
        assertTrue(det.isFinishing());
        List<String> names = texts(reopenList().findViewById(R.id.FamilyList), R.id.name);
        assertEquals("山田一朗", names.get(2));
        assertEquals("山田花子", names.get(1));
    }

    @Test
    public void familyMemberFormRejectsNoGroupAndShowsTheServersReasonAndTakesAMobileNumber() {
        Activity fl = familyList();
        tap(fl.findViewById(R.id.FamilyList), 3);
        Activity det = started(fl);
        type(det, R.id.User1, "山田次郎");
        type(det, R.id.User2, "やまだじろう");
        type(det, R.id.User3, "jiro");
        // The stored group selection is removed to force the no-group error, then restored so the
        // next submit gets past that check and reaches the address check.
        String groups = St_Setting.Loadfunc("Sections_First", con);
        St_Setting.Removefunc("Sections_First", con);
        det.findViewById(R.id.PreViewBtn).performClick();
        pump(600);
        assertEquals("グループが選択されていません。", message(dialog()));
        St_Setting.Savefunc(groups, "Sections_First", con);
        pump(600); // the button is enabled again 500 ms after a tap
        det.findViewById(R.id.PreViewBtn).performClick();
        pump(1500);
        // With groups back, "jiro" fails as an address and the form stays open.
        assertEquals("メールアドレスが正しくありません。", message(dialog()));
        assertTrue(!det.isFinishing());
        // A mobile number is accepted in place of a mail address and becomes the invitation
        // target.
        type(det, R.id.User3, "090-1234-5678");
        det.findViewById(R.id.PreViewBtn).performClick();
        pump(1500);
        assertEquals("登録処理が完了しました！", message(dialog()));
        assertTrue(server.log().get(server.log().size() - 1).startsWith("invite 090-1234-5678 "));
    }

    /** Location allowed, and the device knows where it is (near 丸の内). */
    private void locationKnown() {
        // Grants both location permissions and sets a last known GPS fix; new board posts then
        // carry the place shown in the assertions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(35.6815);
        loc.setLongitude(139.7668);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) con.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /**
     * The longer pump lets the send and the refreshed list settle before the caller reads the
     * board.
     */
    private static void post(Activity a, String text) {
        ((EditText) a.findViewById(R.id.FamilyBBSText)).setText(text);
        a.findViewById(R.id.FamilyBBSSendBtn).performClick();
        pump(2500);
    }

    @Test
    public void familyBoardFromMenuShowsMessagesWithPlaceAndMapAndPostingAddsOne() {
        locationKnown();
        MenuView mv = menu(this, "1001");
        tap(mv.findViewById(R.id.MenuList), 6); // 家族掲示板
        ListView lv = mv.findViewById(R.id.FamilyBBSList);
        assertEquals(Arrays.asList("山田花子", "山田太郎"), texts(lv, R.id.Cust1));
        // The second message has no place, so its Cust2 is hidden and reads as null.
        assertEquals(Arrays.asList("東京都千代田区丸の内", null), texts(lv, R.id.Cust2));
        assertEquals("家族は全員無事です。", texts(lv, R.id.Cust3).get(0));
        assertEquals(null, texts(lv, R.id.Cust4).get(1)); // no position, no map link
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.Cust4).performClick();
        Intent map = shadowOf(mv).getNextStartedActivity();
        // The coordinates appear with three decimals (35.6815 as 35.681, 139.7668 as 139.767), the
        // place text is the marker label and the zoom is 20.
        assertEquals("geo:35.681,139.767?q=35.681,139.767(東京都千代田区丸の内)&z=20", map.getData().toString());

        // The new post goes to the top, posted as 山田太郎 with the place from locationKnown(); the
        // count goes from 2 to 3 and the input is cleared.
        post(mv, "避難所に向かいます");
        lv = mv.findViewById(R.id.FamilyBBSList);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("避難所に向かいます", texts(lv, R.id.Cust3).get(0));
        assertEquals("山田太郎", texts(lv, R.id.Cust1).get(0));
        assertEquals("東京都千代田区丸の内", texts(lv, R.id.Cust2).get(0));
        assertEquals("", ((EditText) mv.findViewById(R.id.FamilyBBSText)).getText().toString());
    }

    @Test
    public void inFamilyModeTheBoardIsTheOnlyScreenAndPostsAsTheFamilyMember() {
        locationKnown();
        St_Setting.FirstSavefunc("5001", "familyID", con); // what the redeemed invitation leaves
        St_Setting.Savefunc("5001", "member_id", con);
        St_Setting.Savefunc("acme", "companycode", con);
        St_Setting.Savefunc("ACME", "CompanyCode", con);
        St_Setting.Savefunc("tenant", "Sv_name", con);
        St_Setting.Savefunc("ON", "Regist", con);
        // Built without registerAs(); with familyID set, the menu hides its drawer and back arrow
        // and shows only the board's two messages.
        MenuView mv = Robolectric.buildActivity(MenuView.class).setup().get();
        pump(2500);
        assertEquals(View.GONE, mv.findViewById(R.id.nav_view).getVisibility());
        assertEquals(View.GONE, mv.findViewById(R.id.anpi_leftArrow_btn).getVisibility());
        assertEquals(2, ((ListView) mv.findViewById(R.id.FamilyBBSList)).getAdapter().getCount());

        // Text of spaces only is rejected with a dialog instead of being posted.
        post(mv, "  ");
        assertEquals("メッセージを入力してください。", message(dialog()));
        post(mv, "学校にいます");
        ListView lv = mv.findViewById(R.id.FamilyBBSList);
        // The post is made as the family member 山田花子, not as 山田太郎.
        assertEquals("山田花子", texts(lv, R.id.Cust1).get(0));
        assertEquals("学校にいます", texts(lv, R.id.Cust3).get(0));
    }

    @Test
    public void familyBoardFromTheNoticeListClosesWithItsBackArrow() {
        registerAs("1001");
        // The "views" extra "1" opens the board as the notice list does, and its back arrow then
        // finishes the activity.
        Activity a = Robolectric.buildActivity(FamilyHistoryBBS.class, new Intent(con, FamilyHistoryBBS.class).putExtra("views", "1")).setup().get();
        pump(1500);
        assertEquals(2, ((ListView) a.findViewById(R.id.FamilyBBSList)).getAdapter().getCount());
        a.findViewById(R.id.anpi_leftArrow_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void familyScreensLoadAndSendWithoutHoldingTheScreenOnASlowNetwork() {
        // Five steps (list load, add, edit, board load, board post) each start their work, slow
        // the network, then wait with until() for the outcome the other tests check right away.
        registerAs("1001");
        // Not setup(): its visible() runs the main looper, so the load would run before the network slows.
        ListView lv = Robolectric.buildActivity(FamilyList.class).create().start().postCreate(null).resume().get().findViewById(R.id.FamilyList);
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);

        Activity fl = familyList();
        tap(fl.findViewById(R.id.FamilyList), 3); // 家族を追加
        Activity det = started(fl);
        type(det, R.id.User1, "山田次郎");
        type(det, R.id.User2, "やまだじろう");
        type(det, R.id.User3, "jiro@example.com");
        det.findViewById(R.id.PreViewBtn).performClick();
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> dialog() != null && "登録処理が完了しました！".equals(message(dialog())));

        // The fresh list now also holds 山田次郎, but row 2 is still 山田一郎.
        Activity list = reopenList();
        tap(list.findViewById(R.id.FamilyList), 2); // 山田一郎
        Activity edit = started(list);
        type(edit, R.id.User1, "山田一朗");
        edit.findViewById(R.id.PreViewBtn).performClick();
        staysResponsiveWhileTheNetworkIsSlow();
        until(edit::isFinishing);

        locationKnown();
        Activity a = Robolectric.buildActivity(FamilyHistoryBBS.class, new Intent(con, FamilyHistoryBBS.class).putExtra("views", "1")).setup().get();
        staysResponsiveWhileTheNetworkIsSlow();
        ListView board = a.findViewById(R.id.FamilyBBSList);
        until(() -> board.getAdapter() != null && board.getAdapter().getCount() == 2);
        ((EditText) a.findViewById(R.id.FamilyBBSText)).setText("避難所に向かいます");
        a.findViewById(R.id.FamilyBBSSendBtn).performClick();
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> board.getAdapter().getCount() == 3);
    }
}
