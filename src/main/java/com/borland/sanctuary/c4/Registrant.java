package com.borland.sanctuary.c4;

import java.util.Hashtable;

/**
 * The registered user; <code>com.borland.sanctuary.lm.mgr.UserInfo</code> implements it.
 */
public interface Registrant {

	public String getFirstName();
	public String getLastName();
	public String getCompany();
	public String getUserId();
	public String getPwd();
	public String getEmail();
	public Hashtable getValues();
	public void clear();
	public String getValue(String name);
	public boolean getBooleanValue(String name);
	public void setValue(String name, String value);
	public void setValue(String name, boolean value);
}
