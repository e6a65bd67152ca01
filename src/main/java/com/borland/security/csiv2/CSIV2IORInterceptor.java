/*
 * Adds CSIv2 security information to the object references a POA creates, one server engine at a
 * time. The constructor reads the security properties, builds the shared server request
 * interceptor and publishes a ListenPointRegistrar; post_init must then load the AS and SAS
 * contexts before establish_components runs. For each engine, establish_components takes the POA's
 * server QoP config, picks transport components from the registrar's profile, and combines them
 * with the AS and SAS contexts into a mechanism list. It appends that list, and possibly a
 * transport component, to the matching IOR profile, then attaches the request interceptor unless a
 * gatekeeper forwarding POA rules it out.
 */
package com.borland.security.csiv2;

import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.support.gatekeeper.GatekeeperSupportPolicy;
import com.borland.security.support.gatekeeper.Manager;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.IORInfoExt;
import com.mivotro.vbroker.PortableInterceptor.IORInfoImpl;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.PortableServerExt.ServerEnginePolicyHelper;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyManager;
import org.omg.CORBA.PolicyManagerHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * This class's primary purpose is to modify IORs.  It is responsible
 * for adding the CSIV2 local component information in all security mechanism types.
 * We get a handle to the registrar which is the place holder for the listen point
 * component information.
 */
public class CSIV2IORInterceptor extends LocalObject implements IORInterceptor
{
        /** a handle to the ORB */
        private ORB _orb;

        private Current _current;
        private Codec _codec;
        private IdentityServicesProvider _idProvider;
        private SimpleLogger _logger;
        /**
         * Numeric threshold parsed from the log-level property; alerts need at least 1 and the
         * registrar and realm warnings need at least 4.
         */
        private int _logLevel;

        // props that control security
        private boolean _secTrans = false;
        /**
         * When true, every non-forwarding POA is treated as requiring identity type 1, whatever
         * its QoP config says.
         */
        private boolean _requireUP = false;

	private ArrayList _sas = null;		    // List<SASMechImpl>
	private Map _targets = null; 		    // Map<String,ASMechImpl>
	private PolicyManager _policymgr = null;    // for getting server qop policy
	/**
	 * Built once in the constructor and shared by every POA whose IOR this interceptor processes.
	 */
	private ServerRequestInterceptor _serverint;
        /**
         * Published as an initial reference so the profiles of listeners can be stored in it;
         * establish_components reads one profile per server engine name.
         */
        private ListenPointRegistrar _registrar;
        /**
         * Resolved lazily, only when a POA carries the gatekeeper policy and asks for a request
         * interceptor; stays null otherwise.
         */
        private Manager _gatekeeperHelper;
	/**
	 * Holds full POA names as both key and value; a name found here forces identity type 1 just as
	 * _requireUP does.
	 */
	private HashMap poaHack = new HashMap();

