/*
 * Skeleton of IDL interface CosNaming::NamingContextExt. The static _invoke(operations, index, in,
 * handler) runs the operation of that index on any servant; CosNamingExt.NamingContextExtExtendedPOA
 * dispatches through it.
 */
package org.omg.CosNaming;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NamingContextExtPackage.InvalidAddress;
import org.omg.CosNaming.NamingContextExtPackage.InvalidAddressHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundHelper;

public abstract class NamingContextExtPOA extends org.omg.PortableServer.Servant
 implements NamingContextExtOperations, org.omg.CORBA.portable.InvokeHandler
{
  // operation name -> interface (0 NamingContextExt, 1 NamingContext) and operation index
  private static Hashtable _methods = new Hashtable();
  static
  {
    _methods.put("to_string", new int[] {0, 0});
    _methods.put("to_name", new int[] {0, 1});
    _methods.put("to_url", new int[] {0, 2});
    _methods.put("resolve_str", new int[] {0, 3});
    String[] inherited = { "bind", "rebind", "bind_context", "rebind_context", "resolve", "unbind",
                           "new_context", "bind_new_context", "destroy", "list" };
    for (int i = 0; i < inherited.length; i++)
      _methods.put(inherited[i], new int[] {1, i});
  }

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
  {
    int[] _index = (int[])_methods.get(method);
    if (_index == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    if (_index[0] == 1)
      return NamingContextPOA._invoke(this, _index[1], in, rh);
    return _invoke(this, _index[1], in, rh);
  } // _invoke

  public static OutputStream _invoke(NamingContextExtOperations servant, int method, InputStream in, ResponseHandler rh)
  {
    OutputStream out = null;
    try
    {
      switch (method)
      {
        case 0: // to_string
        {
          String _result = servant.to_string(NameHelper.read(in));
          out = rh.createReply();
          out.write_string(_result);
          break;
        }
        case 1: // to_name
        {
          NameComponent[] _result = servant.to_name(in.read_string());
          out = rh.createReply();
          NameHelper.write(out, _result);
          break;
        }
        case 2: // to_url
        {
          String addr = in.read_string();
          String _result = servant.to_url(addr, in.read_string());
          out = rh.createReply();
          out.write_string(_result);
          break;
        }
        case 3: // resolve_str
        {
          org.omg.CORBA.Object _result = servant.resolve_str(in.read_string());
          out = rh.createReply();
          out.write_Object(_result);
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
    catch (InvalidAddress _ex)
    {
      out = rh.createExceptionReply();
      InvalidAddressHelper.write(out, _ex);
    }
    return out;
  }

  private static String[] __ids = { "IDL:omg.org/CosNaming/NamingContextExt:1.0", "IDL:omg.org/CosNaming/NamingContext:1.0" };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }

  public NamingContextExt _this()
  {
    return NamingContextExtHelper.narrow(super._this_object());
  }

  public NamingContextExt _this(org.omg.CORBA.ORB orb)
  {
    return NamingContextExtHelper.narrow(super._this_object(orb));
  }
} // class NamingContextExtPOA
