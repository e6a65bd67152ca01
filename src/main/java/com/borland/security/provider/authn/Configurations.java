/*
 * Aggregates several Configuration objects plus an optional fallback JAAS configuration behind one
 * javax.security.auth.login.Configuration. _loginModules routes each realm name to the first
 * Configuration that registered it, and names it does not route fall through to the fallback.
 * Member configurations call back through reload and addApplication when their realms change.
 */
package com.borland.security.provider.authn;

import com.mivotro.vbroker.Logging.SimpleLogger;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;

public class Configurations extends javax.security.auth.login.Configuration {
	/**
	 * Registered configurations keyed by themselves; Configuration does not override equals or
	 * hashCode, so keys compare by identity.
	 */
	private HashMap _configs;
	private javax.security.auth.login.Configuration _sysConfig;
	/**
	 * Realm name to owning Configuration; addConfig never replaces an existing mapping.
	 */
	private  HashMap _loginModules;
	SimpleLogger _logger = null;
	int _logLevel = 0;

	public Configurations() { 
			_configs = new HashMap(); 
			_loginModules = new HashMap(); 
	}

	public void initialize( Map props) {

        // We need to initialize the logger (if present).
        Object obj = props.get("Logger");
        if (obj != null) {
            _logger = (SimpleLogger) obj;
        }
        obj = props.get("LogLevel");
        if (obj != null) {
            _logLevel = ((Integer) obj).intValue();
        }
	}
	 /**
	  * Each member refresh calls back reload, remapping its names before the fallback is refreshed
	  * under privileges.
	  */
	 public void refresh(){
		 Iterator iter = _configs.values().iterator();
		 while( iter.hasNext()){
			 javax.security.auth.login.Configuration c = (javax.security.auth.login.Configuration) iter.next();
			 c.refresh();
		 }
		 if(( _sysConfig != null) ){ 
                   AccessController.doPrivileged(new PrivilegedAction() {
                       public Object run () {
					_sysConfig.refresh();
                                        return null;
                   }});
		}		 
	}
			
	/**
	 * Routed names go to their owner, others to the fallback; null when neither applies.
	 */
	public AppConfigurationEntry[] getAppConfigurationEntry( String name) {
		Configuration c = (Configuration) _loginModules.get( name);
		if( c != null) {
			return c.getAppConfigurationEntry( name);
		}
		if( _sysConfig != null) {
			return _sysConfig.getAppConfigurationEntry( name);
		}
		return null;
	}
			
	/**
	 * Every name in the set is unrouted, even one owned by another configuration, so config takes
	 * those names over when re-added.
	 */
	public void reload( Set modules, Configuration config) {
                Iterator iter = modules.iterator();
                while( iter.hasNext()){
                        _loginModules.remove( iter.next());
                }
		addConfig( config);
        }

	
	public void addConfig( Configuration config) { 
		//create the mapping for all the loginModules
		//check for duplicates in our configs

		Map newMods = new HashMap();
		Set names = config.getAllAppNames();
		String name = null;
		for( Iterator i = names.iterator(); i.hasNext(); ) {
			name = (String) i.next();
			//names already mapped keep their earlier configuration
			if( _loginModules.get( name) == null) {
				newMods.put( name, config);
			}
		}
		//ok, its ours, pick it up
		_loginModules.putAll( newMods);
		_configs.put( config, config);
		//notify config of its paternal figure
		config.setParent( this);
	}

	void addSystemConfiguration( javax.security.auth.login.Configuration config) {
		_sysConfig = config;
	}
 	
	/**
	 * Routes name only when parent is registered, replacing any existing mapping.
	 */
	void addApplication( String name, Configuration parent) {
		Configuration c = (Configuration)_configs.get( parent);
		if( c != null) {
			_loginModules.put( name, c);
		}
	}
}
