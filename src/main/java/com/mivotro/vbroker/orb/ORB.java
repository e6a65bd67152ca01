/*
 * The ORB. set_parameters gathers the system properties, the properties and the arguments given
 * to ORB.init into the PropertyManager, sets up the logger, the initial references and the IOR
 * factories, loads the services named in vbroker.orb.dynamicLibs and runs the ORBInitializers
 * named by org.omg.PortableInterceptor.ORBInitializerClass.* properties; what they register (initial
 * references, policy factories, interceptors) it keeps, the interceptors in the managers of
 * interceptorManager(), which also resolve services. It makes the TypeCodes,
 * Anys and CDR streams, and turns object URLs (IOR:, corbaloc:, file:, http:, ftp:) into
 * references and references into IOR: strings. Arguments: -ORBInitRef name=url and
 * -ORBDefaultInitRef url.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.CONV_FRAME.CodeSetsComponentImpl;
import com.mivotro.vbroker.CORBA.BindOptions;
import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.IIOP.BiDirListenpointTable;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORHelper;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.IOP.ProfileValueFactory;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.IOP.UnknownComponentValue;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.GIOP.ObjectKeyImpl;
import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.InterceptorExt.IORCreationInterceptorManagerExt;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.InterceptorManagerControlImpl;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ManagerImpl;
import com.mivotro.vbroker.poa.POACurrentImpl;
import com.mivotro.vbroker.poa.POAImpl;
import com.mivotro.vbroker.poa.ServantDelegate;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.typecode.AliasTypeCode;
import com.mivotro.vbroker.typecode.EnumTypeCode;
import com.mivotro.vbroker.typecode.NamedContainerTypeCode;
import com.mivotro.vbroker.typecode.ObjectTypeCode;
import com.mivotro.vbroker.typecode.RecursiveTypeCode;
import com.mivotro.vbroker.typecode.SequenceTypeCode;
import com.mivotro.vbroker.typecode.StringTypeCode;
import com.mivotro.vbroker.typecode.TypeCode;
import com.mivotro.vbroker.typecode.UnionTypeCode;
import com.mivotro.vbroker.typecode.ValueTypeCode;
import com.mivotro.vbroker.util.ArrayHelper;
import com.mivotro.vbroker.util.StringFunctions;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.ValueFactory;
import org.omg.IOP.TAG_CODE_SETS;
import org.omg.IOP.TAG_INTERNET_IOP;
import org.omg.IOP.TAG_JAVA_CODEBASE;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;

public class ORB extends com.mivotro.vbroker.CORBA.ORB {
    private static final String INITIALIZER_PREFIX = "org.omg.PortableInterceptor.ORBInitializerClass.";

    public boolean debug;
    public int logLevel = LogUtil.WARNING;
    public int warn;

    private PropertyManager _pm = new PropertyManager();
    private SimpleLogger _logger = new SimpleLogger(LogUtil.WARNING, System.err);
    private EntityRegistry _registry = new EntityRegistry();
    private Hashtable _initialReferences = new Hashtable();
    private Hashtable _policyFactories = new Hashtable();
    private Hashtable _valueFactories = new Hashtable();
    private TypeCode[] _primitiveTcs = new TypeCode[TypeCode._tk_local_interface + 1];
    private InterceptorManagerControlImpl _interceptors = new InterceptorManagerControlImpl();
    private int _shuffleIndex;
    private ManagerImpl _protocolManager;
    private BiDirListenpointTable _listenpointTable = new BiDirListenpointTable();
    private PropertyHandler _propertyHandler;

    Vector _clientInterceptors = new Vector();
    Vector _serverInterceptors = new Vector();
    Vector _iorInterceptors = new Vector();
    int _slots;

    public ORB() {
        final ORB orb = this;
        _registry.registerProfileFactory(TAG_INTERNET_IOP.value, new ProfileValueFactory() {
            public ProfileValue create(TaggedProfile profile) {
                return new ProfileImpl(orb, _registry, profile);
            }
        });
        _registry.registerComponentFactory(TAG_CODE_SETS.value, new ComponentValueFactory() {
            public ComponentValue create(TaggedComponent component) {
                return new CodeSetsComponentImpl(orb, _registry, component);
            }
        });
    }

    // start-up

    protected void set_parameters(String[] args, Properties props) {
        Properties system = System.getProperties();
        for (Enumeration e = system.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            _pm.setProperty(name, system.getProperty(name));
        }
        if (props != null) {
            for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                _pm.setProperty(name, props.getProperty(name));
            }
        }
        for (int i = 0; args != null && i + 1 < args.length; i++) {
            if (args[i].equals("-ORBInitRef") && args[i + 1].indexOf('=') > 0) {
                String ref = args[++i];
                _pm.setProperty("ORBInitRef." + ref.substring(0, ref.indexOf('=')), ref.substring(ref.indexOf('=') + 1));
            } else if (args[i].equals("-ORBDefaultInitRef")) {
                _pm.setProperty("ORBDefaultInitRef", args[++i]);
            }
        }

        debug = _pm.getBoolean("vbroker.orb.debug", false);
        logLevel = debug ? LogUtil.DEBUG : LogUtil.StringToNumber(_pm.getString("vbroker.orb.logLevel", "WARNING"));
        warn = _pm.getInt("vbroker.orb.warn", 0);
        _logger.setLogLevel(logLevel);

        _initialReferences.put("VBLogger", _logger);
        _initialReferences.put("VBPropertyManager", _pm);
        _initialReferences.put("CodecFactory", new CodecFactoryImpl(this));
        _initialReferences.put("ORBPolicyManager", new PolicyManagerImpl(false));
        _initialReferences.put("PolicyCurrent", new PolicyManagerImpl(true));
        _initialReferences.put("POACurrent", new POACurrentImpl());
        _initialReferences.put("PICurrent", new PICurrentImpl(this));
        _initialReferences.put("VisiBrokerInterceptorControl", _interceptors);
        _initialReferences.put("VBListenerActivator", new ListenerActivatorImpl());
        _propertyHandler = new PropertyHandler(_pm);

        registerPolicyFactory(com.mivotro.vbroker.poa.PolicyImpl.BindSupport.TYPE, new com.mivotro.vbroker.poa.PolicyImpl.BindSupportFactory());
        registerPolicyFactory(org.omg.BiDirPolicy.BIDIRECTIONAL_POLICY_TYPE.value, new com.mivotro.vbroker.poa.PolicyImpl.BiDirFactory());
        _protocolManager = new ManagerImpl(this);
        new com.mivotro.vbroker.IIOP.Init().init(this);

        loadServices();
        runInitializers(args);
    }

    protected void set_parameters(Applet app, Properties props) {
        set_parameters((String[]) null, props);
    }

    /**
     * Loads each class named in vbroker.orb.dynamicLibs and calls its ServiceLoader.init; a
     * service that cannot be loaded is logged and left out.
     */
    private void loadServices() {
        String[] libs = StringFunctions.toStringArray(_pm.getString("vbroker.orb.dynamicLibs", ""), ", ");
        for (int i = 0; i < libs.length; i++) {
            try {
                Object service = Class.forName(libs[i]).newInstance();
                ((ServiceLoader) service).init(this);
            } catch (Throwable e) {
                _logger.log(LogUtil.WARNING, "ORB", "Cannot load service {0}: {1}", new Object[] { libs[i], e.toString() }, debug ? e : null);
            }
        }
    }

    /**
     * Creates the ORBInitializers named by the ORBInitializerClass properties, then calls
     * pre_init on each and post_init on each.
     */
    private void runInitializers(String[] args) {
        Vector initializers = new Vector();
        for (Enumeration e = _pm.propertyNames(INITIALIZER_PREFIX); e.hasMoreElements();) {
            String className = ((String) e.nextElement()).substring(INITIALIZER_PREFIX.length());
            try {
                initializers.addElement(Class.forName(className, true, loader()).newInstance());
            } catch (Exception ex) {
                _logger.log(LogUtil.WARNING, "ORB", "Cannot create ORBInitializer {0}: {1}", new Object[] { className, ex.toString() }, null);
            }
        }
        if (initializers.isEmpty())
            return;
        ORBInitInfoImpl info = new ORBInitInfoImpl(this, args);
        for (int i = 0; i < initializers.size(); i++)
            ((ORBInitializer) initializers.elementAt(i)).pre_init(info);
        for (int i = 0; i < initializers.size(); i++)
            ((ORBInitializer) initializers.elementAt(i)).post_init(info);
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ORB.class.getClassLoader();
    }

    void addInterceptor(Vector list, Interceptor interceptor) throws DuplicateName {
        String name = interceptor.name();
        for (int i = 0; name.length() > 0 && i < list.size(); i++)
            if (name.equals(((Interceptor) list.elementAt(i)).name()))
                throw new DuplicateName(name);
        list.addElement(interceptor);
    }

    public void registerPolicyFactory(int type, PolicyFactory factory) {
        Integer key = new Integer(type);
        if (_policyFactories.containsKey(key))
            throw new BAD_PARAM("A policy factory for type " + type + " is registered already", 12, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        _policyFactories.put(key, factory);
    }

    void addIORInterceptor(org.omg.PortableInterceptor.IORInterceptor interceptor) throws DuplicateName {
        addInterceptor(_iorInterceptors, interceptor);
        ((IORCreationInterceptorManagerExt) _interceptors.get_manager("IORCreation")).addPI(interceptor);
    }

    public InterceptorManagerControl interceptorManager() {
        return _interceptors;
    }

    public com.mivotro.vbroker.InterceptorExt.POACreationInterceptor getPOACreationInterceptor() {
        return (com.mivotro.vbroker.InterceptorExt.POACreationInterceptor) _interceptors.get_manager("POACreation");
    }

    // the ORB's parts

    public PropertyManager getPropertyManager() {
        return _pm;
    }

    public SimpleLogger logger() {
        return _logger;
    }

    private GarbageCollector _gc;

    /**
     * The collector of the Collectables registered with it, started on first use.
     */
    public synchronized GarbageCollector garbageCollector() {
        if (_gc == null) {
            _gc = new GarbageCollector();
            _gc.start();
        }
        return _gc;
    }

    public EntityRegistry getEntityRegistry() {
        return _registry;
    }

    /**
     * Moves on the index the bid portfolios start from after a failed bid.
     */
    public synchronized int get_shuffle_index() {
        return _shuffleIndex++;
    }

    public EngineManager protocolManager() {
        return _protocolManager;
    }

    /** Serves requests (on the listeners' threads) until shutdown is called. */
    public synchronized void run() {
        while (!_shutdown)
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
    }

    /**
     * Closes the ORB's connections and ends run. Asked for without waiting within a request, it
     * does so once that request has been answered (its worker thread has ended).
     */
    public void shutdown(boolean wait_for_completion) {
        final Thread caller = Thread.currentThread();
        try {
            if (!wait_for_completion && ((POACurrentImpl) _initialReferences.get("POACurrent")).get_POA() != null) {
                new Thread("ORB shutdown") {
                    public void run() {
                        try {
                            caller.join();
                        } catch (InterruptedException e) {
                            // shut down now
                        }
                        shutdown(true);
                    }
                }.start();
                return;
            }
        } catch (org.omg.PortableServer.CurrentPackage.NoContext e) {
            // not within a request
        }
        _protocolManager.shutdown();
        synchronized (this) {
            _shutdown = true;
            notifyAll();
        }
    }

    private boolean _shutdown;

    public BiDirListenpointTable listenpointTable() {
        return _listenpointTable;
    }

    public PropertyHandler propertyHandler() {
        return _propertyHandler;
    }

    public BufferManagerInterface giopBufferManager() {
        return SingletonBufferManager.instance();
    }

    public BufferManagerInterface cdrBufferManager() {
        return SingletonBufferManager.instance();
    }

    public void print(String s) {
        System.out.print(s);
    }

    public void println(String s) {
        System.out.println(s);
    }

    /**
     * vbroker.orb.localhost, or the address of this host.
     */
    public String getLocalHost() {
        String host = _pm.getString("vbroker.orb.localhost");
        if (host != null)
            return host;
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            return "127.0.0.1";
        }
    }

    // initial references

    public void register_initial_reference(String name, org.omg.CORBA.Object obj) throws InvalidName {
        if (name == null || name.length() == 0 || _initialReferences.containsKey(name))
            throw new InvalidName(name);
        if (obj == null)
            throw new BAD_PARAM("Null reference for " + name, 24, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        _initialReferences.put(name, obj);
    }

    /**
     * A registered reference, or the one a service resolver interceptor gives, or the one
     * -ORBInitRef gives, or ORBDefaultInitRef/name.
     */
    public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
        if (name.equals("RootPOA"))
            return POAImpl.rootPOA(this);
        org.omg.CORBA.Object result = (org.omg.CORBA.Object) _initialReferences.get(name);
        if (result == null)
            result = _interceptors.resolveService(name);
        if (result != null)
            return result;
        String url = _pm.getString("ORBInitRef." + name);
        if (url != null)
            return string_to_object(url);
        String base = _pm.getString("ORBDefaultInitRef");
        if (base != null)
            return string_to_object(base + "/" + name);
        throw new InvalidName(name);
    }

    public String[] list_initial_services() {
        Vector names = new Vector(_initialReferences.keySet());
        for (Enumeration e = _pm.propertyNames("ORBInitRef."); e.hasMoreElements();) {
            String name = ((String) e.nextElement()).substring("ORBInitRef.".length());
            if (!names.contains(name))
                names.addElement(name);
        }
        return (String[]) names.toArray(new String[0]);
    }

    /**
     * Connects a servant made outside a POA (Servant._this_object(orb)) to this ORB.
     */
    public void set_delegate(java.lang.Object wrapper) {
        if (!(wrapper instanceof org.omg.PortableServer.Servant))
            throw new BAD_PARAM("Not a servant: " + wrapper);
        ((org.omg.PortableServer.Servant) wrapper)._set_delegate(new ServantDelegate(this));
    }

    // policies

    public Policy create_policy(int type, org.omg.CORBA.Any value) throws PolicyError {
        PolicyFactory factory = (PolicyFactory) _policyFactories.get(new Integer(type));
        if (factory == null)
            throw new PolicyError(org.omg.CORBA.BAD_POLICY_TYPE.value);
        return factory.create_policy(type, value);
    }

    // references and object URLs

    public org.omg.CORBA.Object string_to_object(String url) {
        if (url == null)
            throw new BAD_PARAM("Null object URL");
        url = url.trim();
        String lower = url.toLowerCase();
        if (lower.startsWith("ior:")) {
            IORValue ior = string_to_ior(url);
            return ior.profiles.length == 0 ? null : iorToObject(ior);
        }
        if (lower.startsWith("corbaloc:"))
            return corbaloc(url.substring("corbaloc:".length()));
        if (lower.startsWith("file:") || lower.startsWith("http:") || lower.startsWith("ftp:"))
            return string_to_object(readURL(url));
        throw new BAD_PARAM("Unsupported object URL: " + url, 7, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    public String object_to_string(org.omg.CORBA.Object obj) {
        if (obj == null)
            return iorToString(Constants.NULL_IOR);
        return ior_to_string(objectToIor(obj));
    }

    /**
     * Decodes an IOR: string: hex digits of a CDR encapsulation of an IOP::IOR.
     */
    public IORValue string_to_ior(String s) {
        if (s.length() < 4 || !s.substring(0, 4).equalsIgnoreCase("IOR:") || s.length() % 2 != 0)
            throw new INV_OBJREF("Invalid IOR string: " + s);
        byte[] bytes = new byte[(s.length() - 4) / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(s.charAt(4 + 2 * i), 16);
            int lo = Character.digit(s.charAt(5 + 2 * i), 16);
            if (hi < 0 || lo < 0)
                throw new INV_OBJREF("Invalid IOR string: " + s);
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        InputStream in = create_cdr_input_stream(bytes);
        try {
            in.byteOrder(in.read_boolean());
            return new IORValueImpl(this, IORHelper.read(in));
        } catch (org.omg.CORBA.SystemException e) {
            throw new INV_OBJREF("Invalid IOR string [" + e + "]");
        } finally {
            in.destroy();
        }
    }

    public String ior_to_string(IORValue ior) {
        return iorToString(ior.toIOR());
    }

    public String iorToString(IOR ior) {
        CDROutputStream out = new CDROutputStream(this);
        try {
            out.write_boolean(false); // big endian
            IORHelper.write(out, ior);
            return "IOR:" + ArrayHelper.toString(out.toByteArray());
        } finally {
            out.destroy();
        }
    }

    /**
     * corbaloc:[iiop]:[version@]host[:port][,...]/key or corbaloc:rir:/name. The key is
     * %-escaped; the port is 2809 when not given and the version 1.0.
     */
    private org.omg.CORBA.Object corbaloc(String rest) {
        int slash = rest.indexOf('/');
        if (slash < 0)
            throw new BAD_PARAM("corbaloc URL without object key: corbaloc:" + rest, 9, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        String addresses = rest.substring(0, slash);
        byte[] key = unescape(rest.substring(slash + 1));
        if (addresses.equals("rir:")) {
            try {
                return resolve_initial_references(new String(key));
            } catch (InvalidName e) {
                throw new BAD_PARAM("No initial reference " + new String(key), 10, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            }
        }
        String[] list = StringFunctions.toStringArray(addresses, ",");
        ProfileValue[] profiles = new ProfileValue[list.length];
        for (int i = 0; i < list.length; i++) {
            String address = list[i];
            if (address.startsWith("iiop:"))
                address = address.substring(5);
            else if (address.startsWith(":"))
                address = address.substring(1);
            else
                throw new BAD_PARAM("Unsupported corbaloc protocol: " + list[i], 8, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            Version version = new Version((byte) 1, (byte) 0);
            int at = address.indexOf('@');
            if (at >= 0) {
                String v = address.substring(0, at);
                int dot = v.indexOf('.');
                try {
                    version = new Version(Byte.parseByte(v.substring(0, dot)), Byte.parseByte(v.substring(dot + 1)));
                } catch (RuntimeException e) {
                    throw new BAD_PARAM("Invalid IIOP version in " + list[i], 9, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
                }
                address = address.substring(at + 1);
            }
            int port = 2809;
            int colon = address.lastIndexOf(':');
            if (colon >= 0 && address.indexOf(']') < colon) {
                try {
                    port = Integer.parseInt(address.substring(colon + 1));
                } catch (NumberFormatException e) {
                    throw new BAD_PARAM("Invalid port in " + list[i], 9, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
                }
                address = address.substring(0, colon);
            }
            if (address.startsWith("[") && address.endsWith("]"))
                address = address.substring(1, address.length() - 1);
            if (address.length() == 0)
                address = getLocalHost();
            ProfileImpl profile = new ProfileImpl(this, address, port, null);
            profile.version = version;
            profile.object_key = new ObjectKeyImpl(key);
            profiles[i] = profile;
        }
        return iorToObject(new IORValueImpl("", profiles));
    }

    private static byte[] unescape(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write((Character.digit(s.charAt(i + 1), 16) << 4) | Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else if (c == '%') {
                throw new BAD_PARAM("Invalid escape in object key: " + s, 9, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    /**
     * The first line of what the URL holds.
     */
    private static String readURL(String url) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
            try {
                String line = in.readLine();
                if (line == null)
                    throw new BAD_PARAM("Nothing at " + url);
                return line;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new BAD_PARAM("Cannot read " + url + ": " + e, 7, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * The object id of the IOR string: what follows the POA path in the key of its first profile.
     */
    public byte[] string_to_id(String s) {
        ProfileValue[] profiles = string_to_ior(s).profiles;
        for (int i = 0; i < profiles.length; i++) {
            if (!(profiles[i] instanceof com.mivotro.vbroker.GIOP.ProfileBodyValue))
                continue;
            return ObjectId.create(this, ((com.mivotro.vbroker.GIOP.ProfileBodyValue) profiles[i]).object_key.toOctetSequence()).id();
        }
        throw new BAD_PARAM("No object key in " + s);
    }

    public org.omg.CORBA.Object iorToObject(IORValue ior) {
        return iorToObject(null, ior);
    }

    /**
     * A reference of class cl (a stub with a public no-argument constructor), or of ObjectImpl
     * when there is none or it cannot be made.
     */
    public org.omg.CORBA.Object iorToObject(Class cl, IORValue ior) {
        org.omg.CORBA.portable.ObjectImpl result = null;
        if (cl != null && org.omg.CORBA.portable.ObjectImpl.class.isAssignableFrom(cl)) {
            try {
                result = (org.omg.CORBA.portable.ObjectImpl) cl.newInstance();
            } catch (Exception e) {
                result = null;
            }
        }
        if (result == null)
            result = new ObjectImpl();
        result._set_delegate(new DelegateImpl(this, ior));
        return result;
    }

    public org.omg.CORBA.Object iorToObject(Class cl, IOR ior) {
        return iorToObject(cl, new IORValueImpl(this, ior));
    }

    public IORValue objectToIor(org.omg.CORBA.Object obj) {
        return getDelegate(obj).ior_value(obj);
    }

    public DelegateImpl getDelegate(org.omg.CORBA.Object obj) {
        if (obj instanceof org.omg.CORBA.portable.ObjectImpl) {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
            if (delegate instanceof DelegateImpl)
                return (DelegateImpl) delegate;
        }
        throw new BAD_PARAM("Not a reference of this ORB: " + obj, 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    /**
     * The codebase of the IOR's TAG_JAVA_CODEBASE component, or null.
     */
    public String getCodebase(IORValue ior) {
        for (int i = 0; i < ior.profiles.length; i++) {
            if (!(ior.profiles[i] instanceof com.mivotro.vbroker.IIOP.ProfileBodyValue))
                continue;
            ComponentValue[] components = ((com.mivotro.vbroker.IIOP.ProfileBodyValue) ior.profiles[i]).components;
            for (int j = 0; components != null && j < components.length; j++) {
                if (components[j].tag() == TAG_JAVA_CODEBASE.value && components[j] instanceof UnknownComponentValue) {
                    InputStream in = create_cdr_input_stream(((UnknownComponentValue) components[j]).getComponentData());
                    try {
                        in.byteOrder(in.read_boolean());
                        return in.read_string();
                    } finally {
                        in.destroy();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds objectName among the initial references (-ORBInitRef objectName=url, the property
     * ORBInitRef.objectName, or under -ORBDefaultInitRef), which must support repId; host is not
     * looked at.
     */
    public org.omg.CORBA.Object bind(String repId, String objectName, String host, BindOptions options) {
        try {
            org.omg.CORBA.Object obj = objectName == null ? null : resolve_initial_references(objectName);
            if (obj != null && obj._is_a(repId))
                return obj;
        } catch (InvalidName e) {
            // not known under that name
        }
        throw new org.omg.CORBA.OBJECT_NOT_EXIST("No " + repId + " named " + objectName);
    }

    public org.omg.CORBA.Object bind(String repId, byte[] objectId, String host, BindOptions options) {
        throw new NO_IMPLEMENT("bind needs a location service");
    }

    // value types

    public ValueFactory register_value_factory(String id, ValueFactory factory) {
        return (ValueFactory) _valueFactories.put(id, factory);
    }

    public ValueFactory lookup_value_factory(String id) {
        ValueFactory factory = (ValueFactory) _valueFactories.get(id);
        if (factory == null)
            throw new BAD_PARAM("No value factory for " + id, 1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        return factory;
    }

    /**
     * The static write(OutputStream, value) of the class's Helper.
     */
    public Method get_write_method(Class cl) {
        return helperMethod(cl, "write", 2);
    }

    /**
     * The static read(InputStream) of the class's Helper.
     */
    public Method get_read_method(Class cl) {
        return helperMethod(cl, "read", 1);
    }

    private static Method helperMethod(Class cl, String name, int params) {
        try {
            Method[] methods = Class.forName(cl.getName() + "Helper", true, cl.getClassLoader()).getMethods();
            for (int i = 0; i < methods.length; i++)
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == params)
                    return methods[i];
        } catch (ClassNotFoundException e) {
            // falls through
        }
        throw new BAD_PARAM("No Helper " + name + " for " + cl.getName());
    }

    // streams

    public com.mivotro.vbroker.CORBA.portable.InputStream create_input_stream(byte[] buffer) {
        return create_cdr_input_stream(buffer);
    }

    public InputStream create_cdr_input_stream(byte[] buffer) {
        return buffer.length == 0 ? new CDRInputStream(this) : new CDRInputStream(this, buffer);
    }

    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        return new CDROutputStream(this);
    }

    public org.omg.CORBA.portable.OutputStream create_cdr_output_stream() {
        return new CDROutputStream(this);
    }

    public org.omg.CORBA.Any create_any() {
        return new com.mivotro.vbroker.CORBA.Any(this);
    }

    // TypeCodes

    public synchronized org.omg.CORBA.TypeCode get_primitive_tc(TCKind kind) {
        int k = kind.value();
        switch (k) {
            case TCKind._tk_objref:
                return create_interface_tc("IDL:omg.org/CORBA/Object:1.0", "Object");
            case TCKind._tk_struct: case TCKind._tk_union: case TCKind._tk_enum: case TCKind._tk_sequence:
            case TCKind._tk_array: case TCKind._tk_alias: case TCKind._tk_except: case TCKind._tk_fixed:
            case TCKind._tk_value: case TCKind._tk_value_box: case TCKind._tk_native:
            case TCKind._tk_abstract_interface: case TypeCode._tk_local_interface:
                throw new BAD_PARAM("No primitive TypeCode for kind " + k, 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        if (k >= _primitiveTcs.length)
            throw new BAD_PARAM("No primitive TypeCode for kind " + k, 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        if (_primitiveTcs[k] == null)
            _primitiveTcs[k] = TypeCode.create_tc(k);
        return _primitiveTcs[k];
    }

    public org.omg.CORBA.TypeCode create_struct_tc(String id, String name, StructMember[] members) {
        return new NamedContainerTypeCode(TCKind._tk_struct, id, name, members);
    }

    public org.omg.CORBA.TypeCode create_exception_tc(String id, String name, StructMember[] members) {
        return new NamedContainerTypeCode(TCKind._tk_except, id, name, members);
    }

    public org.omg.CORBA.TypeCode create_union_tc(String id, String name, org.omg.CORBA.TypeCode discriminator, UnionMember[] members) {
        return new UnionTypeCode(TCKind._tk_union, id, name, discriminator, members);
    }

    public org.omg.CORBA.TypeCode create_enum_tc(String id, String name, String[] members) {
        return new EnumTypeCode(id, name, members);
    }

    public org.omg.CORBA.TypeCode create_alias_tc(String id, String name, org.omg.CORBA.TypeCode original) {
        return new AliasTypeCode(TCKind._tk_alias, id, name, original);
    }

    public org.omg.CORBA.TypeCode create_value_box_tc(String id, String name, org.omg.CORBA.TypeCode boxed) {
        return new AliasTypeCode(TCKind._tk_value_box, id, name, boxed);
    }

    public org.omg.CORBA.TypeCode create_interface_tc(String id, String name) {
        return new ObjectTypeCode(TCKind._tk_objref, id, name);
    }

    public org.omg.CORBA.TypeCode create_abstract_interface_tc(String id, String name) {
        return new ObjectTypeCode(TCKind._tk_abstract_interface, id, name);
    }

    public org.omg.CORBA.TypeCode create_local_interface_tc(String id, String name) {
        return new ObjectTypeCode(TypeCode._tk_local_interface, id, name);
    }

    public org.omg.CORBA.TypeCode create_string_tc(int bound) {
        return new StringTypeCode(TCKind._tk_string, bound);
    }

    public org.omg.CORBA.TypeCode create_wstring_tc(int bound) {
        return new StringTypeCode(TCKind._tk_wstring, bound);
    }

    public org.omg.CORBA.TypeCode create_sequence_tc(int bound, org.omg.CORBA.TypeCode element) {
        return new SequenceTypeCode(TCKind._tk_sequence, bound, element);
    }

    public org.omg.CORBA.TypeCode create_array_tc(int length, org.omg.CORBA.TypeCode element) {
        return new SequenceTypeCode(TCKind._tk_array, length, element);
    }

    public org.omg.CORBA.TypeCode create_recursive_sequence_tc(int bound, int offset) {
        throw new NO_IMPLEMENT("create_recursive_sequence_tc is deprecated: use create_recursive_tc");
    }

    public org.omg.CORBA.TypeCode create_recursive_tc(String id) {
        return new RecursiveTypeCode(id, null);
    }

    public org.omg.CORBA.TypeCode create_value_tc(String id, String name, short modifier,
                                                  org.omg.CORBA.TypeCode base, ValueMember[] members) {
        return new ValueTypeCode(TCKind._tk_value, id, name, modifier, base, members);
    }

    // dynamic invocation

    public NVList create_list(int count) {
        return new NVListImpl(this);
    }

    public NamedValue create_named_value(String name, org.omg.CORBA.Any value, int flags) {
        return new NamedValueImpl(name, value, flags);
    }

    public ExceptionList create_exception_list() {
        return new ExceptionListImpl();
    }

    public ContextList create_context_list() {
        return new ContextListImpl();
    }

    public Context get_default_context() {
        return new ContextImpl(this, "", null);
    }

    public Environment create_environment() {
        return new EnvironmentImpl();
    }

    public void send_multiple_requests_oneway(Request[] requests) {
        throw new NO_IMPLEMENT("requests of several targets at once are not supported");
    }

    public void send_multiple_requests_deferred(Request[] requests) {
        throw new NO_IMPLEMENT("requests of several targets at once are not supported");
    }

    public boolean poll_next_response() {
        throw new NO_IMPLEMENT("requests of several targets at once are not supported");
    }

    public Request get_next_response() {
        throw new NO_IMPLEMENT("requests of several targets at once are not supported");
    }
}
