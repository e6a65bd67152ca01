/*
 * Holds constants only, with no methods, for any type that implements or names this interface.
 */
package com.borland.sanctuary.srs.v6.client;

public abstract interface RegistrationKeys
{
  public static final int noneValue = 0;
  public static final int oneValue = 1;
  public static final String emptyFor = "";
  public static final String emptyDo = "";
  public static final String emptyNew = "";
  public static final String emptyInt = "";
  public static final String emptyIf = "";
}
