package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

/**
 * A compound security mechanism of a CSIv2 tagged component (CSIIOP::CompoundSecMech).
 */
public interface CompoundSecMechValue {
     public short target_supports();
     public short target_requires();
     public ComponentValue transport_mech();
     public ASMechValue as_mech();
     public SASMechValue sas_mech();
     public void target_requires(short value);
     public org.omg.CSIIOP.CompoundSecMech toContext();
     public String prettyPrint();
}
