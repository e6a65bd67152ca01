package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.GIOP.GIOPProtocolConnection;
import com.mivotro.vbroker.GIOP.GIOPProtocolConnector;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.orb.ORB;

import org.omg.BiDirPolicy.BIDIRECTIONAL_POLICY_TYPE;
import org.omg.BiDirPolicy.BidirectionalPolicyHelper;
import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SetOverrideType;
import org.omg.Firewall.ComponentValue;
import org.omg.Firewall.GIOPProxy;
import org.omg.Firewall.GIOPProxyHelper;
import org.omg.Firewall.MechanismValue;
import org.omg.Firewall.ProxyMechanismValue;
import org.omg.Firewall.TcpMechanismValue;

/**
 * ProxyBid class
 */

public class ProxyBid implements ManagedClientEngineBid, ProxyBidMarker
{
    ORB                        _orb;    
    ClientConnectionManager    _manager;
    
    ClientEngine               _engine;
    int                        _bid;
    int                        _index;
    IORValue                   _ior;
    org.omg.CORBA.Object       _target;
    IORValue                   _proxy;

    GIOPProxy gatekeeper; // the firewall
    
    /**
     * Constructor creates a bid for a proxy-ed client
     * @param orb ORB
     * @param manager ClientConnectionManager
     * @param engine ClientEngine (probably IIOP)
     * @param tcpMechanism TcpMechanismValue
     * @param proxyMechanism associated with one bid only (just like take-over)
     * @param index int
     * @param proxy IORValue 
     * @param target org.omg.CORBA.Object
     * @param bid int
     */
    
    ProxyBid(ORB orb, 
             ClientConnectionManager manager,
             ClientEngine engine, 
             TcpMechanismValue tcpMechanism,
             ProxyMechanismValue proxyMechanism,
             int index,
             IORValue proxy,
             org.omg.CORBA.Object target,
             int bid) {
        this(orb, manager, engine, proxyMechanism.ior, index, proxy, target, bid);
                 
        if (tcpMechanism != null) {
            ComponentValue firewallComponent = new ComponentImpl(_orb);
            firewallComponent.mechanisms = new MechanismValue[1];
            firewallComponent.mechanisms[0] = tcpMechanism;

            for (int i = 0; i < proxyMechanism.ior.profiles.length; i++) {
                if (_proxy.profiles[i].tag() == 0) { // IIOP profile
                    ProfileBodyValue pv = (ProfileBodyValue)_proxy.profiles[i];
                    pv.components = addComponent(pv.components, firewallComponent);
                }
            }
        }
    }
    
    /**
     * Constructor creates a bid on a proxy-ed client
     * @param orb ORB
     * @param manager ClientConnectionManager
     * @param engine ClientEngine (probably IIOP)
     * @param proxy IORValue
     * @param index int
     * @param ior IORValue
     * @param target org.omg.CORBA.Object
     * @param bid int
     */
    
    ProxyBid(ORB orb,
             ClientConnectionManager manager, 
             ClientEngine engine,
             IORValue proxy,
             int index,
             IORValue ior,
             org.omg.CORBA.Object target, 
             int bid)
    {
        _orb = orb;
        _proxy = proxy;
        _index = index;
        _ior = ior;
        _manager = manager;
        _target = target;
        _engine = engine;
        _bid = bid;
        
        if (ior.profiles[index].tag() == 1447645953) { // special gatekeeper profile
            for (int i = 0; i < ior.profiles.length; i++) {
                if (_ior.profiles[i].tag() == 0) { 
                    _index = i; // the first standard IIOP profile is reported
                    break;
                }
            }
        }
    }
   
    private com.mivotro.vbroker.IOP.ComponentValue[] addComponent(com.mivotro.vbroker.IOP.ComponentValue[] componentValue, ComponentValue firewallComponent) {
        // grow the ComponentValue sequence
        com.mivotro.vbroker.IOP.ComponentValue[] cv = 
            new com.mivotro.vbroker.IOP.ComponentValue[componentValue.length + 1];
        System.arraycopy(componentValue, 0, cv, 0, componentValue.length);
        cv[componentValue.length] = firewallComponent;
        return cv;
    }
    
