/*
 * Sets up a CORBA SSL listener: it reads the listener's properties, works out the CSIv2
 * association option bitmasks (_supports/_requires) and builds an SSL server socket factory. The
 * bitmasks come from the server certificate, the trust manager, the peer authentication policy and
 * the enabled cipher suites. Unless accept is deferred, the constructor binds a server socket,
 * trying successive ports in the configured range. It then registers an IIOP profile carrying SSL
 * and TLS components under the engine's name. accept() blocks until a server socket exists and
 * wraps each incoming socket in an SSLConnection handed to a ServerProtocolAdapter. In the
 * deferred case the socket appears only when activateServerSocket() runs and wakes the waiting
 * accept().
 */
package com.borland.security.csiv2;

import com.borland.security.shared.Context;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.util.CipherUtil;
import com.mivotro.security.CORBAsec.PEER_AUTHENTICATION_POLICY_TYPE;
import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;
import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IIOP.ServerProtocolAdapter;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.GenericSCM;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.SocketListener;
import com.mivotro.vbroker.orb.DeferAcceptListener;
import com.mivotro.vbroker.orb.ListenerActivatorImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.SocketSCM;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyManager;
import org.omg.CORBA.PolicyManagerHelper;
import org.omg.CSIIOP.TransportAddress;

public class SSLListener implements SocketListener, SSLTransport, DeferAcceptListener {
    // Instance Fields
    protected       ServerSocket            _serverSocket; // TCP/IP SSL server socket
    protected       ORB                     _orb;
    /**
     * Starts as the configured port, moves up by one on each failed bind in the constructor, and
     * is then replaced by the port actually bound, so a configured 0 becomes the ephemeral port
     * chosen.
     */
    protected       int                     _port = 0;
    /**
     * When nonzero this replaces _port in the published address and components; the socket still
     * binds _port.
     */
    protected       int                     _proxyPort = 0;
    /**
     * Number of extra ports tried after _port; for example port 9000 with range 2 tries 9000, 9001
     * and 9002.
     */
    protected       int                     _portRange = 0;
    protected       ServerConnectionManager _scm;
    /**
     * Bits are only ever OR-ed into this mask and _requires, never cleared, so the options settled
     * by the constructor and updateCipherParams can only widen.
     */
    protected       short                   _supports = 64; // EstablishTrustInClient
    /**
     * Starts empty; bits are added only for ciphers without null MAC or null encryption, and for
     * client trust demanded by trustInClient or policy value 4 when a trust manager exists.
     */
    protected       short                   _requires = 0;
    protected       SimpleLogger            _logger = null;
    /**
     * Numeric form of vbroker.security.logLevel; the start-up message is logged only when it is 6
     * or more.
     */
    protected       int                     _logLevel = 4;
    /**
     * Null or empty means bind on all local addresses; createServerSocket then fills it with the
     * ORB's local host name.
     */
    protected       String                  _host;
    protected       SSLServerSocketFactory  _ssf;
    /**
     * When true the constructor binds nothing and _serverSocket stays null until
     * activateServerSocket().
     */
    protected       boolean                 _deferAccept;
    protected       String[]                _ciphers;
    /**
     * Set by wantClientAuth, by trustInClient, or by peer authentication policy values 3 or 4, and
     * applied to each socket createServerSocket builds.
     */
    boolean   _needClientAuth;


    /**
     * Create the SSL server socket on the current host and port and
     * record the port it is actually bound to.
     *
     * @return the newly created server socket.
     */
    private ServerSocket createServerSocket() throws IOException {
        // With no host the socket binds every address using the factory's default backlog; with a
        // host it binds that resolved address with a backlog of 50.
        ServerSocket sock = null;
        // if _host is null initialize it with the localHost.
        if(_host == null || _host.equals("")) {
            _host = _orb.getLocalHost();
            sock = _ssf.createServerSocket(_port);
        } else {
            InetAddress addr = InetAddress.getByName(_host);
            sock = _ssf.createServerSocket(_port, 50, addr);
        }

        ((SSLServerSocket)sock).setEnabledCipherSuites(_ciphers);
        // The cipher suites are set before client auth, and both before the socket is returned, so
        // no connection is accepted under the factory defaults.
        if(_needClientAuth)
            ((SSLServerSocket)sock).setNeedClientAuth(true);


        // Reading the bound port turns a configured 0 into the real port, which the constructor
        // then publishes in the profile.
        _port = sock.getLocalPort();
        return sock;
    }


