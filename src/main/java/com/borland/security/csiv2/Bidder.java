/*
 * Registers itself as the client engine for the "ssl" transport and turns the CSIv2 mechanism
 * lists and SSL transport components in an object's IIOP profiles into bids in the connection
 * portfolio. getBid first asks predeterminedBid whether the gatekeeper's current peer already
 * fixes a mechanism. Otherwise it merges the client's protection policies from getClientQoPConfig
 * with each mechanism's requirements, skips mechanisms that cannot be satisfied, and builds one
 * bid per transport address. Mechanisms whose target needs an authenticator are grouped by target
 * so that one authenticator can be acquired through the current callback handler before their bids
 * are released. The chosen mechanism is then recorded on the object as an AuthenticationInfo
 * policy.
 */
package com.borland.security.csiv2;

import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.Target;
import com.borland.security.support.gatekeeper.Manager;
import com.borland.security.support.gatekeeper.PeerInfo;
import com.mivotro.security.CORBAsec.PEER_AUTHENTICATION_POLICY_TYPE;
import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidFactory;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidPortfolio;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.NameValuePair;
import com.mivotro.vbroker.QoSExt.SecurityPolicy;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.qos.PolicyHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CSIIOP.TransportAddress;

public class Bidder implements ClientEngine, ClientEngineBidFactory, SSLTransport {

	private ORB _orb;
	/**
	 * Filled by setBidValue: the null-transport bid is the base plus one and the SSL-only bid the
	 * base plus two.
	 */
	private int defaultBid = 0;
	private int defaultNullTagBid = 0;
	private int defaultSSLBid = 0;
	private IdentityServicesProvider _provider;
	private SimpleLogger _logger;
	private int _logLevel;
	
	/**
	 * Resolved lazily by predeterminedBid; it stays null while the reference cannot be resolved,
	 * so resolution is retried on each call.
	 */
	private Manager _gatekeeperHelper;

	private ClientConnectionManager _manager;

	private Current _current;

	public Bidder(ORB orb, EngineManager engineMgr, SecurityServiceProvider svrprov) {
		super();
		this._orb = orb;
		// If the first lookup throws InvalidName, the logger lookup is skipped too and that field
		// stays null.
		try {
			_current = (Current)orb.resolve_initial_references("VBSharedSecurityCurrent");
			_logger = (SimpleLogger)orb.resolve_initial_references("VBLogger");
		} catch (InvalidName e) {
		 	//try to go on anyway
		}
		_provider = svrprov.getIdentityServicesProvider();
		PropertyManager pmgr = orb.getPropertyManager();
		String base = "vbroker.ce.iiop.ccm.";
		String cmtype = pmgr.getString(base + "type");
		_logLevel = LogUtil.StringToNumber(pmgr.getString("vbroker.security.logLevel", "WARNING"));
		// The connection manager type and its settings both come from properties under the same
		// prefix, and the manager is shared by every bid this engine builds.
		_manager = engineMgr.getCCM(cmtype).create(base);
		_orb.listenpointTable().clientEngine("ssl", this, _manager);
	}

	public String transport() {
		return "ssl";
	}

	/**
	 * For example, a value of 10 gives base, null-tag and SSL bids of 10, 11 and 12.
	 */
	public void setBidValue(int value) {
		defaultBid = value;
		defaultNullTagBid = defaultBid + 1;
		defaultSSLBid = defaultBid + 2;
	}

	/**
	 * Builds a bid from the profile alone, with none of the mechanism selection that getBid does.
	 */
	public ManagedClientEngineBid create(ClientEngine engine, ProfileValue profile) {
		return new Bid(_orb, (ProfileBodyValue)profile, _logger, _logLevel);
	}

