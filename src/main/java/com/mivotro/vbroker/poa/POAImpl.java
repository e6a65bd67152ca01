/*
 * The Portable Object Adapter. A POA keeps its policies, children, active object map, servant
 * manager, default servant and adapter activator, makes references from an IOR template (the
 * server engines' profiles with what the IOR interceptors added) and serves the requests that
 * dispatch hands it. An object key is the UTF-8 path of the POA ("/a/b"; a TRANSIENT POA's part
 * carries "#" and a token unique to this POA instance, so no later instance accepts its keys),
 * then a 0 byte, then the object id.
 */
package com.mivotro.vbroker.poa;

import com.mivotro.vbroker.GIOP.ObjectKeyImpl;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.InterceptorExt.IORCreationInterceptorManagerExt;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ServerEngine;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.ArrayHelper;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.Policy;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.AdapterActivator;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.IMPLICIT_ACTIVATION_POLICY_ID;
import org.omg.PortableServer.ID_ASSIGNMENT_POLICY_ID;
import org.omg.PortableServer.ID_UNIQUENESS_POLICY_ID;
import org.omg.PortableServer.IdAssignmentPolicy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicy;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ImplicitActivationPolicy;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LIFESPAN_POLICY_ID;
import org.omg.PortableServer.LifespanPolicy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.REQUEST_PROCESSING_POLICY_ID;
import org.omg.PortableServer.RequestProcessingPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.SERVANT_RETENTION_POLICY_ID;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivator;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantManager;
import org.omg.PortableServer.ServantRetentionPolicy;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ThreadPolicy;
import org.omg.PortableServer.ThreadPolicyValue;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.AdapterNonExistent;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.NoServant;
import org.omg.PortableServer.POAPackage.ObjectAlreadyActive;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongAdapter;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

public class POAImpl extends org.omg.CORBA.LocalObject implements POA {
    private static Hashtable _roots = new Hashtable();
    private static long _lastToken = System.currentTimeMillis();

    protected ORB _orb;
    protected POAImpl _parent;
    protected String _name;
    protected POAManager _poaManager;
    protected Policy[] _policies;

    private Hashtable _effective = new Hashtable();
    private boolean _transient;
    private boolean _systemId;
    private boolean _uniqueId;
    private boolean _retain;
    private boolean _implicit;
    private int _processing;

    private String _segment;
    private String _path;
    private byte[] _keyPrefix;
    private IORValue _template;

    private Hashtable _children = new Hashtable();
    private Hashtable _objects = new Hashtable();
    private IdentityHashMap _ids = new IdentityHashMap();
    private long _nextId;
    private AdapterActivator _activator;
    private ServantManager _servantManager;
    private Servant _defaultServant;
    private Object _activating = new Object();
    private boolean _destroyed;
    private Vector _serverInterceptors = new Vector();
    private static boolean _interceptedPOAs;

    /**
     * Makes the POA a child of parent (a root POA when parent is null), under a new POA manager
     * when poaManager is null, and builds its IOR template.
     */
    public POAImpl(ORB orb, POAImpl parent, String name, POAManager poaManager, Policy[] policies) throws InvalidPolicy {
        _orb = orb;
        _parent = parent;
        _name = name;
        _poaManager = poaManager != null ? poaManager : new POAManagerImpl();
        _policies = policies != null ? policies : new Policy[0];
        setPolicies();

        _segment = (parent == null ? "" : escape(name)) + (_transient ? "#" + Long.toHexString(nextToken()) : "");
        _path = (parent == null || parent._parent == null ? "" : parent._path) + "/" + _segment;
        _keyPrefix = utf8(_path + "\0");
        // a PERSISTENT POA's system ids must not repeat those of an earlier run
        _nextId = _transient ? 0 : System.currentTimeMillis();

        _template = createTemplate();
        if (_poaManager instanceof POAManagerImpl)
            ((POAManagerImpl) _poaManager).add(this);
        if (parent != null)
            parent._children.put(name, this);
    }

