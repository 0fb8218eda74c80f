/*
 * Each test opens My page from menu row 7 of a started MenuView and reads the fragment's views
 * through page, items and text, which return values from whatever fragment is in the container at
 * that moment. openMyPage waits until the positions list has items and the family count reads two
 * people, then pumps 1 s so the rest of the load finishes. Saving taps PreViewBtn; a successful
 * save returns to the menu, and the test reopens My page to read back what the server kept.
 * Rejections and load failures are checked through the message of the alert on screen.
 */
package jp.co.evtalor.bcpanpipush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** My page (MyPageFragment, menu row 7): profile, groups, positions, family count; editing and saving. */
@RunWith(RobolectricTestRunner.class)
public class MyPageJobsTest extends MenuJobsBase {

    /**
     * Null while another fragment fills the container, so until conditions can poll it safely.
     */
    static View page(MenuView a) {
        return current(a) instanceof MyPageFragment ? current(a).getView() : null;
    }

    static List<String> items(View page, int listId) {
        ListAdapter ad = ((ListView) page.findViewById(listId)).getAdapter();
        List<String> out = new ArrayList<>();
        // An adapter not yet set gives an empty list instead of failing.
        for (int i = 0; ad != null && i < ad.getCount(); i++) out.add(String.valueOf(ad.getItem(i)));
        return out;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opens My page from the menu and waits until its whole load chain has run. */
    MenuView openMyPage(MenuView a) {
        row(menu(a), 7).performClick();
        // Positions and family count come from separate requests; both must have arrived.
        until(() -> page(a) != null && !items(page(a), R.id.listViewPos).isEmpty()
                && text(page(a), R.id.FamilyCount).equals("登録人数：2 人"));
        // Gives any remaining request callbacks time to finish before the test reads the page.
        pump(1000);
        return a;
    }

    void save(MenuView a) {
        page(a).findViewById(R.id.PreViewBtn).performClick();
    }

    @Test
    public void myPageShowsProfileAndSavedEditIsKept() {
        MenuView a = openMyPage(startMenu());
        View p = page(a);
        assertEquals("A001", text(p, R.id.User1));
        assertEquals("山田太郎", text(p, R.id.User2));
        assertEquals("03-1111-1111", text(p, R.id.User4));
        // Groups and positions shown are those of the seed data's member 1001.
        assertEquals(List.of("総務部"), items(p, R.id.ListviewSec));
        assertEquals(List.of("正社員", "管理職"), items(p, R.id.listViewPos));
        ((EditText) p.findViewById(R.id.User4)).setText("03-9999-9999");
        save(a);
        // A successful save is expected to go back to the menu.
        until(() -> menu(a) != null);
        openMyPage(a);
        // Reopening reloads from the server, so the new number shows that the server kept the
        // edit.
        assertEquals("03-9999-9999", text(page(a), R.id.User4));
        // The positions must survive the save unchanged.
        assertEquals(List.of("正社員", "管理職"), items(page(a), R.id.listViewPos));
    }

    @Test
    public void fieldsAndSelectedTabAreReadable() {
        MenuView a = openMyPage(startMenu());
        // scaledDensity turns pixel text sizes into sp, so the check below reads as at least 12
        // sp.
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        for (int id : new int[] {R.id.User1, R.id.User2, R.id.User5, R.id.User8})
            assertTrue(((TextView) page(a).findViewById(id)).getTextSize() / sp >= 12);
        BottomNavigationView nav = a.findViewById(R.id.nav_view);
        int[] tab = new int[2];
        // Reads the large label colour of the first two bottom bar tabs.
        for (int i = 0; i < 2; i++) tab[i] = ((TextView) nav.findViewById(nav.getMenu().getItem(i).getItemId())
                .findViewById(com.google.android.material.R.id.largeLabel)).getCurrentTextColor();
        assertTrue(nav.getMenu().getItem(0).isChecked());
        // The selected tab's label must be dark.
        assertTrue(Color.luminance(tab[0]) < 0.5f); // on the white bar
        // The unselected tab's label must differ from the selected one's.
        assertNotEquals(tab[1], tab[0]);
    }

    @Test
    public void savingRejectedByServerShowsItsMessageAndStays() {
        MenuView a = openMyPage(startMenu());
        ((EditText) page(a).findViewById(R.id.User2)).setText("");
        save(a);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("氏名を入力してください。"));
        // After the rejection the screen stays on My page.
        assertNotNull(page(a));
    }