	public void getBid(
		org.omg.CORBA.Object obj,
		IORValue rawIOR,
		NameValuePair[] nameValuePairs,
		ClientEngineBidPortfolio portfolio) {
		
		ClientQoPConfig cm;
		
		// A gatekeeper-fixed mechanism replaces every other bid for this object.
		if(predeterminedBid(obj, rawIOR, nameValuePairs, portfolio)) {
			return;
		}
		
		cm = getClientQoPConfig(obj);
		
		short clientQoSRequirements = 0;
		
		// Only transport setting 1 demands integrity and confidentiality, giving requirements of
		// 6. The default setting of 2 adds support bits below but no requirements.
		if(cm.transport == 1) {
			clientQoSRequirements |= 2; // integrity
			clientQoSRequirements |= 4; // confidentiality
		}
		
		if(clientQoSRequirements > 0) {
			// Added whenever the client has hard protection requirements, alongside the secured
			// bids.
			portfolio.addBid(new ExclusiveFailBid());
		}
		
		if(cm.trustInTarget) {
			clientQoSRequirements |= 0x20; // establish trust in target
		}
	
		short targetAsSupports = 0;	
		short targetTlsSupports = 0;

		// 62 covers the bits listed below, and the same set is first assumed for the TLS layer.
		if(cm.transport != 0) {
			// integrity, confidentiality, replay and misordering detection, trust in target
			targetAsSupports = 62;
			targetTlsSupports = targetAsSupports;
		}

		if(_provider.hasIdentity()) {
			targetAsSupports |= 0x40; // establish trust in client
			try {
				// Client trust is offered at the TLS layer only when a client certificate subject
				// exists. A missing credential simply leaves the bit unset.
				if((cm.transport != 0) && (_provider.getSubject("Certificate#CLIENT") != null)) {
					targetTlsSupports |= 0x40;
				}
			}
			catch (NoCredentialsException x) {
			}
		}
		
		TargetMechInfo primary = null;
		HashMap authMap = new HashMap();
		// Mechanisms whose authenticator is missing but optional for the target. They are bid
		// without one if no authenticator is acquired later.
		ArrayList unvalidated = new ArrayList();

		//Maps each target that still needs an authenticator to the
		//mechanisms that use it.

		Target target;
		// Becomes 1 once any CSI mechanism list is seen, which keeps the plain SSL bids gathered
		// in bids44 out of the portfolio.
		int useSSLID = 0;
		List bids44 = null;

		for(int i = 0; i < rawIOR.profiles.length; ++i) {
			if(rawIOR.profiles[i].tag() == 0) { // TAG_INTERNET_IOP
				ProfileBodyValue profile = (ProfileBodyValue)rawIOR.profiles[i];
				for (int j = 0; j < profile.components.length; ++j) {
					if (profile.components[j].tag() == 33) { // TAG_CSI_SEC_MECH_LIST
						useSSLID = 1;
						CSISecMechListValue csisml = (CSISecMechListValue)profile.components[j];
						List l = Arrays.asList(csisml.getMechs());
						for (ListIterator li = l.listIterator(); li.hasNext();) {
							CompoundSecMechValue csmv = (CompoundSecMechValue)li.next();
							int bidval = defaultBid;
							if(csmv.transport_mech().tag() == 34) {
								bidval = defaultNullTagBid;
							}

							//combined client and target QoS
							short totalQoS = (short)(clientQoSRequirements | csmv.target_requires());

							// Any combined requirement pushes the bid far down the scale. For
							// example, a base of 10 becomes 10 - 2147482647 = -2147482637.
							if(totalQoS > 0) {
								bidval -= Integer.MAX_VALUE - 1000;
							}
							// A mechanism is kept only if everything it requires is within what
							// this client supports and it supports everything the client requires.
							// For example, client requirements of 6 fail against target support of
							// 2.
							if((csmv.target_requires() & targetAsSupports) == csmv.target_requires() &&
							   (clientQoSRequirements & csmv.target_supports()) == clientQoSRequirements) {
									ComponentValue transport = csmv.transport_mech();
									if (!(transport instanceof Mechanism))
										continue;
									Mechanism mechanism = (Mechanism)transport;
									// The same subset test is repeated for the TLS layer, which
									// may lack the client-trust bit when no certificate is
									// present.
									if ((mechanism.target_requires() & targetTlsSupports) != mechanism.target_requires()) {
										continue;
									}

									Object authContext = null;
									target = null;
									boolean validate = false;
									// Only mechanisms whose authentication layer supports client
									// trust need a target and an authenticator. Others get
									// Boolean.FALSE as their context.
									if((csmv.as_mech().target_supports() & 0x40) == 0x40) {
										ASMechValue as = csmv.as_mech();
										target = _provider.gss_import_target(as);
										
										if(target == null) {
											continue;
										}
										else {
											// With an authenticator already usable, target is
											// cleared, which marks the mechanism as ready for
											// immediate bidding below.
											authContext = _provider.get_usable_authenticator(target);
											if(authContext == null) {
												// An authenticator that is missing but optional lets
												// the mechanism be bid without one later.
												if((csmv.as_mech().target_requires() & 0x40) != 0x40) {
													validate = true;
												}
											}
											else {
												target = null;
											}
										}
									}
									else {
										authContext = Boolean.FALSE; 
									}
									TargetMechInfo temp = new TargetMechInfo(target, csmv, authContext);

									// primary is the first ready mechanism. Later code sets it
									// only if no mechanism was ready.
									if(target == null && primary == null) {
										primary = temp;
									}
									
									//Create the bids for this mechanism, one per
									//transport address.

									ArrayList l2 = new ArrayList();
									temp.setBids(l2);
									// Tag 34 is a null transport with no addresses, so it gets a
									// single bid with no host and port 0.
									if(csmv.transport_mech().tag() == 34) {
										l2.add(new Bid(_orb, rawIOR, i, j, csmv, temp, obj, totalQoS, bidval, null, 0, _manager, _logger, _logLevel));
									}
									else {
										TLSComponentValue tls = (TLSComponentValue)csmv.transport_mech();
										TransportAddress[] ta = tls.addresses();
										
										for(int k = 0; k < ta.length; ++k) {
											l2.add(new Bid(_orb, rawIOR, i, j, csmv, temp, obj, totalQoS, bidval, ta[k].host_name, fix(ta[k].port), _manager, _logger, _logLevel));
										}
									}
									if(target != null) {
										// After any ready mechanism nulls authMap, later pending
										// mechanisms are neither grouped nor queued as
										// unvalidated, so their bids are dropped.
										if(authMap != null) {
											ArrayList a = (ArrayList)authMap.get(target);
											if(a != null) {
												a.add(temp);
											}
											else {
												a = new ArrayList();
												a.add(temp);
												authMap.put(target, a);
											}
											if(validate) {
												unvalidated.add(temp);
											}
									}
								}
								else { //target == null
									// Ready mechanisms are bid at once. Setting authMap to null
									// afterwards stops the callback-driven acquisition below.
									Iterator i2 = l2.iterator();
									while(i2.hasNext()) {
										portfolio.addBid((Bid)i2.next());
									}
									authMap = null;
								}
							}
						}
					}
					else if (profile.components[j].tag() == 20) { // TAG_SSL_SEC_TRANS
						// SSL-only components are collected separately and bid only when the
						// profile has no CSI mechanism list.
						int null44 = defaultBid + 1;
						Mechanism ssl = (Mechanism)profile.components[j];
						if((targetTlsSupports & ssl.target_requires()) == ssl.target_requires()) {
							short req = (short) (clientQoSRequirements | ssl.target_requires());
							if(req > 0) {
								null44 -= Integer.MAX_VALUE - 1000;
							}
							if(bids44 == null) {
								bids44 = new ArrayList();
							}
							bids44.add(new Bid(_orb, rawIOR, i, j, null, null, obj, req, null44, null, 0, _manager, _logger, _logLevel));
						}
					}
				}
			}
		}
		
		// A callback handler on the security current is required before an authenticator can be
		// acquired interactively.
		CallbackHandler handler = _current.getCallbackHandler();

		if(authMap != null && authMap.size() > 0 && handler != null && useSSLID != 0) {
			Set s2 = authMap.keySet();
			// The provider picks one target from the map. Only the mechanisms grouped under that
			// target receive the authenticator and have their bids added.
			Object o = _provider.acquire_authenticator(authMap, handler);
			if(o != null) {
				ArrayList a = (ArrayList)authMap.get(_provider.get_target(o));
				Iterator i2 = a.iterator();
				while(i2.hasNext()) {
					TargetMechInfo tmi = (TargetMechInfo)i2.next();
					tmi. setAuthContext(o);
					if(primary == null) {
						primary = tmi;
					}
					ArrayList b = (ArrayList)tmi.getBids();
					Iterator i3 = b.iterator();
					while(i3.hasNext()) {
						portfolio.addBid((Bid)i3.next());
					}
					
					// Removed so that these mechanisms are not bid a second time with a FALSE
					// context in the next step.
					unvalidated.remove(tmi);
				}
			}
		}

		//Might still have some unprocessed, unvalidated mechanisms
		//that I can add to the Portfolio.

		if(unvalidated.size() > 0) {
			Iterator i = unvalidated.iterator();
			while(i.hasNext()) {
				TargetMechInfo tmi2 = (TargetMechInfo)i.next();
				// No authenticator was acquired for these mechanisms, so they proceed with an
				// explicit FALSE context.
				tmi2.setAuthContext(Boolean.FALSE);
				if(primary == null) {
					primary = tmi2;
				}
				ArrayList b = (ArrayList)tmi2.getBids();
				Iterator i4 = b.iterator();
				while(i4.hasNext()) {
					portfolio.addBid((Bid)i4.next());
				}
			}
		}
		
		//Install an AuthenticationInfo policy on the object so the
		//interceptors know which authenticator to use.
		
		if(useSSLID == 0 && (bids44 != null)) {
			//No CSI mechanism list: fall back to the SSL transport bids.
			Iterator i5 = bids44.iterator();
			while(i5.hasNext()) {
				portfolio.addBid((Bid)i5.next());
			}
		}
		// If no CSI mechanism qualified but SSL bids exist, a policy with no mechanism is still
		// installed.
		if(primary != null) {
			setAuthenticationInfo(obj, primary);
		}
		else if (bids44 != null && bids44.size() > 0) {
			setAuthenticationInfo(obj, null);
		}
	}

