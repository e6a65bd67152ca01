/*
 * Servant activator of the context POA: incarnates the context of the object id (its index)
 * from the JDBC factory; OBJECT_NOT_EXIST when it is not stored.
 */
package com.mivotro.vbroker.naming;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

class JDBCActivator extends ServantActivatorPOA {
  JDBCFactory _factory;
  BaseFactory _base;

  JDBCActivator(JDBCFactory factory, BaseFactory base) {
    _factory = factory;
    _base = base;
  }

  public Servant incarnate(byte[] oid, POA poa) throws ForwardRequest {
    try {
      return new ContextImpl(_factory.getEntry(oid), _base);
    } catch (Exception e) {
      throw new OBJECT_NOT_EXIST();
    }
  }

  public void etherealize(byte[] oid, POA poa, Servant servant, boolean cleanup_in_progress, boolean remaining_activations) {
  }
}
