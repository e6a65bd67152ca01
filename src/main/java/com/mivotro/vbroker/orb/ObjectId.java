/*
 * The object id an object key carries: what follows the POA path and its 0 byte.
 */
package com.mivotro.vbroker.orb;

public class ObjectId {
    private byte[] _id;

    private ObjectId(byte[] id) {
        _id = id;
    }

    public static ObjectId create(ORB orb, byte[] objectKey) {
        int zero = 0;
        while (zero < objectKey.length && objectKey[zero] != 0)
            zero++;
        byte[] id = new byte[Math.max(0, objectKey.length - zero - 1)];
        System.arraycopy(objectKey, objectKey.length - id.length, id, 0, id.length);
        return new ObjectId(id);
    }

    public byte[] id() {
        return _id;
    }
}
