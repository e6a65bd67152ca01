/*
 * The activation daemon's record of one registered implementation: its registration and the
 * running objects its server reported, to whose first active one requests are forwarded.
 */
package com.mivotro.vbroker.activationImpl;

import com.mivotro.vbroker.Activation.ImplementationStatus;
import com.mivotro.vbroker.Activation.State;
import com.mivotro.vbroker.extension.CreationImplDef;

import java.util.Enumeration;
import java.util.Hashtable;

import org.omg.CORBA.NO_IMPLEMENT;

public class ForwarderImpl implements Forwarder {
    private CreationImplDef _def;
    private Hashtable _children = new Hashtable();

    public ForwarderImpl(CreationImplDef def) {
        _def = def;
    }

    public void destroyForStatus(ObjectStatusWrapper status) {
        _children.remove(new Integer(status.id));
    }

    public ObjectStatusWrapper getStatus(int id, org.omg.CORBA.Object obj_ref) {
        ObjectStatusWrapper status = (ObjectStatusWrapper) _children.get(new Integer(id));
        if (status == null || obj_ref != null && !obj_ref._is_equivalent(status.obj))
            return null;
        return status;
    }

    public ObjectStatusWrapper createObjectStatusWrapper(int id, State impl_status, org.omg.CORBA.Object obj) {
        return new ObjectStatusWrapper(id, impl_status, obj);
    }

    public void removeChildren() {
        _children.clear();
    }

    public void removeChild(int key, org.omg.CORBA.Object object_ref) {
        ObjectStatusWrapper status = getStatus(key, object_ref);
        if (status != null)
            destroyForStatus(status);
    }

    public void setObject(int key, org.omg.CORBA.Object objectref) {
        _children.put(new Integer(key), createObjectStatusWrapper(key, State.ACTIVE, objectref));
    }

    public synchronized org.omg.CORBA.Object currentlyActive() {
        for (Enumeration e = _children.elements(); e.hasMoreElements();) {
            ObjectStatusWrapper status = (ObjectStatusWrapper) e.nextElement();
            if (status.status == State.ACTIVE)
                return status.obj;
        }
        return null;
    }

    public org.omg.CORBA.Object getObjectWithId(String poaString, String serverString, byte[] objectId) {
        throw new NO_IMPLEMENT("Forwarding to objects of a server's POAs is not in this build");
    }

    public org.omg.CORBA.Object getObject(String server, String poa) {
        throw new NO_IMPLEMENT("Forwarding to objects of a server's POAs is not in this build");
    }

    public ImplementationStatus status() {
        return new ImplementationStatus(_def.repository_id, _def.object_name, isActive() ? State.ACTIVE : State.INACTIVE);
    }

    public boolean isActive() {
        return currentlyActive() != null;
    }

    public CreationImplDef registration_info() {
        return _def;
    }
}
