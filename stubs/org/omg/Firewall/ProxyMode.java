/*
 * Stand-in for OMG Firewall::ProxyMode: how a proxy passes requests on (NORMAL: reads each
 * request; PASSTHRU: a byte channel to the target).
 */
package org.omg.Firewall;

public class ProxyMode implements org.omg.CORBA.portable.IDLEntity {
    public static final int _NORMAL = 0;
    public static final int _PASSTHRU = 1;
    public static final ProxyMode NORMAL = new ProxyMode(_NORMAL);
    public static final ProxyMode PASSTHRU = new ProxyMode(_PASSTHRU);
    private int _value;

    protected ProxyMode(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    public static ProxyMode from_int(int value) {
        if (value == _NORMAL)
            return NORMAL;
        if (value == _PASSTHRU)
            return PASSTHRU;
        throw new org.omg.CORBA.BAD_PARAM();
    }
}
