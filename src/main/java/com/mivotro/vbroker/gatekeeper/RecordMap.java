/*
 * The gatekeeper's forward records, keyed by MapEntryKey and found again by their object id.
 */
package com.mivotro.vbroker.gatekeeper;

import java.util.Enumeration;
import java.util.Hashtable;

public class RecordMap
{
  private Hashtable _records = new Hashtable();
  private Hashtable _ids = new Hashtable();

  public synchronized Enumeration keys()
  {
    return ((Hashtable)_records.clone()).keys();
  }

  public ForwardRecord get(MapEntryKey key)
  {
    return (ForwardRecord)_records.get(key);
  }

  public ForwardRecord get(byte[] id)
  {
    return (ForwardRecord)_ids.get(new String(id, java.nio.charset.StandardCharsets.ISO_8859_1));
  }

  public synchronized void put(MapEntryKey key, ForwardRecord record)
  {
    _records.put(key, record);
    _ids.put(new String(record.id(), java.nio.charset.StandardCharsets.ISO_8859_1), record);
  }

  public synchronized void remove(MapEntryKey key)
  {
    ForwardRecord record = (ForwardRecord)_records.remove(key);
    if (record != null)
      _ids.remove(new String(record.id(), java.nio.charset.StandardCharsets.ISO_8859_1));
  }
}