    /**
     * The root POA of the ORB, made on the first call: IMPLICIT_ACTIVATION, SYSTEM_ID, TRANSIENT,
     * RETAIN, USE_ACTIVE_OBJECT_MAP_ONLY and UNIQUE_ID, under a POA manager of its own.
     */
    public static synchronized POAImpl rootPOA(ORB orb) {
        POAImpl root = (POAImpl) _roots.get(orb);
        if (root == null) {
            Policy[] policies = {
                new PolicyImpl.ImplicitActivation(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION),
                new PolicyImpl.IdAssignment(IdAssignmentPolicyValue.SYSTEM_ID),
                new PolicyImpl.Lifespan(LifespanPolicyValue.TRANSIENT),
                new PolicyImpl.ServantRetention(ServantRetentionPolicyValue.RETAIN),
                new PolicyImpl.RequestProcessing(RequestProcessingPolicyValue.USE_ACTIVE_OBJECT_MAP_ONLY),
                new PolicyImpl.IdUniqueness(IdUniquenessPolicyValue.UNIQUE_ID),
            };
            try {
                root = new POAImpl(orb, null, "RootPOA", new POAManagerImpl(), policies);
            } catch (InvalidPolicy e) {
                throw new INTERNAL(e.toString());
            }
            _roots.put(orb, root);
        }
        return root;
    }

    private static synchronized long nextToken() {
        return ++_lastToken;
    }

    // policies

    /**
     * Takes the default of each POA policy, then the policies given, and checks that they go
     * together.
     */
    private void setPolicies() throws InvalidPolicy {
        Policy[] defaults = {
            new PolicyImpl.Thread(ThreadPolicyValue.ORB_CTRL_MODEL),
            new PolicyImpl.Lifespan(LifespanPolicyValue.TRANSIENT),
            new PolicyImpl.IdUniqueness(IdUniquenessPolicyValue.UNIQUE_ID),
            new PolicyImpl.IdAssignment(IdAssignmentPolicyValue.SYSTEM_ID),
            new PolicyImpl.ImplicitActivation(ImplicitActivationPolicyValue.NO_IMPLICIT_ACTIVATION),
            new PolicyImpl.ServantRetention(ServantRetentionPolicyValue.RETAIN),
            new PolicyImpl.RequestProcessing(RequestProcessingPolicyValue.USE_ACTIVE_OBJECT_MAP_ONLY),
        };
        for (int i = 0; i < defaults.length; i++)
            _effective.put(new Integer(defaults[i].policy_type()), defaults[i]);
        for (int i = 0; i < _policies.length; i++)
            _effective.put(new Integer(_policies[i].policy_type()), _policies[i]);
        try {
            _transient = ((LifespanPolicy) effectivePolicy(LIFESPAN_POLICY_ID.value)).value() == LifespanPolicyValue.TRANSIENT;
            _uniqueId = ((IdUniquenessPolicy) effectivePolicy(ID_UNIQUENESS_POLICY_ID.value)).value() == IdUniquenessPolicyValue.UNIQUE_ID;
            _systemId = ((IdAssignmentPolicy) effectivePolicy(ID_ASSIGNMENT_POLICY_ID.value)).value() == IdAssignmentPolicyValue.SYSTEM_ID;
            _implicit = ((ImplicitActivationPolicy) effectivePolicy(IMPLICIT_ACTIVATION_POLICY_ID.value)).value()
                == ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION;
            _retain = ((ServantRetentionPolicy) effectivePolicy(SERVANT_RETENTION_POLICY_ID.value)).value() == ServantRetentionPolicyValue.RETAIN;
            _processing = ((RequestProcessingPolicy) effectivePolicy(REQUEST_PROCESSING_POLICY_ID.value)).value().value();
        } catch (ClassCastException e) {
            throw new InvalidPolicy((short) 0);
        }
        if (!_retain && _processing == RequestProcessingPolicyValue._USE_ACTIVE_OBJECT_MAP_ONLY)
            throw new InvalidPolicy(policyIndex(SERVANT_RETENTION_POLICY_ID.value));
        if (_processing == RequestProcessingPolicyValue._USE_DEFAULT_SERVANT && _uniqueId)
            throw new InvalidPolicy(policyIndex(REQUEST_PROCESSING_POLICY_ID.value));
        if (_implicit && (!_systemId || !_retain))
            throw new InvalidPolicy(policyIndex(IMPLICIT_ACTIVATION_POLICY_ID.value));
    }

