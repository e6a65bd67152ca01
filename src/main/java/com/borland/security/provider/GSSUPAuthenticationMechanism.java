package com.borland.security.provider;

import com.borland.security.core.TargetInfo;
import com.borland.security.csiv2.GSSNTExportedNameImpl;
import com.borland.security.csiv2.GssOid;
import com.borland.security.provider.authn.DataCollection;
import com.borland.security.spi.AuthenticationMechanism;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.MechanismAdapter;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Target;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CSI.IdentityToken;
import org.omg.GSSUP.InitialContextToken;
import org.omg.GSSUP.InitialContextTokenHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.CodecPackage.TypeMismatch;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;

/**
* This is a default GSSUP Authentication Mechanism, it may also be subclassed.
*/
public class GSSUPAuthenticationMechanism implements AuthenticationMechanism
{
	private ORB              _orb;
	private Codec            _codec;
	private Map              _adapter_map;
	private Map              _target_info_map;
	private SimpleLogger     _logger;
	private int              _logLevel;
	private String           _name;
	private GSSUPTarget      _defaultTarget;
    private static MessageFormat _authenticationFailedPrompt = 
        new MessageFormat(DataCollection.getResources().getString("callbacks.authenticationFailedPrompt") );   
    
	/**
	* Initialize is called to load a GSSUP mechanism from a configured mechanism map
	* @param name is the selector name of this mechanism
	* @param mechMap a Map containing the "ORB" reference, "Adapters", "TargetInfo", "LogLevel"
	* and optionally "defaultRealm"
	* 
	* @throws InitializationException
	*/
	public void initialize(String name, Map mechMap) throws InitializationException
	{
		try
		{
			this._orb = (ORB)mechMap.get("ORB");
			this._codec = CodecFactoryHelper.narrow(this._orb.resolve_initial_references("CodecFactory")).create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte)1, (byte)2));
			
			this._adapter_map = (Map)mechMap.get("Adapters");
			this._target_info_map = (Map)mechMap.get("TargetInfo");
			
			this._logger = (SimpleLogger)this._orb.resolve_initial_references("VBLogger");
			this._logLevel = ((Integer)mechMap.get("LogLevel")).intValue();
			this._name = name;
			
			if (mechMap.containsKey("defaultRealm"))
				this._defaultTarget = new GSSUPTarget( (String)mechMap.get("defaultRealm"));
			else
				this._defaultTarget = new GSSUPTarget("BackCompat");
		}
		catch (Exception e)
		{
			if (this._logLevel >= 7)
				this._logger.debug("Exception initializing GSSUPAuthenticationMechanism", e);
			throw new InitializationException("Error initializing GSSUPAuthenticationMechanism " + e);
		}
	}
	
	/**
	* Returns the name of this mechanism
	*/
	public String getName()
	{
		return this._name;
	}
	
	/**
	* Exports the UserPrincipal of the Subject as an IdentityToken holding a GSSUP exported name.
	* If the name cannot be encoded, an anonymous IdentityToken is returned.
	*/
	public IdentityToken exportIdentity(Subject subject) throws NoCredentialsException
	{
		// Get our principal
		Iterator l_itPrincipals = subject.getPrincipals(UserPrincipal.class).iterator();
		if (l_itPrincipals.hasNext())
		{
			UserPrincipal l_user = (UserPrincipal)l_itPrincipals.next();
			
			// extract and create IdentityToken based as GSSUP exported name
			IdentityToken l_identity = new IdentityToken();
			
			GSSNTExportedNameImpl l_serializedName = new GSSNTExportedNameImpl(GssOid.GSSUP, l_user.getEncoded()); 
			
			// wrap the serialized name into an Any
			Any l_any = this._orb.create_any();
			org.omg.CSI.GSS_NT_ExportedNameHelper.insert(l_any, l_serializedName.getEncoded());
			try
			{
				l_identity.principal_name(this._codec.encode_value(l_any));
			}
			catch (InvalidTypeForEncoding e)
			{
				l_identity.anonymous(true);
				
				if (this._logLevel >= 4)
					this._logger.warning(null, "Could not export identity, exporting anonymous", new Object[] {}, e);
			}
			
			return l_identity;
		}
		else
		{
			throw new NoCredentialsException("No principals were found in subject");
		}
	}
	
	/**
	* Imports a principal name IdentityToken into the given Subject as a UserPrincipal.
	*/
	public void importIdentity(Subject subject, IdentityToken identity) throws NoCredentialsException
	{
		if (identity.discriminator() != org.omg.CSI.ITTPrincipalName.value)
			throw new NoCredentialsException("IdentityToken not a principal name");

		try
		{
			// unwrap the Identity
			Any l_any = this._codec.decode_value(identity.principal_name(), org.omg.CSI.GSS_NT_ExportedNameHelper.type());

			// extract and create a GSSNTExportedName
			GSSNTExportedNameImpl l_serializedName = new GSSNTExportedNameImpl( org.omg.CSI.GSS_NT_ExportedNameHelper.extract(l_any) );

			// ensure mech is correct
			if (!l_serializedName.getMechOID().equals(GssOid.GSSUP.id()))
				throw new NoCredentialsException("IdentityToken not a GSSUP principal name");

			// decode the name
			UserPrincipal l_user = GSSNameFormUtil.decode(l_serializedName.getName(), this._defaultTarget);

			// add the UserPrincipal to the subject
			subject.getPrincipals().add(l_user);
		}
		catch (IOException e)
		{
			throw new NoCredentialsException("Error decoding identity token");
		}
		catch (TypeMismatch e)
		{
			throw new NoCredentialsException("Error decoding identity token");
		}
		catch (FormatMismatch e)
		{
			throw new NoCredentialsException("Error decoding identity token");
		}
	}
	
	/**
	* Returns the principal to use for the SecurityCurrent
	*/
	public java.security.Principal getPrincipal(Subject subject)
	{
		// get our UserPrincipal
		Iterator l_itPrincipals = subject.getPrincipals(UserPrincipal.class).iterator();
		if (l_itPrincipals.hasNext())
		{
			return (UserPrincipal)l_itPrincipals.next();
		}
		
		return null;
	}
		
	/**
	* Returns a Privileges object for this principal
	*/
	public Privileges getPrivileges(Subject subject)
	{
		Iterator l_itPrincipals = subject.getPublicCredentials(Privileges.class).iterator();
		if (l_itPrincipals.hasNext())
		{
			return (Privileges)l_itPrincipals.next();
		}
		
		return null;
	}
	
	/**
	* Sets the Privileges for this Subject, replacing any previous Privileges and filling in
	* the DN attributes from the principal when they are missing
	*/
	public void setPrivileges(Privileges privileges) 
	{
		Subject l_subject = privileges.getSubject();
		
		Object l_previousPrivilegeObj = null;
		
		// find any other privileges and eliminate them
		Iterator l_itCreds = l_subject.getPublicCredentials().iterator();
		while (l_itCreds.hasNext())
			if (l_itCreds.next() instanceof Privileges)
				l_itCreds.remove();
					
		// add new privileges
		l_subject.getPublicCredentials().add(privileges);
				
		// Perform a sanity check on the privileges ensuring the DN Attributes are set
		if (privileges.getDNAttributes() == null)
			privileges.setDNAttributes( ((Principal)getPrincipal(l_subject)).getAsMap() );
	}
	
	/**
	* Removes the identity associated with the Subject's PasswordCredential, either through the
	* adapter of the credential's target or by destroying the Subject's Privileges.
	*/
	public void deleteIdentity(Subject subject) 
	{
		// Find the PasswordCredential
		Iterator l_itCreds = getPrivateCredentials(subject, null).iterator();
		while (l_itCreds.hasNext())
		{
			Object l_private = l_itCreds.next();
			if (l_private instanceof PasswordCredential)
			{
				PasswordCredential l_password = (PasswordCredential)l_private;
				
				// Acquire local TargetInfo
				TargetInfo l_targetInfo = (TargetInfo)this._target_info_map.get(l_password.target());
				if (l_targetInfo == null || l_targetInfo.adapter == null)
				{
					Iterator l_itPubCreds = null;
					Object l_privileges = null;
					
					// A Privilege object needs to be cleared and destroyed 
					l_itPubCreds = subject.getPublicCredentials().iterator();
					while (l_itPubCreds.hasNext())
					{
						Object l_pub = l_itPubCreds.next();
						if (l_pub instanceof Privileges)
						{
							l_privileges = l_pub;
							((Privileges)l_privileges).destroy();
							l_itPubCreds.remove();
						}
					}
				}
				else
				{
					l_targetInfo.adapter.deleteIdentity(subject);
				}
			
				break;
			}
		}
	}
	
	/**
	* Creates the encoded GSSUP initial context token from the Subject's PasswordCredential.
	*/
	public byte[] createInitContext(Subject subject) throws NoCredentialsException
	{
		// Get our PasswordCredential
		Set l_private = getPrivateCredentials(subject, PasswordCredential.class );
		if (l_private.isEmpty())
			throw new NoCredentialsException("No authentication credential found");
		else
		{
			PasswordCredential l_password = (PasswordCredential)l_private.iterator().next();
			if (l_password.isDestroyed())
				throw new NoCredentialsException("Credential destroyed");
			
			try
			{
				// create a GSSUP Init context token from PasswordCredential,
				// the username is sent as user@target
				TargetBase target = l_password.target();

				InitialContextToken l_token = new InitialContextToken(
				(l_password.username() +"@" + target.getName()) .getBytes("UTF-8"), 
					l_password.password(),
					target.getEncoded());
				
				Any l_any = this._orb.create_any();
				InitialContextTokenHelper.insert(l_any, l_token);
				
				return this._codec.encode_value(l_any);
			}
			catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding te)
			{
				throw new org.omg.CORBA.INTERNAL("Fail to create client_authn_token : " + te.toString());
			}
			catch (java.io.IOException ie)
			{
				throw new org.omg.CORBA.INTERNAL("Fail to create client_authn_token : " + ie.toString());
			}
		}
	}
	
	/**
	* Decodes a GSSUP initial context token, adds the resulting PasswordCredential to the
	* Subject and returns the target named in the token.
	*/
	public Target processInitContext(Subject subject, byte[] context)
	{
		try
		{
			// Get our any
			Any l_any = this._codec.decode_value(context, InitialContextTokenHelper.type());
			
			InitialContextToken l_token = InitialContextTokenHelper.extract(l_any);
			GSSNTExportedNameImpl l_serialized = new GSSNTExportedNameImpl(l_token.target_name);
			
			TargetBase target;
			if (l_serialized.getMechOID().equals(GssOid.GSSUP.id()))
				target = new GSSUPTarget(l_serialized.getName());
			else
				target = new TargetBase(l_serialized.getMechanismOID(), l_serialized.getName());
			
			String[] l_userRealm = GSSNameFormUtil.decode(l_token.username);
			
			PasswordCredential l_pass = new PasswordCredential(l_userRealm[0], l_token.password, target);
			
			getPrivateCredentials(subject, null).add(l_pass);
	
			return target;
		}
		catch (org.omg.IOP.CodecPackage.FormatMismatch e)
		{
			throw new org.omg.CORBA.MARSHAL("Could not read initial context token " + e.toString());
		}
		catch (org.omg.IOP.CodecPackage.TypeMismatch e)
		{
			throw new org.omg.CORBA.MARSHAL("Could not read initial context token " + e.toString());
		}
		catch (java.io.IOException e)
		{
			throw new org.omg.CORBA.MARSHAL("Could not read initial context token " + e.toString());
		}
	}
	
	/**
	* GSSUP uses no final context token, an empty token is returned.
	*/
	public byte[] createFinalContext(Subject subject)
	{
		return new byte[0];
	}
	
	/**
	* GSSUP uses no final context token, nothing is processed.
	*/
	public void processFinalContext(Subject subject, byte[] context)
	{
		// no context
	}

	/**
	* GSSUP uses no error context token, an empty token is returned.
	*/
	public byte[] createErrorContext(Subject subject, Throwable contextError)
	{
		// no context required server->client
		return new byte[0];
	}
	
	/**
	* Removes the identity and credentials of the failed Subject and, if a callback handler is
	* given, asks whether to retry and collects new credentials for the same target.
	*/
	public Subject processErrorContext(Subject subject, byte[] context, CallbackHandler callback)
	{
		try
		{
			// Remove the authenticated identity
			deleteIdentity(subject); 
	
			// Delete previous credentials
			Target l_target = ((PasswordCredential)getPrivateCredentials(subject, PasswordCredential.class).iterator().next()).target();
			destroyPrivateCredentials(subject);
	
			// Try to reauthenticate
			if (callback == null)
				return null;
		
			// Try to get credentials from callback handler
			Callback[] l_callbacks = new Callback[] { new ConfirmationCallback( _authenticationFailedPrompt.format( new Object[] {l_target.getName()} ),
                ConfirmationCallback.ERROR, ConfirmationCallback.YES_NO_OPTION, ConfirmationCallback.YES) };
         
			callback.handle(l_callbacks);
			if ( ((ConfirmationCallback)l_callbacks[0]).getSelectedIndex() != ConfirmationCallback.YES)
				return null;
	
			return acquireCredentials(l_target, callback);
		}
		catch (UnsupportedCallbackException e)
		{
		}
		catch (IOException e)
		{
		}

		return null;
	}
		
	/**
	* Destroys and removes the first PasswordCredential found in the Subject's private credentials.
	*/
	public void destroyPrivateCredentials(Subject subject) 
	{
		Iterator l_itCredentials = getPrivateCredentials(subject, null).iterator();
		while (l_itCredentials.hasNext())
		{
			Object l_privateCred = l_itCredentials.next();
			if (l_privateCred instanceof PasswordCredential)
			{
				((PasswordCredential)l_privateCred).destroy();
				l_itCredentials.remove();
				break;
			}
		}
	}

	/**
	* Collects credentials for the target through the callback handler and returns a new Subject
	* holding them, or null if none could be collected.
	*/
	public Subject acquireCredentials(Target name, CallbackHandler callback)
	{
		try
		{
			TargetBase target = (TargetBase)name;
			PasswordCredential l_collectedPass = DataCollection.getCredentials(target, callback, null);
		    
			if (l_collectedPass == null)
				return null;
			else
			{
				Subject l_subj = new Subject();
				l_subj.getPrincipals().add(new UserPrincipal(l_collectedPass.username(), l_collectedPass.target()));
				getPrivateCredentials(l_subj, null).add(l_collectedPass);
				return l_subj;
			}
		}
		catch (Throwable t)
		{
		}
		
		return null;
	}
	
	/**
	* Collects credentials for the named target through the callback handler and returns a new
	* Subject holding them, or null if none could be collected.
	*/
	public Subject acquireCredentials(String target, CallbackHandler callback)
	{
		return acquireCredentials(getTarget(target), callback);
	}

