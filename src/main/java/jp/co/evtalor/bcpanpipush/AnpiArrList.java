/*
 * Holds one row of values as plain strings, each written through a setter and read back through
 * the matching getter with no conversion, checking or copying. Every field starts as null, because
 * the class declares no constructor and no initializers, and stays null until its setter runs.
 * Setters and getters share only the instance's fields, so they can be called in any order and any
 * number of times, with the last write kept. Nothing is synchronized, so an instance filled on one
 * thread and read on another needs outside coordination.
 */
package jp.co.evtalor.bcpanpipush;

/**
 * Only the implicit no-argument constructor exists, and equals and hashCode are inherited from
 * Object, so two instances holding the same strings are still unequal and hash by identity in sets
 * or map keys.
 */
public class AnpiArrList {
    /**
     * Every field is a String, even where a value reads like a number, flag or timestamp, so any
     * parsing or comparison happens in the calling code, not here.
     */
    private String No_;
    private String Category_;
    private String EmgTel_;
    private String member_name_;
    private String section_name_;
    private String pref_flg_;
    private String answered_;
    /**
     * The three ids are kept as separate strings with no link checked between them; setting one
     * never changes another.
     */
    private String history_id_;
    private String sendmail_id_;
    private String disaster_id_;
    private String view_;
    private String sendmail_view_;
    private String sendmail_kbn_;
    private String sendmail_location_;
    private String sendmail_title_;
    private String sendmail_body_;
    /**
     * The count and interval are stored as text; a caller that does arithmetic must parse them and
     * handle null, empty or non-numeric input itself.
     */
    private String sendmail_count_;
    private String sendmail_interval_;
    /**
     * The three attachment fields are set independently, so a name may be present while the file
     * or type is still null.
     */
    private String attachment_name_;
    private String attachment_file_;
    private String attachment_type_;
    private String account_id_;
    private String account_name_;
    /**
     * Answer, push and registration times are stored exactly as given, with no format enforced, so
     * ordering them as strings only works if every writer uses the same layout.
     */
    private String answer_datetime_;
    private String push_datetime_;
    private String regist_datetime_;
    private String appVersion_;
    private String item_required_;
    private String item_string_;
    /**
     * The eight select fields on these lines each pair by number with the matching field ending in
     * _Chk below, for example item_select3_ with item_select3_Chk; the class does not keep the two
     * in step.
     */
    private String item_select1_;
    private String item_select2_;
    private String item_select3_;
    private String item_select4_;
    private String item_select5_;
    private String item_select6_;
    private String item_select7_;
    private String item_select8_;
    /**
     * Each _Chk field is written only by its own setitem..._Chk setter and read only by its
     * getitem..._Chk getter.
     */
    private String item_select1_Chk;
    private String item_select2_Chk;
    private String item_select3_Chk;
    private String item_select4_Chk;
    private String item_select5_Chk;
    private String item_select6_Chk;
    private String item_select7_Chk;
    private String item_select8_Chk;
    /**
     * The three location parts are stored separately; joining them into one text is left to the
     * caller.
     */
    private String itemlocation_pref;
    private String itemlocation_city;
    private String itemlocation_town;
    private String itemMessage;
    private String map_flg;
    /**
     * The tab id is written by setTab_id, which sits between the select setters and the _Chk
     * setters rather than beside the other fields.
     */
    private String tab_id_;