    private short policyIndex(int type) {
        for (int i = 0; i < _policies.length; i++)
            if (_policies[i].policy_type() == type)
                return (short) i;
        return 0;
    }

    /**
     * The server request interceptors of this POA's requests alone.
     */
    public void addServerRequestInterceptor(org.omg.PortableInterceptor.ServerRequestInterceptor interceptor) {
        _serverInterceptors.addElement(interceptor);
        _interceptedPOAs = true;
    }

    /**
     * The POA of the adapter id a request's object key carries, or null.
     */
    public static POAImpl forAdapterId(ORB orb, byte[] adapterId) {
        return find(orb, fromUtf8(adapterId, adapterId.length));
    }

    public org.omg.PortableInterceptor.ServerRequestInterceptor[] serverInterceptors() {
        return (org.omg.PortableInterceptor.ServerRequestInterceptor[]) _serverInterceptors.toArray(
                new org.omg.PortableInterceptor.ServerRequestInterceptor[0]);
    }

    /**
     * True once any POA has server request interceptors of its own.
     */
    public static boolean hasInterceptedPOAs() {
        return _interceptedPOAs;
    }

    /**
     * The POA's policy of the type, or null.
     */
    public Policy effectivePolicy(int type) {
        return (Policy) _effective.get(new Integer(type));
    }

    public ThreadPolicy create_thread_policy(ThreadPolicyValue value) {
        return new PolicyImpl.Thread(value);
    }

    public LifespanPolicy create_lifespan_policy(LifespanPolicyValue value) {
        return new PolicyImpl.Lifespan(value);
    }

    public IdUniquenessPolicy create_id_uniqueness_policy(IdUniquenessPolicyValue value) {
        return new PolicyImpl.IdUniqueness(value);
    }

    public IdAssignmentPolicy create_id_assignment_policy(IdAssignmentPolicyValue value) {
        return new PolicyImpl.IdAssignment(value);
    }

    public ImplicitActivationPolicy create_implicit_activation_policy(ImplicitActivationPolicyValue value) {
        return new PolicyImpl.ImplicitActivation(value);
    }

    public ServantRetentionPolicy create_servant_retention_policy(ServantRetentionPolicyValue value) {
        return new PolicyImpl.ServantRetention(value);
    }

    public RequestProcessingPolicy create_request_processing_policy(RequestProcessingPolicyValue value) {
        return new PolicyImpl.RequestProcessing(value);
    }

    // the POA tree

    public POA create_POA(String adapter_name, POAManager a_POAManager, Policy[] policies) throws AdapterAlreadyExists, InvalidPolicy {
        synchronized (_children) {
            checkDestroyed();
            if (_children.containsKey(adapter_name))
                throw new AdapterAlreadyExists();
            return new POAImpl(_orb, this, adapter_name, a_POAManager, policies);
        }
    }

    /**
     * The child of that name; when there is none and activate_it is true, the adapter activator
     * may create it.
     */
    public POA find_POA(String adapter_name, boolean activate_it) throws AdapterNonExistent {
        checkDestroyed();
        POA child = (POA) _children.get(adapter_name);
        if (child == null && activate_it && _activator != null) {
            synchronized (_activating) {
                child = (POA) _children.get(adapter_name);
                if (child == null && _activator.unknown_adapter(this, adapter_name))
                    child = (POA) _children.get(adapter_name);
            }
        }
        if (child == null)
            throw new AdapterNonExistent();
        return child;
    }

    /**
     * Destroys the children, then this POA; with etherealize_objects its servant activator
     * etherealizes the active objects.
     */
    public void destroy(boolean etherealize_objects, boolean wait_for_completion) {
        if (wait_for_completion && POACurrentImpl.top() != null)
            throw new BAD_INV_ORDER("Waiting for completion within a request", 3, CompletionStatus.COMPLETED_NO);
        POA[] children;
        synchronized (_children) {
            if (_destroyed)
                return;
            _destroyed = true;
            children = the_children();
        }
        for (int i = 0; i < children.length; i++)
            children[i].destroy(etherealize_objects, wait_for_completion);
        if (_parent != null) {
            synchronized (_parent._children) {
                if (_parent._children.get(_name) == this)
                    _parent._children.remove(_name);
            }
        } else {
            synchronized (POAImpl.class) {
                if (_roots.get(_orb) == this)
                    _roots.remove(_orb);
            }
        }
        if (_poaManager instanceof POAManagerImpl)
            ((POAManagerImpl) _poaManager).remove(this);
        if (etherealize_objects) {
            etherealizeAll();
        } else {
            synchronized (_objects) {
                _objects.clear();
                _ids.clear();
            }
        }
    }

