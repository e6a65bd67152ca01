package com.borland.security.csiv2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.borland.security.support.gatekeeper.PeerInfo;
import com.borland.security.support.gatekeeper.PeerInfoHelper;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;

/* The gatekeeper's PeerInfo goes through an Any. */
class PolicyValuesTest {
    final ORB orb = ORB.init(new String[0], null);

    @Test
    void peerInfoRoundTrips() {
        Any any = orb.create_any();
        PeerInfoHelper.insert(any, new PeerInfo(new byte[] { 1, 2 }, 0, 3, -1, (short) 0x26, "127.0.0.1", 4711));
        PeerInfo back = PeerInfoHelper.extract(any);
        assertArrayEquals(new byte[] { 1, 2 }, back.transport_identity);
        assertEquals(3, back.component_index);
        assertEquals(-1, back.mechanism_index);
        assertEquals((short) 0x26, back.required_qop);
        assertEquals("127.0.0.1", back.host);
        assertEquals(4711, back.port);
    }
}
