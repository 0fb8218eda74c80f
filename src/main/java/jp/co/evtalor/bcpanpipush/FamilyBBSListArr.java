/*
 * Plain holder for one bulletin-board row's ten text values. Each setter stores the given string
 * reference and each getter returns it unchanged, with no checks, so null or empty values pass
 * straight through to the list adapter that binds them to a row.
 */
package jp.co.evtalor.bcpanpipush;

public class FamilyBBSListArr {
	// お知らせカテゴリ
	private String Category_;
	// お知らせカテゴリindex
	private String No_;
	// 家族名
	private String Cust1_;
	// アドレス
	private String Cust2_;
	private String Cust3_;
	/**
	 * Shown in the row as the tappable map entry; the adapter hides it when empty and pads it when
	 * the address is 12 or more characters long.
	 */
	private String Cust4_;
	// 緯度
	private String Cust5_;
	// 経度
	private String Cust6_;
	private String Cust7_;
	private String Cust8_;

	// 家族掲示板フレーム
	public void setCategory(String category) {
		Category_ = category;
	}

	// お知らせカテゴリindex
	public void setNo(String no) {
		No_ = no;
	}

	// 家族名
	public void setCust1(String Cust1) {
		Cust1_ = Cust1;
	}

	// アドレス
	public void setCust2(String Cust2) {
		Cust2_ = Cust2;
	}

	public void setCust3(String Cust3) {
		Cust3_ = Cust3;
	}

	public void setCust4(String Cust4) {
		Cust4_ = Cust4;
	}

	// 緯度
	public void setCust5(String Cust5) {
		Cust5_ = Cust5;
	}

	// 経度
	public void setCust6(String Cust6) {
		Cust6_ = Cust6;
	}

	public void setCust7(String Cust7) {
		Cust7_ = Cust7;
	}

	public void setCust8(String Cust8) {
		Cust8_ = Cust8;
	}

	// 家族掲示板フレーム
	public String getCategory() {
		return Category_;
	}

	// お知らせカテゴリindex
	public String getNo() {
		return No_;
	}

	// 家族名
	public String getCust1() {
		return Cust1_;
	}

	// アドレス
	public String getCust2() {
		return Cust2_;
	}

	public String getCust3() {
		return Cust3_;
	}

	public String getCust4() {
		return Cust4_;
	}

	// 緯度
	public String getCust5() {
		return Cust5_;
	}

	// 経度
	public String getCust6() {
		return Cust6_;
	}

	public String getCust7() {
		return Cust7_;
	}

	public String getCust8() {
		return Cust8_;
	}
}
