/*
 * Holds four public strings, each empty by default, which the four-argument constructor sets in
 * parameter order.
 */
package com.borland.sanctuary.lm.util;

public class ContactRecord
{
  public String label = "";
  public String value = "";
  public String hint  = "";
  public String note  = "";

  public ContactRecord() {}

  public ContactRecord(String name, String data, String stuff, String info)
  {
    label = name;
    value = data;
    hint  = stuff;
    note  = info;
  }
}
