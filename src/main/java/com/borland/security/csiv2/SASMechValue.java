package com.borland.security.csiv2;

import org.omg.CSIIOP.ServiceConfiguration;

/**
 * The attribute layer of a compound security mechanism (CSIIOP::SAS_ContextSec).
 */
public interface SASMechValue {
     public short target_supports();
     public short target_requires();
     public ServiceConfiguration[] privilege_authorities();
     public byte[][] supported_naming_mechanisms();
     public int supported_identity_types();
     public org.omg.CSIIOP.SAS_ContextSec toContext();
}
