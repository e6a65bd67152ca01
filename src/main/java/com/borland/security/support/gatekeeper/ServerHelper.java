/*
 * ServerHelper: the server half of the gatekeeper support. On a forwarding POA its interceptor
 * keeps the caller's transport identity (from a gatekeeper before it, else the caller's SSL
 * session) as the thread's PeerInfo while the request is forwarded; on the target it reads the
 * caller's certificate chain back from the gatekeeper's service context.
 */
package com.borland.security.support.gatekeeper;

import com.borland.security.util.CertUtil;

import java.io.ByteArrayOutputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.SSLSession;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class ServerHelper
{
	private Manager _manager;
	private ServerRequestInterceptor _interceptor = new Interceptor();

	ServerHelper(Manager manager)
	{
		_manager = manager;
	}

	ServerRequestInterceptor interceptor()
	{
		return _interceptor;
	}

	/** a forwarding POA leaves CSIv2 to the target */
	public boolean installMainSRI()
	{
		return false;
	}

	/** the target, not the forwarding gatekeeper, answers an establish-context */
	public boolean replyExpected()
	{
		return false;
	}

	/** the caller's certificate chain a gatekeeper passed on, or null */
	public X509Certificate[] extractTransportIdentity(ServerRequestInfo ri)
	{
		PeerInfo peer = received(ri);
		if (peer == null || peer.transport_identity == null || peer.transport_identity.length == 0)
			return null;
		Collection certs = CertUtil.getPKCS7Chain(peer.transport_identity);
		return certs == null ? null : (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);
	}

	private PeerInfo received(ServerRequestInfo ri)
	{
		ServiceContext sc;
		try {
			sc = ri.get_request_service_context(Manager.PEER_INFO_CONTEXT);
		} catch (BAD_PARAM ex) {
			return null;
		}
		if (sc == null)
			return null;
		try {
			return PeerInfoHelper.extract(_manager.codec().decode_value(sc.context_data, PeerInfoHelper.type()));
		} catch (Exception ex) {
			return null;
		}
	}

	private byte[] callerChain()
	{
		try {
			com.borland.security.Current current = (com.borland.security.Current)
					_manager.orb().resolve_initial_references("VBSecurityCurrent");
			SSLSession ses = current.getPeerSession();
			if (ses == null)
				return new byte[0];
			Certificate[] chain = ses.getPeerCertificates();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < chain.length; i++)
				out.write(chain[i].getEncoded());
			return out.toByteArray();
		} catch (Exception ex) {
			return new byte[0];
		}
	}

	private class Interceptor extends LocalObject implements ServerRequestInterceptor
	{
		public String name()
		{
			return "VBGatekeeperCSI";
		}

		public void destroy()
		{
		}

		public void receive_request_service_contexts(ServerRequestInfo ri)
		{
			PeerInfo peer = received(ri);
			if (peer == null)
				peer = new PeerInfo(callerChain(), -1, -1, -1, (short) 0, "", 0);
			_manager.setCurrentPeerInfo(peer);
			Any any = _manager.orb().create_any();
			PeerInfoHelper.insert(any, peer);
			try {
				ri.set_slot(_manager.slot(), any);
			} catch (org.omg.PortableInterceptor.InvalidSlot ex) {
			}
		}

		public void receive_request(ServerRequestInfo ri)
		{
		}

		public void send_reply(ServerRequestInfo ri)
		{
			_manager.setCurrentPeerInfo(null);
		}

		public void send_exception(ServerRequestInfo ri)
		{
			_manager.setCurrentPeerInfo(null);
		}

		public void send_other(ServerRequestInfo ri)
		{
			_manager.setCurrentPeerInfo(null);
		}
	}
}
