/*
 * Stand-in for the helper of OMG Firewall::GIOPProxy.
 */
package org.omg.Firewall;

public final class GIOPProxyHelper {
    public static String id() {
        return "IDL:omg.org/Firewall/GIOPProxy:1.0";
    }

    public static GIOPProxy narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    public static GIOPProxy unchecked_narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, true);
    }

    private static GIOPProxy narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        if (obj instanceof GIOPProxy)
            return (GIOPProxy) obj;
        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _GIOPProxyStub stub = new _GIOPProxyStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
