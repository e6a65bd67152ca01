/*
 * The HIOPS component of an IIOP profile (tag 1447645954): the HTTPS listener's port (0: the
 * profile's), its path and a reserved word.
 */
package com.borland.security.hiops;

public interface ComponentValue extends com.mivotro.vbroker.IOP.ComponentValue {
    int port();

    String path();

    int reserved();
}
