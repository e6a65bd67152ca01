/*
 * ClientHelper: on a request the gatekeeper forwards, passes the caller's PeerInfo (from the
 * marked-up connection, else from the forwarding thread) on to the target in a service context.
 */
package com.borland.security.support.gatekeeper;

import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;

public class ClientHelper
{
	private Manager _manager;

	ClientHelper(Manager manager)
	{
		_manager = manager;
	}

	public void prepareRequest(ClientRequestInfo info, ProtocolConnection pc)
	{
		PeerInfo peer = null;
		if (pc != null)
			peer = (PeerInfo) pc.getState(Manager.PEER_INFO_STATE);
		if (peer == null)
			peer = _manager.getCurrentPeerInfo();
		if (peer == null)
			return;
		Any any = _manager.orb().create_any();
		PeerInfoHelper.insert(any, peer);
		try {
			info.add_request_service_context(
					new ServiceContext(Manager.PEER_INFO_CONTEXT, _manager.codec().encode_value(any)), true);
		} catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding ex) {
			throw new INTERNAL(ex.toString());
		}
	}
}
