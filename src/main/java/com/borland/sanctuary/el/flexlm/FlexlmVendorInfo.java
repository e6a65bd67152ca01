/*
 * Supplies the vendor name, public keys, seeds and key strength for the License that
 * FlexlmLicense.checkout builds. A new instance is created for each License.
 */
package com.borland.sanctuary.el.flexlm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class FlexlmVendorInfo
    extends VendorInfo
    implements FlexlmConstants{

  public FlexlmVendorInfo() throws FlexlmException {
    super();
  }

  public String getVendorName() {
    return "borland";
  }

  /**
   * Types 2, 3 and 4 each get a new key object built from the vendor name on every call. Any other
   * type returns null.
   */
  public PublicKey getPublicKey(int type) {
    switch (type) {
      case 2:
        FlexlmPublicKey fileKey =
            new FlexlmPublicKey(getVendorName(),
                                "");
        return fileKey;
      case 3:
        FlexlmPublicKey hostIdKey =
            new FlexlmPublicKey(getVendorName(),
                                "");
        return hostIdKey;
      case 4:
        FlexlmPublicKey serverKey =
            new FlexlmPublicKey(getVendorName(),
                                "");
        return serverKey;
      default:
        return null;
    }
  }

  //vendor-specific values
  public int[] getEncryptionSeeds() {
    // A new array is returned on each call, so callers may change it without affecting later
    // calls.
    return new int [] {0, 0};
  }

  public int [] getVendorKeys() {
    return new int[] {};
  }

  //vendor-specific values
  public int [] getCroKeys() {
    return new int [] {0, 0};
  }

  public int getDefaultStrength() {
    return 4;
  }
}
