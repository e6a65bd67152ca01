package com.borland.sanctuary.license.messages;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A ResourceBundle whose resources are held in an array and looked up
 * by their index. The string keys of the bundle are the indexes.
 *
 * Each concrete subclass of this class must define a single method:
 * <pre>
 * protected Object[] getContents();
 * </pre>
 * which must return a non-null array of resources.
 */
public abstract class ArrayResourceBundle extends ResourceBundle
{
  //========== instance variables =============================================
  private Object[] contents; // The resources, indexed by key

  //===========================================================================
  /**
   * Return the symbol with the given key as a String. The key must be an Integer
   * corresponding to an index into the array of resources returned by getContents().
   * @param   key                 the key of the symbol you want to lookup.
   */
  public final String getString(int key) throws MissingResourceException
  {
    return (String)getObject(key);
  }

  //===========================================================================
  /**
   * Return the message with the given key, or null if the bundle has no
   * text for it.
   * @param   key                 the key of the message you want to lookup.
   */
  public String getMessage(int key)
  {
    Object symbol = getObject(key);
    if (!(symbol instanceof String) || ((String)symbol).length() == 0) return null;
    return (String)symbol;
  }

  //===========================================================================
  /**
   * Return the symbol with the given key as a String array. The key must be an
   * Integer corresponding to an index into the array of resources returned by
   * getContents(). If the value is known not to be a string array a ClassCastException
   * will be thrown
   * @param   key                 the key of the symbol you want to lookup.
   */
  public final String[] getStringArray(int key) throws MissingResourceException
  {
    return (String[])getObject(key);
  }

  //===========================================================================
  /**
   * Returns the resources of this bundle, indexed by key.
   */
  protected abstract Object[] getContents();

  //===========================================================================
  /**
   * Gets an object for the given key from this resource bundle.
   * Returns null if this resource bundle does not contain a
   * resource for the given key.
   */
  protected Object handleGetObject(String key)
  {
    return getObject(Integer.parseInt(key));
  }

  //===========================================================================
  /**
   * Gets an object for the given key from this resource bundle.
   * Returns null if this resource bundle does not contain a
   * resource for the given key.
   */
  public Object getObject(int key)
  {
    if (contents == null) contents = getContents();
    Object symbol = null;
    try
    {
      symbol = contents[key];
    }
    catch (IndexOutOfBoundsException ube)
    {
      // Return null signifying not found.
    }

    return symbol;
  }

  //===========================================================================
  /**
   * Return the keys for this resource bundle as an Enumeration of
   * the indexes as Strings.
   */
  public Enumeration getKeys()
  {
    if (contents == null) contents = getContents();
    Vector keys = new Vector(contents.length);
    for (int k = 0; k < contents.length; k++)
    {
      keys.addElement(String.valueOf(k));
    }
    return keys.elements();
  }



}
