/*
 * The "VBListenerActivator" initial reference: the listeners that defer opening their server
 * sockets register here, and they are opened once the server engines have all been set up.
 */
package com.mivotro.vbroker.orb;

import java.util.Vector;

public class ListenerActivatorImpl extends org.omg.CORBA.LocalObject {
    private Vector _listeners = new Vector();
    private boolean _active;

    public synchronized void registerDeferAcceptListener(DeferAcceptListener listener) {
        if (_active)
            listener.activateServerSocket();
        else
            _listeners.addElement(listener);
    }

    public synchronized void activate() {
        _active = true;
        for (int i = 0; i < _listeners.size(); i++)
            ((DeferAcceptListener) _listeners.elementAt(i)).activateServerSocket();
        _listeners.removeAllElements();
    }
}
