/*
 * Adds to Message the reply status and service contexts that ProtocolConnector calls return.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.ServiceContext;

import org.omg.CORBA.portable.IDLEntity;

public interface ReplyMessage  extends Message, IDLEntity
{
  public ServiceContext[] getServiceContexts();
  public int getReplyStatus();
}  // ReplyMessage
