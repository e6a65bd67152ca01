/*
 * Client-side connector for targets reached through a firewall GIOP proxy. reconnect reads the
 * target's proxy-mode policy and opens a connection, either straight through the bid in PASSTHRU
 * mode or through the superclass. It then lowers the GIOP version to the one used by the firewall
 * connection's underlying connector. For GIOP 1.1 and below, or in PASSTHRU mode, doImport gets a
 * proxy-side target and sends requests to its object key over its connection; otherwise
 * doAddressing rewrites the target address. Both createRequestMessage overrides build messages
 * from the resulting _version and stream config.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.GIOP.GIOPProtocolConnection;
import com.mivotro.vbroker.GIOP.GIOPProtocolConnector;
import com.mivotro.vbroker.GIOP.IORAddressingInfo;
import com.mivotro.vbroker.GIOP.TargetAddress;
import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProtocolConnector;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.QoSExt.ProxyModePolicy;
import com.mivotro.vbroker.gatekeeper.AliasManager;
import com.mivotro.vbroker.gatekeeper.AliasManagerHelper;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SetOverrideType;
import org.omg.Firewall.GIOPProxy;
import org.omg.Firewall.ProxyMode;

/**
 * FirewallProtocolConnector is used when we have an FW_Proxy
 * This contains a proxy IOR and a target object.
 */

public class FirewallProtocolConnector extends ProtocolConnector {
  /**
   * Created lazily on the first PASSTHRU import and then reused, so later reconnects pass the same
   * holder to new_target2.
   */
  private IntHolder _passthruId;

  /**
   * constructor for the class
   * @param orb ORB
   * @param clientConnectionManager ClientConnectionManager 
   * @param clientEngineBid ManagedClientEngineBid 
   * @param ior IORValue
   * @param profileIndex int
   * @param defaultTimeout long
   */
    
  public FirewallProtocolConnector(ORB orb, 
                                   ClientConnectionManager clientConnectionManager,
                                   ManagedClientEngineBid clientEngineBid,
                                   IORValue ior,
                                   int profileIndex,
                                   long defaultTimeout)
  {
    // The profile at profileIndex is cast to an IIOP profile body, so that entry of the IOR must
    // be one.
    super(orb, clientConnectionManager, clientEngineBid, ior, 
          (ProfileBodyValue)ior.profiles[profileIndex],
          profileIndex, defaultTimeout);
  }

  public void reconnect(long timeout) {
    ProxyMode proxyModePolicy = ProxyMode.NORMAL;
    FirewallConnection c = null;

    try {
      // A proxy_mode of 1 selects PASSTHRU; any other value keeps NORMAL.
      if (((ProxyModePolicy)_bid.target()._get_policy(1447645971)).proxy_mode() == 1)
        proxyModePolicy = ProxyMode.PASSTHRU;
    } catch (INV_POLICY ex) {
      // if policies uninstalled return NORMAL policy
      // proxyModePolicy is already set to NORMAL
    } catch (Exception ex) {
      // if any other exception, throw INTERNAL as this is not expected (policies incorrectly installed).
      throw new INTERNAL("Policies incorrectly installed:" + ex);
    }

    if (proxyModePolicy == ProxyMode.PASSTHRU) {
      // PASSTHRU connects through the bid with an empty endpoint string and skips the superclass
      // reconnect logic.
      _connection = (GIOPProtocolConnection)_bid.connect("", timeout); 
    } else {
      super.reconnect(timeout);
    }

    try {
      c = (FirewallConnection)_connection;

      // The version is taken from the connector of the firewall connection, so the proxy hop can
      // only lower it (see version below).
      version(((GIOPProtocolConnector)c.connector()).version());

      if ((_version.major == 1 && _version.minor <= 1) || 
          (proxyModePolicy == ProxyMode.PASSTHRU)) { // GIOP1.1 and below, use import
        // PASSTHRU always imports, even on GIOP 1.2 and above, because the pass-through target
        // comes from the alias manager.
        doImport(c.target(), proxyModePolicy);
      } else {
        doAddressing(); // GIOP1.2 and above, use addressing disposition
      }
    } catch(NO_PERMISSION e) {
      if (_orb.debug) _orb.println("PASSTHRU mode not allowed, trying NORMAL mode...");
      // Retries the import in NORMAL mode on the same firewall connection after the proxy refuses
      // PASSTHRU.
      doImport(c.target(), ProxyMode.NORMAL);
    } catch(ClassCastException e) {
      // _connector is some other type ...
      throw new INTERNAL("Unexpected connector/connection type: " + e.toString());
    }
  }
    

    
  /**
   * The first call sets the version, and later calls can only lower it. Example: with 1.2 current,
   * 1.1 is accepted, while 1.3 and 2.0 are ignored.
   */
  public void version(Version ver) {
    if (_version == null) {
      super.version(ver);
      return;
    } 

    // once set, the version is never raised above the current one
    if (ver.major == _version.major) {
      if (ver.minor <= _version.minor) super.version(ver); 
    } else if (ver.major < _version.major)
      super.version(ver);
  }
    
