/*
 * Sets up a server listener that takes requests over one SSL connection opened out to a
 * gatekeeper's callback endpoint, and rewrites new IORs so they are exported through that
 * gatekeeper. The constructor resolves the gatekeeper, finds the SSL port in its callback profile,
 * registers a TLS listen point, opens the connection and reads a stream id from it. accept hands
 * that single connection to the protocol engine once and then blocks until destroy. create, run as
 * an IOR interceptor, exports each object through the gatekeeper under the stream id and copies
 * the CSI mechanism list into the new IOR's profiles.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IIOP.ServerProtocolAdapter;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.ProtocolEngine.GenericSCM;
import com.mivotro.vbroker.ProtocolEngine.Listener;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.gatekeeper.AliasManager;
import com.mivotro.vbroker.gatekeeper.AliasManagerHelper;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.DataInputStream;
import java.io.IOException;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SetOverrideType;
import org.omg.CSIIOP.TransportAddress;
import org.omg.PortableServer.POA;

public class ClientSSLCallbackListener implements Listener, IORCreationInterceptor, SSLTransport  {
  private ORB                           _orb;
  private AliasManager                  _gatekeeper;
  private int                           _streamId;
  private ProfileBodyValue              _profile;
  private int                           _sslPort;
  private SSLConnection                 _connection;
  private boolean                       _shutdown;

  private String                        _ior;
  /**
   * Only the first accept call receives the connection; this flag records that it has been handed
   * out.
   */
  private boolean                       _accepted = false;
  private ServerConnectionManager       _scm;

  private SimpleLogger _logger;
  private int _logLevel;

  public ClientSSLCallbackListener(ORB orb, ServerConnectionManager scm, String name) {
    _orb = orb;
    Object securityPlugin   = null;
    ListenPointRegistrar lpRegistrar;

    try {
      _logger = (SimpleLogger)orb.resolve_initial_references("VBLogger");
      lpRegistrar = (ListenPointRegistrar)orb.resolve_initial_references("VBListenPointRegistrar");
    }
    catch (InvalidName e) {
      throw new INTERNAL("Couldn not resolve either VBLogger or VBListenPointRegistrar");
    }

    PropertyManager prop = orb.getPropertyManager();
    // Levels are compared as numbers: 7 and above enables debug output, 6 and above info output.
    _logLevel = LogUtil.StringToNumber(prop.getString("vbroker.security.logLevel","WARNING"));

    if(_logLevel >= 7){
      _logger.debug("Starting Callback Listener for " + name);
    }

    _scm = scm;
    prop.registerOwner( this, name + "gatekeeper", (short)1 );
    // _ior is assigned only in setGatekeeper, so this lookup needs a usable gatekeeper IOR to be
    // in place by now.
    _gatekeeper = AliasManagerHelper.narrow(_orb.string_to_object(_ior));
    try {
      Any any = _orb.create_any();
      any.insert_short((short)0);
      Policy[] p = new Policy[1];
      p[0] = _orb.create_policy(1447645969,any);
      // The reference is swapped for one carrying a policy built from a short 0; if create_policy
      // throws PolicyError, the reference from the line above stays in use.
      _gatekeeper = AliasManagerHelper.narrow(_gatekeeper._set_policy_override(p,SetOverrideType.SET_OVERRIDE) );
    }
    catch (PolicyError e) {
    }

    _profile = new ProfileImpl(_orb,
             _orb.getEntityRegistry(),
             _gatekeeper.getCallbackEndpoint());
    scm.getEngine().profile(_profile);

    TransportAddress [] srvTransAddrSeq = new TransportAddress[] {
      new TransportAddress(_profile.host, (short)0)
    };
    // Only the first tag-20 component counts: its port fills the single transport address, and its
    // supported and required options seed the TLS component.
    TLSCompImpl tlscomponent = null;
    // 20 is the SSL component tag
    for (int i=0; i<_profile.components.length; i++)
      if (_profile.components[i].tag() == 20) {
        SSLComponentValue sslcomponent = (SSLComponentValue) _profile.components[i];
        _sslPort = sslcomponent.port();
        // A port above 32767, such as 40000, is kept in the short field as -25536 with the same 16
        // bits.
        srvTransAddrSeq[0].port = (short) _sslPort;
        tlscomponent = new TLSCompImpl(_orb, sslcomponent.target_supports(), sslcomponent.target_requires(), srvTransAddrSeq);
        break;
      }
    if(tlscomponent == null){
      if(_logLevel >= 6)
        _logger.info(null,"The Gatekeeper doesn't have SSL callback listener running");
      throw new INITIALIZE(_ior + "doesn't have SSL callback listener running.");
    }

    // The advertised listen point keeps the callback profile's host and port but carries the TLS
    // component as its only component.
    lpRegistrar.registerProfile(scm.getEngine().getName(), new ProfileImpl(orb, _profile.host, _profile.port, new ComponentValue[] {tlscomponent}));

    try {
      _connection = new SSLConnection(_orb, srvTransAddrSeq[0], true, 0L, (short)0, _gatekeeper);
      DataInputStream dis = new DataInputStream(_connection.getInputStream());
      // The first four bytes from the gatekeeper are read as a big-endian int, and that stream id
      // is passed to exportWebServerAs for every object created later.
      _streamId = dis.readInt();
    }
    catch (IOException e) {
      if (_connection != null)
        _connection.close();
      throw new COMM_FAILURE(e.toString());
    }

    // if BiDir
    if(((GenericSCM)scm).exportBiDir()) {
      _orb.listenpointTable().updateEndPoints(transport(), scm, _profile);
    }

    if(_logLevel >= 6){
      _logger.info(null,name + " has been started at "+ srvTransAddrSeq[0].host_name + ":" + srvTransAddrSeq[0].port );
    }

  }


  /**
   * Every call after the first parks until destroy sets _shutdown, then closes the shared
   * connection and returns null. Interrupts are ignored and the thread goes back to waiting.
   */
  public synchronized ProtocolAdapter accept(long timeout) {
    if(!_accepted) {
      _accepted = true;
      return new ServerProtocolAdapter(_orb, _connection, _scm);
    }
    else {
      while (!_shutdown) {
	      try {
      		wait();
	      }
	      catch (InterruptedException e){
	      }
      }
      _connection.close();
    }

    return null;
  }


  public synchronized void destroy() {
    _shutdown = true;
    // Wakes one thread waiting in accept; it must hold this same monitor, which the synchronized
    // modifier provides.
    notify();
  }

  public String protocol() {
    return transport();
  }

  public String transport() {
    return "ssl";
  }

  public String getGatekeeper() {
    return _ior;
  }


  // finds the IIOP profile (tag 0) whose SSL component (tag 20) matches this listener
  private ProfileBodyValue getMyProfile(IORValue ior) {
    // A profile matches only when it is IIOP (tag 0) and holds an SSL component whose port and
    // host equal the callback profile's.
    for (int i=0; i<ior.profiles.length;i++) {
      if (ior.profiles[i].tag() == 0) {
        ProfileBodyValue body = (ProfileBodyValue)ior.profiles[i];
        for (int j=0; j<body.components.length;j++) {
          if (body.components[j].tag() == 20) {
            SSLComponentValue ssl = (SSLComponentValue)body.components[j];
            if ((_sslPort == ssl.port()) && _profile.host.equals(body.host))
              return body;
          }
        }
      }
    }
    return null;
  }


  /**
   * For each IIOP profile, every TLS address in the list is rewritten to that profile's host and
   * its first SSL port (0 if it has none), and a copy of the list is then appended. The addresses
   * change in place before each copy, so a profile at h:9001 gets a copy whose TLS addresses all
   * read h:9001.
   */
  private void addIntoAllIOP(CSISecMechListValue csiSecMech, IORValue ior) {
    CompoundSecMechValue[] mechs =  csiSecMech.getMechs();

    for (int i=0; i<ior.profiles.length; i++) {
      if (ior.profiles[i].tag() == 0) {
        ProfileBodyValue pfb = (ProfileBodyValue)ior.profiles[i];
        String host = pfb.host;
        int port = 0;
        for(int k=0; k<pfb.components.length; k++) {
          if (pfb.components[k].tag() == 20) {
            SSLComponentValue ssl = (SSLComponentValue)pfb.components[k];
            port = ssl.port();
            break;
          }
        }
        for (int j=0; j<mechs.length; j++) {
          TLSComponentValue tlsComp = (TLSComponentValue)mechs[j].transport_mech();
          TransportAddress[] targetAddresses = tlsComp.addresses();
          for (int k=0; k<targetAddresses.length; k++) {
            targetAddresses[k].host_name = host;
            targetAddresses[k].port = (short)port;
          }
        }
        ComponentValue[] newComponents = new ComponentValue[pfb.components.length+1];
        System.arraycopy(pfb.components, 0, newComponents, 0, pfb.components.length);
        newComponents[pfb.components.length] = csiSecMech.copy();
        pfb.components = newComponents;
      }
    }
  }

  /**
   * The mechanism list is taken from the matching profile of the incoming IOR, because export
   * returns a different object whose IOR replaces holder.value.
   */
  public void create(POA poa, IORValueHolder holder) {
    IORValue ior = holder.value;
    ProfileBodyValue profile = getMyProfile(ior);
    if (profile == null)
      return;
    CSISecMechListValue targetMech = null;
    // 33 is the CSI security mechanism list tag
    for (int i=0; i<profile.components.length; i++) {
      if (profile.components[i].tag() == 33) {
        targetMech = (CSISecMechListValue)profile.components[i];
        break;
      }
    }
    org.omg.CORBA.Object object = _orb.iorToObject(ior);
    object = _gatekeeper.exportWebServerAs(object, new String[] {ior.type_id}, _streamId);
    ior = _orb.objectToIor(object);
    if (targetMech != null)
      addIntoAllIOP(targetMech, ior);
    holder.value = ior;
  }
  public void setGatekeeper(String ior) {
    // Null, empty and literal "null" values are ignored, so any earlier gatekeeper IOR is kept.
    if (null != ior && !ior.equals("") && !ior.equals("null")) {
      _ior = ior;
    }
  }
}