        /**
         * Any failure to resolve a needed initial reference, create the codec or register the
         * registrar is rethrown as INTERNAL, which aborts this interceptor's setup.
         */
        public CSIV2IORInterceptor (ORBInitInfo info, CodecFactory cf, SecurityServiceProvider provider)
        {
                // Cast to the extended version of ORBInitInfo
                _orb = (ORB)((ORBInitInfoExt)info).orb();

                try {
                        _current = (Current)_orb.resolve_initial_references("VBSharedSecurityCurrent");

                        PropertyManager pm =
                                (PropertyManager)_orb.resolve_initial_references("VBPropertyManager");

                        _logger = (SimpleLogger)_orb.resolve_initial_references("VBLogger");

                        // With no log-level property the level comes from "WARNING".
                        _logLevel = LogUtil.StringToNumber(pm.getString("vbroker.security.logLevel", "WARNING"));

                        // Secure transport defaults to on; establish_components only uses it to
                        // warn when a POA asks for transport 1 while it is off.
                        _secTrans = pm.getBoolean("vbroker.security.secureTransport", true);
                        _requireUP = pm.getBoolean("vbroker.security.server.requireUPIdentity", false);

                        // you can control which POA's require username/password identity by
                        // creating poa entries for vbroker.security.requireUP.poas.*
			Enumeration e = pm.propertyNames("vbroker.security.requireUP.poas.");
			// The stored entry is the property's value, the POA name, not the property key.
			while (e.hasMoreElements()) {
				String poa = pm.getString((String)e.nextElement());
				poaHack.put(poa,poa);
			}

                        // CDR encapsulation, GIOP version 1.2.
                        _codec = cf.create_codec (new Encoding(ENCODING_CDR_ENCAPS.value, (byte)1, (byte)2));

                        _policymgr = PolicyManagerHelper.narrow(_orb.resolve_initial_references("ORBPolicyManager"));
			_serverint = new CSIV2ServerRequestInterceptor(info,cf,provider);
                } catch (org.omg.IOP.CodecFactoryPackage.UnknownEncoding e1) {
                        throw new INTERNAL("Could not create codec " + e1);
                } catch (org.omg.CORBA.ORBPackage.InvalidName e2) {
                        throw new INTERNAL("Could not resolve " + e2.getMessage());
                }

                _idProvider = provider.getIdentityServicesProvider();

                _registrar = new ListenPointRegistrar();

                try {
                        // The registrar must be registered during ORB initialization so other
                        // components can resolve it by this name.
                        info.register_initial_reference("VBListenPointRegistrar",_registrar);
                }
                catch (org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName e) {
                        throw new INTERNAL("Could not register the registrar : "+e.toString());
                }


        }

        /**
         * The provider argument is ignored; the contexts come from the identity provider captured
         * in the constructor. Until this runs _targets and _sas are null, so establish_components
         * will fail on a POA that needs them.
         */
        public void post_init(SecurityServiceProvider provider)
        {
		_targets = _idProvider.get_ASContexts();
		_sas = _idProvider.get_SASContexts();
      }

	/**
	 * Policy type passed to the policy manager when looking for an ORB-wide server QoP override.
	 */
	private static int[] servQoPType= {1447646098};
	private ServerQoPConfig getDefaultQoP() {
		ServerQoPConfig config;
		try {
			// Only the first override is used; no override, a wrong type or any other exception
			// falls through to the built-in default.
			ServerQoPPolicy policy = (ServerQoPPolicy)_policymgr.get_policy_overrides(servQoPType)[0];
			config = policy.config();
		} catch (Exception e) {
			ServerQoPConfigDefaultFactory factory = new ServerQoPConfigDefaultFactory();
			// The fallback config has disable set to false, so POAs without their own policy still
			// get security components.
			config = factory.createConfig(false,(short)1,(short)3,true,null,null);
		}
		return config;
	}