  private void doImport(GIOPProxy proxy, ProxyMode proxyMode) {
    try {
      IntHolder useVendorProtocol = new IntHolder();
      org.omg.CORBA.Object target = _orb.iorToObject(_iorValue);
      com.mivotro.vbroker.CORBA.Object proxyTarget = null;

      if (proxyMode == ProxyMode.NORMAL)
        proxyTarget = (com.mivotro.vbroker.CORBA.Object)proxy.new_target(target, proxyMode);
      else {
        AliasManager aManager = AliasManagerHelper.unchecked_narrow(proxy);
        if (_passthruId == null) _passthruId = new IntHolder();
        // The alias manager is an unchecked narrow of the proxy, and new_target2 may fill
        // _passthruId.
        proxyTarget = (com.mivotro.vbroker.CORBA.Object)aManager.new_target2(target, proxyMode, _passthruId);
      }

      // Calling toString on the new reference makes a first use of it, so an unreachable proxy
      // target fails here, inside the RuntimeException handler.
      proxyTarget.toString(); // test connectivity
        
      Any proxyModeAny = _orb.create_any();
      proxyModeAny.insert_short((short)0);
      // Overrides a policy on the proxy target with a short value of 0 before binding. If
      // create_policy raises PolicyError, the catch below ends the import silently and no forward
      // target is set.
      com.mivotro.vbroker.CORBA.Object overridenTarget = (com.mivotro.vbroker.CORBA.Object)proxyTarget._set_policy_override(new Policy[] { _orb.create_policy(1447645969, proxyModeAny) }, SetOverrideType.SET_OVERRIDE);
            
      overridenTarget._bind();
      GIOPProtocolConnector connector = (GIOPProtocolConnector)_orb.getDelegate(overridenTarget).realConnector(overridenTarget);
      com.mivotro.vbroker.GIOP.ProfileBodyValue pb = connector.profile();
            
      _forward_target = new TargetAddress();
      _forward_target.object_key(pb.object_key.toOctetSequence());
      ((FirewallConnection)_connection).connection((GIOPProtocolConnection)connector.getConnection());
    } catch(PolicyError e) {
      // ignored
    } catch(ClassCastException e) {
      // this should never happen
      e.printStackTrace();
      throw new INTERNAL(e.toString());
    } catch(RuntimeException e) {
      // this should never happen
      e.printStackTrace();
      throw e;
    }
  }

  private void doAddressing() {
    // Key addressing (0) falls through to profile addressing (1), so both send the tagged profile.
    // Reference addressing (2) sends the whole IOR plus this profile's index, and any other
    // discriminator leaves the target unchanged.
    switch (_target._discriminator()) {
    case 0: 
      // key addressing is replaced by the profile
    case 1: 
      _target.profile(getTaggedProfile());
      break;
    case 2:
      _target.ior(new IORAddressingInfo(_profileIndex, _iorValue.toIOR()));
      break;
    default:
      break;
    }
  }
    
  // add protocol info to the message headers
   
  /**
   * overriden method of ProtocolConnector class
   * createRequestMessage is called by generic methods of ProtocolConnector
   */
    
  protected com.mivotro.vbroker.ProtocolEngine.RequestMessage createRequestMessage(int request_id,
                                                String operation,
                                                byte response_flags,
                                                ServiceContext[] ctxt,
                                                TargetAddress targetAddress)
  {                                            
    // The version is packed as major*256+minor; for example, GIOP 1.2 gives 258.
    RequestMessage msg = 
      new RequestMessage(_orb,
                         false,
                         (short)((_version.major)*256 + _version.minor),
                         request_id, operation, response_flags, ctxt,
                         targetAddress);
    // Applies this connector's stream config to the writer before the message is returned for
    // marshalling.
    msg.messageWriter().setStreamConfig(_config);
    return msg;
  }

  /**
   * overriden method of ProtocolConnector class
   * createRequestMessage is called by generic methods of ProtocolConnector
   */  

  protected com.mivotro.vbroker.ProtocolEngine.RequestMessage createRequestMessage(int request_id,
                                                String operation,
                                                boolean responseExpected,
                                                ServiceContext[] ctxt,
                                                byte[] key,
                                                byte[] principal)
  {
    // The older form takes a raw object key and principal instead of a TargetAddress, but packs
    // the version the same way.
    RequestMessage msg =
      new RequestMessage(_orb,
                         false,
                         (short)((_version.major)*256 + _version.minor),
                         request_id, operation, responseExpected, ctxt, key, 
                         principal);

    msg.messageWriter().setStreamConfig(_config);
    return msg;
  }
}
