/*
 * Holds one product's license entry as two string maps: standard attributes read from the license
 * (product, SKU, platform, term type, expiry) and custom attributes set at runtime, such as
 * first-used and last-used times. Typed getters parse standard values, returning -1 when a value
 * is missing or not numeric, and the flag getters are true only for positive values. getDaysLeft
 * picks its rule by term type, combining the expiry fields with the stored usage times.
 * setLastUsed, checkDates and getBorrowedMillisLeft share recordLastUsed and lastUsedProtector so
 * that recorded times do not run backwards.
 */
package com.borland.enterprise.license.janeva;

import com.borland.enterprise.license.janeva.util.Transformer;

import java.util.HashMap;
import java.util.Iterator;

public class OrderedProductInfo {

  public static final String ATTR_PRODUCTID         = "productid";
  public static final String ATTR_PRODUCTSKU        = "productsku";
  public static final String ATTR_PLATFORM          = "platform";
  public static final String ATTR_TERMTYPE          = "termtype";
  public static final String ATTR_EXP_DATE          = "xpdate";
  public static final String ATTR_EXP_DAYS          = "xpdays";
  public static final String ATTR_NONCOMMERCIAL     = "noncommercial";
  public static final String ATTR_LABELPOSTFIX      = "_label";
  public static final String ATTR_SERIALNO          = "serialno";
  public static final String ATTR_KEY               = "key";

  public static final String ATTR_TEMPORARY         = "templicense";
  public static final String ATTR_TRIAL             = "trial";
  public static final String ATTR_NAGGY             = "naggy";
  public static final String ATTR_EXPORTABLE        = "exportable";
  public static final String ATTR_UPGRADE           = "upgrade";
  public static final String ATTR_INTERNALUSE       = "internaluse";

  public static final String ATTR_HOSTBITS          = "hostbits";
  public static final String ATTR_ISBETA            = "beta";

  public static final String ATTR_EXPIRED           = "xprd";
  public static final String ATTR_ENABLED           = "nbld";
  public static final String ATTR_TRANSIENT         = "tnst";

  private static final String ATTR_FIRST_USED       = "fu";
  private static final String ATTR_LAST_USED        = "lu";

  private static final long JAN_99 = 915177600000L;
  private static final long ONE_DAY = 24L * 60 * 60 * 1000;

  public static final int TERM_TYPE_INFINITE        = 0;
  public static final int TERM_TYPE_EXACTDATE       = 1;
  public static final int TERM_TYPE_DAYSFROMINSTALL = 2;
  public static final int TERM_TYPE_DAYSFROMREGISTER= 3;
  public static final int TERM_TYPE_ENTERPRISE      = 7;

  /**
   * When false, which checkDates sets if the stored last-used time is over a day ahead of the
   * clock, setLastUsed writes nothing except for enterprise terms, and getDaysLeft measures from
   * the stored last-used time instead of the clock.
   */
  private boolean recordLastUsed;
  /**
   * Highest time seen so far; taking the max with the clock keeps written times from going
   * backwards if the system clock is set back.
   */
  private long lastUsedProtector;

  // There are standard attributes and custom attributes; the latter are stored
  // as arbitrary String pairs (e.g. first-used and last-used times).
  protected HashMap stdAttributes;
  protected HashMap customAttributes;

  /**
   * Null maps are replaced by empty ones so getters need no null checks; non-null maps are kept by
   * reference, so a caller holding them sees later writes.
   */
  protected OrderedProductInfo(HashMap stdAttr, HashMap customAttr) {
    if (stdAttr != null) {
        stdAttributes = stdAttr;
    }
    else {
      stdAttributes = new HashMap();
    }
    if (customAttr != null) {
      customAttributes = customAttr;
    }
    else {
      customAttributes = new HashMap();
    }
    recordLastUsed = true;
  }


