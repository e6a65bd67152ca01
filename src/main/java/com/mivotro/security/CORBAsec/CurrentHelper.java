/*
 * Narrows CORBA objects to the Current interface by a plain Java type check, with no remote type
 * check. Null gives null, a Current is cast, and anything else raises BAD_PARAM.
 */
package com.mivotro.security.CORBAsec;

import org.omg.CORBA.BAD_PARAM;

public final class CurrentHelper {
   public static Current narrow(org.omg.CORBA.Object obj) {
      return narrow(obj, false);
   }

   public static Current unchecked_narrow(org.omg.CORBA.Object obj) {
      return narrow(obj, true);
   }

   private static Current narrow(org.omg.CORBA.Object obj, boolean unchecked) {
      if (obj == null) {
         return null;
      } else if (obj instanceof Current) {
         return (Current)obj;
      } else {
         throw new BAD_PARAM();
      }
   }
}
