/*
 * Drives the app's screens under Robolectric through five jobs: answering a safety check or survey
 * from the Anpi tab, the delivery detail, the delivery history and its paging, and the answered
 * and unanswered lists by group. Most tests start from menu(), which registers member 1001 and
 * opens MenuView. They then reach each screen by clicking views and waiting with until() for rows
 * or texts, because loading is not immediate. Helpers find answer-form rows by their Category
 * marker ("*" to "*****"), click checkboxes, type into fields, press send and read the resulting
 * alert. Several tests change the data with seed() or slow the server to check that screens still
 * load, page and drop their spinner.
 */
package jp.co.evtalor.bcpanpipush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;


/** Answering a safety check or survey, the delivery detail, the history, answered and unanswered lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class AnpiJobsTest extends JobTestBase {

    // ---- helpers -------------------------------------------------------------------------

    private static String awaitAlert() {
        // Waits for a dialog and returns its message as a String, so tests can compare it with the
        // expected Japanese text.
        until(() -> alert() != null);
        // Gives a named failure if until returns without any dialog.
        assertNotNull("no dialog", alert());
        return String.valueOf(shadowOf(alert()).getMessage());
    }

    /** MenuView as the app opens it for the registered seed member 1001 (Splash leaves Hitory_Flg "0"). */
    private MenuView menu() {
        registerAs("1001");
        // Saved before MenuView is built so the menu starts from that flag.
        // anpiTabWithoutDeliveryToAnswerSaysSo stores "1" instead and so builds MenuView itself.
        St_Setting.Savefunc("0", "Hitory_Flg", con);
        return awaitMenu(Robolectric.buildActivity(MenuView.class).setup().get());
    }

    /** Waits for the Home tab's menu to have loaded (its start-up requests have all run). */
    private static MenuView awaitMenu(MenuView m) {
        // Loaded means exactly 14 adapter rows and more than 8 laid-out children. The child count
        // matters because tapMenuRow reads rows by child position, up to 8.
        until(() -> menuList(m) != null && menuList(m).getAdapter().getCount() == 14 && menuList(m).getChildCount() > 8);
        assertNotNull("menu not loaded", menuList(m));
        return m;
    }

    private static ListView menuList(FragmentActivity a) {
        // Returns null instead of throwing while another fragment is shown, its view is not yet
        // created, or the list has no adapter, so it can be called inside until() conditions.
        if (!(shown(a) instanceof Menu_Fragment) || shown(a).getView() == null) return null;
        ListView lv = shown(a).getView().findViewById(R.id.MenuList);
        return lv != null && lv.getAdapter() != null ? lv : null;
    }

    private static void tapMenuRow(FragmentActivity a, int pos) {
        ListView lv = menuList(a);
        // getChildAt counts laid-out children from the first visible row, so pos matches the
        // adapter position only while the list is scrolled to the top.
        lv.performItemClick(lv.getChildAt(pos), pos, lv.getAdapter().getItemId(pos));
        settle(500);
    }

    private static Fragment shown(FragmentActivity a) {
        // Returns whichever fragment currently sits in the R.id.containers host, or null if there
        // is none.
        return a.getSupportFragmentManager().findFragmentById(R.id.containers);
    }

    /** Waits for Anpi_Fragment in the activity to have loaded its rows (or its info line). */
    private static Fragment awaitAnpi(FragmentActivity a) {
        // Either some answer rows or a non-empty AnpiInfo line counts as loaded. A form with
        // nothing to answer shows only the info line, as the deadline and no-delivery tests rely
        // on.
        until(() -> shown(a) instanceof Anpi_Fragment && shown(a).getView() != null
                && (answerList(a).getChildCount() > 0 || text(a, R.id.AnpiInfo).length() > 0));
        assertTrue(shown(a) instanceof Anpi_Fragment);
        return shown(a);
    }

    private static ListView answerList(FragmentActivity a) {
        return shown(a).getView().findViewById(R.id.AnpiAnswerList);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The k-th (0-based) row of the answer form with the given Category ("*" ... "*****"). */
    private static View row(FragmentActivity a, String category, int k) {
        ListView lv = answerList(a);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            // k-- compares and then decrements, and only for matching rows because &&
            // short-circuits. For k = 1, the first "***" row sees 1 and k becomes 0; the second
            // sees 0 and is returned.
            if (text(v, R.id.Anpi_Category).equals(category) && k-- == 0) return v;
        }
        throw new AssertionError("no row " + category);
    }

    private static void choose(FragmentActivity a, int question, int choice) {
        // question is a 0-based index among the "***" rows, and choice is 1-based: choice 3 clicks
        // CheckBox3.
        int[] boxes = {R.id.CheckBox1, R.id.CheckBox2, R.id.CheckBox3, R.id.CheckBox4};
        row(a, "***", question).findViewById(boxes[choice - 1]).performClick();
        settle(200);
    }

    private static void type(FragmentActivity a, String category, int id, String value) {
        ((EditText) row(a, category, 0).findViewById(id)).setText(value);
        settle(100);
    }

    private static String send(FragmentActivity a) {
        // The result of sending is read from the dialog the button raises, so send returns that
        // message, either the success text or the required-field text.
        a.findViewById(R.id.AnpiSendBtn).performClick();
        return awaitAlert();
    }

    private static void confirm() {
        // Dismisses the alert through its positive button. After a successful send this takes the
        // Home tab back to the menu, as answerSafetyCheckFromTheAnpiTab then awaits.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
    }

    /** Every visible text of a list, joined. */
    private static String texts(ListView lv) {
        StringBuilder b = new StringBuilder();
        // Only children currently laid out are read, so rows scrolled out of view are not part of
        // the result.
        for (int i = 0; i < lv.getChildCount(); i++) collect(lv.getChildAt(i), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden labels
        // and fields never reach the joined text.
        if (v.getVisibility() != View.VISIBLE) return;
        // Every TextView subclass counts, buttons and edit fields included. Each text ends with
        // '|', so "本社|返答数：1 / 3" matches a group name directly followed by its count.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    private static Activity awaitList(Activity a, int listId) {
        // Waits for at least one laid-out row in the list with the given id, then hands the same
        // activity back for chaining.
        until(() -> a.findViewById(listId) != null && ((ListView) a.findViewById(listId)).getChildCount() > 0);
        return a;
    }

    // ---- job 1: answer a safety check / survey ------------------------------------------

    @Test
    public void answerSafetyCheckFromTheAnpiTab() {
        MenuView m = menu();
        m.findViewById(R.id.nav_anpi).performClick();
        awaitAnpi(m);
        assertEquals(View.GONE, m.findViewById(R.id.anpi_leftArrow_btn).getVisibility()); // a tab: no way back
        assertTrue(text(row(m, "*", 0), R.id.sendmail_title).contains("【安否確認】地震発生"));
        View member = row(m, "**", 0);
        assertEquals("山田太郎", text(member, R.id.member_name));
        assertEquals("03-1111-1111", text(member, R.id.EmgTEL));
        assertEquals(View.VISIBLE, member.findViewById(R.id.EmgTEL_Layout).getVisibility());
        View q1 = row(m, "***", 0);
        assertEquals("あなたの状況は？", text(q1, R.id.item_string));
        assertEquals("重傷", text(q1, R.id.CheckBox3));
        assertEquals(View.GONE, q1.findViewById(R.id.CheckBox4).getVisibility());
        assertEquals(View.VISIBLE, row(m, "****", 0).findViewById(R.id.Linear_Jyusyo).getVisibility());

        // Question 1 gets its first choice and question 2 its second. The answered list further
        // down expects to read these back as 無事 and 出社不可.
        choose(m, 0, 1);
        choose(m, 1, 2);
        assertTrue(((CheckBox) row(m, "***", 0).findViewById(R.id.CheckBox1)).isChecked());
        // The three address parts are typed separately. The answered list expects them joined as
        // one address string.
        type(m, "****", R.id.location_pref, "東京都");
        type(m, "****", R.id.location_city, "千代田区");
        type(m, "****", R.id.location_town, "丸の内");
        type(m, "*****", R.id.TextMessages, "本社で無事です");
        assertEquals("回答を送信しました。", send(m));
        confirm();
        // After the success dialog is confirmed the Home menu must load again before the Anpi tab
        // is reopened.
        awaitMenu(m); // back on Home

        // the server now reports it answered: the form shows the banner
        m.findViewById(R.id.nav_anpi).performClick();
        awaitAnpi(m);
        assertEquals(View.VISIBLE, row(m, "*", 0).findViewById(R.id.answered_label).getVisibility());

        // and the answered list reads the stored answer back (one member's answer, as a tap on the member opens it)
        Intent in = new Intent(con, StaticsListController.class).putExtra("Category", "2").putExtra("StatFlg", "*****")
                .putExtra("KaisoNo", "1").putExtra("KaisoCode", "1001").putExtra("section_id", "11").putExtra("Titles", "山田太郎");
        // StatFlg "*****" and KaisoCode 1001 address this single member's answer, as the existing
        // comment describes.
        Activity c = awaitList(Robolectric.buildActivity(StaticsListController.class, in).setup().get(), R.id.StaticsList);
        String shown = texts((ListView) c.findViewById(R.id.StaticsList));
        for (String s : new String[]{"03-1111-1111", "無事", "出社不可", "東京都千代田区丸の内", "本社で無事です"})
            assertTrue(s + " in " + shown, shown.contains(s));
        // and the statistics count it (本社: 1 of its 3 members has answered), as 統計一覧 opens them
        in = new Intent(con, StaticsList.class).putExtra("Category", "1").putExtra("KaisoNo", "1").putExtra("Titles", "統計一覧")
                .putExtra("StatFlg", "").putExtra("KaisoCode", "10,11,12,13,14,15,20,21").putExtra("KAISOFLG", "ALL");
        Activity st = awaitList(Robolectric.buildActivity(StaticsList.class, in).setup().get(), R.id.StaticsList);
        // Rows can be laid out before the count text arrives, so the test waits for "返答数" before
        // reading the list.
        until(() -> texts((ListView) st.findViewById(R.id.StaticsList)).contains("返答数"));
        shown = texts((ListView) st.findViewById(R.id.StaticsList));
        assertTrue(shown, shown.contains("本社|返答数：1 / 3"));
    }

    @Test
    public void locationButtonFillsTheAddressThroughTheServer() {
        MenuView m = menu();
        // Granted through the shadow application before the first tap, so the first tap reaches
        // the location lookup. With no fix set, it ends in the could-not-get-location alert.
        shadowOf(m.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        m.findViewById(R.id.nav_anpi).performClick();
        awaitAnpi(m);
        row(m, "****", 0).findViewById(R.id.location_Btn).performClick(); // no fix yet
        assertEquals("現在地を取得できませんでした。", awaitAlert());
        confirm();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.70);
        here.setLongitude(135.50);
        here.setTime(System.currentTimeMillis());
        // The fix is installed as the last known GPS location through the LocationManager shadow.
        // The second tap must then turn 34.70, 135.50 into the three address fields through the
        // server.
        shadowOf((LocationManager) con.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        row(m, "****", 0).findViewById(R.id.location_Btn).performClick();
        // The address arrives later than the tap, so the test waits for the city field to be
        // filled.
        until(() -> text(row(m, "****", 0), R.id.location_city).length() > 0);
        View addr = row(m, "****", 0);
        assertEquals("大阪府", text(addr, R.id.location_pref));
        assertEquals("大阪市北区", text(addr, R.id.location_city));
        assertEquals("梅田", text(addr, R.id.location_town));
    }

    @Test
    public void requiredQuestionAndAddressAreCheckedBeforeSending() {
        MenuView m = menu();
        m.findViewById(R.id.nav_anpi).performClick();
        awaitAnpi(m);
        type(m, "****", R.id.location_pref, "東京都");
        type(m, "****", R.id.location_city, "千代田区");
        assertEquals("必須項目（*）が入力されていません。", send(m)); // question 1 is required
        confirm();
        // Choice 2 on question 1 satisfies the required question. The city is then cleared, so the
        // next refusal comes from the address alone.
        choose(m, 0, 2);
        type(m, "****", R.id.location_city, "");
        assertEquals("必須項目（*）が入力されていません。", send(m)); // pref_flg 1: prefecture and city
        confirm();
        type(m, "****", R.id.location_city, "千代田区");
        // With question 1, prefecture and city all filled, the same form is accepted.
        assertEquals("回答を送信しました。", send(m));
    }

    @Test
    public void withoutMapsTheAddressIsNeitherAskedNorRequired() throws Exception {
        // The tenant's map_flg is edited before menu() builds the screens, so the form is created
        // without the location block.
        seed(d -> d.getJSONObject("tenant").put("map_flg", "0"));
        MenuView m = menu();
        m.findViewById(R.id.nav_anpi).performClick();
        awaitAnpi(m);
        assertEquals(View.GONE, row(m, "****", 0).findViewById(R.id.Linear_location).getVisibility());
        choose(m, 0, 1);
        assertEquals("回答を送信しました。", send(m));
    }

    @Test
    public void answerFormLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        MenuView m = menu();
        m.findViewById(R.id.nav_anpi).performClick();
        // Called after the tap, so the requests the Anpi tab has just started are the ones made
        // slow.
        staysResponsiveWhileTheNetworkIsSlow();
        awaitAnpi(m);
        assertTrue(text(row(m, "*", 0), R.id.sendmail_title).contains("【安否確認】地震発生"));
    }

    /** A row of the answer form of a safety check with maps whose typed values are all value. */
    private static AnpiArrList answerRow(String category, String value) {
        // Answered "0" keeps the answered banner off. The same value goes into phone, prefecture
        // and message, so whichever field the category shows starts with it.
        AnpiArrList item = new AnpiArrList();
        item.setCategory(category);
        item.setAnswered("0");
        item.setSendmail_kbn("1");
        item.setPref_flg("2");
        item.setSendmail_location("1");
        item.setmap_flg("1");
        item.setEmgTel(value);
        item.setitemlocation_pref(value);
        item.setitemMessage(value);
        return item;
    }

    /** Binds the row view of first to second, as the list does when it reuses a view; returns the view. */
    private static View reused(Activity a, AnpiArrList first, AnpiArrList second) {
        // A fresh ListView only serves as the parent; getView is called directly instead of laying
        // the list out.
        ListView lv = new ListView(a);
        AnpiAnswerAdapter adapter = new AnpiAnswerAdapter(a, 0, new java.util.ArrayList<>(java.util.Arrays.asList(first, second)));
        View v = adapter.getView(0, null, lv);
        // The view built for position 0 is passed back as convertView for position 1, as a
        // scrolling list recycles rows, so v ends up bound to second.
        adapter.getView(1, v, lv);
        return v;
    }

    @Test
    public void aReusedAnswerRowShowsAndKeepsOnlyItsOwnItem() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // phone, address and message: typing after the reuse changes the second row only
        String[] kinds = {"**", "****", "*****"};
        int[] fields = {R.id.EmgTEL, R.id.location_pref, R.id.TextMessages};
        for (int k = 0; k < kinds.length; k++) {
            AnpiArrList first = answerRow(kinds[k], "03-1111-1111"), second = answerRow(kinds[k], "06-2222-2222");
            ((EditText) reused(a, first, second).findViewById(fields[k])).setText("090-3333-3333");
            // After typing into the reused view, first must still hold its original value and
            // second the typed one. For k = 1 that is the prefecture of the "****" rows.
            String[] kept = {first.getEmgTel(), first.getitemlocation_pref(), first.getitemMessage()};
            String[] typed = {second.getEmgTel(), second.getitemlocation_pref(), second.getitemMessage()};
            assertEquals(kinds[k], "03-1111-1111", kept[k]);
            assertEquals(kinds[k], "090-3333-3333", typed[k]);
        }
        // the phone row goes by its own map_flg, not by that of the address row the view showed before
        AnpiArrList noMaps = answerRow("****", ""), phone = answerRow("**", "03-1111-1111");
        // The address row without maps is bound first. The phone row bound into the same view
        // afterwards must keep its phone value.
        noMaps.setmap_flg("0");
        reused(a, noMaps, phone);
        assertEquals("03-1111-1111", phone.getEmgTel());
        // the answered notice goes with the answered delivery only
        AnpiArrList answered = answerRow("*", ""), open = answerRow("*", "");
        // Only the first delivery is answered, so once the view shows the open one its answered
        // label must be hidden.
        answered.setAnswered("1");
        assertEquals(View.GONE, reused(a, answered, open).findViewById(R.id.answered_label).getVisibility());
    }

    // ---- job 2: delivery detail -----------------------------------------------------------

    private Activity detail(String historyId, String kbn) {
        // history_id picks the delivery and sendmail_kbn is passed alongside it. The tests pair
        // survey 303 with "2", notice 304 with "0" and past delivery 302 with "1".
        Intent in = new Intent(con, AnpiHistoryDeteal.class).putExtra("views", "0").putExtra("topflg", "0")
                .putExtra("history_id", historyId).putExtra("sendmail_kbn", kbn);
        Activity a = Robolectric.buildActivity(AnpiHistoryDeteal.class, in).setup().get();
        // Either the subject text or an alert ends the wait, because a delivery the member may not
        // answer raises an alert instead of showing its subject.
        until(() -> text(a, R.id.subject).length() > 0 || alert() != null);
        settle(1000);
        return a;
    }

    @Test
    public void deliveryDetailOpensTheAnswerFormForThatDelivery() {
        registerAs("1001");
        Activity a = detail("303", "2");
        assertEquals("防災アンケート", text(a, R.id.subject));
        assertEquals("非常食の備蓄について教えてください。", text(a, R.id.AnpiHistoryText));
        assertTrue(text(a, R.id.regstDate).contains("2025"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.NextBtn).getVisibility());
        a.findViewById(R.id.NextBtn).performClick();
        // The screen NextBtn started is fetched as the host of the answer form for this delivery.
        FragmentActivity host = (FragmentActivity) next(a);
        assertTrue(host instanceof AnpiHistoryDetealView);
        awaitAnpi(host);
        assertTrue(text(row(host, "*", 0), R.id.sendmail_title).contains("防災アンケート"));
        assertEquals(View.GONE, row(host, "**", 0).findViewById(R.id.EmgTEL_Layout).getVisibility()); // survey: no phone
        assertEquals(View.GONE, row(host, "****", 0).findViewById(R.id.Linear_location).getVisibility());
        choose(host, 0, 3);
        assertEquals("回答を送信しました。", send(host));
        confirm();
        // Confirming a successful answer closes the form host. Reopening the same detail then
        // shows SendDetealTitle for the answered delivery.
        assertTrue(host.isFinishing());
        Activity again = detail("303", "2");
        assertEquals(View.VISIBLE, again.findViewById(R.id.SendDetealTitle).getVisibility());
    }

    @Test
    public void answerButtonHiddenForNoticesAndPastDeadlines() {
        registerAs("1001");
        Activity notice = detail("304", "0");
        assertEquals("避難訓練のお知らせ", text(notice, R.id.subject));
        assertEquals(View.GONE, notice.findViewById(R.id.NextBtn).getVisibility());
        Activity past = detail("302", "1");
        assertEquals(View.GONE, past.findViewById(R.id.NextBtn).getVisibility());
        assertEquals(View.VISIBLE, past.findViewById(R.id.anserlimit).getVisibility());
        // the form itself refuses a past delivery too
        Intent in = new Intent(con, AnpiHistoryDetealView.class).putExtra("history_id", "302").putExtra("sendmail_kbn", "1");
        FragmentActivity host = Robolectric.buildActivity(AnpiHistoryDetealView.class, in).setup().get();
        awaitAnpi(host);
        // awaitAnpi may already return on rows, so the info line is awaited on its own before it
        // is read.
        until(() -> text(host, R.id.AnpiInfo).length() > 0);
        assertEquals("回答期限を過ぎています。", text(host, R.id.AnpiInfo));
        assertEquals(View.GONE, host.findViewById(R.id.AnpiSendBtn).getVisibility());
    }

    @Test
    public void deliveryOfAnotherGroupCannotBeOpenedOrAnswered() {
        registerAs("1003"); // 大阪支社: 302 went to 本社 only
        Activity a = detail("302", "1");
        assertEquals("配信された後にグループ情報が変更されたため回答できません", awaitAlert());
        confirm();
        // Confirming the refusal alert also closes the detail screen.
        assertTrue(a.isFinishing());
        Intent in = new Intent(con, AnpiHistoryDetealView.class).putExtra("history_id", "302").putExtra("sendmail_kbn", "1");
        FragmentActivity host = Robolectric.buildActivity(AnpiHistoryDetealView.class, in).setup().get();
        awaitAnpi(host);
        until(() -> text(host, R.id.AnpiInfo).length() > 0);
        assertTrue(text(host, R.id.AnpiInfo).contains("回答できません"));
        assertEquals(View.GONE, host.findViewById(R.id.AnpiSendBtn).getVisibility());
    }

    @Test
    public void anpiTabWithoutDeliveryToAnswerSaysSo() {
        registerAs("1001");
        St_Setting.Savefunc("1", "Hitory_Flg", con); // a notice picked in the history (HistoryFragment leaves this)
        St_Setting.Savefunc("{\"HistoryList\":{\"1\":{\"history_id\":\"304\",\"disaster_id\":\"0\",\"sendmail_kbn\":\"0\","
                + "\"sendmail_title\":\"避難訓練のお知らせ\",\"regist_datetime\":\"2025-01-20 09:00:00\",\"is_read\":\"1\",\"is_reference\":\"0\"}}}", "History", con);
        // menu() is not used here because it would overwrite Hitory_Flg with "0".
        MenuView m = awaitMenu(Robolectric.buildActivity(MenuView.class).setup().get());
        m.findViewById(R.id.nav_anpi).performClick();
        awaitAnpi(m);
        assertEquals("現在、回答する通知はありません。", text(m, R.id.AnpiInfo));
        assertEquals(View.GONE, m.findViewById(R.id.AnpiSendBtn).getVisibility());
    }

    @Test
    public void deliveryDetailLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        registerAs("1001");
        Intent in = new Intent(con, AnpiHistoryDeteal.class).putExtra("views", "0").putExtra("topflg", "0")
                .putExtra("history_id", "303").putExtra("sendmail_kbn", "2");
        // Only create() runs here, so the slow network is applied between onCreate and the
        // remaining lifecycle steps.
        org.robolectric.android.controller.ActivityController<AnpiHistoryDeteal> c = Robolectric.buildActivity(AnpiHistoryDeteal.class, in).create();
        staysResponsiveWhileTheNetworkIsSlow(); // onCreate has started the requests
        Activity a = c.start().resume().visible().get();
        until(() -> text(a, R.id.subject).length() > 0);
        assertEquals("防災アンケート", text(a, R.id.subject));
    }

    // ---- job 3: delivery history ----------------------------------------------------------

    private static ListView historyList(Activity a) {
        return a.findViewById(R.id.HistoryList);
    }

    private static View rowWith(ListView lv, String s) {
        // Returns the first row whose visible text contains s. On a miss, the failure message
        // lists every row's text for diagnosis.
        for (int i = 0; i < lv.getChildCount(); i++) {
            StringBuilder b = new StringBuilder();
            collect(lv.getChildAt(i), b);
            if (b.toString().contains(s)) return lv.getChildAt(i);
        }
        throw new AssertionError("no row with " + s + " in " + texts(lv));
    }

    @Test
    public void pickingADeliveryInTheHistoryMakesTheMenuReferToIt() {
        MenuView m = menu();
        // Menu row 8 opens the delivery history in the container.
        tapMenuRow(m, 8);
        until(() -> shown(m) instanceof HistoryFragment && historyList(m) != null && texts(historyList(m)).contains("地震"));
        ListView lv = historyList(m);
        // The delivery the menu currently refers to is shown with its checkbox already checked.
        assertTrue(((CheckBox) rowWith(lv, "【安否確認】地震発生").findViewById(R.id.checkBox)).isChecked()); // the current one
        assertFalse(texts(lv).contains("防災アンケート")); // auto tab: automatic deliveries only
        ((com.google.android.material.tabs.TabLayout) m.findViewById(R.id.tabs)).getTabAt(1).select();
        until(() -> texts(historyList(m)).contains("防災アンケート"));
        assertFalse(texts(historyList(m)).contains("地震"));
        rowWith(historyList(m), "防災アンケート").findViewById(R.id.checkBox).performClick();
        // The switch dialog uses its own layout, so its message and positive button are read
        // through their view ids, not through alert().
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("防災アンケートの情報に切り替えました", ((TextView) d.findViewById(R.id.TextView_dialog_message)).getText().toString());
        d.findViewById(R.id.Button_dialog_positive).performClick();
        awaitMenu(m);
        ListView menu = menuList(m);
        assertTrue(text(menu.getChildAt(0), R.id.HistryTitle).contains("防災アンケート"));
        assertEquals("アンケート回答", text(menu.getChildAt(1), R.id.AnpiBtn0));
        menu.getChildAt(1).findViewById(R.id.AnpiBtn0).performClick(); // menu row 1 opens the picked survey
        awaitAnpi(m);
        assertTrue(text(row(m, "*", 0), R.id.sendmail_title).contains("防災アンケート"));
        assertEquals("非常食の備蓄はありますか？", text(row(m, "***", 0), R.id.item_string));
        m.findViewById(R.id.anpi_leftArrow_btn).performClick();
        awaitMenu(m);
    }

    /** 12 more manual (automail_flg 0) deliveries, 連絡10 to 連絡21, for paging the history's second tab. */
    static void twelveManualDeliveries(JSONObject d) throws Exception {
        // i runs from 10 to 21, giving 12 deliveries. Ids and days come from string concatenation,
        // so i = 10 yields history_id "910", title 連絡10 and day 10.
        for (int i = 10; i < 22; i++)
            d.getJSONArray("histories").put(new JSONObject().put("history_id", "9" + i).put("disaster_id", "0").put("sendmail_id", "9" + i)
                    .put("sendmail_kbn", "0").put("automail_flg", "0").put("sendmail_title", "連絡" + i).put("sendmail_body", "")
                    .put("regist_datetime", "2023-01-" + i + " 09:00:00").put("answer_datetime", "").put("pref_flg", "0")
                    .put("sendmail_location", "0").put("sections", new JSONArray()).put("read", new JSONArray())
                    .put("items", new JSONArray()));
    }

    @Test
    public void historyPagesThroughLongListsAndStopsAtTheEnd() throws Exception {
        seed(AnpiJobsTest::twelveManualDeliveries);
        MenuView m = menu();
        tapMenuRow(m, 8);
        until(() -> shown(m) instanceof HistoryFragment && historyList(m) != null && historyList(m).getChildCount() > 0);
        ((com.google.android.material.tabs.TabLayout) m.findViewById(R.id.tabs)).getTabAt(1).select();
        // 15 manual deliveries: page 1 has 10, the bottom of the list loads page 2, page 3 is refused and the footer goes
        until(() -> historyList(m).getAdapter() != null && historyList(m).getAdapter().getCount() == 15 && historyList(m).getFooterViewsCount() == 0);
        // 15 rows is 10 from page 1 plus 5 from page 2, with no page 3 rows added.
        assertEquals(15, historyList(m).getAdapter().getCount());
        assertEquals(0, historyList(m).getFooterViewsCount());
    }

    @Test
    public void historyLoadsWithoutHoldingTheScreenOnASlowNetwork() {
        MenuView m = menu();
        tapMenuRow(m, 8);
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> shown(m) instanceof HistoryFragment && historyList(m) != null && texts(historyList(m)).contains("地震"));
    }

    @Test
    public void historyAsksAgainForAPageThatFailed() throws Exception {
        // Kept in a variable so the same seed edit can be applied again after the deliveries are
        // removed.
        Edit manual = AnpiJobsTest::twelveManualDeliveries;
        seed(manual);
        MenuView m = menu();
        tapMenuRow(m, 8);
        until(() -> shown(m) instanceof HistoryFragment && historyList(m) != null && historyList(m).getChildCount() > 0);
        pump(1500); // the automatic deliveries' list has looked for its page 2
        ((com.google.android.material.tabs.TabLayout) m.findViewById(R.id.tabs)).getTabAt(1).select();
        // ListView.getCount includes footer views, so 11 means 10 rows of page 1 plus the loading
        // footer.
        until(() -> historyList(m).getFooterViewsCount() == 1 && historyList(m).getCount() == 11); // page 1 of 2
        seed(d -> d.put("histories", new JSONArray())); // page 2 fails: for a moment the server has no deliveries
        // Once page 2 fails, the footer is removed, yet the retry below must still be able to
        // fetch the page.
        until(() -> historyList(m).getFooterViewsCount() == 0);
        seed(manual);
        // With the deliveries restored, the list reaches 15 again only if page 2 is requested
        // anew.
        until(() -> historyList(m).getCount() == 15); // the next look at the bottom asks for page 2 again
        assertTrue(texts(historyList(m)).contains("連絡10"));
    }

    // ---- jobs 4 and 5: answered and unanswered lists -----------------------------------

    private Activity tapStaticsRow(Activity a, String name) {
        // Waits for the list and the named row, clicks it, then waits until Robolectric records a
        // started activity and returns that activity.
        awaitList(a, R.id.StaticsList);
        until(() -> texts((ListView) a.findViewById(R.id.StaticsList)).contains(name));
        rowWith((ListView) a.findViewById(R.id.StaticsList), name).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    @Test
    public void answeredListShowsWhoAnsweredByGroup() {
        MenuView m = menu();
        // Menu row 3 opens AnswerFragment; unansweredListShowsWhoHasNotAnsweredByGroup uses row 4
        // for Unanswered_Fragment.
        tapMenuRow(m, 3);
        until(() -> shown(m) instanceof AnswerFragment && ((ListView) m.findViewById(R.id.ListviewSec)).getChildCount() > 0);
        assertTrue(text(m, R.id.HistroyTitle).contains("【安否確認】地震発生"));
        assertTrue(texts((ListView) m.findViewById(R.id.ListviewSec)).contains("すべて"));
        m.findViewById(R.id.ListBtn).performClick();
        settle(500);
        Activity groups = next(m);
        assertTrue(groups instanceof StaticsList);
        Activity answers = tapStaticsRow(groups, "大阪支社");
        assertTrue(answers instanceof StaticsListController);
        awaitList(answers, R.id.StaticsList);
        until(() -> texts((ListView) answers.findViewById(R.id.StaticsList)).contains("鈴木一郎"));
        String shown = texts((ListView) answers.findViewById(R.id.StaticsList));
        // Only members of the tapped group may appear, so a member of 本社 must be absent from the
        // 大阪支社 answers.
        assertTrue(shown, shown.contains("営業課") && shown.contains("鈴木一郎") && !shown.contains("山田太郎"));
    }

    @Test
    public void unansweredListShowsWhoHasNotAnsweredByGroup() {
        MenuView m = menu();
        tapMenuRow(m, 4);
        until(() -> shown(m) instanceof Unanswered_Fragment && ((ListView) m.findViewById(R.id.ListviewSec)).getChildCount() > 0);
        assertTrue(text(m, R.id.HistroyTitle).contains("【安否確認】地震発生"));
        m.findViewById(R.id.ListBtn).performClick();
        settle(500);
        Activity groups = next(m);
        assertTrue(groups instanceof StaticsList);
        Activity unanswered = tapStaticsRow(groups, "本社");
        assertTrue(unanswered instanceof StaticsListController);
        until(() -> texts((ListView) unanswered.findViewById(R.id.StaticsList)).contains("山田太郎"));
        String shown = texts((ListView) unanswered.findViewById(R.id.StaticsList));
        assertTrue(shown, shown.contains("総務部") && shown.contains("山田太郎") && shown.contains("佐藤花子") && !shown.contains("鈴木一郎"));
    }

    @Test
    public void answeredAndUnansweredListsLoadWithoutHoldingTheScreenOnASlowNetwork() {
        // The same check runs for both menu rows; each pass builds a fresh MenuView through
        // menu().
        for (int pos : new int[]{3, 4}) {
            MenuView m = menu();
            tapMenuRow(m, pos);
            staysResponsiveWhileTheNetworkIsSlow();
            // Rows alone do not end the wait: the spinner must be gone too.
            until(() -> (pos == 3 ? shown(m) instanceof AnswerFragment : shown(m) instanceof Unanswered_Fragment)
                    && ((ListView) m.findViewById(R.id.ListviewSec)).getChildCount() > 0 && !spinning());
            assertTrue(texts((ListView) m.findViewById(R.id.ListviewSec)).contains("すべて"));
        }
    }

    @Test
    public void answeredAndUnansweredListsSurviveTurningTheScreenWhileTheyLoad() {
        for (int pos : new int[]{3, 4}) {
            // menu() is not used because the ActivityController is needed later to recreate the
            // activity.
            registerAs("1001");
            St_Setting.Savefunc("0", "Hitory_Flg", con);
            org.robolectric.android.controller.ActivityController<MenuView> c = Robolectric.buildActivity(MenuView.class).setup();
            awaitMenu(c.get());
            tapMenuRow(c.get(), pos);
            // The delay keeps the member request outstanding while the activity is rebuilt; it is
            // reset to 0 afterwards so later loads are not slowed.
            server.delay(2000);
            pump(1000); // the member request is under way
            c.recreate(); // the phone is turned: the activity is rebuilt
            pump(5000);
            server.delay(0);
            // c.get() now returns the rebuilt activity, and that is where the rows and the spinner
            // are checked.
            MenuView m = c.get();
            until(() -> (shown(m) instanceof AnswerFragment || shown(m) instanceof Unanswered_Fragment)
                    && ((ListView) m.findViewById(R.id.ListviewSec)).getChildCount() > 0);
            assertFalse("spinner left on the rebuilt screen (row " + pos + ")", spinning());
        }
    }

    @Test
    public void answeredAndUnansweredListsDropTheSpinnerWhenTheMemberCannotBeRead() {
        for (int pos : new int[]{3, 4}) {
            MenuView m = menu();
            // Saved after menu() has loaded, so only the fragment opened next reads the unknown
            // member id.
            St_Setting.Savefunc("9999", "member_id", con); // the server knows no such member: op 12 fails
            tapMenuRow(m, pos);
            pump(3000);
            assertTrue(shown(m) instanceof AnswerFragment || shown(m) instanceof Unanswered_Fragment);
            assertFalse("spinner left on screen (row " + pos + ")", spinning());
        }
    }
}
