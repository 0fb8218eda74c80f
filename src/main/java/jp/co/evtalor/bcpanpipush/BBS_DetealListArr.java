/*
 * Holds the details of one bulletin-board post as plain String values, so other code can fill it
 * field by field and read it back. It covers identifiers, title and body, sender name and section,
 * flags, two timestamps, one picture slot and ten numbered file slots. Each slot is five parallel
 * strings: name, MIME type, path, file and size. There is no logic: every setter stores its
 * argument as given and every getter returns the stored reference, so an unset field reads as null
 * and nothing ties related fields together.
 */
package jp.co.evtalor.bcpanpipush;

/**
 * 掲示板詳細
 *
 */
public class BBS_DetealListArr {
	
	/**
	 * Backing field for setCategory and getCategory; the trailing underscore differs from the
	 * accessor names, so search by the field name when tracing who writes it.
	 */
	private String Category_;
	/**
	 * Read and written through setNo and getNo; kept as a String, so any numeric ordering or
	 * comparison must be done by the caller after parsing.
	 */
	private String No_;
	/**
	 * Identifiers are Strings as well, so a missing value stays null rather than becoming zero,
	 * and leading zeros are kept exactly as supplied.
	 */
	private String parent_id;
	private String member_id;
	private String title;
	private String body;
	private String from_name;
	private String from_section;
	/**
	 * kbn, important and the two datetime fields are stored as raw text; nothing here checks their
	 * format, so each value is only as valid as what its setter received.
	 */
	private String kbn;
	private String bord_title;
	private String important;
	private String first_datetime;
	private String regist_datetime;
	/**
	 * Picture attachment slot of five related strings, each with its own accessor; nothing keeps
	 * them consistent, so a caller that sets only the name leaves the other four null.
	 */
	private String item_namePic;
	private String item_mimePic;
	private String item_pathPic;
	private String item_filePic;
	/**
	 * Size is text, not a number; a caller that needs it for display or comparison parses it
	 * itself and must handle null when no size was set.
	 */
	private String item_filePicSize;
	/**
	 * File slot 1 of 10; slots 2 to 10 below repeat the same five-field pattern with the slot
	 * number as suffix, and there is no array or count, so the used slots are found only by
	 * checking each one for null.
	 */
	private String item_nameFile1;
	private String item_mimeFile1;
	private String item_pathFile1;
	private String item_fileFile1;
	private String item_fileFileSize1;
	private String item_nameFile2;
	private String item_mimeFile2;
	private String item_pathFile2;
	private String item_fileFile2;
	private String item_fileFileSize2;
	private String item_nameFile3;
	private String item_mimeFile3;
	private String item_pathFile3;
	private String item_fileFile3;
	private String item_fileFileSize3;
	private String item_nameFile4;
	private String item_mimeFile4;
	private String item_pathFile4;
	private String item_fileFile4;
	private String item_fileFileSize4;
	private String item_nameFile5;
	private String item_mimeFile5;
	private String item_pathFile5;
	private String item_fileFile5;
	private String item_fileFileSize5;
	private String item_nameFile6;
	private String item_mimeFile6;
	private String item_pathFile6;
	private String item_fileFile6;
	private String item_fileFileSize6;
	private String item_nameFile7;
	private String item_mimeFile7;
	private String item_pathFile7;
	private String item_fileFile7;
	private String item_fileFileSize7;
	private String item_nameFile8;
	private String item_mimeFile8;
	private String item_pathFile8;
	private String item_fileFile8;
	private String item_fileFileSize8;
	private String item_nameFile9;
	private String item_mimeFile9;
	private String item_pathFile9;
	private String item_fileFile9;
	private String item_fileFileSize9;
	private String item_nameFile10;
	private String item_mimeFile10;
	private String item_pathFile10;
	private String item_fileFile10;
	/**
	 * Last file slot; a post with more than ten files has nowhere to put the extra ones in this
	 * class.
	 */
	private String item_fileFileSize10;
	
