/*
 * The bid a client engine adds when only its own bids may reach the target: its value makes the
 * portfolio drop it and every bid after the in-process range, so a request never falls back to
 * another transport. Its connector is never asked for.
 */
package com.mivotro.vbroker.ProtocolEngine;

import org.omg.CORBA.NO_PERMISSION;

public class ExclusiveFailBid implements ClientEngineBid {
    private static final ExclusiveFailBid _instance = new ExclusiveFailBid();

    public static ExclusiveFailBid bidInstance() {
        return _instance;
    }

    public String transport() {
        return "";
    }

    public org.omg.CORBA.Object target() {
        return null;
    }

    public ProtocolConnector getConnector(long timeout) {
        throw new NO_PERMISSION("No other transport to the target is allowed");
    }

    public int bid() {
        return -2147481647;
    }
}
