package com.borland.security.csiv2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.support.gatekeeper.PeerInfo;
import com.borland.security.support.gatekeeper.PeerInfoHelper;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;

/* The gatekeeper's PeerInfo and the client QoP config go through CDR and Anys. */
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

    @Test
    void clientQoPPolicyReadsItsConfigFromAnAny() {
        ((org.omg.CORBA_2_3.ORB) orb).register_value_factory(ClientQoPConfigHelper.id(), new ClientQoPConfigDefaultFactory());
        Any any = orb.create_any();
        ClientQoPConfigHelper.insert(any, new ClientQoPConfigDefaultFactory().create((short) 1, true));
        ClientQoPConfig cfg = new ClientQoPPolicyImpl(any).config();
        assertEquals(1, cfg.transport);
        assertTrue(cfg.trustInTarget);
    }
}
