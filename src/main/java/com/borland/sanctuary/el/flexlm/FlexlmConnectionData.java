/*
 * Supplies the user, host and heartbeat hooks that a FLEXlm License needs. FlexlmLicense.checkout
 * builds one of these for each License it creates, and FlexlmLicense.heartbeat pings through
 * sendHeartbeat. The Heartbeat arrives through initHeartbeat, which must run before sendHeartbeat,
 * or that call throws a NullPointerException.
 */
package com.borland.sanctuary.el.flexlm;

import com.sellevia.flexlm.ConnectionDataAdapter;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.Heartbeat;
import com.sellevia.flexlm.HeartbeatEvent;
import com.sellevia.flexlm.HeartbeatListener;

import java.net.InetAddress;
import java.net.UnknownHostException;

class FlexlmConnectionData
    extends ConnectionDataAdapter
    implements HeartbeatListener {

  private String userName;
  private String hostName;

  private Heartbeat heartbeat;

  public FlexlmConnectionData(String userName, String hostName) {
    this.userName = userName;
    this.hostName = hostName;
  }

  public String getUsername() {
    return this.userName;
  }

  /**
   * An explicit host name wins. Otherwise the local host name is looked up on each call, and null
   * is returned if that lookup fails.
   */
  public String getHostname() {
    String result = null;
    if (this.hostName != null) {
      result = this.hostName;
    } else {
      InetAddress addr = null;
      try {
        addr = InetAddress.getLocalHost();
      } catch (UnknownHostException uhe) {
      }
      if (addr != null) {
        result = addr.getHostName();
      }
    }
    return result;
  }

  public String getDisplay() {
    return "JavaDisplay";
  }

  public int getServerTimeout() {
    return 20;
  }

  public void initHeartbeat(Heartbeat heartbeat) throws FlexlmException {
    this.heartbeat = heartbeat;
    //we do the heartbeat on demand, not with a separate thread
    this.heartbeat.setHeartbeatInterval(0);
  }

  public void reconnectAttempted(HeartbeatEvent heartBeatEvent) {}

  public void reconnectSucceeded(HeartbeatEvent heartBeatEvent) {}

  public void reconnectFailed(HeartbeatEvent heartBeatEvent) {}

  /**
   * Passes back the library's reply unchanged; FlexlmLicense.heartbeat treats only 0 as success.
   */
  public int sendHeartbeat() {
    return this.heartbeat.sendHeartbeat();
  }

}
