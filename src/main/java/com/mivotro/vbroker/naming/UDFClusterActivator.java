/*
 * Servant activator that lets a POA create cluster servants on demand from entries held by a UDF
 * factory.
 */
package com.mivotro.vbroker.naming;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

    public class UDFClusterActivator extends ServantActivatorPOA {
	UDFFactory innerFact;
	BaseFactory outerFact;

	UDFClusterActivator(UDFFactory fact, BaseFactory factfact) {
	    innerFact = fact;
	    outerFact = factfact;
	}
	
	/**
	 * Builds a ClusterImpl from the object id string, the factory entry for that id and the outer
	 * factory. Any failure is reported to the client as OBJECT_NOT_EXIST.
	 */
	public Servant incarnate(byte[] oid, POA poa) throws ForwardRequest {
	    String oidn = new String(oid);
	    try {
		return new ClusterImpl(oidn, innerFact.getEntry(oid), outerFact);
	    }
	    catch(Exception e) {
		throw new OBJECT_NOT_EXIST();
	    }
	}

	/**
	 * Deactivation does no cleanup.
	 */
	public void etherealize(byte[] oid, POA poa, 
				Servant servant,
				boolean cleanup_in_progress, 
				boolean remaining_activations) {
	}
	
    }
