/*
 * Holds one row of the BCP statistics list as plain strings that are set and read through paired
 * accessors, with no parsing or checks. Each row carries a section identity with up to five nested
 * ids, the counts and percentage of sent and answered items, and a child count.
 */
package jp.co.evtalor.bcpanpipush;

/**
 * Every field starts null and stays null until its setter runs, so a getter for a field that was
 * never set returns null.
 */
public class StaticsArrList {

    //統計用BCPのリスト
    private String CateGory_;
    private String No_;
    private String section_id_;
    private String sec_id1_;
    /**
     * The five sec_id slots are stored independently; nothing here ties them to section_id_ or
     * checks their order.
     */
    private String sec_id2_;
    private String sec_id3_;
    private String sec_id4_;
    private String sec_id5_;
    private String code_;
    private String name_;
    /**
     * Counts and percent are kept as text, so callers must parse them and handle null before any
     * arithmetic.
     */
    private String send_;
    private String unanswered_;
    private String answer_;
    private String percent_;
    private String child_count_;
    private String coice_section_;

    public void setCateGory(String category) {
        this.CateGory_ = category;
    }
    public void setNo(String no) {
        this.No_ = no;
    }
    /**
     * setection_id pairs with getsection_id despite the differing names, and both use section_id_.
     */
    public void setection_id(String section_id) {
        this.section_id_ = section_id;
    }
    public void setsecid1(String sec_id) {
        this.sec_id1_ = sec_id;
    }
    public void setsecid2(String sec_id) {
        this.sec_id2_ = sec_id;
    }
    public void setsecid3(String sec_id) {
        this.sec_id3_ = sec_id;
    }
    public void setsecid4(String sec_id) {
        this.sec_id4_ = sec_id;
    }
    public void setsecid5(String sec_id) {
        this.sec_id5_ = sec_id;
    }
    public void setcode(String code) {
        this.code_ = code;
    }
    public void setname(String name) {
        this.name_ = name;
    }
    public void setsend(String send) {
        this.send_ = send;
    }
    public void setunanswered(String unanswered) {
        this.unanswered_ = unanswered;
    }
    public void setanswer(String answer) {
        this.answer_ = answer;
    }
    public void setpercent(String percent) {
        this.percent_ = percent;
    }
    public void setchild_count(String child_count) {
        this.child_count_ = child_count;
    }
    /**
     * Pairs with getCoice_section; both use coice_section_.
     */
    public void setCoice_section(String Coice_section) {this.coice_section_=Coice_section;}

    public String getCateGory() {
        return CateGory_;
    }
    public String getNo() {
        return No_;
    }
    public String getsection_id() {
        return section_id_;
    }
    public String getsec_id1() {
        return sec_id1_;
    }
    public String getsec_id2() {
        return sec_id2_;
    }
    public String getsec_id3() {
        return sec_id3_;
    }
    public String getsec_id4() {
        return sec_id4_;
    }
    public String getsec_id5() {
        return sec_id5_;
    }
    public String getcode() {
        return code_;
    }
    public String getname() {
        return name_;
    }
    public String getsend() {
        return send_;
    }
    public String getunanswered() {
        return unanswered_;
    }
    public String getanswer() {
        return answer_;
    }
    public String getpercent() {
        return percent_;
    }
    public String getchild_count() {
        return child_count_;
    }
    public String getCoice_section() {return coice_section_;}
}