    private void checkDestroyed() {
        if (_destroyed)
            throw new OBJECT_NOT_EXIST("The POA " + _name + " is destroyed", 0, CompletionStatus.COMPLETED_NO);
    }

    public String the_name() {
        return _name;
    }

    public POA the_parent() {
        return _parent;
    }

    public POA[] the_children() {
        synchronized (_children) {
            return (POA[]) _children.values().toArray(new POA[0]);
        }
    }

    /**
     * The policies the POA was created with.
     */
    public Policy[] the_policies() {
        return _policies;
    }

    /**
     * The ORB's server engines, whose profiles are those of the POA's IOR template, in order.
     */
    public ServerEngine[] getServerEngine() {
        return _orb.protocolManager().serverEngines();
    }

    public POAManager the_POAManager() {
        return _poaManager;
    }

    public AdapterActivator the_activator() {
        return _activator;
    }

    public void the_activator(AdapterActivator activator) {
        _activator = activator;
    }

    /**
     * The path of the POA as the object keys carry it.
     */
    public byte[] id() {
        byte[] id = new byte[_keyPrefix.length - 1];
        System.arraycopy(_keyPrefix, 0, id, 0, id.length);
        return id;
    }

    // servant managers and the default servant

    public ServantManager get_servant_manager() throws WrongPolicy {
        if (_processing != RequestProcessingPolicyValue._USE_SERVANT_MANAGER)
            throw new WrongPolicy();
        return _servantManager;
    }

    public void set_servant_manager(ServantManager manager) throws WrongPolicy {
        if (_processing != RequestProcessingPolicyValue._USE_SERVANT_MANAGER)
            throw new WrongPolicy();
        if (_servantManager != null)
            throw new BAD_INV_ORDER("The POA has a servant manager already", 6, CompletionStatus.COMPLETED_NO);
        if (_retain ? !(manager instanceof ServantActivator) : !(manager instanceof ServantLocator))
            throw new OBJ_ADAPTER("A " + (_retain ? "RETAIN POA needs a ServantActivator" : "NON_RETAIN POA needs a ServantLocator"),
                                  4, CompletionStatus.COMPLETED_NO);
        _servantManager = manager;
    }

    public Servant get_servant() throws NoServant, WrongPolicy {
        if (_processing != RequestProcessingPolicyValue._USE_DEFAULT_SERVANT)
            throw new WrongPolicy();
        if (_defaultServant == null)
            throw new NoServant();
        return _defaultServant;
    }

    public void set_servant(Servant servant) throws WrongPolicy {
        if (_processing != RequestProcessingPolicyValue._USE_DEFAULT_SERVANT)
            throw new WrongPolicy();
        setDelegate(servant);
        _defaultServant = servant;
    }

    // activation

    public byte[] activate_object(Servant servant) throws ServantAlreadyActive, WrongPolicy {
        checkDestroyed();
        if (!_systemId || !_retain)
            throw new WrongPolicy();
        byte[] oid = nextId();
        try {
            activate(oid, servant);
        } catch (ObjectAlreadyActive e) {
            throw new INTERNAL("System id used twice");
        }
        return oid;
    }

    public void activate_object_with_id(byte[] oid, Servant servant) throws ServantAlreadyActive, ObjectAlreadyActive, WrongPolicy {
        checkDestroyed();
        if (!_retain)
            throw new WrongPolicy();
        activate(oid, servant);
    }

    private void activate(byte[] oid, Servant servant) throws ServantAlreadyActive, ObjectAlreadyActive {
        setDelegate(servant);
        Oid key = new Oid(oid);
        synchronized (_objects) {
            if (_uniqueId && _ids.containsKey(servant))
                throw new ServantAlreadyActive();
            if (_objects.containsKey(key))
                throw new ObjectAlreadyActive();
            _objects.put(key, servant);
            if (_uniqueId)
                _ids.put(servant, key);
        }
    }

