/*
 * IDL struct IIOP::ProfileBody: an IIOP profile as it is on the wire (version, host, port, object
 * key, tagged components).
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.IOP.TaggedComponentHelper;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.orb.ORB;

public final class ProfileBody implements org.omg.CORBA.portable.IDLEntity {
    public Version iiop_version;
    public String host;
    public short port;
    public byte[] object_key;
    public TaggedComponent[] components;

    /**
     * The body of an IIOP profile (tag 0).
     */
    public static ProfileBody read(ORB orb, TaggedProfile profile) {
        com.mivotro.vbroker.CORBA.portable.InputStream in = orb.create_cdr_input_stream(profile.profile_data);
        try {
            ProfileBody body = new ProfileBody();
            in.byteOrder(in.read_boolean());
            body.iiop_version = new Version(in.read_octet(), in.read_octet());
            body.host = in.read_string();
            body.port = in.read_ushort();
            body.object_key = org.omg.CORBA.OctetSequenceHelper.read(in);
            body.components = new TaggedComponent[body.iiop_version.minor > 0 ? in.read_ulong() : 0];
            for (int i = 0; i < body.components.length; i++)
                body.components[i] = TaggedComponentHelper.read(in);
            return body;
        } finally {
            in.destroy();
        }
    }

    public String toString() {
        return "ProfileBody[" + host + ":" + (port & 0xffff) + "]";
    }
}