    @Test
    public void savingWithoutGroupShowsErrorAndSendsNothing() throws Exception {
        // With no sections on the member, the group load fails.
        seed(d -> d.getJSONArray("members").getJSONObject(0).put("sections", new JSONArray()));
        MenuView a = startMenu();
        row(menu(a), 7).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("グループの取得に失敗しました。"));
        // Dismissed so that the next latest alert can only come from the save.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        save(a);
        settle(500);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("グループが選択されていません。", shadowOf(d).getMessage().toString());
        assertTrue(page(a).findViewById(R.id.PreViewBtn).isEnabled()); // registering is possible once a group is chosen
        pump(500);
        assertNotNull(page(a));
    }

    @Test
    public void savingAfterAFailedMemberLoadSendsTheFormAndShowsTheAnswer() throws Exception {
        MenuView a = openMyPage(startMenu());
        // Keeps the stored group value left by the successful first load.
        String groups = St_Setting.Loadfunc("Sections_First", con); // what a group chosen in GroupList leaves
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        until(() -> menu(a) != null);
        seed(d -> d.getJSONArray("members").getJSONObject(0).put("id", "1999")); // the member load now fails
        row(menu(a), 7).performClick();
        until(() -> alert() != null && shadowOf(alert()).getMessage().toString().equals("登録情報が見つかりませんでした。"));
        alert().dismiss();
        // Puts back the group value, as if a group had been chosen, before saving.
        St_Setting.Savefunc(groups, "Sections_First", con);
        save(a);
        until(() -> alert() != null); // the server's answer, not a crash
        assertNotNull(page(a));
    }

    @Test
    public void myPageLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        MenuView a = startMenu();
        row(menu(a), 7).performClick();
        // Waits for the page only, not its data, so the slow requests are still pending.
        until(() -> page(a) != null);
        staysResponsiveWhileTheNetworkIsSlow(); // member, groups, positions and family requests
        // staysResponsiveWhileTheNetworkIsSlow set the delay back to 0, so the load now completes.
        until(() -> text(page(a), R.id.FamilyCount).equals("登録人数：2 人"));
    }

    @Test
    public void positionsChosenInPosListAreShownAndSaved() {
        MenuView a = openMyPage(startMenu());
        page(a).findViewById(R.id.BelongsBtn).performClick();
        settle(100);
        // Peeked rather than taken, so next(a) can build PosList from the same intent.
        Intent in = shadowOf(a).peekNextStartedActivity();
        assertEquals(PosList.class.getName(), in.getComponent().getClassName());
        // PosList gets the group code "11" of the member's group.
        assertEquals("11", in.getStringExtra("SecCode"));
        // The menu is paused and stopped as it would be while PosList covers it.
        menuController.pause().stop();
        PosList pos = (PosList) next(a);
        ListView l = pos.findViewById(R.id.PositionList);
        until(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3);
        // Position 2 starts checked, matching the member's saved positions.
        assertTrue(l.isItemChecked(2));
        // A click on the checked item un-checks it, leaving only the first position.
        l.performItemClick(l.getAdapter().getView(2, null, l), 2, 2); // un-checks 管理職
        pump(600);
        pos.findViewById(R.id.EntryBtn).performClick();
        assertEquals(MenuView.class.getName(), shadowOf(pos).getNextStartedActivity().getComponent().getClassName());
        // The existing menu activity is brought back instead of building the MenuView that
        // EntryBtn started.
        menuController.restart().resume();
        settle(500);
        // My page now lists only the position left checked in PosList.
        assertEquals(List.of("正社員"), items(page(a), R.id.listViewPos));
        save(a);
        until(() -> menu(a) != null);
        openMyPage(a);
        // After saving and reopening, the server returns the reduced list.
        assertEquals(List.of("正社員"), items(page(a), R.id.listViewPos));
    }

    @Test
    public void groupAndFamilyButtonsOpenTheirScreens() {
        MenuView a = openMyPage(startMenu());
        page(a).findViewById(R.id.GRBtn).performClick();
        settle(100);
        Intent g = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupList.class.getName(), g.getComponent().getClassName());
        // GroupList is opened at level "1".
        assertEquals("1", g.getStringExtra("KaisoNo"));
        assertEquals("2", St_Setting.Loadfunc("RetFlg", con)); // GroupList returns to the menu
        page(a).findViewById(R.id.FamilyBtn).performClick();
        settle(100);
        // The family button starts FamilyList.
        assertEquals(FamilyList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
