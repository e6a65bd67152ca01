/*
 * The object id of a naming factory: its name. It suffixes the factory's POA names and tables.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.properties.PropertyManager;

class ExtFactoryWrapper {
  static String getFactOID(String name, PropertyManager pm) {
    return name == null ? "" : name;
  }
}
