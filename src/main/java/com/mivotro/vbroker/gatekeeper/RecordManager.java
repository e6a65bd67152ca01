/*
 * Keeps the gatekeeper's forward records: made for an object, found by the object id of the
 * gatekeeper's reference, dropped by collect (the ORB's garbage collector calls it).
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.IIOP.ProfileBody;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.gatekeeper.passthru.EndPoint;
import com.mivotro.vbroker.orb.Collectable;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ServerThreadInfo;
import com.mivotro.vbroker.orb.TcpConnectionInfo;

public abstract class RecordManager implements Collectable
{
  protected ORB _orb;
  protected RecordMap _map;

  public abstract ForwardRecord createRecord(com.mivotro.vbroker.CORBA.Object ref);

  public ForwardRecord getRecord(byte[] id)
  {
    return _map.get(id);
  }

  /** Runs collect the given number of times (to free memory). */
  public void gc(long now, int passes)
  {
    for (int i = 0; i < passes; i++)
      collect(now);
  }

  public short getRebindMode()
  {
    return (short)_orb.getPropertyManager().getInt("vbroker.orb.rebindMode", 0);
  }

  /** The peer of the connection of the request this thread serves. */
  public EndPoint createClientEndpoint()
  {
    Object con = ServerThreadInfo.instance(_orb).getConnection();
    if (!(con instanceof TcpConnectionInfo))
      return new EndPoint("", 0);
    return new EndPoint(((TcpConnectionInfo)con).getHostName(), ((TcpConnectionInfo)con).getPortNumber());
  }

  public ProfileBody body(TaggedProfile profile)
  {
    return ProfileBody.read(_orb, profile);
  }
}
