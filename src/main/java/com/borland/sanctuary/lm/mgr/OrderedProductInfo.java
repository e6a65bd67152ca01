package com.borland.sanctuary.lm.mgr;

import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.util.NumberParser;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Ordered Product Information of a product instance. This structure
 * contains standard and custom product attributes, last used times,
 * transient status, expiration data and borrowing data.
 *
 */
public class OrderedProductInfo implements Product
{

	private static final String defaultKeyA = "";
	private static final String defaultKeyB = "";
	private static final String defaultKeyC = "";
	private BorrowRecord borrower;
	private NetworkedLicense license;

	private boolean clockValid;
	/**
	 * Latest known timestamp of product use
	 */
	private long lastUsed;

	// standard and custom attributes
	protected TreeMap standardAttributes;
	protected TreeMap customAttributes;

	protected OrderedProductInfo(TreeMap sMap, TreeMap cMap)
	{
		if (sMap != null)
		{
			standardAttributes = sMap;
		}
		else
		{
			standardAttributes = new TreeMap();
		}
		if (cMap != null)
		{
			customAttributes = cMap;
		}
		else
		{
			customAttributes = new TreeMap();
		}
		clockValid = true;
	}

	private int getStandardInt(String name)
	{
		return NumberParser.parseInt((String) standardAttributes.get(name));
	}

	private long getStandardLong(String name)
	{
		return NumberParser.parseLong((String) standardAttributes.get(name));
	}

	private String getStandardValue(String name)
	{
		return (String) standardAttributes.get(name);
	}

	private String getStandardLabel(String name)
	{
		return getStandardValue(name + "_label");
	}

	public String getTitle()
	{
		return getStandardValue("title");
	}

	public String getProduct()
	{
		return getStandardValue("product");
	}

	public String getVersion()
	{
		return getStandardValue("version");
	}

	public String getSku()
	{
		return getStandardValue("");
	}

	public int getProductId()
	{
		return getStandardInt("productid");
	}

	public String getProductIdLabel()
	{
		return getStandardLabel("productid");
	}

	public int getSkuId()
	{
		return getStandardInt("productsku");
	}

	public String getSkuLabel()
	{
		String sl = getStandardLabel("productsku");
		if ((sl == null) || (sl.trim().length() == 0))
		{
			sl = getAltSkuLabel();
		}
		return sl == null ? "" : sl;
	}

	public int getPlatformId()
	{
		return getStandardInt("platform");
	}

	public String getPlatformName()
	{
		return getStandardLabel("platform");
	}

	public int getHostBits()
	{
		return getStandardInt("hostbits");
	}

	public boolean isTerm()
	{
		return getStandardInt("termtype") > 0;
	}

	public boolean isTrial()
	{
		return getStandardInt("trial") > 0;
	}

	public int getTermTypeId()
	{
		return getStandardInt("termtype");
	}

	public String getTermTypeLabel()
	{
		return getStandardLabel("termtype");
	}

	public boolean isInternalOnly()
	{
		return getStandardInt("internaluse") > 0;
	}

	public boolean isUpgrade()
	{
		return getStandardInt("upgrade") > 0;
	}

	public boolean isNonCommercial()
	{
		if (isBeta())
		{
			return true;
		}
		return getStandardInt("noncommercial") > 0;
	}

	public boolean isBeta()
	{
		return getStandardInt("beta") > 0;
	}

	public String getNonCommercialLabel()
	{
		return getStandardLabel("noncommercial");
	}

	public long getExpDays()
	{
		return getStandardLong("xpdays");
	}

	public long getExpDate()
	{
		return getStandardLong("xpdate");
	}

	public long getDateCreated()
	{
		return NumberParser.parseLong((String) getCustomAttributeValue(""));
	}

	private void storeLastUsedTime(long value)
	{
		if (borrower != null)
		{
			borrower.setStartTime(value);
		}
		setCustomAttribute("", Long.toString(value));
	}

	private long readLastUsedTime()
	{
		long result = 0;
		if (borrower != null)
		{
			result = borrower.getStartTime();
		}
		else
		{
			result = NumberParser.parseLongOr(
					(String) getCustomAttributeValue(""), result);
		}
		return result;
	}

	private void storeBorrowerTime(long value)
	{
		if (borrower != null)
		{
			borrower.setSeed(value);
		}
		setCustomAttribute("", Long.toString(value));
	}

	public void setLastUsed(boolean forced)
	{
		// check if clock' s been reverted
		if (!clockValid && ((getTermTypeId() != 7)))
		{
			return;
		}
		// update up to current date
		lastUsed = Math.max(System.currentTimeMillis(), lastUsed);
		if ((forced) || (readLastUsedTime() <= 0))
		{
			storeLastUsedTime(lastUsed);
		}
		storeBorrowerTime(lastUsed);
	}

