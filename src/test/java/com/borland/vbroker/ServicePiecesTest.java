package com.borland.vbroker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.enterprise.license.LicenseErrorEvent;
import com.borland.enterprise.license.LicenseEvent;
import com.borland.enterprise.license.LicenseWarningEvent;
import com.borland.enterprise.license.bes.LicenseHandlerImpl;
import com.borland.vbroker.CosTime.TimeServer;
import com.borland.vbroker.NativeMessaging.ReplyRecipient;
import com.borland.vbroker.NativeMessaging.ReplyRecipientHelper;
import com.borland.vbroker.NativeMessaging.ReplyRecipientPOA;
import com.borland.vbroker.NativeMessaging.RequestDescSeqHelper;
import com.mivotro.vbroker.ServerManager.Container;
import com.mivotro.vbroker.ServerManager.ContainerHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Operation;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.RWStatus;
import com.mivotro.vbroker.ServerManager.ContainerPackage.ValueNotSettable;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.RequestPathTest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.Any;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** The time service's and request agent's server manager containers, the time service's licence listener, and the reply recipient of native messaging, on loopback. */
class ServicePiecesTest {
    static ORB client = RequestPathTest.orb();

    @AfterAll
    static void stop() {
        client.protocolManager().shutdown();
    }

    @TempDir
    Path dir;

