/*
 * Exposes a message broker to a remote server-management service as a named container with restart
 * and shutdown operations and a live pendingRequests property. The constructor does all the setup,
 * and only when vbroker.orb.enableServerManager is true. It records the manager name and builds
 * the top-level manager servant on its own POA. It then registers a resolver interceptor that
 * returns that servant's reference, defines the two operations, attaches itself to the central
 * container and installs file-backed property storage. Afterwards, do_operation and get_property
 * handle their own names and pass every other name to the inherited container logic.
 */
package com.borland.vbroker.MessageBroker;

import com.borland.vbroker.NativeMessaging.RequestDescSeqHelper;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValue;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValueHelper;
import com.mivotro.vbroker.ServerManager.Container;
import com.mivotro.vbroker.ServerManager.ContainerHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Operation;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailed;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Parameter;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.RWStatus;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalid;
import com.mivotro.vbroker.ServerManager.PMContainerImpl;
import com.mivotro.vbroker.ServerManager.Storage;
import com.mivotro.vbroker.ServerManager.StorageHelper;
import com.mivotro.vbroker.ServerManager.TopImpl;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;

import org.omg.CORBA.Any;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;

public class ServerManager extends PMContainerImpl
{
  /**
   * Property-name prefix given to the superclass and used for this container's own keys, such as
   * pendingRequests and propertyStore.
   */
  public static final String PREFIX = "vbroker.requestagent.";
  private static final String RESTART_OP = "restart";
  private static final String SHUTDOWN_OP = "shutdown";
  private static final String CONT_NAME = "RequestAgent";
  private static final String SERVICE_NAME = "ServerManager";
  /**
   * Broker whose shutdown and pending requests the operations and properties act on.
   */
  private MessageBroker _broker;
  /**
   * Reference to the top-level manager. It is null until initManager succeeds, and the resolver
   * interceptor returns it as it stands when called.
   */
  private org.omg.CORBA.Object _manager;
  
  public ServerManager(ORB orb, MessageBroker broker)
  {
    super((com.mivotro.vbroker.orb.ORB) orb, PREFIX );
    _broker = broker;
        
    // With the flag absent or false, nothing is registered: no operations, properties or
    // interceptor are added, and _manager stays null.
    if (!_pm.getBoolean("vbroker.orb.enableServerManager", false)) {
      return;
    }


    // Prefix the name of the service with "RequestAgent-"
    String managerName = _pm.getString("vbroker.serverManager.name", null);
    // A configured name wins. Otherwise, for a broker named X, the name becomes RequestAgent-X.
    // The chosen name is written back into the property manager so later readers see the same
    // value.
    if (managerName == null)
      managerName = "RequestAgent-" + _broker.getName();

    _propTable.put("vbroker.serverManager.name", managerName);
    // The pendingRequests key is listed with an initial Byte of 0. Reads of it are answered by
    // get_property straight from the broker, because any name ending in pendingRequests is handled
    // there.
    _propTable.put(PREFIX + "pendingRequests", new Byte((byte)0) );
    _pm.setProperty("vbroker.serverManager.name", managerName);
      
    // initialize the TopLevel manager
    init(managerName);
      
    // define the restart and shutdown operations
    Parameter[] p = new Parameter[0];
    TypeCode tc = _orb.get_primitive_tc(TCKind.tk_void);
    // restart takes no parameters and returns void.
    Operation o = new Operation(RESTART_OP, p, tc);
    _opTable.put(o.name, o);
    Any force = _orb.create_any();
    force.insert_boolean(false);
    // shutdown takes one boolean parameter, the force flag, whose default Any holds false.
    // shutdown() reads it back from op.params[0].
    o = new Operation(SHUTDOWN_OP, new Parameter[] { new Parameter(force) }, tc);
    _opTable.put(o.name, o);
      
    // resolve initial references to get the central container, then add
    // this servant to it.
    Container top = null;
    try {
      // The empty name selects the root container of the resolved service, and this servant is
      // added beneath it as RequestAgent. Any failure is swallowed and printed only in debug mode.
      // If resolution itself failed, top stays null.
      top = ContainerHelper.narrow(_orb.resolve_initial_references(SERVICE_NAME));
      top.get_container("").value.add_container(servantToNamedContainer(CONT_NAME, this));
    }
    catch (InvalidName in) {
      if (_orb.debug) { in.printStackTrace(); }
    }
    catch (Exception e) {
      if (_orb.debug) { e.printStackTrace(); }
    }
      
    // Runs even if the lookup failed. With top null, the resulting exception is caught inside
    // initPropertyStorageFile like any other.
    initPropertyStorageFile(top);
  }
      
      
  private void init(String managerName)
  {
    // The manager must exist before the interceptor is added, because the interceptor returns
    // _manager as it stands at call time.
    initManager(managerName);
      
    // Register an interceptor that intercepts ServerManager.
    ServiceResolverInterceptorManager srim =
      (ServiceResolverInterceptorManager)
      _orb.interceptorManager().get_manager("ServiceResolver");
    // Answers only lookups for the ServerManager id and returns null for every other id.
    srim.add(SERVICE_NAME, new ServiceResolverInterceptor() {
      public org.omg.CORBA.Object resolve(String id) {
		    if (!id.equals(SERVICE_NAME))
		      return null;
		    return _manager;
      }
    });
  }
      
      
  /**
   * Creates the top-level manager at most once, using double-checked locking on _manager. The
   * unsynchronized test skips the lock after success. The second test inside the lock keeps two
   * threads from both creating a POA of the same name.
   */
  private void initManager(String managerName)
  {
    // Already been initialized?
    if (_manager != null)
    {
      return;
    }
      
    synchronized(this)
    {
      // Could have been initialized by another thread while we were waiting
      // to enter the synchronized block.
      if (_manager != null)
      {
		return;
      }
        
      try
      {
		String propstorage = _pm.getString("ORBpropStorage", null);
		// The optional ORBpropStorage setting is passed to the manager, or null when it is unset.
		TopImpl manager = new TopImpl(_orb, propstorage);
		        
		Policy[] policies = null;
		String poaName = "ServerManagerPOA";
		        
		// A null or empty name gets a fixed object id and no policies, so the POA uses its
		// defaults. Any other name gets a persistent lifespan and by-instance bind support.
		if ((managerName == null) || managerName.equals(""))
		{
		  managerName = "InvisibleThroughAgent";
		}
		else
		{
		  policies = new Policy[2];
			        
		  // PERSISTENT
		  policies[0] = _vbRootPoa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
		    
		  // BIND_SUPPORT
		  Any any = _orb.create_any();
		  BindSupportPolicyValueHelper.insert(any, BindSupportPolicyValue.BY_INSTANCE);
		  policies[1] = _orb.create_policy(com.mivotro.vbroker.poa.PolicyImpl.BindSupport.TYPE, any);			  
		}

		// Pass this new POA's policies to the POACreation interceptor
		PolicyListHolder holder = new PolicyListHolder();
		holder.value = policies;
        // The interceptor may replace the list in the holder, so create_POA below uses
        // holder.value rather than policies.
        _orb.getPOACreationInterceptor().pre_create(_vbRootPoa,
            poaName, holder, _vbRootPoa.the_POAManager());
		POA poa = _vbRootPoa.create_POA(poaName, _vbRootPoa.the_POAManager(), holder.value);

		// The object id is the manager name's bytes in ISO-8859-1, so the same name always yields
		// the same id.
		poa.activate_object_with_id(managerName.getBytes("8859_1"), manager);
        
		_manager = poa.servant_to_reference(manager);
	  }      
		    
      catch (Exception ex)      
      {
		// Every exception thrown in the block becomes a CORBA INITIALIZE error that carries the
		// cause's text.
		throw new INITIALIZE("" + "Could not initialize the ServerManager: " + ex.toString());
      }
    }
  }
      
      
  /**
   * Attaches file-backed storage to the given container. The file name comes from
   * vbroker.requestagent.propertyStore and defaults to requestagent.properties. Errors are printed
   * in debug mode and otherwise ignored.
   */
  private void initPropertyStorageFile(Container server)
  {
    String fileName = _pm.getString(PREFIX + "propertyStore", "requestagent.properties");
    try 
    {
      Storage storage = StorageHelper.
        narrow(_vbRootPoa.servant_to_reference(new RAFileStorageImpl(_orb, fileName)));
      server.set_storage(storage, true);
    }
    catch (Exception e) 
    {
      if (_orb.debug) { 
        e.printStackTrace(); 
      }
    }
  }
      