    /**
     * Create the server socket of a deferred-accept listener and wake up
     * any thread waiting in accept().
     */
    public synchronized void  activateServerSocket()
    {
        // Synchronized on this listener, the same lock accept() waits on, so notifyAll() wakes
        // every thread parked there; a bind failure is rethrown as COMM_FAILURE.
        try {
            _serverSocket = createServerSocket();
            notifyAll();
        } catch(IOException e) {
             throw new COMM_FAILURE(e.toString());
        }
    }


    /**
     * Only resolves the logger and the log level; the level defaults to WARNING when the property
     * is absent, and a missing VBLogger reference becomes INTERNAL.
     */
    protected SSLListener(ORB orb) {
        _orb = orb;
        try {
            // Resolve the VisiBroker logger for Security
            _logger = (SimpleLogger)_orb.resolve_initial_references("VBLogger");
        }
        catch (org.omg.CORBA.ORBPackage.InvalidName invalidName) {
            throw new INTERNAL("Couldn not resolve VBLogger");
        }
        PropertyManager pmgr = orb.getPropertyManager();
        String logLevel = pmgr.getString("vbroker.security.logLevel",
                                         "WARNING");
        _logLevel = LogUtil.StringToNumber(logLevel);
    }

    /**
    * Reads the listener properties under the given prefix, opens the SSL
    * server socket (unless accept is deferred) and registers the SSL/TLS
    * profile for the given SCM (ServerConnectionManager).
    */
    public SSLListener(ORB orb, ServerConnectionManager scm, String listenerPrefix) {
        this(orb);
        _scm = scm;
        PeerAuthenticationPolicy peerAuthPolicy = null;
        Context sslCtx = null;
        Current sslCur = null;
        IdentityServicesProvider  idsp = null;
        ListenPointRegistrar rt = null;
        // All four services must resolve; if any is missing the listener cannot be built and
        // INTERNAL is thrown.
        try {
            // Locate Services for the VB Transport implementation
            sslCur = (Current)_orb.resolve_initial_references("VBSharedSecurityCurrent");
            sslCtx = (Context)_orb.resolve_initial_references("VBSharedSecurityContext");
            idsp = sslCur.getProvider().getIdentityServicesProvider();
            rt = (ListenPointRegistrar)_orb.resolve_initial_references("VBListenPointRegistrar");
        }
        catch (org.omg.CORBA.ORBPackage.InvalidName invalidName) {
            throw new INTERNAL("Could not resolve VBSharedSecurityCurrent or VBSharedSecurityContext");
        }
       
        PropertyManager pmgr = orb.getPropertyManager();


        _needClientAuth = false;

        boolean TrustMgrPresent = false;

        // Null when no ORB policy manager is available or no peer authentication override is set,
        // which leaves only the properties to decide client auth.
        peerAuthPolicy = getPeerAuthenticationPolicy();

        boolean listening = false;

        // Get the port number bound property.
        _port = pmgr.getInt(listenerPrefix + "port");
        _proxyPort = pmgr.getInt(listenerPrefix + "proxyPort", 0);
        _portRange = pmgr.getInt(listenerPrefix + "portRange", 0);
        // The sum check catches int overflow, for example port 10 with range Integer.MAX_VALUE;
        // the upper end of the range is checked per port inside the bind loop.
        if( (_port < 0) || (_port >= 65536) ||
            (_portRange < 0) || ((_port+_portRange) < 0)
          ) {
            throw new INITIALIZE("Invalid Port or Port Range values");
        }
        int max_port = _port + _portRange;

        // Trust Manager
        TrustManager tm = sslCtx.getTrustManager();
        // A trust manager counts only if it is an X509TrustManager whose accepted issuer list is
        // non-null; only then can EstablishTrustInClient be required.
        if( (tm instanceof X509TrustManager) &&
           ((X509TrustManager)tm).getAcceptedIssuers() != null) {
           TrustMgrPresent = true;
        }

        boolean certificatesPresent = false;

        try {
            // A NoCredentialsException leaves certificatesPresent false, which later forbids
            // policy values 3 and 4 and demands an anonymous cipher.
            certificatesPresent = idsp.getSubject("Certificate#SERVER") != null;
            if( certificatesPresent ) {
                _supports |= 0x20; // EstablishTrustInTarget
            }
        } catch(NoCredentialsException ex) {
            //ok no Certificates defined
        }

        String client_auth = listenerPrefix + "wantClientAuth";

        // wantClientAuth still ends in setNeedClientAuth(true), so clients without certificates
        // are refused at the handshake.
        if( pmgr.getBoolean(client_auth, false) ) {
            _needClientAuth = true;
        }

        client_auth = listenerPrefix + "trustInClient";

        // trustInClient overrides the policy entirely: client auth is always needed, but the
        // requirement bit is added only with a usable trust manager.
        if( pmgr.getBoolean(client_auth, false) ) {
            if( TrustMgrPresent )
                _requires |=  0x40; // EstablishTrustInClient
            _needClientAuth = true;
        } else {
            // Policy values 3 and 4 both need client auth and a server certificate; value 4 also
            // adds the EstablishTrustInClient requirement when a trust manager exists.
            if( peerAuthPolicy != null ) {
                if(peerAuthPolicy.value() == 3 ||
                   peerAuthPolicy.value() == 4) {
                    _needClientAuth = true;
                }
                if(!certificatesPresent &&
                   (peerAuthPolicy.value() == 4 ||
                    peerAuthPolicy.value() == 3)) {
                    throw new BAD_PARAM("PeerAuthenticationPolicy " +
                                         peerAuthPolicy.toString() +
                                         " requires Server Certificate");
                } if(TrustMgrPresent &&
                     peerAuthPolicy.value() == 4) {
                    _requires |=  0x40; // EstablishTrustInClient
                }
            }
        }

        // Get the default host name.
        _host = scm.getEngine().getHostName();

        // Proxy host name (used for exporting proxy in IOR)
        String proxyHost = scm.getEngine().getProxyHostName();

        // The name of the IIOP engine to which this listener corresponds.
        String registerKey = scm.getEngine().getName();

        // Set the AuthenticationPolicy
        sslCtx.setPeerAuthPolicy(peerAuthPolicy);

        _ssf = sslCtx.getServerSSLContext().getServerSocketFactory();

        _ciphers = sslCtx.getEnabledCipherSuites();

        // Without an explicit cipher list every suite the factory supports is enabled, which feeds
        // updateCipherParams.
        if (_ciphers == null)
          _ciphers = _ssf.getSupportedCipherSuites();

        _deferAccept =  pmgr.getBoolean
            (listenerPrefix+"deferAccept", false);

        if(_deferAccept) {

            // A deferred socket is bound later with no retry loop, so a fixed nonzero port and no
            // range are required.
            if( _port == 0 || _portRange != 0) {
                String message = "*** Fix tcp server port is needed for " +
                    listenerPrefix + "port, because " + listenerPrefix + "deferAccept=true";
                _orb.println(message);
                throw new INITIALIZE(message);
            }
            try {
                ListenerActivatorImpl la = (ListenerActivatorImpl)
                    orb.resolve_initial_references("VBListenerActivator");
                // Any failure here, including a wrong type for the reference, is reported as
                // INITIALIZE.
                la.registerDeferAcceptListener(this);
            } catch(Exception e) {
                throw new INITIALIZE("Fail to bootstrap VBListenerActivator");
            }
        }

        String what = "";
        // Runs before any socket is bound, so a bad cipher setup fails without opening a port; its
        // BAD_PARAM is caught and rethrown as COMM_FAILURE.
        try {
            // updateCipherParams sets the value for _supports & _requires
            // from the list of _ciphers supported.
            updateCipherParams(_ciphers, certificatesPresent);
        } catch(Exception e) {
            throw new COMM_FAILURE(e.toString());
        }

        // Try each port of the range until a server socket can be bound.
        while ( !_deferAccept && (_port <= max_port) ) {
            if( _port >= 65536 )
                throw new INITIALIZE("Invalid Port or Port Range values");
            try {
                _serverSocket = createServerSocket();
                listening = true;
                break;
            } catch (java.io.IOException ex) {
                what = ex.toString();
                _port += 1;
            }
        }

        // Only the message of the last failed port survives in the thrown COMM_FAILURE.
        if ( !_deferAccept && !listening ) {
            throw new COMM_FAILURE(what);
        }


        // The published host is the bound host or the ORB's local host, and a configured proxy
        // host overrides both.
        String host = null;
        if (_host == null || _host.length() <= 0)
          host = _orb.getLocalHost();
        else
          host = _host;

        if (proxyHost != null && proxyHost.length() > 0)
          host = proxyHost;

        int port = (_proxyPort != 0) ? _proxyPort : _port;

        TransportAddress[] addrList = new TransportAddress[1];

        // The cast keeps the low 16 bits, so ports above 32767 become negative, as the IDL
        // unsigned short maps to Java short.
        addrList[0] = new TransportAddress(host, (short)port);

        // Both components carry the same masks, so the SSL and TLS views of the listener advertise
        // identical options.
        SSLComponentImpl sslComp =
            new SSLComponentImpl(orb,port, _supports, _requires);

        TLSCompImpl tls = new TLSCompImpl(orb, _supports, _requires, addrList);

        ComponentValue[] components = new ComponentValue[2];
        components[0] = sslComp;
        components[1] = tls;

        // Get a copy of the default ProfileBodyValue
        ProfileBodyValue pB = (ProfileBodyValue)scm.getEngine().profile();

        // The profile keeps the plain IIOP port of the engine's default profile; the SSL port
        // travels only inside the components. With no default profile, one with port 0 is
        // installed on the engine first.
        int defaultport = 0;
        if(pB != null )
            defaultport = pB.port;
        else {
            // no default profile yet: install one on the engine
            pB = new ProfileImpl(orb, host, defaultport, null);
            pB.version = new Version((byte)1, (byte)2);
            scm.getEngine().profile(pB);
        }
        ProfileBodyValue pBV = new ProfileImpl(orb, host, defaultport, components);

        // Register the profile
        rt.registerProfile(registerKey, pBV);

        pB = pBV;

        // GIOP 1.2 is set on the registered profile object before it is used for the bidirectional
        // endpoint update.
        pB.version = new Version((byte)1, (byte)2);

        // Only engines whose SCM exports bidirectional support get their endpoints updated with
        // this SSL profile.
        if (((GenericSCM)scm).exportBiDir())
          _orb.listenpointTable().updateEndPoints(transport(), scm, pB);

        if (_logLevel >= 6)
          _logger.info(null, listenerPrefix+" has been started at "+_host+":"+_port+
                       "[published as "+host+":"+port+"]");
    }



