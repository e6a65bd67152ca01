package com.mivotro.security.CORBAsec;

import org.omg.CORBA.Policy;
import org.omg.CORBA.portable.IDLEntity;

/**
 * interface PeerAuthenticationPolicy
 */


public interface PeerAuthenticationPolicy extends PeerAuthenticationPolicyOperations,
                                                  Policy,
                                                  IDLEntity
{
} // interface PeerAuthenticationPolicy
