package com.mivotro.vbroker.orb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivotro.vbroker.EventQueue.ConnEventListenerOperations;
import com.mivotro.vbroker.EventQueue.ConnInfo;
import com.mivotro.vbroker.EventQueue.EventListener;
import com.mivotro.vbroker.EventQueue.EventQueueManagerOperations;
import com.mivotro.vbroker.EventQueue.EventType;
import com.mivotro.vbroker.orb.echo.Echo;
import com.mivotro.vbroker.orb.echo.EchoHelper;
import com.mivotro.vbroker.orb.echo.EchoPOA;
import com.mivotro.vbroker.orb.echo.Oops;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_INOUT;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Request;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.TCKind;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/** Requests over IIOP on loopback, server and client each with an ORB of its own. */
public class RequestPathTest {
    static final BlockingQueue<String> notes = new LinkedBlockingQueue<>();

    public static class EchoImpl extends EchoPOA {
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

    public static ORB orb(String... props) {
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

    /** Threads sharing one connection, with fragmented messages among them: no message may cut into another. */
    @Test
    void concurrentCallsShareTheConnection() throws Exception {
        Echo echo = EchoHelper.narrow(client.string_to_object(ior));
        List<Throwable> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread[] threads = new Thread[6];
        for (int i = 0; i < threads.length; i++) {
            final int n = i;
            threads[i] = new Thread(() -> {
                try {
                    for (int j = 0; j < 40; j++) {
                        assertEquals(n + j, echo.add(n, new IntHolder(j), new StringHolder()));
                        assertEquals(3000, echo.reverse(new byte[3000]).length);
                    }
                } catch (Throwable e) {
                    errors.add(e);
                }
            });
            threads[i].start();
        }
        for (Thread t : threads)
            t.join(60000);
        assertEquals(List.of(), errors);
    }

    @Test
    void locationForwardIsFollowed() throws Exception {
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        final org.omg.CORBA.Object target = root.servant_to_reference(new EchoImpl());
        POA forwarder = root.create_POA("forwarder", root.the_POAManager(), new org.omg.CORBA.Policy[] {
            root.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN),
            root.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER) });
        class Locator extends LocalObject implements ServantLocator {
            public Servant preinvoke(byte[] oid, POA adapter, String operation, CookieHolder cookie) throws ForwardRequest {
                throw new ForwardRequest(target);
            }

            public void postinvoke(byte[] oid, POA adapter, String operation, Object cookie, Servant servant) {
            }
        }
        forwarder.set_servant_manager(new Locator());
        org.omg.CORBA.Object moved = forwarder.create_reference_with_id("moved".getBytes(), "IDL:echo/Echo:1.0");
        Echo echo = EchoHelper.narrow(client.string_to_object(server.object_to_string(moved)));
        assertEquals(3, echo.add(1, new IntHolder(2), new StringHolder()));
        assertEquals(5, echo.add(2, new IntHolder(3), new StringHolder()));
    }

    @Test
    void dynamicInvocation() throws Exception {
        org.omg.CORBA.Object obj = client.string_to_object(ior);
        Request add = obj._create_request(null, "add", client.create_list(0), null);
        add.add_named_in_arg("a").insert_long(4);
        add.add_named_inout_arg("b").insert_long(6);
        add.add_named_out_arg("text").type(client.get_primitive_tc(TCKind.tk_string));
        add.set_return_type(client.get_primitive_tc(TCKind.tk_long));
        add.invoke();
        assertEquals(10, add.return_value().extract_long());
        assertEquals(10, add.arguments().item(1).value().extract_long());
        assertEquals("sum 10", add.arguments().item(2).value().extract_string());

        Request deferred = obj._request("add");
        deferred.add_in_arg().insert_long(1);
        deferred.add_inout_arg().insert_long(1);
        deferred.add_out_arg().type(client.get_primitive_tc(TCKind.tk_string));
        deferred.set_return_type(client.get_primitive_tc(TCKind.tk_long));
        deferred.send_deferred();
        deferred.get_response();
        assertEquals(2, deferred.return_value().extract_long());

        Request note = obj._request("note");
        note.add_in_arg().insert_string("dii");
        note.send_oneway();
        assertEquals("dii", notes.poll(10, TimeUnit.SECONDS));
    }

