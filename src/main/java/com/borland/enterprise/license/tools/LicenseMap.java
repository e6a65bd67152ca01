/*
 * Groups license information by serial number. Each key maps to an ArrayList of Properties, one
 * per product in that serial's set, and addInfoSetProduct creates a list on demand. getProductName
 * and isEnabled treat the first Properties in a list as describing the whole serial, and both
 * reach it through getInfoSetPropertiesById.
 */
package com.borland.enterprise.license.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class LicenseMap extends HashMap
{
  /**
   * Keys of each Properties set. NAME and STATE are the ones read in this class.
   */
  public static final String PROP_NAME="NAME";
  public static final String PROP_STATE="STATE";
  public static final String PROP_INFO_NAME="INFO_NAME";
  public static final String PROP_SERIAL="SERIAL_NUMBER";
  public static final String PROP_PLATFORM="INFO_PLATFORM";
  public static final String PROP_TERM_TYPE="TERM_TYPE";
  public static final String PROP_TERM="TERM";
  public static final String PROP_REMAINING_DAYS="REMAINING_DAYS";

  public void addProductSN(String p_sn)
  {
    // Leaves an existing list alone, so repeated calls never drop info sets already collected.
    if(containsKey(p_sn))
    {
      return;
    }

    ArrayList infoList=new ArrayList();
    put(p_sn,infoList);
  }

  public void addInfoSetProduct(String p_sn, Properties p_info)
  {
    Object obj=get(p_sn);
    ArrayList infoList;
    if(obj != null)
    {
      infoList=(ArrayList)obj;
    }
    else
    {
      addProductSN(p_sn);
      infoList=(ArrayList)get(p_sn);
    }
    infoList.add(p_info);
  }

  public String[] getProductSns()
  {
    // The order follows HashMap iteration and is not guaranteed.
    ArrayList lst=new ArrayList(keySet());
    return (String[])lst.toArray(new String[lst.size()]);
  }

  public ArrayList getInfos(String p_sn)
  {
    Object obj=get(p_sn);
    if(obj == null)
    {
      return null;
    }

    return (ArrayList)obj;
  }

  public String getProductName(String p_sn)
  {
    Properties info=getInfoSetPropertiesById(p_sn, 0);
    if(info == null)
    {
      return null;
    }

    Object obj=info.get(PROP_NAME);
    if(obj != null)
    {
      return (String)obj;
    }
    return null;
  }

  public int getInfoListSize(String p_sn)
  {
    Object obj=get(p_sn);
    if(obj == null)
    {
      return 0;
    }

    ArrayList infoList=(ArrayList)obj;
    return infoList.size();
  }

  public Properties getInfoSetPropertiesById(String p_sn,int p_id)
  {
    Object obj=get(p_sn);
    if(obj == null)
    {
      return null;
    }

    ArrayList infoList=(ArrayList)obj;
    // An empty list or an index outside 0..size-1 makes ArrayList.get throw
    // IndexOutOfBoundsException. Only an unknown serial or a stored null element gives null.
    Object obj_prop=infoList.get(p_id);
    if(obj_prop == null)
    {
      return null;
    }
    return (Properties)obj_prop;
  }

  public boolean isEnabled(String p_sn)
  {
    Properties info=getInfoSetPropertiesById(p_sn,0);
    if(info != null)
    {
      String state=info.getProperty(PROP_STATE);
      // A missing STATE counts as disabled, and the comparison is exact and case-sensitive.
      return state != null && state.equals(ToolKits.STATE_ENABLE);
    }
    return false;
  }

}
