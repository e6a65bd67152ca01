/*
 * Called when a POA makes its IOR template; may change the IOR in the holder.
 */
package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.IOP.IORValueHolder;

public interface IORCreationInterceptor extends org.omg.CORBA.portable.IDLEntity {
    void create(org.omg.PortableServer.POA poa, IORValueHolder ior);
}