	 /**
	  * Stores the argument into Category_ without checks; passing null clears the field.
	  */
	 public void setCategory(String Category){
		 Category_ = Category;
     }
	 public void setNo(String No){
		 No_ = No;
     }
	 public void setParent_id(String parent_id){
		 this.parent_id = parent_id;
     }
	 public void setMember_id(String member_id){
		 this.member_id = member_id;
     }
	 /**
	  * Spelled settitle with a lower-case t, unlike the other setters, while the matching reader
	  * is getTitle; callers must use this exact spelling.
	  */
	 public void settitle(String title){
		 this.title = title;
     }
	 /**
	  * Stores the body text as-is; line breaks or markup in it reach getBody unchanged.
	  */
	 public void setBody(String body){
		 this.body = body;
     }
	 public void setFrom_name(String from_name){
		 this.from_name = from_name;
     }
	 public void setFrom_section(String from_section){
		 this.from_section = from_section;
     }
	 public void setKbn(String kbn){
		 this.kbn = kbn;
     }
	 public void setBord_title(String bord_title){
		 this.bord_title = bord_title;
     }
	 public void setImportant(String important){
		 this.important = important;
     }
	 public void setFirst_datetime(String first_datetime){
		 this.first_datetime = first_datetime;
     }
	 public void setRegist_datetime(String regist_datetime){
		 this.regist_datetime = regist_datetime;
     }
	 /**
	  * Picture-slot setters run from here through setItem_filePicSize; each writes only its own
	  * field.
	  */
	 public void setItem_namePic(String item_namePic){
		 this.item_namePic = item_namePic;
     }
	 public void setItem_mimePic(String item_mimePic){
		 this.item_mimePic = item_mimePic;
     }
	 public void setItem_pathPic(String item_pathPic){
		 this.item_pathPic = item_pathPic;
     }
	 public void setItem_filePic(String item_filePic){
		 this.item_filePic = item_filePic;
     }
	 public void setItem_filePicSize(String item_filePicSize){
		 this.item_filePicSize = item_filePicSize;
     }
	 /**
	  * Setters for file slot 1; the setters for slots 2 to 10 follow in the same name, mime, path,
	  * file, size order.
	  */
	 public void setItem_nameFile1(String item_nameFile1){
		 this.item_nameFile1 = item_nameFile1;
     }
	 public void setItem_mimeFile1(String item_mimeFile1){
		 this.item_mimeFile1 = item_mimeFile1;
     }
	 public void setItem_pathFile1(String item_pathFile1){
		 this.item_pathFile1 = item_pathFile1;
     }  
	 public void setItem_fileFile1(String item_fileFile1){
		 this.item_fileFile1 = item_fileFile1;
     }
	 public void setItem_fileFileSize1(String item_fileFileSize1){
		 this.item_fileFileSize1 = item_fileFileSize1;
     }
	 public void setItem_nameFile2(String item_nameFile2){
		 this.item_nameFile2 = item_nameFile2;
     }
	 public void setItem_mimeFile2(String item_mimeFile2){
		 this.item_mimeFile2 = item_mimeFile2;
     }
	 public void setItem_pathFile2(String item_pathFile2){
		 this.item_pathFile2 = item_pathFile2;
     }
	 public void setItem_fileFile2(String item_fileFile2){
		 this.item_fileFile2 = item_fileFile2;
     }
	 public void setItem_fileFileSize2(String item_fileFileSize2){
		 this.item_fileFileSize2 = item_fileFileSize2;
     }
	 public void setItem_nameFile3(String item_nameFile3){
		 this.item_nameFile3 = item_nameFile3;
     }
	 public void setItem_mimeFile3(String item_mimeFile3){
		 this.item_mimeFile3 = item_mimeFile3;
     }
	 public void setItem_pathFile3(String item_pathFile3){
		 this.item_pathFile3 = item_pathFile3;
     }
	 public void setItem_fileFile3(String item_fileFile3){
		 this.item_fileFile3 = item_fileFile3;
     }
	 public void setItem_fileFileSize3(String item_fileFileSize3){
		 this.item_fileFileSize3 = item_fileFileSize3;
     }
	 public void setItem_nameFile4(String item_nameFile4){
		 this.item_nameFile4 = item_nameFile4;
     }
	 public void setItem_mimeFile4(String item_mimeFile4){
		 this.item_mimeFile4 = item_mimeFile4;
     }
	 public void setItem_pathFile4(String item_pathFile4){
		 this.item_pathFile4 = item_pathFile4;
     }
	 public void setItem_fileFile4(String item_fileFile4){
		 this.item_fileFile4 = item_fileFile4;
     }
	 public void setItem_fileFileSize4(String item_fileFileSize4){
		 this.item_fileFileSize4 = item_fileFileSize4;
     }
	 public void setItem_nameFile5(String item_nameFile5){
		 this.item_nameFile5 = item_nameFile5;
     }
	 public void setItem_mimeFile5(String item_mimeFile5){
		 this.item_mimeFile5 = item_mimeFile5;
     }
	 public void setItem_pathFile5(String item_pathFile5){
		 this.item_pathFile5 = item_pathFile5;
     }
	 public void setItem_fileFile5(String item_fileFile5){
		 this.item_fileFile5 = item_fileFile5;
     }
	 public void setItem_fileFileSize5(String item_fileFileSize5){
		 this.item_fileFileSize5 = item_fileFileSize5;
     }
	 public void setItem_nameFile6(String item_nameFile6){
		 this.item_nameFile6 = item_nameFile6;
     }
	 public void setItem_mimeFile6(String item_mimeFile6){
		 this.item_mimeFile6 = item_mimeFile6;
     }
	 public void setItem_pathFile6(String item_pathFile6){
		 this.item_pathFile6 = item_pathFile6;
     }
	 public void setItem_fileFile6(String item_fileFile6){
		 this.item_fileFile6 = item_fileFile6;
     }
	 public void setItem_fileFileSize6(String item_fileFileSize6){
		 this.item_fileFileSize6 = item_fileFileSize6;
     }
	 public void setItem_nameFile7(String item_nameFile7){
		 this.item_nameFile7 = item_nameFile7;
     }
	 public void setItem_mimeFile7(String item_mimeFile7){
		 this.item_mimeFile7 = item_mimeFile7;
     }
	 public void setItem_pathFile7(String item_pathFile7){
		 this.item_pathFile7 = item_pathFile7;
     }
	 public void setItem_fileFile7(String item_fileFile7){
		 this.item_fileFile7 = item_fileFile7;
     }
	 public void setItem_fileFileSize7(String item_fileFileSize7){
		 this.item_fileFileSize7 = item_fileFileSize7;
     }
	 public void setItem_nameFile8(String item_nameFile8){
		 this.item_nameFile8 = item_nameFile8;
     }
	 public void setItem_mimeFile8(String item_mimeFile8){
		 this.item_mimeFile8 = item_mimeFile8;
     }
	 public void setItem_pathFile8(String item_pathFile8){
		 this.item_pathFile8 = item_pathFile8;
     }
	 public void setItem_fileFile8(String item_fileFile8){
		 this.item_fileFile8 = item_fileFile8;
     }
	 public void setItem_fileFileSize8(String item_fileFileSize8){
		 this.item_fileFileSize8 = item_fileFileSize8;
     }
	 public void setItem_nameFile9(String item_nameFile9){
		 this.item_nameFile9 = item_nameFile9;
     }
	 public void setItem_mimeFile9(String item_mimeFile9){
		 this.item_mimeFile9 = item_mimeFile9;
     }
	 public void setItem_pathFile9(String item_pathFile9){
		 this.item_pathFile9 = item_pathFile9;
     }
	 public void setItem_fileFile9(String item_fileFile9){
		 this.item_fileFile9 = item_fileFile9;
     }
	 public void setItem_fileFileSize9(String item_fileFileSize9){
		 this.item_fileFileSize9 = item_fileFileSize9;
     }
	 /**
	  * Slot 10 setters end the setter block; there is no bulk setter, so clearing a post's
	  * attachments means calling each setter with null.
	  */
	 public void setItem_nameFile10(String item_nameFile10){
		 this.item_nameFile10 = item_nameFile10;
     }
	 public void setItem_mimeFile10(String item_mimeFile10){
		 this.item_mimeFile10 = item_mimeFile10;
     }
	 public void setItem_pathFile10(String item_pathFile10){
		 this.item_pathFile10 = item_pathFile10;
     }
	 public void setItem_fileFile10(String item_fileFile10){
		 this.item_fileFile10 = item_fileFile10;
     }
	 public void setItem_fileFileSize10(String item_fileFileSize10){
		 this.item_fileFileSize10 = item_fileFileSize10;
     }
    
