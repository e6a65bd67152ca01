package com.borland.security.hiops;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.borland.security.Context;
import com.borland.security.provider.CertificateWallet;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.borland.security.core.SecurityServiceTest;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.echo.Echo;
import com.mivotro.vbroker.orb.echo.EchoHelper;
import com.mivotro.vbroker.orb.echo.EchoPOATie;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.PolicyManager;
import org.omg.CORBA.SetOverrideType;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * A request tunnelled over HTTPS through the HIOPS bidder to the
 * HIOPS listener on the port set, with a key store made here; the client's tunnel policy
 * (from create_policy) puts the HIOPS bid first.
 * The listener needs the security service's server SSL context, which the service sets up from
 * the login even in its limited mode.
 */
class HiopsTest {
    @TempDir
    static Path dir;
    static final String[] HIOPS_INIT = { "vbroker.orb.dynamicLibs", "com.borland.security.hiops.Init" };

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void requestsTunnelOverHttpsToTheHiopsListener() throws Exception {
        com.borland.security.provider.jsse.CertificatesTest.key(dir, "id.p12", "peer", "CN=peer", "-ext", "SAN=ip:127.0.0.1");
        byte[] p12 = Files.readAllBytes(dir.resolve("id.p12"));

        // the IIOP address published is a closed port: only the HIOPS bid can reach the server
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        free.close();
        ORB server = SecurityServiceTest.secureOrb(HIOPS_INIT[0], HIOPS_INIT[1], "vbroker.se.iiop_tp.scms", "iiop_tp,hiops", "vbroker.se.iiop_tp.scm.hiops.listener.type", "HIOPS",
                         "vbroker.se.iiop_tp.scm.iiop_tp.listener.proxyPort", String.valueOf(closed.getLocalPort()),
                         "vbroker.se.iiop_tp.scm.hiops.listener.port", String.valueOf(free.getLocalPort()));
        ((Context) server.resolve_initial_references("VBSecurityContext")).login(new CertificateWallet(p12, "secret".toCharArray()));
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        String ior = server.object_to_string(root.servant_to_reference(new EchoPOATie(com.mivotro.vbroker.HIOP.HiopTest.reverser())));

        // the client trusts the server's certificate
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(p12), "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        ORB client = SecurityServiceTest.secureOrb(HIOPS_INIT);
        try {
            org.omg.CORBA.Any mode = client.create_any();
            mode.insert_short((short) 1);
            org.omg.CORBA.Policy tunnel = client.create_policy(1447645968, mode);
            ((PolicyManager) client.resolve_initial_references("ORBPolicyManager"))
                .set_policy_overrides(new org.omg.CORBA.Policy[] { tunnel }, SetOverrideType.ADD_OVERRIDE);
            ProfileBodyValue profile = (ProfileBodyValue) client.string_to_ior(ior).profiles[0];
            ComponentValue hiops = (ComponentValue) profile.components[profile.components.length - 1];
            assertEquals(free.getLocalPort(), hiops.port());
            Echo echo = EchoHelper.narrow(client.string_to_object(ior));
            assertArrayEquals(new byte[] { 3, 2, 1 }, echo.reverse(new byte[] { 1, 2, 3 }));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }
}