    /**
     * The function returns the bid value.
     * @return bid value
     */
    
    public int bid() { return _bid; }
    
    /**
     * The function returns the ProtocolConnection.
     * @param ep String
     * @param timeout long
     * @return ProtocolConnection class.
     */
    
    public ProtocolConnection connect(String ep, long timeout) {
        try {
            // unchecked narrow of gatekeeper object
            gatekeeper = GIOPProxyHelper.unchecked_narrow(_orb.iorToObject(_proxy));
                
            try {
                Any proxyModeAny = _orb.create_any();
                proxyModeAny.insert_short((short)0);
                Any clientAny = _orb.create_any();
                clientAny.insert_boolean(true);
                Any bidirAny = _orb.create_any();
                bidirAny.insert_short(BidirectionalPolicyHelper.narrow(_target._get_policy(BIDIRECTIONAL_POLICY_TYPE.value)).value());
                Policy[] ppol = new Policy[] { _orb.create_policy(1447645969, proxyModeAny), 
                                               _orb.create_policy(1447645957, clientAny),
                                               // copy the target's bidirectional configuration
                                               _orb.create_policy(BIDIRECTIONAL_POLICY_TYPE.value, bidirAny) 
                                                                                 };

                gatekeeper = GIOPProxyHelper.narrow(gatekeeper._set_policy_override(ppol,
                                                                                SetOverrideType.SET_OVERRIDE));
            } catch (PolicyError e)  { }
            gatekeeper._bind();

            GIOPProtocolConnection connection = (GIOPProtocolConnection)
                ((GIOPProtocolConnector)_orb.getDelegate(gatekeeper).realConnector(gatekeeper)).getConnection();
            FirewallConnection fwConn = new FirewallConnection(_orb, connection, _manager, this, gatekeeper);
                
            setCSIv2ServiceContext(fwConn);
            return fwConn;
        } catch(ClassCastException e) {
            // _connector is some other type ...
            throw new INTERNAL("Unexcepted connector type: " + e.toString());
        }
    }

    // lets the gatekeeper CSI service, if available, mark up the connection
    public void setCSIv2ServiceContext(ProtocolConnection conn) {
        org.omg.CORBA.Object propagateBoa = null;
        try {
            propagateBoa = _orb.resolve_initial_references("VBGatekeeperCSI");
        } catch (InvalidName e) {
        }
        
        if (propagateBoa != null) {
            ProxyBidUtil.markUp(propagateBoa, _target, _ior, conn);
        }

    }
    
    /**
     * The function returns a new ProtocolConnector.
     * @param defaultTimeout long
     * @return ProtocolConnector
     */
    
    public ProtocolConnector getConnector(long defaultTimeout) {
        FirewallProtocolConnector conn = 
            new FirewallProtocolConnector(_orb, _manager, this, _ior, _index, defaultTimeout);
        setCSIv2ServiceContext(conn.getConnection());
        return conn;
    }

    /**
     * The function returns the hashcode.
     * @return hashcode
     */
    
    public int hashCode() {
        return _proxy.hashCode();
    }
    
    /**
     * The function checks the equality.
     * @param other Object
     * @return boolean
     */
    
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other instanceof ProxyBid) {
            ProxyBid bid = (ProxyBid)other;
            return _proxy.equals(bid._proxy);
        }
        return false;
    }          
    
    /**
     * The function is implementation of target method of ManagedClientEngineBid class.
     * @return _target
     */
    
    public org.omg.CORBA.Object target() { return _target; }
    
    /**
     * The function is implementation of transport method of ManagedClientEngineBid class.
     * @return transport
     */
    
    public String transport() { return _engine.transport(); }
    
    /**
     * The function is implementation of toString method
     * @return the values of various variables
     */
    
    public String toString() {
        return getClass().getName() + "[_proxy=" + _proxy + "]"; 
    }
}
