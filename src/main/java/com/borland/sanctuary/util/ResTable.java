/*
 * The bundle Res loads by name. Its constructor installs ten empty strings, one per ResIndex
 * position.
 */
package com.borland.sanctuary.util;

public class ResTable extends Res.Table
{
   // one empty string per ResIndex entry
   private static final String[] emptyStrings = new String[]{ "","","","","","","","","",""};

   public ResTable(){
   	strings = emptyStrings;
   }

   public static String getId(){
      return("package com.borland.sanctuary.util" + ";  res");
   }

   public static final String signature = "";

   public static long getCRC32(){
      return( 0x5972FC70L );
   }
}
