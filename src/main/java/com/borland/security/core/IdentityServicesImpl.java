package com.borland.security.core;

import com.borland.security.Wallet;
import com.borland.security.csiv2.ASMechImpl;
import com.borland.security.csiv2.ASMechValue;
import com.borland.security.csiv2.GSSNTExportedNameImpl;
import com.borland.security.csiv2.SASMechImpl;
import com.borland.security.csiv2.SASMechValue;
import com.borland.security.csiv2.TargetMechInfo;
import com.borland.security.provider.ATSCodec;
import com.borland.security.provider.AnonymousAdapter;
import com.borland.security.provider.DNAdapter;
import com.borland.security.provider.GSSUPAuthenticationMechanism;
import com.borland.security.provider.LinearCodec;
import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.X509CertificateAdapter;
import com.borland.security.provider.authn.ConfigurationProvider;
import com.borland.security.provider.authn.DataCollection;
import com.borland.security.provider.trust.TrustImpl;
import com.borland.security.shared.Context;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.AttributesCodec;
import com.borland.security.spi.AuthenticationMechanism;
import com.borland.security.spi.IdentityAdapter;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.MechanismAdapter;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.NoDelegatePermissionException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Target;
import com.borland.security.spi.TrustProvider;
import com.borland.security.util.DerInputStream;
import com.borland.security.util.ObjectIdentifier;
import com.mivotro.security.passwordbe.PasswordBackEndOperations;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.orb.ORB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSI.ContextError;
import org.omg.CSI.GSSTokenHolder;
import org.omg.CSI.GSS_NT_ExportedNameHelper;
import org.omg.CSI.IdentityToken;
import org.omg.CSIIOP.AS_ContextSec;
import org.omg.CSIIOP.SAS_ContextSec;
import org.omg.CSIIOP.ServiceConfiguration;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.CodecPackage.TypeMismatch;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

/**
 * The core service provider implementation
 */
public class IdentityServicesImpl implements IdentityServicesProvider
{
   private static short LOGIN_REQUIRED     = 0;
   private static short LOGIN_OK           = 1;
   private static short LOGIN_NOT_REQUIRED = 2;

   private Context         _context;
   private String          _defaultRealmName;
   private Target          _defaultRealm = null;
   private Subject         _anonymous    = null;

   private SecurityServiceProvider _provider;
   private SimpleLogger            _logger;
   private int                     _logLevel;
   private Codec                   _codec;
   private ORB                     _orb;
   private Configuration           _config         = null;
   private CallbackHandler         _handler        = null;
   private Map 			      _runAsMap 	  = null;
   private Map             _targetInfoMap = new HashMap();
   private boolean         _enableReactiveLogin    = true;
   private boolean         _enableReauthenticate   = true;
   private Map             _options;
   private PasswordBackEndOperations _pbe;

   
   private JAASConfigurationProvider _config_provider = null;
   private TrustProvider             _trust_provider;

   private Hashtable _authentication_mechanisms = new Hashtable();
   private ArrayList _attribute_codecs          = new ArrayList();
   private Hashtable _identity_adapters         = new Hashtable();
   private Hashtable _identities                = new Hashtable();

   private IdentityAdapter    _dn_adapter           = null;
   private AuthenticationMechanism    _x509cert_adapter     = null;
   private IdentityAdapter    _anon_adapter         = null;
   private IdentityAdapter    _backcompat_up_adapter = null;

   static private final byte[] VAULT_MAGIC = { 'B', 'V', 'A', 'U', 'L', 'T' };
   static private final short  VAULT_VERSION = 1;

   /**
    * Constructor
    * @param info ORB initialization information
    * @param options a map of configuration options
    * @param provider the implementation provider
    * @param logger a log object to report error to
    * @param logLevel configuration log level
    */
   public IdentityServicesImpl(ORBInitInfo info, Map options, SecurityServiceProvider provider,
                               SimpleLogger logger, int logLevel) throws InitializationException
   {
      _orb = (ORB)((ORBInitInfoExt)info).orb();
      _options = options;
      _logger = logger;
      _logLevel = logLevel;
      _runAsMap = new HashMap();
      options.put("ORB",_orb);
      options.put("Logger",_logger);
      options.put("LogLevel",new Integer(_logLevel));

      try
      {
         _codec = info.codec_factory().create_codec(
            new Encoding((short)0,(byte)1,(byte)2)
         );
      }
      catch (UnknownEncoding e)
      {
         throw new INTERNAL("Fail to create codec : "+e.toString());
      }

      try
      {
         _context = (Context)info.resolve_initial_references("VBSharedSecurityContext");
      }
      catch (InvalidName e)
      {
         throw new INTERNAL("Fail to resolve shared context : "+e.toString());
      }

      /* 
       * Try to load a custom configuration provider. On any error
       * fall back on the default
       */
      String conf = (String)options.get("JAASconfigProvider");
      if (conf != null)
      {
         try
         {
            JAASConfigurationProvider  configProvider = (JAASConfigurationProvider)Class.forName(conf).newInstance();
            try
            {
               if (!setConfigProvider(configProvider,_options))
               {
                  if (_logLevel >= 1)
                     alert("Configuration provider "+conf+" failed initialization.Will use default");
               }
               else
                  _config_provider = configProvider;
            }
            catch (Exception e)
            {
               if (_logLevel >= 1)
                  alert("Configuration provider "+conf+" failed initialization.Will use default");
            }
         }
         catch (Throwable e)
         {
            if (_logLevel >= 1)
               alert("Configuration provider "+conf+" could not be loaded.Will use default");
         }
      }
      
      if (_config_provider == null)
      {
         setConfigProvider(new ConfigurationProvider(), _options);
      }
   
      /* Get the configuration created by this provider */
      _config = _config_provider.getConfiguration();
      if (_config == null && _logLevel >= 1)
         alert("Configuration provider "+_config_provider+" returned empty configuration");


      Map identityAdapters = (Map)options.get("IdentityAdapters");
      if (identityAdapters != null)
      {
         for (Iterator it=identityAdapters.entrySet().iterator(); it.hasNext(); )
         {
            Map.Entry entry = (Map.Entry)it.next();
            String adapterName = (String)entry.getKey();
            Map adaptermap = (Map)entry.getValue();

            try
            {
               addIdentityAdapter(
                  adapterName,
                  (IdentityAdapter)Class.forName((String)adaptermap.get("provider")).newInstance(),
                  adaptermap
               );
            }
            catch (ClassNotFoundException e)
            {
               if (_logLevel >= 1)
                  alert("IdentityAdapter "+adapterName+" could not be loaded",e);
            }
            catch (Exception e)
            {
               if (_logLevel >= 1)
                  alert("IdentityAdapter "+adapterName+" could not be initialized ",e);
            }
         }
      }

      Map authnMechanisms = (Map)options.get("AuthenticationMechanisms");
      if (authnMechanisms != null)
      {
         for (Iterator it=authnMechanisms.entrySet().iterator(); it.hasNext(); )
         {
            Map.Entry entry = (Map.Entry)it.next();
            String mechName = (String)entry.getKey();
            Map cfg = (Map)entry.getValue();

            try
            {
               addAuthenticationMechanism(
                  mechName,
                  (AuthenticationMechanism)Class.forName((String)cfg.get("provider")).newInstance(),
                  cfg
               );
            }
            catch (ClassNotFoundException e)
            {
               if (_logLevel >= 1)
                  alert("Authentication mechanism "+mechName+" could not be loaded",e);
            }
            catch (Exception e)
            {
               if (_logLevel >= 1)
                  alert("Authentication mechanism "+mechName+" failed to initialize",e);
            }
         }
      }


      //Add the well known AttributeCodecs
      addAttributesProvider("LinearCodec",new LinearCodec(),new HashMap());
      addAttributesProvider("ATSCodec",new ATSCodec(),new HashMap());

      /* Also add any other providers */
      Map attributeProviders = (Map)options.get("AttributeCodecs");
      if (attributeProviders != null)
      {
         for (Iterator it=attributeProviders.entrySet().iterator(); it.hasNext(); )
         {
            Map.Entry entry = (Map.Entry)it.next();
            String codecName = (String)entry.getKey();
            Map cfg = (Map)entry.getValue();        

            try
            {
               addAttributesProvider(
                  codecName,
                  (AttributesCodec)Class.forName((String)cfg.get("provider")).newInstance(),
                  cfg
               );
            }
            catch (Throwable e)
            {
               if (_logLevel >= 1)
                  alert("AttributesCodec provider "+codecName+" could not be loaded");
            }
         }
      }
      
      /* Add the standard DN adapter */
      _dn_adapter = new DNAdapter();
      _dn_adapter.initialize("DN",options);
      _identity_adapters.put("DN",_dn_adapter);
      
      /* Add the default X509 cert adapter */
      _x509cert_adapter = new X509CertificateAdapter();
      addAuthenticationMechanism("Certificate",_x509cert_adapter,new HashMap());

      /* Add the anonymous */
      _anon_adapter = new  AnonymousAdapter();
      _anon_adapter.initialize("anonymous",options);
      _identity_adapters.put("anonymous",_anon_adapter);


      /* initialize the Trust provider, if one specified */
      String providerName = (String)options.get("trustProvider");
      TrustProvider trustProvider = null;
      if (providerName != null)
      {
         try
         {
            Map trustProviderMap = (Map)options.get(providerName);
            if (trustProviderMap != null)
            {
               trustProvider = (TrustProvider)Class.forName((String)trustProviderMap.get("provider")).newInstance();
               if (!setTrustProvider(trustProvider, trustProviderMap) && _logLevel >= 1)
                  alert("Trust provider "+providerName+" could not be loaded.Will use default");
            }
         }
         catch (Exception e)
         {
            if (_logLevel >= 1)
               alert("Trust provider "+providerName+" could not be loaded.Will use default",e);
         }
      }

      if (_trust_provider == null)
         setTrustProvider(new TrustImpl(),new HashMap());


   	/* check if the default Realm has been specified */
   	_defaultRealmName = (String)options.get("defaultRealm");
   	/* Use the backcompat realm as we cannot know which mechanism to use */
   	if (_defaultRealmName == null)
      	_defaultRealmName = "BackCompat";

   	_provider = provider;
   	
   	/* handle reactive login, by default it is enabled */
   	String val = (String)options.get("reactiveLogin");
   	if (val != null && val.trim().equalsIgnoreCase("false"))
       	_enableReactiveLogin = false;
   	
   	/* handle reauthentication, by default it is enabled */
   	val = (String)options.get("reauthenticateOnFailure");
   	if (val != null && val.trim().equalsIgnoreCase("true"))
       	_enableReauthenticate = true;
   	
   	_targetInfoMap = _config_provider.getTargetInfo();

   	/* Add the backward compatible GSSUP mechanism in addition to whatever
    	 * has been specified. We always want to support it
    	 */
   	try
   	{
			addGSSUPMechanism();
   	}
   	catch (Exception e)
   	{
      		if (_logLevel >= 1)
				alert("Default GSSUP mechanism could not be initialized :"+e.getMessage());
         	
		throw new INTERNAL("Fail to create Default GSSUP : "+e.toString());
   	}
   

   	/* Load the targets from the contents of the configuration */

	/* for each target found in configuration replace the mechanism name
	 * with actual reference
	 */
	for (Iterator i=_targetInfoMap.entrySet().iterator(); i.hasNext(); )
	{
	 	Map.Entry entry = (Map.Entry)i.next();
	 	String realm      = (String)entry.getKey();
	 	TargetInfo target = (TargetInfo)entry.getValue();

	 	/* certificate login is not allowed as a configured realm */
	 	if (target.mechanismName.equalsIgnoreCase("Certificate"))
	 		throw new InitializationException("Login realm "+realm+" is configured "+
			      		"with the Certificate mechanism."+
						"This is not allowed.");

	 	target.mechanism = (AuthenticationMechanism)_authentication_mechanisms.get(target.mechanismName);
	 	if (target.mechanism == null)
			throw new InitializationException("Login realm "+realm+" configured with Unknown mechanism "
							  							+target.mechanismName);

			/* see if we want an adapter for this identity */
	 	if (target.adapterName != null)
	 		target.adapter = (IdentityAdapter)_identity_adapters.get(target.adapterName);
	 }

	 HashMap newTargetInfoMap = new HashMap();

	 /* recreate the target for this entry. This is done so that we can
	  * get a target with the configuration entry
	  * from jaas.conf embedded in it
	  */
	 for (Iterator i=_targetInfoMap.entrySet().iterator(); i.hasNext(); )
	 {
	 	Map.Entry entry = (Map.Entry)i.next();
	 	String realm      = (String)entry.getKey();
	 	TargetInfo target = (TargetInfo)entry.getValue();

		MechanismAdapter adapter = null;

		/* get the right adapter */
		if (target.adapter != null && target.adapter instanceof MechanismAdapter)
			adapter = (MechanismAdapter)target.adapter;
		else
			adapter = target.mechanism;

	   	/* get the target for this entry */
	   	Target t = adapter.getTarget(realm,_config.getAppConfigurationEntry(realm));
	   	target.target = t;
	    	newTargetInfoMap.put(t,target);
     }

     /* add the new targets to the target map */
     _targetInfoMap.putAll(newTargetInfoMap);
   }
   
