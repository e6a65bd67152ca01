/*
 * A hash map key that identifies a record by rebind mode, endpoint and IIOP profile body. hashCode
 * mixes the host, port, object key bytes, component count, endpoint hash and rebind mode, and
 * caches the result. equals checks the cheap fields first and leaves the host, object key,
 * endpoint and component arrays for last.
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.IIOP.ProfileBody;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.gatekeeper.passthru.EndPoint;

import java.util.Arrays;

class MapEntryKey {

  short              rm;
  EndPoint           ep;
  ProfileBody        pb;
  /**
   * Cached hash, where 0 means not yet computed; a key whose hash works out to 0 is therefore
   * recomputed on every call.
   */
  private int        _hash;

  public MapEntryKey(short rebindMode, EndPoint endPoint, ProfileBody profile) {
    this.rm   = rebindMode;
    this.ep   = endPoint;
    this.pb   = profile;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer("[");
    buffer.append(rm);
    buffer.append(":");
    buffer.append(ep.toString());
    buffer.append(":");
    buffer.append(pb.toString());
    buffer.append("]");
    return buffer.toString();
  }

  public final int hashCode() {
    if (_hash == 0) {
      // The hash is cached on first use, so rm, ep and pb must not change while the key sits in a
      // map.
      _hash = pb.host.hashCode();
      _hash ^= pb.port;
      // Rotates the 32 bits left by 7 without losing any bits; a value of 1 becomes 128.
      _hash = _hash << 7 | _hash >>> 25;
      for (int i = 0; i < pb.object_key.length; i++) {
        _hash ^= pb.object_key[i];
        // Each key byte is folded in and the value is rotated left by 3, so byte order affects the
        // result. Bytes are sign-extended, so a 0xFF byte flips all 32 bits.
        _hash = _hash << 3 | _hash >>> 29;
      }
      if (pb.components != null) {
        _hash  ^= pb.components.length;
        _hash   = _hash << 3 | _hash >>> 29;
      }
      _hash       = ep.hashCode() ^ _hash ^ rm;
    }
    return _hash;
  }

  public final boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (!(obj instanceof MapEntryKey)) {
      return false;
    }

    MapEntryKey key = (MapEntryKey)obj;
    
    int a, b;

    if (pb.port != key.pb.port) {
      return false;
    }

    if (pb.iiop_version.major != key.pb.iiop_version.major) {
      return false;
    }

    if (pb.iiop_version.minor != key.pb.iiop_version.minor) {
      return false;
    }

    // a is 1 when either key has an object key, and b is 1 only when both do, so a != b means
    // exactly one is null; when both are present, their lengths must match.
    a = (pb.object_key != null ? pb.object_key : key.pb.object_key) != null ? 
      1 : 0;
    b = (pb.object_key != null ? key.pb.object_key : pb.object_key) != null ? 
      1 : 0;

    if (a != b || a == 1 &&
        (pb.object_key != null ? pb.object_key : key.pb.object_key).length != 
        (pb.object_key != null ? key.pb.object_key : pb.object_key).length) {
      return false;
    }

    // The same null-and-length test is applied to the component arrays.
    a = (pb.components != null ? pb.components : key.pb.components) != null ? 
      1 : 0;
    b = (pb.components != null ? key.pb.components : pb.components) != null ? 
      1 : 0;

    if (a != b || a == 1 &&
        (pb.components != null ? pb.components : key.pb.components).length != 
        (pb.components != null ? key.pb.components : pb.components).length) {
      return false;
    }

    if (!(rm == key.rm)) {
      return false;
    }

    // Cached hashes that are both set and differ prove inequality without the costlier comparisons
    // below.
    if (_hash != 0 && key._hash != 0 && _hash != key._hash) {
      return false;
    }

    if (!(pb.host.equals(key.pb.host))) {
      return false;
    }

    // Arrays.equals treats two null arrays as equal and otherwise compares them element by
    // element.
    if (!Arrays.equals(pb.object_key, key.pb.object_key)) {
      return false;
    }

    if (!ep.equals(key.ep)) {
      return false;
    }

    if (!Arrays.equals(pb.components, key.pb.components)) {
      return false;
    }

    return true;
  }

}
