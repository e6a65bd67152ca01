package com.borland.security.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.spi.Privileges;

import java.util.Set;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSIIOP.ServiceConfiguration;

class LinearCodecTest {
    @Test
    void carriesAttributesThroughAnAuthorizationElement() throws Exception {
        LinearCodec codec = new LinearCodec();
        Privileges caller = new Privileges("alice", new Subject());
        caller.getAttributes().put("group", Set.of("admins", "staff"));
        caller.getAttributes().put("dept", "sales");
        AuthorizationElement[] els = codec.encode(new ServiceConfiguration[0], caller, null);
        assertEquals(1, els.length);

        Privileges received = new Privileges("alice", new Subject());
        codec.decode(els, received, null);
        assertEquals(Set.of("admins", "staff"), received.getAttributes().get("group"));
        assertEquals(Set.of("sales"), received.getAttributes().get("dept"));
    }

    @Test
    void callerWithoutAttributesPassesAndGarbageIsRefused() throws Exception {
        LinearCodec codec = new LinearCodec();
        AuthorizationElement[] els = codec.encode(new ServiceConfiguration[0], new Privileges("bob", new Subject()), null);
        assertEquals(1, els.length);
        Privileges received = new Privileges("bob", new Subject());
        codec.decode(els, received, null);
        assertTrue(received.getAttributes().isEmpty());
        AuthorizationElement[] bad = { new AuthorizationElement(els[0].the_type, "AAAA".getBytes()) };
        assertThrows(org.omg.CORBA.MARSHAL.class, () -> codec.decode(bad, new Privileges("bob", new Subject()), null));
    }
}
