// Stand-in for the vendor licensing client's HeartbeatListener (no registry
// serves that library).
package com.sellevia.flexlm;

public interface HeartbeatListener {

	public void reconnectAttempted(HeartbeatEvent e);

	public void reconnectSucceeded(HeartbeatEvent e);

	public void reconnectFailed(HeartbeatEvent e);
}
