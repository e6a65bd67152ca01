/*
 * Hooks security setup into ORB start-up. pre_init merges SSL defaults into the ORB's property
 * manager, defaults client trust on three SSL listeners when the peer authentication mode asks for
 * it, and then builds a Manager from a newly allocated slot id, a codec and the bidder given at
 * construction. The Manager is registered both as a named initial reference and as the policy
 * factory for one policy type, so later code can resolve it and create its policies. post_init
 * does nothing.
 */
package com.borland.security.support.gatekeeper;

import com.borland.security.csiv2.Bidder;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * STANDARD ORBInitializer for CSIv2.
 * Registers appropriate initial references and policies.
 */
public class Initializer
	extends LocalObject 
    implements ORBInitializer
{
    private Bidder _csiBidder;
    
    //---------------------------------------------
    //                             constructors
    //---------------------------------------------
    public Initializer(Bidder csiBidder)
    {
    	super();
        _csiBidder = csiBidder;
    }
    
    //---------------------------------------------
    //          ORBInitializer interface methods 
    //---------------------------------------------
    public void pre_init(ORBInitInfo info)
    {              
        // Both casts assume the extension types, which are the ones that expose the property
        // manager.
        ORB orb = (ORB) ((ORBInitInfoExt) info).orb();
        PropertyManager propman = orb.getPropertyManager();
        // Loaded first, so any property this file supplies is already visible when
        // handlePeerAuthenticationMode reads the mode and tests the listener keys.
        propman.addProperties(getClass(), "ssl.properties");
              
        // default the SSL listeners' 'trustInClient' unless the user set it
        handlePeerAuthenticationMode( propman );

        // allocate a slot for the manager
        int    slot_id = info.allocate_slot_id();
        
        // create the codec
        CodecFactory cf = info.codec_factory();
        Codec        cdr = null;
        try {
            // The Encoding arguments are format, major version and minor version. An encoding the
            // factory does not know becomes INITIALIZE, which aborts ORB start-up.
            cdr = cf.create_codec(new Encoding((short)0, (byte)1, (byte)2));
        } catch (UnknownEncoding ex) {
            throw new INITIALIZE(ex.toString());
        }
    
        try {
            // The Manager is given the slot id and codec it will use, so it can only be built
            // after both exist.
            Manager manager = new Manager(orb, slot_id, cdr, _csiBidder);
            
            // register manager as initial reference and policy factory
            info.register_initial_reference("VBGatekeeperCSI", manager);

            // Policies of this numeric type are created by the manager's own factory.
            info.register_policy_factory(1447646099, manager.getPolicyFactory());
        } catch (InvalidName ex) {
            // this should NEVER happen
            throw new INITIALIZE(ex.toString());
        }
    }
        
    public void post_init(ORBInitInfo info)
    {
    }
    
    /**
     * Matching is by substring after lower-casing. The default "require_and_trust", or any value
     * such as "TRUST_only" (which becomes "trust_only"), turns on the defaults. A mode that
     * contains neither word leaves all three listener properties untouched.
     */
    private void handlePeerAuthenticationMode( PropertyManager props )
    {
        String paMode = props.getString( "vbroker.security.peerAuthenticationMode", "require_and_trust" );
        paMode = paMode.toLowerCase();
        if( paMode.indexOf( "require" ) > -1 ||
            paMode.indexOf( "trust"   ) > -1 )
        {
            // a property that is missing (getBoolean throws) is set to true
            try
            {
                // getBoolean is called only for its exception. A value the user already set is
                // kept as it is, and only a key whose lookup throws is set to true.
                props.getBoolean( "vbroker.se.exterior.scm.ex-ssl.listener.trustInClient" );
            }
            catch( Exception ex )
            {
                props.addProperty( "vbroker.se.exterior.scm.ex-ssl.listener.trustInClient", true );
            }
            // The same test-then-default step follows for the interior and IIOP listeners. Each
            // step is independent, so a value that is present for one listener does not stop the
            // default for the others.
            try
            {
                props.getBoolean( "vbroker.se.interior.scm.in-ssl.listener.trustInClient" );
            }
            catch( Exception ex )
            {
                props.addProperty( "vbroker.se.interior.scm.in-ssl.listener.trustInClient", true );
            }
            try
            {
                props.getBoolean( "vbroker.se.iiop_tp.scm.ssl.listener.trustInClient" );
            }
            catch( Exception ex )
            {
                props.addProperty( "vbroker.se.iiop_tp.scm.ssl.listener.trustInClient", true );
            }
        }
    }
}
