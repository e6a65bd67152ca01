package com.mivotro.vbroker.orb.echo;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public abstract class EchoPOA extends org.omg.PortableServer.Servant
 implements EchoOperations, org.omg.CORBA.portable.InvokeHandler
{
  // operation name -> operation index
  private static Hashtable _methods = new Hashtable();
  static
  {
    _methods.put("add", Integer.valueOf(0));
    _methods.put("reverse", Integer.valueOf(1));
    _methods.put("note", Integer.valueOf(2));
    _methods.put("fail", Integer.valueOf(3));
    _methods.put("crash", Integer.valueOf(4));
  }

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
  {
    OutputStream out = null;
    Integer _index = (Integer)_methods.get(method);
    if (_index == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (_index.intValue())
    {
      case 0: // add
      {
        int a = in.read_long();
        org.omg.CORBA.IntHolder b = new org.omg.CORBA.IntHolder(in.read_long());
        org.omg.CORBA.StringHolder text = new org.omg.CORBA.StringHolder();
        int _result = this.add(a, b, text);
        out = rh.createReply();
        out.write_long(_result);
        out.write_long(b.value);
        out.write_string(text.value);
        break;
      }
      case 1: // reverse
      {
        byte[] data = BytesHelper.read(in);
        byte[] _result = this.reverse(data);
        out = rh.createReply();
        BytesHelper.write(out, _result);
        break;
      }
      case 2: // note (oneway)
      {
        String text = in.read_string();
        this.note(text);
        out = rh.createReply();
        break;
      }
      case 3: // fail
      {
        try
        {
          String reason = in.read_string();
          this.fail(reason);
          out = rh.createReply();
        }
        catch (Oops _ex)
        {
          out = rh.createExceptionReply();
          OopsHelper.write(out, _ex);
        }
        break;
      }
      case 4: // crash
      {
        this.crash();
        out = rh.createReply();
        break;
      }
      default:
        throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }
    return out;
  } // _invoke

  private static String[] __ids = { "IDL:echo/Echo:1.0" };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return (String[])__ids.clone();
  }

  public Echo _this()
  {
    return EchoHelper.narrow(super._this_object());
  }

  public Echo _this(org.omg.CORBA.ORB orb)
  {
    return EchoHelper.narrow(super._this_object(orb));
  }
} // class EchoPOA
