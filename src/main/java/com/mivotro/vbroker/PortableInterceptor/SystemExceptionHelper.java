/*
 * Reads a CORBA system exception back out of the Any a request info gives for it
 * (received_exception, sending_exception).
 */
package com.mivotro.vbroker.PortableInterceptor;

import com.mivotro.vbroker.GIOP.ReplyMessage;

import org.omg.CORBA.Any;
import org.omg.CORBA.SystemException;

public class SystemExceptionHelper
{
	public static SystemException extract(Any any)
	{
		return ReplyMessage.readSystemException(any.create_input_stream());
	}
}
