/*
 * PortableServer::Current, the "POACurrent" initial reference. It answers from a per-thread stack
 * of the requests being dispatched (POA, object id, servant), which POAImpl.dispatch pushes and
 * pops around each call of a servant; outside a request it raises NoContext.
 */
package com.mivotro.vbroker.poa;

import java.util.Vector;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.CurrentPackage.NoContext;

public class POACurrentImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.Current {
    private static java.lang.ThreadLocal _stack = new java.lang.ThreadLocal();

    /** One request being dispatched on this thread. */
    static class Frame {
        POAImpl poa;
        byte[] oid;
        Servant servant;

        Frame(POAImpl poa, byte[] oid, Servant servant) {
            this.poa = poa;
            this.oid = oid;
            this.servant = servant;
        }
    }

    public POA get_POA() throws NoContext {
        return current().poa;
    }

    public byte[] get_object_id() throws NoContext {
        return current().oid;
    }

    public org.omg.CORBA.Object get_reference() throws NoContext {
        Frame frame = current();
        return frame.poa.makeReference(frame.oid, frame.servant._all_interfaces(frame.poa, frame.oid)[0]);
    }

    public Servant get_servant() throws NoContext {
        return current().servant;
    }

    private static Frame current() throws NoContext {
        Frame frame = top();
        if (frame == null)
            throw new NoContext();
        return frame;
    }

    static void push(POAImpl poa, byte[] oid, Servant servant) {
        Vector stack = (Vector) _stack.get();
        if (stack == null) {
            stack = new Vector();
            _stack.set(stack);
        }
        stack.addElement(new Frame(poa, oid, servant));
    }

    static void pop() {
        Vector stack = (Vector) _stack.get();
        stack.removeElementAt(stack.size() - 1);
    }

    /**
     * The innermost request of this thread, or null.
     */
    static Frame top() {
        Vector stack = (Vector) _stack.get();
        return stack == null || stack.isEmpty() ? null : (Frame) stack.lastElement();
    }

    /**
     * The innermost request of this thread that runs on servant, or null.
     */
    static Frame find(Servant servant) {
        Vector stack = (Vector) _stack.get();
        for (int i = stack == null ? -1 : stack.size() - 1; i >= 0; i--)
            if (((Frame) stack.elementAt(i)).servant == servant)
                return (Frame) stack.elementAt(i);
        return null;
    }

    /**
     * True when this thread runs a request of a POA that manager manages.
     */
    static boolean inRequestOf(POAManagerImpl manager) {
        Vector stack = (Vector) _stack.get();
        for (int i = 0; stack != null && i < stack.size(); i++)
            if (((Frame) stack.elementAt(i)).poa.the_POAManager() == manager)
                return true;
        return false;
    }
}
