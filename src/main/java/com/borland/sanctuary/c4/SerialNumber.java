package com.borland.sanctuary.c4;

/**
 * A serial number and its key; <code>com.borland.sanctuary.lm.mgr.Serial</code> implements it.
 */
public interface SerialNumber {

	public int getHostMask();
	public boolean isPreAssigned();
	public String getSerial();
	public String getValue();
}