        /** This is the most important part, where the IOR is modified and the components
            are added in.  We walk the list of server engines of the POA and, for each engine,
            look for the matching profile in the IOR, so we ultimately know the
            port number.
        */
        public void establish_components (IORInfo e)
        {
		// Checked first because it may also attach the gatekeeper's request interceptor to this
		// POA as a side effect.
		boolean forwardingPOA = isGatekeeperForwardingPOA(e);

		// get policy from POA ( policy for this POA )
		// if not found, get POA factory policy
		// if not found, get em default
		ServerQoPConfig config = getDefaultQoP();
		// A QoP policy on the POA replaces the ORB default; INV_POLICY means there is none and the
		// default stays.
		try {
                   Policy p = e.get_effective_policy(1447646098);
		   ServerQoPPolicy policy = (ServerQoPPolicy)p;
		   config = policy.config();
		} catch (org.omg.CORBA.INV_POLICY x) { }

		// if disabled, bow out
		if (config.disable)
			return;

		// Only a warning; the config's transport choice is still honoured below.
		if (_secTrans == false && config.transport == 1 && _logLevel >= 1)
			alert("vbroker.security.secureTransport is false, but POA requires secure transport");


                String[] eiorengines = null;
                ProfileBodyValue epi = null;

                try {
                        // Without a server-engine policy the POA has nowhere to listen, so this is
                        // fatal.
                        eiorengines = ServerEnginePolicyHelper.narrow(e.get_effective_policy(1447645954)).value();
                } catch (org.omg.CORBA.INV_POLICY p) {
                        throw new INTERNAL ("No server engines for this POA?");
                }

                // The IOR under construction is reached through the implementation class and its
                // profiles are changed in place.
                IORValue ior = ((IORInfoImpl)e).ior_holder.value;


                /** Walk through all the server-engines for this poa.  In almost all cases, there is
                 * only one engine, but it works even if there are multiple engines.  All components
                 * with all config information come from the listen point registrar, so there may still
                 * be additional processing to be done with the effective profile.
                 */

                for (int iteng = 0; iteng < eiorengines.length; iteng++) {
                        // Grab the engine and cast the associated profile to ProfileBodyValue
                	epi = (ProfileBodyValue)_orb.protocolManager().getServerEngine(eiorengines[iteng]).profile();
                        // Check to see if the engine has a known profile that is associated with it.
                        for (int inner = 0; inner < ior.profiles.length; inner++) {
                                // A profile matches when both host and port equal the engine's own
                                // profile; if none matches, epi stays the engine's profile and the
                                // new components go there.
                                ProfileBodyValue ep = (ProfileBodyValue)ior.profiles[inner];
                                // connect the upcall interpretation with the listenpoint config
                                if ((ep.host.equals(epi.host))  && (ep.port == epi.port))
                                {
                                        epi = ep;
                                        break;
                                }
                        }

                        if (epi == null)
                                throw new INTERNAL("Server engine has no profile");

                        // get the profile for the iiop listener
                        ProfileBodyValue np = _registrar.getProfile(eiorengines[iteng]);

                        // the transport component
                        ComponentValue tcomp = null;
                        // the listener component -- a ProfileBody
                        ComponentValue lpBody = null;
                        // the 802.6
                        ComponentValue cmp802 = new NullCompImpl();

                        // For each of tags 36 and 20 the last matching component in the
                        // registrar's profile wins; a missing profile leaves both null.
                        if (np != null) {
                                for (int j = 0; j < np.components.length; j++) {
                                        if (np.components[j].tag() == 36)
                                                lpBody = np.components[j];

                                        if (np.components[j].tag() == 20)
                                                tcomp =  np.components[j];

                                }
                        }

                        // Transport components for this engine. A transport value other than 0, 1
                        // or 3 leaves this list empty, so the mechanism list built from it holds
                        // no compound mechanisms.
                        ArrayList al = new ArrayList();

                        /** This switch code is key: it chooses the transport components
                         * from the transport setting of the config.
                         */
                        switch(config.transport) {
                                // Transport 0: only the cmp802 entry, and no transport component
                                // is appended to the profile.
                                case 0:
                                        al.add(cmp802);
                                        // drop the transport component so that the client
                                        // doesn't connect to the secure port on insecure.
                                        tcomp = null;
                                        break;

                                // Transport 1: only the listener body is offered. The profile's
                                // port is zeroed even when no secure listener exists, and the
                                // transport component from the registrar is kept.
                                case 1:
                                        if (lpBody != null)
                                                al.add(lpBody);
                                        else
                                            if (_logLevel >= 1)
                                                        alert("server engine "+eiorengines[iteng]+" has no secure listeners");
                                        epi.port=0;
                                        // set this to zero so that the client
                                        // doesn't connect to the tcp port on insecure.
                                        break;

                                // Transport 3 offers both the cmp802 entry and the listener body,
                                // and keeps the transport component.
                                case 3:
                                        // add both, listening port on the listenpoint registrar
                                        al.add(cmp802);
                                        if (lpBody != null)
                                                al.add(lpBody);
                                        else
                                                if (_logLevel >= 4)
                                                        _logger.warning(null,"server engine "+eiorengines[iteng]+" has no secure listeners");
                                        break;


                        }

                        /** Create security contexts -- none are created for a gatekeeper forwarding POA
                         */
                        CSISecMechListValue sml = null;

			if (!forwardingPOA) {
				// construct the ASContexts based upon model

				ArrayList rc = new ArrayList();

				// Null realms means every configured AS context; an empty array means the single
				// empty AS context; otherwise each named realm is looked up. For example, realms
				// {"a","b"} with only "a" configured yields one context and a warning for "b".
				if (config.realms != null) 
					if (config.realms.length == 0)
						rc.add(_idProvider.get_EmptyASContext());
					else 
						for (int n = 0; n < config.realms.length; n++) {
							ASMechImpl x = (ASMechImpl)_targets.get(config.realms[n]);
							if (x == null) {
								if (_logLevel >= 4)
									_logger.warning(null,"No realm named "+config.realms[n]+"found."+
										"Invalid ServerQopConfig for POA"+((IORInfoExt)e).full_poa_name());
							} else {
								rc.add(x);
							}
						}
				else {
					// default set to all that were configured
					if (_targets.size() > 0)
						rc.addAll(_targets.values());
					else
						rc.add(_idProvider.get_EmptyASContext());
				}

				short srcc = config.requiredIdentityType;
				// The property-driven settings can only raise the identity type to 1, never lower
				// it.
				if ((_requireUP) || (poaHack.get(((IORInfoExt)e).full_poa_name())) != null) {  
					// means that this property-controlled value has overriden the default.
					srcc = 1;
				}  
				
				ArrayList rc2 = rc;
	
				// mark the AS contexts as required for these identity types
				if (srcc == 1 || srcc == 4) {
				     rc2 = new ArrayList();
				     Iterator it = rc.iterator();
				     while (it.hasNext()) {
					ASMechImpl impl = (ASMechImpl)((ASMechImpl)it.next()).clone();  // make a copy and change to requires
					impl.target_requires((short)(impl.target_requires() | 0x40));
					rc2.add(impl);
				     }
				}

				ArrayList sas2 = new ArrayList();

				// With identity assertion, every configured SAS context is cloned and has bit
				// 0x400 added to its supports flags; without it a single empty SAS context is
				// used.
				if (config.supportIdentityAssertion) {
					sas2 = new ArrayList();
					Iterator it = _sas.iterator();
					while (it.hasNext()) {
						SASMechImpl impl = (SASMechImpl)((SASMechImpl)it.next()).clone();
						impl.target_supports((short)(impl.target_supports() | 0x400));
						sas2.add(impl);
					}
				} else {
					sas2.add(_idProvider.get_EmptySASContext());
				}
				// The result is a single component that is appended to the profile below.
				sml = getSecMechList(al,rc2,sas2,config);
			}


                        // These are the counts of components that will be added into the profile

                        int cnt = 0;
			// Room is made only for the components that exist: 0, 1 or 2 extra slots.
			if (sml != null) cnt ++;
                        if (tcomp != null) cnt ++;

			/** Make a copy of the old components
			 * and then fill in the new ones at the end
			 */

                        ComponentValue[] ncv = new ComponentValue[epi.components.length+cnt];
                        System.arraycopy(epi.components,0,ncv,0,epi.components.length);

			int cc=1;
                        // New components fill the tail. For example, with 3 existing components
                        // and both present, ncv has length 5, tcomp goes to index 4 and sml to
                        // index 3; with only sml, ncv has length 4 and sml goes to index 3.
                        if (tcomp != null) ncv[ncv.length-cc++] = tcomp;
      			if (sml != null) ncv[ncv.length-cc] = sml;
			epi.components = ncv;
                }

		// The interceptor is attached to every non-forwarding POA. A forwarding POA gets it only
		// when no gatekeeper helper was resolved or the helper's server helper asks for it. A
		// disabled config returned earlier, so such a POA never gets it.
		if (!forwardingPOA || _gatekeeperHelper == null || _gatekeeperHelper.getServerHelper().installMainSRI())
                	((IORInfoExt)e).add_server_request_interceptor(_serverint);

        }
	
