/*
 * A GIOP request the firewall connector sends through a proxy: addressed to the proxy's alias
 * of the target, or in GIOP 1.2 to the target's own profile or reference. Its arguments go into
 * the firewall's OutputStream, which writes a local object as the proxy's callback reference.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.GIOP.TargetAddress;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.orb.ORB;

class RequestMessage extends com.mivotro.vbroker.GIOP.RequestMessage {
    RequestMessage(ORB orb, boolean local, short version, int requestId, String operation, byte responseFlags,
                   ServiceContext[] serviceContexts, TargetAddress target) {
        super(orb, local, version, requestId, operation, responseFlags, serviceContexts, target);
    }

    RequestMessage(ORB orb, boolean local, short version, int requestId, String operation, boolean responseExpected,
                   ServiceContext[] serviceContexts, byte[] objectKey, byte[] principal) {
        super(orb, local, version, requestId, operation, responseExpected, serviceContexts, objectKey, principal);
    }

    protected com.mivotro.vbroker.GIOP.OutputStream createOutputStream(ORB orb, short version) {
        return new OutputStream(orb, version);
    }
}
