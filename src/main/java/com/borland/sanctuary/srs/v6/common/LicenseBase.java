/*
 * Holds a name, value and description as public mutable strings; with the no-argument constructor
 * each one starts as an empty string.
 */
package com.borland.sanctuary.srs.v6.common;

public class LicenseBase
{
   public LicenseBase()
   {
   }

   public LicenseBase(String name, String value, String description)
   {
      this.name = name;
      this.value = value;
      this.description = description;
   }

   public String name = "";
   public String value = "";
   public String description = "";
}
