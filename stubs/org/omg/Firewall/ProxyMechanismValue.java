/*
 * Stand-in for OMG Firewall::ProxyMechanismValue: the IOR of a GIOP proxy.
 */
package org.omg.Firewall;

import com.mivotro.vbroker.IOP.IORValue;

public abstract class ProxyMechanismValue extends MechanismValue {
    public IORValue ior;
}
