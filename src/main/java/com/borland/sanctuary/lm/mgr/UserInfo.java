/*
 * Stores a registrant's details as strings in the inherited values table, under the short keys
 * declared here. The getters read the table by key and yield null when a key has no entry. rights
 * and the two public booleans live outside the table.
 */
package com.borland.sanctuary.lm.mgr;

import com.borland.sanctuary.c4.Registrant;

import java.util.Hashtable;

/**
 * This class implements <code>com.borland.sanctuary.c4.Registrant</code> which is
 * an Sanctuary API interface.
 *
 * @see com.borland.sanctuary.c4.Registrant
 */
public class UserInfo extends Info implements Registrant {

	/**
	 * Getters exist only for FNAME, LNAME, COMPANY, USERID, PWD and EMAIL. The other keys are read
	 * only through getValues.
	 */
	public static String FNAME = "fn";
	public static String LNAME = "ln";
	public static String COMPANY = "co";
	public static String USERID = "uid";
	public static String PWD = "pw";
	public static String EMAIL = "em";
	public static String MEMBER = "mb";
	public static String JOBTITLE = "jt";
	public static String PHONE = "ph";
	public static String FAX = "fx";
	public static String ADDRESS = "ad";
	public static String CITY = "ct";
	public static String STATE = "st";
	public static String REGION = "rg";
	public static String POSTALCODE = "zip";
	public static String COUNTRY = "ctr";
	public static String LOCALE = "lo";
	public static String CONTACT_BY_EMAIL = "cbe";
	public static String CONTACT_BY_PHONE = "cbp";
	public static String CONTACT_BY_FAX = "cbf";
	public static String CONTACT_BY_POSTAL = "cbm";
	public static String COMMUNITY_NEWS = "cnn";

	/**
	 * Kept outside values, so clear leaves it and both booleans unchanged.
	 */
	private int rights;
	public boolean anonymous = false;
	public boolean storePwd = false;

	public UserInfo(){

	}

	public UserInfo(String fname, String lname, String company){
		setValue(FNAME,fname);
		setValue(LNAME,lname);
		setValue(COMPANY,company);
	}

	public String getFirstName(){
		return (String)values.get(FNAME);
	}
	
	public String getLastName(){
		return (String)values.get(LNAME);
	}
	
	public String getCompany(){
		return (String)values.get(COMPANY);
	}
	
	public String getUserId(){
		return (String)values.get(USERID);
	}
	
	public String getPwd(){
		return (String)values.get(PWD);
	}
	
	public String getEmail(){
		return (String)values.get(EMAIL);
	}
	
	public int getRights(){
		return rights;
	}

	public void setRights(int userRights){
		rights = userRights;	
	}

	/**
	 * Returns the live table, so changes made by the caller alter this object.
	 */
	public Hashtable getValues(){
		return values;
	}

	/**
	 * Removes only the table entries.
	 */
	public void clear(){
		values.clear();
	}
}
