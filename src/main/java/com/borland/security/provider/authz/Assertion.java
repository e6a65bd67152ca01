package com.borland.security.provider.authz;

import java.util.Iterator;
import java.util.Set;

/**
 * attribute=value: holds when the attribute has the value (or, for a set, has it among its values).
 * Values compare ignoring case.
 */
public class Assertion
{
      public
   Assertion(String attr, String value) {
      _attr = attr;
      _value = value;
   }


      public boolean
   matches(String value) { return _value.equalsIgnoreCase( value ); }


      public boolean
   matches(Set values) {
      for ( Iterator i = values.iterator(); i.hasNext(); ) {
         Object v = i.next();
         if ( v instanceof String && _value.equalsIgnoreCase( (String) v ) )
            return true;
      }
      return false;
   }


      public boolean
   equals(Object other) {
      return other != null && other.getClass() == getClass()
         && _attr.equalsIgnoreCase( ((Assertion) other)._attr ) && _value.equalsIgnoreCase( ((Assertion) other)._value );
   }


      public int
   hashCode() { return _attr.toLowerCase().hashCode(); }


      public String
   toString() { return _attr + "=" + _value; }


      String _attr;
      String _value;
}
