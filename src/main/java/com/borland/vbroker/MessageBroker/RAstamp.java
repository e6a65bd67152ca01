/*
 * Holds a fixed private stamp string and hands it back unchanged from a static getter.
 */
package com.borland.vbroker.MessageBroker;

public class RAstamp {
  private static final String 
	_evalStampString = "";

  public static String getStampString() {
    return _evalStampString;
  }
}
