/*
 * Adds to Message the request id, operation name, service contexts, reply flags and an interceptor
 * Closure that can be read and replaced.
 */
package com.mivotro.vbroker.ProtocolEngine;

import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.interceptor.Closure;

import org.omg.CORBA.portable.IDLEntity;

/* encapsulates the message and behavior of a request */

public interface RequestMessage extends Message, IDLEntity {

  /**
   * Get request id unique to this connection.
   */
  public int requestId();

  /**
   * Get operation associated with this request.
   */
  public String operation();

  public ServiceContext[] serviceContexts();
  public boolean localRequest();
  public boolean replyExpected();
  public boolean responseExpected();

  /**
   * The closure getter and setter share one name, told apart by their arguments.
   */
  public Closure closure();
  public void closure(Closure closure);
}
