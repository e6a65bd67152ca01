// Stand-in for the vendor licensing client's VendorInfo (no registry serves that
// library): the vendor's name and public keys that licence lines are checked with.
package com.sellevia.flexlm;

import java.security.PublicKey;

public abstract class VendorInfo {

	public VendorInfo() throws FlexlmException {
	}

	public abstract String getVendorName();

	/**
	 * @param type 2, 3 or 4: the key strength of the signatures
	 */
	public abstract PublicKey getPublicKey(int type);

	public int getDefaultStrength() {
		return 2;
	}
}
