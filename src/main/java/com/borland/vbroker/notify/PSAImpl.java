/*
 * The POA kind that util.JanevaRefactor.createPOAImpl always builds.
 */
package com.borland.vbroker.notify;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.poa.POAImpl;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAPackage.InvalidPolicy;

public class PSAImpl extends POAImpl {
    public PSAImpl(ORB orb, POAImpl parent, String name, POAManager poaManager, Policy[] policies) throws InvalidPolicy {
        super(orb, parent, name, poaManager, policies);
    }
}