   private static byte[] oidtobytes(String oid) throws IOException
    {
    	return ObjectIdentifier.oidtobytes(oid);
    }

    private static String oidfrombytes(byte[] oid) throws IOException
    {
    	return ObjectIdentifier.oidfrombytes(oid);
    }

   /* Adds the backward compatible GSSUP Mechanism to the services
    */
   public void addGSSUPMechanism()
   {
	  /* The GSSUP mechanism requires Target->target info & Ident.adpters maps
	   */
      Map au_map = constructAuthenticationMechanismMap(new HashMap(), _options);
      au_map.put("TargetInfo",_targetInfoMap);
      au_map.put("Adapters",_identity_adapters);
      au_map.put("defaultRealm",_defaultRealmName);

      AuthenticationMechanism m = new GSSUPAuthenticationMechanism();
      try
      {
         m.initialize("GSSUP",au_map);

         ObjectIdentifier oidObj = ObjectIdentifier.getObjectIdentifier(m.getOid());
         _authentication_mechanisms.put(oidObj, m);
         _authentication_mechanisms.put("GSSUP", m);

        /* Add the MechanismAdapters as IdentityAdapters. They can be used directly 
	 * too.
	 */
         _identity_adapters.put(oidObj, m);
         _identity_adapters.put("GSSUP",m);         
         return;
      }
      catch (Exception e)
      {
         if (_logLevel >= 1)
            alert("GSSUP Authentication mechanism  failed initialization, "+
                  "threw exception :"+e);

         throw new  INITIALIZE(e.getMessage());
      }
   }


   /**
    * Adds and initialize a new authentication mechanism to the services.
    * @param providerName the name of the mechanism implementation
    * @param provider the  provider
    * @param options the options configuration for the provider
    * @return the provider that was added
    */
   public AuthenticationMechanism addAuthenticationMechanism(String providerName,
                                                                AuthenticationMechanism provider,
                                                                Map options) throws InitializationException
   {
      if (providerName.equalsIgnoreCase("GSSUP"))
      {
         if (_logLevel >= 1)
            alert("Attempt to replace GSSUP mechanism is invalid");
         throw new INITIALIZE("Name cannot be GSSUP");
      }
      provider.initialize(providerName, constructAuthenticationMechanismMap(options, _options));

      try
      {
         ObjectIdentifier oidObj = ObjectIdentifier.getObjectIdentifier(provider.getOid());
         _authentication_mechanisms.put(oidObj, provider);
         _authentication_mechanisms.put(providerName, provider);
         if (_logLevel >= 6)
            _logger.info(null, "Authentication mechanism " + providerName +
                         " with oid " + oidObj + " added");
         /* Add the MechanismAdapters as IdentityAdapters. They can be used directly 
	 * too.
	 */
         _identity_adapters.put(oidObj,provider);
         _identity_adapters.put(providerName,provider);
         if (_logLevel >= 6)
            _logger.info(null, "Mechanism Adapter "+provider.getName()+
                         " with oid " + oidObj + " added");

         return provider;
      }
      catch (IOException e)
      {
         throw new InitializationException("Error initializing mechanism "+providerName+
                                           " : "+e.getMessage());
      }
   }


   /**
    * Adds and initializes a new Attributes Codec provider
    * @param providerName the name of the provider
    * @param provider the attributes codec provider
    * @param options the options configuration map for the provider
    * @return the provider that was added
    */
   public AttributesCodec addAttributesProvider(String providerName,
                                                    AttributesCodec provider,
                                                    Map options)
   {
      Map providerOptions = constructAttributesProviderMap(options, _options);

      try
      {
         provider.initialize(providerName,providerOptions);
      }
      catch (Exception e)
      {
         if (_logLevel >= 1)
            alert("AttributesCodec provider "+providerName+" failed initialization, "+
                  "threw exception :"+e.toString());

         throw new INITIALIZE(e.getMessage());
      }

      _attribute_codecs.add(provider);

      return provider;
   }


   /**
    * Adds an Identity Adapter to the system.
    * Replacing the GSSUP adapter is not allowed here.
    * @param providerName the name of the adapter
    * @param adapter an implementation of the IdentityAdapter
    * @param options the options configuration for the adapter
    * @return the adapter that was added
    */
   public IdentityAdapter addIdentityAdapter(String providerName,
                                                 IdentityAdapter adapter,
                                                 Map options)
   throws InitializationException, IOException
   {
      if (providerName.equalsIgnoreCase("GSSUP"))
      {
         if (_logLevel >= 1)
            alert("Attempt to replace GSSUP adapter is invalid");
         throw new INITIALIZE("Name cannot be GSSUP");
      }
      adapter.initialize(providerName,options);
      _identity_adapters.put(providerName,adapter);

      /* check if this is an MechanismAdapter. If it is register it with the oid
       * as well
       */
      if (adapter instanceof MechanismAdapter)
      {
         ObjectIdentifier oidObj = ObjectIdentifier.getObjectIdentifier(((MechanismAdapter)adapter).getOid());      
         _identity_adapters.put(oidObj,adapter);
      }
      return adapter;
   }


   /**
    * Set the Trust provider to use with this services instance
    * @param provider a trust provider implementation
    * @param options the options configuration for this provider
    * @return true once the provider was set
    */
   public boolean setTrustProvider(TrustProvider provider, Map options)
   {
      try
      {
         provider.initialize(constructTrustProviderMap(options, _options));
      }
      catch (InitializationException e)
      {
         if (_logLevel >= 1)
            alert("Trust provider failed initialization, threw exception ",e);
         throw new INITIALIZE(e.getMessage());
      }
      _trust_provider = provider;
      return true;
   }


