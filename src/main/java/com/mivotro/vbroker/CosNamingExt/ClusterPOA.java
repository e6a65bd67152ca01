/*
 * Skeleton of IDL interface CosNamingExt::Cluster.
 */
package com.mivotro.vbroker.CosNamingExt;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameComponentHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.AlreadyBoundHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotEmptyHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundHelper;

public abstract class ClusterPOA extends org.omg.PortableServer.Servant
 implements ClusterOperations, org.omg.CORBA.portable.InvokeHandler
{
  // operation name -> operation index
  private static Hashtable _methods = new Hashtable();
  static
  {
    _methods.put("markSuspect", Integer.valueOf(0));
    _methods.put("list", Integer.valueOf(1));
    _methods.put("destroy", Integer.valueOf(2));
    _methods.put("unbind", Integer.valueOf(3));
    _methods.put("resolve", Integer.valueOf(4));
    _methods.put("rebind", Integer.valueOf(5));
    _methods.put("bind", Integer.valueOf(6));
    _methods.put("select", Integer.valueOf(7));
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
        case 0: // markSuspect
          this.markSuspect(NameComponentHelper.read(in));
          out = rh.createReply();
          break;
        case 1: // list
        {
          int limit = in.read_ulong();
          org.omg.CosNaming.BindingListHolder bl = new org.omg.CosNaming.BindingListHolder();
          org.omg.CosNaming.BindingIteratorHolder bi = new org.omg.CosNaming.BindingIteratorHolder();
          this.list(limit, bl, bi);
          out = rh.createReply();
          org.omg.CosNaming.BindingListHelper.write(out, bl.value);
          org.omg.CosNaming.BindingIteratorHelper.write(out, bi.value);
          break;
        }
        case 2: // destroy
          this.destroy();
          out = rh.createReply();
          break;
        case 3: // unbind
          this.unbind(NameComponentHelper.read(in));
          out = rh.createReply();
          break;
        case 4: // resolve
        {
          org.omg.CORBA.Object _result = this.resolve(NameComponentHelper.read(in));
          out = rh.createReply();
          out.write_Object(_result);
          break;
        }
        case 5: // rebind
        {
          NameComponent n = NameComponentHelper.read(in);
          this.rebind(n, in.read_Object());
          out = rh.createReply();
          break;
        }
        case 6: // bind
        {
          NameComponent n = NameComponentHelper.read(in);
          this.bind(n, in.read_Object());
          out = rh.createReply();
          break;
        }
        case 7: // select
        {
          org.omg.CORBA.Object _result = this.select();
          out = rh.createReply();
          out.write_Object(_result);
          break;
        }
        default:
          throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }
    }
    catch (NotEmpty _ex)
    {
      out = rh.createExceptionReply();
      NotEmptyHelper.write(out, _ex);
    }
    catch (NotFound _ex)
    {
      out = rh.createExceptionReply();
      NotFoundHelper.write(out, _ex);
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
    catch (AlreadyBound _ex)
    {
      out = rh.createExceptionReply();
      AlreadyBoundHelper.write(out, _ex);
    }
    catch (Empty _ex)
    {
      out = rh.createExceptionReply();
      EmptyHelper.write(out, _ex);
    }
    return out;
  } // _invoke

  private static String[] __ids = { "IDL:omg.org/CosNamingExt/Cluster:1.0" };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }

  public Cluster _this()
  {
    return ClusterHelper.narrow(super._this_object());
  }

  public Cluster _this(org.omg.CORBA.ORB orb)
  {
    return ClusterHelper.narrow(super._this_object(orb));
  }
} // class ClusterPOA
