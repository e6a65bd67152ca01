package com.borland.security.provider.jsse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.Context;
import com.borland.security.provider.CertificateCredential;
import com.borland.security.provider.CertificateWallet;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CertificatesTest {
    @TempDir
    static Path dir;
    static final char[] PW = "secret".toCharArray();
    static final SimpleLogger QUIET = new SimpleLogger(0, System.out);

    /** runs keytool in the directory in */
    public static void keytool(Path in, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).directory(in.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), Arrays.toString(args) + ": " + out);
    }

    public static void key(Path in, String store, String alias, String dn, String... ext) throws Exception {
        String[] args = { "-genkeypair", "-keystore", store, "-storepass", "secret", "-keypass", "secret", "-alias", alias,
                "-dname", dn, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2" };
        keytool(in, ext.length == 0 ? args : concat(args, ext));
    }

    static String[] concat(String[] a, String[] b) {
        String[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** ca.p12: CA and a server key it signed; server.p12: the server key alone; trust.jks: the CA; rogue.p12: self-signed */
    @BeforeAll
    static void makeKeystores() throws Exception {
        key(dir, "ca.p12", "ca", "CN=Test CA,O=corp", "-ext", "bc:c");
        key(dir, "ca.p12", "server", "CN=server,OU=ops,O=corp");
        keytool(dir, "-certreq", "-keystore", "ca.p12", "-storepass", "secret", "-alias", "server", "-file", "server.csr");
        keytool(dir, "-gencert", "-keystore", "ca.p12", "-storepass", "secret", "-alias", "ca", "-infile", "server.csr", "-outfile", "server.cer", "-validity", "2");
        keytool(dir, "-importcert", "-keystore", "ca.p12", "-storepass", "secret", "-alias", "server", "-file", "server.cer");
        keytool(dir, "-importkeystore", "-srckeystore", "ca.p12", "-srcstorepass", "secret", "-srcalias", "server",
                "-destkeystore", "server.p12", "-deststorepass", "secret", "-destkeypass", "secret");
        keytool(dir, "-exportcert", "-keystore", "ca.p12", "-storepass", "secret", "-alias", "ca", "-file", "ca.cer");
        keytool(dir, "-importcert", "-noprompt", "-keystore", "trust.jks", "-storetype", "JKS", "-storepass", "secret", "-alias", "ca", "-file", "ca.cer");
        key(dir, "rogue.p12", "rogue", "CN=server,OU=ops,O=corp");
    }

    static X509Certificate[] chain(String store, String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve(store).toFile())) {
            ks.load(in, PW);
        }
        Certificate[] c = ks.getCertificateChain(alias);
        return Arrays.copyOf(c, c.length, X509Certificate[].class);
    }

    static Subject fromWallet() throws Exception {
        Subject s = new Subject();
        new CertificateWallet(Files.readAllBytes(dir.resolve("server.p12")), PW).populateSubject(s);
        return s;
    }

    @Test
    void keyManagerChoosesTheLoggedInIdentity() throws Exception {
        Subject server = fromWallet();
        Map<String, Subject> logins = new HashMap<>();
        logins.put("Certificate#SERVER", server);
        IdentityServicesProvider ids = (IdentityServicesProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IdentityServicesProvider.class }, (p, m, a) -> m.getName().equals("getSubject") ? logins.get(a[0]) : null);
        SecurityServiceProvider sp = (SecurityServiceProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { SecurityServiceProvider.class }, (p, m, a) -> ids);
        Current current = (Current) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { Current.class }, (p, m, a) -> m.getName().equals("getProvider") ? sp : null);
        Context ctx = (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class }, (p, m, a) -> null);

        Visi14X509KeyManager km = new Visi14X509KeyManager(current, ctx, QUIET, 0);
        assertNull(km.chooseClientAlias(new String[] { "RSA" }, null, null));
        assertEquals("server", km.chooseServerAlias("RSA", null, null));
        assertEquals("CN=server,OU=ops,O=corp", km.getCertificateChain("server")[0].getSubjectX500Principal().getName());
        assertNotNull(km.getPrivateKey("server"));
        assertNull(km.chooseServerAlias("EC", null, null));
        // a server-only identity is not used for the client side
        Subject serverOnly = new Subject();
        serverOnly.getPrivateCredentials().add(new CertificateCredential(
                server.getPrivateCredentials(CertificateCredential.class).iterator().next().getKeyStore(), "server", PW, (short) 1));
        logins.put("Certificate#CLIENT", serverOnly);
        assertEquals(km.getNativeKeyManager().chooseClientAlias(new String[] { "RSA" }, null, null),
                km.chooseClientAlias(new String[] { "RSA" }, null, null));
    }

    @Test
    void trustManagerChecksChains() throws Exception {
        X509Certificate[] good = chain("ca.p12", "server");
        X509Certificate[] rogue = chain("rogue.p12", "rogue");
        Visi14X509TrustManager tm = new Visi14X509TrustManager(QUIET, 0, false, dir.resolve("trust.jks").toString());
        ThreadLocal mode = new ThreadLocal();
        tm.setPeerAuthModeTLS(mode);
        assertEquals(1, tm.listCertificates().length);
        tm.checkServerTrusted(good, "ECDHE_RSA");
        tm.checkClientTrusted(good, "RSA");
        assertThrows(CertificateException.class, () -> tm.checkServerTrusted(rogue, "ECDHE_RSA"));

        // with a peer authentication mode below REQUIRE_AND_TRUST only the chain itself is checked
        PeerAuthenticationPolicy require = (PeerAuthenticationPolicy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { PeerAuthenticationPolicy.class }, (p, m, a) -> m.getName().equals("value") ? (short) 3 : null);
        mode.set(require);
        tm.checkClientTrusted(rogue, "RSA");
        assertThrows(CertificateException.class, () -> tm.checkClientTrusted(new X509Certificate[] { good[1], good[0] }, "RSA"));
        assertThrows(IllegalArgumentException.class, () -> tm.checkClientTrusted(new X509Certificate[0], "RSA"));

        // an empty trust store trusts every chain
        KeyStore empty = KeyStore.getInstance("PKCS12");
        empty.load(null, null);
        Visi14X509TrustManager open = new Visi14X509TrustManager(QUIET, 0, false, null);
        open.InitTrustManager(empty);
        open.setPeerAuthModeTLS(mode);
        mode.set(null);
        open.checkServerTrusted(rogue, "RSA");
    }
}