/**
     * Converts a String into a byte array by parsing pairs of hex nibbles.
     * @param hexString A String beginning with the prefix 0x or 0X followed by
     * hex nibbles, e.g. <I>0x618BAB9C</I>.
     * @throws IllegalArgumentException if the String is not correctly formatted.
     * @return byte[]
     */
    private static byte[] fromHexString(String hexString) {
        String prefix = hexString.trim();

        // check for hex prefix
        if (!prefix.startsWith("0x") && !prefix.startsWith("0X")) {
            throw new IllegalArgumentException(
                "Invalid hex string. Does not start with '0x' or '0X'");
        }
        if ((prefix.length() % 2) != 0) {
            throw new IllegalArgumentException(
                "Invalid target string (contains odd number of nibbles)");
        }
        
        int val = 0;
        byte data[] = new byte[(prefix.length()-2)/2];

        char nibbles[] = prefix.toCharArray();
        for(int i=2, j=0; i<nibbles.length; i+=2, j++) {
            val = (Character.digit(nibbles[i], 16) << 4) |
                Character.digit(nibbles[i+1], 16);
            data[j] = (byte)val;
        }
        
        return data;
    }

    public Target getTarget(String targetName) {
        if (!( targetName.startsWith("0x") || targetName.startsWith("0X") )) {
            return new GSSUPTarget(targetName);
        }
        
        try {
            GSSNTExportedNameImpl eName = new GSSNTExportedNameImpl( fromHexString(targetName) );
            
            if( eName.getMechOID().equals( GssOid.GSSUP.id() )) {
                return new GSSUPTarget(eName.getName());
            } else {
                return new TargetBase(eName.getMechanismOID(), eName.getName());
            }
        } catch (IOException io) {
            throw new IllegalArgumentException( "Could not decode target string " + io.toString() );
        }
    }
    
    
    public String getOid() {
        return GssOid.GSSUP.id().toString();
    }
    
    public Target getTarget(String targetName, AppConfigurationEntry[] options) {
        TargetInfo tInfo = (TargetInfo)_target_info_map.get(targetName);
        
        if ( (tInfo != null) && (tInfo.adapter != null) && 
                (tInfo.adapter instanceof MechanismAdapter) ) {
            return ((MechanismAdapter)tInfo.adapter).getTarget(targetName, options);
        } else {
            return new GSSUPTarget(targetName);
        }
    }
    
    public Target getTarget(byte[] encoded) {
        try {
            GSSNTExportedNameImpl eName = new GSSNTExportedNameImpl(encoded);
            
            if( eName.getMechOID().equals( GssOid.GSSUP.id() )) {
                return new GSSUPTarget(eName.getName());
            } else {
                return new TargetBase(eName.getMechanismOID(), eName.getName());
            }
        } catch (IOException io) {
            throw new IllegalArgumentException( "Could not decode target" );
        }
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
