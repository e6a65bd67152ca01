/*
 * Hooks the time service into the ORB's server-manager framework, but only when
 * vbroker.orb.enableServerManager is true. The constructor fixes the container name. For an
 * out-of-process server it also creates the manager object on its own POA, makes it resolvable as
 * "ServerManager" through a resolver interceptor, and adds restart and shutdown to the operation
 * table. It then adds itself as the TimeService child of the application container and gives that
 * container file-backed property storage. do_operation dispatches the two added operations and
 * passes all others to PMContainerImpl.
 */
package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.ServerManager.Container;
import com.mivotro.vbroker.ServerManager.ContainerHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Operation;
import com.mivotro.vbroker.ServerManager.ContainerPackage.OperationFailed;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Parameter;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueInvalid;
import com.mivotro.vbroker.ServerManager.PMContainerImpl;
import com.mivotro.vbroker.ServerManager.StorageHelper;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.PortableServer.LifespanPolicyValue;

/**
 * Server manager container for the time service. Supports the restart
 * and shutdown operations on the server.
 */

public class ServerManager extends PMContainerImpl {
    private static final String PREFIX       = "vbroker.time.";
    private static final String RESTART_OP   = "restart";
    private static final String SHUTDOWN_OP  = "shutdown";
    private static final String CONT_NAME    = "TimeService";
    private static final String SERVICE_NAME = "ServerManager";

    private TimeServer  timeServer;
    /**
     * Copied from the server at construction. In-process servers get no manager object and no
     * restart or shutdown operations.
     */
    private boolean     _inproc;
    /**
     * Set once by initManager and returned by the resolver interceptor; null until then.
     */
    private org.omg.CORBA.Object _manager;

    public ServerManager(ORB orb, TimeServer os) {
        super((com.mivotro.vbroker.orb.ORB)orb, PREFIX);

        timeServer = os;
        _inproc = timeServer.isInProc();
        // With the property unset, construction stops here, so there is no naming, registration or
        // property storage.
        if (!_pm.getBoolean("vbroker.orb.enableServerManager", false))
            return;

        String serverManagerName = _pm.getString("vbroker.serverManager.name", null);
        // The default is TimeService- plus the server name; for a server named ts1 this gives
        // TimeService-ts1.
        if (serverManagerName == null)
            serverManagerName = CONT_NAME+"-"+timeServer.getName();
        // The chosen name is written both to the container's property table and to the ORB
        // properties.
        _propTable.put("vbroker.serverManager.name", serverManagerName);
        _pm.setProperty("vbroker.serverManager.name", serverManagerName);

        if (!_inproc) {
            init(serverManagerName);

            // restart takes no parameters and returns void.
            Parameter operation_params[] = new Parameter[0];
            TypeCode tc = _orb.get_primitive_tc(TCKind.tk_void);
            Operation restart = new Operation(RESTART_OP,
                                              operation_params,tc);
            _opTable.put(restart.name,restart);

            // shutdown declares one boolean parameter, which defaults to true.
            org.omg.CORBA.Any wait = _orb.create_any();
            wait.insert_boolean(true);
            Operation shutdown = new Operation(SHUTDOWN_OP,
                                               new Parameter[] { new Parameter(wait) },tc);
            _opTable.put(shutdown.name,shutdown);
        }

        Container appCont = null;
        try {
            appCont = ContainerHelper.narrow(_orb.resolve_initial_references("ServerManager"));
            appCont.get_container("").value.add_container(this.servantToNamedContainer(CONT_NAME, this));
        }
        catch(org.omg.CORBA.ORBPackage.InvalidName e) {
            // Registration failures are printed only in debug mode, and construction continues.
            if( _orb.debug )
                e.printStackTrace();
        }
        catch(Exception e) {
            if( _orb.debug )
                e.printStackTrace();
        }

        // This runs even if the lookup above failed. appCont is then null, and the resulting error
        // is caught inside initPropertyStorageFile.
        initPropertyStorageFile(appCont);
    }

    private void init(String cName) {
        initManager(cName);
        ((ServiceResolverInterceptorManager)_orb.interceptorManager().get_manager("ServiceResolver")).add(SERVICE_NAME, new ServiceResolverInterceptor() {
                public org.omg.CORBA.Object resolve(String id) {
                    // Only the id ServerManager is answered; any other id gets null.
                    if (!id.equals(SERVICE_NAME))
                        return null;
                    return _manager;
                }
            });
    }

