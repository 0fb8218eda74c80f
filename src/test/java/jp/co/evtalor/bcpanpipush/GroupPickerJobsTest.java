/*
 * Drives the group picker (GroupList) and the position picker (PosList) as my page and
 * registration open them, checking both what the lists show and what the pickers write to the
 * stored selections Sections_First and Positions_User. Tests reach my page through
 * FamilyJobsTest's menu() and tap(), click a picker button and take the launched screen with
 * started(). Checkboxes are toggled and read through newly built row views, and chosen() decodes
 * the stored group names after each tick. The last test repeats the loads with the network slowed
 * and waits with until().
 */
package jp.co.evtalor.bcpanpipush;

import static jp.co.evtalor.bcpanpipush.FamilyJobsTest.menu;
import static jp.co.evtalor.bcpanpipush.FamilyJobsTest.started;
import static jp.co.evtalor.bcpanpipush.FamilyJobsTest.tap;
import static jp.co.evtalor.bcpanpipush.FamilyJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/** The group picker (GroupList) and the position picker (PosList). */
@RunWith(RobolectricTestRunner.class)
public class GroupPickerJobsTest extends JobTestBase {

    /**
     * The menu that opened the picker, kept so a test can check which activity it started.
     */
    private MenuView myPage;

    private Activity groupsFromMyPage() {
        myPage = menu(this, "1001");
        tap(myPage.findViewById(R.id.MenuList), 7); // マイページ
        myPage.findViewById(R.id.GRBtn).performClick();
        pump(300);
        return started(myPage);
    }

