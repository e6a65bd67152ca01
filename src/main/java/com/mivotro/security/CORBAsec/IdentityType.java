/*
 * Maps a wire int to one of two shared instances, VB_UserPass (0) or VB_PublicKey (1), so an
 * identity kind round-trips through streams as a single long.
 */
package com.mivotro.security.CORBAsec;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public final class IdentityType implements IDLEntity {
    private int __value;

    public static final int _VB_UserPass = 0;
    public static final IdentityType VB_UserPass = new IdentityType(_VB_UserPass);
    public static final int _VB_PublicKey = 1;
    public static final IdentityType VB_PublicKey = new IdentityType(_VB_PublicKey);


    public int value() {
        return __value;
    }

    /**
     * Returns the shared constant rather than a new object, so callers get the same instance each
     * time; any int other than 0 or 1, e.g. from_int(2), raises BAD_PARAM.
     */
    public static IdentityType from_int(int value) {
        switch (value) {
            case _VB_UserPass:
                return VB_UserPass;
            case _VB_PublicKey:
                return VB_PublicKey;
            default:
                throw new BAD_PARAM();
        }
    }

    /**
     * Protected, so instances outside the two constants come only from this package or subclasses.
     */
    protected IdentityType(int value) {
        __value = value;
    }

    public String toString() {
        switch (__value) {
            case _VB_UserPass:
                return "VB_UserPass";
            case _VB_PublicKey:
                return "VB_PublicKey";
            default:
                throw new BAD_PARAM();
        }
    }

    /**
     * Equality rests on __value alone, so any IdentityType holding 1 equals VB_PublicKey.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (o instanceof IdentityType)
            return __value == ((IdentityType) o).__value;
        else
            return false;
    }

}