   /**
    * Sets the JAAS configuration provider used by this services instance.
    * @param provider the JAAS configuration provider implementation
    * @param options the options configuration for this  provider
    * @return true once the provider was set
    */
   public boolean setConfigProvider(JAASConfigurationProvider provider, Map options)
   {
      Map providerOptions = constructConfigProviderMap(options);

      try
      {
         provider.initialize(providerOptions);
      }
      catch (Exception e)
      {
         if (_logLevel >= 1)
            alert("Config provider failed initialization,"+"threw exception "+e.getMessage(),e);
         throw new INITIALIZE(e.getMessage());
      }
      _config_provider = provider;
      return true;
   }

   /***************************************************************************
    * Privates
    **************************************************************************/

   private Map constructAuthenticationMechanismMap(Map options, Map global)
   {
      /* pass down basic stuff only */
      options.put("ORB",_orb);
      options.put("Logger",_logger);
      options.put("LogLevel",new Integer(_logLevel));

      return options;
   }


   private Map constructTrustProviderMap(Map options, Map global)
   {
      Map trustOptions = constructAuthenticationMechanismMap(options,global);

      /* For the trust provider we also pass down the default trust provider map
       * if one specified
       */
      Map pbeMap = (Map)global.get("defaultTrustProviderMap");
      if (pbeMap != null)
         trustOptions.put("defaultTrustProviderMap",pbeMap);
      return trustOptions;
   }

   private Map constructAttributesProviderMap(Map options, Map global)
   {
      return constructAuthenticationMechanismMap(options, global);
   }

   private Map constructConfigProviderMap(Map options)
   {
      Map configOptions = constructAuthenticationMechanismMap(new HashMap(), options);
      Object fName = options.get("JAASConfigPath");
      if (fName != null)
         configOptions.put("JAASConfigPath",fName);
      if (options.get("enableClientConfiguration") != null)
         configOptions.put("enableClientConfiguration","true");

      /* pass the JAAS configs too, if specified */
      fName = options.get("JAASConfigs");
      if (fName != null)
         configOptions.put("JAASConfigs",fName);

      return configOptions;
  }

  /* Return the BackCompat realm */ 
  private Target getBackCompatRealm()
  {
  	if (_defaultRealm != null)
  		return _defaultRealm;	

  	try
  	{
      	/* we want a specific Target instance returned here. Get it
		 * from the mechanism of the default realm
		 */
       	String targetName[] = new String[1];
      	AuthenticationMechanism m = getMechanismFromFormattedTarget(_defaultRealmName,
									 										targetName);
      	_defaultRealm = m.getTarget(targetName[0]);
      	return _defaultRealm;
     }
   	catch (Exception e)
   	{
      	e.printStackTrace();
      	throw new BAD_PARAM(e.getMessage());
   	}
  }

   /**
    * Get the exported name encoded target
    */
   private byte[] getEncodedTarget(Target target)
   {
      try
      {
         ObjectIdentifier oid = new DerInputStream(target.getOid()).getOID();
         GSSNTExportedNameImpl exported = new GSSNTExportedNameImpl(oid,target.getEncodedName());
         return exported.getEncoded();
      }
      catch (IOException e)
      {
         throw new IllegalArgumentException("Error parsing OID "+e.toString());
      }
   }


   private AuthenticationMechanism getMechanism(String mech)
   {
      for (Iterator i=_authentication_mechanisms.values().iterator(); i.hasNext(); )
      {
         AuthenticationMechanism s = (AuthenticationMechanism)i.next();
         if (s.getName().equals(mech))
            return s;
      }
      return null;
   }

   public void initPBE(PasswordBackEndOperations pbe)
   {
      if (pbe != null)
      {
      	_pbe = pbe;
      	/* Add the default realm as configured in the config file, so we
       		* can reauthenticate against it
       	*/
      	if (_config instanceof com.borland.security.provider.authn.Configuration)
      	{		
            com.borland.security.provider.authn.Configuration myConfig = 
            (com.borland.security.provider.authn.Configuration)_config;
            myConfig.addPBEConfiguration(_defaultRealmName);
            TargetInfo info =
            (TargetInfo)_config_provider.getTargetInfo().get(_defaultRealmName);
		
            info.mechanism =
            (AuthenticationMechanism)_authentication_mechanisms.get(info.mechanismName);
            if (info.adapterName != null)
               info.adapter = (IdentityAdapter)_identity_adapters.get(info.adapterName);
            info.target = getBackCompatRealm();
            _targetInfoMap.put(_defaultRealmName,info);
            _targetInfoMap.put(info.target,info);
      	}
      }
   }

   /***************************************************************************
    * User visible
    **************************************************************************/

   /**
    * Provide a list of Target objects available to login to
    * @return a list of targets
    */
   public List listAvailableTargets()
   {
      return new ArrayList(_identities.keySet());
   }
   /**
    * Provide a list of mechanisms
    */
   public List mechanisms()
   {
      ArrayList x = new ArrayList();
      for (Iterator i=_authentication_mechanisms.keySet().iterator(); i.hasNext();)
      {
         Object o = i.next();
         if (o instanceof String)
            x.add((String)o);
      }

      return x;
   }
   /**
    * Provide a list of realms
    */
   public List realms()
   {
      ArrayList x = new ArrayList();
      for (Iterator i=_targetInfoMap.keySet().iterator(); i.hasNext();)
      {
         Object o = i.next();
         if (o instanceof String)
            x.add((String)o);
      }

      return x;
   }

   /**
    * Dump a subject to the logger
    */
   public void dump(Subject s)
   {
      dump(s,_logger);
   }

   public static void dump(Subject s, SimpleLogger logger)
   {
      if (s == null)
      {
         logger.debug(" null subject ");
         return;
      }
         
      Set t = s.getPrincipals();

      logger.debug(" Principals = ");
      for (Iterator i=t.iterator(); i.hasNext(); )
      {
         logger.debug(i.next().toString());
      }
      logger.debug(" End of principals...");

      t = s.getPublicCredentials();
      logger.debug(" Public Credentials = ");
      for (Iterator i=t.iterator(); i.hasNext(); )
      {
         logger.debug(i.next().toString());
      }
      logger.debug(" End of public creds...");

      t = new PrivateCreds(s).get();
      logger.debug(" Private Credentials = ");
      for (Iterator i=t.iterator(); i.hasNext(); )
      {
         logger.debug(i.next().toString());
      }
      logger.debug(" End of private creds...");
   }
   
   /**
    * Add a subject who's identity will be used when running under an alias
    * @param alias is used to identity the subject instance
    * @param wallet is an object containing credential information for a login
    */
   public void addRunAsIdentity(String alias, Wallet wallet)
   {
    	Subject s = authenticate(wallet,LOGIN_REQUIRED,true);
    	if (s != null)
      	_runAsMap.put(alias,s);
   }
   /**
    * Add a subject who's identity will be used when running under an alias.
    * To get the Subject , it will try to authenticate with CallbackHandler
    * @param alias is used to identity the subject instance
    * @param target is used to identity authentication source
    * @param handler is an object containing credential information for a login
    */
   public void addRunAsIdentity(String alias,String target,CallbackHandler handler)
   {
   	Subject s = login(null,target,handler,true,LOGIN_REQUIRED);
   	if (s != null)
      	_runAsMap.put(alias,s);
   }
   /**
    * Remove the alias, so that it will not show up under run as identity
    * @param alias is used to identity the subject instance
    */
   public void removeRunAsIdentity(String alias)
   {
    	_runAsMap.remove(alias);
   }
   /**
    * Return the subject for the given RunAs alias.
    * @param alias is used to identity the subject instance
    * @return Subject accociated with the alias
    */
   public Subject getRunAsIdentity(String alias)
   {
   	return (Subject)_runAsMap.get(alias);
   }
   
   /** 
    * Return a list of all RunAs identities
    * @return List of Strings of RunAs identities
    */
   public List listRunAsIdentities()
   {
   	ArrayList list = new ArrayList();
   	list.addAll(_runAsMap.keySet());
   	return list;
   } 
   
   /**
    * Loads a given identity vault
    * @param stream the vault as an inputstream
    * @param password password to decrypt the vault (if encrypted)
    */
public void loadVault(InputStream stream, byte[] password, boolean transp)
   {
      try
      {
      	if (stream.available()==0)
            throw new BAD_PARAM("Vault has size 0");
      	ByteArrayOutputStream   ba = new ByteArrayOutputStream();
      	VaultGenerator          vg = new VaultGenerator(stream,password,ba);
            
         Any a = _codec.decode_value(ba.toByteArray(),VaultHelper.type());
         Vault vault = VaultHelper.extract(a);
         for (int i=0; i<vault.entries.length; i++)
         {
            VaultEntry entry = vault.entries[i];
            if (entry.tag == 0)
            {
               a = _codec.decode_value(entry.entry,SystemIdentityHelper.type());
               SystemIdentity sys = SystemIdentityHelper.extract(a);
               GSSTokenHolder holder = new GSSTokenHolder(sys.client_authn_token);
               Subject s = gss_accept_context(holder,false,LOGIN_OK,true);
               AuthenticationContext ctx = AuthenticationContext.get(s);
               
               /* Put the identity in the table */
               _identities.put(ctx.getTarget(),ctx);
            }
            else if (entry.tag == 1)
            {
               a = _codec.decode_value(entry.entry,RunAsIdentityHelper.type());
               RunAsIdentity runas = RunAsIdentityHelper.extract(a); 
               GSSTokenHolder holder = new GSSTokenHolder(runas.client_authn_token);
               Subject s = gss_accept_context(holder,!transp,LOGIN_REQUIRED,true);
               _runAsMap.put(runas.alias,s);
            }
            else
            {
               alert("Unknown Vault tag..."+entry.tag);
            }
         }            
      }
      catch (FormatMismatch e)
      {
         throw new BAD_PARAM("Codec format mismatch error");
      }
      catch (TypeMismatch e)
      {
         throw new BAD_PARAM("Codec type mismatch error");
      }
      catch (NoSuchAlgorithmException e)
      {
         throw new BAD_PARAM("Vault login requires JCE."+
                             " Please install a JCE mechanism");
      }            
      catch (IOException e)
      {
         throw new BAD_PARAM("Error reading vault "+e.getMessage());
      }
      catch (GeneralSecurityException e)
      {
         throw new NO_PERMISSION("Error reading vault"+e.getMessage());
      }
   }

