/*
 * The policy factory the security initializer registers for the peer-authentication policy
 * type: ORB.create_policy hands the Any (a short or a mode name) to PeerAuthenticationPolicyImpl.
 */
package com.mivotro.security.CORBAsec;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.PortableInterceptor.PolicyFactory;

public class PeerAuthenticationPolicyFactory extends LocalObject implements PolicyFactory {

    public Policy create_policy(int policy_type, Any value) throws PolicyError {
        if (policy_type != PEER_AUTHENTICATION_POLICY_TYPE.value)
            throw new PolicyError("Unrecognized policy type : " + policy_type, (short) 4);
        return new PeerAuthenticationPolicyImpl(value, policy_type);
    }
}
