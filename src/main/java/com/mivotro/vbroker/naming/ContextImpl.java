/*
 * The servant of a naming context: walks compound names (each step through the context the first
 * component names) and hands single components to the context's delegate.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.NamingContextExtExtendedHelper;
import com.mivotro.vbroker.CosNamingExt.NamingContextExtExtendedPOA;

import org.omg.CORBA.ObjectHolder;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextExtPackage.InvalidAddress;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;

class ContextImpl extends NamingContextExtExtendedPOA {
  private NamingContextDelegate _delegate;
  private BaseFactory _base;

  ContextImpl(NamingContextDelegate delegate, BaseFactory base) {
    _delegate = delegate;
    _base = base;
  }

  // The context the first component of n names (n has more than one).
  private NamingContext next(NameComponent[] n) throws NotFound, CannotProceed, InvalidName {
    int[] type = new int[1];
    org.omg.CORBA.Object obj = _delegate.resolve(n[0], type, new int[1]);
    if (type[0] != 3 && type[0] != 1)
      throw new NotFound(NotFoundReason.not_context, n);
    return NamingContextHelper.unchecked_narrow(obj);
  }

  private static NameComponent[] rest(NameComponent[] n) {
    NameComponent[] rest = new NameComponent[n.length - 1];
    System.arraycopy(n, 1, rest, 0, rest.length);
    return rest;
  }

  private static NameComponent[] check(NameComponent[] n) throws InvalidName {
    if (n == null || n.length == 0)
      throw new InvalidName();
    return n;
  }

  public void bind(NameComponent[] n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName, AlreadyBound {
    if (check(n).length == 1)
      _delegate.bind(n[0], obj);
    else
      next(n).bind(rest(n), obj);
  }

  public void rebind(NameComponent[] n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName {
    if (check(n).length == 1)
      _delegate.rebind(n[0], obj);
    else
      next(n).rebind(rest(n), obj);
  }

  public void bind_context(NameComponent[] n, NamingContext nc) throws NotFound, CannotProceed, InvalidName, AlreadyBound {
    if (check(n).length == 1)
      _delegate.bind_context(n[0], nc, 0);
    else
      next(n).bind_context(rest(n), nc);
  }

  public void rebind_context(NameComponent[] n, NamingContext nc) throws NotFound, CannotProceed, InvalidName {
    if (check(n).length == 1)
      _delegate.rebind_context(n[0], nc, 0);
    else
      next(n).rebind_context(rest(n), nc);
  }

  public org.omg.CORBA.Object resolve(NameComponent[] n) throws NotFound, CannotProceed, InvalidName {
    if (check(n).length == 1)
      return _delegate.resolve(n[0], new int[1], new int[1]);
    return next(n).resolve(rest(n));
  }

  public void unbind(NameComponent[] n) throws NotFound, CannotProceed, InvalidName {
    if (check(n).length == 1)
      _delegate.unbind(n[0]);
    else
      next(n).unbind(rest(n));
  }

  public NamingContext new_context() {
    return _base.create_context();
  }

  public NamingContext bind_new_context(NameComponent[] n) throws NotFound, AlreadyBound, CannotProceed, InvalidName {
    NamingContext nc = new_context();
    try {
      bind_context(n, nc);
    } catch (AlreadyBound e) {
      try {
        nc.destroy();
      } catch (NotEmpty e2) {
      }
      throw e;
    }
    return nc;
  }

  public void destroy() throws NotEmpty {
    _delegate.destroy();
    try {
      _base.contextPOA().deactivate_object(_delegate.getOID().getBytes());
    } catch (Exception e) {
      // not active
    }
  }

  public void list(int how_many, BindingListHolder bl, BindingIteratorHolder bi) {
    BindingIteratorImpl.list(_delegate, _base, how_many, bl, bi);
  }

  public String to_string(NameComponent[] n) throws InvalidName {
    return NamingUtil.to_string(n);
  }

  public NameComponent[] to_name(String sn) throws InvalidName {
    return NamingUtil.to_name(sn);
  }

  // corbaname:<addr>#<sn, with the characters URLs reserve as % and two hex digits>
  public String to_url(String addr, String sn) throws InvalidAddress, InvalidName {
    if (addr == null || addr.length() == 0)
      throw new InvalidAddress();
    NamingUtil.to_name(sn);
    StringBuffer url = new StringBuffer("corbaname:").append(addr).append('#');
    byte[] bytes = sn.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      int c = bytes[i] & 0xff;
      if (Character.isLetterOrDigit((char) c) && c < 0x80 || ";/:?@&=+$,-_.!~*'()".indexOf(c) >= 0)
        url.append((char) c);
      else
        url.append('%').append(Integer.toHexString(0x100 | c).substring(1));
    }
    return url.toString();
  }

  public org.omg.CORBA.Object resolve_str(String sn) throws NotFound, CannotProceed, InvalidName {
    return resolve(NamingUtil.to_name(sn));
  }

  public boolean is_ncluster_type(NameComponent[] n, ObjectHolder obj) throws NotFound, CannotProceed, InvalidName {
    if (check(n).length > 1)
      return NamingContextExtExtendedHelper.narrow(next(n)).is_ncluster_type(rest(n), obj);
    try {
      obj.value = _delegate.resolveCluster(n[0]);
      return true;
    } catch (ClusterNotFound e) {
      if (e.why.value() == com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason._missing_node)
        throw new NotFound(NotFoundReason.missing_node, n);
      return false;
    }
  }

  // Unbinds from the cluster named n the members bound to obj.
  public void unbind_from_cluster(NameComponent[] n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName {
    ObjectHolder holder = new ObjectHolder();
    if (!is_ncluster_type(n, holder))
      throw new NotFound(NotFoundReason.not_context, n);
    Cluster cluster = ClusterHelper.narrow(holder.value);
    BindingListHolder bl = new BindingListHolder();
    cluster.list(Integer.MAX_VALUE, bl, new BindingIteratorHolder());
    for (int i = 0; i < bl.value.length; i++) {
      NameComponent member = bl.value[i].binding_name[0];
      if (cluster.resolve(member)._is_equivalent(obj))
        cluster.unbind(member);
    }
  }
}
