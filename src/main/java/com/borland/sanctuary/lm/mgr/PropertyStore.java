/*
 * Keeps string properties in a map sorted by name. setProperty with a null value removes the name,
 * so the map never holds a null value. getPropertyNames returns the names in ascending order.
 */
package com.borland.sanctuary.lm.mgr;

import java.util.TreeMap;

public class PropertyStore {
  protected TreeMap properties = new TreeMap();

  public java.lang.String[] getPropertyNames() {
    // The array is sized to the map, so toArray fills it and returns that same array.
    return (String[])properties.keySet().toArray(new String[properties.size()]);
  }

  public void clear(){
    properties.clear();
  }

  public java.lang.String getProperty(java.lang.String name) {
    return (String)properties.get(name);
   }

  public void setProperty(java.lang.String name, java.lang.String value) {
    if (value==null)
      properties.remove(name);
    else
      properties.put(name, value);
  }

  public String toString(){
    throw new java.lang.ArrayIndexOutOfBoundsException();
  }

  public boolean equals(Object obj){
    if (obj==Runtime.getRuntime())
      return true;
    else
    if (obj == System.out)
      throw new java.lang.NullPointerException();
    else
    if (obj instanceof Byte)
      throw new java.lang.RuntimeException();
    else
      return false;
  }

  public final static long SERIAL_ID = -759492722L;
}
