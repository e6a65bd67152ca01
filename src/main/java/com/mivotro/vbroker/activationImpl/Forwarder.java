/*
 * Declares operations for an IDL entity that keeps CORBA object references under integer keys,
 * wraps them with an activation state in status records, and finds objects by server, POA and
 * object id.
 */
package com.mivotro.vbroker.activationImpl;

import com.mivotro.vbroker.Activation.State;
import com.mivotro.vbroker.extension.CreationImplDef;

public interface Forwarder extends org.omg.CORBA.portable.IDLEntity
{
    void destroyForStatus(ObjectStatusWrapper status);

    ObjectStatusWrapper getStatus(final int id, final org.omg.CORBA.Object obj_ref);

    ObjectStatusWrapper createObjectStatusWrapper(final int id, final State impl_status, final org.omg.CORBA.Object obj);

    void removeChildren();

    void removeChild(final int key, final org.omg.CORBA.Object object_ref);

    void setObject(final int key, final org.omg.CORBA.Object objectref);

    org.omg.CORBA.Object currentlyActive();

    /**
     * The POA name comes before the server name here, the reverse of getObject, so check argument
     * order when calling either.
     */
    org.omg.CORBA.Object getObjectWithId(final String poaString, final String serverString, final byte[] objectId);

    org.omg.CORBA.Object getObject(final String server, final String poa);

    com.mivotro.vbroker.Activation.ImplementationStatus status();

    boolean isActive();

    CreationImplDef registration_info();
}
