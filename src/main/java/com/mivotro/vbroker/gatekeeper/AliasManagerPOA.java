/*
 * Skeleton of the IDL interface gatekeeper::AliasManager (with the operations of the firewall
 * module's GIOPProxy it extends).
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.IOP.TaggedProfileHelper;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactoryHelper;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.Firewall.ProxyModeHelper;

public abstract class AliasManagerPOA extends org.omg.PortableServer.Servant
 implements AliasManagerOperations, org.omg.CORBA.portable.InvokeHandler
{
  private static String[] __ids = { AliasManagerHelper.id(), org.omg.Firewall.GIOPProxyHelper.id() };

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
  {
    OutputStream out;
    if (method.equals("new_target")) {
      org.omg.CORBA.Object r = new_target(in.read_Object(), ProxyModeHelper.read(in));
      out = rh.createReply();
      out.write_Object(r);
    } else if (method.equals("new_target2")) {
      org.omg.CORBA.Object target = in.read_Object();
      org.omg.Firewall.ProxyMode mode = ProxyModeHelper.read(in);
      IntHolder id = new IntHolder(in.read_long());
      org.omg.CORBA.Object r = new_target2(target, mode, id);
      out = rh.createReply();
      out.write_Object(r);
      out.write_long(id.value);
    } else if (method.equals("new_callback")) {
      org.omg.CORBA.Object r = new_callback(in.read_Object());
      out = rh.createReply();
      out.write_Object(r);
    } else if (method.equals("registerPassThruChannel")) {
      registerPassThruChannel(PassThruChannelFactoryHelper.read(in));
      out = rh.createReply();
    } else if (method.equals("getCallbackEndpoint")) {
      com.mivotro.vbroker.IOP.TaggedProfile r = getCallbackEndpoint();
      out = rh.createReply();
      TaggedProfileHelper.write(out, r);
    } else if (method.equals("getEndpoint")) {
      StringHolder host = new StringHolder();
      IntHolder port = new IntHolder();
      getEndpoint(host, port);
      out = rh.createReply();
      out.write_string(host.value);
      out.write_long(port.value);
    } else if (method.equals("getEnv")) {
      StringHolder a = new StringHolder(), b = new StringHolder(), c = new StringHolder();
      getEnv(a, b, c);
      out = rh.createReply();
      out.write_string(a.value);
      out.write_string(b.value);
      out.write_string(c.value);
    } else if (method.equals("deactivateWebServer")) {
      deactivateWebServer(in.read_Object());
      out = rh.createReply();
    } else if (method.equals("exportWebServerAs")) {
      org.omg.CORBA.Object r = exportWebServerAs(in.read_Object(), StringsHelper.read(in), in.read_long());
      out = rh.createReply();
      out.write_Object(r);
    } else if (method.equals("importOrbProxyAs")) {
      org.omg.CORBA.Object r = importOrbProxyAs(in.read_Object(), StringsHelper.read(in), in.read_boolean());
      out = rh.createReply();
      out.write_Object(r);
    } else if (method.equals("find")) {
      org.omg.CORBA.Object r = find(in.read_string(), org.omg.CORBA.OctetSequenceHelper.read(in), in.read_string(), in.read_short());
      out = rh.createReply();
      out.write_Object(r);
    } else if (method.equals("locate")) {
      org.omg.CORBA.Object r = locate(in.read_string(), in.read_string(), in.read_string(), in.read_boolean());
      out = rh.createReply();
      out.write_Object(r);
    } else
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    return out;
  }

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }
}
