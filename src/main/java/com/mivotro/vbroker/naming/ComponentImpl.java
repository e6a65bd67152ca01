/*
 * The IOR component (tag 1447645953) a cluster puts into its members' references: the text
 * "<cluster reference>/<member name>", as bytes.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.TaggedComponent;

public class ComponentImpl implements ComponentValue {
  static final int TAG = 1447645953;
  private static final String[] _truncatable_ids = { "IDL:mivotro.com/IOP/ComponentValue:1.0" };
  private String _ior;

  public ComponentImpl(String ior) {
    _ior = ior;
  }

  /** Makes the values of this component when references are read. */
  static final ComponentValueFactory FACTORY = new ComponentValueFactory() {
    public ComponentValue create(TaggedComponent component) {
      return new ComponentImpl(new String(component.component_data));
    }
  };

  public String ior() {
    return _ior;
  }

  public int tag() {
    return TAG;
  }

  public TaggedComponent toTaggedComponent() {
    return new TaggedComponent(TAG, _ior.getBytes());
  }

  public boolean matchesTemplate(ComponentValue other) {
    return equals(other);
  }

  public ComponentValue copy() {
    return new ComponentImpl(_ior);
  }

  public String prettyPrint() {
    return "Cluster component: " + _ior + System.getProperty("line.separator");
  }

  public String[] _truncatable_ids() {
    return _truncatable_ids;
  }

  public boolean equals(Object o) {
    return o instanceof ComponentImpl && _ior.equals(((ComponentImpl) o)._ior);
  }

  public int hashCode() {
    return _ior.hashCode();
  }
}
