/*
 * The Principal read from a stream: its name bytes.
 */
package com.mivotro.vbroker.orb;

public class PrincipalImpl extends org.omg.CORBA.Principal {
    private byte[] _name;

    public PrincipalImpl(byte[] name) {
        _name = name;
    }

    public byte[] name() {
        return _name;
    }

    public void name(byte[] name) {
        _name = name;
    }
}
