/*
 * The proxy firewall mechanism (tag 0): the IOR of the GIOP proxy, encapsulated.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.IORHelper;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.orb.ORB;

import org.omg.Firewall.FirewallMechanism;
import org.omg.Firewall.MechanismValue;
import org.omg.Firewall.ProxyMechanismValue;

public class ProxyMechanismValueImpl extends ProxyMechanismValue {
    private ORB _orb;

    public ProxyMechanismValueImpl(ORB orb) {
        _orb = orb;
    }

    ProxyMechanismValueImpl(ORB orb, FirewallMechanism mechanism) {
        _orb = orb;
        InputStream in = orb.create_cdr_input_stream(mechanism.profile_data);
        try {
            in.byteOrder(in.read_boolean());
            ior = new IORValueImpl(orb, IORHelper.read(in));
        } finally {
            in.destroy();
        }
    }

    public int tag() {
        return 0;
    }

    public FirewallMechanism toFirewallMechanism() {
        OutputStream out = (OutputStream) _orb.create_cdr_output_stream();
        try {
            out.write_boolean(false);
            IORHelper.write(out, ior.toIOR());
            return new FirewallMechanism(tag(), out.toByteArray());
        } finally {
            out.destroy();
        }
    }

    public String prettyPrint() {
        return "ProxyMechanism[" + ior + "]";
    }

    public MechanismValue copy() {
        ProxyMechanismValueImpl result = new ProxyMechanismValueImpl(_orb);
        result.ior = ior.copy();
        return result;
    }
}
