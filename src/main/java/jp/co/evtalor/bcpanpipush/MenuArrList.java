/*
 * Holds one record of menu and display settings as plain mutable strings, with a setter and a
 * getter for each field and no logic between them. Values go in and come out exactly as given:
 * nothing is parsed, validated, trimmed or defaulted. Every field reads null until its setter is
 * called, and the caller must interpret flags and numbers.
 */
package jp.co.evtalor.bcpanpipush;

public class MenuArrList {
    /**
     * Kept as a string, so ordering records by this value with String comparison puts "10" before
     * "2"; parse it first if numeric order matters.
     */
    private String ListNo_; //リスト順番
    private String ItenName_;  //項目名
    /**
     * Stored as text, so comparing a flag with == instead of equals tests reference identity, not
     * the value.
     */
    private String disable_;   //項目有効フラグ
    private String info_id_;   //お知らせID
    private String pos_insert_flg_;   //ポジション挿入フラグ
    private String q_switch_;   //質問受付切替設定
    private String quake_;   //被害状況表示・QR表示・地震情報表示・自分の状態確認
    /**
     * No date format is enforced; whatever string the setter receives is returned.
     */
    private String regist_datetime_;   //登録日時
    /**
     * Both resend values are strings; Integer.parseInt throws NumberFormatException on null or
     * empty values, so callers need a check before converting them.
     */
    private String resendmail_count_;   //再送回数
    private String resendmail_interval_;   //再送間隔
    private String switch_mode_section_;   //モード切替設定
    private String t_switch_;   //翻訳受付切替設定
    private String view_disp_board_;   //掲示板画面表示
    private String view_disp_board_family_;   //家族掲示板表示
    private String view_disp_history_;   //お知らせ履歴画面表示設定
    private String view_disp_reference_;   //参照リスト表示設定
    private String view_disp_statistics_;   //統計情報画面表示設定
    private String view_disp_unanswered_; //未返信表示設定
    private String view_location_; //ポジションの表示位置
    private String view_mode_section_; //ランチャーのmodeに対する表示レイアウト設定
    private String view_personalinfo_; //個人情報入力画面
    /**
     * Badge values are strings, not counts, so any arithmetic on them needs parsing first.
     */
    private String badge_board_; //掲示板バッジ
    private String badge_history_; //履歴バッジ
    private String appVersion_; //バージョン情報

    /**
     * Each setter stores the reference it is given, null included, and replaces any earlier value;
     * after two calls only the second value is kept.
     */
    public void setListNo(String ListNo) {
        ListNo_ = ListNo;
    }

    public void setItenName(String ItenName) {
        ItenName_ = ItenName;
    }

    public void setdisable(String disable) {
        disable_ = disable;
    }

    public void setinfo_id(String info_id) {
        info_id_ = info_id;
    }

    public void setpos_insert_flg(String pos_insert_flg) {
        pos_insert_flg_ = pos_insert_flg;
    }

    public void setq_switch(String q_switch) {
        q_switch_ = q_switch;
    }

    public void setquake(String quake) {
        quake_ = quake;
    }

    public void setregist_datetime(String regist_datetime) {
        regist_datetime_ = regist_datetime;
    }

    public void setresendmail_count(String resendmail_count) {
        resendmail_count_ = resendmail_count;
    }

    public void setresendmail_interval(String resendmail_interval) {
        resendmail_interval_ = resendmail_interval;
    }

    public void setswitch_mode_section(String switch_mode_section) {
        switch_mode_section_ = switch_mode_section;
    }

    public void sett_switch(String t_switch) {
        t_switch_ = t_switch;
    }

    public void setview_disp_board(String view_disp_board) {
        view_disp_board_ = view_disp_board;
    }

    public void setview_disp_board_family(String view_disp_board_family) {
        view_disp_board_family_ = view_disp_board_family;
    }

    public void setview_disp_history(String view_disp_history) {
        view_disp_history_ = view_disp_history;
    }

    public void setview_disp_reference(String view_disp_reference) {
        view_disp_reference_ = view_disp_reference;
    }

    public void setview_disp_statistics(String view_disp_statistics) {
        view_disp_statistics_ = view_disp_statistics;
    }

    public void setview_disp_unanswered(String view_disp_unanswered) {
        view_disp_unanswered_ = view_disp_unanswered;
    }

    public void setview_location(String view_location) {
        view_location_ = view_location;
    }

    public void setview_mode_section(String view_mode_section) {
        view_mode_section_ = view_mode_section;
    }

    public void setview_personalinfo(String view_personalinfo) {
        view_personalinfo_ = view_personalinfo;
    }

    public void setbadge_board(String badge_board) {
        badge_board_ = badge_board;
    }

    public void setbadge_history(String badge_history) {
        badge_history_ = badge_history;
    }

    /**
     * Stored like the other fields, with no version parsing or comparison here.
     */
    public void setappVersion(String appVersion) {
        appVersion_ = appVersion;
    }


    /**
     * Each getter returns the stored reference unchanged, or null if the matching setter was never
     * called.
     */
    public String getListNo() {
        return ListNo_;
    }

    public String getItenName() {
        return ItenName_;
    }

    public String getdisable() {
        return disable_;
    }

    public String getinfo_id() {
        return info_id_;
    }

    public String getpos_insert_flg() {
        return pos_insert_flg_;
    }

    public String getq_switch() {
        return q_switch_;
    }

    public String getquake() {
        return quake_;
    }

    public String getregist_datetime() {
        return regist_datetime_;
    }

    public String getresendmail_count() {
        return resendmail_count_;
    }

    public String getresendmail_interval() {
        return resendmail_interval_;
    }

    public String getswitch_mode_section() {
        return switch_mode_section_;
    }

    public String gett_switch() {
        return t_switch_;
    }

    public String getview_disp_board() {
        return view_disp_board_;
    }

    public String getview_disp_board_family() {
        return view_disp_board_family_;
    }

    public String getview_disp_history() {
        return view_disp_history_;
    }

    public String getview_disp_reference() {
        return view_disp_reference_;
    }

    public String getview_disp_statistics() {
        return view_disp_statistics_;
    }

    public String getview_disp_unanswered() {
        return view_disp_unanswered_;
    }

    public String getview_location() {
        return view_location_;
    }

    public String getview_mode_section() {
        return view_mode_section_;
    }

    public String getview_personalinfo() {
        return view_personalinfo_;
    }

    public String getbadge_board() {
        return badge_board_;
    }

    public String getbadge_history() {
        return badge_history_;
    }

    public String getappVersion() {
        return appVersion_;
    }

}
