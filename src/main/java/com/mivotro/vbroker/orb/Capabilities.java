/*
 * A set of stream capability bits: 2 is GIOP 1.2 UTF-16 wstrings (on for every stream), 32 the
 * alternative mapping, 64 TypeCode sharing in sequences of any.
 */
package com.mivotro.vbroker.orb;

public class Capabilities {
    public static final int UTF16_WSTRING = 2;

    private int _bits;

    public Capabilities(int bits) {
        _bits = bits;
    }

    public static Capabilities createStreamLevelCapabilities() {
        return new Capabilities(UTF16_WSTRING);
    }

    public boolean isEnabled(int bit) {
        return (_bits & bit) != 0;
    }
}
