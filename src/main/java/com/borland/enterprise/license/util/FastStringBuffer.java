package com.borland.enterprise.license.util;

/**
 * An unsynchronized string buffer for Util.replace.
 */
public class FastStringBuffer
{
  private StringBuilder buffer;

  public FastStringBuffer (int capacity)
  {
    buffer = new StringBuilder (capacity);
  }

  public FastStringBuffer append (String s)
  {
    buffer.append (s);
    return this;
  }

  public String toString ()
  {
    return buffer.toString ();
  }
}
