/*
 * An IIOP profile: version, host, port and the profile's components (with the object key of
 * GIOP.ProfileBodyValue).
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IOP.ComponentValue;

public abstract class ProfileBodyValue extends com.mivotro.vbroker.GIOP.ProfileBodyValue {
    public Version version;
    public String host;
    public int port;
    public ComponentValue[] components;
}