  /**
   * Missing, empty or non-numeric values give -1, so "abc" gives -1 and "3" gives 3; the flag
   * getters compare with > 0, so -1 reads as false.
   */
  private int getIntValue(String key) {
    String value = (String)stdAttributes.get(key);
    if (value == null || value.equals("")) return -1;
    try {
      return new Integer(value).intValue();
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Same parsing as getIntValue, but for a value passed in directly, which is used for the custom
   * "styp" field.
   */
  private int toInt(String value) {
    if (value == null || value.equals("")) return -1;
    try {
      return new Integer(value).intValue();
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  private long getLongValue(String key) {
    return Transformer.parseLong((String)stdAttributes.get(key));
  }

  private String getStringValue(String key) {
    return (String)stdAttributes.get(key);
  }

  /**
   * A label is stored as its own standard entry under the key plus "_label", for example
   * "platform_label".
   */
  private String getAttributeLabel(String key) {
    return getStringValue(key + ATTR_LABELPOSTFIX);
  }

  public int getProductId() {
    return getIntValue(ATTR_PRODUCTID);
  }
  public String getProductIdLabel() {
    return getAttributeLabel(ATTR_PRODUCTID);
  }
  public int getSkuId() {
    return getIntValue(ATTR_PRODUCTSKU);
  }
  public String getSkuLabel() {
    return getAttributeLabel(ATTR_PRODUCTSKU);
  }
  public int getPlatformId() {
    return getIntValue(ATTR_PLATFORM);
  }
  public String getPlatformName() {
    return getAttributeLabel(ATTR_PLATFORM);
  }
  public int getHostBits() {
    return getIntValue(ATTR_HOSTBITS);
  }

  /**
   * A term type of 0 (infinite) or a missing or bad value (-1) gives false.
   */
  public boolean isTerm() {
    return getIntValue(ATTR_TERMTYPE) > 0;
  }
  public boolean isTrial() {
    return getIntValue(ATTR_TRIAL) > 0;
  }
  public int getTermTypeId() {
    return getIntValue(ATTR_TERMTYPE);
  }
  public String getTermTypeLabel() {
    return getAttributeLabel(ATTR_TERMTYPE);
  }
  public boolean isInternalOnly() {
    return getIntValue(ATTR_INTERNALUSE) > 0;
  }
  public boolean isUpgrade() {
    return getIntValue(ATTR_UPGRADE) > 0;
  }
  public boolean isNonCommercial() {
    // Beta always counts as non-commercial, whatever the noncommercial attribute says.
    if (isBeta())
      return true;
    return getIntValue(ATTR_NONCOMMERCIAL) > 0;
  }
  public boolean isBeta() {
    return getIntValue(ATTR_ISBETA) > 0;
  }
  public String getNonCommercialLabel() {
    return getAttributeLabel(ATTR_NONCOMMERCIAL);
  }
  public long getExpDays() {
    return getLongValue(ATTR_EXP_DAYS);
  }
  public long getExpDate() {
    return getLongValue(ATTR_EXP_DATE);
  }

  private long getFirstUsed() {
    return Transformer.parseLong(getCustomAttributeValue(ATTR_FIRST_USED));
  }
  /**
   * With resetFirstUsed false, first-used is written only once; on that first call both times get
   * the same stamp, so the elapsed span starts at zero.
   */
  public void setLastUsed(boolean resetFirstUsed) {
    // Enterprise terms are recorded even when recording is switched off.
    if (!recordLastUsed && getTermTypeId() != TERM_TYPE_ENTERPRISE) {
      return;
    }
    lastUsedProtector = Math.max(System.currentTimeMillis(), lastUsedProtector);
    String time = Long.toString(lastUsedProtector);
    if (resetFirstUsed || getCustomAttributeValue(ATTR_FIRST_USED) == null) {
      setCustomAttribute(ATTR_FIRST_USED, time);
    }
    setCustomAttribute(ATTR_LAST_USED, time);
  }

  public void setLastUsed() {
    setLastUsed(false);
  }

  private long getLastUsed() {
    return Transformer.parseLong(getCustomAttributeValue(ATTR_LAST_USED));
  }

  /**
   * The result is clamped at 0, and infinite or unknown term types give Integer.MAX_VALUE; an
   * exact date 10.5 days ahead gives 10 because integer division truncates.
   */
  public int getDaysLeft() {
    long currentMillis = System.currentTimeMillis();
    // With recording off, the stored last-used time stands in for now, so setting the clock back
    // does not add days.
    long now = recordLastUsed ? currentMillis :  getLastUsed();
    int daysLeft = Integer.MAX_VALUE;

    switch (getTermTypeId()) {
      case TERM_TYPE_EXACTDATE:
        daysLeft = (int) ((getExpDate() - now) / ONE_DAY);
        break;
      case TERM_TYPE_DAYSFROMINSTALL:
      case TERM_TYPE_DAYSFROMREGISTER:
        // Never used yet gives the full allowance; xpdays is divided by ONE_DAY, so it is held in
        // milliseconds.
        if (getFirstUsed() == -1)
          daysLeft = (int) (getExpDays() / ONE_DAY);
        else
          daysLeft = (int) ((getExpDays() - now + getFirstUsed()) / ONE_DAY);
        break;
      case TERM_TYPE_ENTERPRISE:
        daysLeft = (int) (getBorrowedMillisLeft()/ONE_DAY);
        break;
      case TERM_TYPE_INFINITE:
      default:
        break;
    }
    return java.lang.Math.max(0, daysLeft);
  }

  /* enterprise */
  public long getBorrowedMillis() {
    // A missing "lftm" makes Long.parseLong throw NumberFormatException, so the method returns 0.
    long borrowedTime = 0;
    try {
      borrowedTime = Long.parseLong(getCustomAttributeValue("lftm"));
    } catch (NumberFormatException e) {
      /* a missing or malformed time-left field means no borrowed time */
    }
    return borrowedTime;
  }

  public long getBorrowedMillisLeft() {
    if (getTermTypeId() != OrderedProductInfo.TERM_TYPE_ENTERPRISE) {
      return 0;
    }
    long borrowedTime = getBorrowedMillis();
    if (borrowedTime == 0) {
      return 0;
    }
    // A negative first-used value is treated as 0. For example, 5 days borrowed, first used at T,
    // and a latest time of T+2 days leaves 3 days; the result is never negative.
    long firstUsed = Math.max(0, getFirstUsed());
    lastUsedProtector = Math.max(System.currentTimeMillis(), lastUsedProtector);
    // Takes the latest of the clock, the protector and the stored last-used time, so a rolled-back
    // clock cannot restore time.
    long lastUsed = Math.max(lastUsedProtector, getLastUsed());
    return Math.max(0, ((borrowedTime - (lastUsed - firstUsed))));
  }

  boolean isTransient() {
    return getIntValue(ATTR_TRANSIENT) > 0;
  }

  public void setTransient(boolean triansient) {
    // Stored in the standard map as "1" or "0", which isTransient reads back through getIntValue.
    stdAttributes.put(ATTR_TRANSIENT, triansient ? "1" : "0");
  }

  /* enterprise */
  public boolean isBeliseInfo() {
    // "styp" 0 and 1 tell the two kinds apart; if it is missing, toInt gives -1, so both checks
    // are false and isEnterpriseInfo is false too.
    return toInt(getCustomAttributeValue("styp")) == 0;
  }

  /* enterprise */
  public boolean isFlexlmInfo() {
    return toInt(getCustomAttributeValue("styp")) == 1;
  }

  /* enterprise */
  public boolean isEnterpriseInfo() {
    return getCustomAttributeValue("styp") != null;
  }

  /**
   * Until this runs, recordLastUsed stays true from the constructor and the protector starts at 0;
   * it also seeds the protector from the stored last-used time.
   */
  void checkDates() {
    // stop recording usage if the last-used time lies more than a day in the future
      lastUsedProtector = getLastUsed();
      // For example, a stored last-used time two days ahead of the clock gives false.
      recordLastUsed = ((System.currentTimeMillis() + ONE_DAY) > lastUsedProtector);
  }

  boolean isTemporary() {
    return getIntValue(ATTR_TEMPORARY) > 0;
  }

  public boolean isNaggy() {
    return getIntValue(ATTR_NAGGY) > 0;
  }

  public boolean isEnabled() {
    String enabled = getCustomAttributeValue(ATTR_ENABLED);
    // An absent value means enabled.
    if (enabled == null)
      return true;
    return enabled.equals(ATTR_FIRST_USED);
  }

  public void setEnabled(boolean enabled) {
    // The strings "fu" and "lu" are reused as the enabled and disabled markers.
    setCustomAttribute(ATTR_ENABLED, enabled ? ATTR_FIRST_USED : ATTR_LAST_USED);
  }


  boolean isExportable() {
    return getIntValue(ATTR_EXPORTABLE) > 0;
  }
  public String getSerialNo() {
    return getStringValue(ATTR_SERIALNO);
  }

  public String getKey() {
    return getStringValue(ATTR_KEY);
  }

  public void setCustomAttribute(String key, String value) {
    // Keys present in the standard map are ignored, so standard values cannot be shadowed; a null
    // value removes an existing custom key.
    if (stdAttributes.containsKey(key))
      return;
    if (customAttributes.containsKey(key) && value == null) {
      customAttributes.remove(key);
    }
    else {
      customAttributes.put(key, value);
    }
  }

  public String getCustomAttributeValue(String key) {
    return (String) customAttributes.get(key);
  }


  Iterator getCustomAttributes() {
    return customAttributes.keySet().iterator();
  }

  Iterator getStandardAttributes() {
    return stdAttributes.keySet().iterator();
  }

  String getAttributeValue(String key) {
    return (String)stdAttributes.get(key);
  }

  int getCustomSize() {
    return customAttributes.size();
  }

  int getStdSize() {
    return stdAttributes.size();
  }

  /**
   * Returns the live maps, which SignedSlip writes out directly.
   */
  public HashMap getCustomHash() {
    return customAttributes;
  }

  public HashMap getStdHash() {
    return stdAttributes;
  }

  /**
   * compares this object with another info object and returns true if both objects have identical attributes
   *
   * @param otherInfo other OrderedProductInfo object
   * @return true if both objects have the same attribute set
   */
  protected boolean equals(OrderedProductInfo otherInfo) {
    //checks count
    if (getStdSize() != otherInfo.getStdSize()) return false;
    // The other object must hold exactly two more custom entries than this one, and every standard
    // and custom key here must then exist there with an equal value.
    if ((getCustomSize() + 2) != otherInfo.getCustomSize()) return false;

    Iterator itr = getStandardAttributes();
    HashMap otherStdHash = otherInfo.getStdHash();
    while (itr.hasNext()) {
      String key = (String) itr.next();
      if (!otherStdHash.containsKey(key)) return false;
      if (!getAttributeValue(key).equals(otherInfo.getAttributeValue(key))) return false;
    }
    itr = getCustomAttributes();
    HashMap otherCustomHash = otherInfo.getCustomHash();
    while (itr.hasNext()) {
      String key = (String) itr.next();
      if (!otherCustomHash.containsKey(key)) return false;
      if (!getCustomAttributeValue(key).equals(otherInfo.getCustomAttributeValue(key))) return false;
    }
    return true;
  }

  public String toString() {
    throw new ArrayIndexOutOfBoundsException();
  }
}
