/*
 * Builds the security providers for an ORB from its properties, in the ORB's initialization order.
 * pre_init resolves the property manager and logger, reads the config root and log level, then
 * builds the authorization domains and the identity services from prefixed property groups.
 * complete_init creates the secure sockets provider, and post_init hands each registered
 * authorization domain its own post_init call. pre_init must run first, since every later step
 * reads _pm, _configRoot and _logger, and the getters return null for anything whose init step has
 * not yet run.
 */
package com.borland.security.provider;

import com.borland.security.core.IdentityServicesImpl;
import com.borland.security.provider.authz.AuthorizationDomainImpl;
import com.borland.security.provider.jsse.Visi14SecureSocketsProvider;
import com.borland.security.shared.AuthorizationDomain;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.SecureSocketsProvider;
import com.borland.security.util.JavaVM;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

/**
 * Implementation of the SecurityServiceProvider interface.
 * Maintains provider references and implements lifecyle of provider objects.
 */
public class VisiProvider implements SecurityServiceProvider {

  private HashMap _realms = new HashMap();

  /**
   * Keys are configured domain names plus two special ones: null, always mapped to an unnamed
   * domain, and "", which shares the default domain's object with that domain's own entry.
   */
  private HashMap               _authDomains = new HashMap();
  private IdentityServicesImpl  _id   = null;
  private SecureSocketsProvider _sec  = null;

  private String _configRoot;

  private PropertyManager _pm = null;
  private SimpleLogger    _logger = null;
  /**
   * Used only until pre_init replaces it with the configured level.
   */
  private int             _logLevel = 4;

  /**
   * VisiProvider constructor
   */
  public VisiProvider() {
  }

  public void pre_init(ORBInitInfo info) {

    // A missing property manager or logger is reported as CORBA INTERNAL, so nothing below runs
    // without them.
    try {
      _pm = (PropertyManager)info.resolve_initial_references("VBPropertyManager");
      _configRoot = _pm.getString("vbroker.security.config.root", ".");
      _logger     = (SimpleLogger)info.resolve_initial_references("VBLogger");
    } catch (InvalidName e) {
      throw new INTERNAL("Could not resolve PropertyManager or Logger");
    }

    // The level is given by name in the property and converted to a number, WARNING when the
    // property is absent.
    _logLevel = LogUtil.StringToNumber(_pm.getString("vbroker.security.logLevel", "WARNING"));

    // Both builders read _pm, _configRoot and _logger, which are set just above.
    initializeAuthDomains();
    initializeIdentityServices(info);

    // the SecureSocketsProvider is initialized later, in complete_init
  }

