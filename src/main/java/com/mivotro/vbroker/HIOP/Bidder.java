/*
 * The "hiop" client engine: for each IIOP profile with a HIOP component it bids a connection
 * to http://<host>:<component port>/<path> through HIOP.URLConnection, which takes the HTTP
 * proxy the http.proxyHost/http.proxyPort system properties name. Request properties for the
 * HTTP requests come from vbroker.hiop.connection.property.<name>.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidPortfolio;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.NameValuePair;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.Enumeration;
import java.util.Properties;

import org.omg.IOP.TAG_INTERNET_IOP;

class Bidder implements ClientEngine {
    private ORB _orb;
    private ClientConnectionManager _manager;
    private int _bid = 0;
    private boolean _interaction;
    private Properties _props = new Properties();

    Bidder(ORB orb, EngineManager engineManager) {
        _orb = orb;
        PropertyManager pm = orb.getPropertyManager();
        String prefix = "vbroker.ce.iiop.ccm.";
        _manager = engineManager.getCCM(pm.getString(prefix + "type")).create(prefix);
        _interaction = pm.getBoolean("vbroker.hiop.connection.allowUserInteraction", false);
        String header = "vbroker.hiop.connection.property.";
        for (Enumeration e = pm.propertyNames(header); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            _props.put(key.substring(header.length()), pm.getString(key));
        }
        _orb.listenpointTable().clientEngine(transport(), this, _manager);
    }

    public String transport() {
        return "hiop";
    }

    public ClientConnectionManager ccm() {
        return _manager;
    }

    public void setBidValue(int bid) {
        _bid = bid;
    }

    public void shutdown() {
        _manager.shutdown();
    }

    public void getBid(org.omg.CORBA.Object target, IORValue ior, NameValuePair[] params, ClientEngineBidPortfolio bids) {
        for (int i = 0; i < ior.profiles.length; i++) {
            if (ior.profiles[i].tag() != TAG_INTERNET_IOP.value)
                continue;
            ProfileBodyValue profile = (ProfileBodyValue) ior.profiles[i];
            for (int j = 0; j < profile.components.length; j++)
                if (profile.components[j].tag() == ComponentImpl.TAG)
                    bids.addBid(new Bid((ComponentImpl) profile.components[j], profile, i, ior, target));
        }
    }

    class Bid implements ManagedClientEngineBid {
        ProfileBodyValue _profile;
        int _index;
        IORValue _ior;
        org.omg.CORBA.Object _target;
        String _url;

        Bid(ComponentImpl component, ProfileBodyValue profile, int index, IORValue ior, org.omg.CORBA.Object target) {
            _profile = profile;
            _index = index;
            _ior = ior;
            _target = target;
            int port = component.port != 0 ? component.port & 0xffff : profile.port;
            String path = component.path.startsWith("/") ? component.path.substring(1) : component.path;
            _url = "http://" + profile.host + ":" + port + "/" + path;
        }

        public int bid() {
            return _bid;
        }

        public String transport() {
            return "hiop";
        }

        public org.omg.CORBA.Object target() {
            return _target;
        }

        public ProtocolConnection connect(String type, long timeout) {
            return new GiopConnection(_orb, new URLConnection(_orb, _url, _interaction, _props), _manager, this);
        }

        public ProtocolConnector getConnector(long timeout) {
            return new HiopProtocolConnector(_orb, _manager, this, _ior, _profile, _index, timeout);
        }

        public int hashCode() {
            return _url.hashCode();
        }

        public boolean equals(Object o) {
            return o instanceof Bid && ((Bid) o)._url.equals(_url);
        }

        public String toString() {
            return "HiopBid[" + _url + "]";
        }
    }
}
