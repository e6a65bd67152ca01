/*
 * One running object of a registered implementation, as its forwarder keeps it: its key, its
 * state and its reference.
 */
package com.mivotro.vbroker.activationImpl;

import com.mivotro.vbroker.Activation.State;

public class ObjectStatusWrapper {
    public int id;
    public State status;
    public org.omg.CORBA.Object obj;

    public ObjectStatusWrapper(int id, State status, org.omg.CORBA.Object obj) {
        this.id = id;
        this.status = status;
        this.obj = obj;
    }
}
