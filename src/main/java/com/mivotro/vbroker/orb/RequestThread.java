/*
 * Runs a deferred request's invocation off the caller's thread through invoke_internal, which
 * skips the state check that send_deferred already made.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.util.RepIdFunctions;

import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;

/**
 * Runs a deferred request on its own thread.
 */

final class RequestThread extends Thread
 {
    private Request _request;

    RequestThread (Request r)
    {
        _request = r;
    }

    public void run ()
    {
        try
        {
            ((RequestImpl) _request).invoke_internal ();
        }
        catch (SystemException ex)
        {
              // System exceptions go into the request's environment for the caller to read after
              // get_response joins this thread.
              _request.env().exception (ex);
        }
        finally {
          RepIdFunctions.removeClassLoader(Thread.currentThread());
          _request = null;
        }
    }
}