    /**
     * Derives integrity and confidentiality bits from the whole cipher list; for example, a list
     * mixing a null-MAC suite with ordinary suites supports integrity but does not require it.
     */
    private void updateCipherParams(String[] ciphers, boolean certificatesPresent) {

        //supported parameters per supported cipher.
        CipherUtil cutil =  new CipherUtil(ciphers);


        if( cutil.hasMAC()) {
            _supports |= 2; // Integrity
        }

        if( !cutil.hasNullMAC()) {
            _requires |= 2; // Integrity
        }


        if( cutil.hasEncryption()) {
            _supports |= 4; // Confidentiality
        }

        if( !cutil.hasNullEncryption()) {
            _requires |= 4; // Confidentiality
        }

        // With no server certificate only anonymous suites can complete a handshake, so at least
        // one must be enabled.
        if( !cutil.hasAnonCipher() && !certificatesPresent)
            throw new BAD_PARAM("Anonymous Ciphers must be enabled"+
                                 "if No certificates are present");

        if( cutil.hasNonAnonCipher() && certificatesPresent)
            _supports |= 0x20; // EstablishTrustInTarget
    }


    /**
     * Returns the first override found, or null when the policy manager is missing or no override
     * is set.
     */
    private PeerAuthenticationPolicy getPeerAuthenticationPolicy() {
        try {
            PolicyManager polMgr =
                PolicyManagerHelper.narrow
                (_orb.resolve_initial_references("ORBPolicyManager"));
            Policy[] polnArr = polMgr.get_policy_overrides(new int[]
                                                           {PEER_AUTHENTICATION_POLICY_TYPE.value});
            if( polnArr == null || polnArr.length == 0)
                return null;
            return (PeerAuthenticationPolicy)polnArr[0];
        } catch(org.omg.CORBA.ORBPackage.InvalidName invalidName) {
            return null;
        }
}


