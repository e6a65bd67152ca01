/*
 * The delegate of a reference: the IOR it stands for and its codebase. Requests on it need a
 * transport engine, which this ORB does not have yet, so the remote operations (is_a of other
 * types, non_existent, requests) raise NO_IMPLEMENT.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORValue;

import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;

public class DelegateImpl extends com.mivotro.vbroker.CORBA.portable.Delegate {
    private ORB _orb;
    private IORValue _ior;
    private String _codebase;

    public DelegateImpl(ORB orb, IORValue ior) {
        _orb = orb;
        _ior = ior;
    }

    public IORValue ior_value(org.omg.CORBA.Object self) {
        return _ior;
    }

    public IOR ior(org.omg.CORBA.Object self) {
        return _ior.toIOR();
    }

    public void set_codebase(String codebase) {
        _codebase = codebase;
    }

    public org.omg.CORBA.ORB orb(org.omg.CORBA.Object self) {
        return _orb;
    }

    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object self) {
        return self;
    }

    public void release(org.omg.CORBA.Object self) {
    }

    public boolean is_a(org.omg.CORBA.Object self, String repositoryId) {
        if (repositoryId.equals(_ior.type_id) || repositoryId.equals("IDL:omg.org/CORBA/Object:1.0"))
            return true;
        String[] ids = ((org.omg.CORBA.portable.ObjectImpl) self)._ids();
        for (int i = 0; i < ids.length; i++)
            if (repositoryId.equals(ids[i]))
                return true;
        throw new NO_IMPLEMENT("is_a needs a request to the object");
    }

    public boolean non_existent(org.omg.CORBA.Object self) {
        throw new NO_IMPLEMENT("non_existent needs a request to the object");
    }

    public boolean is_equivalent(org.omg.CORBA.Object self, org.omg.CORBA.Object other) {
        if (self == other)
            return true;
        if (!(other instanceof org.omg.CORBA.portable.ObjectImpl)
                || !(((org.omg.CORBA.portable.ObjectImpl) other)._get_delegate() instanceof DelegateImpl))
            return false;
        return _ior.equals(((DelegateImpl) ((org.omg.CORBA.portable.ObjectImpl) other)._get_delegate())._ior);
    }

    public int hash(org.omg.CORBA.Object self, int maximum) {
        return (_ior.hashCode() & 0x7fffffff) % (maximum + 1);
    }

    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object self) {
        throw new NO_IMPLEMENT("get_interface_def needs a request to the object");
    }

    public Request request(org.omg.CORBA.Object self, String operation) {
        throw new NO_IMPLEMENT("requests need a transport engine");
    }

    public Request create_request(org.omg.CORBA.Object self, Context ctx, String operation,
                                  NVList args, NamedValue result) {
        throw new NO_IMPLEMENT("requests need a transport engine");
    }

    public Request create_request(org.omg.CORBA.Object self, Context ctx, String operation,
                                  NVList args, NamedValue result, ExceptionList exceptions,
                                  ContextList contexts) {
        throw new NO_IMPLEMENT("requests need a transport engine");
    }

    public String toString(org.omg.CORBA.Object self) {
        return self.getClass().getName() + "[" + _ior.type_id + "]";
    }

    public int hashCode(org.omg.CORBA.Object self) {
        return _ior.hashCode();
    }

    public boolean equals(org.omg.CORBA.Object self, java.lang.Object other) {
        return other instanceof org.omg.CORBA.Object && is_equivalent(self, (org.omg.CORBA.Object) other);
    }
}
