package com.borland.security.hiops;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.ProtocolEngine.Listener;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ServerEngine;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * HIOPSServletListener implements Listener for the "hiops-servlet" transport.
 * It accepts no connections itself; it only publishes the HIOPS component in the
 * server engine's profile and blocks in accept until it is destroyed.
 */
public class HIOPSServletListener
        implements Listener {

    private boolean _shutdown = false;
    private SimpleLogger _logger;
    private int _logLevel = 4; // default to warning

    //Managed values
    private int _port;
    private String _path = "";

    private ServerConnectionManager _scm;
    private String _prefix;
   
    /**
     * Create a HIOPSServletListener with this name prefix
     * The host name is set from the ServerConnectionManager
     */
    public HIOPSServletListener(ORB orb, ServerConnectionManager scm, String prefix){

        PropertyManager propertyManager = null;     
        try {
            propertyManager = (PropertyManager)
                 orb.resolve_initial_references("VBPropertyManager");
            _logger = (SimpleLogger) orb.resolve_initial_references("VBLogger");
            
            String logLevel = propertyManager.getString("vbroker.security.logLevel",
                    "EMERG"); 
            _logLevel = LogUtil.StringToNumber(logLevel);
        } catch (InvalidName e) {
            throw new INTERNAL("HIOPSServletListener could not resolve property manager or logger");
        }

        _scm = scm;
        _prefix = prefix;        
        propertyManager.registerOwner(this, _prefix + "port", (short) 1);
        propertyManager.registerOwner(this, _prefix + "path", (short) 1);
        String confidentiality = propertyManager.getString(
                "vbroker.security.hiops.servlet.ior.confidentiality", "supported");
        String integrity = propertyManager.getString(
                "vbroker.security.hiops.servlet.ior.integrity", "supported");
        String clientAuth = propertyManager.getString(
                "vbroker.security.hiops.servlet.ior.trustInClient", "supported");
        String serverAuth = propertyManager.getString(
                "vbroker.security.hiops.servlet.ior.trustInTarget", "supported");
        //Association options     
        short assocOptionsRequired  = 0;
        short assocOptionsSupported = 0x0018; //DetectReplay | DetectMisordering
        if ("required".equalsIgnoreCase(confidentiality)) {
            assocOptionsRequired += 4;
        }
        if ("required".equalsIgnoreCase(integrity)) {
            assocOptionsRequired = (short) (assocOptionsRequired + 2);
        }
        if ("required".equalsIgnoreCase(clientAuth)) {
            assocOptionsRequired = (short) (assocOptionsRequired + 64);
        }
        if (!"not_supported".equalsIgnoreCase(confidentiality)) {
            assocOptionsSupported += 4;
        }
        if (!"not_supported".equalsIgnoreCase(integrity)) {
            assocOptionsSupported  += 2 ;
        }

        if (!"not_supported".equalsIgnoreCase(clientAuth)) {
            assocOptionsSupported += 64;
        }
        if (!"not_supported".equalsIgnoreCase(serverAuth)) {
            assocOptionsSupported += 32;
        }

        ComponentImpl component =  new ComponentImpl(orb, assocOptionsSupported, assocOptionsRequired, _port, _path,
                0);
            

        ServerEngine engine = _scm.getEngine();
        try {
            ProfileBodyValue profile = (ProfileBodyValue)engine.profile();           
            com.mivotro.vbroker.IOP.ComponentValue [] newComponentValues =
                    new com.mivotro.vbroker.IOP.ComponentValue[profile.components.length + 1];
            System.arraycopy(profile.components, 0, newComponentValues, 0, profile.components.length);
            newComponentValues[newComponentValues.length - 1] = component;
            profile.components = newComponentValues;
        } catch (ClassCastException e) {
            throw new BAD_PARAM( "Invalid profile listener in SE[" + engine.getName() + "]." );
        }
        
        
        if (_logLevel >= 6) {
            _logger.info(null,_prefix +" has been started at " + "https://" + engine.getHostName() + ":" + _port + "/" +_path);          
        }
        
    }
    /**
     * Block until the listener is destroyed; the connections are handled by the web server.
     * @param timeout ignored
     * @return never returns normally
     * @throws COMM_FAILURE once the listener has been destroyed
     */
    public ProtocolAdapter accept( long timeout ) {
        synchronized (this) {
            if (_logLevel >= 6) {
                _logger.info(null,_prefix+" accepting and going to sleep ");
            }
            // block, waiting to be killed
            while (! _shutdown) {
                try {wait();} catch (java.lang.InterruptedException ie) {}
            }
        }
        if (_logLevel >= 6) {
            _logger.info(null,_prefix+" waking up and throwing COMM_FAILURE");
        }
        
        throw new COMM_FAILURE();
        
    }

    /**
     * Shut down the listener and wake up a blocked accept
     */
    public void destroy() {
        synchronized (this) {
            _shutdown = true;
            // wake up the accept
            this.notifyAll();
        }
    }

    /**
     * transport type
     * @return transport type
     */
    public String transport() {
        return "hiops-servlet";
    }

    /**
     * Get the listen port number
     * @return the listen port
     */

    public int getPort() {
        return _port;
    }

    /**
     * Set the listen port number
     */
    public void setPort(int port) {
        _port = port;

        if (_logLevel >= 6) {
            _logger.info(null,_prefix+" setting the port as " +_port);
        }
    }

    /**
     * Set the listen path
     */
    public void setPath(String path) {
        if (path == null) {
            return;
        }
        if (path.length() <= 0 || path.equals("null")) {
            return;
        }

        //Strip out the leading slash if it exists.
        if (path.startsWith("/")) {
            _path = path.substring(1);
        } else {
            _path = path;
        }


        if (_logLevel >= 6) {
            _logger.info(null,_prefix+" setting the path as " +_path);
        }
    }
    /**
     * Get the listen path
     */
    public String getPath() {
        return _path;
    }
}
