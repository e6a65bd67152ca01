/*
 * IDL struct pairing an IdentityType with raw identity bytes. toString and equals record per
 * thread, in transient hashtables, which object they are working on. A cyclic reference therefore
 * prints as "...}" and is compared by reference instead of recursing without end.
 */
package com.mivotro.security.CORBAsec;

import java.util.Hashtable;

import org.omg.CORBA.portable.IDLEntity;

public final class Identity implements IDLEntity {
   public IdentityType type;
   public byte[] identityData;

   public Identity() {
   }

   public Identity(IdentityType type, byte[] identityData) {
      this.type = type;
      this.identityData = identityData;
   }

   /**
    * While toString runs, maps the running thread to this object. The map is created lazily under
    * the object's lock.
    */
   private transient Hashtable _printMap = null;

   public String toString() {
      StringBuffer buffer = new StringBuffer("struct com.mivotro.security.CORBAsec.Identity {");
      Thread thread = Thread.currentThread();
      boolean created = false;
      // created is true only for the call that built the map. That call skips the re-entry check
      // because the map is empty at that point.
      if (this._printMap == null) {
         synchronized(this) {
            if (this._printMap == null) {
               created = true;
               this._printMap = new Hashtable();
            }
         }
      }

      // guards against infinite recursion on cyclic references
      if (!created && this._printMap.get(thread) != null) {
         buffer.append("...}");
         return buffer.toString();
      } else {
         this._printMap.put(thread, this);
         buffer.append("\n");
         buffer.append("com.mivotro.security.CORBAsec.IdentityType type=");
         buffer.append(this.type);
         buffer.append(",\n");
         buffer.append("byte[] identityData=");
         buffer.append("{");
         // A null array prints as null inside braces, for example {null}. Otherwise the bytes
         // print as signed decimals joined by commas, for example {1,-2}.
         if (this.identityData == null) {
            buffer.append(this.identityData);
         } else {
            for(int i = 0; i < this.identityData.length; ++i) {
               buffer.append(this.identityData[i]);
               if (i < this.identityData.length - 1) {
                  buffer.append(",");
               }
            }
         }

         buffer.append("}");
         buffer.append("\n");
         this._printMap.remove(thread);
         buffer.append("}");
         return buffer.toString();
      }
   }

   /**
    * Maps each thread to the object it is currently comparing this one with.
    */
   private transient Hashtable _cmpMap = null;

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else {
         boolean created = false;
         Thread thread = Thread.currentThread();
         if (this._cmpMap == null) {
            synchronized(this) {
               if (this._cmpMap == null) {
                  created = true;
                  this._cmpMap = new Hashtable();
               }
            }
         }

         // If equals re-enters on the same thread during a comparison, it answers by reference
         // against the object already being compared.
         if (!created) {
            Object compared = this._cmpMap.get(thread);
            if (compared != null) {
               return other == compared;
            }
         }

         if (other instanceof Identity) {
            this._cmpMap.put(thread, other);
            Identity identity = (Identity)other;
            boolean equal = true;
            equal = this.type == identity.type || this.type != null && identity.type != null && this.type.equals(identity.type);
            if (equal) {
               // Arrays match if they are the same reference, or both non-null with equal lengths
               // and then equal bytes. One null and one non-null array are unequal.
               equal = this.identityData == identity.identityData || this.identityData != null && identity.identityData != null && this.identityData.length == identity.identityData.length;
            }

            if (equal && this.identityData != identity.identityData) {
               for(int i = 0; equal && i < this.identityData.length; ++i) {
                  equal = this.identityData[i] == identity.identityData[i];
               }
            }

            // Removing the entry lets the thread's next comparison run in full instead of
            // short-circuiting.
            this._cmpMap.remove(thread);
            return equal;
         } else {
            return false;
         }
      }
   }
}