	public void setLastUsed()
	{
		setLastUsed(false);
	}

	private long readBorrowerTime()
	{
		long result = 0;
		if (borrower != null)
		{
			result = borrower.getSeed();
		}
		else
		{
			result = NumberParser.parseLongOr(
					(String) getCustomAttributeValue(""), result);
		}
		return result;
	}

	public boolean isClockReverted()
	{
		long lastUsed = readBorrowerTime();
		return lastUsed - 24 * 60 * 60 * 1000 > System.currentTimeMillis();
	}

	public int getDaysLeft()
	{
		long currentValue = System.currentTimeMillis();
		long lastValue = clockValid ? currentValue : readBorrowerTime();
		// default limit to maximum
		int value = Integer.MAX_VALUE;
		long add = 0;
		switch (getTermTypeId())
		{
			case 7:
				// borrowed
				value = (int) (getBorrowedMillisLeft() / (24L * 60L * 60L * 1000L));
				break;
			case 1: // expire date
				add = getDateCreated();
				// creation date lies more than a day in the future
				if ((add > 0) && (add > currentValue + (24L * 60L * 60L * 1000L)))
				{
					return 0;
				}
				value = (int) ((getExpDate() - lastValue) /
						(24L * 60L * 60L * 1000L));
				break;
			case 3: // period & activation
			case 2: // period
				if (readLastUsedTime() == 0)
				{
					add = getExpDays();
				}
				else
				{
					add = getExpDays() - lastValue + (long) readLastUsedTime();
				}
				value = (int) (add / (24 * 60 * 60 * 1000));
				break;
		}
		// low value limited to zero
		value = Math.max(0, value);
		return value;
	}

	/**
	 * Gets the borrow record of a borrowed product.
	 *
	 */
	public BorrowRecord getBorrower()
	{
		return borrower;
	}

	/**
	 * Gets the license the product is borrowed under.
	 *
	 */
	public NetworkedLicense getLicense()
	{
		return license;
	}

	/**
	 * Provides BorrowRecord for a borrowed product. May be {@code null} if not borrowed.
	 *
	 * @param record  borrowing record from the corresponding slip. {@code null} means not borrowed.
	 */
	public void setBorrower(BorrowRecord record)
	{
		borrower = record;
	}

	/**
	 * Keeps the license a user borrowed this product under.
	 */
	public void setLicense(NetworkedLicense license)
	{
		this.license = license;
	}

	public void changeBorrower(NetworkedLicense info)
	{
		if (borrower != null)
		{
			borrower.setUserName(info.getCoUserName());
			borrower.setLicenseIdentifier(info.getLicenseId());
			borrower.setMaxInstalls(info.getBorrowingType());
			borrower.setSpan(info.getBorrowingLimit());
		}
	}

	public long getBorrowedMillisLeft()
	{
		if ((borrower == null) || (getTermTypeId() != 7))
		{
			return 0L;
		}
		long span = borrower.getSpan();
		if (span == 0)
		{
			return 0L;
		}
		long startTime = Math.max(0, readLastUsedTime());
		// at least it was used during this session, use current time as top limit
		lastUsed = Math.max(System.currentTimeMillis(), lastUsed);
		// borrowed seeds should never be less than current time
		long currentTime = Math.max(lastUsed, readBorrowerTime());
		if (getLserverStatus() != 0)
		{
			// ignore software time if lserver signed an error for it
			startTime = 0L;
			currentTime = 0;
		}
		return Math.max(0, span - (currentTime - startTime));
	}

	boolean isFlagSet()
	{
		return getStandardInt("") > 0;
	}

	public void setTransient(boolean flag)
	{
		standardAttributes.put("", flag ? "1" : "0");
	}

	public int getLserverStatus()
	{
		return NumberParser.parseIntOr((String) getCustomAttributeValue(""),
				0);
	}

	public void setLserverStatus(int status)
	{
		setCustomAttribute("", Integer.toString(status));
	}

	public int getLserverType()
	{
		return NumberParser.parseIntOr((String) getCustomAttributeValue("styp"),
				-1);
	}

	public boolean isBeliseInfo()
	{
		return getLserverType() == 0;
	}

	public boolean isFlexlmInfo()
	{
		return getLserverType() == 1;
	}

	public boolean isEnterpriseInfo()
	{
		return getLserverType() != -1;
	}

	public int getLicenseType()
	{
		return NumberParser.parseIntOr((String) getCustomAttributeValue("ltyp"),
				-1);
	}

