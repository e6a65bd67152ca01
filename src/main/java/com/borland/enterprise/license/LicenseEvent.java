package com.borland.enterprise.license;

/**
 * This class represents the license event.
 *
 */
public class LicenseEvent
{
   private String description;
   protected int type;

   public LicenseEvent(int type, String p_description)
   {
      description=p_description;
      this.type=type;
   }

   public String getEventDescription()
   {
      return description;
   }

   public int getInfoType()
   {
      return type;
   }
}
