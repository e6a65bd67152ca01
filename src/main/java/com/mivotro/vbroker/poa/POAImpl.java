/*
 * A POA of the ORB as util.JanevaRefactor creates it: its ORB, parent, name, manager and
 * policies. The request path that activates and serves objects through it is not in the build yet.
 */
package com.mivotro.vbroker.poa;

import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAPackage.InvalidPolicy;

public class POAImpl {
    protected ORB _orb;
    protected POAImpl _parent;
    protected String _name;
    protected POAManager _poaManager;
    protected Policy[] _policies;

    public POAImpl(ORB orb, POAImpl parent, String name, POAManager poaManager, Policy[] policies) throws InvalidPolicy {
        _orb = orb;
        _parent = parent;
        _name = name;
        _poaManager = poaManager;
        _policies = policies;
    }
}