    public void deactivate_object(byte[] oid) throws ObjectNotActive, WrongPolicy {
        checkDestroyed();
        if (!_retain)
            throw new WrongPolicy();
        Servant servant;
        boolean remaining;
        synchronized (_objects) {
            servant = (Servant) _objects.remove(new Oid(oid));
            if (servant == null)
                throw new ObjectNotActive();
            if (_uniqueId)
                _ids.remove(servant);
            remaining = _objects.contains(servant);
        }
        if (!remaining && servant._get_delegate() instanceof ServantDelegate)
            ((ServantDelegate) servant._get_delegate()).deactivated(servant);
        if (_servantManager instanceof ServantActivator)
            ((ServantActivator) _servantManager).etherealize(oid, this, servant, false, remaining);
    }

    /**
     * Empties the active object map, the servant activator (if any) etherealizing each entry.
     */
    void etherealizeAll() {
        Hashtable objects;
        synchronized (_objects) {
            objects = (Hashtable) _objects.clone();
            _objects.clear();
            _ids.clear();
        }
        if (!(_servantManager instanceof ServantActivator))
            return;
        Vector remaining = new Vector(objects.values());
        for (Enumeration e = objects.keys(); e.hasMoreElements();) {
            Oid oid = (Oid) e.nextElement();
            Servant servant = (Servant) objects.get(oid);
            remaining.removeElement(servant);
            ((ServantActivator) _servantManager).etherealize(oid.bytes, this, servant, true, remaining.contains(servant));
        }
    }

    private synchronized byte[] nextId() {
        long n = _nextId++;
        byte[] id = new byte[8];
        for (int i = 0; i < 8; i++)
            id[i] = (byte) (n >>> (56 - 8 * i));
        return id;
    }

    /**
     * Gives a servant that has no delegate yet one of this ORB.
     */
    private void setDelegate(Servant servant) {
        try {
            servant._get_delegate();
        } catch (BAD_INV_ORDER e) {
            servant._set_delegate(new ServantDelegate(_orb));
        }
    }

    // mappings between servants, ids and references

    public byte[] servant_to_id(Servant servant) throws ServantNotActive, WrongPolicy {
        checkDestroyed();
        if (_processing != RequestProcessingPolicyValue._USE_DEFAULT_SERVANT && !(_retain && (_uniqueId || _implicit)))
            throw new WrongPolicy();
        return idOf(servant);
    }

    public org.omg.CORBA.Object servant_to_reference(Servant servant) throws ServantNotActive, WrongPolicy {
        checkDestroyed();
        if (!(_retain && (_uniqueId || _implicit)) && POACurrentImpl.find(servant) == null)
            throw new WrongPolicy();
        byte[] oid = idOf(servant);
        return makeReference(oid, servant._all_interfaces(this, oid)[0]);
    }

    /**
     * The id of the servant if it is active (UNIQUE_ID), else of its implicit activation, else of
     * the request of this POA it is running.
     */
    private byte[] idOf(Servant servant) throws ServantNotActive {
        synchronized (_objects) {
            if (_retain && _uniqueId && _ids.containsKey(servant))
                return ((Oid) _ids.get(servant)).bytes;
            if (_retain && _implicit) {
                byte[] oid = nextId();
                try {
                    activate(oid, servant);
                } catch (ServantAlreadyActive e) {
                    throw new INTERNAL(e.toString());
                } catch (ObjectAlreadyActive e) {
                    throw new INTERNAL(e.toString());
                }
                return oid;
            }
        }
        POACurrentImpl.Frame frame = POACurrentImpl.find(servant);
        if (frame != null && frame.poa == this)
            return frame.oid;
        throw new ServantNotActive();
    }