	/**
	 * An existing policy is updated in place. When the object has none, INV_POLICY triggers adding
	 * one as an override through the delegate's policy helper, and if that call is not accessible,
	 * through the reflectively obtained method. Reflection failures are ignored, leaving no policy
	 * installed.
	 */
	static void setAuthenticationInfo(org.omg.CORBA.Object obj, TargetMechInfo tmi) {
		AuthenticationInfo p;
		try {
	   		p = (AuthenticationInfo)(obj)._get_policy(1447646100);
	   		p.setAuthInfo(tmi);
		} catch(INV_POLICY ex) {
			try {
				DelegateImpl del = (DelegateImpl)((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
				del.policyHelper().set_policy_overrides(new Policy[] { new AuthenticationInfo(tmi) }, SetOverrideType.ADD_OVERRIDE);
			} catch (IllegalAccessError ex2) {
				try {
					PolicyHelper pol = (PolicyHelper)getPolicyHelper.invoke(((ObjectImpl)obj)._get_delegate());

					pol.set_policy_overrides(new Policy[] { new AuthenticationInfo(tmi) }, SetOverrideType.ADD_OVERRIDE);
				} catch (IllegalAccessException e3) {
				} catch (InvocationTargetException e2) {
				}
			}
		}
	}

	/**
	 * A configuration from an installed ClientQoP policy is used as is. Only when none is
	 * installed is a default built, with peer authentication setting trustInTarget. A security
	 * level of 1 then forces transport 1 in either case. Any failure other than INV_POLICY becomes
	 * INTERNAL.
	 */
	private ClientQoPConfig getClientQoPConfig(org.omg.CORBA.Object obj) {
		ClientQoPConfig cm = null;
		try {
			ClientQoPPolicy p = (ClientQoPPolicy)obj._get_policy(1447646097);
			cm = p.config();
		} catch (INV_POLICY ex) {
		} 
		catch(Exception e) {
			throw new INTERNAL("Policies incorrectly installed:" + e);
		}
		if(cm == null) {
			cm = new ClientQoPConfigImpl((short)2, false);
			try {
				PeerAuthenticationPolicy pp = (PeerAuthenticationPolicy)obj._get_policy(PEER_AUTHENTICATION_POLICY_TYPE.value);
				if(pp.value() == 0) {
					cm.trustInTarget = false;
				}
				else {
					cm.trustInTarget = true;
				}
			} catch (INV_POLICY ex) {
			} 
			catch(Exception e) {
				throw new INTERNAL("Policies incorrectly installed:" + e);
			}
		}
		try {
			SecurityPolicy sp = (SecurityPolicy)obj._get_policy(1447645970);
			if(sp.security_level() == 1) {
				cm.transport = 1;
			}
		} catch(INV_POLICY ex) {
		}
		catch(Exception e) {
			throw new INTERNAL("Policies incorrectly installed:" + e);
		}
		return cm;
	}

	/**
	 * Returns true only after adding a single bid for the mechanism recorded for the current peer,
	 * using its profile, component and mechanism indexes, required protection, host and port.
	 * Stale indexes or a bad cast yield false, so normal bidding proceeds.
	 */
	private boolean predeterminedBid(
		org.omg.CORBA.Object obj,
		IORValue rawIOR,
		NameValuePair[] nameValuePairs,
		ClientEngineBidPortfolio portfolio) {
		
		if(_gatekeeperHelper == null) {
			try{
				_gatekeeperHelper = (Manager) _orb.resolve_initial_references("VBGatekeeperCSI");
			}
			catch (InvalidName e) {
				return false;
			}
		}
		
		PeerInfo info = _gatekeeperHelper.getCurrentPeerInfo();
		
		if(info != null && info.mechanism_index >= 0 ) {
			//A predetermined Bid.

			CompoundSecMechValue mech = null;
			int tranVal = 0;
			
			try {
				CSISecMechListValue mechs = (CSISecMechListValue)((ProfileBodyValue)rawIOR.profiles[info.profile_index]).components[info.component_index];
				mech = mechs.getMechs()[info.mechanism_index];
			} 
			catch (Throwable t) {
				return false;
			}

			ComponentValue transport = mech.transport_mech();
			// The bid value depends on the recorded transport: none gives the SSL bid, TLS gives
			// the base bid, and a null component gives the null-tag bid. Any other transport type
			// declines.
			if(transport == null) {
				tranVal = defaultSSLBid;
		     } else {
		     	if(transport instanceof TLSComponentValue) {
		     	   tranVal = defaultBid;
		     	} else if (!(transport instanceof NullComponentValue)) {
		     		return false;
		     	} else {
		     		tranVal = defaultNullTagBid;
		     	} 
		     }

			portfolio.addBid(new Bid(_orb, rawIOR, info.profile_index, info.component_index, mech,
										  null, obj, info.required_qop, tranVal, info.host, info.port, _manager, _logger, _logLevel));
			return true;
		}
		return false;
	}

	public ClientConnectionManager ccm() {
		return _manager;
	}

	// ports are unsigned 16-bit values stored in a short
	private static int fix(short i) {
		// For example, a stored -1 gives 65535, and port 50000, stored as -15536, gives 50000
		// again. Non-negative values pass unchanged.
		return i < 0 ? i + 32768 * 2 : (int)i;
	}

	private static Method getPolicyHelper;
	// reflective access to DelegateImpl.policyHelper() for when the direct call is not accessible
	static {
		// Runs with privileges so that setAccessible can succeed. If the method does not exist,
		// getPolicyHelper stays null.
		AccessController.doPrivileged(
				new PrivilegedAction() {
					public Object run() {
				      try {
				      	getPolicyHelper = ((delegateImplClass == null ? 
												  (delegateImplClass = classForName("com.mivotro.vbroker.orb.DelegateImpl")) :
												  delegateImplClass)).getDeclaredMethod("policyHelper");
				     	getPolicyHelper.setAccessible(true);
				      } catch (NoSuchMethodException e) {}
				      return null;
					}
				});
	}

	public void shutdown() {
	}
	
	static Class delegateImplClass;
	/**
	 * A missing class surfaces as NoClassDefFoundError, an Error, so the static initializer needs
	 * no checked exception handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			NoClassDefFoundError err = new NoClassDefFoundError(ex.getMessage());
			throw err;
		}
	}
}
