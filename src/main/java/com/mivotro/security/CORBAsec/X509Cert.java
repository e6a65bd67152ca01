/*
 * Declares the certificate view exchanged as a CORBA valuetype: names, DER bytes, serial number,
 * digests, extensions, validity as int values and a trust-point flag; X509CertWrapper implements
 * it over a platform certificate.
 */
package com.mivotro.security.CORBAsec;

/** 
 *	Generated from valuetype "X509Cert"
 */

public interface X509Cert
	extends org.omg.CORBA.portable.ValueBase
{
	public abstract byte[] getSignatureAlgorithm();

	public abstract String getIssuerDN();

	public abstract String getSubjectDN();

	public abstract byte[] getDER();

	public abstract byte[] getSerialNumber();

	public abstract byte[] getHash(com.mivotro.security.CORBAsec.HashAlgorithm halg);

	public abstract com.mivotro.security.CORBAsec.X509CertExtension[] getExtensions();

	public abstract boolean isValid(org.omg.CORBA.IntHolder validityPeriod);

	public abstract int startDate();

	public abstract int endDate();

	public abstract boolean isTrustpoint();

}
