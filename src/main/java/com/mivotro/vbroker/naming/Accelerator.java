/*
 * Driver-specific help for the naming service's statements: init loads the JDBC driver class;
 * preDefineColType would declare the result column types ahead for drivers that gain by it, which
 * the PostgreSQL and MariaDB drivers do not, so it leaves the statement as it is.
 */
package com.mivotro.vbroker.naming;

import java.sql.PreparedStatement;

class Accelerator {
  static void init(String driverClass) {
    if (driverClass == null)
      return;
    try {
      Class.forName(driverClass);
    } catch (ClassNotFoundException e) {
      if (LOG._logLevel >= 3)
        LOG.err("Accelerator.init: no JDBC driver " + driverClass);
    }
  }

  static void preDefineColType(PreparedStatement stmt, String table, String[] columns) {
  }

  static void preDefineColType(PreparedStatement stmt, int[] sqlTypes) {
  }
}