    public byte[] reference_to_id(org.omg.CORBA.Object reference) throws WrongAdapter, WrongPolicy {
        checkDestroyed();
        IORValue ior;
        try {
            ior = _orb.objectToIor(reference);
        } catch (BAD_PARAM e) {
            throw new WrongAdapter();
        }
        for (int i = 0; i < ior.profiles.length; i++) {
            if (!(ior.profiles[i] instanceof com.mivotro.vbroker.GIOP.ProfileBodyValue))
                continue;
            byte[] key = ((com.mivotro.vbroker.GIOP.ProfileBodyValue) ior.profiles[i]).object_key.toOctetSequence();
            if (key.length < _keyPrefix.length)
                continue;
            int j = 0;
            while (j < _keyPrefix.length && key[j] == _keyPrefix[j])
                j++;
            if (j == _keyPrefix.length) {
                byte[] oid = new byte[key.length - j];
                System.arraycopy(key, j, oid, 0, oid.length);
                return oid;
            }
        }
        throw new WrongAdapter();
    }

    public Servant reference_to_servant(org.omg.CORBA.Object reference) throws ObjectNotActive, WrongPolicy, WrongAdapter {
        checkDestroyed();
        if (!_retain && _processing != RequestProcessingPolicyValue._USE_DEFAULT_SERVANT)
            throw new WrongPolicy();
        return servantOf(reference_to_id(reference));
    }

    public Servant id_to_servant(byte[] oid) throws ObjectNotActive, WrongPolicy {
        checkDestroyed();
        if (!_retain && _processing != RequestProcessingPolicyValue._USE_DEFAULT_SERVANT)
            throw new WrongPolicy();
        return servantOf(oid);
    }

    private Servant servantOf(byte[] oid) throws ObjectNotActive {
        Servant servant = _retain ? (Servant) _objects.get(new Oid(oid)) : null;
        if (servant == null && _processing == RequestProcessingPolicyValue._USE_DEFAULT_SERVANT)
            servant = _defaultServant;
        if (servant == null)
            throw new ObjectNotActive();
        return servant;
    }

    public org.omg.CORBA.Object id_to_reference(byte[] oid) throws ObjectNotActive, WrongPolicy {
        checkDestroyed();
        if (!_retain)
            throw new WrongPolicy();
        Servant servant = (Servant) _objects.get(new Oid(oid));
        if (servant == null)
            throw new ObjectNotActive();
        return makeReference(oid, servant._all_interfaces(this, oid)[0]);
    }

    public org.omg.CORBA.Object create_reference(String intf) throws WrongPolicy {
        checkDestroyed();
        if (!_systemId)
            throw new WrongPolicy();
        return makeReference(nextId(), intf);
    }

    public org.omg.CORBA.Object create_reference_with_id(byte[] oid, String intf) {
        checkDestroyed();
        return makeReference(oid, intf);
    }

    // references

    /**
     * The IOR template: a copy of each server engine's profile with an empty key, to which the
     * ORB's IOR interceptors add components, and which the IOR creation interceptors may change.
     */
    private IORValue createTemplate() {
        EngineManager engines = _orb.protocolManager();
        ServerEngine[] servers = engines == null ? new ServerEngine[0] : engines.serverEngines();
        Vector profiles = new Vector();
        for (int i = 0; i < servers.length; i++) {
            if (servers[i].profile() == null)
                continue;
            ProfileValue profile = servers[i].profile().copy();
            if (profile instanceof com.mivotro.vbroker.GIOP.ProfileBodyValue)
                ((com.mivotro.vbroker.GIOP.ProfileBodyValue) profile).object_key = new ObjectKeyImpl(new byte[0]);
            profiles.addElement(profile);
        }
        IORValueHolder template = new IORValueHolder(new IORValueImpl("", (ProfileValue[]) profiles.toArray(new ProfileValue[0])));
        IORCreationInterceptorManagerExt manager = (IORCreationInterceptorManagerExt) _orb.interceptorManager().get_manager("IORCreation");
        if (manager != null) {
            try {
                manager.getPIChain().establish_components(new com.mivotro.vbroker.PortableInterceptor.IORInfoImpl(_orb, this, template));
            } catch (org.omg.CORBA.SystemException e) {
                // an IOR interceptor's failure only leaves its components out
            }
            manager.getChain().create(this, template);
        }
        return template.value;
    }

