/*
 * IDL struct: a named value (the QoS hints handed to the client engines' getBid).
 */
package com.mivotro.vbroker.ProtocolEngine;

public final class NameValuePair implements org.omg.CORBA.portable.IDLEntity {
    public String name;
    public org.omg.CORBA.Any value;

    public NameValuePair() {
    }

    public NameValuePair(String name, org.omg.CORBA.Any value) {
        this.name = name;
        this.value = value;
    }
}
