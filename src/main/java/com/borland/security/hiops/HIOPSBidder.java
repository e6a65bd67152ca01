/*
 * Client-side protocol engine for the "hiops" transport, which reaches CORBA objects over HTTPS
 * URLs. The constructor builds a connection manager from ORB properties and registers this engine
 * in the ORB's listenpoint table. For each target, getBid scans the IOR's profiles for components
 * tagged ComponentImpl.TAG and adds one Bid per match to the portfolio. A Bid builds its https URL
 * up front, and connect later opens a URLConnection to that URL, using the shared _props and
 * _interaction settings.
 */
package com.borland.security.hiops;

import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.HIOP.HiopProtocolConnector;
import com.mivotro.vbroker.HIOP.URLConnection;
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
import com.mivotro.vbroker.QoSExt.TunnelPolicy;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.Enumeration;
import java.util.Properties;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.Firewall.TcpMechanismValue;

class HIOPSBidder implements ClientEngine, HIOPSTransport {
    /**
     * Starting value for every bid; getBid may adjust it per target.
     */
    private int _defaultBid = 0;
    /**
     * Extra HTTP connection properties handed to every URLConnection; null until setProperties
     * runs.
     */
    Properties _props;
    boolean _interaction;
    private ORB _orb;
    private ClientConnectionManager _manager;

    public HIOPSBidder(ORB orb, EngineManager mgr) {
        if (orb.debug) orb.println("creating an HIOPS Bidder");
        _orb = orb;

        PropertyManager pm = _orb.getPropertyManager();

        String baseName = "vbroker.ce.iiop.ccm.";
        String type = pm.getString(baseName + "type");

        // The manager type is read from the IIOP client engine settings and built with that same
        // property prefix.
        _manager = mgr.getCCM(type).create(baseName);

        setAllowUserInteraction(_orb.getPropertyManager().getBoolean("vbroker.hiop.connection.allowUserInteraction"));

        _orb.listenpointTable().clientEngine(transport(), this, _manager);
    }

    /**
     * Rebuilds _props from scratch on each call. Every property under the header gets its key with
     * the header prefix removed, so "vbroker.hiop.connection.propertyX" is stored as "X". The int
     * argument is not read.
     */
    public void setProperties(int properties) {
        _props = new Properties();
        String header = "vbroker.hiop.connection.property";

        PropertyManager pm = _orb.getPropertyManager();
        Enumeration e = pm.propertyNames(header);
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = pm.getString(key);
            _props.put(key.substring(header.length()), value);
        }
    }

    public void setBidValue(int bidValue) {
        _defaultBid = bidValue;
    }

    public String transport() {
        return "hiops";
    }

    public int getProperties() {
        // Reports how many properties are held, not the properties themselves; 0 before
        // setProperties.
        return (_props == null) ? 0 : _props.size();
    }

    class Bid implements ManagedClientEngineBid {
        ProfileBodyValue _profile;
        int _index;
        IORValue _ior;
        String _url;
        org.omg.CORBA.Object _target;
        int _bid;

        Bid(ProfileBodyValue profile) {
            _profile = profile;
            int port = _profile.port;
            String path = "";

            for (int i = 0; i < _profile.components.length; i++) {
                if (_profile.components[i].tag() != ComponentImpl.TAG)
                    continue;

                ComponentValue cv = (ComponentValue) _profile.components[i];

                if (cv.port() != 0)
                    port = cv.port();

                path = cv.path();

                break;
            }

            _url = makeURL(_profile.host, port, path);
        }

        Bid(ComponentValue component, TcpMechanismValue mech, ProfileBodyValue profile, int index, IORValue ior, org.omg.CORBA.Object target, int bid) {
            _profile = profile;
            _index = index;
            _ior = ior;
            _target = target;
            _bid = bid;
            String host = _profile.host;
            int port = component.port();

            // A mechanism value may override the component port: only its first tagged component
            // is checked, and a port of 0 there is ignored.
            if (mech != null) {
                for (int i = 0; i < mech.components.length; i++) {
                    if (mech.components[i].tag() == ComponentImpl.TAG) {
                        int effecPort = ((ComponentValue) mech.components[i]).port();
                        if (effecPort != 0)
                            port = effecPort;
                        break;
                    }
                }
            }

            _url = makeURL(host, port, component.path());
        }

        private final String makeURL(String host, int port, String path) {
            return "https://" + host + ":" + port + "/" + path;
        }

        public int bid() {
            return _bid;
        }

        public String transport() {
            return "hiops";
        }

        public ProtocolConnector getConnector(long timeout) {
            return new HiopProtocolConnector(HIOPSBidder.this._orb, HIOPSBidder.this._manager, this, _ior, _profile, _index, timeout);
        }

        /**
         * Host and timeout are not used; the connection always goes to the URL fixed when the bid
         * was built.
         */
        public ProtocolConnection connect(String host, long timeout) {
            URLConnection urlConn = new URLConnection(HIOPSBidder.this._orb, _url, _interaction, _props);
            return new GiopConnection(HIOPSBidder.this._orb, urlConn, HIOPSBidder.this._manager, this);
        }

        public org.omg.CORBA.Object target() {
            return _target;
        }
    }

    public Bid create(ProfileBodyValue profile) {
        return new Bid(profile);
    }

    public void setAllowUserInteraction(boolean state) {
        _interaction = state;
    }

    public boolean getAllowUserInteraction() {
        return _interaction;
    }

    public void getBid(org.omg.CORBA.Object objRef,
                       IORValue ior,
                       NameValuePair[] props,
                       ClientEngineBidPortfolio portfolio) {
        // Every bid for this target starts at the default and is adjusted only by the tunnel
        // policy check below.
        int bid = _defaultBid;

        try {
            TunnelPolicy tp = (TunnelPolicy) (objRef._get_policy(1447645968));
            // Tunnel mode 1 shifts the bid by a fixed constant using plain int addition, so a
            // large default can wrap.
            if (tp.tunnel_mode() == 1) {
                bid += -2147482647;
            }
        } catch (INV_POLICY e) {
            // no tunnel policy set; keep the default bid
        } catch (Exception e) {
            // Any failure other than a missing policy, such as a failed cast, is reported as an
            // INTERNAL error.
            throw new INTERNAL("Policies incorrectly installed:" + e);
        }

        for (int i = 0; i < ior.profiles.length; i++) {
            // Only profiles tagged 0 are scanned, and each is cast to ProfileBodyValue.
            if (ior.profiles[i].tag() != 0)
                continue;

            ProfileBodyValue profile = (ProfileBodyValue) ior.profiles[i];

            for (int j = 0; j < profile.components.length; j++) {
                if (profile.components[j].tag() != ComponentImpl.TAG)
                    continue;

                ComponentValue cv = (ComponentValue) profile.components[j];
                // One bid per tagged component, so a profile with two such components adds two
                // bids with the same value. The profile index i lets the connector find the
                // profile again.
                portfolio.addBid(new Bid(cv, null, profile, i, ior, objRef, bid));
            }
        }
    }

    public void shutdown() {
    }

    public ClientConnectionManager ccm() {
        return _manager;
    }
}
