/*
 * Client-side connector for one GIOP profile. It exposes that profile, a settable GIOP version,
 * the engine bid and the underlying protocol connection. It also issues CORBA object
 * pseudo-operations such as non_existent, is_a and get_interface against a target object, each
 * returning the raw ReplyMessage. Every operation also takes msecs and qos_info values alongside
 * its own arguments.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;

import org.omg.CORBA.portable.IDLEntity;

public interface GIOPProtocolConnector extends IDLEntity {
  ProfileBodyValue profile();

  Version version();

  void version(Version version);

  ManagedClientEngineBid getBid();

  ProtocolConnection getConnection();

  com.mivotro.vbroker.ProtocolEngine.ReplyMessage get_domain_managers(org.omg.CORBA.Object object,
				   long msecs,
				   long qos_info);
  com.mivotro.vbroker.ProtocolEngine.ReplyMessage non_existent(org.omg.CORBA.Object object, long msecs, long qos_info);

  com.mivotro.vbroker.ProtocolEngine.ReplyMessage is_a(org.omg.CORBA.Object object, String type, long msecs, long qos_info);

  com.mivotro.vbroker.ProtocolEngine.ReplyMessage get_interface(org.omg.CORBA.Object object, long msecs, long qos_info);

  public com.mivotro.vbroker.ProtocolEngine.ReplyMessage resolve_reference(org.omg.CORBA.Object object,
					String key,
					long msecs,
					long qos_info);
}
