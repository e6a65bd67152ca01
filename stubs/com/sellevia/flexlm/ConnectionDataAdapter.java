// Stand-in for the vendor licensing client's ConnectionDataAdapter (no registry
// serves that library): who asks for a licence, and the heartbeat set-up.
package com.sellevia.flexlm;

public class ConnectionDataAdapter {

	public String getUsername() {
		return System.getProperty("user.name");
	}

	public String getHostname() {
		return "localhost";
	}

	public String getDisplay() {
		return "";
	}

	/**
	 * @return seconds to wait for a licence server
	 */
	public int getServerTimeout() {
		return 20;
	}

	public void initHeartbeat(Heartbeat heartbeat) throws FlexlmException {
	}
}
