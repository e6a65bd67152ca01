/*
 * Holds one value of an IDL union keyed by a short discriminator. Each setter stores its value in
 * a single Object slot and sets the discriminator, and the matching getter returns it only while
 * that branch is active. Until a setter or __default has run, every getter throws BAD_OPERATION.
 * toString and equals record the current thread in per-instance tables to cut off recursion when a
 * union is reached again through its own values.
 */
package com.borland.vbroker.NativeMessaging;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.IDLEntity;

/**
 * Union switched on a short: 0 req_info, 1 wait_timeout, 2 the_poller,
 * 3 replier_name.
 */
public final class NMContextData
implements IDLEntity
{
  /**
   * Starts uninitialized, so call a setter or __default before any getter.
   */
  public NMContextData()
  {
  }
  
  public short discriminator()
  {
    return this._disc;
  }
  
  public void __default()
  {
    // -32768 is the smallest short and lies outside the branch labels 0 to 3, so it marks a union
    // with no active branch.
    this._disc = -32768;
    this._object = null;
    _defaultState = true;
    _initialized = true;
  }
 
  /**
   * Sets an explicit non-branch discriminator. Labels 0 to 3 throw BAD_OPERATION because they need
   * a value, while any other short, such as 7, is stored with an empty slot.
   */
  public void __default(short _disc)
  {
    switch (_disc)
    {
      case 0:
        throw new org.omg.CORBA.BAD_OPERATION("__default");
      case 1:
        throw new org.omg.CORBA.BAD_OPERATION("__default");
      case 2:
        throw new org.omg.CORBA.BAD_OPERATION("__default");
      case 3:
        throw new org.omg.CORBA.BAD_OPERATION("__default");
      default:
        this._disc = _disc;
        this._object = null;
        _defaultState = true;
        _initialized = true;
    }
  }

  /**
   * Set by every setter and by __default, and checked first by every getter.
   */
  boolean _initialized = false;
  private short _disc;
  /**
   * Value of the active branch; wait_timeout is stored boxed as an Integer.
   */
  private Object _object;
  /**
   * True while no branch setter has run, so getters refuse even when _disc matches a label. For
   * example, a fresh union has _disc 0, yet req_info() still throws.
   */
  boolean _defaultState = true; // in case none are explicitly set.

  public com.borland.vbroker.NativeMessaging.RequestInfo req_info()
  {
    if (!_initialized)
    {
      BAD_OPERATION ex = new BAD_OPERATION("req_info");
      throw ex;
    }
    // Both default state and a different active branch throw. For example, after wait_timeout(5),
    // req_info() throws because _disc is 1.
    if (_defaultState || _disc != 0)
    {
      BAD_OPERATION ex = new BAD_OPERATION("req_info");
      throw ex;
    }
    com.borland.vbroker.NativeMessaging.RequestInfo __result = null;
    // A null stored through req_info(null) comes back as null.
    __result = (com.borland.vbroker.NativeMessaging.RequestInfo)_object;
    return __result;
  }
  
  public void req_info(com.borland.vbroker.NativeMessaging.RequestInfo _req_info)
  {
    _defaultState = false;
    _disc = 0;
    _object = _req_info;
    _initialized = true;
  }
  public int wait_timeout()
  {
    if (!_initialized)
    {
      BAD_OPERATION ex = new BAD_OPERATION("wait_timeout");
      throw ex;
    }
    if (_defaultState || _disc != 1)
    {
      BAD_OPERATION ex = new BAD_OPERATION("wait_timeout");
      throw ex;
    }
    int __result = 0;
    // Unboxes the Integer stored by the setter.
    __result = ((java.lang.Integer)_object).intValue();
    return __result;
  }

  public void wait_timeout(int _wait_timeout)
  {
    _defaultState = false;
    _disc = 1;
    _object = new java.lang.Integer(_wait_timeout);
    _initialized = true;
  }
  public org.omg.CORBA.Object the_poller()
  {
    if (!_initialized)
    {
      BAD_OPERATION ex = new BAD_OPERATION("the_poller");
      throw ex;
    }
    if (_defaultState || _disc != 2)
    {
      BAD_OPERATION ex = new BAD_OPERATION("the_poller");
      throw ex;
    }
    org.omg.CORBA.Object __result = null;
    __result = (org.omg.CORBA.Object)_object;
    return __result;
  }

  public void the_poller(org.omg.CORBA.Object _the_poller)
  {
    _defaultState = false;
    _disc = 2;
    _object = _the_poller;
    _initialized = true;
  }

  public String replier_name()
  {
    if (!_initialized)
    {
      BAD_OPERATION ex = new BAD_OPERATION("replier_name");
      throw ex;
    }
    if (_defaultState || _disc != 3)
    {
      BAD_OPERATION ex = new BAD_OPERATION("replier_name");
      throw ex;
    }
    String __result = null;
    __result = (java.lang.String)_object;
    return __result;
  }

  public void replier_name(String _replier_name)
  {
    _defaultState = false;
    _disc = 3;
    _object = _replier_name;
    _initialized = true;
  }

  /**
   * Per-thread marks for toString. An entry for a thread means that thread is already printing
   * this union.
   */
  private transient Hashtable _printMap = null;

  public String toString()
  {
    StringBuffer _str = new StringBuffer();
    _str.append("union com.borland.vbroker.NativeMessaging.NMContextData {");
    Thread _thread = Thread.currentThread();
    boolean _newhash = false;
    
    // Creates the table lazily. The thread that creates it skips the re-entry test, since the new
    // table holds no entry for it.
    if (_printMap == null)
    {
      synchronized (this)
      {
        if (_printMap == null)
        {
          _newhash = true;
          _printMap = new Hashtable();
        }
      }
    }
    // Re-entry from the same thread ends with "...}" instead of recursing, for example when a
    // value's toString prints this union again.
    if (_newhash == false && _printMap.get(_thread) != null)
    {
      _str.append("...}");
      return _str.toString();
    }
    _printMap.put(_thread, this);
    
    // A union in default state prints only the type name and empty braces.
    if (! _defaultState)
    {
      switch (_disc)
      {
        case 0:
          _str.append("\ncom.borland.vbroker.NativeMessaging.RequestInfo req_info=");
          _str.append(req_info());
          _str.append("\n");
          break;
        case 1:
          _str.append("\nint wait_timeout=");
          _str.append(wait_timeout());
          _str.append("\n");
          break;
        case 2:
          _str.append("\norg.omg.CORBA.Object the_poller=");
          _str.append(the_poller());
          _str.append("\n");
          break;
        case 3:
          _str.append("\njava.lang.String replier_name=");
          // A null name is appended as the text null, and a non-null name in quotes.
          _str.append(replier_name() != null?
            "\"" + replier_name() + "\"" : null);
          _str.append("\n");
          break;
      }
    }
    // Clears this thread's mark so later calls print fully again.
    _printMap.remove(_thread);
    _str.append("}");
    return _str.toString();
  }

  private transient Hashtable _cmpMap = null;

  /**
   * Two unions are equal when their discriminators match and their slot values are the same
   * reference or equal by equals(). For example, two unions set with wait_timeout(5) compare equal
   * through Integer.equals. The default-state flag is not compared, and a shared discriminator
   * outside 0 to 3 falls through the switch as equal.
   */
  public boolean equals(Object obj)
  {
    boolean _eq = false;

    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    Thread _thread = Thread.currentThread();
    boolean _newhash = false;
    
    if (_cmpMap == null)
    {
      synchronized (this)
      {
        if (_cmpMap == null)
        {
          _newhash = true;
          _cmpMap = new Hashtable();
        }
      }
    }
    // If this thread is already comparing this union, the nested call returns whether obj is the
    // object recorded by the outer call, which ends cycles.
    Object _cmpObj = _newhash == false ? _cmpMap.get(_thread) : null;
    if (_cmpObj != null)
    {
      return obj == _cmpObj;
    }

    if (! (obj instanceof com.borland.vbroker.NativeMessaging.NMContextData))
    {
      return false;
    }
    // Recorded only after the type test, so a non-union argument leaves no mark to clean up.
    _cmpMap.put(_thread, obj);
    
    NMContextData _NMContextData = (NMContextData)obj;
    
    _eq = (_disc == _NMContextData._disc);
    if (_eq)
    { /* eq */
      boolean _eq1 = true; /* eq */
      boolean _eq2 = true; /* eq */
      boolean _eq3 = true; /* eq */
      boolean _eq4 = true; /* eq */
      switch (_disc)
      {
        case 0:
          _eq1 = (_object == _NMContextData._object);
          if (! _eq1)
          {
            _eq1 = (_object != null
                    && _NMContextData._object != null
                    && (_object.equals(_NMContextData._object)));
          }
          break;
        case 1:
          _eq2 = (_object == _NMContextData._object);
          if (! _eq2)
          {
            _eq2 = (_object != null
                    && _NMContextData._object != null
                    && (_object.equals(_NMContextData._object)));
          }
          break;
        case 2:
          _eq3 = (_object == _NMContextData._object);
          if (! _eq3)
          {
            _eq3 = (_object != null
                    && _NMContextData._object != null
                    && (_object.equals(_NMContextData._object)));
          }
          break;
        case 3:
          _eq4 = (_object == _NMContextData._object);
          if (! _eq4)
          {
            _eq4 = (_object != null
                    && _NMContextData._object != null
                    && (_object.equals(_NMContextData._object)));
          }
          break;
      }
      // Only the flag for the active branch can be false and the others stay true, so this reduces
      // to that branch's result.
      _eq = _eq
            && _eq1
            && _eq2
            && _eq3
            && _eq4;
    }
    // Removes this thread's mark so later comparisons start afresh.
    _cmpMap.remove(_thread);
    return _eq;
  }
}
