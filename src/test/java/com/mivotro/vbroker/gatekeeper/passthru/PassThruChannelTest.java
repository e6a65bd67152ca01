package com.mivotro.vbroker.gatekeeper.passthru;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.orb.ORB;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/** The channel as its main sets it up, with an echo server on 127.0.0.1 as destination */
class PassThruChannelTest {

    static ServerSocket echoServer() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                s.getInputStream().transferTo(s.getOutputStream());
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    static PassThruChannel channel(int destPort, int streamTimeout, int acceptTimeout) throws Exception {
        ORB orb = (ORB) org.omg.CORBA.ORB.init(new String[0], null);
        PassThruChannel.configure(16 * 1024, streamTimeout, acceptTimeout, 7, orb.logger());
        PassThruChannel chan = new PassThruChannel(new ListenPoint("127.0.0.1", (short) destPort), 0);
        chan.start();
        chan.waitTillReady();
        return chan;
    }

    @Test
    void pumpsBytesBothWaysAndEndsWhenTheClientCloses() throws Exception {
        try (ServerSocket echo = echoServer()) {
            PassThruChannel chan = channel(echo.getLocalPort(), 2000, 10000);
            int port = chan.getSource().port & 0xffff;
            assertTrue(chan.getChannelName().startsWith("[" + port + " ==> [127.0.0.1," + echo.getLocalPort() + "]]"));
            byte[] msg = new byte[40000];
            for (int i = 0; i < msg.length; i++)
                msg[i] = (byte) i;
            try (Socket client = new Socket("127.0.0.1", port)) {
                client.getOutputStream().write(msg);
                assertArrayEquals(msg, client.getInputStream().readNBytes(msg.length));
                assertFalse(chan.isAccepting());
            }
            chan.join(5000);
            assertFalse(chan.isAlive());
        }
    }

    @Test
    void endsWithoutAClientInTimeAndWhenASideStaysIdle() throws Exception {
        try (ServerSocket echo = echoServer()) {
            PassThruChannel unused = channel(echo.getLocalPort(), 300, 300);
            unused.join(5000);
            assertTrue(unused.isDestroyed());
            assertFalse(unused.isAccepting());

            PassThruChannel chan = channel(echo.getLocalPort(), 300, 10000);
            try (Socket client = new Socket("127.0.0.1", chan.getSource().port & 0xffff)) {
                InputStream in = client.getInputStream();
                long start = System.currentTimeMillis();
                try {
                    assertEquals(-1, in.read());
                } catch (java.net.SocketException reset) {
                    // the channel closes with linger 0
                }
                assertTrue(System.currentTimeMillis() - start < 5000);
                chan.join(5000);
                assertTrue(chan.isDestroyed());
            }
        }
    }

    @Test
    void closesTheClientAndEndsWhenTheDestinationRefuses() throws Exception {
        int refused;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            refused = s.getLocalPort();
        }
        PassThruChannel chan = channel(refused, 2000, 10000);
        try (Socket client = new Socket("127.0.0.1", chan.getSource().port & 0xffff)) {
            client.setSoTimeout(5000);
            try {
                assertEquals(-1, client.getInputStream().read());
            } catch (java.net.SocketTimeoutException open) {
                throw new AssertionError("the accepted client socket was left open");
            } catch (java.net.SocketException reset) {
                // closed with linger 0
            }
            chan.join(5000);
            assertTrue(chan.isDestroyed());
        }
    }
}
