package com.mivotro.vbroker.orb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivotro.vbroker.orb.echo.Echo;
import com.mivotro.vbroker.orb.echo.EchoHelper;
import com.mivotro.vbroker.orb.echo.EchoPOA;
import com.mivotro.vbroker.orb.echo.Oops;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** Requests over IIOP on loopback, server and client each with an ORB of its own. */
class RequestPathTest {
    static final BlockingQueue<String> notes = new LinkedBlockingQueue<>();

    static class EchoImpl extends EchoPOA {
        public int add(int a, IntHolder b, StringHolder text) {
            int old = b.value;
            b.value += a;
            text.value = "sum " + (a + old);
            return a + old;
        }

        public byte[] reverse(byte[] data) {
            byte[] result = new byte[data.length];
            for (int i = 0; i < data.length; i++)
                result[i] = data[data.length - 1 - i];
            return result;
        }

        public void note(String text) {
            notes.add(text);
        }

        public void fail(String reason) throws Oops {
            throw new Oops(reason, 7);
        }

        public void crash() {
            throw new org.omg.CORBA.NO_PERMISSION("no", 3, org.omg.CORBA.CompletionStatus.COMPLETED_YES);
        }
    }

    static ORB server;
    static ORB client;
    static String ior;

    static ORB orb(String... props) {
        Properties p = new Properties();
        p.setProperty("vbroker.orb.localhost", "127.0.0.1");
        for (int i = 0; i < props.length; i += 2)
            p.setProperty(props[i], props[i + 1]);
        return (ORB) org.omg.CORBA.ORB.init(new String[0], p);
    }

    @BeforeAll
    static void start() throws Exception {
        server = orb("vbroker.orb.fragmentSize", "1024");
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        ior = server.object_to_string(root.servant_to_reference(new EchoImpl()));
        client = orb("vbroker.orb.fragmentSize", "512");
    }

    @AfterAll
    static void stop() {
        server.protocolManager().shutdown();
        client.protocolManager().shutdown();
    }

    @Test
    void twoWayOneWayExceptionsAndFragments() throws Exception {
        Echo echo = EchoHelper.narrow(client.string_to_object(ior));
        IntHolder b = new IntHolder(5);
        StringHolder text = new StringHolder();
        assertEquals(7, echo.add(2, b, text));
        assertEquals(7, b.value);
        assertEquals("sum 7", text.value);

        echo.note("hello");
        assertEquals("hello", notes.poll(10, TimeUnit.SECONDS));

        Oops oops = assertThrows(Oops.class, () -> echo.fail("bad"));
        assertEquals("bad", oops.reason);
        assertEquals(7, oops.code);

        org.omg.CORBA.NO_PERMISSION e = assertThrows(org.omg.CORBA.NO_PERMISSION.class, echo::crash);
        assertEquals(3, e.minor);

        byte[] big = new byte[20000];
        for (int i = 0; i < big.length; i++)
            big[i] = (byte) i;
        byte[] back = echo.reverse(big);
        assertEquals(big.length, back.length);
        assertEquals(big[0], back[big.length - 1]);
        assertEquals(big[12345], back[big.length - 1 - 12345]);
        assertTrue(echo._is_a("IDL:echo/Echo:1.0"));
        assertTrue(!echo._non_existent());
    }
}
