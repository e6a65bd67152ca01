package com.borland.security.csiv2;

/**
 * The authentication layer of a compound security mechanism (CSIIOP::AS_ContextSec).
 */
public interface ASMechValue {
     public short target_supports();
     public short target_requires();
     public org.omg.CSIIOP.AS_ContextSec toContext();
}
