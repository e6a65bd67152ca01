/*
 * Makes the bid of a client engine for a profile that a peer gave as a listen point of a
 * bidirectional connection.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.ProfileValue;

public interface ClientEngineBidFactory {
    ManagedClientEngineBid create(ClientEngine engine, ProfileValue profile);
}
