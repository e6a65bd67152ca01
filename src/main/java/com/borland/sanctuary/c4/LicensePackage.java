package com.borland.sanctuary.c4;

/**
 * A licence slip; <code>com.borland.sanctuary.lm.mgr.SignedSlip</code> implements it.
 */
public interface LicensePackage {

	public boolean verify() throws SanctException;
	public String getEnvelopeValue(String propName);
	public String getOwnerFirstName();
	public String getOwnerLastName();
	public String getLicensedCompany();
	public String getSerialNumber();
	public long getSessionLock();
	public String getPackageTitle();
	public Product[] getProductLicenses();
}
