package com.mivotro.vbroker.HIOP;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.echo.Echo;
import com.mivotro.vbroker.orb.echo.EchoHelper;
import com.mivotro.vbroker.orb.echo.EchoOperations;
import com.mivotro.vbroker.orb.echo.EchoPOATie;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class HiopTest {

    /** A servlet the listener's HttpResourceManager starts from its properties. */
    public static class Hello implements Servlet {
        ServletConfig config;

        public void init(ServletConfig config) { this.config = config; }
        public ServletConfig getServletConfig() { return config; }
        public String getServletInfo() { return "hello"; }
        public void destroy() { }

        public void service(ServletRequest request, ServletResponse response) throws java.io.IOException {
            response.setContentType("text/plain");
            String text = config.getInitParameter("greeting") + " " + new String(request.getInputStream().readAllBytes());
            response.getOutputStream().write(text.getBytes());
        }
    }

    static ORB orb(String... props) {
        Properties p = new Properties();
        p.setProperty("vbroker.orb.localhost", "127.0.0.1");
        p.setProperty("vbroker.orb.dynamicLibs", "com.mivotro.vbroker.HIOP.Init");
        for (int i = 0; i < props.length; i += 2)
            p.setProperty(props[i], props[i + 1]);
        return (ORB) org.omg.CORBA.ORB.init(new String[0], p);
    }

    public static EchoOperations reverser() {
        return (EchoOperations) java.lang.reflect.Proxy.newProxyInstance(HiopTest.class.getClassLoader(),
            new Class[] { EchoOperations.class }, (proxy, m, args) -> {
                byte[] data = (byte[]) args[0];
                byte[] result = new byte[data.length];
                for (int i = 0; i < data.length; i++)
                    result[i] = data[data.length - 1 - i];
                return result;
            });
    }

    /**
     * An HTTP proxy on loopback: takes the absolute URI off the first request line and pipes the rest.
     * Each connection has its own thread: HIOP.URLConnection opens one that carries no request.
     */
    static ServerSocket proxy(AtomicInteger used) throws Exception {
        ServerSocket proxy = new ServerSocket(0);
        daemon(() -> {
            while (true) {
                Socket in = proxy.accept();
                daemon(() -> {
                    InputStream is = in.getInputStream();
                    ByteArrayOutputStream line = new ByteArrayOutputStream();
                    for (int b = is.read(); b != '\n'; b = is.read())
                        if (b < 0)
                            return;
                        else
                            line.write(b);
                    String[] parts = line.toString().trim().split(" ");
                    URL url = new URL(parts[1]);
                    Socket out = new Socket(url.getHost(), url.getPort());
                    out.getOutputStream().write((parts[0] + " " + url.getFile() + " " + parts[2] + "\r\n").getBytes());
                    used.incrementAndGet();
                    daemon(() -> is.transferTo(out.getOutputStream()));
                    out.getInputStream().transferTo(in.getOutputStream());
                });
            }
        });
        return proxy;
    }

    interface Job { void run() throws Exception; }

    static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void requestsTunnelOverHttpToTheHiopListenerAndItsServlets() throws Exception {
        String scm = "vbroker.se.hiop_tp.scm.hiop_tp.";
        ORB server = orb("vbroker.se.default", "hiop_tp", scm + "listener.type", "HIOP",
                         scm + "servletList", "hello", scm + "servlet.hello.class", Hello.class.getName(),
                         scm + "servlet.hello.greeting", "hi");
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        String ior = server.object_to_string(root.servant_to_reference(new EchoPOATie(reverser())));

        // first through an HTTP proxy (before the JDK keeps a direct connection to the listener)
        ORB client = orb();
        AtomicInteger used = new AtomicInteger();
        ServerSocket proxy = proxy(used);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        try {
            Echo proxied = EchoHelper.narrow(client.string_to_object(ior));
            assertArrayEquals(new byte[] { 5, 4 }, proxied.reverse(new byte[] { 4, 5 }));
            assertTrue(used.get() > 0);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            proxy.close();
        }
        ProfileBodyValue profile = (ProfileBodyValue) client.string_to_ior(ior).profiles[0];
        assertEquals(0, profile.port);
        int port = ((ComponentImpl) profile.components[profile.components.length - 1]).port & 0xffff;
        Echo echo = EchoHelper.narrow(orb().string_to_object(ior));
        assertArrayEquals(new byte[] { 3, 2, 1 }, echo.reverse(new byte[] { 1, 2, 3 }));

        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/hello").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write("there".getBytes());
        assertEquals("hi there", new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
