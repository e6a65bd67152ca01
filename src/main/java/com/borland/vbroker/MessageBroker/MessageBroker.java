/*
 * The request agent's server: it sets up its server manager container (ServerManager) and
 * reports no pending requests. main starts it again after a restart until it is shut down
 * (shutdown): `MessageBroker <name>`; a fixed listener port keeps the ServerManager reference.
 */
package com.borland.vbroker.MessageBroker;

import com.borland.vbroker.NativeMessaging.RequestDesc;
import com.mivotro.vbroker.ServerManager.ManagedServer;

public class MessageBroker extends ManagedServer {
    public boolean shutdown;

    private String _name;

    public MessageBroker(org.omg.CORBA.ORB orb, String name) {
        super(orb);
        _name = name;
    }

    protected void setUp() {
        new ServerManager(_orb, this);
    }

    public String getName() {
        return _name;
    }

    public RequestDesc[] pendingRequests() {
        return new RequestDesc[0];
    }

    /**
     * Stops the agent; with force without waiting for the requests in progress.
     */
    public void shutdown(boolean force) {
        stop(!force);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: MessageBroker <name>");
            System.exit(2);
        }
        MessageBroker broker;
        do {
            broker = new MessageBroker(org.omg.CORBA.ORB.init(args, null), args[args.length - 1]);
            broker.serve();
        } while (!broker.shutdown);
    }
}
