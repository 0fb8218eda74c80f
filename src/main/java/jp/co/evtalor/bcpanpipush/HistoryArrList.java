/*
 * Holds one history entry as nine plain string fields, each set and read through its own setter
 * and getter. Nothing is checked or converted on the way in or out, so a field that was never set
 * reads back as null, and numbers, flags and dates are stored exactly as the caller gives them.
 */
package jp.co.evtalor.bcpanpipush;

public class HistoryArrList {
	private String stNo_;
	private String disaster_id_;
	private String history_id_;
	private String is_read_;
	private String is_reference_;
	private String sendmail_kbn_;
	private String regist_datetime_;
	private String sendmail_title_;
	/**
	 * Like the other fields, it holds whatever string the caller passes in; this class gives no
	 * value any meaning.
	 */
	private String checboxMark_;
	
	
   public void setStNo(String stno){
	   stNo_ = stno;
   }
   
   public void setDisaster_id(String disaster_id){
	   disaster_id_ = disaster_id;
   }
   
   public void setHistory_id( String history_id){
	   history_id_ = history_id;
   }
   
   public void setIs_read(String is_read ) {
	   is_read_ = is_read;
   }
   
   public void setIs_reference( String is_reference ) {
	   is_reference_ = is_reference;
   }
   
   public void setSendmail_kbn( String sendmail_kbn ) {
	   sendmail_kbn_ = sendmail_kbn;
   }
   
   public void setRegist_datetime( String regist_datetime ) {
	   regist_datetime_ = regist_datetime;
   }
   
   public void setSendmail_title( String sendmail_title ) {
	   sendmail_title_ = sendmail_title;
   }
   
   /**
    * Stores the value as given, replacing any earlier one; passing null clears the field.
    */
   public void setChecboxMark( String ChecboxMark ) {
	   checboxMark_ = ChecboxMark;
   }
   
   
   
   
   
   public String getStNo() {
	   return stNo_;
   }
   
   public  String getDisaster_id() {
	   return disaster_id_;
   }
   
   public String getHistory_id() {
	   return history_id_;
   }
   
   public String getIs_read() {
	   return is_read_;
   }
   
   public String getIs_reference() {
	   return is_reference_;
   }
   
   public String getSendmail_kbn() {
	   return sendmail_kbn_;
   }
   
   public String getRegist_datetime() {
	   return regist_datetime_;
   }
   
   public String getSendmail_title() {
	   return sendmail_title_;
   }
   
   public String getChecboxMark() {
	   return checboxMark_;
   }
	
}