   /**
    * Explicitely login to the authentication mechanism identified by target
    * @param target the target to authenticate to
    * @param handler a callback handler, may be null
    */
public void login(String target, CallbackHandler handler)
   {
      AuthenticationContext ctx =
      AuthenticationContext.get(login(null,target,handler,true,LOGIN_OK));

      AuthenticationContext userCtx =(AuthenticationContext)_identities.get(ctx.getTarget());

      if (userCtx == null)
         _identities.put(ctx.getTarget(),ctx);
      else
         throw new NO_PERMISSION("Already logged into "+userCtx.getTarget()+
                                 ". Please logout before logging in again");
   }
   
   /**
    * Explicitely login to the authentication mechanism identified by the wallet's target
    * @param wallet credentials store for this target
    */
   public void login(Wallet wallet)
   {
      AuthenticationContext ctx =
      AuthenticationContext.get(authenticate(wallet,LOGIN_OK,false));
      AuthenticationContext userCtx =(AuthenticationContext)_identities.get(ctx.getTarget());

      if (userCtx == null)
         _identities.put(ctx.getTarget(),ctx);
      else
         throw new NO_PERMISSION("Already logged into "+userCtx.getTarget()+
                                 ". Please logout before logging in again");
   }
   /**
    * Explicitely logoff from all authenticated mechanisms
    */
   public void logout() 
   {
      for (Iterator i=_identities.entrySet().iterator(); i.hasNext(); )
      {
         Map.Entry e = (Map.Entry)i.next();
         AuthenticationContext ctx = (AuthenticationContext)e.getValue();
         if (ctx.getLoginContext() != null)
         {
            try
            {
               ctx.getLoginContext().logout();
            }
            catch (LoginException ex)
            {
               throw new NO_PERMISSION("An exception occurred logging out [Target: "+
                  ctx.getTarget()+
                                       "] "+ex.getMessage());
            }
         }
         if (!ctx.isDestroyed())
         		ctx.destroy();
      }

      _identities.clear();
   }
   /**
    * Explicitely logoff from authenticated mechanism identified by target
    * @param target is the target name to logoff from
    */
   public void logout(String target)
   {
      Target t = getTarget(target);
      AuthenticationContext ctx = (AuthenticationContext)_identities.get(t);
      if (ctx == null)
         return;

      if (ctx.getLoginContext() != null)
      {
         try
         {
            ctx.getLoginContext().logout();
         }
         catch (LoginException e)
         {
            throw new NO_PERMISSION("An exception occurred logging out [Realm: "+
                                    target+"] "+e.getMessage());
         }
      }
      
      if (!ctx.isDestroyed())
      	ctx.destroy();
      
      _identities.remove(t);
   }

   /**
    * Returns true if Identity context is set
    */
   public boolean hasIdentity() 
   {
      return (_identities.size() > 0 || (_enableReactiveLogin &&
                                         _context.getCallbackHandler() != null));
   }


   public  Subject authenticate(Wallet w)
   {
      return authenticate(w,LOGIN_REQUIRED,false);
   }


   private Subject login(Subject s, String target,CallbackHandler handler,boolean useVault,
                     short mode)
   {
      try
      {
      	if (target == null)
      		throw new NO_PERMISSION("Invalid target "+"<null>");
      		
         /* these will probably get filled in reverse order */
         IdentityAdapter u = null;
         AuthenticationMechanism  m = null;
         Target                t = null;
         String realm = target;

         /* see if it exists by realm */
        
         TargetInfo targetInfo = (TargetInfo)_targetInfoMap.get(realm);

	      m = (targetInfo != null) ? targetInfo.mechanism : null;
	      u = (targetInfo != null) ? targetInfo.adapter   : null;

	      /* we didnt find by realm...find by target */
	      if (targetInfo == null)
	      {
            String targetName[] = new String[1];
            targetName[0] = null;

	         /* see if it exists by target */
	         m =  getMechanismFromFormattedTarget(target,targetName);
	         if (m == null)
		 			throw new NO_PERMISSION("Invalid Target "+target);

	         /* get the actual target */
	         t = m.getTarget(targetName[0]);

	         /* attempt to see if it corresponds to anything */
	         targetInfo = (TargetInfo)_targetInfoMap.get(t);

	         /* no, we need to find a realm & also set the target */
	         if (targetInfo == null)
	         {
	          	realm = t.getName();
            	/* we dont attempt to find a matching CertificateType
             	 * realm (if any). so find the realm by entry
             	 */
            if (m != _x509cert_adapter)
               targetInfo = (TargetInfo)_targetInfoMap.get(realm);
            }
            else
            {
            	/* get realm name from target Info */
               realm = targetInfo.realm;
            }
         }
         /* we need to initialize an instance of this info */
         else
         {
            /* the target should be initialized in this target */
            t = targetInfo.target;
         }

         /* we are only collecting credentials */
         if (mode == LOGIN_NOT_REQUIRED)
         {
         	if (s == null)
            	throw new  INTERNAL("No subject and login is not required!!");
         	else
         	{
         		AuthenticationContext.add(
               	s,
               	(u != null) ? u : m,
               	m,
               	t,
               	false // does not use the vault
         		);
         		
         		
         		return s;
         	}
         }

         /* Special case for the back compat adapters
          */
         if (targetInfo == null)
         {
            if (mode == LOGIN_REQUIRED && m != _x509cert_adapter)
               throw new NO_PERMISSION("Invalid Target "+target);

            if (s == null)
            {
               /* acquire the credentials through the mechanism */
               s =  m.acquireCredentials(t,handler);

               if (s == null)
               {
                  throw new NO_PERMISSION("Failed to acquire credentials for target ["+
                                          target+"], please double check your input!");
               }

            	/* store the new adapter in the identities */
            	AuthenticationContext.add(
               	s,
               	(u != null) ? u : m,
               	m,
               	t,
               	true // this uses a vault
            	);
            }
            else
            {
            	AuthenticationContext.add(
               	s,
               	(u != null) ? u : m,
               	m,
               	t,
               	false // does not use the vault
            	);
            }
            return s;
         }
         else
         {
            /* more check with JAAS */
            if (targetInfo.mechanism != m)
               throw new NO_PERMISSION("Mechanism from Configuration and specified Target conflict");

            u = targetInfo.adapter;
            m = targetInfo.mechanism;

            /* create a subject if none was given, and pass the password
             * backend for the default realm
             */
            if (s == null)
               s = new Subject();
					
			
				if (realm.equals(getDefaultRealm().getName()) && _pbe != null)
					new PrivateCreds(s).get().add(_pbe);
					
				/* hack to pass specific targets to the modules */
            s.getPublicCredentials().add(t);
            try
            {
               LoginContext lc = getLoginContext(_config,realm,s,handler);
               lc.login();

               AuthenticationContext.add(
                 	lc,
                 	(u != null) ? u : m,
                 	m,
                 	t,
                 	useVault
               );

               return lc.getSubject();
            }
            finally
            {
               s.getPublicCredentials().remove(t);
            }
         }
      }
      catch (FailedLoginException lo)
      {
         throw new  NO_PERMISSION("Login failed "+lo.getMessage());
      }
      catch (LoginException lo)
      {
         throw new NO_PERMISSION("Exception during login"+lo.getMessage());
      }
   }
   
   private Target getTarget(String targetString)
   {
      /* does not exist in the case of gssup */
      String mech = "GSSUP";
      String targetName;

      int index = targetString.indexOf("#");
      if (index == -1)
      {
         TargetInfo ti = (TargetInfo)_targetInfoMap.get(targetString);
         if (ti != null)
            return ti.target;

         targetName = targetString;
      }
      else
      {
         /* mechanism#name. Get the actual mechanism name */
         mech = targetString.substring(0,index);
         targetName = targetString.substring(index+1);
      }

      AuthenticationMechanism m = (AuthenticationMechanism)_authentication_mechanisms.get(mech);
      if (m == null)
         throw new BAD_PARAM("Invalid target "+targetString);
      return m.getTarget(targetName);
   }


   /* this function returns the Mechanism Object found by the corresponding
    * mechanism#target formatted target
    */
   private AuthenticationMechanism getMechanismFromFormattedTarget(String targetString,
                                                                      String targetName[])
   {
      /* does not exist in the case of gssup */
      String mech = "GSSUP";

      int index = targetString.indexOf("#");
      targetName[0] = targetString;

      if (index == -1)
      {
         TargetInfo ti = (TargetInfo)_targetInfoMap.get(targetString);
         if (ti != null)
         {
            mech = ti.mechanismName;
         }
      }
      else
      {
         /* mechanism#name. Get the actual mechanism name */
         mech = targetString.substring(0,index);
         targetName[0] = targetString.substring(index+1);
      }

      /* we expect mech to be valid */
      return (AuthenticationMechanism)_authentication_mechanisms.get(mech);
   }

