/*
 * The IIOP profile (tag 0). The profile data is an encapsulation of the version, host, ushort
 * port, object key and, from IIOP 1.1 on, the tagged components, each decoded by the factory the
 * EntityRegistry has for its tag.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.GIOP.ObjectKeyImpl;
import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.IOP.TaggedComponentHelper;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.INTERNAL;
import org.omg.IOP.TAG_INTERNET_IOP;

public class ProfileImpl extends ProfileBodyValue implements Cloneable {
    private static final String[] _truncatable_ids = { "IDL:mivotro.com/IIOP/ProfileBodyValue:1.0" };
    private ORB _orb;

    public ProfileImpl(ORB orb) {
        _orb = orb;
        version = new Version((byte) 1, (byte) 2);
        host = "";
        object_key = new ObjectKeyImpl(new byte[0]);
        components = new ComponentValue[0];
    }

    public ProfileImpl(ORB orb, String host, int port, ComponentValue[] components) {
        this(orb);
        this.host = host;
        this.port = port;
        if (components != null)
            this.components = components;
    }

    public ProfileImpl(ORB orb, EntityRegistry registry, TaggedProfile profile) {
        _orb = orb;
        InputStream in = orb.create_cdr_input_stream(profile.profile_data);
        try {
            in.byteOrder(in.read_boolean());
            version = new Version(in.read_octet(), in.read_octet());
            host = in.read_string();
            port = in.read_ushort() & 0xffff;
            object_key = new ObjectKeyImpl(org.omg.CORBA.OctetSequenceHelper.read(in));
            TaggedComponent[] tagged = new TaggedComponent[0];
            if (version.minor > 0) {
                tagged = new TaggedComponent[in.read_ulong()];
                for (int i = 0; i < tagged.length; i++)
                    tagged[i] = TaggedComponentHelper.read(in);
            }
            components = registry.createComponents(tagged);
        } finally {
            in.destroy();
        }
    }

    public int tag() {
        return TAG_INTERNET_IOP.value;
    }

    public TaggedProfile toTaggedProfile() {
        OutputStream out = (OutputStream) _orb.create_cdr_output_stream();
        try {
            out.write_boolean(false); // big endian
            out.write_octet(version.major);
            out.write_octet(version.minor);
            out.write_string(host);
            out.write_ushort((short) port);
            org.omg.CORBA.OctetSequenceHelper.write(out, object_key.toOctetSequence());
            if (version.minor > 0) {
                out.write_ulong(components.length);
                for (int i = 0; i < components.length; i++)
                    TaggedComponentHelper.write(out, components[i].toTaggedComponent());
            }
            return new TaggedProfile(TAG_INTERNET_IOP.value, out.toByteArray());
        } finally {
            out.destroy();
        }
    }

    /**
     * A template matches when its host (if any), port (if not 0) and key (if not empty) are
     * ours and each of its components matches one of ours.
     */
    public boolean matchesTemplate(ProfileValue other) {
        if (!(other instanceof ProfileBodyValue))
            return false;
        ProfileBodyValue template = (ProfileBodyValue) other;
        if (template.host != null && template.host.length() > 0 && !template.host.equals(host))
            return false;
        if (template.port != 0 && template.port != port)
            return false;
        if (template.object_key != null && template.object_key.toOctetSequence().length > 0
                && !template.object_key.equals(object_key))
            return false;
        for (int i = 0; template.components != null && i < template.components.length; i++) {
            boolean found = false;
            for (int j = 0; j < components.length && !found; j++)
                found = components[j].tag() == template.components[i].tag()
                    && components[j].matchesTemplate(template.components[i]);
            if (!found)
                return false;
        }
        return true;
    }

    public ProfileValue copy() {
        try {
            ProfileImpl result = (ProfileImpl) clone();
            result.components = new ComponentValue[components.length];
            for (int i = 0; i < components.length; i++)
                result.components[i] = components[i].copy();
            return result;
        } catch (CloneNotSupportedException e) {
            throw new INTERNAL(e.toString());
        }
    }

    public ProfileValue copy2(boolean out_line) {
        return copy();
    }

    public String prettyPrint() {
        String nl = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer("IIOP Profile:").append(nl);
        buffer.append("    version: ").append(version).append(nl);
        buffer.append("    host: ").append(host).append(nl);
        buffer.append("    port: ").append(port).append(nl);
        buffer.append("    Object Key: ").append(object_key).append(nl);
        buffer.append("    Components: ").append(components.length).append(nl);
        for (int i = 0; i < components.length; i++) {
            String component = components[i].prettyPrint();
            buffer.append("      ").append(component);
            if (!component.endsWith(nl))
                buffer.append(nl);
        }
        return buffer.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ProfileBodyValue))
            return false;
        ProfileBodyValue other = (ProfileBodyValue) o;
        if (!version.equals(other.version) || port != other.port || !host.equals(other.host)
                || !object_key.equals(other.object_key) || components.length != other.components.length)
            return false;
        for (int i = 0; i < components.length; i++)
            if (!components[i].equals(other.components[i]))
                return false;
        return true;
    }

    public int hashCode() {
        return host.hashCode() ^ port ^ object_key.hashCode();
    }

    public String toString() {
        return "IIOP[" + version + ", " + host + ":" + port + ", " + object_key + "]";
    }

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }
}
