/*
 * A component whose tag the ORB has no factory for: it keeps the component data as it came.
 */
package com.mivotro.vbroker.IOP;

public abstract class UnknownComponentValue implements ComponentValue {
    private static final String[] _truncatable_ids = { "IDL:mivotro.com/IOP/UnknownComponentValue:1.0" };

    public abstract byte[] getComponentData();

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }
}