   /**
    * Return anonymous subject
    */
   public Subject getAnonymous()
   {
      try
      {
         if (_anonymous != null)
            return _anonymous;

         Subject s = new Subject();
         _anon_adapter.importIdentity(s,null);

         /* for importing identities we'll use the anonymous adapter */
         AuthenticationContext.add(s,_anon_adapter);

         _anonymous = s;

         return _anonymous;

      }

      catch (Exception e)
      {
         throw new INTERNAL( "Unable to create anonymous identity "+e.getMessage());
      }
   }

   /**
    * Get the Subject instance for a given target name
    * @param targetName is the unique name of this mechanism instance
    */
   public Subject getSubject(String targetName) throws NoCredentialsException
   {
      return getSubject(getTarget(targetName));
   }
   
   /**
    * Get the Subject instance for a given target
    * @param target is the target of this mechanism instance
    */
   public Subject getSubject(Target target) throws NoCredentialsException
   {
      AuthenticationContext ctx=(AuthenticationContext)_identities.get(target);
      if (ctx == null)
         throw new NoCredentialsException("No subject found for target "+target.getName());

      return ctx.getSubject();
   }

   /**
    * Get a Realm specific principal identifying this subject instance
    */
   public Principal getPrincipal(Subject s)
   {
      AuthenticationContext ctx = AuthenticationContext.get(s);
      if (ctx == null)
         throw new IllegalArgumentException("Invalid Subject");
      return ctx.getAdapter().getPrincipal(s);
   }

   /**
    * Get a generic principal identifying this subject instance
    */
   public Principal getWrappedPrincipal(Subject s)
   {
      return new WrappedPrincipal(s);
   }

   /**
    * Get the subject instance for the given WrappedPrincipal
    */
   public Subject getSubjectFromWrappedPrincipal(Principal p)
   {
      if (p instanceof WrappedPrincipal)
         return ((WrappedPrincipal)p).getSubject();

      throw new IllegalArgumentException("Unrecognized Principal");
   }

   /**
    * Authenticate this Wallet and return a subject instance
    * @param c a Wallet containing credentials for this mechanism
    * @returns a Subject instance
    */
   private Subject authenticate(Wallet c, short login_mode, boolean use_vault)
   {
      if (c == null)
         throw new NO_PERMISSION("Invalid wallet "+c);

      Subject s = new Subject();
      try
      {
         c.populateSubject(s);
      }
      catch (Exception e)
      {
         throw new  NO_PERMISSION("Wallet "+c+" raised exception :"+
                                  e.getMessage()+" while populating Subject");

      }
      return login(s,c.getTarget(),_handler,use_vault,login_mode);
   }



   /**** Used by GSS *****/

   /**
    * Provides the GSS_Bind_AS_Contexts tagged components for all the
    * configured targets. This is a map with key = realm name
    * and value = GSS binding
    * information for that target. This object can be exported in a IOR profile
    */
   public Map get_ASContexts()
   {
      Map opaque = new HashMap();
      for (Iterator iter=_targetInfoMap.entrySet().iterator(); iter.hasNext(); )
      {
         Map.Entry entry = (Map.Entry)iter.next();
         /* Ignore entries by realm name(String), only extract entries by Target instance
          */
         Object o = entry.getKey();
         if (!(o instanceof Target))
            continue;

         Target target      = (Target)o;
         TargetInfo ti = (TargetInfo)entry.getValue();
         if (ti != null)
         {
            try
            {
               AS_ContextSec ctx  = new AS_ContextSec(
                  (short)64,
                  (short)0,
                  oidtobytes(ti.mechanism.getOid()),
                  getEncodedTarget(target)
               );

               ASMechValue impl =  new ASMechImpl(ctx);

               opaque.put(ti.realm,impl);
            }
            catch (Exception e)
            {
               /* leave entry out */
            }

         }
      }
      return opaque;
   }

   /**
    * Provide the GSS Context tagged component.
    * This object can be exported in an IOR profile as the tagged component
    * TAG_CSI_ALT_AS
    */
   public ASMechValue get_EmptyASContext()
   {
      return new ASMechImpl(
         new AS_ContextSec((short)0,(short)0,new byte[0],new byte[0])
      );
   }


   /**
    * Provide a list of SAS context tagged components for the contexts
    * available locally. The list holds a single element which
    * includes the privilege authorities of the installed attribute codecs
    * and the supported naming mechanisms.
    */
   public ArrayList get_SASContexts()
   {
      ArrayList result = new ArrayList();
      
      /* determine if delegation is supported based on
       * the installed attribute codecs. If any of them support it
       * then we enable it in options
       */
      short options  = 0;
      boolean canDelegate = false;
      
      /* identity privilege service list and its authorities */
      ArrayList privileges = new ArrayList();
      
      AttributesCodec attributes[] = (AttributesCodec[])_attribute_codecs.toArray(new AttributesCodec[0]);
      for (int i=0; i<attributes.length; i++)
      {
         AttributesCodec codec = attributes[i];
         ServiceConfiguration p[] = codec.getPrivilegeAuthorities();
         
         if (p != null)
         {
            for (int j=0; j<p.length; j++)
               privileges.add(p[j]);
            
            if (codec.supportsClientDelegation())
               canDelegate = true;
         }
      }
      ServiceConfiguration  privilegeService[]
      = (ServiceConfiguration[])privileges.toArray(new ServiceConfiguration[0]);
      if (privilegeService == null)  
         privilegeService = new ServiceConfiguration[0];
      
      /* identify the options */
      if (canDelegate)
         options |= 0x800;
      
      
      /* determine the different naming mechanisms supported */
      Iterator itr = _identity_adapters.values().iterator();
      Set oids     = new HashSet();
      while (itr.hasNext())
      {
         IdentityAdapter adapter = (IdentityAdapter)itr.next();
         if (adapter instanceof MechanismAdapter && adapter != _x509cert_adapter) 
         {
            /* x509 is really not a 'real' naming adapter */
            oids.add(((MechanismAdapter)adapter).getOid());
         }
      }
      
      Vector supportedNames = new Vector();
      itr = oids.iterator();
      int index =0;
      while (itr.hasNext())
      {
         try
         {
            supportedNames.add(oidtobytes((String)itr.next()));
         }
         catch (java.io.IOException e)
         {
            /* ignore */
         }
         index++;
      }
      
      
      /* supported epast flags */
      int epast_flags = 15;
   
      /* Add one for the Contexts binding */
      result.add(new SASMechImpl(new SAS_ContextSec(
         (short)(options|0x400),(short)0,privilegeService,
         (byte[][])supportedNames.toArray(new byte[supportedNames.size()][]),epast_flags)));
      
      return result;
   }
   
   /**
    * Provide the empty SAS_ContextSec component. This object can be
    * exported in an IOR profile as the tagged component TAG_CSI_ALT_SAS
    */
   public SASMechValue get_EmptySASContext()
   {
      return new SASMechImpl(
         new SAS_ContextSec((short)0,(short)0,new ServiceConfiguration[0],new byte[0][0],0)
      );
   }
   