  private void initializeIdentityServices(ORBInitInfo info) {

    // Starts from every property under the identity prefix, with that prefix stripped, plus
    // config_root.
    final Map map = getOptionsMap(_pm, "vbroker.security.identity.");

    String jaasConfigPath = _pm.getString("vbroker.security.authentication.config", null);
    // A relative path is resolved against the config root; null stays null and the key is then
    // left out.
    jaasConfigPath = getFilePath(jaasConfigPath);
    if (jaasConfigPath != null)
      map.put("JAASConfigPath", jaasConfigPath);

    String jaasConfigs = _pm.getString("vbroker.security.authentication.configs", null);
    if (jaasConfigs != null) {
      jaasConfigs = jaasConfigs.trim();
      // Names may be separated by newlines, tabs, spaces or commas; for "a, b" the paths come from
      // vbroker.security.authConfig.a and vbroker.security.authConfig.b.
      String[] bases = StringFunctions.toStringArray(jaasConfigs, "\n\t ,");
      if (bases != null) {

        HashMap configs = new HashMap();

        String jaasConfig = null;
        String path       = null;

        for (int i=0; i<bases.length; i++) {

          jaasConfig = _pm.getString("vbroker.security.authConfig." + bases[i], null);
          if (jaasConfig != null) {
            path = getFilePath(jaasConfig);
            if (path != null)
              configs.put(bases[i], path);
          }
        }

        // JAASConfigs is added only if at least one listed name resolved to a path.
        if (configs.size() > 0)
          map.put("JAASConfigs", configs);
      }
    }

    String jaasConfigProvider = _pm.getString("vbroker.security.authentication.JAASconfigProvider", null);
    if (jaasConfigProvider != null)
      map.put("JAASconfigProvider", jaasConfigProvider);

    boolean enableClientConfig = _pm.getBoolean("vbroker.security.enableClientConfiguration", false);
    if (enableClientConfig)
      map.put("enableClientConfiguration", "true");

    
    String trustProvider = _pm.getString("vbroker.security.trust.trustProvider", null);
    if (trustProvider != null)
    	map.put("trustProvider", trustProvider);
    
    // getOptionsMap always returns a map, so this entry is always added, keyed by trustProvider
    // even when that is null, in which case the prefix contains the text "null".
    Map testMap = getOptionsMap(_pm, "vbroker.security.trustProvider." + trustProvider + ".");
    if (testMap != null)
    	map.put(trustProvider, testMap);
    
    testMap = getOptionsMap(_pm, "vbroker.security.assertions.trust.");
    if (testMap != null)
    	map.put("defaultTrustProviderMap", testMap);

    String mechanisms       = _pm.getString("vbroker.security.identity.mechanisms", null);
    
    if (mechanisms != null) {
      // Tokens are split on commas only and not trimmed; for "a,b" each mechanism gets the options
      // under vbroker.security.identity.mechanism.a. and .b., keyed by its name.
      StringTokenizer st        = new StringTokenizer(mechanisms, ",");
      HashMap mechanismMapsMap  = new HashMap();
      String mechanism          = null;
      String prefix             = null;
      while (st.hasMoreTokens()) {
        mechanism = st.nextToken();
        prefix    = "vbroker.security.identity.mechanism." + mechanism + ".";
        mechanismMapsMap.put(mechanism, getOptionsMap(_pm, prefix));
      }
      map.put("AuthenticationMechanisms", mechanismMapsMap);
    }

    String adapters = _pm.getString("vbroker.security.identity.adapters", null);
    if (adapters != null) {
      StringTokenizer st        = new StringTokenizer(adapters, ",");
      HashMap adapterMapsMap    = new HashMap();
      String adapterName        = null;
      String prefix             = null;
      while (st.hasMoreTokens()) {
        adapterName = st.nextToken();
        prefix      = "vbroker.security.identity.adapter." + adapterName + ".";
        adapterMapsMap.put(adapterName, getOptionsMap(_pm, prefix));
      }
      map.put("IdentityAdapters", adapterMapsMap);
    }

    String attributeCodecs = _pm.getString("vbroker.security.identity.attributeCodecs", null);
    if (attributeCodecs != null) {
      StringTokenizer st        = new StringTokenizer(attributeCodecs, ",");
      HashMap codecMapsMap  = new HashMap();
      String codecName          = null;
      String prefix             = null;
      while (st.hasMoreTokens()) {
        codecName = st.nextToken();
        prefix      = "vbroker.security.identity.attributeCodec." + codecName + ".";
        codecMapsMap.put(codecName, getOptionsMap(_pm, prefix));
      }
      map.put("AttributeCodecs", codecMapsMap);
    }

    String globalRetryCount = _pm.getString("vbroker.security.authentication.retryCount", null);
    if (globalRetryCount != null)
      map.put("GlobalRetryCount", globalRetryCount);

    // The implementation receives this provider along with the log settings; its
    // InitializationException is rethrown as CORBA INITIALIZE.
    try {
      _id = new IdentityServicesImpl(info, map, this, _logger, _logLevel);
    } catch (InitializationException e) {
      throw new INITIALIZE("Error initializing identity services " + e.getMessage());
    }
  }

  private void initializeAuthDomains() {

    // Registered before any configuration is read, so lookups with a null name always find a
    // domain.
    _authDomains.put(null, new AuthorizationDomainImpl(null, null, _logger, _logLevel, this));

    String domainList = _pm.getString("vbroker.security.authDomains", null);
    // Without a domain list, a single "backcompat" domain is built, and only when rolemap_path is
    // set.
    if (domainList == null) {

      final Map map = new HashMap();
      final String domainName = "backcompat";

      String rolemapPath = _pm.getString("vbroker.security.rolemap_path", null);
      if (rolemapPath == null) {
        // No authorization domains are being used
        return;
      }

      map.put("config_root", _configRoot);
      map.put("rolemap_path", rolemapPath);

      // Access is granted by default unless authorizeAccessByDefault is set to false.
      if (_pm.getBoolean("vbroker.security.authorizeAccessByDefault", true))
        map.put("defaultAccessRule", "grant");
      else
        map.put("defaultAccessRule", "deny");

      _authDomains.put(domainName, new AuthorizationDomainImpl(domainName, map, _logger, _logLevel, this));
    }
    else {
      // Each listed name gets a domain built from the properties under
      // vbroker.security.domain.<name>.
      StringTokenizer st = new StringTokenizer(domainList, ",");
      String domainName  = null;
      String prefix      = null;
      while (st.hasMoreTokens()) {
        domainName = st.nextToken();
        prefix     = "vbroker.security.domain." + domainName + ".";
        _authDomains.put(domainName, new AuthorizationDomainImpl(domainName, getOptionsMap(_pm, prefix), _logger, _logLevel, this));
      }

      // When this property is missing, get(null) returns the null-keyed domain from above, so no
      // exception is thrown and "" then maps to that domain.
      String defaultDomain = _pm.getString("vbroker.security.authDomains.default", null);
      AuthorizationDomain domain = (AuthorizationDomain) _authDomains.get(defaultDomain);
      if (domain == null)
        throw new INITIALIZE("Default authorization domain " + defaultDomain + " does not exist!");
      // The empty name becomes an alias for the default domain.
      _authDomains.put("", domain);
    }
  }

