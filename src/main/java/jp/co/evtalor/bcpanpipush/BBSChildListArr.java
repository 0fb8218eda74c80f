/*
 * Holds one board row's ten string values, which the list adapter reads through the getters to
 * fill a bbs_row. Each setter stores the given reference without checks, and each getter returns
 * null until its setter has been called.
 */
package jp.co.evtalor.bcpanpipush;

/**
 * 記事一覧に表示するアイテムを注入する
 */
public class BBSChildListArr {
		private String Category_;
		private String No_;
		/**
		 * In the adapter Cust1 fills two text views, Cust2 equal to "1" and Cust7 equal to "0"
		 * choose the row's layout and background, and Cust3, Cust5 and Cust8 become the comment
		 * screen's extras.
		 */
		private String Cust1_;
		private String Cust2_;
		private String Cust3_;
		private String Cust4_;
		private String Cust5_;
		private String Cust6_;
		private String Cust7_;
		private String Cust8_;
		
		public void setCategory(String Category) {
			Category_ = Category;
		}
		public void setNo(String No) {
			No_ = No;
		}
		public void setCust1(String Cust1) {
			Cust1_ = Cust1;
		}
		public void setCust2(String Cust2) {
			Cust2_ = Cust2;
		}
		public void setCust3(String Cust3) {
			Cust3_ = Cust3;
		}
		public void setCust4(String Cust4) {
			Cust4_ = Cust4;
		}
		public void setCust5(String Cust5) {
			Cust5_ = Cust5;
		}
		public void setCust6(String Cust6) {
			Cust6_ = Cust6;
		}
		public void setCust7(String Cust7) {
			Cust7_ = Cust7;
		}
		public void setCust8(String Cust8) {
			Cust8_ = Cust8;
		}
		public String getCategory() {
			return Category_;
		}
		public String getNo() {
			return No_;
		}
		public String getCust1() {
			return Cust1_;
		}
		public String getCust2() {
			return Cust2_;
		}
		public String getCust3() {
			return Cust3_;
		}
		public String getCust4() {
			return Cust4_;
		}
		public String getCust5() {
			return Cust5_;
		}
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
