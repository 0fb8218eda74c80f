/*
 * Tests the phone side of the watch bridge: WearableService is handed JSON requests as if from the
 * paired watch, and the test reads the JSON replies the watch receives. PairedWatch records each
 * message sent to the watch and is cleared before every test, so ask finds the reply by comparing
 * against the count taken before sending. Requests are either the plain CallBackFlg sign-in or an
 * API object naming a job in its paramater field plus the job's arguments, some of which carry a
 * request body built by body. Tests set up a registered member, a family member or no
 * registration, then check the fields each job returns.
 */
package jp.co.evtalor.bcpanpipush;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PairedWatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The watch bridge: requests from the paired watch on /path_parent, replies on /path. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest extends JobTestBase {

    private WearableService service;

    @Before
    public void pairWatch() {
        // Clearing the recorded messages keeps replies from an earlier test out of this test's
        // count.
        PairedWatch.clear();
        service = Robolectric.buildService(WearableService.class).create().get();
    }

    /** Sends the watch's message and returns the reply the watch gets (the app sends it from a background thread). */
    private JSONObject ask(String message) throws Exception {
        // The reply is taken as the first message past this count, so anything the service sent
        // earlier is skipped.
        int before = PairedWatch.received().size();
        service.onMessageReceived(new MessageEvent("/path_parent", message.getBytes(UTF_8)));
        // Checks every 20 ms for at most 20 seconds, settling the main looper each time so posted
        // work can complete.
        for (long until = System.currentTimeMillis() + 20000; System.currentTimeMillis() < until; Thread.sleep(20)) {
            settle(100);
            List<MessageEvent> got = PairedWatch.received();
            if (got.size() > before) {
                assertEquals("/path", got.get(before).getPath());
                return new JSONObject(new String(got.get(before).getData(), UTF_8));
            }
        }
        throw new AssertionError("the watch got no reply to " + message);
    }

    /** {"API":{"paramater":job, key:value...}} as the watch sends it. */
    private JSONObject api(String job, Object... kv) throws Exception {
        // The key is spelled paramater, as the service reads it; the varargs alternate key and
        // value, so an odd count would throw ArrayIndexOutOfBoundsException.
        JSONObject a = new JSONObject().put("paramater", job);
        for (int i = 0; i < kv.length; i += 2) a.put((String) kv[i], kv[i + 1]);
        return ask(new JSONObject().put("API", a).toString());
    }

    private static JSONObject body(Object... kv) throws Exception {
        // Every body carries an apikey encrypted with St_Setting.encryptStr, an os of Android and
        // a fixed company code, and the caller's pairs are put after these, so they can override
        // them.
        JSONObject o = new JSONObject().put("apikey", St_Setting.encryptStr("WATCH_KEY")).put("os", "Android").put("companycode", "acme");
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** What the invitation link (Splash_Activity.SaveFmily) and op 41 leave on a family member's phone. */
    private void familyState() {
        // The family ID is written to the first-launch store and, under both familyID and
        // family_id, to the main store, along with a member_id equal to the family ID and a bare
        // host as baseurl.
        St_Setting.FirstSavefunc("5001", "familyID", con);
        for (String[] kv : new String[][]{{"5001", "familyID"}, {"5001", "family_id"}, {"5001", "member_id"}, {"tenant", "Sv_name"},
                {"acme", "companycode"}, {"ACME", "CompanyCode"}, {"tenant.example.com", "baseurl"}, {"ON", "Regist"}})
            St_Setting.Savefunc(kv[0], kv[1], con);
    }

    @Test
    public void watchSignsInAndListsNotices() throws Exception {
        registerAs("1001");
        // A registered phone answers CallBackFlg with Res 1 and the identifiers the watch needs to
        // reach the server, including the SERVER string resource as API.
        JSONObject in = ask("CallBackFlg");
        assertEquals("1", in.getString("Res"));
        assertEquals("1001", in.getString("member_id"));
        assertEquals("ACME", in.getString("companycode"));
        assertEquals("tenant", in.getString("Sv_name"));
        assertEquals(con.getString(R.string.SERVER), in.getString("API"));

        JSONObject notices = api("NoticeList", "companycode", "ACME", "Sv_name", "tenant");
        JSONObject auth = notices.getJSONObject("getAuth");
        assertEquals("1", auth.getString("Res"));
        assertEquals("https://tenant.example.com/anpi/ACME/", auth.getString("baseurl"));
        assertEquals("301", notices.getJSONObject("HistoryList").getJSONObject("1").getString("history_id"));
    }

    @Test
    public void familyMemberSignsInAfterReauthAndGetsFamilyRecord() throws Exception {
        familyState();
        JSONObject in = ask("CallBackFlg");
        // op 0 replaces the invitation's bare host with the server's baseurl, from which Sv_name is taken
        assertEquals("1", in.getString("Res"));
        assertEquals("5001", in.getString("family_id"));
        assertEquals("https://tenant.example.com/anpi/ACME/", in.getString("baseurl"));
        assertEquals("tenant", in.getString("Sv_name"));

        JSONObject auth = api("NoticeList", "companycode", "ACME", "Sv_name", "tenant").getJSONObject("getAuth");
        assertEquals("1", auth.getString("Res"));
        // The family sign-in returns the family ID as both family_id and member_id, matching what
        // familyState stored.
        assertEquals("5001", auth.getString("family_id"));
        assertEquals("5001", auth.getString("member_id"));
    }

    @Test
    public void familyRecordForTheWatchCarriesTheStoredMemberId() throws Exception {
        familyState();
        St_Setting.Savefunc("1001", "member_id", con); // a member registration (op 40) on the same phone
        JSONObject auth = api("NoticeList", "companycode", "ACME", "Sv_name", "tenant").getJSONObject("getAuth");
        // The family record keeps the family ID but takes member_id from the store, so a later
        // member registration shows through.
        assertEquals("5001", auth.getString("family_id"));
        assertEquals("1001", auth.getString("member_id"));
    }

    @Test
    public void watchRequestsDoNotHoldTheMainThreadOnASlowNetwork() throws Exception {
        registerAs("1001");
        // The request is sent directly rather than through ask, which settles the looper itself;
        // the reply is awaited only after the responsiveness check.
        int before = PairedWatch.received().size();
        JSONObject notices = new JSONObject().put("paramater", "NoticeList").put("companycode", "ACME").put("Sv_name", "tenant");
        service.onMessageReceived(new MessageEvent("/path_parent", new JSONObject().put("API", notices).toString().getBytes(UTF_8)));
        staysResponsiveWhileTheNetworkIsSlow();
        until(() -> PairedWatch.received().size() > before);
    }

    @Test
    public void notRegisteredPhoneTellsTheWatchSo() throws Exception {
        JSONObject in = ask("CallBackFlg");
        // An unregistered phone replies Res -1 with Regst_on 0 and an empty member_id, and API
        // jobs get a getAuth of Res -1 with parameter API.
        assertEquals("-1", in.getString("Res"));
        assertEquals("0", in.getString("Regst_on"));
        assertEquals("", in.getString("member_id"));

        JSONObject notices = api("NoticeList", "companycode", "", "Sv_name", "");
        assertEquals("-1", notices.getJSONObject("getAuth").getString("Res"));
        assertEquals("API", notices.getJSONObject("getAuth").getString("parameter"));
    }

    @Test
    public void historyDetailSendsDeliveryAndMember() throws Exception {
        registerAs("1001");
        JSONObject d = api("History_Deteal", "history_id", "301", "sendmail_kbn", "1").getJSONObject("getHistoryList");
        assertEquals("1", d.getString("Res"));
        // getHistoryDetail_List and Members arrive as JSON text inside the reply, so each is
        // parsed a second time.
        assertEquals("301", new JSONObject(d.getString("getHistoryDetail_List")).getJSONObject("History").getString("history_id"));
        assertEquals("山田太郎", new JSONObject(d.getString("Members")).getString("name"));
    }

    @Test
    public void familyBoardFromWatchListsAndPosts() throws Exception {
        familyState();
        JSONObject list = api("FimilyBBSList", "companycode", "acme", "member_id", "5001", "page", "1", "maxpage", "10");
        // The board starts with two entries on a single page.
        assertEquals(2, list.getJSONObject("FamilyBoard").length());
        assertEquals("1", list.getString("maxpage"));

        String post = body("member_id", "5001", "body", "時計から: 無事です", "location", "").toString();
        // A post with text returns return_code 2 and shows as entry 1 of the refreshed list; a
        // post with an empty body returns -2.
        assertEquals("2", api("postFamilyBoard", "stBody", post).getString("return_code"));
        list = api("FimilyBBSList", "companycode", "acme", "member_id", "5001", "page", "1", "maxpage", "10");
        assertEquals("時計から: 無事です", list.getJSONObject("FamilyBoard").getJSONObject("1").getString("body"));

        String empty = body("member_id", "5001", "body", "").toString();
        assertEquals("-2", api("postFamilyBoard", "stBody", empty).getString("return_code"));
    }

    @Test
    public void locationAndAnswerFromWatch() throws Exception {
        registerAs("1001");
        // Anpi_GPS sends coordinates and gets an address string back in locations.
        JSONObject gps = api("Anpi_GPS", "lat", "35.68", "lng", "139.77", "number", "0");
        assertEquals("1", gps.getString("return_code"));
        assertEquals("東京都千代田区丸の内", gps.getString("locations"));

        JSONObject answer = new JSONObject().put("1", new JSONObject().put("item_no", "1").put("select", "1"));
        String ok = body("member_id", "1001", "history_id", "303", "sendmail_kbn", "2", "Answer", answer).toString();
        // Answering delivery 303 returns return_code 2 with the prefecture of the location, while
        // the same answer for delivery 302 returns -2.
        JSONObject sent = api("postReference", "body", ok);
        assertEquals("2", sent.getString("return_code"));
        assertEquals("東京都", sent.getString("location_pref"));
        String late = body("member_id", "1001", "history_id", "302", "sendmail_kbn", "1", "Answer", answer).toString();
        assertEquals("-2", api("postReference", "body", late).getString("return_code"));
    }

    @Test
    public void pushTokensFromWatch() throws Exception {
        registerAs("1001");
        // The token is stored first; a request for a member ID the server does not know returns
        // Res -10, and afterwards the stored tokens read as empty.
        St_Setting.Savefunc("watch-token", "tokens", con);
        JSONObject member = new JSONObject().put("MemberInfo", new JSONObject().put("id", "1001"))
                .put("Applications", new JSONObject().put("access_token", "watch-token"));
        assertEquals("10", api("pushMember", "tokens", body("1", member).toString()).getString("Res"));
        JSONObject stranger = new JSONObject(member.toString()).put("MemberInfo", new JSONObject().put("id", "9999"));
        assertEquals("-10", api("pushMember", "tokens", body("1", stranger).toString()).getString("Res"));
        assertEquals("", St_Setting.Loadfunc("tokens", con));

        JSONObject family = new JSONObject().put("1", new JSONObject().put("member_id", "1001").put("family_id", "5001").put("access_token", "watch-token"));
        // pushFamily takes the family entries under Familys and reports its result as return_code
        // rather than Res.
        assertEquals("11", api("pushFamily", "tokens", body("Familys", family).toString()).getString("return_code"));
    }
}
