/*
 * Declares a value-type contract for profiles: a tag, conversion to a TaggedProfile, template
 * matching, copying and printing.
 */
package com.mivotro.vbroker.IOP;

import org.omg.CORBA.portable.ValueBase;

public interface ProfileValue extends ValueBase {
    int tag();
    TaggedProfile toTaggedProfile();
    boolean matchesTemplate(ProfileValue other_profile);
    ProfileValue copy();
    ProfileValue copy2(boolean out_line);
    String prettyPrint();
}//interface ProfileValue
