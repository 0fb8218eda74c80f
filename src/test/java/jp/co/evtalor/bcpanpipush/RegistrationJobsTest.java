/*
 * Runs the app's registration flows under Robolectric: launch through Splash_Activity, reading a
 * registration QR code in MainActivity, the four Reg*View steps, family invitation links,
 * first-launch takeover of stored data, and the cascading pickers of UserRegistActivity. Each
 * screen is built with Robolectric.buildActivity. The intent it starts is peeked (waitStarted,
 * startedName) or consumed (take), and next() yields the following screen, so the step helpers
 * chain: step3 calls step2, which calls step1. Results are checked through St_Setting keys, dialog
 * texts and intent extras. Confirmation codes are read back from the test server's log by
 * sentCode.
 */
package jp.co.evtalor.bcpanpipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Launch, QR registration in four steps, family invitation, carried-over registration. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest extends JobTestBase {

    /**
     * Uses the mail form. The part before '+' becomes GroupCode, the part between '+' and '@'
     * becomes CompanyCode, and the first label of the domain becomes Sv_name, as
     * qrScanStoresTokenAndTenantAndSignsInToStep1 checks.
     */
    static final String QR = "GRP1+ACME@tenant.example.com";

    // ---------------------------------------------------------------------------------------------
    // helpers

    static Intent waitStarted(Activity a) {
        // Peeks without consuming, so the same intent stays queued for startedName, take or next.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity();
    }

    /** Takes the activity intent a started (waits for it). */
    static Intent take(Activity a) {
        waitStarted(a);
        // Unlike waitStarted, this removes the intent, so a later peek sees the one started after
        // it.
        return shadowOf(a).getNextStartedActivity();
    }

    static String startedName(Activity a) {
        Intent in = waitStarted(a);
        // Strips everything up to the last dot and keeps the simple class name. An intent with no
        // component, such as a permission request, gives its action instead.
        return in.getComponent() != null ? in.getComponent().getShortClassName().replaceFirst("^.*\\.", "") : in.getAction();
    }

    static Intent screen(Class<? extends Activity> cls) {
        // Every screen built directly by these tests gets views and topflg set to "0".
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("views", "0").putExtra("topflg", "0");
    }

    /** The user answers the notification permission request Splash made. */
    static void answerPermission(Activity a, boolean grant) {
        Intent in = waitStarted(a);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", in.getAction());
        // Splash's request shows up as a started intent with the permission action. It is consumed
        // here so that the next started intent is the real screen.
        shadowOf(a).getNextStartedActivity();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, req.requestedPermissions[0]);
        // Granting in the shadow application as well as passing the result makes the app's
        // permission state agree with the answer given.
        if (grant) shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
        int[] res = new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED};
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, res);
        settle(3000);
    }

    /** The zxing scanner returns code (null: the user cancelled). */
    static void scan(Activity main, String code) {
        // The scanner request must be the next started intent. It is consumed, and receiveResult
        // hands the code back through main's onActivityResult.
        Intent req = shadowOf(main).getNextStartedActivity();
        assertTrue(req.getComponent().getClassName().endsWith("CaptureActivity"));
        // A null code is delivered as RESULT_CANCELED with no data, which is how a cancelled scan
        // arrives.
        shadowOf(main).receiveResult(req, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                code == null ? null : new Intent().putExtra("SCAN_RESULT", code));
        settle(3000);
    }

    /** The user taps into the field and types. */
    static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // Focus moves as it would for a user, so the field that had focus before loses it;
        // step3RequiredFieldsAndMemberSearch depends on this to start its search.
        e.requestFocus();
        e.setText(text);
    }

    /**
     * Settles after the click. Where the slow-network check must run first, tests call
     * performClick directly instead.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle(3000);
    }

    static String dialog() {
        // Gives null while no alert is shown, so it can be polled inside until().
        return alert() == null ? null : String.valueOf(shadowOf(alert()).getMessage());
    }

    static void pressOk() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(3000);
    }

    /** The confirmation code the server "sent" to dest. */
    String sentCode(String dest) {
        String code = null;
        // Matches lines of the form "authkey <dest> <code>" and keeps the text after the last
        // space. The last matching line wins, so if several codes were sent the newest is
        // returned.
        for (String line : server.log()) if (line.startsWith("authkey " + dest + " ")) code = line.substring(line.lastIndexOf(' ') + 1);
        assertNotNull("no code sent to " + dest, code);
        return code;
    }

    /** Launcher → scanner → code signed in: Reg1View. */
    Activity step1(String qr) {
        // MainActivity starts the scanner while it opens; scan() then consumes that request.
        Activity main = Robolectric.buildActivity(MainActivity.class, screen(MainActivity.class)).setup().get();
        settle(3000);
        scan(main, qr);
        assertEquals("Reg1View", startedName(main));
        return next(main);
    }

    /** Step 1 with the destination: Reg2View. */
    Activity step2(String qr, boolean sms, String dest) {
        Activity r1 = step1(qr);
        click(r1, sms ? R.id.SmsRadio : R.id.MailRadio);
        type(r1, R.id.edDestination, dest);
        // A destination that belongs to a known member later leads to Reg4View, and a new one
        // leads to Reg3View.
        click(r1, R.id.NextBtn);
        assertEquals("Reg2View", startedName(r1));
        return next(r1);
    }

    /** Step 2 with the code the server sent: Reg3View (new member) or Reg4View (known one). */
    Activity step3(String qr, boolean sms, String dest) {
        Activity r2 = step2(qr, sms, dest);
        // The code is looked up by the exact destination typed in step 1; sentCode fails the test
        // if none was sent.
        type(r2, R.id.edNameID, sentCode(dest));
        click(r2, R.id.NextBtn);
        // No screen name is asserted here because it is Reg3View or Reg4View, depending on the
        // destination.
        waitStarted(r2);
        return next(r2);
    }

    // ---------------------------------------------------------------------------------------------
    // launch

    @Test
    public void launchUnregisteredGoesToQrScanEvenWhenNotificationsDenied() {
        St_Setting.Loadfunc("Regist", con);
        St_Setting.FirstPreChk(); // not the first launch
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        settle(3000);
        NotificationManager nm = con.getSystemService(NotificationManager.class);
        // The default channel already exists after setup, before any permission answer.
        assertNotNull(nm.getNotificationChannel(con.getString(R.string.default_notification_channel_id)));
        // Even with notifications denied, an unregistered user is sent on to the QR scan.
        answerPermission(splash, false);
        assertEquals("MainActivity", startedName(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchRegisteredClearsCachedKeysAndOpensMenu() {
        // Stale Members and errMes values are planted so the launch can be seen to clear them.
        registerAs("1001");
        St_Setting.Savefunc("{}", "Members", con);
        St_Setting.Savefunc("x", "errMes", con);
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        settle(3000);
        answerPermission(splash, true);
        assertEquals("MenuView", startedName(splash));
        assertEquals("", St_Setting.Loadfunc("Members", con));
        assertEquals("", St_Setting.Loadfunc("errMes", con));
        // For a registered member, the launch resets Hitory_Flg to "0" and Regist stays "ON".
        assertEquals("0", St_Setting.Loadfunc("Hitory_Flg", con));
        assertEquals("ON", St_Setting.Loadfunc("Regist", con));
    }

    // ---------------------------------------------------------------------------------------------
    // QR registration code

    @Test
    public void qrScanStoresTokenAndTenantAndSignsInToStep1() {
        Activity main = Robolectric.buildActivity(MainActivity.class, screen(MainActivity.class)).setup().get();
        settle(3000);
        // A push token is stored while MainActivity opens, before any scan.
        assertFalse(St_Setting.Loadfunc("tokens", con).isEmpty());
        scan(main, QR);
        assertEquals("Reg1View", startedName(main));
        assertTrue(main.isFinishing());
        assertEquals("GRP1", St_Setting.Loadfunc("GroupCode", con));
        assertEquals("ACME", St_Setting.Loadfunc("CompanyCode", con));
        assertEquals("tenant", St_Setting.Loadfunc("Sv_name", con));
        assertEquals("acme", St_Setting.Loadfunc("companycode", con)); // op 0's reply
        // registed_max comes from the same reply; step 4's seat check compares registed against
        // it.
        assertEquals("5", St_Setting.Loadfunc("registed_max", con));
    }

    @Test
    public void qrCodeFormsGiveGroupServerAndCompany() {
        // Each row is {scanned text, GroupCode, Sv_name, CompanyCode}. Without a leading group the
        // GroupCode is empty. In the three-part form the middle part is the server and the domain
        // is not used, so "GRP1+tenant+ACME" gives server "tenant".
        String[][] forms = {
                {"ACME@tenant.example.com", "", "tenant", "ACME"},
                {"GRP1+tenant+ACME@mail.example.com", "GRP1", "tenant", "ACME"},
                {"tenant+ACME@mail.example.com", "", "tenant", "ACME"},
        };
        for (String[] f : forms) {
            // GroupCode is set to OLD before each scan, so a form with no group has to clear it to
            // empty rather than leave the old value.
            St_Setting.Savefunc("OLD", "GroupCode", con);
            Activity main = Robolectric.buildActivity(MainActivity.class, screen(MainActivity.class)).setup().get();
            settle(3000);
            scan(main, f[0]);
            // take consumes the intent, so the next round's scan() finds its own scanner request
            // first.
            assertEquals(f[0], Reg1View.class.getName(), take(main).getComponent().getClassName());
            assertEquals(f[0], f[1], St_Setting.Loadfunc("GroupCode", con));
            assertEquals(f[0], f[2], St_Setting.Loadfunc("Sv_name", con));
            assertEquals(f[0], f[3], St_Setting.Loadfunc("CompanyCode", con));
        }
    }

    @Test
    public void qrScanRefusals() {
        // no "@": the alert, OK scans again
        Activity main = Robolectric.buildActivity(MainActivity.class, screen(MainActivity.class)).setup().get();
        settle(3000);
        // Text with no '@' is refused: the alert is there right after scan(), with no wait.
        scan(main, "https://example.com/");
        assertEquals("ユーザー登録用\nQRコードを読み込んで下さい。", dialog());
        pressOk();
        assertTrue(shadowOf(main).peekNextStartedActivity().getComponent().getClassName().endsWith("CaptureActivity"));
        // a tenant the server does not know: its message, OK scans again
        scan(main, "ACME@other.example.com");
        until(() -> "企業情報が見つかりませんでした。QRコードを確認してください。".equals(dialog())); // the answer comes back from the worker thread
        pressOk();
        // OK here starts MainActivity again instead of the scanner itself.
        assertEquals("MainActivity", startedName(main));
        // the mail form without "+" before "@": the alert, OK scans again
        Activity main3 = Robolectric.buildActivity(MainActivity.class, screen(MainActivity.class)).setup().get();
        settle(3000);
        scan(main3, "ACME@mail.example.com");
        assertEquals("ユーザー登録用\nQRコードを読み込んで下さい。", dialog());
        pressOk();
        // a cancelled scan closes the screen
        Activity main2 = Robolectric.buildActivity(MainActivity.class, screen(MainActivity.class)).setup().get();
        settle(3000);
        scan(main2, null);
        // A cancelled scan finishes the screen without starting anything further.
        assertTrue(main2.isFinishing());
    }

    @Test
    public void registrationStepsStayResponsiveOnASlowNetwork() {
        // the scanned code's sign-in (op 0)
        Activity main = Robolectric.buildActivity(MainActivity.class, screen(MainActivity.class)).setup().get();
        settle(3000);
        Intent req = shadowOf(main).getNextStartedActivity();
        // The result is delivered by hand instead of through scan(), whose settle would run before
        // the slow-network check.
        shadowOf(main).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", QR));
        staysResponsiveWhileTheNetworkIsSlow();
        assertEquals("Reg1View", startedName(main));
        // step 1's member search and code request (ops 2, 1, 3)
        Activity r1 = next(main);
        click(r1, R.id.SmsRadio);
        type(r1, R.id.edDestination, "09044444444");
        // performClick instead of click(), so that no settle runs before
        // staysResponsiveWhileTheNetworkIsSlow.
        r1.findViewById(R.id.NextBtn).performClick();
        staysResponsiveWhileTheNetworkIsSlow();
        assertEquals("Reg2View", startedName(r1));
        Activity r2 = next(r1);
        type(r2, R.id.edNameID, sentCode("09044444444"));
        click(r2, R.id.NextBtn);
        waitStarted(r2);
        // step 4's registration (op 7)
        Activity r4 = next(r2);
        // Same as above: the register button is pressed without a settle so the slow request is
        // still pending during the check.
        r4.findViewById(R.id.PreViewBtn).performClick();
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> "登録処理が完了しました！".equals(dialog()));
    }

    // ---------------------------------------------------------------------------------------------
    // step 1 / step 2

    @Test
    public void step1SendsCodeToKnownMemberAndStep2OpensConfirmation() {
        // A hyphenated number is accepted, and SMS_MAIL_NUMBER is stored without the hyphens.
        Activity r2 = step2(QR, true, "090-4444-4444");
        assertEquals("sms", St_Setting.Loadfunc("SMS_MAIL_CATTEGORY", con));
        assertEquals("09044444444", St_Setting.Loadfunc("SMS_MAIL_NUMBER", con));
        // InputView is "0" for a known member here and "1" for a new destination in
        // step1NewDestinationLeadsToStep3AndEmptyEntryShowsError.
        assertEquals("0", St_Setting.Loadfunc("InputView", con));
        type(r2, R.id.edNameID, sentCode("09044444444"));
        click(r2, R.id.NextBtn);
        Intent in = waitStarted(r2);
        assertEquals(Reg4View.class.getName(), in.getComponent().getClassName());
        // New_Existing is "2" for a known member, against "1" for a new one in
        // step3ProfileWithGroupAndPositionPickersOpensStep4.
        assertEquals("2", in.getStringExtra("New_Existing"));
        ArrayList<String> m = in.getStringArrayListExtra("arrMembers");
        // arrMembers is positional: index 0 is the user code, and index 9 holds the group ids
        // joined by commas.
        assertEquals("D004", m.get(0));
        assertEquals("14,15", m.get(9)); // own group + the QR's group
        assertEquals("2", m.get(10));
        assertTrue(r2.isFinishing());
    }

    @Test
    public void step1NewDestinationLeadsToStep3AndEmptyEntryShowsError() {
        Activity r1 = step1(QR);
        // Next with an empty destination only shows ErrorEdit and starts nothing.
        click(r1, R.id.NextBtn);
        assertEquals(View.VISIBLE, r1.findViewById(R.id.ErrorEdit).getVisibility());
        assertNull(shadowOf(r1).peekNextStartedActivity());
        click(r1, R.id.MailRadio);
        type(r1, R.id.edDestination, "new@example.com");
        click(r1, R.id.NextBtn);
        assertEquals("Reg2View", startedName(r1));
        assertEquals("mail", St_Setting.Loadfunc("SMS_MAIL_CATTEGORY", con));
        assertEquals("1", St_Setting.Loadfunc("InputView", con));
        Activity r2 = next(r1);
        type(r2, R.id.edNameID, sentCode("new@example.com"));
        click(r2, R.id.NextBtn);
        assertEquals("Reg3View", startedName(r2));
    }

    @Test
    public void step2WrongOrEmptyCodeShowsErrorRow() {
        Activity r2 = step2(QR, false, "new@example.com");
        String code = sentCode("new@example.com");
        click(r2, R.id.NextBtn);
        assertEquals(View.VISIBLE, r2.findViewById(R.id.ErrorEdit).getVisibility());
        // Picks a code that differs from the one sent, whatever that code is.
        type(r2, R.id.edNameID, code.equals("0000") ? "1111" : "0000");
        // Typing hides the error row again before the next attempt.
        assertEquals(View.GONE, r2.findViewById(R.id.ErrorEdit).getVisibility());
        click(r2, R.id.NextBtn);
        assertEquals(View.VISIBLE, r2.findViewById(R.id.ErrorEdit).getVisibility());
        assertNull(shadowOf(r2).peekNextStartedActivity());
    }

    // ---------------------------------------------------------------------------------------------
    // step 3

    static List<String> rows(Activity a, int listId) {
        ListView l = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Each row is String.valueOf of the adapter item, so the item's toString decides the text;
        // a list with no adapter gives an empty list.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) out.add(String.valueOf(l.getAdapter().getItem(i)));
        return out;
    }

    /** Reg3View is left for a picker and brought back by the picker's CLEAR_TOP intent. */
    static void returnTo(ActivityController<Reg3View> c, Activity picker) {
        Intent back = take(picker);
        assertEquals(Reg3View.class.getName(), back.getComponent().getClassName());
        assertTrue(picker.isFinishing());
        // newIntent followed by restart and resume replays what happens to the existing instance
        // when it is brought back to the front.
        c.newIntent(back).restart().resume();
        settle(3000);
    }

    ActivityController<Reg3View> newMemberStep3(String qr) {
        Activity r2 = step2(qr, false, "new@example.com");
        type(r2, R.id.edNameID, sentCode("new@example.com"));
        click(r2, R.id.NextBtn);
        // Reg3View is built from the taken intent through a controller, not next(), so the test
        // can pause, stop and renew that same instance around the pickers.
        ActivityController<Reg3View> c = Robolectric.buildActivity(Reg3View.class, take(r2)).setup();
        settle(3000);
        return c;
    }

    @Test
    public void step3ProfileWithGroupAndPositionPickersOpensStep4() {
        ActivityController<Reg3View> c = newMemberStep3("ACME@tenant.example.com");
        Activity r3 = c.get();
        assertEquals("new@example.com", ((TextView) r3.findViewById(R.id.User6)).getText().toString());
        type(r3, R.id.User1, "N001");
        type(r3, R.id.User2, "新人太郎");
        type(r3, R.id.User3, "しんじんたろう");
        // Both the position button and confirm are refused while no group is chosen.
        click(r3, R.id.BelongsBtn);
        assertEquals("グループを選択してください。", dialog());
        click(r3, R.id.PreViewBtn);
        assertEquals("グループを入力してください。", dialog());
        // group: GroupList, tick 本社, back
        click(r3, R.id.GRBtn);
        // Reg3View is paused and stopped by hand, as it would be while the picker is in front.
        c.pause().stop();
        Activity groups = next(r3);
        until(() -> rows(groups, R.id.SectionList).size() > 0);
        ListView gl = groups.findViewById(R.id.SectionList);
        int row = -1;
        // The row is found by name, so a different seed order does not change which row is ticked.
        for (int i = 0; i < gl.getAdapter().getCount(); i++)
            if (((SectionList) gl.getAdapter().getItem(i)).getname().equals("本社")) row = i;
        View v = gl.getAdapter().getView(row, null, gl);
        v.findViewById(R.id.CheckBox).performClick(); // the row's tick box
        settle(3000);
        click(groups, R.id.EntryBtn);
        returnTo(c, groups);
        assertEquals(List.of("本社"), rows(r3, R.id.ListviewSec));
        // position: PosList offers the group's positions and the common ones, tick 管理職, back
        click(r3, R.id.BelongsBtn);
        Intent pos = waitStarted(r3); // left for next()
        // SecCode is "10", the id of the group picked above; the position picker is given that
        // group.
        assertEquals("10", pos.getStringExtra("SecCode"));
        c.pause().stop();
        Activity positions = next(r3);
        until(() -> rows(positions, R.id.PositionList).size() > 0);
        assertEquals(List.of("正社員", "契約社員", "管理職"), rows(positions, R.id.PositionList));
        ListView pl = positions.findViewById(R.id.PositionList);
        // Position 2 is the third entry, 管理職; the view, position and id passed all point at it.
        pl.performItemClick(pl.getChildAt(2), 2, 2);
        settle(3000);
        click(positions, R.id.EntryBtn);
        returnTo(c, positions);
        assertEquals(List.of("管理職"), rows(r3, R.id.listViewPos));
        // confirm
        click(r3, R.id.PreViewBtn);
        Intent in = waitStarted(r3);
        assertEquals(Reg4View.class.getName(), in.getComponent().getClassName());
        assertEquals("1", in.getStringExtra("New_Existing"));
        // Index 5 is the typed mail address, and index 9 is "10", the same group id the position
        // picker was given.
        assertEquals(List.of("N001", "新人太郎", "しんじんたろう", "", "", "new@example.com", "", "", "1", "10", "3"),
                in.getStringArrayListExtra("arrMembers"));
        // step 4 shows the choices and registers the new member
        Activity r4 = next(r3);
        until(() -> rows(r4, R.id.listViewPos).size() > 0);
        // Step 4 masks the mail address: its first two characters stay and the rest is shown as
        // six asterisks.
        assertEquals("ne******", ((TextView) r4.findViewById(R.id.User6)).getText().toString());
        assertEquals(List.of("本社"), rows(r4, R.id.ListviewSec));
        assertEquals(List.of("管理職"), rows(r4, R.id.listViewPos));
        click(r4, R.id.PreViewBtn);
        until(() -> "登録処理が完了しました！".equals(dialog()));
    }

    @Test
    public void step3RequiredFieldsAndMemberSearch() {
        ActivityController<Reg3View> c = newMemberStep3(QR);
        Activity r3 = c.get();
        // The QR's group is already selected when step 3 opens.
        assertEquals(List.of("営業部"), rows(r3, R.id.ListviewSec)); // the QR's group
        click(r3, R.id.PreViewBtn);
        assertEquals("必須項目を入力してください。", dialog());
        assertEquals(View.VISIBLE, r3.findViewById(R.id.ErrorText1).getVisibility());
        assertNull(shadowOf(r3).peekNextStartedActivity());
        // code and name of a known member, then leaving the name field: ops 4, 5, 6
        r3.findViewById(R.id.User2).requestFocus();
        type(r3, R.id.User1, "A001");
        type(r3, R.id.User2, "山田太郎");
        r3.findViewById(R.id.User1).requestFocus();
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> rows(r3, R.id.listViewPos).size() == 2);
        // The found member's name is shown masked: two characters and six asterisks.
        assertEquals("山田******", ((TextView) r3.findViewById(R.id.User2)).getText().toString());
        assertEquals(List.of("正社員", "管理職"), rows(r3, R.id.listViewPos));
        assertTrue(rows(r3, R.id.ListviewSec).contains("総務部"));
        // the texts the search put into the other fields leave the focused code field's value as it was
        click(r3, R.id.PreViewBtn);
        // Only the first three entries are checked: the typed values are sent, not the masked text
        // shown on screen.
        assertEquals(List.of("A001", "山田太郎", "やまだたろう"), take(r3).getStringArrayListExtra("arrMembers").subList(0, 3));
    }

    @Test
    public void step3MemberWithOneCharacterName() throws Exception {
        // The first seed member's name is cut to one character, to check masking of a name that
        // short: that one character plus six asterisks.
        seed(d -> d.getJSONArray("members").getJSONObject(0).put("name", "山"));
        ActivityController<Reg3View> c = newMemberStep3(QR);
        Activity r3 = c.get();
        type(r3, R.id.User1, "A001");
        type(r3, R.id.User2, "山");
        r3.findViewById(R.id.User3).requestFocus();
        until(() -> rows(r3, R.id.listViewPos).size() == 2);
        assertEquals("山******", ((TextView) r3.findViewById(R.id.User2)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------------
    // step 4

    @Test
    public void step4RegistersKnownMemberAndOpensMenu() {
        Activity r4 = step3(QR, true, "09044444444");
        assertTrue(r4 instanceof Reg4View);
        // A known member's fields are masked differently: the name keeps two characters, and the
        // phone number keeps only its last three digits.
        assertEquals("D004", ((TextView) r4.findViewById(R.id.User1)).getText().toString());
        assertEquals("田中******", ((TextView) r4.findViewById(R.id.User2)).getText().toString());
        assertEquals("******444", ((TextView) r4.findViewById(R.id.User5)).getText().toString());
        click(r4, R.id.PreViewBtn);
        until(() -> "登録処理が完了しました！".equals(dialog()));
        pressOk();
        assertEquals("ON", St_Setting.Loadfunc("Regist", con));
        assertEquals("MenuView", startedName(r4));
    }

    @Test
    public void step4SeatLimitAndServerRefusal() {
        ActivityController<Reg3View> c = newMemberStep3(QR);
        Activity r3 = c.get();
        type(r3, R.id.User1, "A001"); // a code another member has
        type(r3, R.id.User2, "別人");
        type(r3, R.id.User3, "べつじん");
        click(r3, R.id.PreViewBtn);
        Intent toStep4 = take(r3);
        // all seats taken (op 0 said registed 5 of 5): refused before op 7, OK rescans
        St_Setting.Savefunc("5", "registed", con);
        Activity full = Robolectric.buildActivity(Reg4View.class, toStep4).setup().get();
        settle(3000);
        click(full, R.id.PreViewBtn);
        assertEquals("登録上限を超えた為、登録ができませんでした。", dialog());
        pressOk();
        // OK after the limit message starts the scan again.
        assertEquals("MainActivity", startedName(full));
        // a seat free: the server refuses the code, its message is shown, OK goes back
        St_Setting.Savefunc("3", "registed", con);
        Activity r4 = Robolectric.buildActivity(Reg4View.class, toStep4).setup().get();
        settle(3000);
        click(r4, R.id.PreViewBtn);
        // Waits for a dialog other than the limit one, which may still be showing from the run
        // above.
        until(() -> dialog() != null && !dialog().startsWith("登録上限"));
        assertEquals("このユーザーコードは既に使われています。", dialog());
        pressOk();
        assertTrue(r4.isFinishing());
        // Regist stays empty because the refused registration does not mark the app registered.
        assertEquals("", St_Setting.Loadfunc("Regist", con));
    }

    @Test
    public void step4SendsTypedValuesAsTyped() throws Exception {
        // '+', '&' and '=' carry meaning in URL-encoded form data; the test reads them back from
        // the server unchanged.
        Activity r2 = step2(QR, false, "new+1@example.com");
        type(r2, R.id.edNameID, sentCode("new+1@example.com"));
        click(r2, R.id.NextBtn);
        ActivityController<Reg3View> c = Robolectric.buildActivity(Reg3View.class, take(r2)).setup();
        settle(3000);
        Activity r3 = c.get();
        type(r3, R.id.User1, "N001");
        type(r3, R.id.User2, "新人&太郎");
        type(r3, R.id.User3, "しん=じん");
        click(r3, R.id.PreViewBtn);
        Activity r4 = next(r3);
        click(r4, R.id.PreViewBtn);
        until(() -> "登録処理が完了しました！".equals(dialog()));
        // the server keeps the member as typed: found by the mail address
        PostMessageTask t = new PostMessageTask(con);
        // A direct getMember call that searches by mail address; the reply is then read through
        // St_Setting under Members.
        t.execute(t.API_URL() + "Member/getMember", "2", "key", "Android", "acme", "mail", "new+1@example.com");
        // A negative result fails the test.
        assertTrue(t.get() >= 0);
        assertEquals(List.of("N001", "新人&太郎", "しん=じん"), St_Setting.JsonfuncMemberLoad("Members", con).subList(0, 3));
    }

    // ---------------------------------------------------------------------------------------------
    // family invitation link

    static Intent invite(String key) {
        // The key is joined into the query as given, next to the companycode, server and code the
        // app uses to pick the tenant.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("bcpanpipush://invite?companycode=acme&invite_key=" + key
                + "&server=tenant.example.com&code=ACME"));
    }

    @Test
    public void familyInvitationLinkRegistersFamilyMemberAndOpensFamilyBoard() {
        // the link the server's op 22 mails for seed family 5002
        Activity splash = Robolectric.buildActivity(Splash_Activity.class, invite("K7Q2M9XA")).setup().get();
        staysResponsiveWhileTheNetworkIsSlow();
        assertEquals("MenuView", startedName(splash));
        // The invited family id is stored both in first-launch storage and in the normal settings,
        // and it also becomes member_id.
        assertEquals("5002", St_Setting.FirstLoadfunc("familyID", con));
        assertEquals("5002", St_Setting.Loadfunc("familyID", con));
        assertEquals("5002", St_Setting.Loadfunc("member_id", con));
        assertEquals("tenant", St_Setting.Loadfunc("Sv_name", con));
        assertEquals("acme", St_Setting.Loadfunc("companycode", con));
        assertEquals("ON", St_Setting.Loadfunc("Regist", con));
        // Location is granted before the menu is opened, ahead of the family board.
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity menu = (FragmentActivity) next(splash);
        // A family member gets no bottom navigation, and the menu opens FamilyBBSFragment.
        assertEquals(View.GONE, menu.findViewById(R.id.nav_view).getVisibility());
        until(() -> menu.getSupportFragmentManager().findFragmentById(R.id.containers) instanceof FamilyBBSFragment);
    }

    @Test
    public void linkWithoutInvitationParametersStartsAsUsual() {
        registerAs("1001");
        // A link with no invite_key is not treated as an invitation, so a registered user goes
        // through the usual permission prompt to the menu.
        Activity splash = Robolectric.buildActivity(Splash_Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bcpanpipush://invite?companycode=acme"))).setup().get();
        settle(3000);
        answerPermission(splash, true);
        assertEquals("MenuView", startedName(splash));
    }

    @Test
    public void unknownInvitationShowsNotFound() {
        Activity splash = Robolectric.buildActivity(Splash_Activity.class, invite("NOSUCH00")).setup().get();
        until(() -> "登録情報が見つかりませんでした。".equals(dialog()));
        // Nothing is started and no family id is stored.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals("", St_Setting.FirstLoadfunc("familyID", con));
    }

    // ---------------------------------------------------------------------------------------------
    // carried-over registration (first launch)

    @Test
    public void carriedOverMemberIsTakenOverOnFirstLaunch() {
        // Data left in first-launch storage, a server URL and a member id, is taken over by
        // Splash, which registers the app.
        St_Setting.FirstSavefunc("https://tenant.example.com/anpi/ACME/", "s_url", con);
        St_Setting.FirstSavefunc("1002", "mobileID", con);
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        settle(3000);
        answerPermission(splash, false);
        assertEquals("MenuView", startedName(splash));
        assertEquals("1002", St_Setting.Loadfunc("member_id", con));
        // Sv_name and CompanyCode come from the parts of the stored URL.
        assertEquals("tenant", St_Setting.Loadfunc("Sv_name", con));
        assertEquals("ACME", St_Setting.Loadfunc("CompanyCode", con));
        assertEquals("ON", St_Setting.Loadfunc("Regist", con));
    }

    @Test
    public void carriedOverFamilyMemberIsTakenOverOnFirstLaunch() {
        St_Setting.FirstSavefunc("https://tenant.example.com/anpi/ACME/", "s_url", con);
        St_Setting.FirstSavefunc("5001", "familyID", con);
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // Unlike the carried-over member case, no permission answer is given before the menu is
        // checked.
        staysResponsiveWhileTheNetworkIsSlow();
        assertEquals("MenuView", startedName(splash));
        assertEquals("5001", St_Setting.Loadfunc("familyID", con));
        assertEquals("5001", St_Setting.Loadfunc("member_id", con));
        assertEquals("tenant", St_Setting.Loadfunc("Sv_name", con));
        assertEquals("ON", St_Setting.Loadfunc("Regist", con));
    }

    @Test
    public void firstLaunchWithNothingCarriedOverScans() {
        St_Setting.FirstSavefunc("1002", "mobileID", con); // no server address: unusable
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        settle(3000);
        answerPermission(splash, true);
        assertEquals("MainActivity", startedName(splash));
        // Without a usable server address, Regist stays empty and the scan opens instead.
        assertEquals("", St_Setting.Loadfunc("Regist", con));
    }

    // ---------------------------------------------------------------------------------------------
    // UserRegistActivity

    @Test
    public void userRegistPickersCascade() {
        Activity a = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
        Spinner root = a.findViewById(R.id.rootSectionSpinner), second = a.findViewById(R.id.secondSectionSpinner),
                third = a.findViewById(R.id.thredSectionSpinner);
        // The second spinner is enabled only after a root choice, and the third only after a
        // second-level choice.
        assertFalse(second.isEnabled());
        root.setSelection(2);
        settle(1000);
        assertTrue(second.isEnabled());
        second.setSelection(1);
        settle(1000);
        assertTrue(third.isEnabled());
        // Moving the root back to position 0 disables both lower spinners again, so position 0
        // acts as no choice.
        root.setSelection(0);
        settle(1000);
        assertFalse(second.isEnabled());
        assertFalse(third.isEnabled());
    }
}
