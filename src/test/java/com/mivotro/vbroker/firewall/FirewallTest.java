package com.mivotro.vbroker.firewall;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.echo.Echo;
import com.mivotro.vbroker.orb.echo.EchoHelper;
import com.mivotro.vbroker.orb.echo.EchoOperations;
import com.mivotro.vbroker.orb.echo.EchoPOATie;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.omg.Firewall.TcpMechanismValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

@Timeout(60)
class FirewallTest {

    static ORB orb(String... props) {
        Properties p = new Properties();
        p.setProperty("vbroker.orb.localhost", "127.0.0.1");
        p.setProperty("vbroker.orb.dynamicLibs", "com.mivotro.vbroker.firewall.Init");
        for (int i = 0; i < props.length; i += 2)
            p.setProperty(props[i], props[i + 1]);
        return (ORB) org.omg.CORBA.ORB.init(new String[0], p);
    }

    /** A server whose references carry a TCP firewall path to 127.0.0.1:firewallPort; returns its IOR. */
    static String server(int firewallPort) throws Exception {
        ORB server = orb("vbroker.orb.exportFirewallPath", "true",
                         "vbroker.se.iiop_tp.firewallPaths", "fp",
                         "vbroker.firewall-path.fp", "tcp",
                         "vbroker.firewall.tcp.type", "TCP",
                         "vbroker.firewall.tcp.host", "127.0.0.1",
                         "vbroker.firewall.tcp.iiop_port", String.valueOf(firewallPort));
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        EchoOperations echo = (EchoOperations) java.lang.reflect.Proxy.newProxyInstance(
            FirewallTest.class.getClassLoader(), new Class[] { EchoOperations.class }, (proxy, m, args) -> {
                byte[] data = (byte[]) args[0];
                byte[] result = new byte[data.length];
                for (int i = 0; i < data.length; i++)
                    result[i] = data[data.length - 1 - i];
                return result;
            });
        return server.object_to_string(root.servant_to_reference(new EchoPOATie(echo)));
    }

    static String printIOR(String ior) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"),
            "-Dorg.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB",
            "-Dorg.omg.CORBA.ORBSingletonClass=com.mivotro.vbroker.orb.ORBSingleton",
            "com.mivotro.vbroker.orb.PrintIOR", ior).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    @Test
    void poaReferencesCarryTheFirewallPathAndPrintIORShowsIt() throws Exception {
        String ior = server(4711);
        TcpMechanismValue tcp = tcpMechanism(orb(), ior);
        assertEquals("127.0.0.1", tcp.host);
        assertEquals(4711, tcp.port);
        String printed = printIOR(ior);
        assertTrue(printed.contains("TcpMechanism[host=127.0.0.1, port=4711"), printed);
    }

    static TcpMechanismValue tcpMechanism(ORB orb, String ior) {
        ProfileBodyValue profile = (ProfileBodyValue) orb.string_to_ior(ior).profiles[0];
        for (int i = 0; i < profile.components.length; i++)
            if (profile.components[i].tag() == 23)
                return (TcpMechanismValue) ((ComponentImpl) profile.components[i]).mechanisms[0];
        throw new AssertionError("no firewall component in " + profile);
    }

    @Test
    void copyOfATcpMechanismLeavesTheOriginalsComponents() {
        ORB orb = orb();
        ComponentImpl inner = new ComponentImpl(orb);
        TcpMechanismValueImpl tcp = new TcpMechanismValueImpl(orb);
        tcp.components = new ComponentValue[] { inner };
        tcp.copy();
        assertSame(inner, tcp.components[0]);
    }

    @Test
    void clientReachesTheServerThroughTheTcpFirewall() throws Exception {
        ServerSocket firewall = new ServerSocket(0);
        String ior = server(firewall.getLocalPort());
        ORB client = orb();
        int serverPort = ((ProfileBodyValue) client.string_to_ior(ior).profiles[0]).port;
        AtomicInteger forwarded = new AtomicInteger();
        Thread forward = new Thread(() -> {
            try {
                while (true) {
                    Socket in = firewall.accept();
                    Socket out = new Socket("127.0.0.1", serverPort);
                    forwarded.incrementAndGet();
                    pump(in.getInputStream(), out.getOutputStream());
                    pump(out.getInputStream(), in.getOutputStream());
                }
            } catch (Exception e) {
                // the firewall socket was closed
            }
        });
        forward.setDaemon(true);
        forward.start();

        // the firewall's bids go ahead of the direct IIOP bid
        ((Bidder) ((com.mivotro.vbroker.ProtocolEngine.ManagerImpl) client.protocolManager()).getCE("proxy")).setBidValue(-1);
        Echo echo = EchoHelper.narrow(client.string_to_object(ior));
        assertArrayEquals(new byte[] { 3, 2, 1 }, echo.reverse(new byte[] { 1, 2, 3 }));
        assertEquals(1, forwarded.get());
        firewall.close();
    }

    static void pump(InputStream in, OutputStream out) {
        Thread t = new Thread(() -> {
            try {
                in.transferTo(out);
            } catch (Exception e) {
                // one side closed
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
