/*
 * Attributes a client thread sets for the requests it makes through one ORB ("BalanceProfiles"
 * makes the bid portfolio try the profiles in a shifting order).
 */
package com.mivotro.vbroker.orb;

import java.util.Hashtable;

public class ClientThreadInfo {
    private static final java.lang.ThreadLocal _infos = new java.lang.ThreadLocal() {
        protected Object initialValue() {
            return new Hashtable();
        }
    };

    private Hashtable _attributes = new Hashtable();

    /**
     * The current thread's info for orb.
     */
    public static ClientThreadInfo instance(ORB orb) {
        Hashtable infos = (Hashtable) _infos.get();
        ClientThreadInfo info = (ClientThreadInfo) infos.get(orb);
        if (info == null)
            infos.put(orb, info = new ClientThreadInfo());
        return info;
    }

    public Object getAttribute(String name) {
        return _attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        _attributes.put(name, value);
    }
}
