/*
 * An object key as the octets of a profile give it.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.util.ArrayHelper;

public class ObjectKeyImpl implements ObjectKey {
    private static final String[] _truncatable_ids = { "IDL:mivotro.com/GIOP/ObjectKey:1.0" };
    private byte[] _key;

    public ObjectKeyImpl(byte[] key) {
        _key = key;
    }

    /** The octets do not tell which POA made the key. */
    public String poa_name() {
        return "";
    }

    public byte[] toOctetSequence() {
        return _key;
    }

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }

    public boolean equals(Object o) {
        return o instanceof ObjectKey && ArrayHelper.equals(_key, ((ObjectKey) o).toOctetSequence());
    }

    public int hashCode() {
        return ArrayHelper.hash(_key);
    }

    /**
     * The key's printable characters as they are, the others as \ and two hex digits.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("ObjectKey[");
        for (int i = 0; i < _key.length; i++) {
            int c = _key[i] & 0xff;
            if (c >= 0x20 && c < 0x7f && c != '\\') {
                buffer.append((char) c);
            } else {
                buffer.append('\\');
                buffer.append(Character.forDigit(c >> 4, 16));
                buffer.append(Character.forDigit(c & 0xf, 16));
            }
        }
        return buffer.append(']').toString();
    }
}
