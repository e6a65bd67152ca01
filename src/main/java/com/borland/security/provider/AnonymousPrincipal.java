package com.borland.security.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * The principal of an anonymous caller.
 */
public class AnonymousPrincipal implements Principal {
  public String getName() { return "anonymous"; }

  public Map getAsMap() { return new HashMap(); }

  public boolean equals(Object o) { return o instanceof AnonymousPrincipal; }

  public int hashCode() { return getName().hashCode(); }

  public String toString() { return getName(); }
}
