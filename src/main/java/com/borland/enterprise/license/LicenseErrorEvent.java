package com.borland.enterprise.license;

/**
 * LicenseErrorEvent This Event indicates an error occurs during some stages of
 * the License
 */

public class LicenseErrorEvent extends LicenseEvent
{

   /**
    * Constructor to create license error event
    */
   public LicenseErrorEvent(int type,LicenseException e)
   {
      super(type,e.getMessage());
      this.type=type;
   }

   public LicenseErrorEvent(int type, String p_description)
   {
      super(type, p_description);
      this.type=type;
   }

}
