/*
 * Server-side listener for the "hiops" transport. It opens an SSL server socket and advertises it
 * in the server engine's IOR profile, then turns each accepted socket into an SSL connection and
 * protocol adapter. The constructor does all the setup: it resolves the logger and shared security
 * context from the ORB, chooses the cipher suites, binds the socket, and appends a ComponentImpl
 * carrying the association option masks and published port. accept, createPA and destroy then work
 * on that one socket.
 */
package com.borland.security.hiops;

import com.borland.security.csiv2.SSLConnection;
import com.borland.security.shared.Context;
import com.mivotro.vbroker.HIOP.HttpResourceManager;
import com.mivotro.vbroker.HIOP.ProtocolAdapterImpl;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.ProtocolEngine.GenericSCM;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.SocketListener;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.SocketSCM;
import com.mivotro.vbroker.orb.TcpConnectionInfo;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;

public class HIOPSListener implements SocketListener, HIOPSTransport {
    protected ServerSocket _serverSocket;
    protected ORB _orb;
    protected HttpResourceManager _resMgr;
    protected ServerConnectionManager _scm;
    protected int _port = 0;
    protected int _proxyPort = 0;
    /**
     * Bitmask of supported association options, computed once in the constructor and handed to
     * every SSLConnection.
     */
    protected short _supports = 0;
    protected short _requires = 0;
    protected int _logLevel = 1;
    protected SimpleLogger _logger;

    /**
     * Fixed option flags that feed the two mask builders below; each flag matches one distinct
     * power-of-two bit.
     */
    private static boolean TargetSupports_NoProtection = false;
    private static boolean TargetSupports_Integrity = true;
    private static boolean TargetSupports_Confidentiality = true;
    private static boolean TargetSupports_DetectReplay = true;
    private static boolean TargetSupports_DetectMisordering = true;
    private static boolean TargetSupports_EstablishTrustInTarget = true;
    private static boolean TargetSupports_EstablishTrustInClient = true;

    private static boolean TargetRequires_NoProtection = false;
    private static boolean TargetRequires_Integrity = true;
    private static boolean TargetRequires_Confidentiality = true;
    private static boolean TargetRequires_DetectReplay = true;
    private static boolean TargetRequires_DetectMisordering = true;
    private static boolean TargetRequires_EstablishTrustInTarget = false;
    private static boolean TargetRequires_EstablishTrustInClient = false;


    HIOPSListener(ORB orb, ServerConnectionManager scm, String baseName) {
        Context securityContext = null;

        _orb = orb;

        try {
            // Both lookups share one handler, so a missing logger is also reported with the
            // security context message.
            _logger = (SimpleLogger) _orb.resolve_initial_references("VBLogger");
            securityContext = (Context) _orb.resolve_initial_references("VBSharedSecurityContext");
        } catch (InvalidName inm) {
            throw new INTERNAL("Could not resolve VBSharedSecurityContext");
        }

        PropertyManager pm = _orb.getPropertyManager();

        // The log level comes from the security property, defaulting to "WARNING", converted by
        // LogUtil.
        _logLevel = LogUtil.StringToNumber(pm.getString("vbroker.security.logLevel", "WARNING"));

        _scm = scm;
        // Drops the last 9 characters of baseName to form the HTTP resource prefix; a baseName
        // shorter than 9 characters throws StringIndexOutOfBoundsException.
        String prefix = baseName.substring(0, baseName.length() - 9);
        _resMgr = new HttpResourceManager(_orb, prefix);
        pm.registerOwner(this, baseName + "port", (short) 1);
        pm.registerOwner(this, baseName + "proxyPort", (short) 1);

        // With the flags above, supports is 2+4+8+16+32+64 = 126 and requires is 2+4+8+16 = 30.
        _supports = writeSupportedAssociationOptions();
        _requires = writeRequiredAssociationOptions();

        ProfileBodyValue profile = (ProfileBodyValue) scm.getEngine().profile();
        String host = scm.getEngine().getHostName();

        SSLServerSocketFactory ssf = securityContext.getServerSSLContext().getServerSocketFactory();

        String[] enabledCipherSuites = securityContext.getEnabledCipherSuites();

        // With no cipher suites configured in the context, every suite the factory supports is
        // enabled.
        if (enabledCipherSuites == null)
            enabledCipherSuites = ssf.getSupportedCipherSuites();

        if (_orb.debug) {
            _orb.logger().debug("Available ciphersuites for HTTPS: ");
            for (int i = 0; enabledCipherSuites != null && i < enabledCipherSuites.length; i++)
                _orb.logger().debug(enabledCipherSuites[i] + " ");
        }


        try {

            // A configured host binds only to that address with a backlog of 50. Otherwise the
            // socket listens on all addresses and host is filled in only for the log message.
            if (host != null && !host.equals("")) {
                InetAddress theAddr = InetAddress.getByName(host);
                _serverSocket = ssf.createServerSocket(_port, 50, theAddr);
            } else {
                host = _orb.getLocalHost();
                _serverSocket = ssf.createServerSocket(_port);
            }
        } catch (IOException e) {
            throw new COMM_FAILURE(e.toString());
        }

        ((SSLServerSocket) _serverSocket).setEnabledCipherSuites(enabledCipherSuites);

        // The real bound port is read back, because a requested port of 0 lets the system pick
        // one.
        _port = _serverSocket.getLocalPort();

        int port = 0;
        // A non-zero proxy port is published in the IOR in place of the bound port.
        if (_proxyPort != 0)
            port = _proxyPort;
        else
            port = _port;

        ComponentImpl ci = new ComponentImpl(orb, _supports, _requires, port, "", 0);

        // Grows the profile's component array by one, keeping the existing components in order and
        // placing the new one last.
        com.mivotro.vbroker.IOP.ComponentValue[] components = new com.mivotro.vbroker.IOP.ComponentValue[profile.components.length + 1];
        System.arraycopy(profile.components, 0, components, 0, profile.components.length);
        components[profile.components.length] = ci;
        profile.components = components;

        _resMgr = new HttpResourceManager(_orb, prefix);

        // The endpoint is only registered in the listenpoint table when the connection manager
        // exports bidirectional endpoints.
        if (((GenericSCM) scm).exportBiDir())
            _orb.listenpointTable().updateEndPoints(transport(), scm, profile);

        if (_orb.debug) {
            _orb.logger().debug(baseName + " has been started at "
                + host + ":" + _port + " published as ["
                + profile.host + ":" + port + "]");
        }
    }