    /**
     * Clicks the checkbox in a newly built view of the row, then pumps so the selection is saved
     * before chosen() reads it.
     */
    private static void tick(ListView lv, int pos) {
        ((CheckBox) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.CheckBox)).performClick();
        pump(200);
    }

    /**
     * Checked state of every row's checkbox, in adapter order, read from new views so it follows
     * the adapter's current data.
     */
    private static List<Boolean> ticks(ListView lv) {
        List<Boolean> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            l.add(((CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.CheckBox)).isChecked());
        return l;
    }

    /**
     * Group names from the Sections array stored under Sections_First, in stored order; a name can
     * appear twice, as the すべて test shows.
     */
    private List<String> chosen() {
        return St_Setting.JsonfuncUserSecLoad("Sections_First", "Sections", "name", con);
    }

    @Test
    public void pickingGroupsFromMyPageTicksThemIntoTheSelectionAndReturnsToTheMenu() {
        Activity gl = groupsFromMyPage();
        ListView lv = gl.findViewById(R.id.SectionList);
        assertEquals(Arrays.asList("すべて", "総務部"), texts(lv, R.id.sec_row8));
        assertEquals(Arrays.asList(false, true), ticks(lv)); // the member's own group
        tap(lv, 1); // one level down
        Activity gl2 = started(gl);
        ListView lv2 = gl2.findViewById(R.id.SectionList);
        assertEquals(Arrays.asList("総務課"), texts(lv2, R.id.sec_row8));
        tick(lv2, 0);
        // Ticking a subgroup appends it after the existing selection, and ticking it again removes
        // only that name.
        assertEquals(Arrays.asList("総務部", "総務課"), chosen());
        tick(lv2, 0);
        assertEquals(Arrays.asList("総務部"), chosen());
        gl2.findViewById(R.id.EntryBtn).performClick(); // RetFlg "2": back to the menu
        Intent back = shadowOf(gl2).getNextStartedActivity();
        assertEquals(MenuView.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back the menu already on the back stack instead of
        // stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(gl2.isFinishing());
    }

    @Test
    public void theAllRowSelectsAndClearsEveryGroup() {
        Activity gl = groupsFromMyPage();
        ListView lv = gl.findViewById(R.id.SectionList);
        // Ticking すべて ticks every row and stores all four groups, including those below 総務部.
        tick(lv, 0);
        assertEquals(Arrays.asList(true, true), ticks(lv));
        // The LinkedHashSet drops repeats but keeps their order, since 総務部 was chosen before すべて
        // added it again.
        assertEquals(Arrays.asList("総務部", "総務課", "庶務係", "受付班"), new ArrayList<>(new LinkedHashSet<>(chosen())));
        tick(lv, 1); // the member's own group, ticked before すべて too, is cleared again
        // Clearing 総務部 leaves its subgroups chosen.
        assertEquals(Arrays.asList("総務課", "庶務係", "受付班"), chosen());
        tick(lv, 0);
        // Unticking すべて clears every row and empties the stored selection.
        assertEquals(Arrays.asList(false, false), ticks(lv));
        assertEquals(Arrays.asList(), chosen());
    }

    @Test
    public void groupPickerReturnsToRegistrationWhenStartedFromIt() {
        registerAs("1001");
        St_Setting.Savefunc("0", "RetFlg", con); // what Reg3View saves before it starts the picker
        // KaisoNo "1" with an empty KaisoCode lists the top-level groups.
        Activity gl = Robolectric.buildActivity(GroupList.class, new Intent(con, GroupList.class).putExtra("views", "0").putExtra("topflg", "0")
                .putExtra("KaisoNo", "1").putExtra("KaisoCode", "").putExtra("histry_flg", "0")).setup().get();
        pump(700);
        assertEquals(Arrays.asList("すべて", "本社", "大阪支社"), texts(gl.findViewById(R.id.SectionList), R.id.sec_row8));
        gl.findViewById(R.id.EntryBtn).performClick();
        // With RetFlg "0" the entry button goes to Reg3View instead of the menu.
        assertEquals(Reg3View.class.getName(), shadowOf(gl).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void positionPickerListsTheGroupsPositionsTicksTheMembersAndSavesChanges() {
        myPage = menu(this, "1001");
        tap(myPage.findViewById(R.id.MenuList), 7);
        myPage.findViewById(R.id.BelongsBtn).performClick();
        pump(300);
        Activity pl = started(myPage);
        ListView lv = pl.findViewById(R.id.PositionList);
        assertEquals(Arrays.asList("正社員", "契約社員", "管理職"), texts(lv, android.R.id.text1)); // パート is 大阪支社's
        // The member already holds the first and third positions.
        assertEquals("[true, false, true]", Arrays.toString(new boolean[]{lv.isItemChecked(0), lv.isItemChecked(1), lv.isItemChecked(2)}));
        tap(lv, 1);
        // Tapping the unticked 契約社員 adds id "2"; tapping 正社員 next removes "1".
        assertEquals(Arrays.asList("1", "2", "3"), St_Setting.JsonfuncUserPosLoad("Positions_User", "Positions", "position_id", con));
        tap(lv, 0);
        assertEquals(Arrays.asList("2", "3"), St_Setting.JsonfuncUserPosLoad("Positions_User", "Positions", "position_id", con));
        pl.findViewById(R.id.EntryBtn).performClick(); // RetPosFlg "1": back to the menu
        assertEquals(MenuView.class.getName(), shadowOf(pl).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void positionPickerNeedsAGroupFirst() {
        myPage = menu(this, "1001");
        tap(myPage.findViewById(R.id.MenuList), 7);
        // With no stored group the position button shows a dialog and starts no activity.
        St_Setting.Removefunc("Sections_First", con);
        myPage.findViewById(R.id.BelongsBtn).performClick();
        pump(300);
        assertEquals("グループを選択してください。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(myPage).getNextStartedActivity());
    }

    @Test
    public void groupAndPositionPickersLoadWithoutHoldingTheScreenOnASlowNetwork() {
        // Each picker is only created and started, so its load begins just before the network
        // slows; until() then waits for three rows each, the top-level groups and SecCode "10"'s
        // positions.
        registerAs("1001");
        // Not setup(): its visible() runs the main looper, so the load would run before the network slows.
        ListView groups = Robolectric.buildActivity(GroupList.class, new Intent(con, GroupList.class).putExtra("KaisoNo", "1")
                .putExtra("KaisoCode", "").putExtra("histry_flg", "0")).create().start().get().findViewById(R.id.SectionList);
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);

        ListView positions = Robolectric.buildActivity(PosList.class, new Intent(con, PosList.class).putExtra("SecCode", "10"))
                .create().start().get().findViewById(R.id.PositionList);
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> positions.getAdapter() != null && positions.getAdapter().getCount() == 3);
    }
}
