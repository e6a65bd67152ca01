/*
 * Sets up the security service inside the ORB's portable-interceptor startup. `pre_init` reads
 * configuration from the ORB property manager and installs default client and server QoP policies.
 * Unless security is disabled, it then builds the provider, context and current, registers
 * interceptors, IOR component factories and SSL transport pieces, and optionally loads a vault,
 * logs in and sets cipher suites. `post_init` hands the final hook to those objects and drops the
 * references. A POA-creation interceptor adds a role-based server QoP policy to one named POA when
 * admin access control is configured.
 */
package com.borland.security.core;

import com.borland.enterprise.license.LicenseException;
import com.borland.enterprise.license.LicenseManager;
import com.borland.security.csiv2.AccessPolicyManager;
import com.borland.security.csiv2.Bidder;
import com.borland.security.csiv2.CSIV2ClientRequestInterceptor;
import com.borland.security.csiv2.CSIV2ComponentValue;
import com.borland.security.csiv2.CSIV2IORInterceptor;
import com.borland.security.csiv2.ClientQoPConfig;
import com.borland.security.csiv2.ClientQoPConfigDefaultFactory;
import com.borland.security.csiv2.ClientQoPConfigHelper;
import com.borland.security.csiv2.ClientQoPPolicyImpl;
import com.borland.security.csiv2.NullCompImpl;
import com.borland.security.csiv2.ObjectAccessPolicy;
import com.borland.security.csiv2.SSLComponentImpl;
import com.borland.security.csiv2.SSLLPConverter;
import com.borland.security.csiv2.SSLListener;
import com.borland.security.csiv2.SSLTransport;
import com.borland.security.csiv2.ServerQoPConfig;
import com.borland.security.csiv2.ServerQoPConfigDefaultFactory;
import com.borland.security.csiv2.ServerQoPConfigHelper;
import com.borland.security.csiv2.ServerQoPPolicyImpl;
import com.borland.security.csiv2.TLSCompImpl;
import com.borland.security.shared.Current;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.support.gatekeeper.Initializer;
import com.borland.security.util.BasicObjectAccessPolicy;
import com.mivotro.security.CORBAsec.PEER_AUTHENTICATION_POLICY_TYPE;
import com.mivotro.security.CORBAsec.PeerAuthenticationPolicyFactory;
import com.mivotro.security.CORBAsec.SecurityCurrentImpl;
import com.mivotro.vbroker.IIOP.BiDirListenpointTable;
import com.mivotro.vbroker.IIOP.ClientProtocolAdapter;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.InterceptorExt.POACreationInterceptor;
import com.mivotro.vbroker.InterceptorExt.POACreationInterceptorManager;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.Listener;
import com.mivotro.vbroker.ProtocolEngine.ListenerFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapterFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.InterceptorManagerControlHelper;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.security.auth.callback.CallbackHandler;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.PolicyListHolder;
import org.omg.CORBA.PolicyManager;
import org.omg.CORBA.PolicyManagerHelper;
import org.omg.CORBA.SetOverrideType;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.Servant;

/**
 *  Init class is an ORBInitializer for the security service.
 *  It is run at startup by the ORB and does all the work to
 * initialize the security service.
 */

