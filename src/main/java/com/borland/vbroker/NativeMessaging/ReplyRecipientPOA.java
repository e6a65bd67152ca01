/*
 * Server-side skeleton that routes incoming CORBA requests for the ReplyRecipient interface to a
 * ReplyRecipientOperations implementation. The instance _invoke looks the operation name up in a
 * static table and passes the method index to the static _invoke. That method decodes the
 * arguments, calls the implementation and returns an empty reply.
 */
package com.borland.vbroker.NativeMessaging;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.OctetSequenceHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class ReplyRecipientPOA extends Servant
  implements InvokeHandler, ReplyRecipientOperations
{

  public ReplyRecipient _this()
  {
    return ReplyRecipientHelper.narrow(super._this_object());
  }

  public ReplyRecipient _this(ORB orb)
  {
    return ReplyRecipientHelper.narrow(super._this_object(orb));
  }

  /**
   * Reports the single repository id whatever POA or object id is given.
   */
  public String[] _all_interfaces(POA poa, byte[] oid)
  {
    return __ids;
  }

  private static String[] __ids = {
    "IDL:borland.com/NativeMessaging/ReplyRecipient:1.0"};

  /**
   * Maps each operation name to a pair: the first entry selects the dispatch group and the second
   * the method within it. reply_available maps to 0, 0.
   */
  private static Dictionary _methods = new Hashtable();
  static
  {
    _methods.put( "reply_available", new int[]{ 0, 0} );
  }

  public OutputStream _invoke(String method, InputStream strm, ResponseHandler rh)
  {
    int[] fragment = (int[])_methods.get(method);
    // Unknown operation names raise BAD_OPERATION before any argument is read.
    if (fragment == null)
      {
        throw new BAD_OPERATION();
      }
    switch(fragment[0])
      {
      case 0:
        return _invoke( this, fragment[1],strm, rh);
      default:
        throw new BAD_OPERATION();
      }
  }

  public static OutputStream _invoke(ReplyRecipientOperations obj,
    int method, InputStream strm, ResponseHandler rh)
  {
    OutputStream out;
    switch (method)
    {
	    case 0:
        out = null;
        // Arguments are read in declaration order: an object reference, a string, then an octet
        // sequence. Reading them in another order would misparse the request.
        obj.reply_available(strm.read_Object(),
          strm.read_string(), OctetSequenceHelper.read(strm));
        // The reply is created only after reply_available returns, so an exception from it
        // propagates instead of producing a normal reply.
        out = rh.createReply();
        break;
	    default:
		  throw new BAD_OPERATION();
    }
    return out;
  }
}
