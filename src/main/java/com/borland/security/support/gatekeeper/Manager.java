/*
 * Manager: the security service's gatekeeper support, registered as "VBGatekeeperCSI".
 * A gatekeeper that forwards a request keeps what it learned of the caller (its certificate
 * chain, and the profile, component and mechanism picked for the target) as a PeerInfo of the
 * forwarding thread; the CSIv2 bidder reads it for a predetermined bid, the client helper
 * passes it on to the target in a service context, and the target's server helper reads the
 * caller's transport identity back from it.
 */
package com.borland.security.support.gatekeeper;

import com.borland.security.csiv2.CSISecMechListValue;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.TCKind;
import org.omg.IOP.Codec;
import org.omg.PortableInterceptor.PolicyFactory;

public class Manager extends LocalObject
{
	/** service context that carries a PeerInfo from a gatekeeper to the target */
	static final int PEER_INFO_CONTEXT = 1447646099;
	/** state key of a marked-up connection */
	static final String PEER_INFO_STATE = "VBGatekeeperCSI";

	private ORB _orb;
	private int _slot;
	private Codec _codec;
	private ThreadLocal _current = new ThreadLocal();
	private ClientHelper _client;
	private ServerHelper _server;
	private BidHelper _bid;

	public Manager(ORB orb, int slot_id, Codec codec, ClientEngine bidder)
	{
		_orb = orb;
		_slot = slot_id;
		_codec = codec;
		_client = new ClientHelper(this);
		_server = new ServerHelper(this);
		_bid = new BidHelper();
	}

	ORB orb()
	{
		return _orb;
	}

	int slot()
	{
		return _slot;
	}

	Codec codec()
	{
		return _codec;
	}

	/** the PeerInfo of the request this thread forwards, or null */
	public PeerInfo getCurrentPeerInfo()
	{
		return (PeerInfo) _current.get();
	}

	void setCurrentPeerInfo(PeerInfo info)
	{
		_current.set(info);
	}

	public ClientHelper getClientHelper()
	{
		return _client;
	}

	public ServerHelper getServerHelper()
	{
		return _server;
	}

	/** the interceptor a forwarding POA gets in place of the CSIv2 one */
	public org.omg.PortableInterceptor.ServerRequestInterceptor getServerRequest()
	{
		return _server.interceptor();
	}

	public BidHelper getBidHelper()
	{
		return _bid;
	}

	/** factory of the GatekeeperSupportPolicy (type 1447646099) from an Any holding a boolean */
	public PolicyFactory getPolicyFactory()
	{
		return new Factory();
	}

	private static class Factory extends LocalObject implements PolicyFactory
	{
		public Policy create_policy(int type, Any value) throws PolicyError
		{
			if (type != 1447646099)
				throw new PolicyError(org.omg.CORBA.BAD_POLICY.value);
			if (value.type().kind().value() != TCKind._tk_boolean)
				throw new PolicyError(org.omg.CORBA.BAD_POLICY_TYPE.value);
			return new SupportPolicy(value.extract_boolean());
		}
	}

	private static class SupportPolicy extends LocalObject implements GatekeeperSupportPolicy
	{
		private boolean _install;

		SupportPolicy(boolean install)
		{
			_install = install;
		}

		public boolean install_server_request_interceptor()
		{
			return _install;
		}

		public int policy_type()
		{
			return 1447646099;
		}

		public Policy copy()
		{
			return this;
		}

		public void destroy()
		{
		}
	}

	/**
	 * Marks up a connection the gatekeeper opened to a target: where the target's first CSIv2
	 * mechanism list sits in its IOR, the address reached, and the caller's transport identity.
	 */
	public class BidHelper
	{
		public void markUp(org.omg.CORBA.Object proxy, IORValue ior, ProtocolConnection connection)
		{
			PeerInfo caller = getCurrentPeerInfo();
			PeerInfo info = new PeerInfo(caller == null ? new byte[0] : caller.transport_identity,
					-1, -1, -1, (short) 0, "", 0);
			for (int p = 0; ior != null && p < ior.profiles.length && info.profile_index < 0; p++) {
				if (!(ior.profiles[p] instanceof ProfileBodyValue))
					continue;
				ProfileBodyValue body = (ProfileBodyValue) ior.profiles[p];
				info.host = body.host;
				info.port = body.port;
				for (int c = 0; c < body.components.length; c++) {
					if (body.components[c] instanceof CSISecMechListValue) {
						info.profile_index = p;
						info.component_index = c;
						info.mechanism_index = 0;
						break;
					}
				}
			}
			if (connection != null)
				connection.setState(PEER_INFO_STATE, info);
			setCurrentPeerInfo(info);
		}
	}
}