    ////////////////////////////////////////////////////////////////////
    //                      SocketListener Methods                    //
    ////////////////////////////////////////////////////////////////////


    /**
    * @return protocol
    */
    public String protocol() {
        return transport();
    }


    /**
     * @return transport type this listener listens on ("ssl")
     */
    public String transport() {
        return "ssl";
    }


    /**
     * Wait for a connection. When an incoming connection is
     * detected, create a Connection for it and a ProtocolAdapter to handle
     * it. Join the two together and return the ProtocolAdapter.
     */
    public ProtocolAdapter accept(long timeout) {

        // The loop rechecks the field after every wake-up, so spurious wake-ups and ignored
        // interrupts simply resume waiting.
        if (_serverSocket == null) {
            // When the listener has DeferAcceptListener, then serverSocket
            // will be null until we call the activateServerSocket which
            // creates the server socket.
            synchronized(this) {
                while( _serverSocket == null) {
                    try {
                        this.wait();
                    }
                    catch(InterruptedException ie){
                        // Ignore any interruption
                    }
                }
            }
        }

        Socket connection = null;
        try {
            // After each accept the SCM is asked whether exit was requested; if so the new socket
            // is closed and null returned. A ClassCastException means the SCM cannot request exit
            // and the connection proceeds.
            connection = _serverSocket.accept();
            try {
                /* check if Exit requested */
                if (((SocketSCM)_scm).exit()) {
                  try {
                    connection.close();
                  }
                  catch (IOException ignored) {
                  }
                  return null;
                }
            }
            catch (ClassCastException e) {
                //  GenericSCM (non-Exit requestable)
            }
            // The connection receives the listener's masks, so the options decided at construction
            // apply to every accepted socket.
            Connection conn = new SSLConnection(_orb, connection,
                                                _supports, _requires, _logLevel);

            return createPA(conn);
        }
        catch (java.io.IOException e) {
            throw new org.omg.CORBA.COMM_FAILURE(e.toString());
        }
    }


    /**
     * Package-private so one place decides which adapter serves connections; all accepted
     * connections go through it.
     */
    ProtocolAdapter createPA(Connection conn) {
        return new ServerProtocolAdapter(_orb, conn, _scm);
    }


    /**
     * Get the server socket that this instance is waiting on.
     *
     * @return the server socket that this instance is waiting on.
     */
    public ServerSocket getSocket() {
        return _serverSocket;
    }


    /**
     * Close the server socket.
     */
    public void destroy() {
        try {
            _serverSocket.close();
        }
        catch (Exception e) {
            throw new org.omg.CORBA.COMM_FAILURE(e.toString());
        }
    }


    /**
     * Set the port
     */
    public void setPort(int port) {
        // Affects only sockets bound afterwards by createServerSocket; the profile published by
        // the constructor is not changed.
        _port = port;
    }


    /**
     * Get the port
     */
    public int getPort() {
        return _port;
    }


    /**
     * Set the proxy port
     */
    public void setProxyPort(int port) {
        // The proxy port is read only by the constructor, so a change made later does not alter
        // the published address.
        _proxyPort = port;
    }


    /**
     * Get the proxy port (if set)
     */
    public int getProxyPort() {
        return _proxyPort;
    }

}