    /**
     * Each setter below stores the argument reference as is, including null or an empty string,
     * and returns nothing, so calls cannot be chained.
     */
    public void setNo(String no) {
        No_ = no;
    }
    public void setCategory(String category){Category_ = category;}
    public void setEmgTel(String emgtel){EmgTel_ = emgtel;}
    public void setMember_name(String member_name){member_name_ = member_name;}
    public void setSection_name(String section_name){section_name_ = section_name;}
    public void setPref_flg(String pref_flg){pref_flg_ = pref_flg;}
    public void setAnswered(String answered){answered_ = answered;}
    public void setHistory_id(String history_id){history_id_ = history_id;}
    public void setSendmail_id(String sendmail_id){sendmail_id_ = sendmail_id;}
    public void setDisaster_id(String disaster_id){disaster_id_ = disaster_id;}
    public void setView(String view){view_ = view;}
    public void setSendmail_view(String sendmail_view){sendmail_view_ = sendmail_view;}
    public void setSendmail_kbn(String sendmail_kbn){sendmail_kbn_ = sendmail_kbn;}
    public void setSendmail_location(String sendmail_location){sendmail_location_ = sendmail_location;}
    public void setSendmail_title(String sendmail_title){sendmail_title_ = sendmail_title;}
    public void setSendmail_body(String sendmail_body){sendmail_body_ = sendmail_body;}
    public void setSendmail_count(String sendmail_count){sendmail_count_ = sendmail_count;}
    public void setSendmail_interval(String sendmail_interval){sendmail_interval_ = sendmail_interval;}
    /**
     * The attachment setters take parameters whose names differ slightly from the fields they
     * fill; only the field names are visible to callers through the getters.
     */
    public void setAttachment_name(String attchment_name){attachment_name_ = attchment_name;}
    public void setAttachment_file(String attchment_file){attachment_file_ = attchment_file;}
    public void setAttachment_type(String attchment_type){attachment_type_ = attchment_type;}
    public void setAccount_id(String account_id){account_id_ = account_id;}
    public void setAccount_name(String account_name){account_name_ = account_name;}
    public void setAnswer_datetime(String answer_datetime){answer_datetime_ = answer_datetime;}
    public void setRegist_datetime(String regist_datetime){regist_datetime_ = regist_datetime;}
    public void setPush_datetime(String push_datetime){push_datetime_ = push_datetime;}
    public void setAppVersion(String app_version){appVersion_ = app_version;}
    public void setItem_required(String item_required){item_required_ = item_required;}
    public void setItem_string(String item_string){item_string_ = item_string;}
    public void setItem_select1(String item_select1){item_select1_ = item_select1;}
    public void setItem_select2(String item_select2){item_select2_ = item_select2;}
    public void setItem_select3(String item_select3){item_select3_ = item_select3;}
    public void setItem_select4(String item_select4){item_select4_ = item_select4;}
    public void setItem_select5(String item_select5){item_select5_ = item_select5;}
    public void setItem_select6(String item_select6){item_select6_ = item_select6;}
    public void setItem_select7(String item_select7){item_select7_ = item_select7;}
    public void setItem_select8(String item_select8){item_select8_ = item_select8;}
    public void setTab_id(String tab_id){tab_id_ = tab_id;}
    /**
     * From here the setters start with a lowercase letter after set, unlike the ones above;
     * callers, and any tool that finds accessors by method name, must use these exact spellings,
     * so renaming one changes the public API.
     */
    public void setitem_select1_Chk(String chk_item_select1){item_select1_Chk = chk_item_select1;}
    public void setitem_select2_Chk(String chk_item_select2){item_select2_Chk = chk_item_select2;}
    public void setitem_select3_Chk(String chk_item_select3){item_select3_Chk = chk_item_select3;}
    public void setitem_select4_Chk(String chk_item_select4){item_select4_Chk = chk_item_select4;}
    public void setitem_select5_Chk(String chk_item_select5){item_select5_Chk = chk_item_select5;}
    public void setitem_select6_Chk(String chk_item_select6){item_select6_Chk = chk_item_select6;}
    public void setitem_select7_Chk(String chk_item_select7){item_select7_Chk = chk_item_select7;}
    public void setitem_select8_Chk(String chk_item_select8){item_select8_Chk = chk_item_select8;}
    /**
     * As with the _Chk setters, the parameter carries the trailing underscore here while the field
     * does not, the reverse of the earlier setters.
     */
    public void setitemlocation_pref(String itemlocation_pref_){itemlocation_pref = itemlocation_pref_;}
    public void setitemlocation_city(String itemlocation_city_){itemlocation_city = itemlocation_city_;}
    public void setitemlocation_town(String itemlocation_town_){itemlocation_town = itemlocation_town_;}
    public void setitemMessage(String itemMessage_){itemMessage = itemMessage_;}
    public void setmap_flg(String map_flg_){map_flg = map_flg_;}

    /**
     * Each getter returns the stored reference without a default, so a value never set comes back
     * as null rather than an empty string.
     */
    public String getNo(){return No_;}
    public String getCategory(){return Category_;}
    public String getEmgTel(){return EmgTel_;}
    public String getMember_name(){return member_name_;}
    public String getSection_name(){return section_name_;}
    public String getPref_flg(){return pref_flg_;}
    public String getAnswered(){return answered_;}
    public String getHistory_id(){return history_id_;}
    public String getSendmail_id(){return sendmail_id_;}
    public String getDisaster_id(){return disaster_id_;}
    public String getView(){return view_;}
    public String getSendmail_view(){return sendmail_view_;}
    public String getSendmail_kbn(){return sendmail_kbn_;}
    public String getSendmail_location(){return sendmail_location_;}
    public String getSendmail_title(){return sendmail_title_;}
    public String getSendmail_body(){return sendmail_body_;}
    /**
     * Returned as text; for example a stored "3" must be parsed by the caller before use as a
     * number.
     */
    public String getSendmail_count(){return sendmail_count_;}
    public String getSendmail_interval(){return sendmail_interval_;}
    public String getAttachment_name(){return attachment_name_;}
    public String getAttachment_file(){return attachment_file_;}
    public String getAttachment_type(){return attachment_type_;}
    public String getAccount_id(){return account_id_;}
    public String getAccount_name(){return account_name_;}
    public String getAnswer_datetime(){return answer_datetime_;}
    public String getPush_datetime(){return push_datetime_;}
    public String getRegist_datetime(){return regist_datetime_;}
    public String getAppVersion(){return appVersion_;}
    public String getItem_required(){return item_required_;}
    public String getItem_string(){return item_string_;}
    public String getItem_select1(){return item_select1_;}
    public String getItem_select2(){return item_select2_;}
    public String getItem_select3(){return item_select3_;}
    public String getItem_select4(){return item_select4_;}
    public String getItem_select5(){return item_select5_;}
    public String getItem_select6(){return item_select6_;}
    public String getItem_select7(){return item_select7_;}
    public String getItem_select8(){return item_select8_;}
    public String getTab_id(){return tab_id_;}
    /**
     * The _Chk getters keep the same lowercase spelling as their setters, so getitem_select1_Chk
     * pairs with setitem_select1_Chk.
     */
    public String getitem_select1_Chk(){return item_select1_Chk;}
    public String getitem_select2_Chk(){return item_select2_Chk;}
    public String getitem_select3_Chk(){return item_select3_Chk;}
    public String getitem_select4_Chk(){return item_select4_Chk;}
    public String getitem_select5_Chk(){return item_select5_Chk;}
    public String getitem_select6_Chk(){return item_select6_Chk;}
    public String getitem_select7_Chk(){return item_select7_Chk;}
    public String getitem_select8_Chk(){return item_select8_Chk;}
    public String getitemlocation_pref(){return itemlocation_pref;}
    public String getitemlocation_city(){return itemlocation_city;}
    public String getitemlocation_town(){return itemlocation_town;}
    public String getitemMessage(){return itemMessage;}
    /**
     * This getter returns the flag as a string; no mapping to a boolean is done here, so callers
     * decide which text values count as set.
     */
    public String getmap_flg(){return map_flg;}
}
