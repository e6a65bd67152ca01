package com.borland.sanctuary.c4;

/**
 * One licensed product of the store;
 * <code>com.borland.sanctuary.lm.mgr.OrderedProductInfo</code> implements it.
 */
public interface Product {

	public String getTitle();
	public int getProductId();
	public String getProductIdLabel();
	public int getSkuId();
	public String getSkuLabel();
	public int getPlatformId();
	public String getPlatformName();

	public boolean isTerm();
	public boolean isTrial();
	public int getTermTypeId();
	public int getDaysLeft();
	public long getBorrowedMillisLeft();
	public void setLicense(NetworkedLicense license);
	public int getLserverStatus();
	public int getLserverType();

	public boolean isBeliseInfo();
	public boolean isFlexlmInfo();
	public boolean isEnterpriseInfo();
	public boolean isTemporary();
	public boolean isNaggy();
	public boolean isEnabled();
	public void setEnabled(boolean flag);
	public boolean isExportable();

	public String getSerialNo();
	public String getKey();
	public String getStandardAttributeValue(String attrName);
	public String[] getStandardKeys();
	public String getCustomAttributeValue(String attrName);
	public void setCustomAttribute(String name, String value);
	public boolean descendantOf(Product product);
}
