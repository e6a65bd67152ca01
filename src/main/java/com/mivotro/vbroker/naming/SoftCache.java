/*
 * The cache of resolve results in front of the database, by context index, name id and kind:
 * the entry's type, its stored reference text and the reference made for it. Entries are held
 * softly, so memory pressure drops them.
 */
package com.mivotro.vbroker.naming;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

import org.omg.CosNaming.NameComponent;

class SoftCache {
  private static Hashtable _cache = new Hashtable();

  private static class Entry {
    int type;
    String buf;
    Object ref;
  }

  private static String key(int ctx, String id, String kind) {
    return ctx + "/" + id + "/" + kind;
  }

  // The cached reference, with its type in type[0] and, for a local context, its index in
  // ctx[0]; null on a miss.
  static org.omg.CORBA.Object getFromCache(int ctxIndex, NameComponent n, int[] type, int[] ctx) {
    SoftReference r = (SoftReference) _cache.get(key(ctxIndex, n.id, n.kind));
    Entry e = r == null ? null : (Entry) r.get();
    if (e == null)
      return null;
    type[0] = e.type;
    if (e.type == 3 && ctx != null)
      ctx[0] = Integer.parseInt(e.buf);
    return (org.omg.CORBA.Object) e.ref;
  }

  static void placeResultIntoCache(int ctxIndex, String id, String kind, int type, String buf, Object ref) {
    Entry e = new Entry();
    e.type = type;
    e.buf = buf;
    e.ref = ref;
    _cache.put(key(ctxIndex, id, kind), new SoftReference(e));
  }

  static void removeResultFromCache(int ctxIndex, String id, String kind) {
    _cache.remove(key(ctxIndex, id, kind));
  }
}