	 /**
	  * Getters start here and return the stored reference; none substitutes a default, so callers
	  * should expect null for any field never set.
	  */
	 public String getCategory(){
	     return Category_;
	 }
	 public String getNo(){
	     return No_;
	 }
	 public String getParent_id(){
	     return parent_id;
	 }  
	 public String getMember_id(){
	     return member_id;
	 }
	 /**
	  * Returns the value written through settitle.
	  */
	 public String getTitle(){
	     return title;
	 }
	 public String getBody(){
	     return body;
	 }
	 public String getFrom_name(){
	     return from_name;
	 }
	 public String getFrom_section(){
	     return from_section;
	 }
	 public String getKbn(){
	     return kbn;
	 }
	 public String getBord_title(){
	     return bord_title;
	 }
	 public String getImportant(){
	     return important;
	 }
	 public String getFirst_datetime(){
	     return first_datetime;
	 }
	 public String getRegist_datetime(){
	     return regist_datetime;
	 }
	 /**
	  * Picture-slot getters, returning the five values in the same order as their setters.
	  */
	 public String getItem_namePic(){
	     return item_namePic;
	 }
	 public String getItem_mimePic(){
	     return item_mimePic;
	 }
	 public String getItem_pathPic(){
	     return item_pathPic;
	 }
	 public String getItem_filePic(){
	     return item_filePic;
	 }
	 public String getItem_filePicSize(){
	     return item_filePicSize;
	 }
	 /**
	  * File-slot getters list fileFile before pathFile, an order that differs from the setters;
	  * the fields returned are the same.
	  */
	 public String getItem_nameFile1(){
	     return item_nameFile1;
	 }
	 public String getItem_mimeFile1(){
	     return item_mimeFile1;
	 }
	 public String getItem_fileFile1(){
	     return item_fileFile1;
	 }
	 public String getItem_pathFile1(){
	     return item_pathFile1;
	 }
	 public String getItem_fileFileSize1(){
	     return item_fileFileSize1;
	 }
	 public String getItem_nameFile2(){
	     return item_nameFile2;
	 }
	 public String getItem_mimeFile2(){
	     return item_mimeFile2;
	 }
	 public String getItem_fileFile2(){
	     return item_fileFile2;
	 }
	 public String getItem_pathFile2(){
	     return item_pathFile2;
	 }
	 public String getItem_fileFileSize2(){
	     return item_fileFileSize2;
	 }
	 public String getItem_nameFile3(){
	     return item_nameFile3;
	 }
	 public String getItem_mimeFile3(){
	     return item_mimeFile3;
	 }
	 public String getItem_fileFile3(){
	     return item_fileFile3;
	 }
	 public String getItem_pathFile3(){
	     return item_pathFile3;
	 }
	 public String getItem_fileFileSize3(){
	     return item_fileFileSize3;
	 }
	 public String getItem_nameFile4(){
	     return item_nameFile4;
	 }
	 public String getItem_mimeFile4(){
	     return item_mimeFile4;
	 }
	 public String getItem_fileFile4(){
	     return item_fileFile4;
	 }
	 public String getItem_pathFile4(){
	     return item_pathFile4;
	 }
	 public String getItem_fileFileSize4(){
	     return item_fileFileSize4;
	 }
	 public String getItem_nameFile5(){
	     return item_nameFile5;
	 }
	 public String getItem_mimeFile5(){
	     return item_mimeFile5;
	 }
	 public String getItem_fileFile5(){
	     return item_fileFile5;
	 }
	 public String getItem_pathFile5(){
	     return item_pathFile5;
	 }
	 public String getItem_fileFileSize5(){
	     return item_fileFileSize5;
	 }
	 public String getItem_nameFile6(){
	     return item_nameFile6;
	 }
	 public String getItem_mimeFile6(){
	     return item_mimeFile6;
	 }
	 public String getItem_fileFile6(){
	     return item_fileFile6;
	 }
	 public String getItem_pathFile6(){
	     return item_pathFile6;
	 }
	 public String getItem_fileFileSize6(){
	     return item_fileFileSize6;
	 }
	 public String getItem_nameFile7(){
	     return item_nameFile7;
	 }
	 public String getItem_mimeFile7(){
	     return item_mimeFile7;
	 }
	 public String getItem_fileFile7(){
	     return item_fileFile7;
	 }
	 public String getItem_pathFile7(){
	     return item_pathFile7;
	 }
	 public String getItem_fileFileSize7(){
	     return item_fileFileSize7;
	 }
	 public String getItem_nameFile8(){
	     return item_nameFile8;
	 }
	 public String getItem_mimeFile8(){
	     return item_mimeFile8;
	 }
	 public String getItem_fileFile8(){
	     return item_fileFile8;
	 }
	 public String getItem_pathFile8(){
	     return item_pathFile8;
	 }
	 public String getItem_fileFileSize8(){
	     return item_fileFileSize8;
	 }
	 public String getItem_nameFile9(){
	     return item_nameFile9;
	 }
	 public String getItem_mimeFile9(){
	     return item_mimeFile9;
	 }
	 public String getItem_fileFile9(){
	     return item_fileFile9;
	 }
	 public String getItem_pathFile9(){
	     return item_pathFile9;
	 }
	 public String getItem_fileFileSize9(){
	     return item_fileFileSize9;
	 }
	 public String getItem_nameFile10(){
	     return item_nameFile10;
	 }
	 public String getItem_mimeFile10(){
	     return item_mimeFile10;
	 }
	 public String getItem_fileFile10(){
	     return item_fileFile10;
	 }
	 public String getItem_pathFile10(){
	     return item_pathFile10;
	 }
	 /**
	  * Last getter; a caller reading all attachments walks slots 1 to 10 through these numbered
	  * getters, since no indexed accessor exists.
	  */
	 public String getItem_fileFileSize10(){
	     return item_fileFileSize10;
	 }

}
