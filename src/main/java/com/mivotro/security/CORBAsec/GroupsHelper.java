/*
 * Marshals a list of group names as a CORBA boxed value holding a string sequence, and exposes its
 * repository id and TypeCode for use with Any. The static read and write accept only CORBA 2.3
 * streams. They pass the value through the shared instance to read_value and write_value, which
 * use a long count followed by each string. The TypeCode is built lazily and then cached.
 */
package com.mivotro.security.CORBAsec;

import java.io.Serializable;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringSequenceHelper;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class GroupsHelper implements BoxedValueHelper {
   private static final GroupsHelper _instance = new GroupsHelper();
   private static TypeCode _type = null;
   static Class class$org$omg$CORBA$TypeCode;

   /**
    * Uses the singleton ORB from ORB.init() only to build TypeCodes.
    */
   private static ORB _orb() {
      return ORB.init();
   }

   public static String[] read(InputStream stream) {
      // Boxed values need read_value and write_value, which only CORBA 2.3 streams provide, so any
      // other stream raises BAD_PARAM.
      if (!(stream instanceof org.omg.CORBA_2_3.portable.InputStream)) {
         throw new BAD_PARAM();
      } else {
         return (String[])((org.omg.CORBA_2_3.portable.InputStream)stream).read_value(_instance);
      }
   }

   public static void write(OutputStream stream, String[] groups) {
      if (!(stream instanceof org.omg.CORBA_2_3.portable.OutputStream)) {
         throw new BAD_PARAM();
      } else {
         ((org.omg.CORBA_2_3.portable.OutputStream)stream).write_value((Serializable)groups, _instance);
      }
   }

   public static void insert(Any any, String[] groups) {
      any.insert_Value(groups, type());
   }

   public static String[] extract(Any any) {
      if (!any.type().equivalent(type())) {
         throw new BAD_TYPECODE();
      } else {
         Serializable value = any.extract_Value();
         if (value instanceof String[]) {
            return (String[])value;
         } else {
            throw new BAD_PARAM("error extracting java.lang.String[] from any");
         }
      }
   }

   public static TypeCode type() {
      // The check is repeated under the TypeCode class lock, so concurrent first calls build only
      // one TypeCode. The sequence bound of 0 makes it unbounded.
      if (_type == null) {
         Class lock = class$org$omg$CORBA$TypeCode == null ? (class$org$omg$CORBA$TypeCode = class$("org.omg.CORBA.TypeCode")) : class$org$omg$CORBA$TypeCode;
         synchronized(lock) {
            if (_type == null) {
               TypeCode sequenceType = _orb().create_sequence_tc(0, _orb().get_primitive_tc(TCKind.tk_string));
               _type = _orb().create_value_box_tc(id(), "Groups", sequenceType);
            }
         }
      }

      return _type;
   }

   public static String id() {
      return "IDL:mivotro.com/CORBAsec/Groups:1.0";
   }

   public Serializable read_value(InputStream stream) {
      String[] groups = null;
      int length = stream.read_long();
      // A count of 2 reads two strings. A count of 0 returns the shared empty list instead of a
      // new array. A negative count makes the allocation throw NegativeArraySizeException.
      if (length != 0) {
         groups = new String[length];

         for(int i = 0; i < length; ++i) {
            groups[i] = stream.read_string();
         }
      } else {
         groups = StringSequenceHelper.EMPTY_LIST;
      }

      return groups;
   }

   public void write_value(OutputStream stream, Serializable value) {
      // Anything that is not a String array raises MARSHAL, including null, because instanceof is
      // false for null.
      if (!(value instanceof String[])) {
         throw new MARSHAL();
      } else {
         String[] groups = (String[])value;
         if (groups == null) {
            throw new BAD_PARAM("Null parameter");
         } else {
            stream.write_long(groups.length);

            for(int i = 0; i < groups.length; ++i) {
               stream.write_string(groups[i]);
            }

         }
      }
   }

   public String get_id() {
      return id();
   }

   static Class class$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
