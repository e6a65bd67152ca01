/*
 * Adapts a FLEXlm License to NetworkedLicense and turns its exceptions into small integer result
 * codes. checkout builds a feature name and a license source from the product info, creates the
 * License and its connection data once, and checks out one license. heartbeat either retries
 * checkout or pings through the connection data. checkin returns the license but keeps the License
 * object. Failures are stored in lastError so that getErrorCode and getErrorMessage can report
 * them later.
 */
package com.borland.sanctuary.el.flexlm;

import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.el.LicenseFactory;
import com.borland.sanctuary.license.messages.ArrayResourceBundle;
import com.borland.sanctuary.lm.mgr.OrderedProductInfo;
import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.License;

import java.util.ResourceBundle;

public class FlexlmLicense implements NetworkedLicense {

  private FlexlmConnectionData connectionData;
  private FeatureSpecifier featureSpecifier;
  private License license;
  private boolean checkedOut;
  private FlexlmException lastError;
  private OrderedProductInfo productInfo;
  private String userName;
  private String hostName;

  private String serverHost;
  private int serverPort;

  public final static String LICENSE_FILE_NAME = "license.dat";
  public final static String CUSTOM_ATTR_FILEPATH = "flex_filepath";

  private static ArrayResourceBundle errorMessages =
      (ArrayResourceBundle) ResourceBundle.getBundle(
          "com.borland.sanctuary.el.flexlm.ErrorMsgResource");

  /**
   * The product must be an OrderedProductInfo, or setProductInfo throws ClassCastException. The
   * checkout user defaults to the JVM's user.name property.
   */
  public FlexlmLicense(Product productInfo) {
    checkedOut = false;
    setProductInfo(productInfo);
    userName = System.getProperty("user.name");
  }

  public void setLicenseId(long lid) {}
  public long getLicenseId() {return 0;}
  public void setImprintId(long i) {}

  public synchronized void setProductInfo(Product productInfo) {
    this.productInfo = (OrderedProductInfo) productInfo;
  }

  public Product getProductInfo() {
    return this.productInfo;
  }

  public void setHost(String host) {
    this.serverHost = host;
  }

  public void setPort(int port) {
    this.serverPort = port;
  }

  public void setBackup(String backup1, int port1) {}

  //maps a FLEXlm major error code to a license manager result code
  private int mapErrorCode(int code) {
    // Codes are matched exactly. For example, -4 gives 3 and 0 gives 0. Any unlisted code, such as
    // -999 or a positive value, gives 12, which is also the code used for unexpected exceptions.
    switch (code) {
      case -526 :
      case -516 :
      case -510 :
      case -509 :
      case -508 :
      case -507 :
      case -505 :
      case -504 :
      case -503 :
      case -502 :
      case -501 :
      case -500 :
      case -114 :
      case -82 :
      case -77 :
      case -30 :
      case -13 :
      case -11 :
      case -8 :
      case -2 :
      case -1 :
        return 1;

      case -523 :
      case -37 :
      case -35 :
      case -31 :
      case -26 :
      case -24 :
      case -4 :
        return 3;

      case -87 :
      case -33 :
      case -25 :
      case -21 :
      case -18 :
      case -10 :
      case -5 :
      case -3 :
        return 2;

      case -61 :
      case -16 :
      case -12 :
        return 7;

      case -60 :
      case -59 :
      case -57 :
      case -52 :
      case -36 :
      case -23 :
      case -20 :
      case -15 :
      case -7 :
        return 4;

      case -50 :
        return 5;

      case -39 :
      case -38 :
        return 9;

      case -22 :
      case -17 :
        return 6;

      case -14 :
      case -9 :
        return 8;

      case 0 :
        return 0;

      default :
        return 12;
    }
  }

  public synchronized void setCoUserName(String userName) {
    this.userName = userName;
  }

  public synchronized void setCoHostName(String hostName) {
    this.hostName = hostName;
  }

  public synchronized String getCoUserName() {
    return userName;
  }

  public synchronized String getCoHostName() {
    return hostName;
  }

