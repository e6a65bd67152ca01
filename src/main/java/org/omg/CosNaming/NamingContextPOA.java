/*
 * Skeleton of IDL interface CosNaming::NamingContext. The static _invoke(operations, index, in,
 * handler) runs the operation of that index on any servant; CosNamingExt.NamingContextExtExtendedPOA
 * dispatches through it.
 */
package org.omg.CosNaming;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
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

public abstract class NamingContextPOA extends org.omg.PortableServer.Servant
 implements NamingContextOperations, org.omg.CORBA.portable.InvokeHandler
{
  // operation name -> operation index
  private static Hashtable _methods = new Hashtable();
  static
  {
    _methods.put("bind", Integer.valueOf(0));
    _methods.put("rebind", Integer.valueOf(1));
    _methods.put("bind_context", Integer.valueOf(2));
    _methods.put("rebind_context", Integer.valueOf(3));
    _methods.put("resolve", Integer.valueOf(4));
    _methods.put("unbind", Integer.valueOf(5));
    _methods.put("new_context", Integer.valueOf(6));
    _methods.put("bind_new_context", Integer.valueOf(7));
    _methods.put("destroy", Integer.valueOf(8));
    _methods.put("list", Integer.valueOf(9));
  }

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
  {
    Integer _index = (Integer)_methods.get(method);
    if (_index == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    return _invoke(this, _index.intValue(), in, rh);
  } // _invoke

  public static OutputStream _invoke(NamingContextOperations servant, int method, InputStream in, ResponseHandler rh)
  {
    OutputStream out = null;
    try
    {
      switch (method)
      {
        case 0: // bind
        {
          NameComponent[] n = NameHelper.read(in);
          servant.bind(n, in.read_Object());
          out = rh.createReply();
          break;
        }
        case 1: // rebind
        {
          NameComponent[] n = NameHelper.read(in);
          servant.rebind(n, in.read_Object());
          out = rh.createReply();
          break;
        }
        case 2: // bind_context
        {
          NameComponent[] n = NameHelper.read(in);
          servant.bind_context(n, NamingContextHelper.read(in));
          out = rh.createReply();
          break;
        }
        case 3: // rebind_context
        {
          NameComponent[] n = NameHelper.read(in);
          servant.rebind_context(n, NamingContextHelper.read(in));
          out = rh.createReply();
          break;
        }
        case 4: // resolve
        {
          org.omg.CORBA.Object _result = servant.resolve(NameHelper.read(in));
          out = rh.createReply();
          out.write_Object(_result);
          break;
        }
        case 5: // unbind
          servant.unbind(NameHelper.read(in));
          out = rh.createReply();
          break;
        case 6: // new_context
        {
          NamingContext _result = servant.new_context();
          out = rh.createReply();
          NamingContextHelper.write(out, _result);
          break;
        }
        case 7: // bind_new_context
        {
          NamingContext _result = servant.bind_new_context(NameHelper.read(in));
          out = rh.createReply();
          NamingContextHelper.write(out, _result);
          break;
        }
        case 8: // destroy
          servant.destroy();
          out = rh.createReply();
          break;
        case 9: // list
        {
          int how_many = in.read_ulong();
          BindingListHolder bl = new BindingListHolder();
          BindingIteratorHolder bi = new BindingIteratorHolder();
          servant.list(how_many, bl, bi);
          out = rh.createReply();
          BindingListHelper.write(out, bl.value);
          BindingIteratorHelper.write(out, bi.value);
          break;
        }
        default:
          throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }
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
    catch (NotEmpty _ex)
    {
      out = rh.createExceptionReply();
      NotEmptyHelper.write(out, _ex);
    }
    return out;
  }

  private static String[] __ids = { "IDL:omg.org/CosNaming/NamingContext:1.0" };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }

  public NamingContext _this()
  {
    return NamingContextHelper.narrow(super._this_object());
  }

  public NamingContext _this(org.omg.CORBA.ORB orb)
  {
    return NamingContextHelper.narrow(super._this_object(orb));
  }
} // class NamingContextPOA
