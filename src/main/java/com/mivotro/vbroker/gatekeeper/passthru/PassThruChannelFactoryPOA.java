/*
 * Skeleton of the IDL interface gatekeeper::passthru::PassThruChannelFactory.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.IIOP.ListenPointHelper;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public abstract class PassThruChannelFactoryPOA extends org.omg.PortableServer.Servant
 implements PassThruChannelFactoryOperations, org.omg.CORBA.portable.InvokeHandler
{
  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
  {
    if (!method.equals("create"))
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    ListenPoint destination = ListenPointHelper.read(in);
    int timeout = in.read_long();
    ListenPoint _result = this.create(destination, timeout);
    OutputStream out = rh.createReply();
    ListenPointHelper.write(out, _result);
    return out;
  } // _invoke

  private static String[] __ids = { PassThruChannelFactoryHelper.id() };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }
}
