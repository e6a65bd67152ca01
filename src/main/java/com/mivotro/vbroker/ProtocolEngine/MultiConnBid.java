/*
 * A bid that may open several connections to the same endpoint; the index tells them apart.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface MultiConnBid extends ManagedClientEngineBid {
    int getMultiConnIndex();
    void setMultiConnIndex(int index);
}
