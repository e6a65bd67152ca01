/*
 * Acts as the "proxy" client engine that offers connection bids for object references, either
 * directly through firewall TCP mechanisms or through a gatekeeper proxy. The gatekeeper reference
 * arrives as a string through setIor and is parsed lazily by checkURL, which getBid and getIor
 * call before reading _gatekeeper. getBid picks a route from the object's proxy policy and the
 * gatekeeper and may add the gatekeeper to the target's profiles with addProxyMech. Unless it
 * returns early, it then walks tag-0 profiles through addBids and addBid, which add TcpBid and
 * ProxyBid entries plus SSL bids from addBidSSL. Every TcpBid and ProxyBid gets the connection
 * manager built in the constructor.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidPortfolio;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ExclusiveFailBid;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ManagerImpl;
import com.mivotro.vbroker.ProtocolEngine.NameValuePair;
import com.mivotro.vbroker.QoSExt.ProxyPolicy;
import com.mivotro.vbroker.gatekeeper.AliasManager;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.Policy;
import org.omg.Firewall.MechanismValue;
import org.omg.Firewall.ProxyMechanismValue;
import org.omg.Firewall.TcpMechanismValue;

public class Bidder implements ClientEngine {

   protected ORB _orb;
   /**
    * Stays null until checkURL parses a non-null _gatekeeperURL; a failed parse sets both this
    * field and the URL back to null.
    */
   protected IORValue _gatekeeper;
   protected ClientConnectionManager _manager;
   protected EngineManager _pm;
   protected String _gatekeeperURL;

   public static final String transport = "proxy";

   public String transport() {
      return transport;
   }

   public ClientConnectionManager ccm() {
      return _manager;
   }

  /**
   * Base from which each bid value here is derived; it is 0 until setBidValue is called, and
   * addBidSSL gives its SSL engine this value minus 5.
   */
  private int _bid = 0;

  public void setBidValue(int i) {
    _bid = i;
  }


   /**
    * Registers as observer of the gatekeeper IOR property and builds the connection manager whose
    * kind comes from vbroker.ce.iiop.ccm.type, created with that prefix. It then enters itself
    * into the ORB listen point table under the "proxy" transport.
    */
   public Bidder( ORB orb, EngineManager pm ){
      _orb = orb;
      PropertyManager pManager =_orb.getPropertyManager();
      pManager.registerObserver(this, "vbroker.orb.gatekeeper.ior");

      String prefix = "vbroker.ce.iiop.ccm.";
      String type = pManager.getString( prefix + "type");
      _manager = pm.getCCM(type).create(prefix);

      _pm = orb.protocolManager();
      orb.listenpointTable().clientEngine(transport(),this, _manager);
   }

   /**
    * Parses only while no gatekeeper is held. An INV_OBJREF clears both fields, so later calls do
    * not retry, and other exceptions from string_to_ior propagate.
    */
   public void checkURL(){
      if( _gatekeeperURL != null && _gatekeeper== null ){
         try {
            _gatekeeper = _orb.string_to_ior( _gatekeeperURL );
         } catch ( INV_OBJREF ex ){
            if( _orb.debug ) _orb.println("Invalid object reference from \"vbroker.orb.gatekeeper.ior\".");
            _gatekeeper = null;
            _gatekeeperURL = null;
         }
      }
   }

   public void setIor( String ior ){
      if( ior == null || ior.equals("") ) _gatekeeperURL = null;
      else _gatekeeperURL = ior;
   }

   public String getIor(){
      checkURL();
      if( _gatekeeper != null )
         return _orb.iorToString( _gatekeeper.toIOR() );
      else return "";
   }

   public void getBid( org.omg.CORBA.Object obj, IORValue ior, NameValuePair[] params,
         ClientEngineBidPortfolio bp ) {

      Policy qos_policy_ioce = null;

	  // In proxy mode 1 this is replaced by a fixed constant plus _bid, and an ExclusiveFailBid is
	  // added alongside.
	  int newBidValue = _bid;

      // An INV_POLICY from _get_policy leaves qos_policy_ioce null, so the proxy handling below is
      // skipped. Any other failure, including a policy that is not a ProxyPolicy, is rethrown as
      // INTERNAL.
      try {
    	  qos_policy_ioce =
            obj._get_policy(1447645969);

    	  if (((ProxyPolicy)qos_policy_ioce).proxy_mode() == 1) {
            newBidValue =   -2147482647+_bid;
    	    bp.addBid(ExclusiveFailBid.bidInstance());
    	  }
      } catch (INV_POLICY e) {

      } catch (Exception e) {
    	  throw new INTERNAL("Policies incorrectly installed:"+e);
      }


      ProxyPolicy proxy_policy = (ProxyPolicy)qos_policy_ioce;

      checkURL();
      // In proxy mode 1, with no gatekeeper and an AliasManager target, one ProxyBid uses the
      // target's own IOR as proxy. When the target is the gatekeeper, one ProxyBid goes to it.
      // Otherwise, with a gatekeeper set, it is added as a proxy mechanism to the target's
      // profiles before falling through.
      if (proxy_policy != null && proxy_policy.proxy_mode() == 1) {
    	  if( _gatekeeper == null && obj instanceof AliasManager) {
    		  bp.addBid(new ProxyBid(_orb, _manager, this, ior, 0, ior, obj, newBidValue));
    		  return;
    	  }
    	  else if(_gatekeeper != null && ior.equals( _gatekeeper ) ) {
    		  bp.addBid(new ProxyBid( _orb, _manager, this, _gatekeeper, 0, ior, obj, newBidValue));
    		  return;
    	  }
    	  else if( _gatekeeper != null ) {
    		  this.addProxyMech(ior, _gatekeeper);
    	  }
      }
      // A gatekeeper with at most one profile gets one ProxyBid per target profile index and skips
      // the direct scan; for example, a target with three profiles yields bids for indices 0, 1
      // and 2. A gatekeeper with more profiles is instead written into the target's profiles as a
      // proxy mechanism and left to the scan below.
      if( _gatekeeper != null && ! ior.equals( _gatekeeper ) ){
    	  if( _gatekeeper.profiles.length <= 1 ) {
    		  for( int i = 0; i < ior.profiles.length; i++ ){
    			  bp.addBid( new ProxyBid( _orb, _manager, this, _gatekeeper, i, ior, obj, newBidValue ));
    		  }
    		  return;
    	  }
    	  else { // more than one profile 
    		  this.addProxyMech(ior, _gatekeeper);
    	  }
      }

      for( int i = 0; i < ior.profiles.length; i++ ){
         if( ior.profiles[i].tag() == 0 ){
            addBids( ior, i, ((ProfileBodyValue)ior.profiles[i]).components, bp, obj, newBidValue );
         }
      }
   }

   /**
    * Each component with tag 23 is cast to a firewall component, and its mechanism list is bid on
    * from offset 0.
    */
   protected void addBids( IORValue ior,
                           int i, ComponentValue[] comps,
                           ClientEngineBidPortfolio bp, org.omg.CORBA.Object obj, int newBidValue ){
      for( int j = 0; j < comps.length; j++ ){
         if( comps[j].tag() == 23 ){
            addBid( ior, i, ((org.omg.Firewall.ComponentValue)comps[j]).mechanisms, 0, bp, obj, newBidValue );
         }
      }
   }

   /**
    * A lone tag-1 mechanism, handled as TcpMechanismValue, yields a TcpBid plus SSL bids. A
    * leading tag-0 mechanism, handled as ProxyMechanismValue, yields a ProxyBid with a null TCP
    * mechanism. An offset at or past the end adds nothing.
    */
   protected void addBid( IORValue ior,
                          int profile,
                          MechanismValue[] mechs, int offset,
                          ClientEngineBidPortfolio bp, org.omg.CORBA.Object obj, int newBidValue ){
      if( mechs.length <= offset) {
    	  return;
      }
      
      if( mechs[offset].tag() == 1 ){
          
    	  TcpMechanismValue tcpIn = (TcpMechanismValue)mechs[offset];

         // The scan starts at offset itself, so the first TCP mechanism also gets SSL bids. Each
         // later TCP mechanism replaces tcpIn, and the first proxy mechanism ends the scan with a
         // ProxyBid through the latest TCP mechanism. For [tcpA, tcpB, proxyP] this gives SSL bids
         // for tcpA and tcpB, then ProxyBid(tcpB, proxyP); if no proxy mechanism follows, no
         // TcpBid is added.
         if( mechs.length != offset + 1 ){
            for( int i = offset; i < mechs.length; i++ ){
               if( mechs[i].tag() == 0 ){
                  ProxyMechanismValue pmv = (ProxyMechanismValue)mechs[i];
                  bp.addBid( new ProxyBid( _orb, _manager, this, tcpIn, pmv, profile, ior, obj, newBidValue ));
                  return;
               } else if( mechs[i].tag() == 1 ){
                  tcpIn = (TcpMechanismValue)mechs[i];
                  addBidSSL(ior, profile, tcpIn, bp, obj);
               }
            }
         } else {
            bp.addBid( new TcpBid( _orb, _manager, this, tcpIn, profile, ior, obj, newBidValue ));
            addBidSSL(ior, profile, tcpIn, bp, obj);
         }
      } else if( mechs[offset].tag() == 0 ){
         ProxyMechanismValue pmv = (ProxyMechanismValue)mechs[offset];
         bp.addBid( new ProxyBid( _orb, _manager, this, null, pmv, profile, ior, obj, newBidValue ));
      }
   }

   /**
    * Runs only when the protocol manager has an "ssl" client engine. A new engine from
    * ProxyBidUtil, bidding _bid - 5 (95 for a base of 100), bids on IOR copies whose tag-0
    * profiles from index ii on point at the TCP mechanism's host and port. Any exception is caught
    * and ignored, leaving earlier bids in place.
    */
   private void addBidSSL( IORValue ior,
                           int ii,
                           TcpMechanismValue tcpIn,
                           ClientEngineBidPortfolio bp, org.omg.CORBA.Object obj ){
   
      if (((ManagerImpl)_orb.protocolManager()).getCE("ssl") != null) {
         try {
            org.omg.CORBA.Object secCurObj = null;
            try {
               secCurObj = _orb.resolve_initial_references("VBSharedSecurityCurrent");
            } catch (Exception ee) {
            }

            ClientEngine cSSLse =
               (ClientEngine)ProxyBidUtil.createClientEngine(_orb, secCurObj);
            cSSLse.setBidValue(_bid - 10 + 5);

            for( int j = 0; j < tcpIn.components.length; j++ ){
               // One IOR copy is made for each tag-20 component of the TCP mechanism, and that
               // component is substituted into the copied profiles.
               if( tcpIn.components[j].tag() == 20 ){
                  IORValue i = ior.copy();
                  for (int profile =ii; profile < ior.profiles.length; profile++) {
                     if( ior.profiles[profile].tag() == 0 ){
                        ((ProfileBodyValue)i.profiles[profile]).host = tcpIn.host;
                        ((ProfileBodyValue)i.profiles[profile]).port = tcpIn.port;
                        // When a tag-33 component is present, the array is rebuilt one shorter
                        // without its first occurrence and swaps in the mechanism's tag-20
                        // component on the way; otherwise tag-20 components are replaced in place.
                        int sslPos = -1;
                        for (int l = 0; l < ((ProfileBodyValue)i.profiles[profile]).components.length; l++) {
                           if (((ProfileBodyValue)i.profiles[profile]).components[l].tag() == 33) {
                              sslPos = l;
                              break;
                           }
                        }

                        if (sslPos != -1) {
                           ComponentValue[] fixedComponents = new ComponentValue[((ProfileBodyValue)i.profiles[profile]).components.length-1];
                           int l = 0;
                           for (int k = 0; k < ((ProfileBodyValue)i.profiles[profile]).components.length; k++) {
                              if (k != sslPos) {
                                  if(((ProfileBodyValue)i.profiles[profile]).components[k].tag() == 20) {
                                     fixedComponents[l++] = tcpIn.components[j];
                                  } else {
                                     fixedComponents[l++] = ((ProfileBodyValue)i.profiles[profile]).components[k];
                                  }
                              }
                           }
                           ((ProfileBodyValue)i.profiles[profile]).components = fixedComponents;
                        } else {
                           for (int k = 0; k < ((ProfileBodyValue)i.profiles[profile]).components.length; k++) {
                               if( ((ProfileBodyValue)i.profiles[profile]).components[k].tag() == 20 ) {
                                  ((ProfileBodyValue)i.profiles[profile]).components[k] = tcpIn.components[j];
                               }
                           }
                        }
                     }
                     // getBid runs for every profile index from ii on, each time on the same copy
                     // with the edits made so far.
                     cSSLse.getBid(obj, i, null, bp);
                  }
               }
            }

            secCurObj = null;
         } catch (Exception ex) {
         }
      }
   }


   public void shutdown(){
      _manager.shutdown();
   }

   // Create a ClientEngineBid for this profile.
   public ManagedClientEngineBid create( ProfileBodyValue pbv ){
      // Wraps the profile in a one-profile IOR with an empty type id. Each tag-23 component whose
      // first mechanism has tag 1 makes a TcpBid; the last one made is returned, and null is
      // returned when none qualifies.
      TcpBid ep = null;
      IORValue ior = new IORValueImpl( "", new ProfileValue[]{ pbv });
      for( int j = 0; j < pbv.components.length; j++ ){
         if( pbv.components[j].tag() == 23 ){
            MechanismValue[] ms = ((org.omg.Firewall.ComponentValue)pbv.components[j]).mechanisms;
            if (ms[0].tag() == 1){
               TcpMechanismValue tcpIn = (TcpMechanismValue)ms[0];
               ep = new TcpBid( _orb, _manager, this , tcpIn, 0, ior, null, _bid );
            }
         }
      }
      return ep;
   }
   
   
   /**
    * Returns true when at least one candidate profile equals one profile of existing, compared
    * with ProfileBodyValue.equals.
    */
   private boolean checkProxyIor(IORValue existing, IORValue candidate) {

	   ProfileValue[] profiles = existing.profiles; 
	   ProfileValue[] candidateProfiles = candidate.profiles; 
	   ProfileBodyValue candidateProfile;
	   
	   boolean match = false;
	   for(int i=0; i < candidateProfiles.length && !match; i++) {
		   candidateProfile = (ProfileBodyValue)candidateProfiles[i];
		   for(int j=0; j < profiles.length && !match; j++) {
			   if(((ProfileBodyValue)profiles[j]).equals(candidateProfile)) {
				   match = true;
				   break;
			   }
		   }
	   } //end candidateProfiles
	   
	   return match;
   }

   /**
    * Edits iorval in place. Each tag-0 profile that no local server engine matches gets a firewall
    * component holding a single proxy mechanism for proxyIor, unless one of its proxy mechanisms
    * already shares a profile with proxyIor.
    */
   private void addProxyMech(IORValue iorval, IORValue proxyIor) {
		boolean addMech;
		ProfileBodyValue pbv;
		org.omg.Firewall.ComponentValue componentVal;
		org.omg.Firewall.MechanismValue[] mechVal;
		
		for( int profileIdx = 0; profileIdx < iorval.profiles.length; profileIdx++ ) {
           if( iorval.profiles[profileIdx].tag() == 0 ) {
        	   if (_orb.protocolManager().getMatchingServerEngine(iorval.profiles[profileIdx]) == null) {
	        	   pbv = (ProfileBodyValue)iorval.profiles[profileIdx];
	        	   addMech = true;
	        	   // Holds the index of the first tag-23 component that contains a proxy
	        	   // mechanism, so the new component replaces it rather than adding a second one.
	        	   int componentIndex = -1;
	        	   if(pbv.components  != null) {
		        	   for(int compIdx = 0; compIdx < pbv.components.length && addMech; compIdx++) {
		        		   if(pbv.components[compIdx].tag() == 23) {
		        			   componentVal = (org.omg.Firewall.ComponentValue)pbv.components[compIdx];
		        			   for(int mechIdx = 0; mechIdx < componentVal.mechanisms.length && addMech; mechIdx++) {
		        				   if(componentVal.mechanisms[mechIdx].tag() == 0) {
		        					   if (componentIndex == - 1) {
                                                                                       componentIndex = compIdx;
		        					   }
		        					   if(checkProxyIor(((org.omg.Firewall.ProxyMechanismValue)componentVal.mechanisms[mechIdx]).ior,
		        							   proxyIor)){
		        						   //we don't need to add the proxy mechanism as we already have it.
		        						   addMech = false;
		        						   break;
		        					   }
		        				   }
		        			   }
		        		   }
		        	   }
	        	   }      
	        	   if (addMech) {
		               mechVal = new org.omg.Firewall.MechanismValue[1];
	                   org.omg.Firewall.ProxyMechanismValue pmv = new ProxyMechanismValueImpl(_orb);
	                   pmv.ior = new IORValueImpl(proxyIor.type_id, proxyIor.profiles);
	                   mechVal[0] = pmv;
		               org.omg.Firewall.ComponentValue newComponent = new ComponentImpl(_orb);
		               newComponent.mechanisms = mechVal;
		               if (pbv.components  == null) {
		            	   pbv.components  = new org.omg.Firewall.ComponentValue[1];
		            	   pbv.components[0] = newComponent;
		               } else {
		            	   // Replacing drops any other mechanisms that component held, since the
		            	   // new component carries only the proxy mechanism. With no proxy
		            	   // component yet, the array grows by one; for example, three components
		            	   // become four with the new one last.
		            	   if (componentIndex != -1) {
		            		   //we replace the first existing proxy component
		            		   pbv.components[componentIndex] = newComponent;
		            	   } else {
		            	   //no proxy component yet => append newComponent
		                       ComponentValue[] newComponents = new ComponentValue[pbv.components.length+1];
		                       System.arraycopy(pbv.components, 0, newComponents, 0, pbv.components.length);
		                       newComponents[pbv.components.length] = newComponent; // change value of last element
		                       pbv.components = newComponents;
		            	   }
		               }
	        	   }   
        	   }
           }
		}

   }

}
