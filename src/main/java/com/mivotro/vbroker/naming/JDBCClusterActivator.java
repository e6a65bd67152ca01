/*
 * Servant activator of the cluster POA: incarnates the cluster of the object id (its index) from
 * the JDBC factory; OBJECT_NOT_EXIST("ClusterNotFound") when it is not stored.
 */
package com.mivotro.vbroker.naming;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

class JDBCClusterActivator extends JDBCActivator {
  JDBCClusterActivator(JDBCFactory factory, BaseFactory base) {
    super(factory, base);
  }

  public Servant incarnate(byte[] oid, POA poa) throws ForwardRequest {
    try {
      return new ClusterImpl(new String(oid), _factory.getEntry(oid), _base);
    } catch (Exception e) {
      throw new OBJECT_NOT_EXIST("ClusterNotFound");
    }
  }
}
