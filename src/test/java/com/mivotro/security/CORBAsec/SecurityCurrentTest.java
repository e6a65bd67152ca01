package com.mivotro.security.CORBAsec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.Context;
import com.borland.security.core.SecurityServiceTest;
import com.borland.security.provider.jsse.CertificatesTest;
import com.mivotro.security.ssl.CipherSuiteInfo;
import com.mivotro.security.trust.Trustpoints;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.Any;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.PolicyManager;
import org.omg.CORBA.PolicyManagerHelper;

/**
 * The older security API on an ORB started with the security service's initializer (in its limited
 * mode: no licence here): SecurityCurrent and SSLCurrent, the password back end behind the default
 * realm, a trustpoints directory.
 */
class SecurityCurrentTest {
    @TempDir
    static Path dir;
    static ORB orb;

    /** a self-signed certificate of cn, valid for days, exported in PEM into the trustpoints directory */
    static void trustpoint(String cn, String days) throws Exception {
        CertificatesTest.keytool(dir, "-genkeypair", "-keystore", "ks.p12", "-storepass", "secret", "-alias", cn, "-dname", "CN=" + cn,
                "-keyalg", "RSA", "-validity", days);
        CertificatesTest.keytool(dir, "-exportcert", "-rfc", "-keystore", "ks.p12", "-storepass", "secret", "-alias", cn, "-file", "trust/" + cn);
    }

    @BeforeAll
    static void start() throws Exception {
        dir.resolve("trust").toFile().mkdir();
        trustpoint("first", "2");
        orb = SecurityServiceTest.secureOrb("vbroker.security.peerAuthenticationMode", "request_and_trust",
            "vbroker.security.trustpointsRepository", "Directory:" + dir.resolve("trust"), "vbroker.security.enableAuthentication", "true",
            "vbroker.security.passwordBackEnd", "CustomDB", "vbroker.security.CustomDB.type", "com.mivotro.security.passwordbe.PasswordBackEndTest$Users");
    }

    @Test
    void upPrincipalLogsInThroughTheDefaultRealmAndPeerPolicyReadsBack() throws Exception {
        Current current = CurrentHelper.narrow(orb.resolve_initial_references("SecurityCurrent"));
        assertThrows(NO_PERMISSION.class, () -> current.setUPprincipal("alice", "wrong"));
        current.setUPprincipal("alice", "alicepw");
        Context context = (Context) orb.resolve_initial_references("VBSecurityContext");
        assertEquals("alice@BackCompat", context.getPrincipal("BackCompat").getName());

        Any any = orb.create_any();
        any.insert_short(REQUIRE.value);
        PeerAuthenticationPolicy policy = (PeerAuthenticationPolicy) orb.create_policy(PEER_AUTHENTICATION_POLICY_TYPE.value, any);
        assertEquals(REQUIRE.value, policy.value());
        // the initializer made the ORB's policy from the mode's name
        PolicyManager pm = PolicyManagerHelper.narrow(orb.resolve_initial_references("ORBPolicyManager"));
        policy = (PeerAuthenticationPolicy) pm.get_policy_overrides(new int[] { PEER_AUTHENTICATION_POLICY_TYPE.value })[0];
        assertEquals(REQUEST_AND_TRUST.value, policy.value());
    }

    static List<String> names(CipherSuiteInfo[] suites) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < suites.length; i++)
            names.add(suites[i].Name);
        return names;
    }

    static List<String> subjects(X509Cert[] certs) {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; certs != null && i < certs.length; i++)
            subjects.add(certs[i].getSubjectDN());
        return subjects;
    }

    @Test
    void sslCurrentSetsCipherSuitesAndReadsTrustpoints() throws Exception {
        com.mivotro.security.ssl.Current ssl = (com.mivotro.security.ssl.Current) orb.resolve_initial_references("SSLCurrent");
        CipherSuiteInfo[] available = ssl.listAvailableCipherSuites();
        assertTrue(names(available).contains("TLS_AES_128_GCM_SHA256"));
        CipherSuiteInfo[] two = { available[0], available[1] };
        ssl.setCipherSuiteList(two);
        assertEquals(names(two), names(ssl.getCipherSuiteList()));

        Trustpoints trustpoints = ssl.getTrustpointsObject();
        assertTrue(subjects(trustpoints.list()).contains("CN=first"));
        trustpoint("second", "9000"); // ends after 2038, past an int of seconds
        trustpoints.refresh();
        X509Cert[] certs = trustpoints.list();
        assertTrue(subjects(certs).containsAll(List.of("CN=first", "CN=second")));
        for (int i = 0; i < certs.length; i++)
            assertTrue(certs[i].endDate() > certs[i].startDate(), certs[i].getSubjectDN());
    }
}
