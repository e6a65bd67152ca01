/*
 * Points a product at a local license file when one exists. If license.dat is in the slip
 * manager's default directory, the product info gets that file's absolute path under the file-path
 * attribute, and FlexlmLicense.checkout uses it instead of a port@host server.
 */
package com.borland.sanctuary.el.common;

import com.borland.sanctuary.el.flexlm.FlexlmLicense;
import com.borland.sanctuary.lm.mgr.OrderedProductInfo;
import com.borland.sanctuary.lm.mgr.SlipManager;
import com.borland.sanctuary.lm.mgr.SlipManagerHooks;

import java.io.File;

public class HooksImpl implements SlipManagerHooks {

  public void overrideProductInfo(SlipManager slipMgr,
                                  OrderedProductInfo productInfo) {
    if (productInfo != null) {
      File licenseFile = new File(slipMgr.getDefaultDir(),
                                  FlexlmLicense.LICENSE_FILE_NAME);
      // A null productInfo is skipped, but slipMgr must be non-null. Without the file, nothing is
      // set, and neither is the transient flag.
      if (licenseFile.exists()) {
        //use the local license file instead of a license server
        productInfo.setCustomAttribute("styp",
                                       Integer.toString(1));
        productInfo.setCustomAttribute(FlexlmLicense.CUSTOM_ATTR_FILEPATH,
                                       licenseFile.getAbsolutePath());
        productInfo.setTransient(true);
      }
    }
  }

}
