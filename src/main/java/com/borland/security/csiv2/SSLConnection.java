/*
 * Wraps an SSL socket as an ORB transport connection for either the client or the server side.
 * Client constructors look up the peer authentication policy, get a socket factory from the shared
 * security context, connect a plain TCP socket (on a helper thread when a timeout is given), layer
 * SSL over it, then choose protocols and cipher suites before opening the streams. The server
 * constructor takes a socket that is already an SSLSocket. read and write move bytes, turn
 * timeouts into socket or thread waits, and map SSL and I/O failures to CORBA exceptions through
 * interpretSSLException. The handshake listener sets the completion flag and connection state
 * under this object's monitor; read and checkConnectionState wait on that monitor, and close wakes
 * them.
 */
package com.borland.security.csiv2;

import com.borland.security.shared.Context;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.util.CertUtil;
import com.borland.security.util.CipherUtil;
import com.borland.security.util.JavaVM;
import com.mivotro.security.CORBAsec.PEER_AUTHENTICATION_POLICY_TYPE;
import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.ProtocolEngine.QoSTimeInfo;
import com.mivotro.vbroker.ProtocolEngine.SocketConnection;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.TcpConnectionInfo;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.security.auth.Subject;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyManager;
import org.omg.CORBA.PolicyManagerHelper;
import org.omg.CORBA.TIMEOUT;
import org.omg.CSIIOP.TransportAddress;