    /**
     * Blocks on the server socket until a client connects; blockingTime is not used.
     */
    public ProtocolAdapter accept(long blockingTime) {
        try {
            Socket socket = _serverSocket.accept();
         
            try {
                // When the manager is a SocketSCM that is exiting, the new socket is closed and
                // null is returned instead of an adapter.
                if(((SocketSCM)_scm).exit()) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    return null;
                }
            } catch (ClassCastException cce) {
                // not a SocketSCM; carry on with the connection
            }
            
            // Each connection carries the same option masks and log level that were fixed at
            // construction.
            TcpConnectionInfo connection = new SSLConnection(_orb, socket, _supports, _requires, _logLevel);
            return createPA(connection);
        } catch (IOException e) {
            throw new COMM_FAILURE(e.toString());
        }
    }

    ProtocolAdapter createPA(TcpConnectionInfo info) {
        return new ProtocolAdapterImpl(_orb, info, _resMgr, _scm.getEngine());
    }

    public ServerSocket getSocket() {
        return _serverSocket;
    }

    public String protocol() {
        return transport();
    }

    public String transport() {
        return "hiops";
    }

    /**
     * Any failure while closing is rethrown as COMM_FAILURE.
     */
    public void destroy() {
        try {
            _serverSocket.close();
        } catch (Exception e) {
            throw new COMM_FAILURE(e.toString());
        }
    }


    /**
     * Only stores the value: the socket is already bound by the time the constructor returns, so
     * later calls do not rebind it.
     */
    public void setPort(int port) {
        _port = port;
    }

    public int getPort() {
        return _port;
    }

    public void setProxyPort(int port) {
        _proxyPort = port;
    }

    public int getProxyPort() {
        return _proxyPort;
    }

    /**
     * Adds one bit per enabled flag; the bits are distinct, so adding equals OR-ing. Here the
     * result is 126.
     */
    static short writeSupportedAssociationOptions() {
        short options = 0;

        // Combine the association option bits the target supports
        if (TargetSupports_NoProtection)
            options += 1;

        if (TargetSupports_Integrity)
            options += 2;

        if (TargetSupports_Confidentiality)
            options += 4;

        if (TargetSupports_DetectReplay)
            options += 8;

        if (TargetSupports_DetectMisordering)
            options += 16;

        if (TargetSupports_EstablishTrustInTarget)
            options += 32;

        if (TargetSupports_EstablishTrustInClient)
            options += 64;

        return options;
    }

    /**
     * Same bit layout as the supported mask; with the current flags the result is 30, covering
     * integrity, confidentiality, replay and misordering detection.
     */
    static short writeRequiredAssociationOptions() {
        short options = 0;

        // Combine the association option bits the target requires
        if (TargetRequires_NoProtection)
            options += 1;

        if (TargetRequires_Integrity)
            options += 2;

        if (TargetRequires_Confidentiality)
            options += 4;

        if (TargetRequires_DetectReplay)
            options += 8;

        if (TargetRequires_DetectMisordering)
            options += 16;

        if (TargetRequires_EstablishTrustInTarget)
            options += 32;

        if (TargetRequires_EstablishTrustInClient)
            options += 64;

        return options;
    }
}
