/*
 * Stand-in for the client stub of OMG Firewall::GIOPProxy (calls through DII, as the stubs
 * built on it do).
 */
package org.omg.Firewall;

import org.omg.CORBA.Request;
import org.omg.CORBA.TCKind;

public class _GIOPProxyStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements GIOPProxy {
    private static String[] __ids = { GIOPProxyHelper.id() };

    public String[] _ids() {
        return __ids;
    }

    public org.omg.CORBA.Object new_target(org.omg.CORBA.Object obj, ProxyMode mode) {
        Request r = _request("new_target");
        r.set_return_type(_orb().get_primitive_tc(TCKind.tk_objref));
        r.add_in_arg().insert_Object(obj);
        ProxyModeHelper.insert(r.add_in_arg(), mode);
        return call(r);
    }

    public org.omg.CORBA.Object new_callback(org.omg.CORBA.Object obj) {
        Request r = _request("new_callback");
        r.set_return_type(_orb().get_primitive_tc(TCKind.tk_objref));
        r.add_in_arg().insert_Object(obj);
        return call(r);
    }

    private org.omg.CORBA.Object call(Request r) {
        r.invoke();
        Exception ex = r.env().exception();
        if (ex != null)
            throw (org.omg.CORBA.SystemException) ex;
        return r.return_value().extract_Object();
    }
}
