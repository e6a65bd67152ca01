// Stand-in for sun.security.action.GetPropertyAction, which java.base no longer
// exports (a class-path class cannot join that package): reads a system property.
package compat.sun.security.action;

import java.security.PrivilegedAction;

public class GetPropertyAction implements PrivilegedAction {
  private String name;

  public GetPropertyAction(String name) {
    this.name = name;
  }

  public Object run() {
    return System.getProperty(name);
  }
}
