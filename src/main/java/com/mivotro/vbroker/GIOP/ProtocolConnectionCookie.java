/*
 * Declares one operation, dismiss, which takes nothing and returns nothing.
 */
package com.mivotro.vbroker.GIOP;

public interface ProtocolConnectionCookie {
    public void dismiss();
}
