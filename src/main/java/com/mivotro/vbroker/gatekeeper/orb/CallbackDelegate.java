/*
 * The delegate of a callback object that lives behind a client's connection to the gatekeeper:
 * the object exists as long as that connection does.
 */
package com.mivotro.vbroker.gatekeeper.orb;

import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ORB;

public class CallbackDelegate extends DelegateImpl
{
  private GiopConnection _connection;

  public CallbackDelegate(ORB orb, IORValueImpl ior, GiopConnection connection)
  {
    super(orb, ior);
    _connection = connection;
  }

  public boolean non_existent(org.omg.CORBA.Object self)
  {
    return !_connection.getConnection().isConnected();
  }
}
