/*
 * The HIOPS component: the association options the target supports and requires, and the port,
 * path and reserved word of its HTTPS listener. Its data is an encapsulation of the ushort
 * supports, ushort requires, ushort port, the path and the ulong reserved.
 */
package com.borland.security.hiops;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.INTERNAL;

public class ComponentImpl implements ComponentValue, Cloneable {
    static final int TAG = 1447645954;
    private static final String[] _truncatable_ids = { "IDL:borland.com/hiops/ComponentValue:1.0" };

    private ORB _orb;
    private short _supports;
    private short _requires;
    private int _port;
    private String _path;
    private int _reserved;

    public ComponentImpl(ORB orb, short supports, short requires, int port, String path, int reserved) {
        _orb = orb;
        _supports = supports;
        _requires = requires;
        _port = port;
        _path = path;
        _reserved = reserved;
    }

    public ComponentImpl(ORB orb, EntityRegistry registry, TaggedComponent component) {
        _orb = orb;
        InputStream in = orb.create_cdr_input_stream(component.component_data);
        try {
            in.byteOrder(in.read_boolean());
            _supports = in.read_ushort();
            _requires = in.read_ushort();
            _port = in.read_ushort() & 0xffff;
            _path = in.read_string();
            _reserved = in.read_ulong();
        } finally {
            in.destroy();
        }
    }

    public int port() {
        return _port;
    }

    public String path() {
        return _path;
    }

    public int reserved() {
        return _reserved;
    }

    public int tag() {
        return TAG;
    }

    public TaggedComponent toTaggedComponent() {
        OutputStream out = (OutputStream) _orb.create_cdr_output_stream();
        try {
            out.write_boolean(false);
            out.write_ushort(_supports);
            out.write_ushort(_requires);
            out.write_ushort((short) _port);
            out.write_string(_path);
            out.write_ulong(_reserved);
            return new TaggedComponent(TAG, out.toByteArray());
        } finally {
            out.destroy();
        }
    }

    public boolean matchesTemplate(com.mivotro.vbroker.IOP.ComponentValue other) {
        return other.tag() == TAG;
    }

    public com.mivotro.vbroker.IOP.ComponentValue copy() {
        try {
            return (com.mivotro.vbroker.IOP.ComponentValue) clone();
        } catch (CloneNotSupportedException e) {
            throw new INTERNAL(e.toString());
        }
    }

    public String prettyPrint() {
        return "HIOPS Component[supports=" + _supports + ", requires=" + _requires + ", port=" + _port
            + ", path=" + _path + ", reserved=" + _reserved + "]";
    }

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }
}
