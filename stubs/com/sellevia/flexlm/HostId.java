// Stand-in for the vendor licensing client's HostId (no registry serves that
// library): the host id text of a SERVER or HOSTID entry.
package com.sellevia.flexlm;

public class HostId {

	private String id;

	private HostId(String id) {
		this.id = id;
	}

	public static HostId parseHostId(String text, VendorInfo vInfo) {
		return new HostId(text);
	}

	public String toString() {
		return id;
	}
}