    /**
     * A reference to the object of the id: the template's profiles with the key of the id.
     */
    org.omg.CORBA.Object makeReference(byte[] oid, String repositoryId) {
        byte[] key = new byte[_keyPrefix.length + oid.length];
        System.arraycopy(_keyPrefix, 0, key, 0, _keyPrefix.length);
        System.arraycopy(oid, 0, key, _keyPrefix.length, oid.length);
        ProfileValue[] profiles = new ProfileValue[_template.profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            profiles[i] = _template.profiles[i].copy();
            if (profiles[i] instanceof com.mivotro.vbroker.GIOP.ProfileBodyValue)
                ((com.mivotro.vbroker.GIOP.ProfileBodyValue) profiles[i]).object_key = new ObjectKeyImpl(key);
        }
        return _orb.iorToObject(new IORValueImpl(repositoryId, profiles));
    }

    // requests

    /**
     * Runs one request: finds the POA named in the key (creating it through adapter activators),
     * waits while its manager holds requests, finds the servant (active object map, default servant,
     * servant activator or locator) and calls its _invoke. The built-in _is_a and _non_existent are
     * answered here. Returns the stream the servant's reply went into.
     */
    public static OutputStream dispatch(ORB orb, byte[] objectKey, String operation,
            InputStream in, ResponseHandler handler) throws ForwardRequest {
        int zero = 0;
        while (zero < objectKey.length && objectKey[zero] != 0)
            zero++;
        POAImpl poa = zero < objectKey.length ? find(orb, fromUtf8(objectKey, zero)) : null;
        if (poa == null && zero == objectKey.length)
            forwardToInitialReference(orb, fromUtf8(objectKey, zero));
        if (poa == null)
            throw new OBJECT_NOT_EXIST("No POA for the object key", 0, CompletionStatus.COMPLETED_NO);
        return poa.invoke(com.mivotro.vbroker.orb.ObjectId.create(orb, objectKey).id(), operation, in, handler);
    }

    /**
     * A key without a POA path (corbaloc::host:port/<name>) names an initial reference of the
     * server's ORB: the request is forwarded to it.
     */
    private static void forwardToInitialReference(ORB orb, String name) throws ForwardRequest {
        org.omg.CORBA.Object ref;
        try {
            ref = orb.resolve_initial_references(name);
        } catch (Exception e) {
            return;
        }
        if (ref instanceof org.omg.CORBA.portable.ObjectImpl)
            throw new ForwardRequest(ref);
    }

    /**
     * The active servant of the IOR's object in a POA of this ORB, or null.
     */
    public static Servant localServant(ORB orb, IORValue ior) {
        for (int i = 0; i < ior.profiles.length; i++) {
            if (!(ior.profiles[i] instanceof com.mivotro.vbroker.GIOP.ProfileBodyValue))
                continue;
            byte[] key = ((com.mivotro.vbroker.GIOP.ProfileBodyValue) ior.profiles[i]).object_key.toOctetSequence();
            int zero = 0;
            while (zero < key.length && key[zero] != 0)
                zero++;
            POAImpl poa = zero < key.length ? find(orb, fromUtf8(key, zero)) : null;
            if (poa == null || !poa._retain)
                return null;
            return (Servant) poa._objects.get(new Oid(com.mivotro.vbroker.orb.ObjectId.create(orb, key).id()));
        }
        return null;
    }