  public synchronized int checkout() {
    int result = 0;
    String licenseName = productInfo.getProduct();
    String fversion = productInfo.getVersion();

    // A null or empty product or version returns 4 at once, leaving the License and checkedOut
    // untouched.
    if (licenseName == null || licenseName.length() == 0 ||
        fversion == null || fversion.length() == 0) {
        result = 4;
        return result; //product and version must be set
    }

    // With SKU pro, product ide becomes ide_pro. Only a null SKU is skipped, so an empty SKU still
    // adds the underscore.
    StringBuffer featureName = new StringBuffer(licenseName);
    String customAttrSKU = productInfo.getSku();
    if (customAttrSKU != null) {
      featureName.append('_');
      featureName.append(customAttrSKU);
    }

    //the license source is either the local file path
    //or port@server
    String filename = productInfo.
        getCustomAttributeValue(CUSTOM_ATTR_FILEPATH);
    // Port 27000 with no host gives 27000@localhost. A port of 0 or less is dropped, giving
    // @localhost.
    if (filename == null) {
      StringBuffer buff = new StringBuffer();
      if (this.serverPort > 0) {
        buff.append(this.serverPort);
      }
      buff.append('@');
      if (this.serverHost != null) {
        buff.append(this.serverHost);
      } else {
        buff.append("localhost");
      }
      filename = buff.toString();
    }
    //first try to remove previously checked out licenses
    if (license != null) {
      try {
        // A failure here is only recorded and does not change the result.
        license.checkin();
      } catch (FlexlmException ex) {
        recordError(ex);
      }
    }
    // The License is created only once, so the first feature, source and user/host names stay
    // fixed. Later changes to the product, host, port or co-user names don't reach an existing
    // License.
    if (license == null) {
      try {
        this.connectionData = new FlexlmConnectionData(userName, hostName);
        this.featureSpecifier =
            new FeatureSpecifier(featureName.toString(), fversion);
        this.license = new License(this.featureSpecifier,
                                   filename,
                                   new FlexlmVendorInfo(),
                                   this.connectionData);
        this.license.setQueueMode(0);
      } catch (FlexlmException fle) {
        result = recordError(fle);
      }
    }

    if (result == 0) {
      try {
        // checkedOut is set only on a true reply.
        if (license.checkout(1) == true) {
          checkedOut = true;
        }
      } catch (FlexlmException fle) {
        result = recordError(fle);
      } catch (Exception ex) {
        // Other exceptions give 12 without updating lastError, so getErrorCode still reports the
        // previous error.
        result = 12;
      }
    }
    return result;
  }

  /**
   * Both borrow forms ignore their arguments and perform a plain checkout.
   */
  public int borrow(long borrowTimeSeconds, String customerId) {
    return checkout();
  }

  public synchronized int borrow(long days) {
    return checkout();
  }

  /**
   * Until a checkout succeeds, each heartbeat retries checkout. After that, it pings through the
   * connection data, and any non-zero reply or exception becomes 12. An uninitialised heartbeat is
   * one such exception.
   */
  public synchronized int heartbeat() {
    int result = 0;
    if (checkedOut == false) {
      result = checkout();
    } else {
      try {
        //send the heartbeat call here
        result = connectionData.sendHeartbeat() == 0?
            0:
            12;
      } catch (Exception ex) {
        result = 12;
      }
    }
    return result;
  }

  /**
   * Always returns 0 and swallows checkin exceptions. The License object is kept, so the next
   * checkout checks it in again and then reuses it.
   */
  public synchronized int checkin() {
    if (checkedOut == true) {
      if (this.license != null) {
        try {
          this.license.checkin();
        } catch (Exception e) {
        }
      }
    }
    this.lastError = null;
    checkedOut = false;
    return 0;
  }

  public int getBorrowingType() {
    return 0;
  }

  public long getBorrowingLimit() {
    return 0;
  }

  public long getBorrowingLeft() {
    return 0;
  }

  /**
   * Returns the same mapped value that getErrorCode reports afterwards.
   */
  private int recordError(FlexlmException fle) {
    this.lastError = fle;
    return this.getErrorCode();
  }

  public int getErrorCode() {
    int result = this.lastError != null?this.lastError.getMajor():0; //0 == FLEXlm success
    return mapErrorCode(result);
  }

  public String getErrorMessage() {
    String result = null;
    int flexErrorCode = this.lastError != null?this.lastError.getMajor():0; //0 == FLEXlm success
    int minor = this.lastError != null?this.lastError.getMinor():0; //0 == FLEXlm success

    // Message ids are the negated major code, so major -4 looks up id 4. If no message is found,
    // the generic text for the mapped code is used. The raw pair is appended, for example (-4,0).
    int id = flexErrorCode * -1;
    ArrayResourceBundle bundle = errorMessages;
    synchronized (bundle) {
      result = bundle.getMessage(id);
    }
    if (result == null) {
      result = LicenseFactory.getErrorMsg(mapErrorCode(flexErrorCode));
    }

    //add the FLEX LM error code and minor
    return result + "(" + flexErrorCode + "," + minor + ")";
  }
}
