/*
 * The time service's server: it sets up its server manager container (ServerManager) and its
 * licence listener (CosTimeLicenseListener), registered with the licence manager while it runs.
 * main starts it again after a restart until it is shut down (_shutdown): `TimeServer <name>`; a
 * fixed listener port keeps the ServerManager reference.
 */
package com.borland.vbroker.CosTime;

import com.borland.enterprise.license.LicenseConstants;
import com.borland.enterprise.license.LicenseManager;
import com.mivotro.vbroker.ServerManager.ManagedServer;

public class TimeServer extends ManagedServer {
    public static boolean _shutdown;

    private String _name;
    private boolean _inProc;
    private CosTimeLicenseListener _listener;

    public TimeServer(org.omg.CORBA.ORB orb, String name, boolean inProc) {
        super(orb);
        _name = name;
        _inProc = inProc;
    }

    protected void setUp() {
        new ServerManager(_orb, this);
        _listener = new CosTimeLicenseListener(this);
        LicenseManager.registerListener(LicenseConstants.PROD_ID_BES, _listener, null);
    }

    public boolean isInProc() {
        return _inProc;
    }

    public String getName() {
        return _name;
    }

    public void shutdown(boolean wait) {
        LicenseManager.unregisterListener(_listener);
        stop(wait);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: TimeServer <name>");
            System.exit(2);
        }
        do {
            new TimeServer(org.omg.CORBA.ORB.init(args, null), args[args.length - 1], false).serve();
        } while (!_shutdown);
    }
}
