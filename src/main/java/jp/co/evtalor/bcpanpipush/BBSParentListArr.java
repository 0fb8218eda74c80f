/*
 * Holds one board row as six strings, set by the activity's JSON parsing and read by the adapter
 * to fill the row views; nothing is checked or converted, so parent_cnt stays text.
 */
package jp.co.evtalor.bcpanpipush;

public class BBSParentListArr {
	private String Category_;
	private String No_;
    private String title_;
    private String board_id_;
    private String parent_cnt_;
	/**
	 * "0" makes the adapter show the arrow icon; any other value hides it.
	 */
	private String arrow_Flg_;
	//個別のデータ(Category,No,title,board_id,parent_cnt,arrow_Flg)
	public void setCategory(final String sSetValue) {
		Category_ = sSetValue;
	}
	public void setNo(final String sSetValue) {
		No_ = sSetValue;
	}
    public void setboard_id(final String sSetValue) {
        board_id_ = sSetValue;
    }
    public void setparent_cnt(final String sSetValue) {
        parent_cnt_ = sSetValue;
    }
    public void settitle(final String sSetValue) {
        title_ = sSetValue;
    }
	public void setarrow_Flg(final String sSetValue) {
		arrow_Flg_ = sSetValue;
	}
	public String getCategory(){
		return Category_;
	}
	public String getNo(){
		return No_;
	}
    public String getboard_id(){
        return board_id_;
    }
    public String getparent_cnt(){
        return parent_cnt_;
    }
    public String gettitle(){
        return title_;
    }
	public String getarrow_Flg(){
		return arrow_Flg_;
	}
}
