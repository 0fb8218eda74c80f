/*
 * Drives the statistics screens through Robolectric, starting from the menu opened for member 1001
 * with helpers shared with FamilyJobsTest and JobTestBase. Each step taps a list row or button,
 * calls pump so the queued work can complete, and takes the activity that was started, following
 * the navigation from the statistics summary through group drill-down and per-choice counts to a
 * member's answer and answer history. Further tests cover the group picker narrowing the
 * statistics, error dialogs that close their screen, rows bound into recycled views, a failed
 * member read, and screens that must stay responsive on a slow network.
 */
package jp.co.evtalor.bcpanpipush;

import static jp.co.evtalor.bcpanpipush.FamilyJobsTest.menu;
import static jp.co.evtalor.bcpanpipush.FamilyJobsTest.started;
import static jp.co.evtalor.bcpanpipush.FamilyJobsTest.tap;
import static jp.co.evtalor.bcpanpipush.FamilyJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** Statistics: the top screen, the per-group list and its drill-down, the detail screens. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest extends JobTestBase {

    /**
     * Row 2 of the menu is the statistics entry; its summary appears inside the menu activity
     * itself, so the MenuView is returned rather than a newly started screen.
     */
    private MenuView statistics() {
        MenuView mv = menu(this, "1001");
        tap(mv.findViewById(R.id.MenuList), 2); // 統計一覧
        return mv;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.StaticsList);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.mytitle)).getText().toString();
    }

    /** Taps row `row` of the screen's list and returns the screen it starts. */
    private static Activity open(Activity from, int row) {
        tap(list(from), row);
        return started(from);
    }

    /**
     * Unlike open, which taps the whole row, this clicks the row's right_arrow view; in these
     * tests the arrow goes one group level down, while a row tap opens that group's counts. The
     * row is bound afresh with no recycled view just to reach the arrow's listener.
     */
    private static Activity drill(Activity from, int row) {
        ListView lv = list(from);
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.right_arrow).performClick();
        pump(300);
        return started(from);
    }

    /**
     * Goes from the menu's statistics summary to the top statistics list through ListBtn; most
     * tests start from here.
     */
    private Activity statisticsList() {
        MenuView mv = statistics();
        mv.findViewById(R.id.ListBtn).performClick();
        pump(300);
        return started(mv);
    }

    @Test
    public void statisticsCountAnswersPerGroupAndDrillDownOneLevelAtATime() {
        MenuView mv = statistics();
        assertEquals("2025-03-10 08:30:00\r\n【安否確認】地震発生", ((TextView) mv.findViewById(R.id.HistroyTitle)).getText().toString());
        assertEquals(Arrays.asList("対象：すべて"), texts(mv.findViewById(R.id.ListviewSec), android.R.id.text1));
        mv.findViewById(R.id.ListBtn).performClick();
        pump(300);
        Activity top = started(mv);
        assertEquals("統計一覧", title(top));
        // Row 0 of these lists is a heading, so the group rows are read from index 1 on.
        assertEquals(Arrays.asList("本社", "大阪支社"), texts(list(top), R.id.TextName).subList(1, 3));
        // Each figure is answers over members of the group: 0 of 3 gives 0％ and 1 of 1 gives 100％.
        assertEquals(Arrays.asList("返答数：0 / 3（0％）", "返答数：1 / 1（100％）"), texts(list(top), R.id.TextPercent).subList(1, 3));
        Activity hq = drill(top, 1);
        assertEquals("本社の統計", title(hq));
        assertEquals(Arrays.asList("総務部", "営業部"), texts(list(hq), R.id.TextName).subList(1, 3));
        assertEquals(Arrays.asList("返答数：0 / 2（0％）", "返答数：0 / 1（0％）"), texts(list(hq), R.id.TextPercent).subList(1, 3));
        // The arrow of a group without sub-groups is expected to be GONE, not INVISIBLE, on a
        // freshly bound row.
        assertEquals(View.GONE, list(hq).getAdapter().getView(2, null, list(hq)).findViewById(R.id.right_arrow).getVisibility()); // 営業部 has no groups below
        Activity soumu = drill(hq, 1);
        assertEquals(Arrays.asList("総務課"), texts(list(soumu), R.id.TextName).subList(1, 2));
        tap(list(top), 1); // no answers in 本社: no detail
        assertEquals(null, shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void statisticsDetailShowsCountsPerChoiceWhoChoseItTheirAnswerAndTheirHistory() {
        Activity osaka = open(statisticsList(), 2);
        assertEquals("大阪支社の統計", title(osaka));
        List<String> rows = texts(list(osaka), R.id.TextPercent);
        // Rows with an empty TextPercent are question headings carrying their text in TitleText,
        // so index 2 and index 6 each start a question; index 6 is the second question, followed
        // by its three choices at 7 to 9.
        assertEquals(Arrays.asList("返答数：1", "", "無事：1", "軽傷：0", "重傷：0", "", "出社可能：1", "出社不可：0", "未定：0"), rows.subList(1, 10));
        assertEquals("出社できますか？", texts(list(osaka), R.id.TitleText).get(6));

        // Row 3 is the first choice of the first question; the screen it opens shows the question
        // with that choice, then each member who chose it.
        Activity chose = open(osaka, 3); // 無事
        assertEquals("大阪支社の回答", title(chose));
        assertEquals(Arrays.asList("あなたの状況は？：無事", "鈴木一郎"), texts(list(chose), R.id.TextPercent).subList(1, 3));

        Activity answer = open(chose, 2);
        assertEquals("鈴木一郎の回答", title(answer));
        List<String> a = texts(list(answer), R.id.TextPercent);
        // Only the presence of these values in the answer rows is checked, not their positions.
        assertTrue(a.toString(), a.containsAll(Arrays.asList("グループ：営業課", "無事", "出社可能", "大阪府大阪市北区梅田")));
        assertEquals("大阪支社は被害なし", texts(list(answer), R.id.TextName).get(10));

        ListView lv = list(answer);
        // The history button lives inside row 11, so that row is bound on its own to reach and
        // click it.
        lv.getAdapter().getView(11, null, lv).findViewById(R.id.AnsHistoryBtn).performClick(); // 回答履歴
        pump(300);
        Activity history = started(answer);
        assertEquals("鈴木一郎の回答履歴", title(history));
        assertEquals("2025-03-10 08:30:00\r\n【安否確認】地震発生", texts(list(history), R.id.TextPercent).get(2));
        Activity past = open(history, 2);
        assertEquals("鈴木一郎の回答履歴", title(past));
        assertEquals("無事", texts(list(past), R.id.TextPercent).get(4));
    }

    @Test
    public void aChoiceNobodyChoseEndsInTheErrorDialogThatClosesTheScreen() {
        Activity osaka = open(statisticsList(), 2);
        // Row 4 is a choice with a count of zero; it still starts a screen, which shows the error
        // dialog, and that dialog's positive button must finish the screen.
        Activity none = open(osaka, 4); // 軽傷：0
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("グループの取得に失敗しました。", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(none.isFinishing());
    }

    /**
     * Starts StaticsListController directly with the extras the list screens pass, after opening
     * the menu so the member and delivery are loaded first; in the tests below Category "2" gives
     * the answered list and "3" the unanswered one, and the load is given a longer pump than other
     * steps.
     */
    private Activity detail(String category, String sectionId) {
        menu(this, "1001");
        Activity a = Robolectric.buildActivity(StaticsListController.class, new Intent(con, StaticsListController.class).putExtra("views", "0")
                .putExtra("topflg", "0").putExtra("Category", category).putExtra("KaisoNo", "1").putExtra("Titles", "本社")
                .putExtra("KaisoCode", sectionId).putExtra("item_no", "1").putExtra("StatFlg", "***")).setup().get();
        pump(800);
        return a;
    }

    @Test
    public void answeredAndUnansweredListsGroupTheMembersOfTheGroup() {
        Activity answered = detail("2", "20");
        assertEquals("本社の回答一覧", title(answered));
        assertEquals(Arrays.asList("営業課", "鈴木一郎"), Arrays.asList(texts(list(answered), R.id.TitleText).get(2), texts(list(answered), R.id.TextPercent).get(3)));
        Activity unanswered = detail("3", "10");
        assertEquals("本社の未回答一覧", title(unanswered));
        // The unanswered list opens with a head-count row, then group headings in TitleText
        // alternate with member rows, so the groups sit at indexes 2, 4 and 6 and the first member
        // at 3.
        assertEquals("対象者：3 人 ", texts(list(unanswered), R.id.TextPercent).get(1));
        assertEquals(Arrays.asList("総務部", "受付班", "営業部"), Arrays.asList(texts(list(unanswered), R.id.TitleText).get(2),
                texts(list(unanswered), R.id.TitleText).get(4), texts(list(unanswered), R.id.TitleText).get(6)));
        assertEquals(Arrays.asList("山田太郎", "未開封　"), Arrays.asList(texts(list(unanswered), R.id.TextPercent).get(3), texts(list(unanswered), R.id.mailText).get(3)));
    }

    @Test
    public void withoutADeliveryTheListsSayThereIsNothingToShow() {
        // The member is registered but the menu is never opened, so StaticsList has nothing to
        // show and must finish once its dialog is dismissed.
        registerAs("1001");
        Activity a = Robolectric.buildActivity(StaticsList.class, new Intent(con, StaticsList.class).putExtra("Category", "1").putExtra("KaisoNo", "1")
                .putExtra("Titles", "統計一覧").putExtra("StatFlg", "").putExtra("KaisoCode", "").putExtra("KAISOFLG", "ALL")).setup().get();
        pump(300);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("現在、閲覧できる情報がありません。", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(a.isFinishing());
    }

    /** GRBtn → GroupList → tick rows → 設定終了 back to the menu, which resumes the statistics screen. */
    private void chooseGroups(MenuView mv, int... rows) {
        // Each tick is followed by a pump so its effect is in place before the next click binds a
        // fresh row.
        mv.findViewById(R.id.GRBtn).performClick();
        pump(300);
        Activity gl = started(mv);
        ListView lv = gl.findViewById(R.id.SectionList);
        assertEquals(Arrays.asList("すべて", "総務部"), texts(lv, R.id.sec_row8)); // the member's groups
        for (int row : rows) {
            ((CheckBox) lv.getAdapter().getView(row, null, lv).findViewById(R.id.CheckBox)).performClick();
            pump(200);
        }
        gl.findViewById(R.id.EntryBtn).performClick(); // RetFlg "1"
        assertEquals(MenuView.class.getName(), shadowOf(gl).getNextStartedActivity().getComponent().getClassName());
        // The menu's pause and resume are driven by hand, as returning to it would do, so that its
        // resume reloads the chosen groups.
        FamilyJobsTest.lastMenu.pause().resume();
        pump(300);
    }

    @Test
    public void groupsChosenInThePickerNarrowTheStatistics() {
        MenuView mv = statistics();
        chooseGroups(mv, 0); // すべて
        assertEquals(Arrays.asList("すべて"), texts(mv.findViewById(R.id.ListviewSec), android.R.id.text1));
        mv.findViewById(R.id.ListBtn).performClick();
        pump(300);
        Intent all = shadowOf(mv).getNextStartedActivity();
        // Choosing すべて makes ListBtn pass KAISOFLG "ALL" to the list screen.
        assertEquals("ALL", all.getStringExtra("KAISOFLG"));

        chooseGroups(mv, 0, 0, 1); // すべて on and off again clears everything, then 総務部 alone
        assertEquals(Arrays.asList("総務部"), texts(mv.findViewById(R.id.ListviewSec), android.R.id.text1));
        mv.findViewById(R.id.ListBtn).performClick();
        pump(300);
        Activity one = started(mv);
        assertEquals("総務部の統計", title(one));
        // Narrowed to one group, ListBtn opens that group's statistics, titled with its name,
        // instead of the top list.
        assertEquals("返答数：0", texts(list(one), R.id.TextPercent).get(1));
    }

    /** What a row shows: each shown view (by id, with its text), and whether the row itself takes taps. */
    private static String looks(View v) {
        // A row whose text begins with taps: has its own click listener.
        StringBuilder b = new StringBuilder(v.hasOnClickListeners() ? "taps:" : "");
        looks(v, b);
        return b.toString();
    }

    private static void looks(View v, StringBuilder b) {
        // Views that are not VISIBLE and their children are left out, so a reused row differs from
        // a fresh one whenever its visibility or texts were not reset on binding.
        if (v.getVisibility() != View.VISIBLE) return;
        // Views without an id add only their text; the others are named by their resource entry
        // name.
        if (v.getId() != View.NO_ID) b.append(v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof TextView) b.append('=').append(((TextView) v).getText());
        b.append(' ');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) looks(((ViewGroup) v).getChildAt(i), b);
    }

    /** Binds each row into the view another row showed, as scrolling does: it must look as when bound afresh. */
    private static void rowsLookTheSameInAReusedView(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        // Each row is bound fresh, then bound again into the view of every row, its own included,
        // so a list of n rows is rebound n times n times.
        for (int to = 0; to < ad.getCount(); to++) {
            String fresh = looks(ad.getView(to, null, lv));
            for (int from = 0; from < ad.getCount(); from++)
                assertEquals("row " + from + "'s view reused for row " + to, fresh, looks(ad.getView(to, ad.getView(from, null, lv), lv)));
        }
    }

    @Test
    public void rowsShowTheSameWhenScrollingReusesTheViewOfAnotherKindOfRow() {
        Activity top = statisticsList();
        rowsLookTheSameInAReusedView(list(top)); // the heading and the group rows
        Activity osaka = open(top, 2);
        rowsLookTheSameInAReusedView(list(osaka));
        Activity chose = open(osaka, 3);
        rowsLookTheSameInAReusedView(list(chose));
        Activity answer = open(chose, 2);
        rowsLookTheSameInAReusedView(list(answer));
        ListView lv = list(answer);
        lv.getAdapter().getView(11, null, lv).findViewById(R.id.AnsHistoryBtn).performClick(); // 回答履歴
        pump(300);
        rowsLookTheSameInAReusedView(list(started(answer)));
    }

    @Test
    public void statisticsDropTheSpinnerWhenTheMemberCannotBeRead() {
        MenuView mv = menu(this, "1001");
        St_Setting.Savefunc("9999", "member_id", con); // the server knows no such member: op 12 fails
        tap(mv.findViewById(R.id.MenuList), 2); // 統計一覧
        pump(1000);
        // The spinner must be gone once the failed member read is over; a spinner left running
        // fails the test.
        assertFalse(spinning());
    }

    /** Starts the screen in a turn of the main looper while every server answer is slow. */
    private Activity startWhileTheNetworkIsSlow(Class<? extends Activity> cls, Intent in) {
        // A one-element array carries the activity out of the lambda, which can only capture
        // effectively final locals. Posting the build makes it run as main-looper work during
        // staysResponsiveWhileTheNetworkIsSlow rather than before it.
        Activity[] a = new Activity[1];
        new Handler(Looper.getMainLooper()).post(() -> a[0] = Robolectric.buildActivity(cls, in).setup().get());
        staysResponsiveWhileTheNetworkIsSlow();
        return a[0];
    }

    @Test
    public void statisticsScreensLoadWithoutHoldingTheScreenOnASlowNetwork() {
        MenuView mv = menu(this, "1001");
        ListView menu = mv.findViewById(R.id.MenuList);
        // The menu row may carry its own click listener or rely on the ListView's item click, so
        // both paths are handled to reach the statistics as a tap would.
        View row = menu.getAdapter().getView(2, null, menu); // 統計一覧
        if (row.hasOnClickListeners()) row.performClick();
        else menu.performItemClick(row, 2, menu.getAdapter().getItemId(2));
        staysResponsiveWhileTheNetworkIsSlow();
        // The summary list has to exist, have an adapter and show 対象：すべて before the test goes on,
        // since on a slow network these appear only after the answers arrive.
        until(() -> mv.findViewById(R.id.ListviewSec) != null && ((ListView) mv.findViewById(R.id.ListviewSec)).getAdapter() != null
                && Arrays.asList("対象：すべて").equals(texts(mv.findViewById(R.id.ListviewSec), android.R.id.text1)));

        Activity top = startWhileTheNetworkIsSlow(StaticsList.class, new Intent(con, StaticsList.class).putExtra("Category", "1")
                .putExtra("KaisoNo", "1").putExtra("Titles", "統計一覧").putExtra("StatFlg", "").putExtra("KaisoCode", "").putExtra("KAISOFLG", "ALL"));
        // Only an adapter being set is awaited: the screen has to finish loading at all, with no
        // time limit.
        until(() -> list(top).getAdapter() != null);

        Activity answered = startWhileTheNetworkIsSlow(StaticsListController.class, new Intent(con, StaticsListController.class).putExtra("views", "0")
                .putExtra("topflg", "0").putExtra("Category", "2").putExtra("KaisoNo", "1").putExtra("Titles", "本社")
                .putExtra("KaisoCode", "20").putExtra("item_no", "1").putExtra("StatFlg", "***"));
        until(() -> list(answered).getAdapter() != null);
    }
}
