/*
 * IDL struct GIOP::IORAddressingInfo: a whole reference and the index of the profile the
 * request was sent to.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.IOR;

public final class IORAddressingInfo implements org.omg.CORBA.portable.IDLEntity {
    public int selected_profile_index;
    public IOR ior;

    public IORAddressingInfo(int selected_profile_index, IOR ior) {
        this.selected_profile_index = selected_profile_index;
        this.ior = ior;
    }
}
