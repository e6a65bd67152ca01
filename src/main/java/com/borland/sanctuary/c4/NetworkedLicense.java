package com.borland.sanctuary.c4;

/**
 * A licence held on a licence server; implemented by
 * <code>el.LicenseProxy</code>, <code>el.flexlm.FlexlmLicense</code> and
 * <code>license.client.LicenseClient</code>.
 */
public interface NetworkedLicense {

	public void setLicenseId(long licenseId);
	public long getLicenseId();
	public void setImprintId(long imprintId);
	public void setProductInfo(Product productInfo);
	public Product getProductInfo();

	public void setHost(String host);
	public void setPort(int port);
	public void setBackup(String host, int port);
	public void setCoUserName(String userName);
	public void setCoHostName(String hostName);
	public String getCoUserName();
	public String getCoHostName();

	public int checkout();
	public int borrow(long minutes, String user);
	public int borrow(long minutes);
	public int heartbeat();
	public int checkin();

	public int getBorrowingType();
	public long getBorrowingLimit();
	public long getBorrowingLeft();
	public int getErrorCode();
	public String getErrorMessage();
}
