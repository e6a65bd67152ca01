/*
 * A profile that GIOP can send requests through: it carries the object key.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.ProfileValue;

public abstract class ProfileBodyValue implements ProfileValue {
    public ObjectKey object_key;
}