    /**
     * The POA of the path, activating those missing that have no token; null when there is none.
     */
    private static POAImpl find(ORB orb, String path) {
        POAImpl poa = rootPOA(orb);
        if (path.equals(poa._path))
            return poa;
        if (!path.startsWith("/") || path.startsWith("/#"))
            return null;
        String[] segments = path.substring(1).split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            int hash = segments[i].indexOf('#');
            POAImpl child;
            try {
                child = (POAImpl) poa.find_POA(unescape(hash < 0 ? segments[i] : segments[i].substring(0, hash)), hash < 0);
            } catch (AdapterNonExistent e) {
                return null;
            }
            if (!child._segment.equals(segments[i]))
                return null;
            poa = child;
        }
        return poa;
    }

    private OutputStream invoke(byte[] oid, String operation, InputStream in, ResponseHandler handler) throws ForwardRequest {
        POAManagerImpl manager = _poaManager instanceof POAManagerImpl ? (POAManagerImpl) _poaManager : null;
        if (manager != null)
            manager.enter();
        try {
            checkDestroyed();
            Servant servant = _retain ? (Servant) _objects.get(new Oid(oid)) : null;
            if (servant != null)
                return call(servant, oid, operation, in, handler);
            if (_processing == RequestProcessingPolicyValue._USE_DEFAULT_SERVANT) {
                if (_defaultServant == null)
                    throw new OBJ_ADAPTER("The POA has no default servant", 3, CompletionStatus.COMPLETED_NO);
                return call(_defaultServant, oid, operation, in, handler);
            }
            if (_processing != RequestProcessingPolicyValue._USE_SERVANT_MANAGER)
                throw new OBJECT_NOT_EXIST("No active object of the id", 0, CompletionStatus.COMPLETED_NO);
            if (_servantManager == null)
                throw new OBJ_ADAPTER("The POA has no servant manager", 4, CompletionStatus.COMPLETED_NO);
            if (_retain)
                return call(incarnate(oid), oid, operation, in, handler);
            ServantLocator locator = (ServantLocator) _servantManager;
            CookieHolder cookie = new CookieHolder();
            servant = locator.preinvoke(oid, this, operation, cookie);
            if (servant == null)
                throw new OBJ_ADAPTER("The servant locator gave no servant", 2, CompletionStatus.COMPLETED_NO);
            try {
                return call(servant, oid, operation, in, handler);
            } finally {
                locator.postinvoke(oid, this, operation, cookie.value, servant);
            }
        } finally {
            if (manager != null)
                manager.leave();
        }
    }

    /**
     * The servant of the id, from the active object map or else from the servant activator.
     */
    private Servant incarnate(byte[] oid) throws ForwardRequest {
        synchronized (_activating) {
            Servant servant = (Servant) _objects.get(new Oid(oid));
            if (servant != null)
                return servant;
            servant = ((ServantActivator) _servantManager).incarnate(oid, this);
            if (servant == null)
                throw new OBJ_ADAPTER("The servant activator gave no servant", 2, CompletionStatus.COMPLETED_NO);
            try {
                activate(oid, servant);
            } catch (ServantAlreadyActive e) {
                throw new OBJ_ADAPTER("The incarnated servant is active already", 2, CompletionStatus.COMPLETED_NO);
            } catch (ObjectAlreadyActive e) {
                throw new OBJ_ADAPTER("The object is active already", 2, CompletionStatus.COMPLETED_NO);
            }
            return servant;
        }
    }

    private OutputStream call(Servant servant, byte[] oid, String operation, InputStream in, ResponseHandler handler) {
        setDelegate(servant);
        POACurrentImpl.push(this, oid, servant);
        try {
            if (operation.equals("_is_a")) {
                boolean result = servant._is_a(in.read_string());
                OutputStream out = handler.createReply();
                out.write_boolean(result);
                return out;
            }
            if (operation.equals("_non_existent") || operation.equals("_not_existent")) {
                boolean result = servant._non_existent();
                OutputStream out = handler.createReply();
                out.write_boolean(result);
                return out;
            }
            if (!(servant instanceof InvokeHandler))
                throw new NO_IMPLEMENT("The servant " + servant.getClass().getName() + " is no InvokeHandler");
            return ((InvokeHandler) servant)._invoke(operation, in, handler);
        } finally {
            POACurrentImpl.pop();
        }
    }

    // keys

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new INTERNAL(e.toString());
        }
    }

    private static String fromUtf8(byte[] bytes, int length) {
        try {
            return new String(bytes, 0, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new INTERNAL(e.toString());
        }
    }

    /**
     * The name with %, /, # and NUL as % and two hex digits.
     */
    private static String escape(String name) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '%' || c == '/' || c == '#' || c == 0)
                buffer.append('%').append(Integer.toHexString(0x100 | c).substring(1));
            else
                buffer.append(c);
        }
        return buffer.toString();
    }

    private static String unescape(String s) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                buffer.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /** An object id as a key of the active object map. */
    private static final class Oid {
        byte[] bytes;

        Oid(byte[] bytes) {
            this.bytes = bytes;
        }

        public boolean equals(Object o) {
            return o instanceof Oid && ArrayHelper.equals(bytes, ((Oid) o).bytes);
        }

        public int hashCode() {
            return ArrayHelper.hash(bytes);
        }
    }
}
