/*
 * The start of a server that the server manager restarts and shuts down: it activates the root
 * POA manager, sets up the server's objects, prints the reference of the "ServerManager" service
 * when that is enabled, and serves (ORB.run) until stopped. Stopping deactivates the POA manager and
 * shuts the ORB down; asked for within a request, it waits until that request has
 * been answered (its worker thread has ended).
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.orb.ORB;

import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;

public abstract class ManagedServer {
    protected ORB _orb;

    protected ManagedServer(org.omg.CORBA.ORB orb) {
        _orb = (ORB) orb;
    }

    protected abstract void setUp() throws Exception;

    public void start() throws Exception {
        POAHelper.narrow(_orb.resolve_initial_references("RootPOA")).the_POAManager().activate();
        setUp();
    }

    /**
     * Starts the server, prints the reference of the "ServerManager" service, and returns when the
     * server has been stopped.
     */
    public void serve() throws Exception {
        start();
        if (_orb.getPropertyManager().getBoolean("vbroker.orb.enableServerManager", false))
            System.out.println(_orb.object_to_string(_orb.resolve_initial_references("ServerManager")));
        _orb.run();
    }

    protected void stop(final boolean wait) {
        final Thread caller = Thread.currentThread();
        try {
            ((org.omg.PortableServer.Current) _orb.resolve_initial_references("POACurrent")).get_POA();
        } catch (Exception e) {
            // not within a request
            end(wait);
            return;
        }
        new Thread("Server stop") {
            public void run() {
                try {
                    caller.join();
                } catch (InterruptedException e) {
                    // stop now
                }
                end(wait);
            }
        }.start();
    }

    private void end(boolean wait) {
        try {
            POAManager manager = POAHelper.narrow(_orb.resolve_initial_references("RootPOA")).the_POAManager();
            manager.deactivate(false, wait);
        } catch (Exception e) {
            // inactive already
        }
        _orb.shutdown(wait);
    }
}
