/*
 * Holds the activation record of an object in this ORB's POAs (null when no POA here has the
 * object in its active object map); the record names the servant.
 */
package com.mivotro.vbroker.poa;

import org.omg.PortableServer.Servant;

public final class ActivationRecordHolder {
    public ActivationRecord ar;

    public ActivationRecordHolder(ActivationRecord ar) {
        this.ar = ar;
    }

    public static final class ActivationRecord {
        public Servant servant;

        public ActivationRecord(Servant servant) {
            this.servant = servant;
        }
    }
}
