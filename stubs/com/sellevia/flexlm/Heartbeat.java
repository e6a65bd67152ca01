// Stand-in for the vendor licensing client's Heartbeat (no registry serves that
// library): tells whether a checked-out licence is still held.
package com.sellevia.flexlm;

public class Heartbeat {

	private License license;

	Heartbeat(License license) {
		this.license = license;
	}

	public void setHeartbeatInterval(int seconds) {
	}

	/**
	 * @return 0 while the licence is held, else -1
	 */
	public int sendHeartbeat() {
		return license.isCheckedOut() ? 0 : -1;
	}
}
