package com.borland.sanctuary.c4;

/**
 * Receives the events of a networked licence.
 */
public interface EventHandler {

	public int handleEvent(int lserverStatus, NetworkedLicense info, ServerHeartbeat heartbeatInfo, int previousStatus);
}
