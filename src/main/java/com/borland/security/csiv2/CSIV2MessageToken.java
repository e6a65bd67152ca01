/*
 * The SAS message a client sends with a request: the EstablishContext it built, or, once the
 * target accepted that context as stateful, a MessageInContext naming the context by its client
 * context id. The token is in context between inContext() and notInContext().
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.MessageInContext;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.ServiceContext;

public class CSIV2MessageToken
{
	private EstablishContext _establish;
	private boolean _inContext;

	public CSIV2MessageToken(EstablishContext establish)
	{
		_establish = establish;
	}

	public synchronized void inContext()
	{
		_inContext = true;
	}

	public synchronized void notInContext()
	{
		_inContext = false;
	}

	/** discriminator 0 (EstablishContext) or, in context, 5 (MessageInContext) */
	public synchronized SASContextBody getSASContextBody()
	{
		SASContextBody body = new SASContextBody();
		if (_inContext)
			body.in_context_msg(new MessageInContext(_establish.client_context_id, false));
		else
			body.establish_msg(_establish);
		return body;
	}

	/** the SAS service context (id 15) of the body, encoded with the codec */
	public ServiceContext getServiceContext(ORB orb, Codec codec)
	{
		Any any = orb.create_any();
		SASContextBodyHelper.insert(any, getSASContextBody());
		try {
			return new ServiceContext(15, codec.encode_value(any));
		} catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding ex) {
			throw new INTERNAL(ex.toString());
		}
	}
}
