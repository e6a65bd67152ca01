/*
 * The iterator over the bindings a list call did not return at once; a transient object of the
 * root POA, deactivated by destroy.
 */
package com.mivotro.vbroker.naming;

import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIteratorHelper;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingIteratorPOA;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.PortableServer.POA;

class BindingIteratorImpl extends BindingIteratorPOA {
  private Binding[] _bindings;
  private int _next;
  private POA _poa;

  private BindingIteratorImpl(Binding[] bindings, POA poa) {
    _bindings = bindings;
    _poa = poa;
  }

  // The list operation of contexts and clusters: the first how_many bindings of the delegate
  // in bl, an iterator over the others (if any) in bi.
  static void list(NamingContextDelegate delegate, BaseFactory base, int how_many, BindingListHolder bl, BindingIteratorHolder bi) {
    BindingListHolder rest = new BindingListHolder(new Binding[0]);
    delegate.list(how_many, bl, rest);
    if (rest.value.length == 0)
      return;
    try {
      bi.value = BindingIteratorHelper.narrow(base.rootPOA().servant_to_reference(new BindingIteratorImpl(rest.value, base.rootPOA())));
    } catch (Exception e) {
      throw new org.omg.CORBA.INTERNAL(e.toString());
    }
  }

  public synchronized boolean next_one(BindingHolder b) {
    if (_next >= _bindings.length) {
      b.value = new Binding(new NameComponent[0], BindingType.nobject);
      return false;
    }
    b.value = _bindings[_next++];
    return true;
  }

  public synchronized boolean next_n(int how_many, BindingListHolder bl) {
    int n = Math.min(how_many, _bindings.length - _next);
    bl.value = new Binding[n];
    System.arraycopy(_bindings, _next, bl.value, 0, n);
    _next += n;
    return n > 0;
  }

  public void destroy() {
    try {
      _poa.deactivate_object(_poa.servant_to_id(this));
    } catch (Exception e) {
      // already gone
    }
  }
}
