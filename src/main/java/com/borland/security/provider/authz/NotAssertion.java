package com.borland.security.provider.authz;

import java.util.Set;

/**
 * attribute!=value: holds when the attribute does not have the value (for a set, when none of
 * its values is it).
 */
public class NotAssertion extends Assertion
{
      public
   NotAssertion(String attr, String value) { super( attr, value ); }


      public boolean
   matches(String value) { return !super.matches( value ); }


      public boolean
   matches(Set values) { return !super.matches( values ); }


      public String
   toString() { return _attr + "!=" + _value; }
}
