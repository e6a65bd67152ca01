/*
 * Values the ORB's streams share.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.TaggedProfile;

public interface Constants {
    /** The IOR written for a null reference: no type id, no profiles. */
    IOR NULL_IOR = new IOR("", new TaggedProfile[0]);
}
