/*
 * A listener that opens its server socket only when the listener activator tells it to.
 */
package com.mivotro.vbroker.orb;

public interface DeferAcceptListener {
    void activateServerSocket();
}