	/** 
 	 * Creates a list of security mechanisms that are acceptable to this 
         * target based upon the qop config read for this POA.

	 @param  tcomps	 transport components
	 @param  ascntxs  list of asclients that are acceptable to the target
	 @param  sascntxs list of SAS services that the target should support
	 @param  config   ServerQopConfig object containing bundled 
			  policy info from what the user defines in POA/POA Factory

	 @return A configured CSIV2 Security Mechanism List 
	         ready to be translated into an IOR 
	*/
	   

	public CSISecMechListValue
	getSecMechList(ArrayList tcomps,ArrayList ascntxs,ArrayList sascntxs,ServerQoPConfig config
			) {

			
		// Builds every combination of AS context, transport and SAS context, with AS outermost.
		// For example, 2 AS contexts, 2 transports and 1 SAS context give 4 compound mechanisms in
		// that order.
		Iterator it = ascntxs.iterator();
		ArrayList alcmpnd = new ArrayList();
		while (it.hasNext()) {
			ASMechValue cmech = (ASMechValue)it.next();
			Iterator it2 = tcomps.iterator();
			while (it2.hasNext()) {
				ComponentValue tcomp = (ComponentValue)it2.next();
				Iterator it3 = sascntxs.iterator();
				while (it3.hasNext()) {
					SASMechValue sasx = (SASMechValue)it3.next();
					CompoundSecMechValue cmpnd = new CompoundSecMechImpl(_orb,tcomp,cmech,sasx);
					// require trust in client when the config asks for it
					if (config.trustInClient)
							cmpnd.target_requires((short)(cmpnd.target_requires() | 0x40));
					alcmpnd.add(cmpnd);
				}
			}
		}
		// Any empty input list makes the product, and so the list inside the returned component,
		// empty.
		return new CSIV2ComponentValue(_orb,true,alcmpnd);
	}

