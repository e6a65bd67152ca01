/*
 * Skeleton of IDL interface CosNamingExt::ClusterManager.
 */
package com.mivotro.vbroker.CosNamingExt;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;

public abstract class ClusterManagerPOA extends org.omg.PortableServer.Servant
 implements ClusterManagerOperations, org.omg.CORBA.portable.InvokeHandler
{
  // operation name -> operation index
  private static Hashtable _methods = new Hashtable();
  static
  {
    _methods.put("clusters", Integer.valueOf(0));
    _methods.put("find_cluster_str", Integer.valueOf(1));
    _methods.put("find_cluster", Integer.valueOf(2));
    _methods.put("create_cluster", Integer.valueOf(3));
  }

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
  {
    OutputStream out = null;
    Integer _index = (Integer)_methods.get(method);
    if (_index == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    try
    {
      switch (_index.intValue())
      {
        case 0: // clusters
        {
          Cluster[] _result = this.clusters();
          out = rh.createReply();
          ClusterSeqHelper.write(out, _result);
          break;
        }
        case 1: // find_cluster_str
        {
          org.omg.CosNaming.NamingContext nc = org.omg.CosNaming.NamingContextHelper.read(in);
          Cluster _result = this.find_cluster_str(nc, in.read_string());
          out = rh.createReply();
          ClusterHelper.write(out, _result);
          break;
        }
        case 2: // find_cluster
        {
          org.omg.CosNaming.NamingContext nc = org.omg.CosNaming.NamingContextHelper.read(in);
          Cluster _result = this.find_cluster(nc, org.omg.CosNaming.NameHelper.read(in));
          out = rh.createReply();
          ClusterHelper.write(out, _result);
          break;
        }
        case 3: // create_cluster
        {
          Cluster _result = this.create_cluster(in.read_string());
          out = rh.createReply();
          ClusterHelper.write(out, _result);
          break;
        }
        default:
          throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }
    }
    catch (ClusterNotFound _ex)
    {
      out = rh.createExceptionReply();
      ClusterNotFoundHelper.write(out, _ex);
    }
    catch (CannotProceed _ex)
    {
      out = rh.createExceptionReply();
      CannotProceedHelper.write(out, _ex);
    }
    catch (InvalidName _ex)
    {
      out = rh.createExceptionReply();
      InvalidNameHelper.write(out, _ex);
    }
    return out;
  } // _invoke

  private static String[] __ids = { "IDL:omg.org/CosNamingExt/ClusterManager:1.0" };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }

  public ClusterManager _this()
  {
    return ClusterManagerHelper.narrow(super._this_object());
  }

  public ClusterManager _this(org.omg.CORBA.ORB orb)
  {
    return ClusterManagerHelper.narrow(super._this_object(orb));
  }
} // class ClusterManagerPOA
