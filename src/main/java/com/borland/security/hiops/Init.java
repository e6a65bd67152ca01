/*
 * Registers the HIOPS transport with a vbroker ORB when the ORB loads this service. It adds
 * property defaults, a factory that rebuilds HIOPS tagged components, a policy factory, a client
 * engine, and listener factories for the plain and servlet variants. It also adds bidirectional
 * support under the "hiops" key: two converters turn server profiles into a listen-point service
 * context and back, and two factories create server-side protocol adapters and client-side bids.
 * Every anonymous class captures the same final orb and registry, so it stays bound to the ORB
 * passed to init. init_complete and shutdown do nothing.
 */
package com.borland.security.hiops;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.HIOP.BiDirHIOPServiceContext;
import com.mivotro.vbroker.HIOP.BiDirHIOPServiceContextHelper;
import com.mivotro.vbroker.HIOP.HiopProtocolAdapter;
import com.mivotro.vbroker.HIOP.ListenPoint;
import com.mivotro.vbroker.IIOP.BiDirListenpointTable;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidFactory;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.Listener;
import com.mivotro.vbroker.ProtocolEngine.ListenerFactory;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapterFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.interceptor.ServiceLoader;

import org.omg.CORBA.ORB;

public class Init implements ServiceLoader, HIOPSTransport {

