/*
 * Stand-in for OMG Firewall::FirewallPolicyHelper: its repository id and narrow.
 */
package org.omg.Firewall;

public final class FirewallPolicyHelper {
    public static String id() {
        return "IDL:omg.org/Firewall/FirewallPolicy:1.0";
    }

    public static FirewallPolicy narrow(org.omg.CORBA.Object that) {
        if (that == null)
            return null;
        if (that instanceof FirewallPolicy)
            return (FirewallPolicy) that;
        throw new org.omg.CORBA.BAD_PARAM();
    }
}
