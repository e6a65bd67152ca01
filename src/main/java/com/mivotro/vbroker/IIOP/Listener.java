/*
 * The IIOP listener: a server socket on <prefix>port (0: any free port), bound to <prefix>host
 * when set. Its address (the proxy host and port when set, else this host's) goes into the
 * profile of its server engine, with the ORB's code sets component, for the POAs' references.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.CONV_FRAME.CodeSetComponent;
import com.mivotro.vbroker.CONV_FRAME.CodeSetComponentInfo;
import com.mivotro.vbroker.CONV_FRAME.CodeSetsComponentImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.orb.ImmutableStreamConfigImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INITIALIZE;

public class Listener implements com.mivotro.vbroker.ProtocolEngine.Listener {
    private ORB _orb;
    private ServerConnectionManager _scm;
    private ServerSocket _serverSocket;

    public Listener(ORB orb, ServerConnectionManager scm, String prefix) {
        _orb = orb;
        _scm = scm;
        PropertyManager pm = orb.getPropertyManager();
        String host = pm.getString(prefix + "host");
        _serverSocket = listen(pm, prefix);
        String published = pm.getString(prefix + "proxyHost", host != null ? host : orb.getLocalHost());
        int publishedPort = pm.getInt(prefix + "proxyPort", _serverSocket.getLocalPort());
        CodeSetComponentInfo codeSets = new CodeSetComponentInfo(new CodeSetComponent(ImmutableStreamConfigImpl.UTF8, new int[0]),
                                                                 new CodeSetComponent(ImmutableStreamConfigImpl.UTF16, new int[0]));
        ProfileImpl profile = new ProfileImpl(orb, published, publishedPort,
                                              new ComponentValue[] { new CodeSetsComponentImpl(orb, codeSets) });
        if (scm.getEngine().profile() == null)
            scm.getEngine().profile(profile);
        if (orb.debug)
            orb.println("IIOP listener on " + _serverSocket + ", published as " + published + ":" + publishedPort);
    }

    /**
     * A server socket on <prefix>port (0: any free port), bound to <prefix>host when set.
     */
    public static ServerSocket listen(PropertyManager pm, String prefix) {
        int port = pm.getInt(prefix + "port", 0);
        String host = pm.getString(prefix + "host");
        try {
            return new ServerSocket(port, 50, host == null ? null : InetAddress.getByName(host));
        } catch (IOException e) {
            throw new INITIALIZE("Cannot listen on " + (host == null ? "" : host) + ":" + port + ": " + e);
        }
    }

    public String transport() {
        return "iiop";
    }

    public void destroy() {
        try {
            _serverSocket.close();
        } catch (IOException e) {
            throw new COMM_FAILURE(e.toString());
        }
    }

    public ProtocolAdapter accept(long timeout) {
        try {
            Socket socket = _serverSocket.accept();
            socket.setTcpNoDelay(true);
            return new ServerProtocolAdapter(_orb, new Connection(_orb, socket), _scm);
        } catch (IOException e) {
            throw new COMM_FAILURE(e.toString());
        }
    }
}