	public int getPoolVersion()
	{
		return NumberParser.parseIntOr((String) getCustomAttributeValue("pver"),
				0);
	}

	String getCustomFlag()
	{
		return getCustomAttributeValue("");
	}

	public int getDeploymentType()
	{
		return NumberParser.parseIntOr((String) getCustomAttributeValue("dploy"),
				0);
	}

	public String getAltProductLabel()
	{
		return getCustomAttributeValue("altlabel");
	}

	public String getAltSkuLabel()
	{
		return getCustomAttributeValue("altskulabel");
	}

	void resetClockCheck()
	{
		lastUsed = readBorrowerTime();
		clockValid = (System.currentTimeMillis() +
				24 * 60 * 60 * 1000) > lastUsed;
	}

	public boolean isTemporary()
	{
		return getStandardInt("templicense") > 0;
	}

	public boolean isNaggy()
	{
		return getStandardInt("naggy") > 0;
	}

	public boolean isEnabled()
	{
		String value = getCustomAttributeValue("");
		return (value == null) || value.equals("");
	}

	public void setEnabled(boolean flag)
	{
		setCustomAttribute("", flag ? "" : "");
	}

	public boolean isExportable()
	{
		return getStandardInt("exportable") > 0;
	}

	public String getSerialNo()
	{
		return getStandardValue("serialno");
	}

	public String getKey()
	{
		return getStandardValue("key");
	}

	// implemented acording to 'Product' interface:
	/**
	 * Returns the standard attribute value.
	 */
	public String getStandardAttributeValue(String attrName)
	{
		return (String) standardAttributes.get(attrName);
	}

	/**
	 * Returns the custom attribute value.
	 */
	public String getCustomAttributeValue(String attrName)
	{
		return (String) customAttributes.get(attrName);
	}

	/**
	 * Returns the Iterator over standard attribute names.
	 */
	Iterator standardKeyIterator()
	{
		return standardAttributes.keySet().iterator();
	}

	/**
	 * Returns the Iterator over custom attribute names.
	 */
	Iterator customKeyIterator()
	{
		return customAttributes.keySet().iterator();
	}

	/**
	 * The amount of standard attributes.
	 * <p/>
	 * @return value
	 */
	public int getStandardSize()
	{
		return standardAttributes.size();
	}

	/**
	 * Returns the amount of custom attributes.
	 * <p/>
	 * @return value
	 */
	public int getCustomSize()
	{
		return customAttributes.size();
	}

	/**
	 * Returns the custom keys map.
	 * <p/>
	 * @return value
	 */
	public TreeMap getCustomMap()
	{
		return customAttributes;
	}

	/**
	 * Returns the standard keys map.
	 * <p/>
	 * @return value
	 */
	public TreeMap getStandardMap()
	{
		return standardAttributes;
	}

	/**
	 * Returns the list of the standard attribute names.
	 * <p/>
	 * @return the array of names
	 */
	public String[] getStandardKeys()
	{
		return (String[]) standardAttributes.keySet().toArray(
				new String[0]);
	}

	/**
	 * Returns the list of the custom attribute names.
	 * <p/>
	 * @return the array of names
	 */
	public String[] getCustomKeys()
	{
		return (String[]) customAttributes.keySet().toArray(
				new String[0]);
	}

	/**
	 * Sets the attribute value.
	 * <p/>
	 * @param name   name of the attribute
	 * @param value  value of the attribute
	 */
	public void setCustomAttribute(String name, String value)
	{
		// the standard attribution is protected
		if (standardAttributes.containsKey(name))
		{
			return;
		}
		else if (((value == null) || (value.length() == 0)) &&
				customAttributes.containsKey(name))
		{
			customAttributes.remove(name);
		}
		else
		{
			customAttributes.put(name, value);
		}
	}

	/**
	 * Checks the descendance.
	 * <p/>
	 * @param product  instance to be checked
	 * @return descendance if All the standard attributes of the specified product are contained.
	 */
	public boolean descendantOf(Product product)
	{
		String sValue;
		// the attributes' number must be equal
		String[] keysList = product.getStandardKeys();
		if (getStandardSize() != keysList.length)
		{
			return false;
		}
		for (Iterator it = standardKeyIterator(); it.hasNext();)
		{
			String name = (String) it.next();
			sValue = product.getStandardAttributeValue(name);
			// the calling product must contain the same values
			if ((sValue == null) ||
					(!getStandardAttributeValue(name).
					equals(sValue)))
			{
				return false;
			}
		}
		return true;
	}

	public int hashCode()
	{
		return getProductId();
	}

}
