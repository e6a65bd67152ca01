/*
 * Declares a single callback that receives a SlipManager and one OrderedProductInfo.
 */
package com.borland.sanctuary.lm.mgr;

public interface SlipManagerHooks {
  public void overrideProductInfo(SlipManager sman, OrderedProductInfo prod);
}
