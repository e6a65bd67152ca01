/*
 * Opens an SSL server socket for gatekeeper callback connections and advertises it by adding an
 * SSL component to the callback manager's IIOP profile. The constructor does all the setup in a
 * fixed order: it registers the port properties, gets the server socket factory from the shared
 * security context, and binds the socket. It then chooses the cipher suites and client
 * authentication, and publishes the port that was actually bound. The manager later calls accept
 * for each callback, which sends the request id on the new SSL connection before wrapping it for
 * GIOP. destroy closes the socket when the manager shuts down.
 */
package com.borland.security.csiv2;

import com.borland.security.shared.Context;
import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.gatekeeper.CallbackConnectionManager;
import com.mivotro.vbroker.gatekeeper.CallbackListener;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * Actual SSL Listener implementation for the Gatekeeper callback. An instance
 * of this listener is registered with the
 * <code>com.mivotro.vbroker.gatekeeper.CallbackConnectionManager</code> to
 * accept incoming connection requests from an SSL client.
 */
public class
SSLCallbackListener extends SSLListener implements CallbackListener
{
  /**
   * Creates a new
   * <code>com.borland.security.csiv2.SSLCallbackListener</code>.
   *
   * @param orb ORB instance
   * @param mgr Instance of the CallbackConnectionManager that controls this
   * listener
   * @param propPrefix property prefix
   */
  public
  SSLCallbackListener( ORB orb, CallbackConnectionManager mgr, String propPrefix )
  {
    super( orb );

    PropertyManager pMgr = orb.getPropertyManager();
    // Registers this listener as owner of two properties under the given prefix; for example, the
    // prefix "cb." gives "cb.port" and "cb.proxyPort".
    pMgr.registerOwner( this, propPrefix + "port", (short)1);
    pMgr.registerOwner( this, propPrefix + "proxyPort", (short)1);

    Context jco_ctx;
    SSLServerSocketFactory factory;
    // Get the server SSL socket factory
    try
    {
      // A missing VBSharedSecurityContext reference is reported as INTERNAL, because no SSL server
      // socket can be made without that context's factory.
      jco_ctx =
        (Context)orb.resolve_initial_references("VBSharedSecurityContext");
      factory = jco_ctx.getServerSSLContext().getServerSocketFactory();
    }
    catch (InvalidName ex)
    {
      throw new INTERNAL("Couldnt get SSL socket factory");
    }
    // Open the server socket
    InetAddress address = null;
    String address_host = mgr.getHostName();
    try
    {
      // With no host name from the manager, the socket listens on all local addresses and the
      // ORB's local host name is advertised. Otherwise the socket binds only to that address, with
      // a backlog of 50.
      if (address_host == null || address_host.equals(""))
      {
        address_host = _orb.getLocalHost();
        _serverSocket = factory.createServerSocket(_port);
      }
      else
      {
        address = InetAddress.getByName(address_host);
        _serverSocket = factory.createServerSocket(_port, 50, address);
      }
    }
    catch (IOException ex)
    {
      throw new COMM_FAILURE(ex.toString());
    }

    // Use the cipher suites enabled in the security context.
    String[] cipher_suites = jco_ctx.getEnabledCipherSuites();
    // When the security context names no cipher suites, every suite the factory supports is
    // enabled instead.
    if (cipher_suites == null)
      cipher_suites = factory.getSupportedCipherSuites();
    ((SSLServerSocket) _serverSocket).setEnabledCipherSuites(cipher_suites);

    // Set requires client auth
    if ((_requires & 0x40) == 0x40)
      ((SSLServerSocket) _serverSocket).setNeedClientAuth(true);

    // The port is read back from the socket because a configured port of 0 lets the system choose
    // a free one, and the advertised port must be the one actually bound.
    _port = _serverSocket.getLocalPort();
    // Add component to profile body
    int port = (_proxyPort != 0) ? _proxyPort : _port;
    // A non-zero proxy port is advertised in place of the real port. For example, _proxyPort 9443
    // with _port 50000 advertises 9443.
    SSLComponentImpl component =
      new SSLComponentImpl(_orb, port, _supports, _requires);

    ProfileBodyValue profile_body = (ProfileBodyValue)mgr.profile();
    // With no existing profile, a new version 1.2 profile is made that holds only the SSL
    // component. Otherwise the component is appended to a copy of the existing component array,
    // keeping the earlier components in order.
    if (profile_body == null)
    {
        profile_body = new ProfileImpl(orb);
        profile_body.version = new Version((byte)1, (byte)2);
        profile_body.components = new ComponentValue[] { component };
    }
    else
    {
        ComponentValue[] components =
          new ComponentValue[profile_body.components.length+1];
        System.arraycopy(profile_body.components, 0, components, 0,
                         profile_body.components.length);
        components[profile_body.components.length] = component;
        profile_body.components = components;
    }

    // A host already set in the profile is kept; only an empty or null host is replaced with the
    // listener's host.
    if (profile_body.host == null || profile_body.host.equals(""))
      profile_body.host = address_host;
    // Handing the updated profile back to the manager is what publishes the new listen point.
    mgr.profile(profile_body);
    if (_logLevel >= 6)
    {
      _logger.info( null,
                    propPrefix +
                    "(Gatekeeper Callback Listener) has been started at " +
                    address_host + ":" +
                    _port + "]");
    }
  }

  /**
   * Invoked by the CallbackConnectionManager to request an accept call on the
   * listener
   *
   * @param requestId request id for the new ProtocolConnection
   * @return a new GiopConnection instance
   */
  public ProtocolConnection
  accept( int requestId )
  {
    Socket sock = null;
    try
    {
      // Blocks until an SSL client connects.
      sock = _serverSocket.accept();
      SSLConnection conn = new SSLConnection( _orb, sock, _supports,
                                              _requires, _logLevel );
      DataOutputStream out =
        new DataOutputStream( conn.getOutputStream() );
      // The request id is written as a 4-byte big-endian int and flushed on the new connection
      // before any GIOP message is sent on it.
      out.writeInt( requestId );
      out.flush();
      return new GiopConnection( _orb, conn );
    }
    catch ( IOException ex )
    {
      if ( sock != null )
      {
        try
        {
          sock.close();
        }
        catch ( IOException e )
        {
        }
      }
      // I/O failures during accept or while writing the id are rethrown as COMM_FAILURE carrying
      // the original message.
      throw new COMM_FAILURE( ex.toString() );
    }
  }

  /**
   * Called by the CallbackConnectionManager when it is shutting down. Closes
   * the server socket belonging to this CallbackListener.
   */
  public void
  destroy()
  {
    try
    {
      _serverSocket.close();
    }
    catch (Exception ex)
    {
      // Any failure while closing, not only an IOException, is turned into COMM_FAILURE.
      COMM_FAILURE ex2 = new COMM_FAILURE(ex.toString());
      throw ex2;
    }
  }
}
