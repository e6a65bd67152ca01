/*
 * PortableInterceptor::Current, the "PICurrent" initial reference: the slots the ORB's
 * initializers allocated, held per thread.
 */
package com.mivotro.vbroker.orb;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.InvalidSlot;

class PICurrentImpl extends LocalObject implements org.omg.PortableInterceptor.Current {
    private ORB _orb;
    private java.lang.ThreadLocal _slots = new java.lang.ThreadLocal();

    PICurrentImpl(ORB orb) {
        _orb = orb;
    }

    private Any[] slots(int id) throws InvalidSlot {
        if (id < 0 || id >= _orb._slots)
            throw new InvalidSlot("Slot " + id);
        Any[] slots = (Any[]) _slots.get();
        if (slots == null || slots.length < _orb._slots) {
            Any[] grown = new Any[_orb._slots];
            if (slots != null)
                System.arraycopy(slots, 0, grown, 0, slots.length);
            slots = grown;
            _slots.set(slots);
        }
        return slots;
    }

    public Any get_slot(int id) throws InvalidSlot {
        Any[] slots = slots(id);
        if (slots[id] == null)
            slots[id] = _orb.create_any();
        return slots[id];
    }

    public void set_slot(int id, Any data) throws InvalidSlot {
        slots(id)[id] = data;
    }
}
