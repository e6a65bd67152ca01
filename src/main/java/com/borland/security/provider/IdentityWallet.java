package com.borland.security.provider;

import com.borland.security.Wallet;
import com.borland.security.spi.Privileges;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

/**
* The principal CredentialWallet used with the Com.Borland.Security.Provider service
*/
public class IdentityWallet implements Wallet, Serializable
{
	private String _user;
	private char[] _pass;
	private String _realm;
	private Map _attributes;
	private boolean _destroyed = false;

	/**
	* Creates a simple password wallet using the entered username and password
	*/
	public IdentityWallet(String username, char[] password, String realm)
	{
		_user = username;
		_pass = password;
		_realm = realm;
		_attributes = null;
	}
	
	/**
	* Creates an login wallet using the entered username
	*/
	public IdentityWallet(String username, String realm, Map attributes)
	{
		_user = username;
		_pass = null;
		_realm = realm;
		_attributes = attributes;
	}
	
	/**
	* Creates a login wallet using the entered username and groups, the password is ignored
	*/
	public IdentityWallet(String username, char[] password, String realm, String[] groups)
	{
		this(username, realm, groups);
	}
	
	/**
	* Creates a login wallet using the entered username and groups
	*/
	public IdentityWallet(String username, String realm, String[] groups)
	{
		_user = username;
		_realm = realm;
		_attributes = new HashMap();
		
		if (groups != null && groups.length > 0)
		{
			Set l_groups = new HashSet();
			for (int i = 0; i < groups.length; i++)
				 l_groups.add(groups[i]);
				 
			_attributes.put("group", l_groups);
		}
	}

	/**
	* Returns the UserName
	*/
	String getUser()
	{
		return _user;
	}
	
	/**
	* Returns the password
	*/
	char[] getPassword()
	{
		return _pass;
	}
	
	/**
	* Populates the given subject
	*/
    public void populateSubject(Subject subject)
	{
		GSSUPTarget l_target = new GSSUPTarget(_realm);
		Principal l_principal = new UserPrincipal(_user, l_target);
		
		subject.getPrincipals().add(l_principal);
		if (_pass != null)
		{
			/* Remove any previous password credential for the same target */
			Iterator l_it = getPrivateCredentials(subject, null).iterator();
			PasswordCredential l_previousPass = null;
			
			while (l_it.hasNext())
			{
				Object l_cred = l_it.next();
				if ((l_cred instanceof PasswordCredential) && ((PasswordCredential)l_cred).target().equals(l_target))
					l_it.remove();
			}

			/* Put out the new password credential */
			getPrivateCredentials(subject, null).add(new PasswordCredential(_user, _pass, l_target));
		}
		else
		{
			/* No password: attach Privileges built from the principal and the attributes */
			Privileges l_priv = new Privileges(l_principal.getName(), subject);
			l_priv.setDNAttributes(l_principal.getAsMap());
			
			if (_attributes != null)
			{
				Map l_temp = new HashMap();
				Iterator l_it = null;
				
				l_it = _attributes.keySet().iterator();
				while (l_it.hasNext())
				{
					String l_lowercase = (String)l_it.next();
					l_temp.put(l_lowercase.toLowerCase(), _attributes.get(l_lowercase));
				}
				l_priv.getAttributes().putAll(l_temp);
			}
			
			subject.getPublicCredentials().add(l_priv);
		}
	}
	
	/**
	* Returns the realm this wallet is to be used for
	*/
	public String getTarget()
	{
		return _realm;
	}
	
	/**
	* Returns the attributes to be populated for the Subject under specific targets
	*/
	Map getAttributes()
	{
		return _attributes;
	}
	
	/**
	* Returns the Group information
	*/
	String[] getGroups()
	{
		if (_attributes == null || _attributes.get("group") == null)
			return new String[] {};
		
		/* Convert from Set[String] to String[] */
		return (String[])((Set)_attributes.get("group")).toArray(new String[] {});
	}
	
	/**
	* Destroys the Wallet instance, clearing and dropping the password
	*/
	public void destroy()
	{
		if (_pass != null)
		{
			Arrays.fill(_pass, (char)0);
			_pass = null;
		}
		
		_destroyed = true;
	}
		
	/**
	* Returns TRUE if the Wallet has been destroyed using the destroy operation
	*/
	public boolean isDestroyed()
	{
		return _destroyed;
	}
	
	/**
	* Compares for exact equality
	*/
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		else if (obj == null || !(obj instanceof IdentityWallet))
			return false;
		
		IdentityWallet other = (IdentityWallet)obj;
		
		if ((this._user != null || other._user != null) &&
			((other._user == null && this._user != null) ||
			(this._user == null && other._user != null) ||
			!this._user.equals(other._user)))
			return false;
		else if ((this._pass != null || other._pass != null) &&
				((other._pass == null && this._pass != null) ||
				(this._pass == null && other._pass != null) ||
				this._pass.length != other._pass.length ||
				!Arrays.equals(this._pass, other._pass)))
				return false;
		else if ((this._realm != null || other._realm != null) &&
				((this._realm == null && other._realm != null) ||
				(this._realm != null && other._realm == null) ||
				!this._realm.equals(other._realm)))
				return false;
		else if ((this._attributes != null || other._attributes != null) &&
				((other._attributes == null && this._attributes != null) ||
				(this._attributes == null && other._attributes != null) ||
				!this._attributes.equals(other._attributes)))
			return false;
		
		return true;
	}
	
	/************************************************************************/
	/************************************************************************/
	/*** Private support methods - These insure the priviledged execute of ***/
	/*** methods requiring by AccessController for specified methods       ***/
	/************************************************************************/
	/************************************************************************/
    private Set getPrivateCredentials(final Subject subject, final Class clazz)
	{
		return (Set)AccessController.doPrivileged(new PrivilegedAction() {
			public Object run()
			{
				if (clazz == null)
					return subject.getPrivateCredentials();
				else
					return subject.getPrivateCredentials(clazz);
			}});
	}
}