    private void initManager(String cName) {
        // The unlocked test skips the lock once _manager is set. The test repeated under the lock
        // stops two threads from both creating the POA named ServerManagerPOA.
        if( _manager != null )
            return;

        synchronized( this ) {
            if( _manager == null ) {
                try {
                    String propertyStorage = _pm.getString("ORBpropStorage", null);
                    com.mivotro.vbroker.ServerManager.TopImpl manager = new com.mivotro.vbroker.ServerManager.TopImpl(_orb,propertyStorage);

                    Policy[] pp = null;
                    org.omg.PortableServer.POA clientPOA = null;
                    String clientPOAName = "ServerManagerPOA";

                    // A null or empty name gets default POA policies and the object id
                    // InvisibleThroughAgent. Any other name gets a persistent POA with by-instance
                    // bind support.
                    if( cName == null || cName.equals("") ) {
                        pp = null;
                        cName = "InvisibleThroughAgent";
                    }
                    else {
                        pp = new Policy[2];
                        pp[0] = _vbRootPoa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);

                        org.omg.CORBA.Any any = _orb.create_any();
                        com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValueHelper.insert(any,
                                                                                                  com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValue.BY_INSTANCE);
                        // bind support policy type
                        pp[1] = _orb.create_policy(com.mivotro.vbroker.poa.PolicyImpl.BindSupport.TYPE,
                                                   any);
                    }

                    PolicyListHolder plh = new PolicyListHolder();
                    plh.value = pp;

                    // The creation interceptor receives plh and may replace its policy list, which
                    // is why create_POA reads plh.value rather than pp.
                    _orb.getPOACreationInterceptor().pre_create(_vbRootPoa, clientPOAName, plh,
                                    _vbRootPoa.the_POAManager());
                    clientPOA = _vbRootPoa.create_POA(clientPOAName,
                                                      _vbRootPoa.the_POAManager(),
                                                      plh.value);
                    // The object id is the container name encoded as ISO-8859-1 bytes.
                    clientPOA.activate_object_with_id(cName.getBytes("8859_1"),
                                                      manager);
                    _manager =
                        clientPOA.servant_to_reference(manager);
                }
                catch(Exception e) {
                    // Any failure becomes INITIALIZE, which propagates out of the constructor
                    // through init.
                    throw new org.omg.CORBA.INITIALIZE("Could not initialize the ServerManager: " + e.toString());
                }
            }
        }
    }


    private void initPropertyStorageFile(Container appCont) {
        String fileName = _pm.getString(PREFIX+"propertyStore","timeserv.properties");
        // A null, empty or literal "null" setting falls back to timeserv.properties.
        if (fileName == null || "".equals(fileName) ||
            fileName.equalsIgnoreCase("null")) {
            fileName = "timeserv.properties";
        }

        try {
            // The file storage servant is activated on the root POA and installed as the
            // container's storage. Errors are printed only in debug mode.
            appCont.set_storage(
              StorageHelper.narrow(
                _vbRootPoa.servant_to_reference(
                  new TSFileStorageImpl(_orb,fileName))),
               true);
        }
        catch (Exception e) {
            if (_orb.debug) {
                e.printStackTrace();
            }
        }
    }

    // commands
    private org.omg.CORBA.Any restart(Operation op) throws OperationFailed {
        try {
            // Unlike shutdown, this leaves TimeServer._shutdown unchanged. Both return an Any
            // typed as void.
            timeServer.shutdown(true);
            org.omg.CORBA.Any any = _orb.create_any();
            any.type(_orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
            return any;
        }
        catch(Exception e) {
            throw new OperationFailed(e.toString());
        }
    }

    private org.omg.CORBA.Any shutdown(Operation op) throws ValueInvalid, OperationFailed {
        try {
            // The extracted value is discarded; this only checks that the parameter is a boolean.
            // A missing or wrong parameter throws ValueInvalid before anything is shut down.
            op.params[0].value.extract_boolean();
        }
        catch(Exception e) {
            throw new ValueInvalid();
        }
        try {
            TimeServer._shutdown = true;
            timeServer.shutdown(true);
            org.omg.CORBA.Any any = _orb.create_any();
            any.type(_orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
            return any;
        }
        catch(Exception e) {
            throw new OperationFailed(e.toString());
        }
    }

    public org.omg.CORBA.Any do_operation(Operation op) throws NameInvalid, ValueInvalid, OperationFailed {

        if( op.name.equals(RESTART_OP ) ) {
            return restart(op);
        }
        if( op.name.equals(SHUTDOWN_OP) ) {
            return shutdown(op);
        }
        // Any other name goes to the superclass, which may throw NameInvalid.
        return super.do_operation(op);
    }
}
