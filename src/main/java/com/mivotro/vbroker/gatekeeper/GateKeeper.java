/*
 * The gatekeeper's start: an ORB whose POA serves the alias manager (through AliasManagerPOATie)
 * and a pass-through channel factory; references the alias manager hands out lead to a relay that
 * passes each request on to the object behind it (callbacks kept by the CallbackRecordManager on
 * the client's connection); a GIOP 1.2 request addressed by the profile of an object behind the
 * gatekeeper is forwarded to its relay; the load-balance interceptor sees each request; outbound connections
 * come from the gatekeeper's ConnectionManager, whose idle ones the ORB's garbage collector closes.
 * Prints the alias manager's reference, then serves.
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.CORBA.portable.ObjectImpl;
import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ServerProtocolAdapter;
import com.mivotro.vbroker.GIOP.RequestMessage;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHolder;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManagerFactory;
import com.mivotro.vbroker.ProtocolEngine.ManagerImpl;
import com.mivotro.vbroker.gatekeeper.ext.LoadBalanceWrapper;
import com.mivotro.vbroker.gatekeeper.orb.ConnectionManager;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannel;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactory;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactoryPOA;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.ForwardRequestException;
import com.mivotro.vbroker.interceptor.InterceptorManagerControlImpl;
import com.mivotro.vbroker.interceptor.ServerRequestInterceptor;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ServerThreadInfo;
import com.mivotro.vbroker.orb.CDRInputStream;

import java.util.Properties;

import org.omg.CORBA.Environment;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.Firewall.ProxyMode;
import org.omg.PortableServer.POA;

public class GateKeeper implements AliasManagerOperations
{
  ORB _orb;
  POA _poa;
  POA _relayPOA;
  AliasManager _self;
  PassThruChannelFactory _factory;
  ConnectionManager _outbound;
  CallbackRecordManager _callbacks;
  RecordManager _targets;
  int _logLevel;

  public static void main(String[] args) throws Exception
  {
    GateKeeper gk = start(args, System.getProperties());
    System.out.println(gk._orb.object_to_string(gk._self));
    synchronized (gk) {
      gk.wait();
    }
  }

  public static GateKeeper start(String[] args, Properties props) throws Exception
  {
    final GateKeeper gk = new GateKeeper();
    final ORB orb = gk._orb = (ORB)org.omg.CORBA.ORB.init(args, props);

    // the firewall components (tag 23) of the profiles the load-balance interceptor rewrites
    new com.mivotro.vbroker.firewall.Init().init(orb);
    // the outbound connections: the IIOP client engine again, now with the gatekeeper's manager
    ManagerImpl engines = (ManagerImpl)orb.protocolManager();
    engines.addCCM("Gatekeeper", new ClientConnectionManagerFactory() {
      public ClientConnectionManager create(String prefix) {
        return gk._outbound = new ConnectionManager(orb, prefix, null);
      }
    });
    orb.getPropertyManager().setProperty("vbroker.ce.iiop.ccm.type", "Gatekeeper");
    new com.mivotro.vbroker.IIOP.Init().init(orb);
    orb.garbageCollector().addCollectable(gk._outbound);

    int logLevel = gk._logLevel = orb.getPropertyManager().getInt("vbroker.gatekeeper.logLevel", 0);
    LoadBalanceWrapper round = new LoadBalanceWrapper(orb, orb.getPropertyManager().getString("vbroker.gatekeeper.loadBalance.proxies", ""));
    ((InterceptorManagerControlImpl.ServerRequestManager)orb.interceptorManager().get_manager("ServerRequest"))
      .add(round.interceptor(orb, logLevel));
    ((InterceptorManagerControlImpl.ServerRequestManager)orb.interceptorManager().get_manager("ServerRequest"))
      .add(gk.new Forwarder());

    gk._callbacks = new CallbackRecordManager(orb);
    gk._targets = new RecordManager() {
      public ForwardRecord createRecord(com.mivotro.vbroker.CORBA.Object ref) {
        return new ForwardRecord(_orb, ref);
      }
      public void collect(long now) {
      }
    };
    gk._targets._orb = orb;
    gk._targets._map = new RecordMap();

    POA root = (POA)orb.resolve_initial_references("RootPOA");
    gk._poa = root.create_POA("gatekeeper", root.the_POAManager(), new org.omg.CORBA.Policy[] {
      root.create_lifespan_policy(org.omg.PortableServer.LifespanPolicyValue.PERSISTENT),
      root.create_id_assignment_policy(org.omg.PortableServer.IdAssignmentPolicyValue.USER_ID) });
    gk._relayPOA = root.create_POA("relay", root.the_POAManager(), new org.omg.CORBA.Policy[] {
      root.create_id_assignment_policy(org.omg.PortableServer.IdAssignmentPolicyValue.USER_ID),
      root.create_id_uniqueness_policy(org.omg.PortableServer.IdUniquenessPolicyValue.MULTIPLE_ID),
      root.create_servant_retention_policy(org.omg.PortableServer.ServantRetentionPolicyValue.NON_RETAIN),
      root.create_request_processing_policy(org.omg.PortableServer.RequestProcessingPolicyValue.USE_DEFAULT_SERVANT) });
    gk._relayPOA.set_servant(gk.new Relay());
    gk._poa.activate_object_with_id("PassThruChannelFactory".getBytes(), gk.new Factory());
    gk._factory = com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactoryHelper.narrow(
      gk._poa.id_to_reference("PassThruChannelFactory".getBytes()));
    gk._poa.activate_object_with_id("AliasManager".getBytes(), new AliasManagerPOATie(gk));
    gk._self = AliasManagerHelper.narrow(gk._poa.id_to_reference("AliasManager".getBytes()));
    root.the_POAManager().activate();
    return gk;
  }

  // the reference through the relay for a record
  org.omg.CORBA.Object reference(ForwardRecord record, IORValue ior)
  {
    return _relayPOA.create_reference_with_id(record.id(), ior.type_id);
  }

  public org.omg.CORBA.Object new_target(org.omg.CORBA.Object obj, ProxyMode mode)
  {
    if (mode == ProxyMode.PASSTHRU)
      return new_target2(obj, mode, new IntHolder());
    ForwardRecord record = _targets.createRecord((com.mivotro.vbroker.CORBA.Object)obj);
    _targets._map.put(new MapEntryKey(_targets.getRebindMode(), _targets.createClientEndpoint(),
      _targets.body(record.taggedProfile())), record);
    return reference(record, _orb.objectToIor(obj));
  }

  // PASSTHRU: a channel to the target's address; the reference names the channel's end
  public org.omg.CORBA.Object new_target2(org.omg.CORBA.Object obj, ProxyMode mode, IntHolder id)
  {
    if (mode != ProxyMode.PASSTHRU)
      return new_target(obj, mode);
    IORValue ior = _orb.objectToIor(obj).copy();
    for (int i = 0; i < ior.profiles.length; i++) {
      if (ior.profiles[i].tag() == 0) {
        ProfileBodyValue profile = (ProfileBodyValue)ior.profiles[i];
        ListenPoint source = _factory.create(new ListenPoint(profile.host, (short)profile.port), 10 * 1000);
        profile.host = source.host;
        profile.port = source.port & 0xffff;
        id.value = profile.port;
        break;
      }
    }
    return _orb.iorToObject(ior);
  }

  public org.omg.CORBA.Object new_callback(org.omg.CORBA.Object obj)
  {
    // a client's local object sent through the gatekeeper arrives as its callback reference already
    if (_orb.protocolManager().isServerEngineIOR(_orb.objectToIor(obj)))
      return obj;
    GiopConnection con = (GiopConnection)((ServerProtocolAdapter)ServerThreadInfo.instance(_orb).getProtocolAdapter()).getProtocolConnection();
    ForwardRecord record = _callbacks.createRecord(_orb.objectToIor(obj).toIOR(), con);
    return reference(record, _orb.objectToIor(obj));
  }

  public void registerPassThruChannel(PassThruChannelFactory factory)
  {
    _factory = factory;
  }

  public TaggedProfile getCallbackEndpoint()
  {
    IORValue ior = _orb.objectToIor(_self);
    for (int i = 0; i < ior.profiles.length; i++)
      if (ior.profiles[i].tag() == 0)
        return ior.profiles[i].toTaggedProfile();
    throw new OBJECT_NOT_EXIST();
  }

  public void getEndpoint(StringHolder host, IntHolder port)
  {
    ProfileBodyValue profile = (ProfileBodyValue)_orb.objectToIor(_self).profiles[0];
    host.value = profile.host;
    port.value = profile.port;
  }

  public void getEnv(StringHolder variable, StringHolder type, StringHolder value)
  {
    variable.value = "vbroker.orb.exportFirewallPath";
    type.value = "boolean";
    value.value = String.valueOf(_orb.getPropertyManager().getBoolean(variable.value, false));
  }

  public void deactivateWebServer(org.omg.CORBA.Object webServer_ref)
  {
    throw new NO_IMPLEMENT();
  }

  public org.omg.CORBA.Object exportWebServerAs(org.omg.CORBA.Object webServer_ref, String[] name, int mode)
  {
    throw new NO_IMPLEMENT();
  }

  public org.omg.CORBA.Object importOrbProxyAs(org.omg.CORBA.Object proxy_ref, String[] name, boolean callback)
  {
    throw new NO_IMPLEMENT();
  }

  // an object the gatekeeper knows by name (its initial references), through the gatekeeper
  public org.omg.CORBA.Object find(String name, byte[] id, String proxy_name, short proxy_policy)
  {
    try {
      return new_target(_orb.resolve_initial_references(name), ProxyMode.NORMAL);
    } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
      throw new OBJECT_NOT_EXIST(name);
    }
  }

  public org.omg.CORBA.Object locate(String name, String host, String repoId, boolean forceLocate)
  {
    return new_target(_orb.bind(repoId, name, host, null), ProxyMode.NORMAL);
  }

  /** The factory of pass-through channels: each waits timeout ms for its client. */
  class Factory extends PassThruChannelFactoryPOA
  {
    public ListenPoint create(ListenPoint destination, int timeout)
    {
      try {
        PassThruChannel channel;
        // a channel takes its accept timeout from the configuration when it is made
        synchronized (PassThruChannel.class) {
          PassThruChannel.configure(16 * 1024, 2 * 1000, timeout, _logLevel, _orb.logger());
          channel = new PassThruChannel(destination, 0);
        }
        channel.start();
        return channel.getSource();
      } catch (java.io.IOException e) {
        throw new org.omg.CORBA.COMM_FAILURE(e.toString());
      }
    }
  }

  /** Forwards a GIOP 1.2 request addressed by the profile of an object behind the gatekeeper to its relay reference. */
  class Forwarder implements ServerRequestInterceptor
  {
    public void preinvoke(org.omg.CORBA.Object servant, String operation, ServiceContext[] contexts,
                          com.mivotro.vbroker.CORBA.portable.InputStream stream, Closure closure) throws ForwardRequestException
    {
      RequestMessage request = (RequestMessage)((com.mivotro.vbroker.GIOP.InputStream)stream).message();
      if (request.version() != 0x0102 || request.target()._discriminator() != 1 || request.target().profile().tag != 0)
        return;
      ProfileBodyValue profile = (ProfileBodyValue)_orb.getEntityRegistry().getProfileFactory(0).create(request.target().profile());
      ProfileBodyValue own = (ProfileBodyValue)_orb.objectToIor(_self).profiles[0];
      if (profile.port != own.port || !profile.host.equals(own.host))
        throw new ForwardRequestException(false,
          new_target(_orb.iorToObject(new IORValueImpl("", new ProfileBodyValue[] { profile })), ProxyMode.NORMAL));
    }

    public void postinvoke_premarshal(org.omg.CORBA.Object servant, ServiceContextListHolder contexts, Environment environment, Closure closure)
    {
    }

    public void postinvoke_postmarshal(org.omg.CORBA.Object servant, com.mivotro.vbroker.CORBA.portable.OutputStream stream, Closure closure)
    {
    }

    public void exception_occurred(org.omg.CORBA.Object servant, Environment environment, Closure closure)
    {
    }
  }

  /** Passes each request on to the object of its record, and the reply back. */
  class Relay extends org.omg.PortableServer.Servant implements org.omg.CORBA.portable.InvokeHandler
  {
    public String[] _all_interfaces(POA poa, byte[] id)
    {
      return new String[] { "IDL:omg.org/CORBA/Object:1.0" };
    }

    public OutputStream _invoke(String operation, InputStream in, ResponseHandler rh)
    {
      byte[] id = _object_id();
      ForwardRecord record = _targets.getRecord(id);
      if (record == null)
        record = _callbacks.getRecord((com.mivotro.vbroker.GIOP.RequestMessage)((com.mivotro.vbroker.GIOP.InputStream)in).message(), this);
      if (record == null)
        throw new OBJECT_NOT_EXIST();
      byte[] args = rest(in);
      ObjectImpl target = (ObjectImpl)record.target();
      while (true) {
        InputStream reply = null;
        try {
          OutputStream out = target._request(operation, true);
          out.write_octet_array(args, 0, args.length);
          reply = target._invoke(out);
          return copy(reply, rh.createReply());
        } catch (ApplicationException e) {
          return copy(e.getInputStream(), rh.createExceptionReply());
        } catch (RemarshalException e) {
        } finally {
          target._releaseReply(reply);
        }
      }
    }

    private OutputStream copy(InputStream in, OutputStream out)
    {
      byte[] body = rest(in);
      out.write_octet_array(body, 0, body.length);
      return out;
    }

    private byte[] rest(InputStream in)
    {
      CDRInputStream cdr = (CDRInputStream)in;
      byte[] bytes = new byte[cdr.length() - cdr.offset()];
      cdr.read_octet_array(bytes, 0, bytes.length);
      return bytes;
    }
  }
}
