package com.borland.enterprise.license.janeva.util;

/**
 * Parses numeric strings, yielding -1 when a string can not be parsed.
 */
public class Transformer{
  /**  Return a long value from a string. */
  static public long parseLong(String sVal){
    long lVal=-1;
    try{
      lVal = Long.parseLong(sVal);
    }
    catch (NumberFormatException e){}
    return lVal;
  }

  /**  Return an int value from a string. */
  static public int parseInt(String sVal){
    int iVal=-1;
    try{
      iVal = Integer.parseInt(sVal);
    }
    catch (NumberFormatException e){}
    return iVal;
  }

  /** Return a long value from a string with a default alternative. */
  static public long parseLong(String sVal, long defVal){
    long lVal=parseLong(sVal);
    return lVal != -1 ? lVal : defVal;
  }

  /** Return an int value from a string with a default alternative. */
  static public int parseInt(String sVal, int defVal){
    int iVal=parseInt(sVal);
    return iVal != -1 ? iVal : defVal;
  }
}
