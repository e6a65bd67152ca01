/*
 * IDL enum ServerManager::Container::RWStatus: whether a property may be set (READWRITE_ALL) or
 * only read (READONLY_ALL).
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

import org.omg.CORBA.BAD_PARAM;

public final class RWStatus implements org.omg.CORBA.portable.IDLEntity {
    private int __value;

    public static final int _READWRITE_ALL = 0;
    public static final RWStatus READWRITE_ALL = new RWStatus(_READWRITE_ALL);
    public static final int _READONLY_ALL = 1;
    public static final RWStatus READONLY_ALL = new RWStatus(_READONLY_ALL);

    public int value() {
        return __value;
    }

    public static RWStatus from_int(int value) {
        switch (value) {
            case _READWRITE_ALL:
                return READWRITE_ALL;
            case _READONLY_ALL:
                return READONLY_ALL;
            default:
                throw new BAD_PARAM();
        }
    }

    protected RWStatus(int value) {
        __value = value;
    }
}
