package com.borland.sanctuary.el;

import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.ServerHeartbeat;

/**
 * Receives the events of a networked licence from <code>LicenseProxy</code>
 * and <code>HeartbeatTimer</code>: -1 = error, 0 = connected, 2 = connection
 * lost, 5 = timer start (a return of 1 vetoes it), 10 = checked in,
 * 15 = grace period used up, 16 = licence id changed.
 */
public interface SanctHandler
{
  public int handleEvent(int licenseStatus, NetworkedLicense info, ServerHeartbeat heartbeatInfo);
}