        /**
         * No work is needed after components are set up, nor on the adapter state changes or
         * destroy below.
         */
        public void components_established(IORInfo info)
        {
        }

        public void adapter_manager_state_changed(int id, short state)
        {
        }

        public void adapter_state_changed(org.omg.PortableInterceptor.ObjectReferenceTemplate[] tp, short state)
        {
        }

        public void destroy()
        {
        }

        public String name()
        {
                // Fixed, non-empty name.
                return "CSIV2IORInterceptor";
        }


	/**
	* Return true if this POA is of the gatekeeper factory type
	* and thus would only forward to other servers -- eliminating 
	* interceptors and other junk
	*/
	private boolean isGatekeeperForwardingPOA(IORInfo info) {
		// Any POA carrying the gatekeeper policy counts as forwarding, whether or not it wants an
		// interceptor.
		boolean isGate = false;
		try {
		GatekeeperSupportPolicy policy = 
		(GatekeeperSupportPolicy)info.get_effective_policy(1447646099);
			// Set before the helper is resolved, so an InvalidName from the resolve still reports
			// a forwarding POA, but with no gatekeeper interceptor attached.
			isGate = true;	
			if (policy.install_server_request_interceptor()) {
				if (_gatekeeperHelper == null) 
					_gatekeeperHelper = 
					(Manager)_orb.resolve_initial_references("VBGatekeeperCSI");
				((IORInfoExt)info).add_server_request_interceptor(_gatekeeperHelper.getServerRequest());
			}
		} catch (org.omg.CORBA.INV_POLICY e) {
		} catch (org.omg.CORBA.ORBPackage.InvalidName e) { 
		}
		return isGate;
	}

	private void alert(String text) {
		// Alerts are logged at level 1, the same threshold the callers check against _logLevel.
		_logger.log(1,
		null,
		text,
		null,
		null);
	}

}