   /**
    * Implements the TokenReceiver interface
    */
   /**
    * Import an Identity Token into a Subject based on the token type.
    * This method will return null in the case of ITTAbsent.
    * An unsupported token type raises an INTERNAL exception.
    */
   public Subject gss_import_identity(IdentityToken x)
   {
      IdentityAdapter adapter = null;
      MechanismAdapter mechadapter = null;
      Subject s = null;

      switch (x.discriminator())
      {
            /* No identity present */
         case 0:
            return null;
            /* distinguished name */
         case 8:
            adapter = _dn_adapter;
            break;
            /* anonymous */
         case 1:
            adapter = _anon_adapter;
            break;
            /* X509 certificate chain */
         case 4:
            /* use the default cert adapter for now */
            adapter = _x509cert_adapter;
            break;
            /* principal name */
         case 2:
         {
            
            /* Format is ExportedName. Extract the value and retrieve
             * the oid & target. Then use this to find a mechanism adapter
             */
            try
            {           
               byte[] exported = GSS_NT_ExportedNameHelper.extract(
                  _codec.decode_value(x.principal_name(),GSS_NT_ExportedNameHelper.type())
               );
               
               GSSNTExportedNameImpl exportedNameImpl =
               new GSSNTExportedNameImpl(exported);
               
               /* get the mechanism adapter */
               adapter = (IdentityAdapter)_identity_adapters.get(exportedNameImpl.getMechOID());
               
               if (adapter == null)
                  throw new INTERNAL("Unable to import Identity token "+
                                     "ITTPrincipalName. No known Identity adapter for "+
                                     exportedNameImpl.getMechOID());
               
            }
            catch (Exception e)
            {
               throw new INTERNAL("Failed to extract IdentityToken information "+
                                  "for ITTPrincipalName : "+e.toString());
               
            }               
            break;
         }
         default:
            throw new INTERNAL("Unsupported identity extension");         
      }
      
      try
      {
         s = new Subject();
         
         if (adapter == null)
            throw new INTERNAL("Unable to import Identity token "+x);
         
         try
         {
            adapter.importIdentity(s,x);
         }
         catch (NoCredentialsException e)
         {
            throw new INTERNAL("Unable to import Identity token "+x);         
         }
         
         /* associate the imported subject with its adapter */
         
         AuthenticationContext.add(s,adapter);
         return s;
      }
      catch (Exception e)
      {
         throw new INTERNAL("Unable to import Identity token "+x);
      }
   }
   
   
   /**
    * Export an Identity Token for a given Subject.
    * Also validate if the Remote side supports the underlying token type.
    *
    * If the remote side does not support the exact identity type, then the identity will
    * be converted to an anonymous identity. If the remote side does not support anonymous identity
    * either, the invocation will fail with an INTERNAL exception.
    * For a principal name token, if the remote side does not support the naming mechanism
    * of the adapter, we fall back to the steps above.
    *
    * @param s the subject whose identity is exported
    * @param info the mechanism information of the remote side
    */
   public IdentityToken  gss_export_identity(Subject s, TargetMechInfo info)
   {
      MechanismAdapter cachedAdapter = null, newMechAdapter = null;
      if (s == null)
      {
         IdentityToken token = new IdentityToken();
         token.absent(true);
         return token;
      }
      
      AuthenticationContext ctx = AuthenticationContext.get(s);
      IdentityAdapter adapter = ctx.getAdapter();
      if (adapter == null)
      {
      	adapter = ctx.getAuthenticationMechanism();
      	if (adapter == null)
			  throw new INTERNAL("Fail to create identity token : Invalid MechanismAdapter for Subject");
      }
      
      Principal accountName = adapter.getPrincipal(s);
            
      try
      {
         IdentityToken token = adapter.exportIdentity(s);
         if (token == null)
         {
            /* if token is null, we send anonymous */
            IdentityToken anon = new IdentityToken();
            anon.anonymous(true);
            return anon;
         }
         
         /* validate if the remote side supports it */
         int discType = token.discriminator();
         boolean ok = true;
         
         /* 1 is the anonymous identity type */
         boolean supposedToDoAnon = info.supportsIdentityType(1);
         if (!info.supportsIdentityType(discType))
            ok = false;
         
         if (!ok)
         {
            if (supposedToDoAnon)
            {
               /* identity type not supported, we send anonymous */
               IdentityToken anon = new IdentityToken();
               anon.anonymous(true);
               return anon;
            }
            throw new INTERNAL("Unable to assert identity "+accountName.getName()+
               ":Target does not support caller's "+
               "identity type ");
         }
         
         
         /* 2 is the principal name identity type */
         if (discType != 2)
            return token;
         
         /* the remote does support the identity but does it support the 
          * mechanism and target name
          */
         
         if (!(adapter instanceof MechanismAdapter))
            throw new INTERNAL("Fail to create identity token : Adapter not a mechanism adapter");
         
         MechanismAdapter m = (MechanismAdapter)adapter;
         
         try
         {
            if (info.supportsNamingMech(ObjectIdentifier.oidtobytes(m.getOid())))
               return token;
            
            if (!supposedToDoAnon)
               throw new INTERNAL("Unable to assert identity "+accountName.getName()+
                  ":Target does not support caller's "+
                  "identity type ");
            /* the final anonymous token */
            IdentityToken anon = new IdentityToken();
            anon.anonymous(true);
            return anon;
         }
         catch (Exception e)
         {
            throw new INTERNAL("Fail to create identity token : Invalid Adapter OID "+m.getOid());
         }
      }
      catch (Exception e)
      {
         throw new INTERNAL("Fail to create identity token : "+e.getMessage());               
      }
   }
   
   /**
    * Import a Target. Resolve the local Target represented by
    * the given ASMechImpl, or null if none can be found.
    */
   public Target gss_import_target(ASMechValue target)
   {
      if (target == null)
         return null;
      
      ASMechImpl mechImpl = (ASMechImpl)target;
      
      ObjectIdentifier oidObject = mechImpl.getMechOID();
      AuthenticationMechanism mechanism = null;
      
      try
      {
         if (_authentication_mechanisms != null)
            mechanism =
               (AuthenticationMechanism)_authentication_mechanisms.get(oidObject);
         if (mechanism == null)
            return null;
         
         Target t = null;
         t =  mechanism.getTarget(((GSSNTExportedNameImpl)mechImpl.target_name()).getEncoded());

         /* check if target is valid */
         return verifyTarget(t, mechanism);
      }
      catch (Exception e)
      {
         return null;
      }
   }
   
   private Target verifyTarget(Target target, AuthenticationMechanism mechanism)
   {     
      TargetInfo ti = (TargetInfo)_targetInfoMap.get(target);

      if (ti != null && mechanism != ti.mechanism)
         throw new IllegalArgumentException("Target "+target+"'s mechanism does not match local mechanism"+
               							    "associated with this target");

      return target;
   }
 
 
   
   /**
    * Get the authenticator already established for the given target, or null
    * if there is none.
    */
   public Object get_usable_authenticator(Target target)
   {
      if (target == null)
         throw new BAD_PARAM("Invalid target "+target);
      
      AuthenticationContext context = (AuthenticationContext)_identities.get(target);

      return (Object)context;
   }   	
   	

   /**
    * Acquire authenticator (CSI v2). This method gets called when the target wants an additional
    * identity (targetname+mechanism) or when a reactive login is to occur. Attempt to proceed
    * with the authentication process and return the new context, or null on failure
    */
   public Object acquire_authenticator(Map targets, CallbackHandler handler)
   {
      if (!_enableReactiveLogin || handler == null)
         return null;

      try
      {
         CallbackHandler newHandler = null;
         Target t = (Target)DataCollection.selectRealm(targets.keySet(),handler);

         ArrayList list = (ArrayList)targets.get(t);
         if (list == null)
            return null;

         TargetInfo ti = (TargetInfo)_targetInfoMap.get(t);

         ArrayList movedItems = new ArrayList();

         String oid = null;
         if (ti != null)
            oid = ti.mechanism.getOid();
         else
         {
            oid = ((TargetMechInfo)list.get(0)).getMechanismOID();
         }

         for (Iterator i=list.iterator(); i.hasNext(); )
         {
            TargetMechInfo mi = (TargetMechInfo)i.next();
            if (mi.getMechanismOID().equals(oid))
            {
               movedItems.add(mi);
            }
         }

         Object mechOid = ((TargetMechInfo)movedItems.get(0)).getMechOID();

         AuthenticationMechanism m = (AuthenticationMechanism)_authentication_mechanisms.get(mechOid);
         AuthenticationContext ctx = null;         

         Subject s = m.acquireCredentials(t,handler);
         if (s == null)
            return null;

         if (ti != null)
         {
            LoginContext lc = getLoginContext(_config,ti.realm,s,handler);
            lc.login();
            ctx = AuthenticationContext.add(lc,(ti.adapter != null) ? ti.adapter : m,m,t,true);
         }
         else
            ctx = AuthenticationContext.add(s,m,m,t,false);

         /* update the index in the TargetMechInfo */
         Iterator i = movedItems.iterator();
         while (i.hasNext())
         {
            TargetMechInfo mi = (TargetMechInfo)i.next();
            mi.setAuthContext(ctx);
         }
         list.clear();
         list.addAll(movedItems);

         _identities.put(t,AuthenticationContext.get(s));     
         return (Object)ctx;      
      }
      catch (Exception e)
      {
         return null;
      }
   }

   /**
    * Return the target for this authenticator. 
    */
   public Target get_target(Object authenticator)
   {
      if (authenticator == Boolean.FALSE)
         return null;

      return ((AuthenticationContext)authenticator).getTarget();
   }   	
   
   /**
    * This method is invoked by the CSIv2 interceptor to generate the Authentication
    * Token to pass during the client context establishment. It will generate an Authentication
    * Token (i.e bytes) from this authenticator
    */
   public byte[] gss_init_context(Object authInfo)
   {

      if (authInfo == Boolean.FALSE)
         return new byte[0];
         
      AuthenticationContext ctx = (AuthenticationContext)authInfo;

      try
      {
         /* retrieve the authentication token from the mechanism */
         AuthenticationMechanism mech = null;
         byte[] mechoid = null, token = null, authenticationToken = null;

         mech = ctx.getAuthenticationMechanism();
         token = mech.createInitContext(ctx.getSubject());
         mechoid = ctx.getMechOid();
         authenticationToken = new byte[mechoid.length+token.length];

         System.arraycopy(mechoid,0,authenticationToken,0,mechoid.length);
         System.arraycopy(token,0,authenticationToken,mechoid.length,token.length);
 
         /* wrap the mechanism oid and token in the GSS token framing */
         return makeAuthnToken(authenticationToken);         
      }
      catch (Exception e)
      {
         e.printStackTrace();   
         throw new INTERNAL("gss_init_context failed "+e.getMessage());      
      }
   }
   
   

   /**
    * Get the authentication contexts held in the subject's private credentials
    */
   
   private Set getAuthenticationContexts(Subject s)
   {
   	return new PrivateCreds(s,AuthenticationContext.class).get();
   }
   
