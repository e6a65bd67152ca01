package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.CORBA.ORB;
import com.mivotro.vbroker.GIOP.GIOPProtocolConnector;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.poa.ActivationRecordHolder;
import com.mivotro.vbroker.poa.ServantDelegate;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableServer.Servant;

/**
 * OutputStream used when communicating with a firewall proxy.
 * When marshalling a CORBA Object, getConnection is used to get the current connection via
 * the streams connector. If the Object being marshalled is a local Object, we want 
 * to replace the Object with the object returned by the firewall on invocation of the 
 * FirewallConnection implementation's target().new_callback(Object)
 */
            
final class OutputStream extends com.mivotro.vbroker.GIOP.OutputStream {
            
    /*
     * Creates an OutputStream for use writing to a proxy.
     *
     * @param orb the orb that this stream will be created with.
     * @param version the version of the GIOP protocol that will be used by
     *                this stream.
     *
     */
            
    OutputStream(ORB orb, short version) {
        super(orb, version);
    }
            
    /*
     * Gets the writable Object. This handles the case of callback objects being sent through
     * a firewall proxy.
     * @param object Object to be converted
     * @return writeable Object
     */
            
    public org.omg.CORBA.Object writable_Object(org.omg.CORBA.Object object) {
        org.omg.CORBA.Object wobj = object;

        try {
            if (((ObjectImpl)object)._is_local()) {
                FirewallConnection fwConn =
                    (FirewallConnection)((GIOPProtocolConnector)connector()).getConnection();
                ActivationRecordHolder arh = ((DelegateImpl)((ObjectImpl)object)._get_delegate()).getARH();
                if (arh == null || arh.ar == null) {
                    wobj = fwConn.target().new_callback(object);
                } else { // registered RO
                    Servant servant = arh.ar.servant;
                    // check if we've already created an ROI for that localObj servant

                    if ((wobj =
                         (org.omg.CORBA.Object)fwConn.cbkObjectsTable().get(servant)
                         ) == null) { 
                                                
                        // No.
                        wobj = fwConn.target().new_callback(object);
                        // store ROI -> localObject&servant relation into cache
                        fwConn.cbkObjectsTable().put(servant, wobj);
                        // inform ServantDelegate about the holder (so that it could remove cache entries
                        // on servant destruction)
                        ((ServantDelegate)servant._get_delegate()).setProxyObjectsCache(fwConn.cbkObjectsTable());
                                                
                    } 
                }
            }
                   
        } catch( Throwable t ) {
            throw new MARSHAL("Cannot marshal through firewall:" + t.toString());
        }
                    
        return wobj;
    }
            
    /*
     * It is overriden to handle the callback scenario.
     * @param object object to be written
     */
            
    public void write_Object(org.omg.CORBA.Object object) {
        org.omg.CORBA.Object writeableObj = object;

        try {
            if (object != null && ((ObjectImpl)object)._is_local())
                writeableObj = writable_Object(object);
            
        } catch(Throwable t) {
            if (t instanceof BAD_OPERATION) { //  might be an objref
                ((com.mivotro.vbroker.orb.ORB)this._orb).getDelegate(object);
                writeableObj = writable_Object(object);
            } else if(t instanceof INV_OBJREF) {
                // nothing to do
            } else
                throw new MARSHAL("Cannot marshal non-local object for the firewall:" + t.toString());
        }
                    
        super.write_Object(writeableObj);
    }
}
