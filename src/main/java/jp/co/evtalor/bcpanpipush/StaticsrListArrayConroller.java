/*
 * Holds one list row's values as strings. Each setter stores its argument in the matching field,
 * and each getter returns that field unchanged, with no checks or conversions.
 */
package jp.co.evtalor.bcpanpipush;

public class StaticsrListArrayConroller {
	
	/**
	 * Every field starts as null and stays null until its setter is called, so callers must set
	 * any value they later read.
	 */
	private String	CateGory_;
	private String  No_;
	private String	section_id_;
	private String	section_name_;
	private String  send_;
	private String  answer_;
	private String  percent_;
	private String  disp_;
	private String  child_count_;
	private String  item_no_;
	private String  item_string_;
	private String  select_;
	private String	member_id_;
	private String	view_disp_reference_;

	public void setCateGory(String CateGory) {
		this.CateGory_ = CateGory;
	}
	public void setNo(String No) {
		this.No_ = No;
	}
	/**
	 * Pairs with getSection_id despite the different spelling; both use section_id_.
	 */
	public void setection_id(String section_id) {
		this.section_id_ = section_id;
	}
	public void setSection_name(String section_name) {
		this.section_name_ = section_name;
	}
	public void setSend(String send) {
		this.send_ = send;
	}
	public void setAnswer(String answer) {
		this.answer_ = answer;
	}
	public void setPercent(String percent) {
		this.percent_ = percent;
	}
	public void setDisp(String disp) {
		this.disp_ = disp;
	}
	/**
	 * Pairs with getChild_count; both read and write child_count_.
	 */
	public void seCchild_count(String child_count) {
		this.child_count_ = child_count;
	}
	public void setItem_no(String item_no) {
		this.item_no_ = item_no;
	}
	public void setItem_string(String item_string) {
		this.item_string_ = item_string;
	}
	public void setSelect(String select) {
		this.select_ = select;
	}
	public void setMember_id(String member_id) {
		this.member_id_ = member_id;
	}
	/**
	 * Pairs with getview_disp_reference; both use view_disp_reference_, and nothing else touches
	 * that field.
	 */
	public void setview_disp_reference(String view_disp_reference) {
		this.view_disp_reference_ = view_disp_reference;
	}
	
	public String getCateGory() {
		return CateGory_;
	}
	public String getNo() {
		return No_;
	}
	public String getSection_id() {
		return section_id_;
	}
	public String getSection_name() {
		return section_name_;
	}
	public String getSend() {
		return send_;
	}
	public String getAnswer() {
		return answer_;
	}
	public String getPercent() {
		return percent_;
	}
	public String getDisp() {
		return disp_;
	}
	public String getChild_count() {
		return child_count_;
	}
	public String getItem_no() {
		return item_no_;
	}
	public String getItem_string() {
		return item_string_;
	}
	public String getSelect() {
		return select_;
	}
	public String getMember_id() {
		return member_id_;
	}
	public String getview_disp_reference() {
		return view_disp_reference_;
	}
}
