/*
 * The response handler a stub hands a local servant's _invoke when it calls the servant through
 * its invoke handler: the servant writes its reply into the first stream, or an exception into
 * the second, and the stub reads the result from the stream _invoke returns.
 */
package com.mivotro.vbroker.orb;

import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public class VBResponseHandler implements ResponseHandler
{
	private OutputStream _reply;
	private OutputStream _exception;

	private VBResponseHandler(OutputStream reply, OutputStream exception)
	{
		_reply = reply;
		_exception = exception;
	}

	public static VBResponseHandler getResponseHandler(OutputStream reply, OutputStream exception)
	{
		return new VBResponseHandler(reply, exception);
	}

	public OutputStream createReply()
	{
		return _reply;
	}

	public OutputStream createExceptionReply()
	{
		return _exception;
	}
}
