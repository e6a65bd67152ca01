/*
 * Sets up JAAS configuration for the security provider: loads the file named by "JAASConfigPath"
 * (or an empty Configuration when none is given), makes sure the JVM-wide JAAS configuration is a
 * Configurations aggregator, and registers the main and any extra files with it. A previously
 * installed configuration of another type becomes the aggregator's fallback. After initialize,
 * getConfiguration, listRealms and getTargetInfo expose only the main file's realms, not the extra
 * files.
 */
package com.borland.security.provider.authn;

import com.borland.security.core.JAASConfigurationProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.util.JavaVM;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.INITIALIZE;

public class ConfigurationProvider implements JAASConfigurationProvider {

    private Configuration _config = null;
    private String _path = null;
    private SimpleLogger _logger;
    private int _logLevel;

    /**
     * A Logger of another type is ignored and LogLevel must be an Integer; debug output needs
     * level 6 or 7 and a logger.
     */
    public void initialize( Map props) throws InitializationException {
        _path = (String) props.get("JAASConfigPath");

        // We need to initialize the logger (if present).
        Object obj = props.get("Logger");
        if (obj != null && obj instanceof SimpleLogger) {
            _logger = (SimpleLogger) obj;
        }
        obj = props.get("LogLevel");
        if (obj != null) {
            _logLevel = ((Integer) obj).intValue();
        }

        if( _path != null) {
            if (_logLevel >= 6 && _logger != null) {
                _logger.debug("Loading JAAS Config file from " + _path);
            }
            try {
                _config = new Configuration("",  _path);
            } catch( IOException ex) {
                if (_logLevel >= 7 && _logger != null) {
                    _logger.debug("Error parsing config file " + ex.getMessage());
                }

                // A bad main file aborts initialization with a CORBA INITIALIZE exception, unlike
                // the extra files further down.
                throw new INITIALIZE( "Could not load Config file " + ex.getMessage());
            }
        }
        
        // No config file given: use an empty configuration
        if (_config == null) {
     	   _config = new Configuration();
        }
        
		// Reads the current JVM-wide configuration with privileges; a SecurityException is treated
		// as none being installed.
		javax.security.auth.login.Configuration config = null;
		try
		{
			config = (javax.security.auth.login.Configuration) AccessController
					.doPrivileged(new PrivilegedAction() {
						public Object run() {
							return javax.security.auth.login.Configuration
									.getConfiguration();
						}
					});

			// When JavaVM.isJava1_4() is false, a foreign configuration is refreshed before being
			// wrapped.
			if( !JavaVM.isJava1_4()) {
			  if( (config != null) && !(config instanceof Configurations)) { 
			    config.refresh();
                          }
			}
		} catch(SecurityException e) {
			config = null;
		}
		
		// The new aggregator replaces the JVM-wide configuration, and the previous one answers
		// names that no registered file defines.
		if (config == null || !(config instanceof Configurations)) {
			//if it's not ours, make sure we use it as the root for ourselves
			final Configurations sysConfig = new Configurations();
			sysConfig.initialize( props);
			AccessController.doPrivileged( new PrivilegedAction() {
				public Object run() {
					javax.security.auth.login.Configuration.setConfiguration( (javax.security.auth.login.Configuration) sysConfig);
					return null;
				}
			});

			if( config != null) sysConfig.addSystemConfiguration(config);
			config = sysConfig;
		}
		
		((Configurations) config).addConfig( _config);
		//do our additional config files
		obj = props.remove( "JAASConfigs");

		// "JAASConfigs" maps an index to a file path and is removed from props here. These files
		// are added after the main file, so a realm name they share with it stays routed to the
		// main file.
		if( obj != null) {
			Map map = (HashMap) obj;
			Configuration newConfig = null;		
			for( Iterator i = map.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				try {
					newConfig = new Configuration((String)e.getKey(), (String) e.getValue());
					((Configurations) config).addConfig( newConfig);
				} catch( IOException ex) {
					// config files that fail to load are skipped
					if (_logLevel >= 7 && _logger != null) {
						_logger.debug("Error parsing config file " + e.getValue() + ": " + ex.getMessage());
					}
				}
			}
		}
    }
    /**
     * Only the main file's configuration, not the aggregator.
     */
    public javax.security.auth.login.Configuration getConfiguration() {
        return _config;
    }

    public Set listRealms() {
        return _config.getAllAppNames();
    }

    public Map getTargetInfo() {
       return _config.getTargetInfo();
    }
}