   private byte[] makeAuthnToken(byte[] evidenceToken)
   {
      byte[] result;
      
      int lenSize;   // length of length field
      
      if (evidenceToken.length < 128)
         lenSize = 0; // length 1..127 store length in 1 byte
      else if (evidenceToken.length < 256)
         lenSize = 1; // length 128..255 store length in 1+1 bytes
      else if (evidenceToken.length < 65536)
         lenSize = 2; // length 256..65535 store length in 1+2 bytes
      else if (evidenceToken.length < 16777216)
         lenSize = 3; // length 65536..2^24 store length in 1+3 bytes
      else
         lenSize = 4; // length >= 2^24 store length in 1+4 bytes
      
      
      int i=0, index=0;
      
      result = new byte[2 + lenSize + evidenceToken.length];
      
      // Token: Tag 0x60
      result[index++] = 0x60;
      
      // Length of token
      if (lenSize == 0)
         result[index++] = (byte) evidenceToken.length;
      else
      {
         result[index++] = (byte) (0x80 | lenSize);
         switch (lenSize)
         {
            case 4:
               result[index++] = (byte) ((evidenceToken.length >> 24) & 0xff);
            case 3:
               result[index++] = (byte) ((evidenceToken.length >> 16) & 0xff);
            case 2:
               result[index++] = (byte) ((evidenceToken.length >> 8) & 0xff);
               result[index++] = (byte) (evidenceToken.length & 0xff);
               break;
            case 1:
               result[index++] = (byte) (evidenceToken.length & 0xff);
               break;
            default:
         }
      }
      
      // Add the evidence token
      
      System.arraycopy(evidenceToken, 0, result, index, evidenceToken.length);
      
      return result;
   }    

public Object process_context_error(Object authInfo, ContextError error, CallbackHandler handler) 
   {
      if (authInfo == Boolean.FALSE)
         return null;
         
      AuthenticationContext ctx = (AuthenticationContext)authInfo;
      if (error.major_status == 1 &&
            error.minor_status == 1447174401)
         return null;

      Target t = ctx.getTarget();
      AuthenticationMechanism mechanism = ctx.getAuthenticationMechanism();
      IdentityAdapter adapter = ctx.getAdapter();

      /* Backup the subject, it may be needed for further use */
      Subject backup = backup_subject(ctx.getSubject());
      Subject s = mechanism.processErrorContext(ctx.getSubject(),error.error_token,handler);

      if (s == null)
      {
         ctx.setSubject(backup);
         return null;
      }
      else
      {
         /* we need to delete current context, its bugged now */
         gss_delete_context(authInfo,error,handler);

         /* add the new subject to our list */
         TargetInfo ti = (TargetInfo)_targetInfoMap.get(t);
         if (ti != null && ti.realm != null)
            login(s,ti.realm,null,false,LOGIN_REQUIRED);
         else
            AuthenticationContext.add(s,adapter,mechanism,t,false);
         AuthenticationContext n = AuthenticationContext.get(s);
         _identities.put(t,n);
         return n;
      }
   }

   private Subject backup_subject(Subject sub)
   {
      Set    privs =  new PrivateCreds(sub,Object.class).get();
      Set    backup = new HashSet();
      Set    publicc = null;
      Set    privatec = null;

      for (Iterator it=privs.iterator(); it.hasNext(); )
      {
         Object o = it.next();
         if (o instanceof PasswordCredential)
         {
            PasswordCredential pc = (PasswordCredential)o;
            PasswordCredential c = new PasswordCredential(
               pc.username(),
               pc.password(),
               pc.target()
            );
            backup.add(c);
         }
         else
         {
            backup.add(o);
         }
      } 

      Subject newsub = new Subject(false,
                     sub.getPrincipals(Principal.class),
                     sub.getPublicCredentials(Object.class),
                     backup);

      return newsub;
   }

   
      
   /*
    * Delete the context and destroy its private credentials
    */
   public void gss_delete_context(Object authInfo, ContextError error, CallbackHandler handler)
   {
      if (authInfo == Boolean.FALSE)
         return;
         
      AuthenticationContext ctx = (AuthenticationContext)authInfo;
      ctx.getAuthenticationMechanism().deleteIdentity(ctx.getSubject());
      ctx.getAuthenticationMechanism().destroyPrivateCredentials(ctx.getSubject());
      ctx.destroy();
      _identities.remove(ctx.getTarget());
   }
   
   /**
    * This method is invoked with the final context token from the target
    * to wrap up the client context establishment.
    */
   public void gss_complete_context(Object authInfo, byte[] context_token)
   {
      if (authInfo == Boolean.FALSE)
         return;
         
      AuthenticationContext ctx = (AuthenticationContext)authInfo;
      ctx.getAuthenticationMechanism().processFinalContext(ctx.getSubject(),context_token);
   }

   /*
    * extract the authentication token from the wrapped token
    *   - tag MUST be 0x60
    *   - length is in short or long form
    */
   private byte[] getAuthnToken(byte[] wrappedToken) throws LoginException
   {
      int index = 0;

      if (wrappedToken.length < 2)
         throw new LoginException("Invalid evidence, bad token format");

      // Check the tag.
      if (wrappedToken[index++] != 0x60)
         throw new LoginException("Invalid evidence, bad token format");

      // Verify the length
      int octets = 0, length = 0;
      short octet = wrappedToken[index++];
      if ((octet & 0x80) == 0x00)
      {
         // Short form
         length = octet;
         octets = 0;
      }
      else
      {
         // Long form
         octets = octet & 0x7f;
         if (octets > 4 || octets > wrappedToken.length - index)
            throw new LoginException("Invalid evidence, bad token length");
      }

      // Loop and build
      // (Never overflow 32-bits, we don't support tokens that big)
      while (octets > 0)
      {
         length = (length << 8) + (wrappedToken[index++] & 0xff);
         octets--;
      }

      if (length < 0 || length > wrappedToken.length - index)
         throw new LoginException("Invalid evidence, bad token length");

      // Actual start of the token

      byte[] result = new byte[length];
      System.arraycopy(wrappedToken, index, result, 0, result.length);
      return result;
   }

   /**
    * import the authentication info as a Subject instance
    */
   public Subject importIdentity(Wallet wallet)
   {
      return authenticate(wallet,LOGIN_NOT_REQUIRED,false);
   }

   /**
    * Extract the privileges (if any) associated with this Subject instance
    */
   public Privileges getPrivileges(Subject subject)
   {
      if (subject != null)
      {
         AuthenticationContext ctx = AuthenticationContext.get(subject);
         if (ctx != null)
            return ctx.getAdapter().getPrivileges(subject);
      }
      return  null;
   }

   /**
    * Get the authenticated Subject from the context 
    */
   public Subject getAuthenticatedSubject(Object ctx)
   {
      return ((AuthenticationContext)ctx).getSubject(); 
   }

    /**
    * This method is called from the server side on context establishment.
    * It gets the principal and stores the data in the subject instance
    * Source Caller : EPAST, TokenReceiver
    */
   public Subject gss_accept_context(GSSTokenHolder tokenHolder) throws LoginException, IOException
   {
      return gss_accept_context(tokenHolder,true,LOGIN_REQUIRED,false);
   }

   
   private Subject gss_accept_context(GSSTokenHolder tokenHolder,
      boolean transp,
                     short mode, boolean use_vault) throws LoginException, IOException
   {
      Object security_name_token = null;
      AuthenticationMechanism mech = null;
      boolean requiresSecondLeg = false;

      if (tokenHolder == null || tokenHolder.value.length == 0)
         return getAnonymous();

      /* Get the token from the wrapped token */
      byte[] authnToken = getAuthnToken(tokenHolder.value);

      /* Find the mechanism this OID corresponds to. The
       * security_name_token is prefixed with the oid's byte encoding.
       */
      DerInputStream in = new DerInputStream(authnToken);

      ObjectIdentifier oid = in.getOID();
      byte[] encodedOid = oid.toBytes();

      mech = (AuthenticationMechanism)_authentication_mechanisms.get(oid);
      if (mech == null)
         throw new LoginException("Unknown mechanism "+oid.toString());
      
      /* create the security name token from the bytes left in the stream */
      security_name_token = new byte[in.available()];
      in.buffer.read((byte[])security_name_token,0,((byte[])security_name_token).length);
      Subject s = new Subject();
      Target target = mech.processInitContext(s,(byte[])security_name_token);

      /* The target is now valid (meaning correct context), check now
       * if the target is a known one.
      */
      if (target == null)
         throw new LoginException("Initial context invalid");

      /* Special case for the x509 adapter */
      if (mech == _x509cert_adapter && !transp)
      {
        	AuthenticationContext.add(
          	s,
 	        	mech,
             	mech,
             	target,
             	use_vault
          );

         return s;
      }

      IdentityAdapter adapter        = null;
      IdentityAdapter real_adapter = null;


      /* check if we have a realm for this target */
      TargetInfo info = (TargetInfo)_targetInfoMap.get(target);
      if (info == null)
      {
         if (mode == LOGIN_REQUIRED)
            throw new LoginException("Unable to determine realm for target "+target.toString());
         else
         {
          	AuthenticationContext.add(
            	s,
               mech,
               mech,
               target,
               use_vault
				 );

            return s;
         }
      }

      String realm = info.realm;
	

		if (realm.equals(getDefaultRealm().getName()))
		{
			/* add the PBE if one specified */
			if ( _pbe != null)
				new PrivateCreds(s).get().add(_pbe);
		}

      try
      {
         LoginContext lc = getLoginContext(_config,realm,s,null);

         lc.login();

         /* put the relevant data in the evidence */
         tokenHolder.value = mech.createFinalContext(s);

      	/* register the authenticated subject */
      	AuthenticationContext.add(
           	s,
           	(info.adapter != null) ? info.adapter : mech,
           	mech,
           	target,
           	use_vault
      	);

         return s;
      }
      catch (LoginException e )
      {
      	if (_logLevel >= 1)
            alert("Login failed for user!!!");
         tokenHolder.value =  mech.createErrorContext(s,e);
         throw e;
      }
      catch (Exception e)
      {
         tokenHolder.value =  mech.createErrorContext(s,e);
         throw  new LoginException("Login failed");
      }
      catch (Throwable e)
      {
         tokenHolder.value =  mech.createErrorContext(s,e);
         throw  new LoginException("Login failed");
      }
      finally
      {
         if (transp)
            mech.destroyPrivateCredentials(s);
      }
   }

