/*
 * Gives indexed access to resource strings held in a Table bundle loaded by name. The static block
 * rejects a table whose CRC32 field is nonzero and differs from the built-in value. The unit-name
 * fields are then read from the table by ResIndex position, after that check has run, because
 * static initializers run in textual order.
 */
package com.borland.sanctuary.util;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res{
   /**
    * Sanctuary resource strings, loaded from ResTable.
    */

   private static final long expectedCrc = 0x5972FC70L;

   static final Table table =
   (Table) ResourceBundle.getBundle("com.borland.sanctuary.util.ResTable");

   static{
      // Starts at the expected value, so a failed read of the field passes the check.
      long crc = 0x5972FC70L;
      try{
         crc = table.CRC32;
      }
      catch(Exception e){
      }

      // Zero is accepted as well as the expected value; anything else stops class initialization.
      if((crc != 0) && (crc != 0x5972FC70L))
         throw new MissingResourceException("Mismatching resources",
                                            "com.borland.sanctuary.util.ResTable",
                                            (String) null);
   }

   /**
    * Returns the string held by this class's field named "_" followed by
    * the key, or null if there is none.
    */
   public static String getStringById( String key )
   {
      String result;

      try{
         // The class is looked up once and cached in resClass. Any failure, such as no matching
         // field, yields null.
         Class c = (resClass == null) ?
                    (resClass = loadClass("com.borland.sanctuary.util.Res")) : resClass;
         Field f = c.getDeclaredField( "_" + key );

         result = (String)f.get( null );
      }
      catch ( Exception e )
      {
         result = null;
      }

      return result;
   }

   /**
    * Returns the string identified by the resourceIndex.
    */
   public static String getString( int resourceIndex )
   {
      return( table.getString( resourceIndex ));
   }

   static Class resClass;

   static Class loadClass(String fullClassName){
      try{
         return Class.forName(fullClassName);
      }
      catch(ClassNotFoundException e){
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Each entry is fixed when the class loads; entries past the table's end get the id-plus-index
    * text.
    */
   static final String daysShort = table.getString(ResIndex._daysShort);
   static final String days = table.getString(ResIndex._days);
   static final String minutesShort = table.getString(ResIndex._minutessShort);
   static final String hoursShort = table.getString(ResIndex._hoursShort);
   static final String millis = table.getString(ResIndex._millis);
   static final String seconds = table.getString(ResIndex._seconds);
   static final String secondsShort = table.getString(ResIndex._secondsShort);
   static final String hours = table.getString(ResIndex._hours);
   static final String minutes = table.getString(ResIndex._minutes);
   static final String millisShort = table.getString(ResIndex._millisShort);

   public static class Table extends ResourceBundle
   {
      public String id = "com.borland.sanctuary.util.Res.Table";
      public String[] strings;

      public long CRC32 = 0x5972FC70L;

      public static String getId(){
         return("package com.borland.sanctuary.util" + "; res");
      }

      public static long getCRC32(){
         return( 0x5972FC70L );
      }

      /**
       * An index outside the array (or a null array) returns the id followed by the index, e.g.
       * index 12 gives "com.borland.sanctuary.util.Res.Table12".
       */
      public String getString( int resourceIndex )
      {
         try
         {
            return( strings[resourceIndex] );
         }
         catch ( Exception e )
         {
            // no such entry: return the table id followed by the index
            return( id + resourceIndex );
         }
      }

      /**
       * Named-key lookups find nothing, so the table serves strings only by integer index.
       */
      protected Object handleGetObject( String key )
      {
         return( null );
      }

      public Enumeration getKeys()
      {
         return( null );
      }

      /**
       * Unlike getString, an out-of-range index throws here.
       */
      public final String format( int index, Object[] args )
      {
         return( MessageFormat.format( strings[index], args ));
      }

      public final String format( int index,  Object arg1 )
      {
         return( MessageFormat.format( strings[index], arg1 ));
      }

      public final String format( int index,  Object arg1, Object arg2)
      {
         return( MessageFormat.format( strings[index], arg1, arg2 ));
      }

      public final String format( int index,  Object arg1, Object arg2, Object arg3)
      {
         return( MessageFormat.format( strings[index], arg1, arg2, arg3 ));
      }
   }
}
