// Stand-in for the vendor licensing client's HeartbeatEvent (no registry serves
// that library): a reconnection attempt of a heartbeat.
package com.sellevia.flexlm;

import java.util.EventObject;

public class HeartbeatEvent extends EventObject {

	public HeartbeatEvent(Object source) {
		super(source);
	}
}
