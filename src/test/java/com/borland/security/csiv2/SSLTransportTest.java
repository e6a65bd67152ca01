package com.borland.security.csiv2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.Context;
import com.borland.security.provider.CertificateWallet;
import com.mivotro.security.CORBAsec.X509Cert;
import com.mivotro.security.ssl.Current;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.borland.security.core.SecurityServiceTest;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.echo.Echo;
import com.mivotro.vbroker.orb.echo.EchoHelper;
import com.mivotro.vbroker.orb.echo.EchoPOA;
import com.mivotro.vbroker.orb.echo.Oops;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * A request over TLS on loopback through SSLListener (server) and
 * the ssl client engine's SSLConnection, with a key store made here; the server reads the
 * client's certificate chain from SSLCurrent. The SSL listener factory and the
 * listen-point registrar, which core.Init sets up only when licensed, are set up here the way it
 * would.
 */
class SSLTransportTest {
    @TempDir
    static Path dir;
    static volatile X509Cert[] peerChain;

    static class EchoImpl extends EchoPOA {
        final ORB orb;

        EchoImpl(ORB orb) {
            this.orb = orb;
        }

        public byte[] reverse(byte[] data) {
            try {
                peerChain = ((Current) orb.resolve_initial_references("SSLCurrent")).getPeerCertificateChain(null);
            } catch (Exception e) {
                throw new org.omg.CORBA.NO_PERMISSION(e.toString());
            }
            byte[] result = new byte[data.length];
            for (int i = 0; i < data.length; i++)
                result[i] = data[data.length - 1 - i];
            return result;
        }

        public int add(int a, IntHolder b, StringHolder text) {
            return 0;
        }

        public void note(String text) {
        }

        public void fail(String reason) throws Oops {
        }

        public void crash() {
        }
    }

    @Test
    void requestOverTlsShowsTheClientChainToTheServer() throws Exception {
        com.borland.security.provider.jsse.CertificatesTest.key(dir, "id.p12", "peer", "CN=peer,O=corp");
        byte[] p12 = Files.readAllBytes(dir.resolve("id.p12"));

        ORB server = SecurityServiceTest.secureOrb("vbroker.se.iiop_tp.scm.iiop_tp.listener.type", "SSL",
                         "vbroker.se.iiop_tp.scm.iiop_tp.listener.wantClientAuth", "true");
        ListenPointRegistrar registrar = new ListenPointRegistrar();
        server.register_initial_reference("VBListenPointRegistrar", registrar);
        server.protocolManager().addListener("SSL", (scm, prefix, type) -> new SSLListener(server, scm, prefix));
        ((Context) server.resolve_initial_references("VBSecurityContext")).login(new CertificateWallet(p12, "secret".toCharArray()));
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        // in place of the licensed IOR interceptor: the listener's SSL (and TLS) component in the references
        ((ProfileBodyValue) server.protocolManager().getServerEngine("iiop_tp").profile()).components =
            registrar.getProfile("iiop_tp").components;
        POA poa = root.create_POA("ssl", root.the_POAManager(), new org.omg.CORBA.Policy[0]);
        root.the_POAManager().activate();
        String ior = server.object_to_string(poa.id_to_reference(poa.activate_object(new EchoImpl(server))));

        ORB client = SecurityServiceTest.secureOrb();
        ((Context) client.resolve_initial_references("VBSecurityContext")).login(new CertificateWallet(p12, "secret".toCharArray()));
        Echo echo = EchoHelper.narrow(client.string_to_object(ior));
        assertArrayEquals(new byte[] { 3, 2, 1 }, echo.reverse(new byte[] { 1, 2, 3 }));
        assertEquals(1, peerChain.length);
        assertTrue(peerChain[0].getSubjectDN().contains("CN=peer"), peerChain[0].getSubjectDN());
        client.protocolManager().shutdown();
        server.protocolManager().shutdown();
    }
}
