/*
 * Mutable major, minor and build triple. Its hash is computed in set and cached, so equals and
 * hashCode stay consistent only because every field change goes through set. Changing a triple
 * already stored in a hash-based collection changes its hash there.
 */
package com.borland.sanctuary.srs.v6.common;

public final class VersionTriple implements Comparable {
   public VersionTriple() {
      this(0, 0, 0);
   }

   public VersionTriple(int major, int minor) {
      this(major, minor, 0);
   }

   public VersionTriple(int major, int minor, int build) {
      set(major, minor, build);
   }

   public VersionTriple set(int major, int minor, int build) {
      this.major = major;
      this.minor = minor;
      this.build = build;
      // Minor and build shift into overlapping bit ranges; for example, 1.2.3 gives 1 ^ 0x20000 ^
      // 0x3000 = 0x23001.
      cachedHash = major ^ (minor << 16) ^ (build << 12);
      return this;
   }

   public VersionTriple set(int major, int minor) {
      return set(major, minor, 0);
   }

   public int getMajor() {
      return major;
   }

   public int getMinor() {
      return minor;
   }

   public int getBuild() {
      return build;
   }

   /*---------------------- Object Methods ----------------------*/
   public int hashCode() {
      return cachedHash;
   }

   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj instanceof VersionTriple) {
         VersionTriple other = (VersionTriple) obj;
         return
                 other.cachedHash == cachedHash &&
                 other.major == major &&
                 other.minor == minor &&
                 other.build == build;
      }
      return false;
   }

   /**
    * Orders by major, then minor, then build, and returns the raw difference; for example, 2.1.5
    * against 2.3.0 yields 1 - 3 = -2.
    */
   public int compareTo(Object obj) {
      VersionTriple other = (VersionTriple) obj;

      int diff = major - other.major;
      if (diff == 0) {
         diff = minor - other.minor;
         if (diff == 0)
            diff = build - other.build;
      }

      return diff;
   }

   private int major, minor, build;
   private int cachedHash;
}