   /**
    * import the given Authorization Elements into the caller's Subject
    * instance as a Privileges object.
    */
   public boolean import_authorization_elements(AuthorizationElement[] element, Subject caller, Subject target) throws NoDelegatePermissionException
   {
      if (caller == null && target == null)
         return true;


      Privileges callerPrivileges = null, targetPrivileges = null;
      AuthenticationContext ctx1 = null, ctx2 = null;
      Privileges p1 = null, p2 = null;
      Principal client_principal = null;
      Principal target_principal = null;

      if (caller != null)
      {
         client_principal = getPrincipal(caller);
         ctx1 = AuthenticationContext.get(caller);
         p1 = ctx1.getAdapter().getPrivileges(caller);
         /* if no one has created an attribute block. Create a default one
          * using this object                  
          */
         if (p1 == null)
            p1 = callerPrivileges = new Privileges(client_principal.getName(),caller);
      }

      if (target != null)
      {
         target_principal = getPrincipal(target);
         ctx2 = AuthenticationContext.get(target);
         p2 = ctx2.getAdapter().getPrivileges(target);

         /* if no one has created an attribute block. Create a default one
          * using this object         
          */
         if (p2 == null)
            p2 = targetPrivileges = new Privileges(target_principal.getName(),target);
      }

      if (element != null)
      {
         /* let each codec decode the attributes */
         for (Iterator i=_attribute_codecs.iterator(); i.hasNext(); )
         {
            AttributesCodec codec = (AttributesCodec)i.next();
            codec.decode(element,p1,p2);
         }
      }

      if (ctx1 != null)
         ctx1.getAdapter().setPrivileges(p1); 

      /* if no attributes, ok, no one else knows anything */  
      if (ctx2 != null)      
         ctx2.getAdapter().setPrivileges(p2);

      /* Now check if the caller trusts the asserted identity.
       * Only worry about it if a delegation chain exists
       */
      if (target_principal != null && !target_principal.equals(client_principal))
      {
         /*
          * Now check if the assertion is trusted
          */
         return _trust_provider.isAssertionTrusted(caller,p2);
      }
      else
         return true;
   }


   /**
    * Export the principal and its attributes. On the client side, an attempt to extract
    * the Privileges object for the caller's Subject will be made. In addition, another
    * Privileges object from a given authenticated context is also consulted.
    * When forming the final attributes block, we extract any authorization element from
    * both Privileges objects.
    */
   public AuthorizationElement[] export_authorization_elements(Subject caller, TargetMechInfo target) throws NoDelegatePermissionException
   {         
      target.getAuthContext();
      AuthorizationElement[] elements = new AuthorizationElement[0];

      Privileges callerPrivileges = null, targetPrivileges = null;

      /* nothing to export without a caller or an authentication context */
      ServiceConfiguration[] cf = target.getServiceConfiguration();
      if (caller == null && target.getAuthContext() == Boolean.FALSE)
         return elements;      


      /* if a principal exists, retrieve the attributes of this entry */
      if (caller != null)
      {
         callerPrivileges = AuthenticationContext.get(caller).getAdapter().getPrivileges(caller);
      }
      
      if (target.getAuthContext() != Boolean.FALSE)
      {
         AuthenticationContext ctx = (AuthenticationContext)target.getAuthContext();
         IdentityAdapter adapter = ctx.getAdapter();
         
         /* if we dont have a caller's Subject instance, then the attributes belong to the caller
          * otherwise they reflect the attributes of the target.
          */
      	if (caller == null)
         	callerPrivileges = adapter.getPrivileges(ctx.getSubject());
      	else
         	targetPrivileges = adapter.getPrivileges(ctx.getSubject());
      }
      
      ArrayList elementList = new ArrayList();
      
      if (cf != null)
      {
         /* retrieve the codec to be used to encode the attributes */
         AttributesCodec codecs[] = (AttributesCodec[])_attribute_codecs.toArray(new AttributesCodec[0]);
         for (int i=0; i < codecs.length; i++)
         {
            AttributesCodec codec = codecs[i];
            AuthorizationElement codedElements[] = codec.encode(cf,callerPrivileges,targetPrivileges);
            if (codedElements == null)
               continue;

            for (int j=0; j<codedElements.length; j++)
               elementList.add(codedElements[j]);
         }
      }
      
      if (elementList.size() > 0)
         elements = (AuthorizationElement[])elementList.toArray(elements);		
      
      return elements;
   }

   
//
// for generating a system identity
//
   public void genVault(byte[] password, OutputStream stream) throws IOException
   {
      try
      {
         ByteArrayOutputStream ba = new ByteArrayOutputStream();
         ArrayList entries = new ArrayList();
         Any a;
         
         /* normal identities */
         
         for (Iterator it = _identities.entrySet().iterator(); it.hasNext(); )
         {
            Map.Entry entry = (Map.Entry)it.next();
            AuthenticationContext ctx = (AuthenticationContext)entry.getValue();
            if (ctx.canVault())
            {
               byte[] token = gss_init_context(ctx);
               a = _orb.create_any();
               SystemIdentityHelper.insert(a,new SystemIdentity(token));
               entries.add(new VaultEntry((short)0,_codec.encode_value(a)));
            }
         }
         
         /* RunAs identities */
         
         for (Iterator it = _runAsMap.entrySet().iterator(); it.hasNext(); )
         {
            Map.Entry entry = (Map.Entry)it.next();
            AuthenticationContext ctx =
            AuthenticationContext.get((Subject)entry.getValue());
 		
            if (ctx.canVault())
            {
           	byte[] token = gss_init_context(ctx);
            a = _orb.create_any();
           	RunAsIdentityHelper.insert(a,new RunAsIdentity((String)entry.getKey(),token));
           	entries.add(new VaultEntry((short)1,_codec.encode_value(a))); 
            }
         }
         
         /* encode and encrypt the vault */
         
         a = _orb.create_any();
         VaultHelper.insert(a,new Vault(VAULT_MAGIC,VAULT_VERSION,
                                        (VaultEntry[])entries.toArray(new VaultEntry[0])));
         VaultGenerator vg = new VaultGenerator();
         vg.vaultEncrypt(password,_codec.encode_value(a),stream);
         a = null;
      }
      catch (InvalidTypeForEncoding e)
      {
      }
      catch (NoSuchAlgorithmException e)
      {
         throw new BAD_PARAM("Vault generation requires JCE."+
                             " Please install a JCE mechanism");
      }
      catch (IOException e)
      {
         throw e;
      }
      catch (GeneralSecurityException e)
      {
         throw new INTERNAL("Internal exception generating vault"+
                            e.getMessage());
      }    
   }

   
   public Target getDefaultRealm()
   {
      return getBackCompatRealm();
   }  
         
   private void alert(String message)
   {
      alert(message,null);
   }
   private void alert(String message,Exception e)
   {
      _logger.log(1, null, message,null,e);
   }
   
   private static class PrivateCreds implements PrivilegedAction
   {
      Subject _s;
      Class   _cls;
      
      public PrivateCreds(Subject s)
      {
         _s = s;
         _cls = null;
      }
      
      public PrivateCreds(Subject s, Class cls)
      {
   		_s = s;
   		_cls = cls;
      }
      
      public Object run()
      {
         Set s = null;
         if (_cls == null)
   			s = _s.getPrivateCredentials();
         else
   			s = _s.getPrivateCredentials(_cls);

         if (s == null)
            s = new HashSet();

         return s;
      }
      
      public Set get()
      {
         return (Set)AccessController.doPrivileged(this);
      }
   }
   
   /* create a LoginContext for the given name, using the subject and
    * callback handler when they are available
    */
   private static LoginContext getLoginContext(Configuration c,String name,
               Subject contextInfo, CallbackHandler cb)
               throws LoginException
   {
      if (contextInfo != null && cb != null)
         return new LoginContext(name,contextInfo,cb);
      else if (contextInfo != null)
         return new LoginContext(name,contextInfo);
      else if (cb != null)
         return new LoginContext(name,cb);
      else
         return new LoginContext(name);
   }
   
   private class WrappedPrincipal implements Principal
   {
      private Subject _subject;
      private Principal _principal;
      
      public WrappedPrincipal(Subject s)
      {
         if (s != null)
         {
            _subject = s;
            IdentityAdapter adapter = AuthenticationContext.get(_subject).getAdapter();
            if (adapter != null)
               _principal = adapter.getPrincipal(_subject);
            
            if (_principal != null)
               return;
         }
         throw new IllegalArgumentException("Null Subject or Principal");
      }
      
      public Subject getSubject()
      {
         return _subject;
      }
      
      public String getName()
      {
         return _principal.getName();
      }
      
      public boolean equals(Object other)
      {
         if (other instanceof WrappedPrincipal)
            return _principal.equals(((WrappedPrincipal)other)._principal);
         else
            return false;
      }
      
      public int hashCode()
      {
         return _principal.hashCode();
      }
      
      public String toString()
      {
         return _principal.toString();
      }
   }   
}
