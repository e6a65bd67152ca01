/*
 * IDL struct GIOP::Version: the major and minor number of a GIOP (or IIOP profile) version.
 */
package com.mivotro.vbroker.GIOP;

public final class Version implements org.omg.CORBA.portable.IDLEntity {
    public byte major;
    public byte minor;

    public Version() {
    }

    public Version(byte major, byte minor) {
        this.major = major;
        this.minor = minor;
    }

    public boolean equals(Object o) {
        return o instanceof Version && ((Version) o).major == major && ((Version) o).minor == minor;
    }

    public int hashCode() {
        return (major << 8) | minor;
    }

    public String toString() {
        return major + "." + minor;
    }
}
