/*
 * Exercises the St_Setting helpers under Robolectric against the application context: storing,
 * reading and removing preference strings, the separate first-launch store and registered flag,
 * the JSON readers that pull fields out of stored JSON strings, deadline comparison and masking.
 * Each test first seeds values with Savefunc or FirstSavefunc and then reads them back through the
 * method under test, so every expected value can be traced to the stored string. Missing keys,
 * removed keys and unparsable JSON are checked to yield empty strings, empty lists or zero, and
 * the tests pass only if none of these cases throws.
 */
package jp.co.evtalor.bcpanpipush;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StSettingTest {

    private Context con;

    @Before
    public void setUp() {
        // The tests rely on each test starting with empty preference stores, since several first
        // assert that a key reads as empty before saving it.
        con = RuntimeEnvironment.getApplication();
    }

    // ---- preferences ----

    @Test
    public void preferencesRoundTripAndMissingKeyGivesEmptyString() {
        // An absent key reads back as the empty string, not null, which is the same value the
        // check after Removefunc expects.
        assertEquals("", St_Setting.Loadfunc("member_id", con));
        St_Setting.Savefunc("123", "member_id", con);
        assertEquals("123", St_Setting.Loadfunc("member_id", con));
        // the fragments' local copies read the same "AC_Data" file
        assertEquals("123", StaticsFragment.Loadfunc("member_id", con));
        St_Setting.Removefunc("member_id", con);
        assertEquals("", St_Setting.Loadfunc("member_id", con));

        St_Setting.Savefunc("G1", "GroupCode", con);
        // removeData is checked as a second way to delete a key, giving the same empty-string
        // result as Removefunc.
        St_Setting.removeData("GroupCode", con);
        assertEquals("", St_Setting.Loadfunc("GroupCode", con));
    }

    @Test
    public void firstStoreIsSeparateFromTheMainStore() {
        assertEquals("", St_Setting.FirstLoadfunc("familyID", con));
        St_Setting.FirstSavefunc("77", "familyID", con);
        assertEquals("77", St_Setting.FirstLoadfunc("familyID", con));
        // The value saved with FirstSavefunc must not be visible through Loadfunc, so the two
        // stores keep their keys apart.
        assertEquals("", St_Setting.Loadfunc("familyID", con));
        St_Setting.FirstRemovefunc("familyID", con);
        assertEquals("", St_Setting.FirstLoadfunc("familyID", con));
    }

    @Test
    public void registedFlagIsZeroUntilSet() {
        // GetRegisted gives the text "0" when nothing was set, and SetRegisted takes an int that
        // is read back as a string; the last check shows the flag is not kept under a plain
        // "registed" key of the main store.
        assertEquals("0", St_Setting.GetRegisted(con));
        St_Setting.SetRegisted(1, con);
        assertEquals("1", St_Setting.GetRegisted(con));
        assertEquals("", St_Setting.Loadfunc("registed", con));
    }

    @Test
    public void firstPreChkIsTrueOnlyOnTheFirstLaunch() {
        St_Setting.setBadge(con, 0);   // Splash_Activity calls this first
        // FirstPreChk both reports and records the first launch: true on the first call and false
        // on the next, so the order of these two asserts matters.
        assertTrue(St_Setting.FirstPreChk());
        assertFalse(St_Setting.FirstPreChk());
    }

    // ---- JSON readers ----

    @Test
    public void memberLoadGivesTenEntriesInCallerOrder() {
        // The reader returns a list whose order is fixed by the reader, not by the JSON: code,
        // name, kana, tel, sms, the three mails, id, then is_push_only. A JSON null for mail3
        // comes back as an empty string, like the empty mail2.
        St_Setting.Savefunc("{\"id\":\"5\",\"code\":\"C01\",\"name\":\"山田太郎\",\"name_kana\":\"ヤマダ\","
                + "\"tel\":\"0311112222\",\"sms\":\"09012345678\",\"mail1\":\"a@x.jp\",\"mail2\":\"\","
                + "\"mail3\":null,\"is_push_only\":\"1\"}", "Members", con);
        ArrayList<String> m = St_Setting.JsonfuncMemberLoad("Members", con);
        assertEquals(Arrays.asList("C01", "山田太郎", "ヤマダ", "0311112222", "09012345678",
                "a@x.jp", "", "", "5", "1"), m);

        // Unparsable JSON still yields exactly ten entries of empty strings, so callers can index
        // the list without checking its size.
        St_Setting.Savefunc("{broken", "Members", con);
        m = St_Setting.JsonfuncMemberLoad("Members", con);
        assertEquals(10, m.size());
        assertEquals("", m.get(9));
    }

    @Test
    public void sectionAndPositionIdsAreJoined() {
        // Two shapes are accepted: a map of numbered objects, whose section_id values are joined
        // with commas in entry order ("10,3", not sorted), and a single flat object, from which
        // the one field is taken.
        St_Setting.Savefunc("{\"1\":{\"section_id\":\"10\"},\"2\":{\"section_id\":\"3\"}}", "Sections", con);
        assertEquals("10,3", St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con));
        St_Setting.Savefunc("{\"section_id\":\"10\",\"name\":\"本社\"}", "Sections", con);
        assertEquals("10", St_Setting.JsonfuncLSecPosLoad("Sections", "section_id", con));
        // A key that was never saved and a value that is not JSON both give the empty string.
        assertEquals("", St_Setting.JsonfuncLSecPosLoad("Positions", "position_id", con));
        St_Setting.Savefunc("not json", "Positions", con);
        assertEquals("", St_Setting.JsonfuncLSecPosLoad("Positions", "position_id", con));
    }

    @Test
    public void oneLevelSectionsReaders() {
        // Sections_First holds one level: an outer object under the Sections key whose numbered
        // entries carry id and name. The list reader returns the named field of each entry, the
        // String reader joins it with commas, and JsonfuncLSectionCode reaches the same ids
        // without being given the Sections key.
        St_Setting.Savefunc("{\"Sections\":{\"1\":{\"id\":\"10\",\"name\":\"本社\"},"
                + "\"2\":{\"id\":\"12\",\"name\":\"支店\"}}}", "Sections_First", con);
        assertEquals(Arrays.asList("本社", "支店"),
                St_Setting.JsonfuncUserSecLoad("Sections_First", "Sections", "name", con));
        assertEquals("10,12", St_Setting.JsonfuncUserSecLoadString("Sections_First", "Sections", "id", con));
        assertEquals("10,12", St_Setting.JsonfuncLSectionCode("Sections_First", "id", con));

        // Sections_User was never saved, so all three readers fall back to an empty list or empty
        // string.
        assertTrue(St_Setting.JsonfuncUserSecLoad("Sections_User", "Sections", "name", con).isEmpty());
        assertEquals("", St_Setting.JsonfuncUserSecLoadString("Sections_User", "Sections", "id", con));
        assertEquals("", St_Setting.JsonfuncLSectionCode("Sections_User", "id", con));
    }

    @Test
    public void twoLevelPositionsReaders() {
        // Positions nest two levels, numbered groups that hold numbered positions, and both
        // readers flatten the levels in entry order, giving "7,8" for the ids.
        St_Setting.Savefunc("{\"Positions\":{\"1\":{\"1\":{\"position_id\":\"7\",\"label\":\"課長\"}},"
                + "\"2\":{\"1\":{\"position_id\":\"8\",\"label\":\"係長\"}}}}", "Positions_User", con);
        assertEquals(Arrays.asList("課長", "係長"),
                St_Setting.JsonfuncUserPosLoad("Positions_User", "Positions", "label", con));
        assertEquals("7,8", St_Setting.JsonfuncPosUserCode("Positions_User", "Positions", "position_id", con));
        St_Setting.Removefunc("Positions_User", con);
        assertEquals("", St_Setting.JsonfuncPosUserCode("Positions_User", "Positions", "position_id", con));
    }

    @Test
    public void sectionListByLevelAndCount() {
        // Sections_List keys its groups by level number, so level "1" joins the ids of entries a
        // and b, while the absent level "4" gives the empty string. The expected count of 3
        // matches the two entries of level 1 plus the one of level 2.
        St_Setting.Savefunc("{\"Sections\":{\"1\":{\"a\":{\"id\":\"1\"},\"b\":{\"id\":\"2\"}},"
                + "\"2\":{\"c\":{\"id\":\"3\"}}}}", "Sections_List", con);
        assertEquals("1,2", St_Setting.JsonfuncLSectionLoad("Sections_List", "id", "1", con));
        assertEquals("", St_Setting.JsonfuncLSectionLoad("Sections_List", "id", "4", con));
        assertEquals(3, St_Setting.JsonfuncLSectionCount("Sections_List", con));
        // A key saved as the empty string, rather than removed, is also counted as zero.
        St_Setting.Savefunc("", "Sections_List", con);
        assertEquals(0, St_Setting.JsonfuncLSectionCount("Sections_List", con));
    }

    @Test
    public void historyValues() {
        St_Setting.Savefunc("{\"maxpage\":\"1\",\"HistoryList\":{\"1\":{\"history_id\":\"55\","
                + "\"sendmail_kbn\":\"2\"}}}", "History", con);
        // Both getters read from the single entry under HistoryList; a field that entry lacks,
        // such as is_read, gives the empty string.
        assertEquals("55", St_Setting.getGroupHistory_ID("History", con));
        assertEquals("2", St_Setting.getHistoryvalue("History", "sendmail_kbn", con));
        assertEquals("", St_Setting.getHistoryvalue("History", "is_read", con));
        St_Setting.Removefunc("History", con);
        assertEquals("", St_Setting.getGroupHistory_ID("History", con));
        // HisttoryList takes no key argument and also gives the empty string once History is
        // removed.
        assertEquals("", St_Setting.HisttoryList(con));
    }

    // ---- dates and masking ----

    @Test
    public void gettimeCompIsTrueOnlyAfterTheDeadline() {
        // The deadline is written in the yyyy-MM-dd HH:mm:ss form gettimeComp must parse; an hour
        // either side of now keeps the result clear of time passing during the run.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        long now = System.currentTimeMillis();
        assertTrue(St_Setting.gettimeComp(f.format(new Date(now - 3600000L)), con));
        assertFalse(St_Setting.gettimeComp(f.format(new Date(now + 3600000L)), con));
        // Empty and unparsable deadlines count as not yet passed rather than throwing.
        assertFalse(St_Setting.gettimeComp("", con));
        assertFalse(St_Setting.gettimeComp("not a date", con));
    }

    @Test
    public void stMaskingStep4() {
        // The expected masks keep the first two characters of a name, the last three digits of a
        // phone number and the first two characters of a mail address, each with six asterisks so
        // the hidden length is not shown; an empty input stays empty and a one-character input
        // keeps nothing.
        assertEquals("山田******", St_Setting.stMasking_Step4("山田太郎", con));
        assertEquals("******678", St_Setting.stMasking_Step4("09012345678", con));
        assertEquals("ab******", St_Setting.stMasking_Step4("abc@example.jp", con));
        assertEquals("", St_Setting.stMasking_Step4("", con));
        assertEquals("******", St_Setting.stMasking_Step4("A", con));
    }
}
