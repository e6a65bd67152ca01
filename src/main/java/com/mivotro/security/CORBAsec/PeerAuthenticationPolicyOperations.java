/*
 * Adds a value() accessor returning a short to the standard CORBA policy operations.
 */
package com.mivotro.security.CORBAsec;

import org.omg.CORBA.PolicyOperations;

/**
 * interface PeerAuthenticationPolicyOperations
 */


public interface PeerAuthenticationPolicyOperations extends PolicyOperations
{
	short value();
} // interface PeerAuthenticationPolicyOperations
