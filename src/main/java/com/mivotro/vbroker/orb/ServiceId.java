/*
 * The object key of an object of a POA that is a child of the root POA: "/", the POA's name,
 * a 0 byte, then the object id (the form POAImpl gives its keys).
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.GIOP.ObjectKey;

import java.io.UnsupportedEncodingException;

public class ServiceId implements ObjectKey {
    private static final String[] _truncatable_ids = { "IDL:mivotro.com/GIOP/ObjectKey:1.0" };
    private String _poaName;
    private byte[] _key;

    public ServiceId(ORB orb, String poaName, byte[] id) {
        _poaName = poaName;
        byte[] prefix;
        try {
            prefix = ("/" + poaName + "\0").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new org.omg.CORBA.INTERNAL(e.toString());
        }
        _key = new byte[prefix.length + id.length];
        System.arraycopy(prefix, 0, _key, 0, prefix.length);
        System.arraycopy(id, 0, _key, prefix.length, id.length);
    }

    public String poa_name() {
        return _poaName;
    }

    public byte[] toOctetSequence() {
        return _key;
    }

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }
}
