/*
 * What the gatekeeper keeps for an object it passes requests on to: the object (its
 * reference) and the object id the gatekeeper's reference for it carries.
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.orb.ORB;

public class ForwardRecord
{
  private static int _next;
  private ORB _orb;
  private com.mivotro.vbroker.CORBA.Object _target;
  private byte[] _id;

  public ForwardRecord(ORB orb, com.mivotro.vbroker.CORBA.Object target)
  {
    _orb = orb;
    _target = target;
    synchronized (ForwardRecord.class) {
      _id = ("r" + (++_next)).getBytes();
    }
  }

  public byte[] id()
  {
    return _id;
  }

  public com.mivotro.vbroker.CORBA.Object target()
  {
    return _target;
  }

  public boolean non_existent()
  {
    return _target._non_existent();
  }

  /** The first IIOP profile of the object's reference. */
  public TaggedProfile taggedProfile()
  {
    IORValue ior = _orb.objectToIor(_target);
    for (int i = 0; i < ior.profiles.length; i++)
      if (ior.profiles[i].tag() == 0)
        return ior.profiles[i].toTaggedProfile();
    return ior.profiles[0].toTaggedProfile();
  }
}
