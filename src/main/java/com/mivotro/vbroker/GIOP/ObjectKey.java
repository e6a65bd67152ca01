/*
 * Value type giving an object key's POA name and its octet-sequence form.
 */
package com.mivotro.vbroker.GIOP;

import org.omg.CORBA.portable.ValueBase;

public interface ObjectKey extends ValueBase {
  String poa_name();
  byte[] toOctetSequence();
}
