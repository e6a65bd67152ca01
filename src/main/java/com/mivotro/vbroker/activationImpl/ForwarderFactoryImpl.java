/*
 * The part of the activation daemon that the forwarders need: it registers implementations
 * (reg_implementation), gives each registered object a reference in its own POA, and forwards a
 * request on such a reference to the object the implementation's server reported active. Starting
 * servers (path_name, args, env) is not in this build: until a server reports its object, a request
 * fails with TRANSIENT.
 */
package com.mivotro.vbroker.activationImpl;

import com.mivotro.vbroker.Activation.DuplicateEntry;
import com.mivotro.vbroker.Activation.InvalidPath;
import com.mivotro.vbroker.Activation.OAD;
import com.mivotro.vbroker.extension.CreationImplDef;

import java.util.Hashtable;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.Policy;
import org.omg.CORBA.TRANSIENT;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

public class ForwarderFactoryImpl extends LocalObject implements ForwarderFactory, ServantLocator {
    private POA _poa;
    private Hashtable _forwarders = new Hashtable();
    private boolean _destroyOnRemoval = true;
    private int _uid;

    /**
     * Creates the daemon's POA, named poaName, under parent.
     */
    public ForwarderFactoryImpl(POA parent, String poaName) throws Exception {
        _poa = parent.create_POA(poaName, parent.the_POAManager(), new Policy[] {
            parent.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
            parent.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN),
            parent.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER) });
        _poa.set_servant_manager(this);
    }

    /**
     * Registers impl and answers the reference that clients use for its object.
     */
    public synchronized org.omg.CORBA.Object reg_implementation(CreationImplDef impl) throws DuplicateEntry, InvalidPath {
        String key = new String(impl.id);
        if (_forwarders.containsKey(key))
            throw new DuplicateEntry();
        _forwarders.put(key, createForwarder(impl));
        return _poa.create_reference_with_id(impl.id, impl.repository_id);
    }

    public synchronized Forwarder forwarder(byte[] id) {
        return (Forwarder) _forwarders.get(new String(id));
    }

    public boolean destroy_on_removal() {
        return _destroyOnRemoval;
    }

    public void destroy_on_removal(boolean newDestroyOnRemoval) {
        _destroyOnRemoval = newDestroyOnRemoval;
    }

    public OAD oad() {
        throw new NO_IMPLEMENT("The daemon's OAD object is not in this build");
    }

    public int timeout() {
        return 0;
    }

    public synchronized int nextUID() {
        return ++_uid;
    }

    public Forwarder createForwarder(CreationImplDef poaCreationDef) throws InvalidPath {
        return new ForwarderImpl(poaCreationDef);
    }

    // ServantLocator: every request is forwarded

    public Servant preinvoke(byte[] oid, POA adapter, String operation, CookieHolder cookie) throws ForwardRequest {
        Forwarder forwarder = forwarder(oid);
        if (forwarder == null)
            throw new OBJECT_NOT_EXIST("No implementation is registered for the object");
        org.omg.CORBA.Object active = forwarder.currentlyActive();
        if (active == null)
            throw new TRANSIENT("No server of the implementation is active");
        throw new ForwardRequest(active);
    }

    public void postinvoke(byte[] oid, POA adapter, String operation, java.lang.Object cookie, Servant servant) {
    }
}