    public void init(org.omg.CORBA.ORB corbaOrb) {
        final com.mivotro.vbroker.orb.ORB orb = (com.mivotro.vbroker.orb.ORB) corbaOrb;
        // Adds the properties in hiops.properties, found relative to this class, to the ORB's
        // property manager before any factory below is registered.
        orb.getPropertyManager().addProperties(this.getClass(),"hiops.properties");
        final EntityRegistry registry = orb.getEntityRegistry();

        // 1447645954 is the tag of the HIOPS component
        registry.registerComponentFactory(ComponentImpl.TAG,new ComponentValueFactory(){
            // Called for each component with ComponentImpl.TAG read from a profile; wraps the raw
            // tagged component in a ComponentImpl tied to this ORB and registry.
            public com.mivotro.vbroker.IOP.ComponentValue create(TaggedComponent component){
                return new ComponentImpl(orb,registry,component);
            }            
        });

        orb.registerPolicyFactory(1447645968, new TunnelPolicyImpl.Factory());
        EngineManager manager = orb.protocolManager();
        // The bidder registered under "hiops" is the client engine that the bid factory at the end
        // of init casts back to HIOPSBidder.
        manager.addCE("hiops", new HIOPSBidder(orb,manager));
        // Listener types are selected by these upper-case names; each created listener gets the
        // connection manager and the property prefix it registers its settings under.
        manager.addListener("HIOPS", new ListenerFactory(){
            public Listener create(ServerConnectionManager scm, String propertyPrefix, String type){
                return new HIOPSListener(orb, scm, propertyPrefix);
            }            
        });
        manager.addListener("HIOPS-SERVLET", new ListenerFactory(){
            public Listener create(ServerConnectionManager scm, String propertyPrefix, String type){
                return new HIOPSServletListener(orb, scm, propertyPrefix);
            }            
        });

        BiDirListenpointTable table = orb.listenpointTable();
        // Outbound direction: builds one ListenPoint per server profile, in profile order, and
        // packs them into a single service context.
        table.registerConverter("hiops",new BiDirListenpointTable.ListenPointConverter() {                                  
            public ServiceContext convert( ProfileBodyValue[] profiles ){
                ListenPoint[] listen_points = new ListenPoint[profiles.length];
                if ( orb.debug ) orb.print("Ready-to-send HIOPS listen points: {");
                for( int i = 0; i < listen_points.length; i++ ){
                    // The port defaults to the profile's own port, and only the first component
                    // with ComponentImpl.TAG can override it, only when nonzero. Example: profile
                    // port 8080 with component port 443 gives 443; component port 0 keeps 8080,
                    // but path and reserved still come from that component.
                    int port = profiles[i].port;
                    String path = "";
                    int reserved = 0;
                    for (int j = 0; j < profiles[i].components.length; j++) {
                        if (profiles[i].components[j].tag()!=ComponentImpl.TAG) {
                            continue;
                        }
                        ComponentValue next = (ComponentValue) profiles[i].components[j];
                        if (next.port() != 0) {
                            port = next.port();
                        }
                        path = next.path();
                        reserved = next.reserved();
                        break;
                    }

                    // The port is narrowed to short, so ports above 32767 travel as negatives,
                    // e.g. 40000 becomes -25536; the reverse converter adds 0x10000 to restore it.
                    listen_points[i] = new ListenPoint(profiles[i].host, (short)port, path, reserved);
                    if ( orb.debug ){
                        orb.print("("+profiles[i].host+","+port+","+path+","+reserved+")");
                        if( i < listen_points.length - 1 )
                            orb.print(",");
                    }
                }
                if ( orb.debug ) orb.println("}");
                OutputStream out = (OutputStream) orb.create_cdr_output_stream();
                // The leading boolean is the encapsulation's byte-order flag; false marks
                // big-endian data, and the reading side passes it to byteOrder before decoding.
                out.write_boolean(false);
               
                BiDirHIOPServiceContextHelper.write(out, new BiDirHIOPServiceContext(listen_points)); 
                // 1447645959 is the id of the BiDir HIOPS service context
                ServiceContext value = new ServiceContext(1447645959, out.toByteArray());
                // The bytes have already been copied out by toByteArray, so releasing the stream
                // here does not affect the returned context.
                out.destroy();
               
                return value;               
            }
            // Inbound direction: rebuilds one HIOPS profile per received listen point.
            public ProfileBodyValue[] convert( ServiceContext context ){
                InputStream in = orb.create_cdr_input_stream(context.context_data);
                in.byteOrder(in.read_boolean());
                ListenPoint[] listen_points = BiDirHIOPServiceContextHelper.read(in).listen_points;
                in.destroy();
              
                ProfileBodyValue[] profiles = new ProfileBodyValue[listen_points.length];
                if ( orb.debug ) orb.print("Received HIOPS BiDir listen points: {");
                for( int i = 0; i < profiles.length; i++ ){
                    // Undoes the short narrowing: -25536 + 0x10000 = 40000, while non-negative
                    // ports such as 443 pass unchanged.
                    int port = (listen_points[i].port < 0 ? (int)(listen_points[i].port + 0x10000) : (int)listen_points[i].port);
                    // The rebuilt component takes its association options from HIOPSListener's
                    // static writers rather than from the peer, and repeats the port so component
                    // and profile agree.
                    profiles[i] = new ProfileImpl(orb,
                                                   listen_points[i].host,
                                                   port,
                                                   new ComponentValue[] {
                                                       new ComponentImpl(orb,
                                                                         HIOPSListener.writeSupportedAssociationOptions(),
                                                                         HIOPSListener.writeRequiredAssociationOptions(),
                                                                          port,
                                                                          listen_points[i].path,
                                                                          listen_points[i].reserved
                                                                          )});
                    if ( orb.debug ){
                        orb.print("("+profiles[i].host+","+profiles[i].port+","+listen_points[i].path+","+listen_points[i].reserved+")");
                        if( i < profiles.length - 1 )
                            orb.print(",");
                    }
                }                               
                if ( orb.debug ) orb.println("}");
                return profiles;              
            }
        });
        table.registerFactory(
            "hiops",
            new ProtocolAdapterFactory(){
                // Server-side adapters for bidirectional hiops connections are HiopProtocolAdapter
                // instances bound to this ORB.
                public ProtocolAdapter create( ProtocolConnection connection, ServerConnectionManager scm){
                    return new HiopProtocolAdapter(orb,connection,scm);
                }
            }
        );
        table.registerFactory(
            "hiops",
            new ClientEngineBidFactory() {
               // The cast holds only for the engine registered under "hiops" above, and the
               // profile must be a ProfileBodyValue.
               public ManagedClientEngineBid create( ClientEngine clientEngine, ProfileValue profile){
                   return ((HIOPSBidder)clientEngine).create((ProfileBodyValue) profile);
               }
            }
        );
        if ( orb.debug ) orb.println("HIOPS package has been initialized");
    }

    /**
     * Both lifecycle hooks are empty; all registration happens in init.
     */
    public void init_complete(ORB orb) {
    }

    public void shutdown(ORB orb) {
    }

}
