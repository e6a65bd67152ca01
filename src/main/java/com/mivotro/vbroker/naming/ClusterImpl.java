/*
 * The servant of a cluster: its members are the bindings of its delegate (the cluster's index
 * in the context table). A member's reference is stored with a cluster component naming this
 * cluster and the member, so that a client can fail over (NamingBindInterceptor). select picks
 * among the members not marked suspect by the cluster's criterion.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterPOA;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.Empty;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ProfileValue;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;

class ClusterImpl extends ClusterPOA {
  private String _oid;
  private NamingContextDelegate _delegate;
  private BaseFactory _base;
  private Criterion _criterion;
  private Criterion _default;
  private Hashtable _suspects = new Hashtable();

  ClusterImpl(String oid, NamingContextDelegate delegate, BaseFactory base) {
    _oid = oid;
    _delegate = delegate;
    _base = base;
  }

  Criterion getCriterion() {
    return _criterion;
  }

  void setCriterion(Criterion criterion) {
    _criterion = criterion;
  }

  private static String key(NameComponent n) {
    return n.id + "." + n.kind;
  }

  private org.omg.CORBA.Object self() {
    return _base.clusterPOA().create_reference_with_id(_oid.getBytes(), ClusterHelper.id());
  }

  // obj with this cluster's component (in place of any earlier one) in its first IIOP profile.
  private org.omg.CORBA.Object member(NameComponent n, org.omg.CORBA.Object obj) throws InvalidName {
    com.mivotro.vbroker.orb.ORB orb = _base.orb();
    ComponentImpl mark = new ComponentImpl(orb.object_to_string(self()) + "/" + NamingUtil.to_string(new NameComponent[] { n }));
    IORValue ior = orb.objectToIor(obj);
    ProfileValue[] profiles = new ProfileValue[ior.profiles.length];
    boolean marked = false;
    for (int i = 0; i < profiles.length; i++) {
      profiles[i] = ior.profiles[i].copy();
      if (marked || !(profiles[i] instanceof ProfileBodyValue))
        continue;
      ProfileBodyValue body = (ProfileBodyValue) profiles[i];
      Vector components = new Vector();
      for (int j = 0; body.components != null && j < body.components.length; j++)
        if (body.components[j].tag() != ComponentImpl.TAG)
          components.addElement(body.components[j]);
      components.addElement(mark);
      body.components = (ComponentValue[]) components.toArray(new ComponentValue[0]);
      marked = true;
    }
    return orb.iorToObject(new IORValueImpl(ior.type_id, profiles));
  }

  public void markSuspect(NameComponent n) {
    _suspects.put(key(n), n);
  }

  public void list(int limit, BindingListHolder bl, BindingIteratorHolder bi) {
    BindingIteratorImpl.list(_delegate, _base, limit, bl, bi);
  }

  public void destroy() throws NotEmpty {
    _delegate.destroy();
    try {
      _base.clusterPOA().deactivate_object(_oid.getBytes());
    } catch (Exception e) {
      // not active
    }
  }

  public void unbind(NameComponent n) throws NotFound, CannotProceed, InvalidName {
    _delegate.unbind(n);
    _suspects.remove(key(n));
  }

  // An empty name only activates the cluster: it answers InvalidName.
  public org.omg.CORBA.Object resolve(NameComponent n) throws NotFound, CannotProceed, InvalidName {
    if (n.id.length() == 0 && n.kind.length() == 0)
      throw new InvalidName();
    return _delegate.resolve(n, new int[1], new int[1]);
  }

  public void rebind(NameComponent n, org.omg.CORBA.Object obj) throws CannotProceed, InvalidName {
    try {
      _delegate.rebind(n, member(n, obj));
    } catch (NotFound e) {
      throw new CannotProceed(null, new NameComponent[] { n });
    }
    _suspects.remove(key(n));
  }

  public void bind(NameComponent n, org.omg.CORBA.Object obj) throws CannotProceed, InvalidName, AlreadyBound {
    try {
      _delegate.bind(n, member(n, obj));
    } catch (NotFound e) {
      throw new CannotProceed(null, new NameComponent[] { n });
    }
  }

  // A member by the criterion (the first of Schema.CRITERION_NAME_MAP until one is set), among
  // those not suspect, or among all when all are.
  public org.omg.CORBA.Object select() throws Empty {
    BindingListHolder bl = new BindingListHolder();
    _delegate.list(Integer.MAX_VALUE, bl, new BindingListHolder());
    if (bl.value.length == 0)
      throw new Empty();
    Vector names = new Vector();
    for (int i = 0; i < bl.value.length; i++)
      if (!_suspects.containsKey(key(bl.value[i].binding_name[0])))
        names.addElement(bl.value[i].binding_name[0]);
    if (names.size() == 0)
      for (int i = 0; i < bl.value.length; i++)
        names.addElement(bl.value[i].binding_name[0]);
    Criterion criterion;
    synchronized (this) {
      if (_criterion == null && _default == null)
        _default = _base.criterionManager().get_criterion(Schema.CRITERION_NAME_MAP[0]).create(ClusterHelper.unchecked_narrow(self()));
      criterion = _criterion != null ? _criterion : _default;
    }
    try {
      return resolve((NameComponent) names.elementAt(criterion.select(names.size())));
    } catch (Exception e) {
      throw new Empty();
    }
  }
}
