/*
 * Keeps forward records for callback objects in a map keyed by rebind mode, client endpoint and
 * IIOP profile. createRecord takes an IOR received on a GIOP connection and rewrites its first
 * IIOP profile to that connection's host and port. It then wraps the IOR in an object whose
 * delegate is a CallbackDelegate, binds that object and stores the record. getRecord finds the
 * record for an incoming request from the servant's object id or from the request's object key.
 * The garbage collector calls collect to drop records whose objects are gone.
 */
package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.CORBA.portable.ObjectImpl;
import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.GIOP.RequestMessage;
import com.mivotro.vbroker.IIOP.ProfileBody;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.gatekeeper.orb.CallbackDelegate;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ObjectId;
import com.mivotro.vbroker.orb.TcpConnectionInfo;

import java.util.Enumeration;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.PortableServer.Servant;

public class CallbackRecordManager extends RecordManager {

  public CallbackRecordManager(ORB orb) {
    _orb = orb;
    _map = new RecordMap();
    // Registered so the ORB's garbage collector calls collect; _map is created first because
    // collect walks it.
    _orb.garbageCollector().addCollectable(this);
  }

  // Collectable

  // Scan the map for records whose objects no longer exist
  // and get rid of them.
  public void collect(long elapsed) {
    MapEntryKey key;
    ForwardRecord record;
    for (Enumeration keys = _map.keys(); keys.hasMoreElements(); ) {
      key = (MapEntryKey)keys.nextElement();
      record = _map.get(key);
      try {
        // A record is dropped both when its object reports non-existent and when the check itself
        // throws, so an unreachable object counts as gone.
        if (record.non_existent()) {
          _map.remove(key);
        }
      }
      catch (Throwable ex) {
        _map.remove(key);
      }
    }
  }

  // RecordManager

  public ForwardRecord createRecord(IOR ior, GiopConnection con) {
    ObjectImpl callbackTarget = new com.mivotro.vbroker.orb.ObjectImpl();
    // The IOR is copied into a value form so its profiles can be edited before the reference is
    // built.
    IORValueImpl iorValue = new IORValueImpl(_orb, ior);

    // Point the first IIOP profile at the host and port of the
    // connection the reference came over.
    
    try {
      for (int i = 0; i < iorValue.profiles.length; i++) {
        // Only the first profile with tag 0 is rewritten; other profiles keep their addresses, and
        // if no profile has that tag the IOR is used as received.
        if (iorValue.profiles[i].tag() == 0) {
          ProfileBodyValue profile = (ProfileBodyValue)iorValue.profiles[i];
          TcpConnectionInfo info = (TcpConnectionInfo)con.getConnection();
          profile.host = info.getHostName();
          profile.port = info.getPortNumber();
          break;
        }
      }
    }
    catch (ClassCastException cex) {
      // A profile that is not a ProfileBodyValue, or a connection that is not a TcpConnectionInfo,
      // ends in INTERNAL.
      throw new INTERNAL(cex.toString());
    }

    // The delegate is installed before createRecord, which binds the object through it.
    callbackTarget._set_delegate (
      new CallbackDelegate(_orb, iorValue, con));
    ForwardRecord record = createRecord(callbackTarget);
    ProfileBody profile = body(record.taggedProfile());
    // The key combines the current rebind mode, a new client endpoint and the body of the record's
    // own tagged profile.
    MapEntryKey key = new MapEntryKey(getRebindMode(), createClientEndpoint(), profile);
    _map.put(key, record);
    return record;
  }

  public ForwardRecord getRecord(RequestMessage request, Servant servant) {
    if (_orb.debug) {
      _orb.println("CallbackRecordManager.getRecord...enter");
    }
    try {
      // GIOP 1.2
      if (request.version() == 258) {
        // For this version the target says how the object is addressed. Case 0 uses the servant's
        // object id, cases 1 and 2 take the id from the object key in the request, and any other
        // value is a MARSHAL error.
        switch (request.target()._discriminator()) {
          case 0:
            return getRecord(servant._object_id());
          case 1:
          case 2:
            ObjectId id = ObjectId.create(_orb, request.target().extractObjectKey());
            return getRecord(id.id());
          default:
            throw new MARSHAL("Invalid addressing mode");
        }
      }
      // Requests of any other version are looked up by the servant's object id.
      return getRecord(servant._object_id());
    }
    catch (NullPointerException ex) {
      throw new INTERNAL(ex.toString());
    }
    catch (OutOfMemoryError ex) {
      // On running out of memory, it calls gc with the current time and retries the whole lookup
      // from the start.
      gc(System.currentTimeMillis(), 2);
      return getRecord(request, servant);
    }
  }

  // RecordManager

  public ForwardRecord createRecord(com.mivotro.vbroker.CORBA.Object ref) {
    // The reference is bound before it is wrapped, so the returned ForwardRecord holds a bound
    // object.
    ref._bind();
    if (_orb.debug) {
      _orb.println("CallbackRecordManager.createRecord: " + ref);
    }
    return new ForwardRecord(_orb, ref);
  }

}