public class SSLConnection
  implements SocketConnection, TcpConnectionInfo, HandshakeCompletedListener, QoSTimeInfo
{
  private ORB _orb;
  /**
   * Resolved in initBootstrapInfo; it stays null until then, so nothing may log before that call.
   */
  protected SimpleLogger _logger = null;
  private ProfileBodyValue _endpoint;
  /**
   * Elapsed milliseconds of the last timed write, or 0 after an untimed write, a timeout or a
   * failure.
   */
  private long _actualSendTime;
  private Object _handshakeLock = new Object();
  protected Socket _socket;
  SSLSocket _sslSocket;
  private Context _context;
  private Current _current;
  private InputStream _input;
  private OutputStream _output;
  private long _readBytes;
  private long _writeBytes;
  private boolean _noDelay;
  private long _timeout;
  /**
   * Last value passed to setSoTimeout by read; it starts at 0 so the socket option is only touched
   * when the wanted timeout changes.
   */
  protected long _lastReadTimeoutVal;
  /**
   * Holds a failure handed over from the connect helper thread or from the writing thread, so the
   * calling thread can rethrow it.
   */
  private Exception pendingException;
  public static int NO_CONNECTION = 0;
  public static int CONNECTION_STARTED = 1;
  public static int CONNECTION_FINISHED = 2;
  public static int CONNECTION_FAILED = 3;
  /**
   * Moves to CONNECTION_STARTED on the first read or write, to CONNECTION_FINISHED in
   * handshakeCompleted, and to CONNECTION_FAILED when an SSLException is caught during I/O.
   */
  private int _connectionState = NO_CONNECTION;
  protected boolean _handshakeCompleted = false;
  private SSLSession _session;
  private X509Certificate[] _peerCertChain;
  private org.omg.CORBA.Object _bindTarget;
  private Bid _bid;
  private static int CLIENT_ROLE = 0;
  private static int SERVER_ROLE = 1;
  /**
   * Set by each constructor to CLIENT_ROLE or SERVER_ROLE; read and write pick their handshake
   * handling from it.
   */
  private int _protocolSide = -1;
  private int _logLevel = 1;
  private PolicyManager _policyCurrent;
  private PolicyManager _policyManager;
  private Subject _peer = null;
  private WritingThreadSSL writingThread = null;

  /**
   * Client constructor for a target described by a Bid; the Bid also supplies the QoS values that
   * updateClientCipherParams checks.
   */
  protected SSLConnection(ORB orb, boolean noDelay, long timeout, org.omg.CORBA.Object target, Bid bid, int logLevel)
  {
    _protocolSide = CLIENT_ROLE;

    this._bindTarget = target;
    this._bid = bid;
    this._logLevel = logLevel;
    // The ORB must be stored by initOptions before initBootstrapInfo, because the bootstrap
    // lookups resolve through it.
    initOptions(orb, noDelay, timeout);
    initBootstrapInfo();
    try
    {
      // The policy is chosen before the factory is built because getSSLSocketFactory stores it in
      // the shared context, which then shapes the SSL context that makes the socket.
      PeerAuthenticationPolicy policy = checkPolicyOverrides(target);
      SSLSocketFactory factory = getSSLSocketFactory(policy);
      if (factory == null)
        throw new COMM_FAILURE("No Default SSL Socket Factory found");
      String host = bid.host();
      int port = bid.port();
      doSocketConnect(timeout, host, port, null, 0);
      // A linger time of zero makes a later close reset the TCP connection at once instead of
      // waiting for unsent data.
      this._socket.setSoLinger(true, 0);
      // The SSL socket is layered over the connected plain socket with autoClose set, so closing
      // the SSL layer also closes the TCP socket.
      this._sslSocket = ((SSLSocket)factory.createSocket(this._socket, host, port, true));
      this._sslSocket.addHandshakeCompletedListener(this);
      this._sslSocket.setUseClientMode(true);
      if (JavaVM.isJava1_4())
      {
        setEnabledProtocols(this._sslSocket, orb.getPropertyManager().getString("vbroker.security.client.socket.enabledProtocols", null));
        if (this._logLevel >= 7) this._logger.debug("SSLConnection.getEnabledProtocols [" + StringFunctions.ArrayToString(this._sslSocket.getEnabledProtocols(), "|") + "]");
      }
      // On an IBM JVM this replaces whatever setEnabledProtocols just applied with the single
      // protocol name given here.
      if ((JavaVM.isJava1_4()) && (JavaVM.isIBMjvm())) {
        this._sslSocket.setEnabledProtocols(new String[] { "SSL_TLS" });
      }updateClientCipherParams(this._sslSocket, policy);
      initSSLSocket();
    }
    catch (SSLException sslException) {
      // SSL failures are mapped by interpretSSLException, which always throws NO_PERMISSION; that
      // throw is caught here and rethrown as COMM_FAILURE carrying its text.
      close();
      try { interpretSSLException(sslException); } catch (Exception mapped) { throw new COMM_FAILURE(mapped.toString());
      }
    } catch (IOException ioException) {
      abortConnect();
      throw new COMM_FAILURE(ioException.toString());
    } catch (TIMEOUT timeoutException) {
      throw timeoutException;
    } catch (Exception exception) {
      abortConnect();
      throw new COMM_FAILURE(exception.toString());
    }
  }

  /**
   * The plain socket is taken before close runs, because close returns at once when no SSL layer
   * exists yet and clears the field when one does; the TCP socket is therefore released in both
   * cases.
   */
  private void abortConnect()
  {
    Socket plain = this._socket;
    try { close(); } catch (COMM_FAILURE closeFailure) { }
    if (plain != null)
      try { plain.close(); } catch (IOException ignored) { }
  }

  // Connects on a helper thread when a timeout is given, so the connect attempt can be bounded.
  private void doSocketConnect(final long timeout, final String host, final int port, final InetAddress localAddress, final int localPort)
    throws Exception
  {
    // With no timeout the connect runs on the calling thread and may block for as long as the
    // system connect does.
    if (timeout > 0L) {
      final SSLConnection self = this;
      // Shared with the helper thread: once set, a socket that connects too late is closed by the
      // helper instead of being stored.
      final boolean[] abandoned = new boolean[1];
      Thread connectThread = new Thread(new Runnable() {
        public void run() {
          Socket connected = null;
          try {
            if (localAddress != null)
              connected = new Socket(host, port, localAddress, localPort);
            else {
              connected = new Socket(host, port);
            }
          }
          catch (Exception connectException) {
            SSLConnection.this.pendingException = connectException;
          } finally {
            // The helper takes the same monitor the caller waits on, so the abandoned check and
            // the store of _socket cannot interleave with the caller's decision.
            synchronized (self) {
              if (abandoned[0]) {
                if (connected != null)
                  try { connected.close(); } catch (IOException ignored) { }
              } else if (connected != null) {
                SSLConnection.this._socket = connected;
              }
              self.notify();
            }
          }
        }
      }
      , "SSLConnect Thread");
      connectThread.setDaemon(true);
      try {
        // The thread is started while the monitor is held, so its notify cannot come before the
        // caller is waiting. The timeout is divided by 10000; a quotient of 0, for example from a
        // timeout of 5000, makes wait block until the helper notifies.
        synchronized (self) {
          connectThread.start();
          self.wait(timeout / 10000L);
        }
      }
      catch (InterruptedException interrupted) {
      }
      synchronized (self) {
        // Marking the attempt abandoned under the monitor means a connect that finishes afterwards
        // sees the flag and closes its socket.
        if (this._socket == null) abandoned[0] = true;
      }
      if (this._socket == null)
      {
        // A connect error from the helper takes priority over reporting a timeout.
        if (this.pendingException != null) {
          throw this.pendingException;
        }
        connectThread.interrupt();
        throw new TIMEOUT("Connection Timed out", 1330446336, CompletionStatus.COMPLETED_NO);
      }

    }
    else if (localAddress != null)
      this._socket = new Socket(host, port, localAddress, localPort);
    else
      this._socket = new Socket(host, port);
  }

  /**
   * Client constructor for a CSIv2 transport address; it sets neither _bid nor _logLevel, so
   * updateClientCipherParams skips the target QoS checks and the log level keeps its field default
   * of 1.
   */
  protected SSLConnection(ORB orb, TransportAddress address, boolean noDelay, long timeout, short flags, org.omg.CORBA.Object target)
  {
    this._protocolSide = CLIENT_ROLE;
    this._bindTarget = target;
    initOptions(orb, noDelay, timeout);
    initBootstrapInfo();
    try
    {
      PeerAuthenticationPolicy policy = checkPolicyOverrides(target);
      SSLSocketFactory factory = getSSLSocketFactory(policy);

      if (factory == null)
        throw new COMM_FAILURE("No Default SSL Socket Factory found");
      String host = address.host_name;
      // The port is kept in a signed short, so the mask restores its unsigned value; for example a
      // short of -1 becomes 65535.
      int port = address.port & 0xFFFF;
      doSocketConnect(timeout, host, port, null, 0);
      this._socket.setSoLinger(true, 0);
      this._sslSocket = ((SSLSocket)factory.createSocket(this._socket, host, port, true));
      this._sslSocket.addHandshakeCompletedListener(this);
      this._sslSocket.setUseClientMode(true);
      if (JavaVM.isJava1_4())
      {
        setEnabledProtocols(this._sslSocket, orb.getPropertyManager().getString("vbroker.security.client.socket.enabledProtocols", null));
        if (this._logLevel >= 7) this._logger.debug("SSLConnection.getEnabledProtocols [" + StringFunctions.ArrayToString(this._sslSocket.getEnabledProtocols(), "|") + "]");
      }
      if ((JavaVM.isJava1_4()) && (JavaVM.isIBMjvm())) {
        this._sslSocket.setEnabledProtocols(new String[] { "SSL_TLS" });
      }updateClientCipherParams(this._sslSocket, policy);
      initSSLSocket();
    }
    catch (SSLException sslException) {
      close();
      try { interpretSSLException(sslException); } catch (Exception mapped) { throw new COMM_FAILURE(mapped.toString());
      }
    } catch (TIMEOUT timeoutException) {
      throw timeoutException;
    } catch (IOException ioException) {
      abortConnect();
      throw new COMM_FAILURE(ioException.toString());
    } catch (Exception exception) {
      abortConnect();
      throw new COMM_FAILURE(exception.toString());
    }
  }

  /**
   * Client constructor that also binds the local end of the TCP socket to the given host name and
   * port.
   */
  protected SSLConnection(ORB orb, String localHost, int localPort, boolean noDelay, long timeout, org.omg.CORBA.Object target, Bid bid, int logLevel)
  {
    this._protocolSide = CLIENT_ROLE;

    this._bindTarget = target;
    this._bid = bid;
    this._logLevel = logLevel;

    initOptions(orb, noDelay, timeout);
    initBootstrapInfo();
    try
    {
      PeerAuthenticationPolicy policy = checkPolicyOverrides(target);
      SSLSocketFactory factory = getSSLSocketFactory(policy);
      if (factory == null)
        throw new COMM_FAILURE("No Default SSL Socket Factory found");
      String host = this._bid.host();
      int port = this._bid.port();
      doSocketConnect(timeout, host, port, InetAddress.getByName(localHost), localPort);
      this._socket.setSoLinger(true, 0);
      this._sslSocket = ((SSLSocket)factory.createSocket(this._socket, host, port, true));
      this._sslSocket.setUseClientMode(true);
      if (JavaVM.isJava1_4())
      {
        setEnabledProtocols(this._sslSocket, orb.getPropertyManager().getString("vbroker.security.client.socket.enabledProtocols", null));
        if (this._logLevel >= 7) this._logger.debug("SSLConnection.getEnabledProtocols [" + StringFunctions.ArrayToString(this._sslSocket.getEnabledProtocols(), "|") + "]");
      }
      if ((JavaVM.isJava1_4()) && (JavaVM.isIBMjvm())) {
        this._sslSocket.setEnabledProtocols(new String[] { "SSL_TLS" });
      }updateClientCipherParams(this._sslSocket, policy);
      // Here the handshake listener is added only after protocols and ciphers are set, still
      // before the streams are opened.
      this._sslSocket.addHandshakeCompletedListener(this);
      initSSLSocket();
    }
    catch (SSLException sslException) {
      close();
      try { interpretSSLException(sslException); } catch (Exception mapped) { throw new COMM_FAILURE(mapped.toString());
      }
    } catch (TIMEOUT timeoutException) {
      throw timeoutException;
    } catch (IOException ioException) {
      abortConnect();
      throw new COMM_FAILURE(ioException.toString()); } catch (Exception exception) {
      abortConnect();
      throw new COMM_FAILURE(exception.toString());
    }
  }

  /**
   * Server side: the accepted socket is already an SSLSocket, so no connect is done and no client
   * cipher filtering is applied.
   */
  public SSLConnection(ORB orb, Socket socket, short qopSupported, short qopRequired, int logLevel)
  {
    this._protocolSide = SERVER_ROLE;

    this._orb = orb;
    this._socket = socket;
    this._logLevel = logLevel;
    initBootstrapInfo();
    try
    {
      this._sslSocket = ((SSLSocket)socket);
      this._sslSocket.setUseClientMode(false);
      this._sslSocket.addHandshakeCompletedListener(this);
      if (JavaVM.isJava1_4())
      {
        setEnabledProtocols(this._sslSocket, orb.getPropertyManager().getString("vbroker.security.server.socket.enabledProtocols", null));
        if (this._logLevel >= 7) this._logger.debug("SSLConnection.getEnabledProtocols [" + StringFunctions.ArrayToString(this._sslSocket.getEnabledProtocols(), "|") + "]");
      }
      if ((JavaVM.isJava1_4()) && (JavaVM.isIBMjvm())) {
        this._sslSocket.setEnabledProtocols(new String[] { "SSL_TLS" });
      }initSSLSocket();
    } catch (IOException ioException) {
      throw new COMM_FAILURE(ioException.toString());
    }
  }

  /**
   * Every collaborator comes from the ORB's initial references; any lookup failure is turned into
   * INITIALIZE, which stops construction.
   */
  private void initBootstrapInfo()
  {
    try {
      this._context = ((Context)this._orb.resolve_initial_references("VBSharedSecurityContext"));
      this._current = ((Current)this._orb.resolve_initial_references("VBSharedSecurityCurrent"));
      this._logger = ((SimpleLogger)this._orb.resolve_initial_references("VBLogger"));
      this._policyManager = PolicyManagerHelper.narrow(this._orb.resolve_initial_references("ORBPolicyManager"));
      this._policyCurrent = PolicyManagerHelper.narrow(this._orb.resolve_initial_references("PolicyCurrent"));
    } catch (Exception exception) {
      throw new INITIALIZE(exception.toString()); }
  }

  /**
   * The value is kept even while no socket exists, so initSSLSocket can apply it later.
   */
  public void setTcpNoDelay(boolean noDelay)
  {
    this._noDelay = noDelay;

    if (this._sslSocket != null)
      try { this._sslSocket.setTcpNoDelay(this._noDelay);
      } catch (SocketException socketException) { throw new COMM_FAILURE(socketException.toString()); }
  }

  public long getActualSendTime()
  {
    return this._actualSendTime;
  }

  public void setActualSendTime(long actualSendTime)
  {
    this._actualSendTime = actualSendTime;
  }

  /**
   * The value is applied directly as the socket read timeout when a socket exists, and it stays in
   * _timeout either way.
   */
  public void setTcpTimeout(int timeout)
  {
    this._timeout = timeout;

    if (this._sslSocket != null)
      try { this._sslSocket.setSoTimeout((int)this._timeout);
      } catch (SocketException socketException) {
        throw new COMM_FAILURE(socketException.toString());
      }
  }

  private void initOptions(ORB orb, boolean noDelay, long timeout)
  {
    this._orb = orb;
    this._noDelay = noDelay;
    this._timeout = timeout;
  }

  /**
   * The streams are fetched only after every socket option is set; read, write and flush all use
   * these cached streams.
   */
  private void initSSLSocket()
    throws SocketException, IOException
  {
    this._sslSocket.setTcpNoDelay(this._noDelay);
    this._input = this._sslSocket.getInputStream();
    this._output = this._sslSocket.getOutputStream();
  }

  /**
   * Narrows the socket's enabled cipher suites to fit the target's transport QoS and the client's
   * credentials, and throws COMM_FAILURE when no usable set can exist. It starts from the
   * context's enabled suites, or from all available suites when none are set. For example, a
   * required QoS of 0x46 has the bits 0x2, 0x4 and 0x40 set, so MAC ciphers, encryption ciphers, a
   * client certificate and a non-anonymous cipher are all checked.
   */
  public void updateClientCipherParams(SSLSocket socket, PeerAuthenticationPolicy policy)
  {
    IdentityServicesProvider identityProvider = this._current.getProvider().getIdentityServicesProvider();
    boolean hasClientCert = false;
    try {
      // A missing certificate credential is treated the same as having none and does not abort the
      // connection.
      hasClientCert = identityProvider.getSubject("Certificate#CLIENT") != null;
    } catch (NoCredentialsException noCredentials) {
    }
    String[] cipherSuites = this._context.getEnabledCipherSuites();

    if (cipherSuites == null) {
      cipherSuites = this._context.listAvailableCipherSuites();
    }
    CipherUtil cipherUtil = new CipherUtil(cipherSuites);

    // A value of -1 means the Bid gave no QoS, so the matching block below is skipped.
    short supportsQop = this._bid != null ? this._bid.targetTransportSupportsQop() : -1;
    short requiresQop = this._bid != null ? this._bid.targetTransportRequiresQop() : -1;

    if (requiresQop != -1) {
      if (((requiresQop & 0x2) == 2) && 
        (!cipherUtil.hasMAC()))
        throw new COMM_FAILURE("Target requires Data IntegrityMAC ciphers must be enabled");

      if (((requiresQop & 0x4) == 4) && 
        (!cipherUtil.hasEncryption())) {
        throw new COMM_FAILURE("Target requires Data ConfidentialityBulk Encryption based ciphers must be enabled");
      }
      if (((requiresQop & 0x40) == 64) && 
        (!hasClientCert)) {
        throw new COMM_FAILURE("Target requires Trust in ClientCertificates are required");
      }
      if (((requiresQop & 0x40) == 64) && 
        (!cipherUtil.hasNonAnonCipher())) {
        throw new COMM_FAILURE("Target requires Trust in ClientNon-anonymous ciphers must be enabled");
      }
    }

    if (supportsQop != -1)
    {
      // This bit, checked with the mask 0x20, tells whether the target supports certificates.
      boolean supportsCerts = (supportsQop & 0x20) == 32;
      String[] nonAnonCiphers;
      // Anonymous ciphers are only needed when the target cannot take certificates; in that case
      // at least one must be enabled.
      if (!cipherUtil.hasAnonCipher()) {
        if (!supportsCerts) {
          throw new COMM_FAILURE("Anonymous Ciphers must be enabledTarget does not support certificates");
        }
      }
      if (policy != null) {
        short policyValue = policy.value();
        // Policy values 3 and 4 are rejected when the target does not support certificates.
        if ((!supportsCerts) && ((policyValue == 3) || (policyValue == 4))) {
          throw new COMM_FAILURE("PeerAuthenticationPolicy " + policy.toString() + " requires target to support certificates");
        }
      }
      // When a certificate can be sent, the list is cut down to non-anonymous suites so the
      // certificate is used; if there are none, the full list stays and the connection goes ahead
      // without a certificate.
      if ((supportsCerts) && (hasClientCert)) {
        nonAnonCiphers = cipherUtil.getNonAnonCiphers();
        if (nonAnonCiphers != null)
          cipherSuites = nonAnonCiphers;
        else if (this._logLevel >= 4) {
          this._logger.log(1, null, "Only anonymous ciphers found. Certificates will not get sent", null, null);
        }
      }
    }
    String[] nonAnonCiphers;
    short qop = this._bid != null ? this._bid.qop() : -1;
    // The client's own QoS bit 0x20 forces non-anonymous suites regardless of the target checks
    // above, and fails when none are enabled.
    if (this._bid != null) if ((qop & 0x20) == 32) {
        nonAnonCiphers = cipherUtil.getNonAnonCiphers();
        if (nonAnonCiphers == null) {
          throw new COMM_FAILURE("Non-Anonymous Ciphers must be enabledClient requires trust in Target");
        }
        cipherSuites = nonAnonCiphers;
      }
    if (cipherSuites != null) {
      socket.setEnabledCipherSuites(cipherSuites);
    }
  }

  /**
   * The policy is stored in the shared context before the SSL context is read, so it affects the
   * factory returned here.
   */
  public SSLSocketFactory getSSLSocketFactory(PeerAuthenticationPolicy policy)
  {
    this._context.setPeerAuthPolicy(policy);
    return this._context.getSSLContext().getSocketFactory();
  }

  /**
   * A non-null target's own policy wins and never falls back; if it has none, or the lookup
   * throws, the result is null. Without a target, the thread's PolicyCurrent is checked first,
   * then the ORB PolicyManager, and the first override found is used.
   */
  private PeerAuthenticationPolicy checkPolicyOverrides(org.omg.CORBA.Object target)
  {
    if (target != null) {
      try {
        Policy policy = target._get_policy(PEER_AUTHENTICATION_POLICY_TYPE.value);
        if (policy == null) return null;
        return (PeerAuthenticationPolicy)policy;
      } catch (Exception exception) {
        return null;
      }
    }
    Policy[] overrides = this._policyCurrent.get_policy_overrides(new int[] { PEER_AUTHENTICATION_POLICY_TYPE.value });
    if (overrides != null) {
      if (overrides.length > 0) return (PeerAuthenticationPolicy)overrides[0];
    }
    overrides = this._policyManager.get_policy_overrides(new int[] { PEER_AUTHENTICATION_POLICY_TYPE.value });
    if (overrides != null) {
      if (overrides.length > 0) return (PeerAuthenticationPolicy)overrides[0];
    }
    return null;
  }

  /**
   * Fills exactly length bytes into buffer at offset, looping over partial reads; a read of -1
   * counts as a disconnect. The total is added to _readBytes only after the whole request is
   * filled.
   */
  public void read(boolean useTimeout, boolean lastFragment, byte[] buffer, int offset, int length, long timeout)
  {
    if ((this._sslSocket == null) || (this._socket == null)) {
      throw new COMM_FAILURE();
    }
    this._connectionState = CONNECTION_STARTED;
    // On the server side the policy is set in the shared context before the first read, which is
    // what drives the handshake.
    if (this._protocolSide == SERVER_ROLE)
    {
      if (!this._handshakeCompleted) {
        this._context.setPeerAuthPolicy(checkPolicyOverrides(null));
      }
    }
    if (this._protocolSide == CLIENT_ROLE)
    {
      if (!this._handshakeCompleted)
      {
        if (this._logLevel >= 7) {
          this._logger.debug("Client read: Waiting for handshake");
        }
        if (!this._handshakeCompleted)
        {
          // Client reads wait until handshakeCompleted sets the flag; close also wakes this wait,
          // and the null check then turns it into COMM_FAILURE.
          synchronized (this) { while (!this._handshakeCompleted) {
              if (this._sslSocket == null) throw new COMM_FAILURE();
              try {
                wait();
              }
              catch (InterruptedException interrupted)
              {
                // The interrupt status is restored before giving up, so callers further up can
                // still see it.
                Thread.currentThread().interrupt();
                throw new COMM_FAILURE(interrupted.toString());
              }
            }
          }
        }
        if (this._logLevel >= 7)
          this._logger.debug("Client read: handshake complete");
      }
    }
    try
    {
      if (timeout > 0L) {
        // The timeout is divided by 10000 before it is used as a socket timeout; for example 50000
        // becomes 5.
        timeout = timeout / 10000L;
      }
      if (!useTimeout) {
        timeout = 0L;
      }
      int requested = length;
      while (length > 0) {
        if ((this._sslSocket == null) || (this._socket == null)) {
          throw new COMM_FAILURE();
        }

        if (this._lastReadTimeoutVal != timeout) {
          this._socket.setSoTimeout((int)timeout);
          this._lastReadTimeoutVal = timeout;
        }
        int count = this._input.read(buffer, offset, length);

        if (count == -1) {
          throw new IOException("Peer disconnected socket");
        }

        offset += count;
        length -= count;
        // Only the first chunk is bounded by the timeout; later chunks use 0, which makes the
        // socket read block with no limit.
        timeout = 0L;
      }

      this._readBytes += requested;
    } catch (SSLException sslException) {
      this._connectionState = CONNECTION_FAILED;
      close();
      interpretSSLException(sslException);
    }
    catch (IOException ioException) {
      // The timeout local is 0 after the first chunk, so a stall after part of the data has
      // arrived becomes COMM_FAILURE rather than TIMEOUT.
      if ((timeout > 0L) && ((ioException instanceof InterruptedIOException))) {
        throw new TIMEOUT(ioException.toString(), 1330446336, CompletionStatus.COMPLETED_MAYBE);
      }
      close();
      throw new COMM_FAILURE(ioException.toString());
    } catch (NullPointerException nullPointer) {
      throw new COMM_FAILURE();
    }
  }

  /**
   * Writes the whole range. With a timeout, the bytes are handed to a single reused writing thread
   * and the caller waits on a fresh lock; without one, they are written and flushed on this
   * thread. The method is synchronized, so only one write runs at a time.
   */
  public synchronized void write(boolean useTimeout, boolean lastFragment, byte[] buffer, int offset, int length, long timeout)
  {
    if (this._sslSocket == null) {
      throw new COMM_FAILURE("Connection is closed.", 1447166752, CompletionStatus.COMPLETED_NO);
    }
    this._connectionState = CONNECTION_STARTED;
    try {
      timeout /= 10000L; // milliseconds now
      if (timeout > 0L) {
        this._actualSendTime = System.currentTimeMillis();
        Object lock = new Object();
        if (this.writingThread == null) {
          this.writingThread = new WritingThreadSSL(this);
          this.writingThread.setDaemon(true);
          this.writingThread.start();
        }
        this.writingThread.addTask(buffer, offset, length, this._output, lock, timeout);
        // done is checked again once the lock is held, so the wait is skipped if the writer
        // finished between the two checks.
        if (!this.writingThread.done) {
          try {
            synchronized (lock) {
              if (!this.writingThread.done) {
                lock.wait(timeout);
              }
            }
          }
          catch (InterruptedException interrupted) {
          }
        }
        // This turns the start time into elapsed milliseconds; for example, starting at 1000 and
        // finishing at 1250 gives 250.
        this._actualSendTime = (System.currentTimeMillis() - this._actualSendTime);

        this.pendingException = this.writingThread.ex;

        // If the writer is still busy, the send is reported as TIMEOUT with COMPLETED_MAYBE,
        // because some bytes may already have been sent.
        if (!this.writingThread.done) {
          this._actualSendTime = 0L;
          this.writingThread.interrupt();
          throw new TIMEOUT("Send timed out", 1330446336, CompletionStatus.COMPLETED_MAYBE);
        }

        // A writer failure closes the connection and drops the thread, so the next timed write
        // starts a new one.
        if (this.pendingException != null) {
          this._actualSendTime = 0L;
          close();
          this.writingThread.interrupt();
          this.writingThread = null;
          if (!(this.pendingException instanceof SSLException)) {
            throw new COMM_FAILURE(this.pendingException.toString());
          }
          this._connectionState = CONNECTION_FAILED;
          SSLException writeFailure = (SSLException)this.pendingException;
          interpretSSLException(writeFailure);
        }
      } else {
        this._actualSendTime = 0L;
        this._output.write(buffer, offset, length);
        this._output.flush();
      }
      this._writeBytes += length;
    } catch (SSLException sslException) {
      this._connectionState = CONNECTION_FAILED;
      close();
      interpretSSLException(sslException);
    } catch (IOException ioException) {
      // On the client, an I/O failure before the handshake has finished is reported as a possible
      // handshake failure, not as a transport error.
      if ((!this._handshakeCompleted) && (this._protocolSide == CLIENT_ROLE)) {
        throw new NO_PERMISSION("Possible Handshake failure" + ioException.toString(), 1447174695, CompletionStatus.COMPLETED_NO);
      }

      this._actualSendTime = 0L;
      if ((timeout > 0L) && ((ioException instanceof InterruptedIOException))) {
        throw new TIMEOUT(ioException.toString(), 1330446336, CompletionStatus.COMPLETED_NO);
      }
      close();
      throw new COMM_FAILURE(ioException.toString());
    } catch (NullPointerException nullPointer) {
      throw new COMM_FAILURE();
    }
  }

  /**
   * Always throws NO_PERMISSION. Known SSLException subclasses are checked first; then the message
   * text is searched in a fixed order, so the first matching phrase picks the minor code. Anything
   * unmatched gets NO_PERMISSION with no message.
   */
  private void interpretSSLException(SSLException sslException)
  {
    if ((sslException instanceof SSLHandshakeException))
      throw new NO_PERMISSION(1447174695, CompletionStatus.COMPLETED_NO);
    if ((sslException instanceof SSLProtocolException))
      throw new NO_PERMISSION(1447174694, CompletionStatus.COMPLETED_NO);
    if ((sslException instanceof SSLPeerUnverifiedException)) {
      throw new NO_PERMISSION(1447174690, CompletionStatus.COMPLETED_NO);
    }
    String message = sslException.toString();
    if (message.indexOf("untrusted") != -1) {
      this._logger.log(5, null, "Peer " + this._socket + " untrusted", null, null);
      this._logger.log(5, null, "Closing connection", null, null);
      throw new NO_PERMISSION(message, 1447174690, CompletionStatus.COMPLETED_NO);
    }if (message.indexOf("null cert chain") != -1) {
      this._logger.log(5, null, "No peer certificate received when trust policy is set to require peer Certificates", null, null);
      this._logger.log(5, null, "Closing connection", null, null);
      throw new NO_PERMISSION(message, 1447174695, CompletionStatus.COMPLETED_NO);
    }if (message.indexOf("handshake_failure") != -1) {
      this._logger.log(5, null, message, null, null);
      throw new NO_PERMISSION(message, 1447174695, CompletionStatus.COMPLETED_NO);
    }if (message.indexOf("no cipher suites in common") != -1) {
      this._logger.log(5, null, message, null, null);
      throw new NO_PERMISSION(message, 1447174695, CompletionStatus.COMPLETED_NO);
    }if (message.indexOf("certificate_unknown") != -1) {
      this._logger.log(5, null, "Peer " + this._socket + "did not trust local Certificate", null, null);
      this._logger.log(5, null, "Closing connection", null, null);
      throw new NO_PERMISSION(message, 1447174690, CompletionStatus.COMPLETED_NO);
    }if (message.indexOf("bad_certificate") != -1) {
      this._logger.log(5, null, message, null, null);
      throw new NO_PERMISSION(message, 1447174691, CompletionStatus.COMPLETED_NO);
    }
    throw new NO_PERMISSION();
  }

  /**
   * Flush errors are ignored here; a broken stream shows up on the next read or write instead.
   */
  public void flush()
  {
    try
    {
      this._output.flush();
    } catch (IOException ioException) {  }
  }

  public boolean isConnected() {
    return this._sslSocket != null;
  }

  /**
   * Returns at once if already closed, so calling it twice is harmless. The finally block clears
   * both socket fields and wakes every thread waiting on this object, so that read and
   * checkConnectionState can see the closed state.
   */
  public void close()
  {
    if (this._sslSocket == null) return;
    try {
      this._sslSocket.close();
      this._sslSocket = null;
      this._socket = null; if (this.writingThread != null) {
        // Also wakes anything waiting on the writing thread's own monitor.
        synchronized (this.writingThread) {
          this.writingThread.notify();
        }
      }
    } catch (IOException ioException) {
      throw new COMM_FAILURE(ioException.toString());
    } catch (NullPointerException nullPointer) {
    }
    finally {
      this._sslSocket = null;
      this._socket = null;
      synchronized (this)
      {
        notifyAll();
      }
    }
  }

  /**
   * Returns false only when available() throws; a peer that has gone away without that error still
   * counts as alive.
   */
  public boolean isPeerAlive()
  {
    try {
      this._input.available();
    } catch (IOException ioException) {
      return false;
    }
    return true;
  }

  /**
   * The profile is built on first use from the remote address and port, then cached for all later
   * calls.
   */
  public ProfileValue getPeerProfile()
  {
    if (this._endpoint == null) {
      this._endpoint = new ProfileImpl(this._orb);
      this._endpoint.host = getHostName();
      this._endpoint.port = getPortNumber();
    }
    return this._endpoint;
  }

  public OutputStream getOutputStream() {
    return this._output;
  }

  public InputStream getInputStream()
  {
    return this._input;
  }

  public Socket getSocket()
  {
    return this._sslSocket;
  }

  /**
   * Like the other session accessors, this first waits for the handshake when the state is not
   * finished, and checkConnectionState throws INITIALIZE if no read or write has started the
   * connection.
   */
  public String getNegotiatedCipher()
  {
    if (this._connectionState != CONNECTION_FINISHED) checkConnectionState();
    return this._session.getCipherSuite();
  }

  public SSLSession getPeerSession() {
    if (this._connectionState != CONNECTION_FINISHED) checkConnectionState();
    return this._session;
  }

  public X509Certificate[] getPeerCertificateChain()
  {
    if (this._connectionState != CONNECTION_FINISHED) checkConnectionState();
    return this._peerCertChain;
  }

  /**
   * Waits only while the state is CONNECTION_STARTED. NO_CONNECTION and CONNECTION_FAILED both
   * throw INITIALIZE at once, and a close during the wait throws as well, once the closed socket
   * is seen.
   */
  public void checkConnectionState()
  {
    if (this._connectionState == CONNECTION_STARTED) {
      if (!this._handshakeCompleted) {
        synchronized (this) {
          while (!this._handshakeCompleted) {
            try {
              wait();
            } catch (InterruptedException interrupted) {
              interrupted.printStackTrace();

              if (!this._handshakeCompleted)
                throw new INITIALIZE("Thread is interrupted before SSL Handshake is completed");
            }
            if (this._socket == null)
              throw new INITIALIZE("Connection has been closed");
          }
        }
      }
    }
    else
      throw new INITIALIZE("An SSL connection has not been established yet");
  }

  /**
   * Called by the SSL socket after each handshake. It clears the cached peer Subject, stores the
   * new session and its certificate chain, and wakes the waiters. The chain is left unchanged when
   * the peer sent no certificate.
   */
  public void handshakeCompleted(HandshakeCompletedEvent event)
  {
    try {
      synchronized (this) {
        this._peer = null;
        this._session = event.getSession();
        try {
          this._peerCertChain = CertUtil.convert(this._session.getPeerCertificates());
        } catch (SSLPeerUnverifiedException unverified) {
        }
        this._handshakeCompleted = true;
        this._connectionState = CONNECTION_FINISHED;
        notifyAll();
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  public String toString() {
    // The cipher suite is shown only after a handshake has stored a session; otherwise the cipher
    // is shown as null.
    return this._session != null ? "SSLConnection (" + this._session.getCipherSuite() + ")[" + this._socket + "]" : new StringBuffer().append("SSLConnection (null)[").append(this._socket).append("]").toString();
  }

  /**
   * These address accessors use the SSL socket directly, so they require an open connection.
   */
  public String getLocalHostName()
  {
    return this._sslSocket.getLocalAddress().getHostAddress();
  }

  public int getLocalPortNumber() {
    return this._sslSocket.getLocalPort();
  }

  public String getHostName() {
    return this._sslSocket.getInetAddress().getHostAddress();
  }

  public int getPortNumber() {
    return this._sslSocket.getPort();
  }

  public String name() {
    return getLocalHostName() + ":" + getLocalPortNumber() + " --> " + getHostName() + ":" + getPortNumber();
  }

  public long getTotalBytesRead() {
    return this._readBytes;
  }

  public long getTotalBytesWrote() {
    return this._writeBytes;
  }

  /**
   * Always returns false; this connection never reports buffered data.
   */
  public boolean isDataAvailable() {
    return false;
  }

  /**
   * The peer Subject is cleared by each handshake, so a value stored here lasts only until the
   * next handshake.
   */
  public synchronized Subject getPeerSubject() {
    return this._peer;
  }

  public synchronized void setPeerSubject(Subject subject) {
    this._peer = subject;
  }

  /**
   * Applies a protocol list from a property, split on newline, tab, space or comma. If the list is
   * rejected, a warning is logged and, on an IBM JVM, the single name below is tried instead; if
   * that is rejected too, the outer catch logs and the socket's own defaults stay. With no
   * property on another JVM, nothing changes.
   */
  private void setEnabledProtocols(SSLSocket socket, String protocols)
  {
    try {
      if (protocols != null) {
        String[] protocolList = StringFunctions.toStringArray(protocols.trim(), "\n\t ,");
        try {
          socket.setEnabledProtocols(protocolList);
          return;
        } catch (IllegalArgumentException badList) {
          if (this._logLevel >= 4) this._logger.log(1, null, new StringBuffer().append("Wrong formatted SSL Protocols List [").append(protocols).append("], use default instead ...").toString(), null, null);
        }
      } if (JavaVM.isIBMjvm())
        socket.setEnabledProtocols(new String[] { "SSL_TLS" });
    }
    catch (IllegalArgumentException badDefault)
    {
      if (this._logLevel >= 4) this._logger.log(1, null, new StringBuffer().append("Wrong formatted SSL Protocols List [").append(protocols).append("], use system default instead ...").toString(), null, null);
    }
  }
}
