/*
 * Skeleton of IDL interface CosNamingExt::ExtendedNamingContextFactory.
 */
package com.mivotro.vbroker.CosNamingExt;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public abstract class ExtendedNamingContextFactoryPOA extends org.omg.PortableServer.Servant
 implements ExtendedNamingContextFactoryOperations, org.omg.CORBA.portable.InvokeHandler
{
  // operation name -> operation index
  private static Hashtable _methods = new Hashtable();
  static
  {
    _methods.put("root_context", Integer.valueOf(0));
    _methods.put("list_all_roots", Integer.valueOf(1));
    _methods.put("remove_stale_contexts", Integer.valueOf(2));
    _methods.put("get_cluster_manager", Integer.valueOf(3));
    _methods.put("shutdown", Integer.valueOf(4));
    _methods.put("create_context", Integer.valueOf(5));
  }

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
  {
    OutputStream out = null;
    Integer _index = (Integer)_methods.get(method);
    if (_index == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (_index.intValue())
    {
      case 0: // root_context
      {
        org.omg.CosNaming.NamingContextExt _result = this.root_context();
        out = rh.createReply();
        org.omg.CosNaming.NamingContextExtHelper.write(out, _result);
        break;
      }
      case 1: // list_all_roots
      {
        org.omg.CosNaming.NamingContext[] _result = this.list_all_roots(in.read_string());
        out = rh.createReply();
        out.write_ulong(_result.length);
        for (int i = 0; i < _result.length; i++)
          org.omg.CosNaming.NamingContextHelper.write(out, _result[i]);
        break;
      }
      case 2: // remove_stale_contexts
        this.remove_stale_contexts(in.read_string());
        out = rh.createReply();
        break;
      case 3: // get_cluster_manager
      {
        ClusterManager _result = this.get_cluster_manager();
        out = rh.createReply();
        ClusterManagerHelper.write(out, _result);
        break;
      }
      case 4: // shutdown
        this.shutdown();
        out = rh.createReply();
        break;
      case 5: // create_context
      {
        org.omg.CosNaming.NamingContextExt _result = this.create_context();
        out = rh.createReply();
        org.omg.CosNaming.NamingContextExtHelper.write(out, _result);
        break;
      }
      default:
        throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }
    return out;
  } // _invoke

  private static String[] __ids = { "IDL:omg.org/CosNamingExt/ExtendedNamingContextFactory:1.0" };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }

  public ExtendedNamingContextFactory _this()
  {
    return ExtendedNamingContextFactoryHelper.narrow(super._this_object());
  }

  public ExtendedNamingContextFactory _this(org.omg.CORBA.ORB orb)
  {
    return ExtendedNamingContextFactoryHelper.narrow(super._this_object(orb));
  }
} // class ExtendedNamingContextFactoryPOA
