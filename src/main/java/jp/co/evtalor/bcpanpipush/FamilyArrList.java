/*
 * Holds one row of the family list as Strings: a category marker, identifiers, mail, name and name
 * reading, and a registration timestamp, with setters that store values and getters that return
 * them unchanged.
 */
package jp.co.evtalor.bcpanpipush;

public class FamilyArrList {
	
    /**
     * FamilyArrListAdapter compares this value with "*", "**" and "***" to draw a header, a member
     * row or an add button.
     */
    private String CateGory_;
	
	private String family_id_;
	
	private String mail_;
	
	private String member_id_;
	
	private String mobile_id_;
	
	private String name_;
	
	private String name_kana_;
	
	private String regist_datetime_;
	
	
	 public void setCateGory(String CateGory){
		 CateGory_ = CateGory;
     }
	 public void setFamily_id(String family_id){
		 family_id_ = family_id;
     }
	 public void setMail(String mail){
		 mail_ = mail;
     }
	 public void setMember_id(String member_id){
		 member_id_ = member_id;
     }
	 public void setMobile_id(String mobile_id){
		 mobile_id_ = mobile_id;
     }
	 public void setName(String name){
		 name_ = name;
     }
	 public void setName_kana(String name_kana){
		 name_kana_ = name_kana;
     }
	 /**
	  * Stored as text; the adapter shows it without parsing.
	  */
	 public void setRegist_datetime(String regist_datetime){
		 regist_datetime_ = regist_datetime;
     }
    

	 public String getCateGory(){
	     return CateGory_;
	 }
	 public String getFamily_id(){
	     return family_id_;
	 }  
	 public String getMail(){
	     return mail_;
	 }
	 public String getMember_id(){
	     return member_id_;
	 }
	 public String getMobile_id(){
	     return mobile_id_;
	 }
	 public String getName(){
	     return name_;
	 }
	 public String getName_kana(){
	     return name_kana_;
	 }
	 public String getRegist_datetime(){
	     return regist_datetime_;
	 }


}
