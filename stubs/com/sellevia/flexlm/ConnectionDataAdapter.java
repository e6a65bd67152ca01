// Stand-in for the vendor licensing client's ConnectionDataAdapter (no registry
// serves that library): who asks for a licence, and the heartbeat set-up.
package com.sellevia.flexlm;

public abstract class ConnectionDataAdapter {

	public abstract String getUsername();

	public abstract String getHostname();

	public abstract String getDisplay();

	/**
	 * @return seconds to wait for a licence server
	 */
	public abstract int getServerTimeout();

	public abstract void initHeartbeat(Heartbeat heartbeat) throws FlexlmException;
}
