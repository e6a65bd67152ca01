/*
 * The delegate of a callback object that lives behind a client's connection to the gatekeeper:
 * the object exists as long as that connection does, and its requests go to the client over
 * that connection (the client serves them there, bidirectional GIOP).
 */
package com.mivotro.vbroker.gatekeeper.orb;

import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProtocolConnector;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ORB;

public class CallbackDelegate extends DelegateImpl
{
  private GiopConnection _connection;
  private ProtocolConnector _connector;

  public CallbackDelegate(ORB orb, IORValueImpl ior, GiopConnection connection)
  {
    super(orb, ior);
    _connection = connection;
  }

  public boolean non_existent(org.omg.CORBA.Object self)
  {
    return !_connection.getConnection().isConnected();
  }

  /** A connector to the object's first IIOP profile that uses the client's connection. */
  protected synchronized com.mivotro.vbroker.GIOP.ProtocolConnector connector(org.omg.CORBA.Object self)
  {
    IORValue ior = ior_value(self);
    for (int i = 0; _connector == null && i < ior.profiles.length; i++) {
      if (ior.profiles[i].tag() == 0) {
        _connector = new ProtocolConnector((ORB)orb(self), null, null, ior, (ProfileBodyValue)ior.profiles[i], i, 0) {
          public void reconnect(long timeout) {
            _connection = CallbackDelegate.this._connection;
          }
        };
      }
    }
    return _connector;
  }
}
