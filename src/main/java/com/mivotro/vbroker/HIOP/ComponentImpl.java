/*
 * The HIOP component of an IIOP profile: the port (0: the profile's) and path of the HTTP
 * listener that tunnels the profile's GIOP, and a reserved word. Its data is an encapsulation of
 * the ushort port, the path and the ulong reserved.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.INTERNAL;

public class ComponentImpl implements ComponentValue, Cloneable {
    // the vendor-specific tag of the HIOP component
    public static final int TAG = 1447645952;
    private static final String[] _truncatable_ids = { "IDL:mivotro.com/HIOP/ComponentValue:1.0" };

    private ORB _orb;
    public short port;
    public String path = "";
    public int reserved;

    public ComponentImpl(ORB orb) {
        _orb = orb;
    }

    public ComponentImpl(ORB orb, EntityRegistry registry, TaggedComponent component) {
        _orb = orb;
        InputStream in = orb.create_cdr_input_stream(component.component_data);
        try {
            in.byteOrder(in.read_boolean());
            port = in.read_ushort();
            path = in.read_string();
            reserved = in.read_ulong();
        } finally {
            in.destroy();
        }
    }

    public int tag() {
        return TAG;
    }

    public TaggedComponent toTaggedComponent() {
        OutputStream out = (OutputStream) _orb.create_cdr_output_stream();
        try {
            out.write_boolean(false);
            out.write_ushort(port);
            out.write_string(path);
            out.write_ulong(reserved);
            return new TaggedComponent(TAG, out.toByteArray());
        } finally {
            out.destroy();
        }
    }

    public boolean matchesTemplate(ComponentValue other) {
        return other.tag() == TAG;
    }

    public ComponentValue copy() {
        try {
            return (ComponentValue) clone();
        } catch (CloneNotSupportedException e) {
            throw new INTERNAL(e.toString());
        }
    }

    public String prettyPrint() {
        return "HIOP Component[port=" + (port & 0xffff) + ", path=" + path + ", reserved=" + reserved + "]";
    }

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }
}
