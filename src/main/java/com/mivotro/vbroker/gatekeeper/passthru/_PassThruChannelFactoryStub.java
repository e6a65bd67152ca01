/*
 * Client stub for the channel factory: create builds a dynamic request for the "create" operation,
 * passing the destination ListenPoint and the timeout as in-arguments with a ListenPoint return
 * type. It invokes the request, rethrows any exception the request reports, and extracts the
 * returned ListenPoint.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.CORBA.portable.ObjectImpl;
import com.mivotro.vbroker.IIOP.ListenPoint;


public class _PassThruChannelFactoryStub extends ObjectImpl implements PassThruChannelFactory
{

  static Class operationsClass;

  /**
   * Resolved once when the class initializes; if the operations class cannot be loaded,
   * classForName turns that into a NoClassDefFoundError.
   */
  public static final Class _opsClass = 
  ( operationsClass == null 
    ? 
    (operationsClass = classForName("com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactoryOperations")) 
    : 
    operationsClass );

  private static String[] __ids={"IDL:mivotro.com/gatekeeper/passthru/PassThruChannelFactory:1.0"};

  public String[] _ids ()
  {
    return __ids;
  } // _ids

  public ListenPoint create (ListenPoint destination, int timeout)
  {
    try
      {
        org.omg.CORBA.Request r = _request("create");
        r.set_return_type(com.mivotro.vbroker.IIOP.ListenPointHelper.type());
        com.mivotro.vbroker.IIOP.ListenPointHelper.insert(r.add_in_arg(), destination);
        r.add_in_arg().insert_long(timeout);
        r.invoke();
        // The request reports a failure in its environment, so it is checked here and rethrown as
        // a system exception.
        Exception ex= r.env().exception();
        if (ex != null) throw (org.omg.CORBA.SystemException)ex;
        return com.mivotro.vbroker.IIOP.ListenPointHelper.extract(r.return_value());
      }
    finally
      {
        // Runs on both the return and the exception path.
        _releaseReply(null);
      }
  } // create

  
	static Class classForName(String className)
	{
		try
        {
			return Class.forName(className);
		}
        catch(ClassNotFoundException e)
		{
        	throw new NoClassDefFoundError(e.getMessage());
		}
	}                           
  
} // class _PassThruChannelFactoryStub
