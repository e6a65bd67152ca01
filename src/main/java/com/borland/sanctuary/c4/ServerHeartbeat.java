package com.borland.sanctuary.c4;

/**
 * The heartbeat state of a networked licence; <code>el.LicenseProxy</code> implements it.
 */
public interface ServerHeartbeat {

	public long getGracePeriodLeft();
}
