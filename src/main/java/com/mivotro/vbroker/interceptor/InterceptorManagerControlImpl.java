/*
 * The ORB's interceptor managers by name: "ClientRequest", "IORCreation", "ServiceResolver",
 * "PolicyCreation", "ActiveObjectLifeCycle", "URL" and "ObjectKeyAlias". Each holds what is added
 * to it and hands it on when the ORB asks: the chains call every interceptor in the order added.
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.InterceptorExt.ClientRequestInterceptorManagerExt;
import com.mivotro.vbroker.InterceptorExt.IORCreationInterceptorManagerExt;
import com.mivotro.vbroker.InterceptorExt.ObjectKeyAliasInterceptorManager;
import com.mivotro.vbroker.InterceptorExt.PolicyInterceptorManagerExt;
import com.mivotro.vbroker.InterceptorExt.URLInterceptor;
import com.mivotro.vbroker.InterceptorExt.URLInterceptorManager;
import com.mivotro.vbroker.PortableServerExt.ActiveObjectLifeCycleInterceptor;
import com.mivotro.vbroker.PortableServerExt.ActiveObjectLifeCycleInterceptorManager;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.util.ArrayHelper;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_POLICY_TYPE;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;

public class InterceptorManagerControlImpl extends org.omg.CORBA.LocalObject implements InterceptorManagerControl {
    private Hashtable _managers = new Hashtable();

    public InterceptorManagerControlImpl() {
        _managers.put("ClientRequest", new ClientRequestManager());
        _managers.put("IORCreation", new IORCreationManager());
        _managers.put("ServiceResolver", new ServiceResolverManager());
        _managers.put("PolicyCreation", new PolicyCreationManager());
        _managers.put("ActiveObjectLifeCycle", new ActiveObjectLifeCycleManager());
        _managers.put("URL", new URLManager());
        _managers.put("ObjectKeyAlias", new ObjectKeyAliasManager());
    }

    public InterceptorManager get_manager(String name) {
        return (InterceptorManager) _managers.get(name);
    }

    static class ClientRequestManager implements ClientRequestInterceptorManagerExt {
        Vector _interceptors = new Vector();
        Vector _portable = new Vector();

        public void add(ClientRequestInterceptor interceptor) {
            _interceptors.addElement(interceptor);
        }

        public void remove(ClientRequestInterceptor interceptor) {
            _interceptors.removeElement(interceptor);
        }

        public void addPI(org.omg.PortableInterceptor.ClientRequestInterceptor interceptor) {
            _portable.addElement(interceptor);
        }

        /** Requests go through the connector as it is. */
        public ProtocolConnector wrapProtocolConnector(org.omg.CORBA.Object ref, ProtocolConnector pc) {
            return pc;
        }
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
     * The reference the service resolver registered for name gives, or null.
     */
    public org.omg.CORBA.Object resolveService(String name) {
        ServiceResolverInterceptor resolver = (ServiceResolverInterceptor)
            ((ServiceResolverManager) get_manager("ServiceResolver"))._resolvers.get(name);
        return resolver == null ? null : resolver.resolve(name);
    }

    static class PolicyCreationManager implements PolicyInterceptorManagerExt {
        Hashtable _byType = new Hashtable();
        Vector _defaults = new Vector();

        public void add(PolicyCreationInterceptor interceptor) throws InvalidPolicyInterceptorTypes {
            int[] types = interceptor.supported_policy_types();
            for (int i = 0; i < types.length; i++)
                if (_byType.containsKey(new Integer(types[i])))
                    throw new InvalidPolicyInterceptorTypes("Policy type " + types[i] + " has an interceptor already");
            for (int i = 0; i < types.length; i++)
                _byType.put(new Integer(types[i]), interceptor);
        }

        public void remove(int policyType) {
            _byType.remove(new Integer(policyType));
        }

        public Policy create_policy(int policyType, Any initialValues) throws PolicyError {
            PolicyCreationInterceptor interceptor = (PolicyCreationInterceptor) _byType.get(new Integer(policyType));
            if (interceptor == null)
                throw new PolicyError(BAD_POLICY_TYPE.value);
            return interceptor.create_policy(policyType, initialValues);
        }

        public Policy[] getDefaultPolicies() {
            return (Policy[]) _defaults.toArray(new Policy[0]);
        }

        public void addDefaultPolicies(Policy[] policies) {
            for (int i = 0; i < policies.length; i++)
                addDefaultPolicy(policies[i]);
        }

        public void addDefaultPolicy(Policy policy) {
            _defaults.addElement(policy);
        }
    }

    static class ActiveObjectLifeCycleManager implements ActiveObjectLifeCycleInterceptorManager {
        Vector _interceptors = new Vector();

        public void add(ActiveObjectLifeCycleInterceptor interceptor) {
            _interceptors.addElement(interceptor);
        }

        public ActiveObjectLifeCycleInterceptor getChain() {
            return new ActiveObjectLifeCycleInterceptor() {
                public void create(byte[] oid, org.omg.PortableServer.Servant servant, org.omg.PortableServer.POA poa) {
                    for (int i = 0; i < _interceptors.size(); i++)
                        ((ActiveObjectLifeCycleInterceptor) _interceptors.elementAt(i)).create(oid, servant, poa);
                }

                public void destroy(byte[] oid, org.omg.PortableServer.Servant servant, org.omg.PortableServer.POA poa) {
                    for (int i = 0; i < _interceptors.size(); i++)
                        ((ActiveObjectLifeCycleInterceptor) _interceptors.elementAt(i)).destroy(oid, servant, poa);
                }
            };
        }
    }

    static class URLManager implements URLInterceptorManager {
        Vector _interceptors = new Vector();

        public void add(URLInterceptor interceptor) {
            _interceptors.addElement(interceptor);
        }

        /**
         * The IOR the first interceptor for the URL's scheme gives, or null.
         */
        public IORValue resolve(String name) {
            int colon = name.indexOf(':');
            String scheme = colon < 0 ? "" : name.substring(0, colon);
            for (int i = 0; i < _interceptors.size(); i++) {
                URLInterceptor interceptor = (URLInterceptor) _interceptors.elementAt(i);
                String[] protocols = interceptor.supportedProtocols();
                for (int j = 0; j < protocols.length; j++)
                    if (protocols[j].equalsIgnoreCase(scheme))
                        return interceptor.resolve(name);
            }
            return null;
        }
    }

    static class ObjectKeyAliasManager implements ObjectKeyAliasInterceptorManager {
        Hashtable _aliases = new Hashtable();

        public void addAlias(byte[] objectID, String alias) {
            _aliases.put(ArrayHelper.toString(objectID), alias);
        }

        public void removeAlias(byte[] objectID) {
            _aliases.remove(ArrayHelper.toString(objectID));
        }

        public String getAlias(byte[] objectID) {
            return (String) _aliases.get(ArrayHelper.toString(objectID));
        }
    }
}