    /** Starts a server program with the server manager on a fixed port; returns it and its reader, whose lines are the ServerManager references it prints. */
    Object[] start(String main, String store, File file) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Dorg.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB",
            "-Dorg.omg.CORBA.ORBSingletonClass=com.mivotro.vbroker.orb.ORBSingleton",
            "-Dvbroker.orb.localhost=127.0.0.1", "-Dvbroker.orb.enableServerManager=true",
            "-Dvbroker.se.iiop_tp.scm.iiop_tp.listener.port=" + port, "-D" + store + "=" + file, main, "svc").start();
        return new Object[] { p, new BufferedReader(new InputStreamReader(p.getInputStream())) };
    }

    static Any string(String s) {
        Any a = client.create_any();
        a.insert_string(s);
        return a;
    }

    static String text(Container c, String name) throws Exception {
        return c.get_property(name).value.extract_string();
    }

    static Properties load(File file) throws Exception {
        Properties p = new Properties();
        try (FileReader r = new FileReader(file)) {
            p.load(r);
        }
        return p;
    }

    static Operation shutdown(Container c, boolean value) throws Exception {
        Operation op = c.get_operation("shutdown");
        op.params[0].value.insert_boolean(value);
        return op;
    }

    @Test
    void timeServiceContainer() throws Exception {
        File file = dir.resolve("timeserv.properties").toFile();
        Object[] server = start(TimeServer.class.getName(), "vbroker.time.propertyStore", file);
        Process p = (Process) server[0];
        try {
            String ior = ((BufferedReader) server[1]).readLine();
            Container top = ContainerHelper.narrow(client.string_to_object(ior));
            assertEquals(List.of("TimeService"), List.of(top.list_all_containers()));
            Container time = top.get_container("TimeService").value;
            assertTrue(List.of(time.list_all_properties()).contains("vbroker.serverManager.name"));
            assertEquals(Set.of("restart", "shutdown"), Set.of(time.list_all_operations()));
            assertEquals("TimeService-svc", text(time, "vbroker.serverManager.name"));
            assertEquals(file.toString(), load(file).getProperty("vbroker.time.propertyStore"));

            time.set_property("vbroker.time.note", string("hello"));
            assertEquals("hello", text(time, "vbroker.time.note"));
            assertEquals("hello", load(file).getProperty("vbroker.time.note"));

            time.do_operation(time.get_operation("restart"));
            assertEquals(ior, ((BufferedReader) server[1]).readLine());
            time = top.get_container("TimeService").value;
            assertEquals("TimeService-svc", text(time, "vbroker.serverManager.name"));
            assertEquals("hello", text(time, "vbroker.time.note"));

            time.do_operation(shutdown(time, true));
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        } finally {
            p.destroyForcibly();
        }
    }

    @Test
    void requestAgentContainer() throws Exception {
        File file = dir.resolve("requestagent.properties").toFile();
        Object[] server = start("com.borland.vbroker.MessageBroker.MessageBroker", "vbroker.requestagent.propertyStore", file);
        Process p = (Process) server[0];
        try {
            Container top = ContainerHelper.narrow(client.string_to_object(((BufferedReader) server[1]).readLine()));
            Container agent = top.get_container("RequestAgent").value;
            Property pending = agent.get_property("vbroker.requestagent.pendingRequests");
            assertEquals(RWStatus.READONLY_ALL, pending.rw_status);
            assertEquals(0, RequestDescSeqHelper.extract(pending.value).length);
            assertThrows(ValueNotSettable.class, () -> agent.set_property("vbroker.requestagent.pendingRequests", string("1")));

            agent.set_property("vbroker.requestagent.note", string("kept"));
            assertEquals("kept", load(file).getProperty("vbroker.requestagent.note"));

            agent.do_operation(shutdown(agent, false));
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));

            server = start("com.borland.vbroker.MessageBroker.MessageBroker", "vbroker.requestagent.propertyStore", file);
            p = (Process) server[0];
            top = ContainerHelper.narrow(client.string_to_object(((BufferedReader) server[1]).readLine()));
            assertEquals("kept", text(top.get_container("RequestAgent").value, "vbroker.requestagent.note"));
        } finally {
            p.destroyForcibly();
        }
    }

    /** Raises a licence event through the licence handler's notification of its registered listeners. */
    static void notifyLicenseListeners(LicenseEvent event) throws Exception {
        Method notify = LicenseHandlerImpl.class.getDeclaredMethod("notifyListeners", LicenseEvent.class);
        notify.setAccessible(true);
        notify.invoke(new LicenseHandlerImpl(), event);
    }

    @Test
    void licenceWarningPrintsAndErrorStopsTheTimeServer() throws Exception {
        ORB orb = RequestPathTest.orb();
        TimeServer server = new TimeServer(orb, "lic", true);
        server.start();
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            notifyLicenseListeners(new LicenseWarningEvent(0, "licence ends soon"));
            for (int i = 0; i < 100 && !out.toString().contains("licence ends soon"); i++) Thread.sleep(50);
            assertTrue(out.toString().contains("licence ends soon"));
            assertFalse(TimeServer._shutdown);
            notifyLicenseListeners(new LicenseErrorEvent(0, "licence ended"));
            for (int i = 0; i < 100 && !TimeServer._shutdown; i++) Thread.sleep(50);
            assertTrue(out.toString().contains("licence ended"));
            assertTrue(TimeServer._shutdown);
        } finally {
            System.setErr(err);
            TimeServer._shutdown = false;
        }
    }

    static class Recipient extends ReplyRecipientPOA {
        org.omg.CORBA.Object poller;
        String operation;
        byte[] cookie;

        public void reply_available(org.omg.CORBA.Object reply_poller, String operation_name, byte[] cookie) {
            poller = reply_poller;
            operation = operation_name;
            this.cookie = cookie;
        }
    }

    @Test
    void replyRecipientReceivesItsCookie() throws Exception {
        ORB server = RequestPathTest.orb();
        try {
            POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
            root.the_POAManager().activate();
            Recipient servant = new Recipient();
            String ior = server.object_to_string(root.servant_to_reference(servant));
            ReplyRecipient recipient = ReplyRecipientHelper.narrow(client.string_to_object(ior));
            recipient.reply_available(recipient, "get_time", new byte[] { 1, 2, 3 });
            assertEquals("get_time", servant.operation);
            assertArrayEquals(new byte[] { 1, 2, 3 }, servant.cookie);
            assertEquals(ior, server.object_to_string(servant.poller));
        } finally {
            server.protocolManager().shutdown();
        }
    }
}
