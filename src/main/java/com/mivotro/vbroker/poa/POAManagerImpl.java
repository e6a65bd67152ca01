/*
 * The POA manager: the request state of the POAs it manages. It starts HOLDING; requests that
 * arrive then wait until the state changes, in DISCARDING they fail with TRANSIENT and once
 * INACTIVE (which is final) with OBJ_ADAPTER. It counts the requests in progress so that the
 * state changes can wait for them to complete.
 */
package com.mivotro.vbroker.poa;

import java.util.Vector;

import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.TRANSIENT;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAManagerPackage.State;

public class POAManagerImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.POAManager {
    private State _state = State.HOLDING;
    private int _requests;
    private Vector _poas = new Vector();

    public synchronized void activate() throws AdapterInactive {
        setState(State.ACTIVE);
    }

    public void hold_requests(boolean wait_for_completion) throws AdapterInactive {
        synchronized (this) {
            setState(State.HOLDING);
        }
        if (wait_for_completion)
            waitForCompletion();
    }

    public void discard_requests(boolean wait_for_completion) throws AdapterInactive {
        synchronized (this) {
            setState(State.DISCARDING);
        }
        if (wait_for_completion)
            waitForCompletion();
    }

    /**
     * Makes the manager INACTIVE for good; with etherealize_objects the servant activators of its
     * POAs etherealize their active objects.
     */
    public void deactivate(boolean etherealize_objects, boolean wait_for_completion) throws AdapterInactive {
        synchronized (this) {
            setState(State.INACTIVE);
        }
        if (wait_for_completion)
            waitForCompletion();
        if (etherealize_objects) {
            POAImpl[] poas;
            synchronized (this) {
                poas = (POAImpl[]) _poas.toArray(new POAImpl[0]);
            }
            for (int i = 0; i < poas.length; i++)
                poas[i].etherealizeAll();
        }
    }

    public synchronized State get_state() {
        return _state;
    }

    private void setState(State state) throws AdapterInactive {
        if (_state == State.INACTIVE)
            throw new AdapterInactive();
        _state = state;
        notifyAll();
    }

    private void waitForCompletion() {
        if (POACurrentImpl.inRequestOf(this))
            throw new BAD_INV_ORDER("Waiting for completion within a request", 3, CompletionStatus.COMPLETED_NO);
        synchronized (this) {
            while (_requests > 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Lets a request in: waits while HOLDING, then counts it or throws TRANSIENT (DISCARDING)
     * or OBJ_ADAPTER (INACTIVE). Each request let in must call leave().
     */
    synchronized void enter() {
        while (_state == State.HOLDING) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new TRANSIENT("Interrupted while the POA manager holds requests", 1, CompletionStatus.COMPLETED_NO);
            }
        }
        if (_state == State.DISCARDING)
            throw new TRANSIENT("The POA manager discards requests", 1, CompletionStatus.COMPLETED_NO);
        if (_state == State.INACTIVE)
            throw new OBJ_ADAPTER("The POA manager is inactive", 1, CompletionStatus.COMPLETED_NO);
        _requests++;
    }

    synchronized void leave() {
        _requests--;
        notifyAll();
    }

    synchronized void add(POAImpl poa) {
        _poas.addElement(poa);
    }

    synchronized void remove(POAImpl poa) {
        _poas.removeElement(poa);
    }
}
