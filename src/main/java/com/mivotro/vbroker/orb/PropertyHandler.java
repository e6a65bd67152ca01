/*
 * ORB settings the GIOP streams read: vbroker.orb.fragmentSize, the largest GIOP message sent
 * whole (0, the default: no fragments).
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.properties.PropertyManager;

public class PropertyHandler {
    private PropertyManager _pm;

    PropertyHandler(PropertyManager pm) {
        _pm = pm;
    }

    public int getFragmentSize() {
        return _pm.getInt("vbroker.orb.fragmentSize", 0);
    }
}
