/*
 * Holds one section record as plain string fields, each set and read through its own setter and
 * getter with no checks or conversion. Every field is null until its setter runs.
 */
package jp.co.evtalor.bcpanpipush;

/**
 * Even the count, date and switch fields are kept as text, so any numeric or date use has to parse
 * them first.
 */
public class SectionList {
	/** get/set系 */
	private String Kaisoid_;	// 階層ID
	private String No_;			// 自動採番
	private String id_;			// 所属ID
	private String sec_id1_;	// section_id1
	private String sec_id2_;	// section_id2
	private String sec_id3_;	// section_id3
	private String sec_id4_;	// section_id4
	private String sec_id5_;	// section_id5
	private String code_;		// コード
	private String name_;		// 所属名
	private String parent_;		// 親ID
	private String quake_;		// 地震速報
	private String q_switch_;	// 地震速報通知
	private String t_switch_;	// 津波アラート通知
	private String quake_overwrite_;	// 地震速報指定時上書き
	private String regist_datetime_;	// 登録日
	private String child_count_;		// 子所属
	private String section_auth_;		// 所属管理権
	/**
	 * The setter and getter names do not follow one pattern; for example setsecid1 pairs with
	 * getsec_id1, so search for both forms when renaming.
	 */
	private String checkbox_;	// チェックボックス（仮）
	/** Kaisoid:set */
	public void setKaisoid(String Kaisoid) {
		Kaisoid_ = Kaisoid;
	}
	/** No:set */
	public void setNo(String No) {
		No_ = No;
	}
	/** id:set */
	public void setid(String id) {
		id_ = id;
	}
	/** sec_id1:set */
	public void setsecid1(String S_id1) {
		sec_id1_ = S_id1;
	}
	/** sec_id2:set */
	public void setsecid2(String S_id2) {
		sec_id2_ = S_id2;
	}
	/** sec_id3:set */
	public void setsecid3(String S_id3) {
		sec_id3_ = S_id3;
	}
	/** sec_id4:set */
	public void setsecid4(String S_id4) {
		sec_id4_ = S_id4;
	}
	/** sec_id5:set */
	public void setsecid5(String S_id5) {
		sec_id5_ = S_id5;
	}
	/** code:set */
	public void setcode(String Code) {
		code_ = Code;
	}
	/** name:set */
	public void setname(String Name) {
		name_ = Name;
	}
	/** parent:set */
	public void setparent(String parent) {
		parent_ = parent;
	}
	/** quake:set */
	public void setquake(String quake) {
		quake_ = quake;
	}
	/** q_switch:set */
	public void setq_switch(String q_switch) {
		q_switch_ = q_switch;
	}
	/** t_switch:set */
	public void sett_switch(String t_switch) {
		t_switch_ = t_switch;
	}
	/** quake_overwrite:set */
	public void sett_quake_overwrite(String quake_overwrite) {
		// The setter for quake_overwrite_ is named sett_quake_overwrite, while its getter is
		// getquake_overwrite.
		quake_overwrite_ = quake_overwrite;
	}
	/** regist_datetime:set */
	public void setregist_datetime(String regist_datetime) {
		regist_datetime_ = regist_datetime;
	}
	/** child_count:set */
	public void setchild_count(String child_count) {
		child_count_ = child_count;
	}
	/** section_auth:set */
	public void setsection_auth(String section_auth) {
		section_auth_ = section_auth;
	}
	/** checkbox:set */
	public void setcheckbox(String checkbox) {
		checkbox_ = checkbox;
	}
	
	/** Kaisoid:get */
	public String getKaisoid() {
		return Kaisoid_;
	}
	/** No:get */
	public String getNo() {
		return No_;
	}
	/** id:get */
	public String getid() {
		return id_;
	}
	/** sec_id1:get */
	public String getsec_id1() {
		return sec_id1_;
	}
	/** sec_id2:get */
	public String getsec_id2() {
		return sec_id2_;
	}
	/** sec_id3:get */
	public String getsec_id3() {
		return sec_id3_;
	}
	/** sec_id4:get */
	public String getsec_id4() {
		return sec_id4_;
	}
	/** sec_id5:get */
	public String getsec_id5() {
		return sec_id5_;
	}
	/** code:get */
	public String getcode() {
		return code_;
	}
	/** name:get */
	public String getname() {
		return name_;
	}
	/** parent:get */
	public String getparent() {
		return parent_;
	}
	/** quake:get */
	public String get_quake() {
		// Unlike the other getters, the getter for quake_ carries an underscore after "get".
		return quake_;
	}
	/** q_switch:get */
	public String getq_switch() {
		return q_switch_;
	}
	/** t_switch:get */
	public String gett_switch() {
		return t_switch_;
	}
	/** quake_overwrite:get */
	public String getquake_overwrite() {
		return quake_overwrite_;
	}
	/** regist_datetime:get */
	public String getregist_datetime() {
		return regist_datetime_;
	}
	/** child_count:get */
	public String getchild_count() {
		return child_count_;
	}
	/** section_auth:get */
	public String getsection_auth() {
		return section_auth_;
	}
	/** checkbox:get */
	public String getcheckbox() {
		return checkbox_;
	}
}
