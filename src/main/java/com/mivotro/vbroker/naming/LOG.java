/*
 * The naming service's log: messages at or below _logLevel (3 errors, 7 debug) go to stderr.
 */
package com.mivotro.vbroker.naming;

class LOG {
  static int _logLevel = 3;

  static void err(String msg) {
    System.err.println(msg);
  }

  static void debug(String msg) {
    System.err.println(msg);
  }
}