  /**
   * Initialize the SecureSocketsProvider, choosing the implementation
   * that fits the running Java VM.
   */
  public void initializeSecureSocketsProvider(ORBInitInfo info) {

    Map map = new HashMap();
    map.put("config_root", _configRoot);

    // Only the 1.4 VM check leads to a provider; any other VM fails initialization with CORBA
    // INITIALIZE.
    if (JavaVM.isJava1_4()) {
      _sec = new Visi14SecureSocketsProvider(info, _logger, _logLevel, map);
    }
    else {
      // the pre-1.4 SunSecureSocketsProvider is out of the build: no JDK since 1.4 compiles it
      throw new INITIALIZE("No secure sockets provider for this Java VM");
    }
  }

  /**
   * Collects one property group as a flat map: with prefix "vbroker.security.domain.d1.", the
   * property "vbroker.security.domain.d1.rolemap_path" becomes the key "rolemap_path". config_root
   * is seeded first, so the map is never empty and a property named config_root under the prefix
   * overrides it.
   */
  private Map getOptionsMap(PropertyManager pm, String prefix) {

    Enumeration props = pm.propertyNames(prefix);
    HashMap map = new HashMap();
    map.put("config_root", _configRoot);
    String property, value;
    while (props.hasMoreElements()) {
      property = (String)props.nextElement();
      value = pm.getString(property);
      property = property.substring(prefix.length());
      map.put(property, value);
    }

    return map;
  }

  /**
   * Completes the initialization for the ORB.
   *
   * @param info ORBInitInfo reference to the ORB invoking this initialization. 
   */
  public void complete_init(ORBInitInfo info) {
    // Until this runs, getSecureSocketsProvider returns null.
    initializeSecureSocketsProvider(info);
  }

  /**
   * Lets the authorization domains complete their initialization.
   *
   * @param info ORBInitInfo reference to the ORB invoking this initialization.
   */
  public void post_init(ORBInitInfo info) {
    ORB orb = (ORB) ((ORBInitInfoExt) info).orb();

    // let authorization domains execute post_init.
    AuthorizationDomainImpl domainImpl = null;
    // Every value in _authDomains was created as an AuthorizationDomainImpl, which is what makes
    // this cast hold; because "" shares the default domain's object, that object is reached twice.
    for (Iterator it = _authDomains.entrySet().iterator(); it.hasNext();) {

      domainImpl = (AuthorizationDomainImpl) ((Map.Entry) it.next()).getValue();
      domainImpl.post_init(this);
    }
  }

  /**
   * Gets the IdentityServicesProvider reference.
   *
   * @return IdentityServicesProvider reference, null if none available.
   */
  public IdentityServicesProvider getIdentityServicesProvider() { return _id; }

  /**
   * Gets the SecureSocketsProvider reference.
   *
   * @return SecureSocketsProvider reference, null if none available.
   */
  public SecureSocketsProvider getSecureSocketsProvider() { return _sec; }

  /**
   * Gets the AuthorizationDomain reference for the given domain
   *
   * @param domainName name of the domain.
   * @return AuthroizationDomain reference, null if none availble.
   */
  public AuthorizationDomain getAuthorizationDomain(String domainName) {
    // null and "" are valid names here, returning the unnamed domain and the default domain
    // respectively.
    return (AuthorizationDomain) _authDomains.get(domainName);
  }

  /**
   * Get the set of authorization domain names available.
   *
   * @return set of domain names.
   */
  public Set getAuthorizationDomains() { return _authDomains.keySet(); }

  /**
   * For a relative "jaas.cfg" with config root "/etc/vb", the result is "/etc/vb" plus the
   * platform separator plus "jaas.cfg"; absolute paths and null are returned unchanged.
   */
  private String getFilePath(String origPath) {

    String path = null;

    if (origPath != null) {
      if ((new File(origPath)).isAbsolute())
        path = origPath;
      else
        path = _configRoot + File.separator + origPath;
    }
    return path;
  }
}
