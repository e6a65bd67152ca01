/*
 * IDL enum Activation::State: whether an implementation's server is running (ACTIVE) or not
 * (INACTIVE).
 */
package com.mivotro.vbroker.Activation;

import org.omg.CORBA.BAD_PARAM;

public final class State implements org.omg.CORBA.portable.IDLEntity {
    private int __value;

    public static final int _ACTIVE = 0;
    public static final State ACTIVE = new State(_ACTIVE);
    public static final int _INACTIVE = 1;
    public static final State INACTIVE = new State(_INACTIVE);

    public int value() {
        return __value;
    }

    public static State from_int(int value) {
        switch (value) {
            case _ACTIVE:
                return ACTIVE;
            case _INACTIVE:
                return INACTIVE;
            default:
                throw new BAD_PARAM();
        }
    }

    protected State(int value) {
        __value = value;
    }
}