  /**
   * Calls the broker's shutdown with force set to false and, unlike shutdown(), leaves the
   * broker's shutdown field untouched. It returns an Any typed as void, and any exception becomes
   * OperationFailed with its text.
   */
  private Any restart(Operation op)
    throws OperationFailed
  {
    try
    {
      _broker.shutdown(false);
      Any any = _orb.create_any();
      any.type(_orb.get_primitive_tc(TCKind.tk_void));
      return any;
    }
    catch (Exception e)
    {
      throw new OperationFailed(e.toString());
    }
  }

  
  /**
   * Parameter errors and broker errors are reported separately. A missing or non-boolean first
   * parameter gives ValueInvalid, while a failure in the broker gives OperationFailed.
   */
  private Any shutdown(Operation op)
    throws ValueInvalid, OperationFailed
  {
    boolean force = false;
      
    try
    {
      force = op.params[0].value.extract_boolean();
    }
    catch (Exception e)
    {
      throw new ValueInvalid();
    }
      
    try
    {
      // The broker's shutdown field is set before the call, so it is already true while
      // shutdown(force) runs.
      _broker.shutdown = true;
      _broker.shutdown(force);
      Any any = _orb.create_any();
      any.type(_orb.get_primitive_tc(TCKind.tk_void));
      return any;
    }
    catch (Exception e)
    {
      throw new OperationFailed(e.toString());
    }
  }
      
  /**
   * Handles the two operations defined in the constructor by exact name. Every other name goes to
   * the superclass.
   */
  public Any do_operation( Operation op ) throws NameInvalid,
			      ValueInvalid,
			      OperationFailed {
    if( op.name.equals(RESTART_OP))
      return restart(op);
    if( op.name.equals(SHUTDOWN_OP))
      return shutdown(op);
	  
    return super.do_operation(op);
  }
      
  /**
   * Matches by suffix, so both pendingRequests and vbroker.requestagent.pendingRequests return the
   * broker's current pending requests. They come back as a read-only sequence written by
   * RequestDescSeqHelper. Other names go to the superclass.
   */
  public Property get_property( String propname )
    throws NameInvalid
  {
    Any properties = _orb.create_any();
    RWStatus rwstatus = RWStatus.READONLY_ALL;
    
    if( propname.endsWith( "pendingRequests")) {
      RequestDescSeqHelper.insert(properties, _broker.pendingRequests());
      return new Property( propname, properties, rwstatus );
    }
    return super.get_property( propname );
  }
}
