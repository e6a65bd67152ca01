/*
 * The ORB's interceptor managers by name: "IORCreation", "ServiceResolver", "POACreation",
 * "Bind", "ServerRequest" and the event queue manager "EventQueue". Each holds what is added to it
 * and hands it on when the ORB asks: the chains call every interceptor in the order added.
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.EventQueue.ConnEventListenerOperations;
import com.mivotro.vbroker.EventQueue.ConnInfo;
import com.mivotro.vbroker.EventQueue.EventListener;
import com.mivotro.vbroker.EventQueue.EventQueueManagerOperations;
import com.mivotro.vbroker.EventQueue.EventType;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.InterceptorExt.IORCreationInterceptorManagerExt;
import com.mivotro.vbroker.InterceptorExt.POACreationInterceptor;
import com.mivotro.vbroker.InterceptorExt.POACreationInterceptorManager;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.orb.TcpConnectionInfo;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;

public class InterceptorManagerControlImpl extends org.omg.CORBA.LocalObject implements InterceptorManagerControl {
    private Hashtable _managers = new Hashtable();

    public InterceptorManagerControlImpl() {
        _managers.put("IORCreation", new IORCreationManager());
        _managers.put("ServiceResolver", new ServiceResolverManager());
        _managers.put("POACreation", new POACreationManager());
        _managers.put("Bind", new BindManager());
        _managers.put("ServerRequest", new ServerRequestManager());
        _managers.put("EventQueue", new EventQueueManager());
    }

    public InterceptorManager get_manager(String name) {
        return (InterceptorManager) _managers.get(name);
    }

    static class IORCreationManager implements IORCreationInterceptorManagerExt, IORInterceptorManager {
        Vector _interceptors = new Vector();
        Vector _portable = new Vector();

        public void add(IORCreationInterceptor interceptor) {
            _interceptors.addElement(interceptor);
        }

        public IORCreationInterceptor getChain() {
            return new IORCreationInterceptor() {
                public void create(org.omg.PortableServer.POA poa, IORValueHolder ior) {
                    for (int i = 0; i < _interceptors.size(); i++)
                        ((IORCreationInterceptor) _interceptors.elementAt(i)).create(poa, ior);
                }
            };
        }

        public void addPI(IORInterceptor interceptor) {
            _portable.addElement(interceptor);
        }

        public IORInterceptor getPIChain() {
            return new IORChain();
        }

        class IORChain extends org.omg.CORBA.LocalObject implements IORInterceptor {
            public void establish_components(IORInfo info) {
                for (int i = 0; i < _portable.size(); i++)
                    ((IORInterceptor) _portable.elementAt(i)).establish_components(info);
            }

            public String name() {
                return "";
            }

            public void destroy() {
                for (int i = 0; i < _portable.size(); i++)
                    ((IORInterceptor) _portable.elementAt(i)).destroy();
            }
        }
    }

    static class ServiceResolverManager implements ServiceResolverInterceptorManager {
        Hashtable _resolvers = new Hashtable();

        public void add(String serviceName, ServiceResolverInterceptor interceptor) {
            _resolvers.put(serviceName, interceptor);
        }

        public void remove(String serviceName) {
            _resolvers.remove(serviceName);
        }
    }

    /**
     * Its own pre_create calls each interceptor added, in order.
     */
    public static class POACreationManager implements POACreationInterceptorManager, POACreationInterceptor {
        Vector _interceptors = new Vector();

        public void add(POACreationInterceptor interceptor) {
            _interceptors.addElement(interceptor);
        }

        public void pre_create(org.omg.PortableServer.POA parent, String poaName, org.omg.CORBA.PolicyListHolder policies,
                               org.omg.PortableServer.POAManager manager) {
            for (int i = 0; i < _interceptors.size(); i++)
                ((POACreationInterceptor) _interceptors.elementAt(i)).pre_create(parent, poaName, policies, manager);
        }
    }

    /**
     * The bind interceptors. bind_failed asks each in turn for another IOR to try when a connection
     * to ior cannot be made, and gives the first one offered, or null.
     */
    public static class BindManager implements InterceptorManager {
        Vector _interceptors = new Vector();

        public void add(BindInterceptor interceptor) {
            _interceptors.addElement(interceptor);
        }

        /** One closure for each interceptor, from its bind call. */
        public Closure[] bind(com.mivotro.vbroker.IOP.IORValue ior, org.omg.CORBA.Object target) {
            Closure[] closures = new Closure[_interceptors.size()];
            for (int i = 0; i < closures.length; i++) {
                closures[i] = new Closure();
                ((BindInterceptor) _interceptors.elementAt(i)).bind(ior, target, false, closures[i]);
            }
            return closures;
        }

        public com.mivotro.vbroker.IOP.IORValue bind_failed(com.mivotro.vbroker.IOP.IORValue ior, org.omg.CORBA.Object target, Closure[] closures) {
            for (int i = 0; i < closures.length; i++) {
                com.mivotro.vbroker.IOP.IORValue retry = ((BindInterceptor) _interceptors.elementAt(i)).bind_failed(ior, target, closures[i]);
                if (retry != null)
                    return retry;
            }
            return null;
        }
    }

    /**
     * The server request interceptors; preinvoke runs each before the request reaches its POA.
     */
    public static class ServerRequestManager implements InterceptorManager {
        Vector _interceptors = new Vector();

        public void add(ServerRequestInterceptor interceptor) {
            _interceptors.addElement(interceptor);
        }

        public void preinvoke(String operation, com.mivotro.vbroker.IOP.ServiceContext[] contexts,
                              com.mivotro.vbroker.CORBA.portable.InputStream in) throws ForwardRequestException {
            for (int i = 0; i < _interceptors.size(); i++)
                ((ServerRequestInterceptor) _interceptors.elementAt(i)).preinvoke(null, operation, contexts, in, new Closure());
        }
    }

    /**
     * The event listeners by event type. The server connection managers tell the listeners of
     * CONN_EVENT (ConnEventListeners) of each client connection they take and drop.
     */
    public static class EventQueueManager implements EventQueueManagerOperations {
        Hashtable _listeners = new Hashtable();

        public synchronized void register_listener(EventListener l, EventType eventType) {
            Vector listeners = (Vector) _listeners.get(eventType);
            if (listeners == null)
                _listeners.put(eventType, listeners = new Vector());
            listeners.addElement(l);
        }

        public synchronized void unregister_listener(EventListener l, EventType eventType) {
            Vector listeners = (Vector) _listeners.get(eventType);
            if (listeners != null)
                listeners.removeElement(l);
        }

        public synchronized EventListener[] get_listeners(EventType eventType) {
            Vector listeners = (Vector) _listeners.get(eventType);
            return listeners == null ? new EventListener[0] : (EventListener[]) listeners.toArray(new EventListener[0]);
        }

        /**
         * Tells the connection listeners that the connection from a client is established or closed.
         */
        public void connection(com.mivotro.vbroker.ProtocolEngine.Connection connection, boolean established) {
            if (!(connection instanceof TcpConnectionInfo))
                return;
            ConnInfo info = new ConnInfo(((TcpConnectionInfo) connection).getHostName(), ((TcpConnectionInfo) connection).getPortNumber());
            EventListener[] listeners = get_listeners(EventType.CONN_EVENT);
            for (int i = 0; i < listeners.length; i++) {
                if (established)
                    ((ConnEventListenerOperations) listeners[i]).conn_established(info);
                else
                    ((ConnEventListenerOperations) listeners[i]).conn_closed(info);
            }
        }
    }

    /**
     * The reference the service resolver registered for name gives, or null.
     */
    public org.omg.CORBA.Object resolveService(String name) {
        ServiceResolverInterceptor resolver = (ServiceResolverInterceptor)
            ((ServiceResolverManager) get_manager("ServiceResolver"))._resolvers.get(name);
        return resolver == null ? null : resolver.resolve(name);
    }
}