    static final List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Registers a client interceptor that sends context 4242, a server interceptor that reads it and answers with context 4243, and an IOR interceptor that adds component 4244. */
    public static class Initializer extends LocalObject implements ORBInitializer {
        public void pre_init(ORBInitInfo info) {
            try {
                info.add_client_request_interceptor(new Client());
                info.add_server_request_interceptor(new Server());
                info.add_ior_interceptor(new Ior());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void post_init(ORBInitInfo info) {
        }
    }

    static class Client extends LocalObject implements ClientRequestInterceptor {
        public String name() { return "client"; }
        public void destroy() { }
        public void send_request(ClientRequestInfo ri) {
            ri.add_request_service_context(new ServiceContext(4242, ri.operation().getBytes()), false);
        }
        public void send_poll(ClientRequestInfo ri) { }
        public void receive_reply(ClientRequestInfo ri) {
            seen.add("reply " + new String(ri.get_reply_service_context(4243).context_data));
        }
        public void receive_exception(ClientRequestInfo ri) {
            seen.add("exception " + ri.received_exception_id());
        }
        public void receive_other(ClientRequestInfo ri) { }
    }

    static class Server extends LocalObject implements ServerRequestInterceptor {
        public String name() { return "server"; }
        public void destroy() { }
        public void receive_request_service_contexts(ServerRequestInfo ri) {
            seen.add("request " + new String(ri.get_request_service_context(4242).context_data));
        }
        public void receive_request(ServerRequestInfo ri) { }
        public void send_reply(ServerRequestInfo ri) {
            ri.add_reply_service_context(new ServiceContext(4243, "ok".getBytes()), false);
        }
        public void send_exception(ServerRequestInfo ri) { }
        public void send_other(ServerRequestInfo ri) { }
    }

    static class Ior extends LocalObject implements IORInterceptor {
        public String name() { return "ior"; }
        public void destroy() { }
        public void establish_components(IORInfo info) {
            info.add_ior_component(new TaggedComponent(4244, new byte[] { 1, 2 }));
        }
    }

    @Test
    void interceptorsSeeEachRequest() throws Exception {
        String init = "org.omg.PortableInterceptor.ORBInitializerClass." + Initializer.class.getName();
        ORB piServer = orb(init, "");
        ORB piClient = orb(init, "");
        try {
            POA root = POAHelper.narrow(piServer.resolve_initial_references("RootPOA"));
            root.the_POAManager().activate();
            String ref = piServer.object_to_string(root.servant_to_reference(new EchoImpl()));
            assertTrue(PrintIORTest.run("", ref)[1].contains("4244"));
            Echo echo = EchoHelper.narrow(piClient.string_to_object(ref));
            seen.clear();
            echo.add(1, new IntHolder(1), new StringHolder());
            assertThrows(Oops.class, () -> echo.fail("x"));
            assertEquals(List.of("request add", "reply ok", "request fail", "exception IDL:echo/Oops:1.0"), seen);
        } finally {
            piServer.protocolManager().shutdown();
            piClient.protocolManager().shutdown();
        }
    }

    @Test
    void printIORShowsTheLiveProfile() throws Exception {
        String[] r = PrintIORTest.run("", ior);
        assertEquals("0", r[0], r[2]);
        assertTrue(r[1].contains("127.0.0.1"), r[1]);
        assertTrue(r[1].contains("Code Sets Component"), r[1]);
    }

    static class ConnListener extends LocalObject implements EventListener, ConnEventListenerOperations {
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

        public void conn_established(ConnInfo info) {
            seen.add("established " + info.host + ":" + info.port);
        }

        public void conn_closed(ConnInfo info) {
            seen.add("closed " + info.host + ":" + info.port);
        }
    }

    @Test
    void connectionListenerSeesAClientConnectAndClose() throws Exception {
        EventQueueManagerOperations queue = (EventQueueManagerOperations) server.interceptorManager().get_manager("EventQueue");
        ConnListener listener = new ConnListener();
        queue.register_listener(listener, EventType.CONN_EVENT);
        ORB other = orb();
        try {
            assertEquals(1, EchoHelper.narrow(other.string_to_object(ior)).reverse(new byte[1]).length);
            String established = listener.seen.poll(10, TimeUnit.SECONDS);
            assertTrue(established.startsWith("established 127.0.0.1:"), established);
            other.protocolManager().shutdown();
            assertEquals(established.replace("established", "closed"), listener.seen.poll(10, TimeUnit.SECONDS));
        } finally {
            queue.unregister_listener(listener, EventType.CONN_EVENT);
        }
    }

    /** A server with a persistent POA on a fixed port: prints the reference of its echo object, then serves until killed. */
    public static class PersistentServer {
        public static void main(String[] args) throws Exception {
            ORB orb = orb("vbroker.se.iiop_tp.scm.iiop_tp.listener.port", args[0]);
            POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
            POA poa = root.create_POA("persistent", root.the_POAManager(), new org.omg.CORBA.Policy[] {
                root.create_lifespan_policy(LifespanPolicyValue.PERSISTENT),
                root.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID) });
            poa.activate_object_with_id("echo".getBytes(), new EchoImpl());
            root.the_POAManager().activate();
            System.out.println(orb.object_to_string(poa.id_to_reference("echo".getBytes())));
            Thread.sleep(60000);
        }
    }

    static Process startServer(int port, String[] ref) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Dorg.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB",
            "-Dorg.omg.CORBA.ORBSingletonClass=com.mivotro.vbroker.orb.ORBSingleton",
            PersistentServer.class.getName(), String.valueOf(port)).redirectErrorStream(true).start();
        ref[0] = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        return p;
    }

    @Test
    void persistentReferenceOutlivesARestart() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String[] first = new String[1];
        Process p = startServer(port, first);
        Echo echo;
        try {
            echo = EchoHelper.narrow(client.string_to_object(first[0]));
            assertEquals(2, echo.add(1, new IntHolder(1), new StringHolder()));
        } finally {
            p.destroyForcibly().waitFor();
        }
        String[] second = new String[1];
        p = startServer(port, second);
        try {
            assertEquals(first[0], second[0]);
            assertEquals(4, echo.add(2, new IntHolder(2), new StringHolder()));
        } finally {
            p.destroyForcibly().waitFor();
        }
    }
}
