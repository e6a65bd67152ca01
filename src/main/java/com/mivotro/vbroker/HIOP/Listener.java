/*
 * The HIOP listener: an HTTP server socket on <prefix>port (0: any free port), bound to
 * <prefix>host when set. Its HttpResourceManager takes the servlet properties under the
 * connection manager's prefix. It publishes a HIOP component with its port in the server engine's
 * profile (a profile of port 0, which no IIOP client dials, when no IIOP listener made one).
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.IIOP.Connection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.IOException;
import java.net.ServerSocket;

import org.omg.CORBA.COMM_FAILURE;

public class Listener implements com.mivotro.vbroker.ProtocolEngine.Listener {
    private ORB _orb;
    private ServerConnectionManager _scm;
    private ServerSocket _serverSocket;
    private HttpResourceManager _resMgr;

    public Listener(ORB orb, ServerConnectionManager scm, String prefix) {
        _orb = orb;
        _scm = scm;
        PropertyManager pm = orb.getPropertyManager();
        String host = pm.getString(prefix + "host");
        _serverSocket = com.mivotro.vbroker.IIOP.Listener.listen(pm, prefix);
        // the servlet properties sit under the connection manager's prefix, without "listener."
        _resMgr = new HttpResourceManager(orb, prefix.substring(0, prefix.length() - "listener.".length()));

        ComponentImpl component = new ComponentImpl(orb);
        component.port = (short) pm.getInt(prefix + "proxyPort", _serverSocket.getLocalPort());
        ProfileBodyValue profile = (ProfileBodyValue) scm.getEngine().profile();
        if (profile == null) {
            profile = new ProfileImpl(orb, pm.getString(prefix + "proxyHost", host != null ? host : orb.getLocalHost()), 0,
                                      new ComponentValue[0]);
            scm.getEngine().profile(profile);
        }
        ComponentValue[] components = new ComponentValue[profile.components.length + 1];
        System.arraycopy(profile.components, 0, components, 0, profile.components.length);
        components[profile.components.length] = component;
        profile.components = components;
    }

    public String transport() {
        return "hiop";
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
            return new ProtocolAdapterImpl(_orb, new Connection(_orb, _serverSocket.accept()), _resMgr, _scm.getEngine());
        } catch (IOException e) {
            throw new COMM_FAILURE(e.toString());
        }
    }
}