public class Init
    extends LocalObject
    implements ORBInitializer, SSLTransport {

  /**
   * Filled in by `pre_init` once security is enabled and cleared by `post_init`. A null `_context`
   * tells `post_init` there is nothing to finish.
   */
  SecurityServiceProvider _provider = null;
  ContextImpl _context = null;
  SecurityCurrentImpl  _secCurrent = null;
  CSIV2IORInterceptor    _iorInterceptor = null;

  /**
   * Set from the license check, or forced true in applet mode. It gates the IOR interceptor, the
   * SSL listener and the POA-creation interceptor, in both `pre_init` and `post_init`.
   */
  private boolean _isFeatureEnabled = false;
  private String _licenseFlag = null;
  
  public Init() {
  }

  /**
   * Any failure inside, including `INTERNAL` and `INITIALIZE` raised here, reaches the outer catch
   * and is rethrown as a single `INITIALIZE` carrying the original message.
   */
  public void pre_init(ORBInitInfo info) {
    try {
      /*
       * set default QoP policy
       */
      ORB orb = (ORB)((ORBInitInfoExt )info).orb();
      
      // The property manager and logger must both resolve before anything else, because every
      // later step reads settings through `pm` and logs through `_logger`.
      PropertyManager pm = null;
      try {
        pm = 
          (PropertyManager)info.resolve_initial_references("VBPropertyManager");
        _logger = (SimpleLogger)info.resolve_initial_references("VBLogger");
        String level = pm.getString("vbroker.security.logLevel", "EMERG");
        // The `"EMERG"` default goes through `LogUtil.StringToNumber`. The numeric result drives
        // every threshold check below: at least 6 for info, at least 5 for debug, at least 7 for
        // stack traces.
        _logLevel = LogUtil.StringToNumber(level);
      } catch (InvalidName ex) {
        System.err.println("Could not resolve property manager or logger!!");
        throw new INTERNAL("Could not resolve property manager or logger");
      }
      
      if (_logLevel >= 6) {
        _logger.info(null, "Initializing Security Service");
      }

      // Creating tempIO dir
      try{
        // Makes sure the JVM temp directory exists. Any error here is swallowed so it cannot stop
        // startup.
        String tempdir = System.getProperty("java.io.tmpdir");
        if (tempdir != null) { 
          File   filetemp = new File(tempdir);
          if (!filetemp.exists()) {
            filetemp.mkdirs();
          }
        }
      }
      catch(Throwable ee){}

      PolicyManager orb_pm = PolicyManagerHelper.narrow((orb.resolve_initial_references("ORBPolicyManager")));

      info.register_policy_factory(
                PEER_AUTHENTICATION_POLICY_TYPE.value,
                 new PeerAuthenticationPolicyFactory());
      // One factory instance is registered under both QoP policy types. It must be registered
      // before the `create_policy` calls below, which resolve through these registrations.
      CSIV2PolicyFactory csiv2biFact = new CSIV2PolicyFactory();
      info.register_policy_factory(
               1447646097,
               csiv2biFact);
      info.register_policy_factory(
               1447646098,
               csiv2biFact);

      Any any = orb.create_any();
      String peerAuth = pm.getString("vbroker.security.peerAuthenticationMode",
              null);

      Policy authPolicy = null;
      // A peer authentication policy is created only when the property is set. Otherwise it is
      // left out of the override list.
      if (peerAuth != null) {
        any.insert_string(peerAuth);
        authPolicy = orb.create_policy(
           PEER_AUTHENTICATION_POLICY_TYPE.value, any);
      }

      ClientQoPConfigDefaultFactory cfact = new ClientQoPConfigDefaultFactory();
      orb.register_value_factory(ClientQoPConfigHelper.id(), cfact);
      ClientQoPConfig cfg = cfact.create((short)2, false);
      boolean strcfg = pm.getBoolean("vbroker.security.secureTransport", true);
      boolean forcecfg = pm.getBoolean("vbroker.security.alwaysSecure", false);
      // Only when both flags are true does the client get transport 1, which the comment below
      // describes as forced secure. For example, `secureTransport=true` with `alwaysSecure=false`
      // gives transport 2.
      if (strcfg && forcecfg) {
        // If both set, force transport to be secure by setting
        // client QoP policy. 
        cfg.transport = 1;
      } else {
        cfg.transport = 2;
      }
      // The client trusts the target only when a peer authentication mode is given and it is not
      // `"none"`, compared case-insensitively.
      cfg.trustInTarget = ((peerAuth != null) &&
                           (!peerAuth.equalsIgnoreCase("none")));

      any = orb.create_any();
      ClientQoPConfigHelper.insert(any, cfg);

      Policy cpol = orb.create_policy(
           1447646097, any);

      ServerQoPConfigDefaultFactory sfact = new ServerQoPConfigDefaultFactory();
      orb.register_value_factory(ServerQoPConfigHelper.id(), sfact);
      ServerQoPConfig scfg = sfact.createConfig(false,
                   (short)0x01,
                   (short)0x03,
                    true, null, 
                    null);

      // Identity assertion support defaults to true unless the property turns it off.
      scfg.supportIdentityAssertion = 
            pm.getBoolean("vbroker.security.supportIdentityAssertion", true);

      // With secure transport on, the server starts at 1 and the optional override maps
      // `SECURE_ONLY` to 1, `CLEAR_ONLY` to 0 and `ALL` to 3. Any other value leaves 1. With
      // secure transport off, the override is ignored and 0 is used.
      if (strcfg) {
        scfg.transport = 1;
        String tcfg = 
                      pm.getString("vbroker.security.server.transport", null);
        if (tcfg != null) {
          if (tcfg.equalsIgnoreCase("SECURE_ONLY")) {
              scfg.transport = 1;
          } else if (tcfg.equalsIgnoreCase("CLEAR_ONLY")) {
              scfg.transport = 0;
          } else if (tcfg.equalsIgnoreCase("ALL")) {
              scfg.transport = 3;
          }
        }
      } else {
        scfg.transport = 0;
      }
      scfg.trustInClient = pm.getBoolean("vbroker.security.requireAuthentication", false);
      // The required identity type is set only when client authentication is required and a peer
      // mode other than `"none"` is configured. Both conditions must hold.
      if (scfg.trustInClient && 
            (peerAuth != null) && (!peerAuth.equalsIgnoreCase("none"))) {
        scfg.requiredIdentityType = 4;
      }

      // Store accesspolicymanager
      scfg.access_manager = null;

      any = orb.create_any();
      ServerQoPConfigHelper.insert(any, scfg);
      Policy spol = orb.create_policy(
           1447646098, any);

      // The ORB-wide overrides are installed before the disable check below. The QoP policies
      // therefore apply even when the rest of the service stays off.
      if (authPolicy != null) {
        Policy pols[] = {authPolicy, cpol, spol};
        orb_pm.set_policy_overrides(pols, SetOverrideType.SET_OVERRIDE);
      }
      else {
        Policy pols[] = {cpol, spol};
        orb_pm.set_policy_overrides(pols, SetOverrideType.SET_OVERRIDE);
      }

      // The disable flag defaults to true, so the service stays off unless the property is
      // explicitly false. When it is off, nothing after this point runs, `_context` stays null,
      // and `post_init` does nothing.
      if (pm.getBoolean("vbroker.security.disable", true)) {
        // Security Service is disabled
        if ((_logLevel < 1) && (orb.logLevel < 1)){
          return;
        }
        else {
          _logger.log(1,
                      null, "Security Service disabled", null, null);
          return;
        }
      }

      // Now when we know we are enabled at least 
      // raise the default logging level
      if (_logLevel < 4) {
        // Once enabled, logging is kept at level 4 or higher even if the configured level was
        // lower.
        _logLevel = 4;
      }

      // getting License flag in case one is provided 
      _licenseFlag = pm.getString("VjLicFlag", null);

      boolean appletMode = false;
      try {
        try {
          appletMode = pm.getBoolean("vbroker.security.applet", false);
        } catch(Throwable te){ }

        // Applet mode skips the license lookup and enables every feature. Errors while reading the
        // applet flag are ignored and leave it false.
        if(!appletMode)
        _isFeatureEnabled = LicenseManager.isFeatureEnabled(5006, 36, _licenseFlag);
        else
        _isFeatureEnabled = true;

        if (!_isFeatureEnabled) {
          System.err.println("");
          System.err.println("There is no valid License for VisiSecure.");
          System.err.println("Only Limited VisiSecure functionality is enabled.");
          System.err.println("");
        }
      }
      catch (java.lang.Throwable t) {
        // A missing license class or a license error leaves the service in limited mode instead of
        // failing. Any other throwable is rethrown and ends `pre_init` through the outer catch.
        if (t instanceof java.lang.ClassNotFoundException || 
            t instanceof java.lang.NoClassDefFoundError) {
          if ((_logLevel >= 1)){
            _logger.log(1,
              null, "Only limited VisiSecure functionality is enabled, " +
                    "If the product has a valid license make sure all " +
                    "licensing related jar files are in the CLASSPATH" , 
               null, null);
            _isFeatureEnabled = false;
          }
        }
        else if (t instanceof LicenseException){
          _isFeatureEnabled = false;
        }
        else {
          throw t;
        }
      }

      // Defaults bundled as a resource next to this class are merged into the property set before
      // the remaining settings are read.
      pm.addProperties(getClass(), "security.properties");

      /* Append vbroker.security.config.root to property set */
      String root = getConfigRoot();
      if (root != null) {
        try {
          // If `addProperty` rejects the key with `BAD_PARAM`, `setProperty` is used instead so
          // the root is stored either way.
          pm.addProperty("vbroker.security.config.root", root);
        }
        catch(BAD_PARAM bp) {
          pm.setProperty("vbroker.security.config.root", root);
        }
      }

      if (_logLevel >= 5) {
        _logger.debug("Initializing Security Service...");
      }

      String plugin = pm.getString("vbroker.security.authentication.callbackHandler", null);
      CallbackHandler handler = null;
      // The optional callback handler class is loaded by name and needs a public no-arg
      // constructor. Any failure becomes `INITIALIZE` naming the class.
      if (plugin != null) {
        try {
          handler = (CallbackHandler)Class.forName(plugin).newInstance();
        }
        catch (Exception ex) {
          throw
            new INITIALIZE("Could not load callback handler " + plugin);
        }
      }

      if (_logLevel >= 5) {
        _logger.debug("Initializing Security Provider...");
      }

      /*
       * Instantiate security provider
       */
      String provid = pm.getString("vbroker.security.provider",
                                   "com.borland.security.provider.VisiProvider");
      // The provider class comes from configuration, with a built-in default. It must implement
      // `SecurityServiceProvider` and have a no-arg constructor.
      try {
        _provider = (SecurityServiceProvider)Class.forName(provid).newInstance();
      }
      catch (Throwable thr) {
        if (_logLevel >= 7) {
          thr.printStackTrace();
        }
        throw new INITIALIZE("Error initializing Security Provider "+provid);
      }
      

      /*
       * Create security context.
       */
      _context = new ContextImpl(info,_provider);

      /*
       * Just go create the Security Current
       */
      new CurrentImpl(_context, info, _provider);

      // The context and the security current are built from the provider first, and only then does
      // the handler get attached to the context.
      if (handler != null) {
        _context.setCallbackHandler(handler);
      }

      try {
        // The provider's own `pre_init` runs after the context exists. Its failure is wrapped with
        // the provider's class name and message.
        _provider.pre_init(info);
      }
      catch (Throwable thr){
        if (_logLevel >= 7) {
          thr.printStackTrace();
        }
        throw new INITIALIZE("Security Provider "+
                             _provider.getClass().getName() +
                             "failed to initialize " +thr.getMessage()
                             );
      }
      // Add new interceptor to publish ORBObject names
      Encoding cdr =
        new Encoding((short)0, 
                                  (byte)1, (byte)2);
      // The codec factory is passed to the interceptors below, which take it as a constructor
      // argument.
      CodecFactory cf = info.codec_factory();
      cf.create_codec(cdr);
      
      // The IOR interceptor is added only when licensed, while the client request interceptor
      // below is always added.
      if (_isFeatureEnabled) {
        _iorInterceptor = new CSIV2IORInterceptor(info, cf, _provider);
        info.add_ior_interceptor(_iorInterceptor);
      }

      // Client interceptor next ...
      ClientRequestInterceptor cri =
        new CSIV2ClientRequestInterceptor(info, cf, _provider);
      info.add_client_request_interceptor(cri);

      // set up component factories and the SSL listener factory

      EntityRegistry regs = orb.getEntityRegistry();
      // Each factory turns a tagged component with this tag into the matching component value
      // object. Tag 34 always yields an empty `NullCompImpl` whatever the component holds.
      regs.registerComponentFactory(20,
                                    new ComponentValueFactory() {
          public ComponentValue create(TaggedComponent comp)
          {
            return new SSLComponentImpl(orb, regs, comp);
          }
      });

      regs.registerComponentFactory(33,
                                    new ComponentValueFactory() {
          public ComponentValue create(TaggedComponent comp)
          {
            return new CSIV2ComponentValue(orb, regs, comp);
          }
      });

      regs.registerComponentFactory(
               36,
                                    new ComponentValueFactory() {
          public ComponentValue create(TaggedComponent comp)
          {
            return new TLSCompImpl(orb, regs, comp);
          }
      });

      regs.registerComponentFactory(
               34,
                                    new ComponentValueFactory() {
          public ComponentValue create(TaggedComponent comp)
          {
            return new NullCompImpl();
          }
      });

      EngineManager em = orb.protocolManager();
      // One bidder instance serves as the `"ssl"` connection engine here, as a listenpoint factory
      // below, and as the argument to the `Initializer`.
      Bidder bidder = new Bidder(orb, em, _provider);
      em.addCE("ssl", bidder);

      // The server-side SSL listener factory is registered only in licensed mode.
      if (_isFeatureEnabled) {
        em.addListener("SSL", new ListenerFactory(){
           public Listener create(ServerConnectionManager scm,
                               String lname, String lp) {
             return new SSLListener(orb, scm, lname);
           }
      });
   }

      BiDirListenpointTable lpTbl = orb.listenpointTable();
      lpTbl.registerFactory("ssl", new ProtocolAdapterFactory(){
        public ProtocolAdapter create(ProtocolConnection pc, ServerConnectionManager scm) {
          return new ClientProtocolAdapter(orb, pc, scm);
        }
      });

      // A second factory is registered for `"ssl"` right after the first; which registration the
      // table keeps depends on `registerFactory`.
      lpTbl.registerFactory("ssl", bidder);
      lpTbl.registerConverter("ssl", new SSLLPConverter(orb, _logLevel, _logger));

      /*
       * Substitute the SecurityCurrent
       */
      Current secc = (Current)
        info.resolve_initial_references("VBSharedSecurityCurrent");
      
      // The CORBA security current wraps the shared current resolved above, and receives the
      // context, logger, level and config root.
      _secCurrent = new SecurityCurrentImpl(info, secc, _context, _logger, 
                                _logLevel, getConfigRoot());

        
      try {
        // Failures in the current's `pre_init` are only printed at level 7 or above and do not
        // stop startup.
        _secCurrent.pre_init(info);
      }
      catch (Throwable thr){
        if (_logLevel >= 7) {
          thr.printStackTrace();
        }
      }

      // Completion runs in a fixed order: provider, then context, then current. This happens after
      // all of them exist and before the vault or login steps use the context.
      _provider.complete_init(info);
      _context.complete_init(info);
      _secCurrent.complete_init(info);
      
      String vaultLoc = pm.getString("vbroker.security.vault", null);

      // The vault location is tried first as a URL. If it is not a valid URL, it is tried as a
      // `file:` URL, and then as a plain file path. Relative paths are resolved under
      // `getConfigRoot()`, so `"keys"` becomes `"file:./keys"` on the second try.
      if (vaultLoc != null) {
        if (_logLevel >= 6) {
          _logger.info(null, "Loading vault " + vaultLoc);
        }

        InputStream inp = null;
        try {
          URL url = new URL(vaultLoc);
          inp = url.openStream();
          if (_logLevel >= 6) {
            _logger.info(null, "Vault file loading from " + vaultLoc);
          }
        } catch (MalformedURLException e) {
          try {
            String fname = null;
            File testFile = new File(vaultLoc);
            if (testFile.isAbsolute()) {
                fname = "file:" + vaultLoc;
            } else {
                fname = "file:" + getConfigRoot() + File.separator
                      + vaultLoc;
            }
            URL url = new URL(fname);
            inp = url.openStream();
            if (_logLevel >= 6) {
              _logger.info(null, "Vault file loading from " + fname);
            }
          } catch (Exception e0) {
            // The last attempt opens the path directly. Only `FileNotFoundException` is turned
            // into an `INITIALIZE` naming the vault.
            try {
            String fname = null;
            File testFile = new File(vaultLoc);
            if (testFile.isAbsolute()) {
                fname = vaultLoc;
            } else {
                fname = getConfigRoot() + File.separator + vaultLoc;
            }
            inp = new FileInputStream(fname);
            if (_logLevel >= 6) {
              _logger.info(null, "Vault file loading from " + fname);
            }
            } catch (FileNotFoundException e1) {
              throw new INITIALIZE("Could not load vault " + vaultLoc);
            }
          }
        } 
        // The stream is closed even if `loadVault` throws, and close errors are ignored.
        try {
          _context.loadVault(inp, null);
        } finally {
          try {
            inp.close();
          } catch (IOException ioe) {
          }
        }
      }

      boolean autologin =
        pm.getBoolean("vbroker.security.login", false);


      // Automatic login is off by default and runs only after the vault, if any, has been loaded
      // into the context.
      if (autologin) {
        _context.login();
      }

      // The gatekeeper initializer receives the same bidder and runs its own `pre_init` here.
      Initializer initer = new Initializer(bidder);
      initer.pre_init(info);

      /* Set initial list of cipher suits */
      String cipherList = pm.getString("vbroker.security.cipherList", null);
      // The whole list is trimmed and split on commas, but the tokens themselves are not trimmed,
      // so `" A,B "` gives `["A","B"]` while `"A, B"` gives `["A"," B"]`. `DEFAULT` in any case
      // leaves the suites untouched.
      if (cipherList != null) {
        cipherList = cipherList.trim();
        if (!(cipherList.equalsIgnoreCase("DEFAULT"))) {
          StringTokenizer st = new StringTokenizer(cipherList, ",", false);
          String[] cpls = new String[st.countTokens()];
          for (int ii=0; ii < cpls.length; ++ii) {
            cpls[ii] = st.nextToken();
          }
          _context.enableCipherSuites(cpls);
        }
      }

      // In licensed mode, the POA-creation interceptor is installed through the interceptor
      // control manager. Any failure here becomes `INITIALIZE` with the cause text.
      if (_isFeatureEnabled) {
        try {
          org.omg.CORBA.Object poamgr = info.resolve_initial_references("VisiBrokerInterceptorControl");
          
          InterceptorManagerControl mgr =  InterceptorManagerControlHelper.narrow(poamgr);
          POACreationInterceptorManager creationManager = (POACreationInterceptorManager) mgr.get_manager(
                                                "POACreation");
          creationManager.add(new  PreCreateInt(orb, pm));
        }
        catch(Exception e) {
          throw new INITIALIZE("Could not install pre_create Manager: "+e);
        }
      }
    } catch (Throwable ex) {
      // Every error from `pre_init` lands here and is reported as `INITIALIZE`. The stack trace is
      // printed only at level 7 or above.
      if (_logLevel >= 7) {
        ex.printStackTrace();
      }
      throw new INITIALIZE("Could not initialize "+ex.getMessage());
    }
  }

  /**
   * Does nothing when `pre_init` stopped at the disable check, because `_context` is then null.
   */
  public void post_init(ORBInitInfo info) {
    /*
     * Not much to do here but to invalidate the state for the provider 
     * and the context
     */
    
    if (_context != null) {
      // Each object gets its `post_init` and its reference is dropped, in this order: context,
      // current, provider, then the IOR interceptor, which is given the provider. `_provider` is
      // nulled last because the interceptor still needs it.
      _context.post_init(info);
      _context = null;
      _secCurrent.post_init(info);
      _secCurrent = null;
      _provider.post_init(info);
      if (_isFeatureEnabled) {
        _iorInterceptor.post_init(_provider);
        _iorInterceptor = null;
      }
      _provider = null;
    }
  }

  /**
   * Starts at 4 and is replaced in `pre_init` from the configured level.
   */
  private int _logLevel = 4;
  private SimpleLogger _logger = null;
  /**
   * Builds client or server QoP policy objects from an `Any` for the two registered policy types.
   */
  private class CSIV2PolicyFactory
    extends LocalObject
    implements PolicyFactory
  {

    public Policy create_policy(int policy_type, Any value)
      throws PolicyError {
      
      switch (policy_type) {
        case 1447646097:
          return new ClientQoPPolicyImpl(value);
        case 1447646098:
          return new ServerQoPPolicyImpl(value);
        default:
          // Any other policy type is rejected with reason code 4.
          throw new PolicyError(
                "Unrecognized policy type : " + policy_type,
                 (short) 4);
      }
    }
  }
  
  /**
   * Fixed to the current directory. It is used for the property value, the security current and
   * relative vault paths.
   */
  public String getConfigRoot() {
    return (".");
  }  

  /**
   * Gives one named POA a server QoP policy whose access manager checks roles read from
   * properties.
   */
  class PreCreateInt implements POACreationInterceptor 
  {
    private PropertyManager _pm;
    private ORB _orb;

    public PreCreateInt(ORB orb, PropertyManager pm)
    {
      _pm = pm; 
      _orb = orb;
    }

    /**
     * Acts only for `"ServerManagerPOA"` when `controlAdminAccess` is true. For every other POA,
     * the policy list is left unchanged.
     */
    public void pre_create(POA preferredCreator, String poaName,
                           final PolicyListHolder policies, POAManager manager)
    {
      if ( !poaName.equals ( "ServerManagerPOA" ) )
          return;
    
      if(_pm == null) 
          return;

      if (! _pm.getBoolean("vbroker.security.controlAdminAccess", false)) 
          return;
      
      String objname = null;
      String oid = null;
      
      String prefix = "vbroker.security.serverManager.";
      
      String authDomain = _pm.getString(prefix + "authDomain",
                                        null);
          
      Properties roles = readProperties(prefix + "role");
      
      // A null result, meaning no enumeration for the role prefix, aborts POA creation with
      // `BAD_OPERATION`. An empty enumeration yields an empty `Properties` and continues.
      if(roles == null)
        throw new BAD_OPERATION("ServerManager properties not set");
    
      BasicObjectAccessPolicy objPolicy = new BasicObjectAccessPolicy(roles, null);            
  
      // The manager pairs the optional auth domain with the single role-based policy returned for
      // every object.
      BasicAccessPolicyManager accessManager = 
        new BasicAccessPolicyManager(authDomain, objPolicy);

      ServerQoPConfigDefaultFactory sfact = new ServerQoPConfigDefaultFactory();
      ServerQoPConfig scfg = sfact.createConfig(false, 
                                                (short) 3, 
                                                (short) 3,                                                
                                                true,
                                                null, 
                                                accessManager);
      Any policyAny = _orb.create_any();
      ServerQoPConfigHelper.insert(policyAny, scfg);

      try
      {
        Policy csQop = _orb.create_policy(1447646098, policyAny);

        // append the server QoP policy to the POA's policy list
        int i;

        // Copies the existing policies into an array one slot longer and puts the new policy last.
        // For example, 3 existing policies become 4, with the QoP policy at index 3.
        Policy[] tmp = new Policy[policies.value.length + 1];

        for(i=0;i<policies.value.length;i++) tmp[i] = policies.value[i];
        tmp[i] = csQop;

        policies.value = tmp;
      }
      catch(Exception ex)
      {
        throw new INTERNAL("Unable to create Server QOP policy");
      }
    
      return;
    }

    /**
     * Copies every property the manager enumerates for the prefix into a new set, keyed by what
     * follows the prefix and its dot.
     */
    private Properties readProperties(String prefix) {
      if(prefix == null) return null;
        
      Properties roles = null;
      int len = prefix.length();
  
      Enumeration e = _pm.propertyNames(prefix);
        
      if(e != null) {
        roles = new Properties();
  
        while(e.hasMoreElements()) {
          String key = (String)e.nextElement();
          String value = _pm.getString(key, null);
          // Drops the prefix plus one character for the dot. For example,
          // `"vbroker.security.serverManager.role.admin"` becomes `"admin"`.
          roles.setProperty(key.substring(len+1), value);
        }
      }
      return roles;
    }

    class BasicAccessPolicyManager implements AccessPolicyManager
    {
      String _authDomain = null;
      ObjectAccessPolicy _policy = null;
  
      BasicAccessPolicyManager(String authDomain, ObjectAccessPolicy policy)
      {
        _authDomain = authDomain;
        _policy = policy;
      }

      public String domain() {
        return _authDomain;
      }
      /**
       *  Return an object access policy about the given poa and object id.
       */
      public ObjectAccessPolicy getAccessPolicy(Servant poa, 
              byte[] poaid, byte[] obj_key)
      {
        // The POA and object key are ignored, so every object gets the same role policy.
        return _policy;
      }
    }
  }

}
