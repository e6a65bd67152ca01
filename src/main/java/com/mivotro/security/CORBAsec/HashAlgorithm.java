/*
 * IDL enum of hash algorithms with shared instances MD5, MD2 and SHA1, mapped to the ints 0, 1 and
 * 2. from_int returns the shared instance for a value and raises BAD_PARAM for any int outside 0
 * to 2. toString names the algorithm, and equals compares the int values.
 */
package com.mivotro.security.CORBAsec;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public final class HashAlgorithm implements IDLEntity {
   private int __value;
   public static final int _MD5 = 0;
   public static final int _MD2 = 1;
   public static final int _SHA1 = 2;
   public static final HashAlgorithm MD5 = new HashAlgorithm(0);
   public static final HashAlgorithm MD2 = new HashAlgorithm(1);
   public static final HashAlgorithm SHA1 = new HashAlgorithm(2);

   protected HashAlgorithm(int value) {
      this.__value = value;
   }

   public int value() {
      return this.__value;
   }

   public static HashAlgorithm from_int(int value) {
      switch (value) {
         case 0:
            return MD5;
         case 1:
            return MD2;
         case 2:
            return SHA1;
         default:
            throw new BAD_PARAM();
      }
   }

   public String toString() {
      switch (this.__value) {
         case 0:
            return "MD5";
         case 1:
            return "MD2";
         case 2:
            return "SHA1";
         default:
            throw new BAD_PARAM();
      }
   }

   /**
    * Equality depends only on the int, so any HashAlgorithm holding 2 equals SHA1, even one that
    * is not the same instance.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return other == null ? false : (other instanceof HashAlgorithm ? this.__value == ((HashAlgorithm)other).__value : false);
      }
   }
}
