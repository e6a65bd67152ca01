/*
 * Decides whether an authenticated peer may make identity assertions. initialize takes the
 * defaultTrustProviderMap entry out of the config: "all" set to true trusts every peer, otherwise
 * each value of the form role@domain is resolved through the shared security context's provider
 * into an AuthorizationDomain and stored in _trustMap under its role. isAssertionTrusted then
 * accepts a peer whose subject is in any mapped role.
 */
package com.borland.security.provider.trust;

import com.borland.security.shared.AuthorizationDomain;
import com.borland.security.shared.Context;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.TrustProvider;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import org.omg.CORBA.ORB;

/**
 *  A simple reference trust provider. Accepts an assertion if the authenticated
 *  peer is explicitly trusted through a role in an authorization domain
 *
 */

public class TrustImpl implements TrustProvider
{

	// Handles logging.
	private SimpleLogger _logger = null;

	private int _logLevel;
	/**
	 * Maps role name to the authorization domain that checks membership in it.
	 */
	private Map _trustMap = new HashMap();

	private boolean _trustAll = false;


	public void initialize( Map config) throws InitializationException
	{
	
      String property;		// Used for processing property values.
      Map trustProviderMap;

	  Object _obj;
      if ((_obj = config.get("Logger")) != null && _obj instanceof SimpleLogger)
         _logger = (SimpleLogger)_obj;

      	// LogLevel must be present as an Integer.
      	_logLevel =				((Integer)  config.get("LogLevel")).intValue();

		// The map is taken out of config, not just read.
		trustProviderMap = (Map) config.remove("defaultTrustProviderMap");

		// config_root is dropped so it is not parsed as a role entry.
		trustProviderMap.remove("config_root");

	      // Trust any authenticated caller

     String trustAll = (String) trustProviderMap.get("all");
     
     if(trustAll != null && trustAll.equalsIgnoreCase("true"))
     {
    		_trustAll = true;
    		if(_logLevel >= 6)
				_logger.info(null, "Security service is configured to trust " +
													"assertions from any authenticated peer");
	}
		else // no trustAll, map the configured roles to their authorization domains
		{
			try
			{

				Context context =(Context)(((ORB)config.get("ORB")).resolve_initial_references("VBSharedSecurityContext"));

				SecurityServiceProvider bssp = context.getProvider();

				for( Iterator it = trustProviderMap.keySet().iterator(); it.hasNext(); )
				{

					String key = (String)it.next();
					property = (String) trustProviderMap.get(key);
					property = property.trim();
					if(property != null && ! property.equals(""))
					{
						String roleName, domainName = null;


						// Parsing: "admin@Sales" gives role admin in domain Sales, "admin" gives a
						// null domain name, "admin@" gives an empty one, and "@Sales" is skipped.
						int znak = property.indexOf('@');
		
						if(znak == -1) // add default authorization domain
			        		{
								roleName = property;

							}else if(znak == 0)
								{
									continue;

								}else
									{
										roleName = property.substring(0, znak);

										if (znak == (property.length() - 1))
										{
											domainName = "";
										}
										else
											domainName = property.substring(znak + 1);
									}
						AuthorizationDomain authdomain = bssp.getAuthorizationDomain(domainName);
						// Entries whose domain cannot be resolved are skipped silently.
						if (authdomain == null)
						{
							continue;
						}
						// Keyed by role, so two entries with the same role keep the last domain
						// read.
						_trustMap.put(roleName, authdomain);
					}
				}


			}catch(Exception e)
			{
				if(_logLevel >= 7)
					_logger.debug("Exception initializing default trust provider", e);

				// Any failure, including a missing ORB or context, aborts initialization.
				throw new InitializationException("Error initializing TrustImpl " + e);
			}

		}
	
	}

	public boolean isAssertionTrusted(Subject validatorsubject, Privileges privs)
	{
    	if(_trustAll) // if trusting all peers is configured, trust everyone authenticated
			return true;

		Subject peersubject;

		boolean trusted;

		// With no roles mapped, every assertion is refused.
		if (_trustMap == null || _trustMap.isEmpty())
			return false;
		peersubject = privs.getSubject();
		// One matching role is enough, so the map's iteration order does not affect the result.
		for( Iterator it = _trustMap.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry)it.next();

			AuthorizationDomain authdomain = (AuthorizationDomain) entry.getValue();
			trusted = authdomain.isCallerInRole(peersubject, (String) entry.getKey());
					if(trusted)
					{
						return true;
					}
		}

			// The refusal is logged when _logLevel is at least 1.
			if(_logLevel >= 1)
				alert("Assertion refused for " + validatorsubject +
					  ". Peer " + privs.getSubjectName() + " is not trusted");

		return false;
	}
	
	
	private void alert(String msg)
     {
         _logger.log(1, null, msg, null, null);
     }

}
