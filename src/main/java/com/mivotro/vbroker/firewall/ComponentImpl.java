/*
 * The firewall component (IOP tag 23) of an IIOP profile: an encapsulation of the sequence of
 * firewall mechanisms of one path. TCP mechanisms (tag 1) and proxy mechanisms (tag 0) are
 * decoded into their values; the order is the path's order, nearest the client first.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.BAD_PARAM;
import org.omg.Firewall.FirewallMechanism;
import org.omg.Firewall.FirewallMechanismHelper;
import org.omg.Firewall.MechanismValue;

public class ComponentImpl extends org.omg.Firewall.ComponentValue {
    private ORB _orb;

    public ComponentImpl(ORB orb) {
        _orb = orb;
        mechanisms = new MechanismValue[0];
    }

    public ComponentImpl(ORB orb, EntityRegistry registry, TaggedComponent component) {
        _orb = orb;
        InputStream in = orb.create_cdr_input_stream(component.component_data);
        try {
            in.byteOrder(in.read_boolean());
            mechanisms = new MechanismValue[in.read_ulong()];
            for (int i = 0; i < mechanisms.length; i++) {
                FirewallMechanism mechanism = FirewallMechanismHelper.read(in);
                if (mechanism.tag == 1)
                    mechanisms[i] = new TcpMechanismValueImpl(orb, registry, mechanism);
                else if (mechanism.tag == 0)
                    mechanisms[i] = new ProxyMechanismValueImpl(orb, mechanism);
                else
                    throw new BAD_PARAM("Unknown firewall mechanism: " + mechanism.tag);
            }
        } finally {
            in.destroy();
        }
    }

    public int tag() {
        return 23;
    }

    public TaggedComponent toTaggedComponent() {
        OutputStream out = (OutputStream) _orb.create_cdr_output_stream();
        try {
            out.write_boolean(false);
            out.write_ulong(mechanisms.length);
            for (int i = 0; i < mechanisms.length; i++)
                FirewallMechanismHelper.write(out, mechanisms[i].toFirewallMechanism());
            return new TaggedComponent(tag(), out.toByteArray());
        } finally {
            out.destroy();
        }
    }

    public boolean matchesTemplate(com.mivotro.vbroker.IOP.ComponentValue other) {
        return other.tag() == tag();
    }

    public com.mivotro.vbroker.IOP.ComponentValue copy() {
        ComponentImpl result = new ComponentImpl(_orb);
        result.mechanisms = new MechanismValue[mechanisms.length];
        for (int i = 0; i < mechanisms.length; i++)
            result.mechanisms[i] = mechanisms[i].copy();
        return result;
    }

    public String prettyPrint() {
        StringBuffer buffer = new StringBuffer("Firewall Component: ");
        for (int i = 0; i < mechanisms.length; i++) {
            if (i != 0)
                buffer.append(", ");
            buffer.append(mechanisms[i].prettyPrint());
        }
        return buffer.toString();
    }
}
