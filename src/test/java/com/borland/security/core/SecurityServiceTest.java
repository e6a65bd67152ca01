package com.borland.security.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.borland.security.Context;
import com.borland.security.provider.IdentityWallet;
import com.borland.security.support.gatekeeper.GatekeeperSupportPolicy;
import com.borland.security.support.gatekeeper.Manager;
import com.borland.security.tools.VaultGen;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.Any;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** The security service started in an ORB by its initializer, as the README's VaultGen command starts it. */
public class SecurityServiceTest {
    public static final String URL = "jdbc:postgresql://127.0.0.1:5432/sectest";

    @TempDir
    Path dir;

    /** an ORB with the security service; the licence check fails, so it is in its limited mode */
    public static com.mivotro.vbroker.orb.ORB secureOrb(String... props) {
        Properties p = new Properties();
        p.setProperty("org.omg.PortableInterceptor.ORBInitializerClass.com.borland.security.core.Init", "");
        p.setProperty("vbroker.security.disable", "false");
        p.setProperty("vbroker.orb.localhost", "127.0.0.1");
        for (int i = 0; i < props.length; i += 2)
            p.setProperty(props[i], props[i + 1]);
        return (com.mivotro.vbroker.orb.ORB) org.omg.CORBA.ORB.init(new String[0], p);
    }

    public static CallbackHandler answers(String user, String password) {
        return callbacks -> {
            for (Object cb : callbacks) {
                if (cb instanceof NameCallback)
                    ((NameCallback) cb).setName(user);
                else if (cb instanceof PasswordCallback)
                    ((PasswordCallback) cb).setPassword(password.toCharArray());
            }
        };
    }

    /** the users alice (alicepw) and bob (bobpw) in table SecUsers of the PostgreSQL .ci/run starts; a JAAS file with realm Sec over it */
    public static String realm(Path dir) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "sectest", "sectest"); Statement st = c.createStatement()) {
            st.execute("DROP TABLE IF EXISTS SecUsers");
            st.execute("CREATE TABLE SecUsers (USERNAME varchar(64), PASSWORD bytea)");
            for (String u : new String[] { "alice", "bob" })
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO SecUsers VALUES (?, ?)")) {
                    ps.setString(1, u);
                    ps.setBytes(2, MessageDigest.getInstance("SHA").digest((u + "pw").getBytes()));
                    ps.executeUpdate();
                }
        } catch (SQLException e) {
            if ("true".equals(System.getenv("CI")))
                fail("PostgreSQL is not running on 127.0.0.1: " + e.getMessage());
            assumeTrue(false, "PostgreSQL is not running on 127.0.0.1");
        }
        return Files.writeString(dir.resolve("jaas.conf"), "Sec {\n com.borland.security.provider.authn.BasicLoginModule required url=\""
                + URL + "\" driver=org.postgresql.Driver LoginUserID=sectest LoginPassword=sectest UserTable=SecUsers type=BASIC;\n};\n").toString();
    }

    @Test
    void limitedModeRegistersTheClientServices() throws Exception {
        com.mivotro.vbroker.orb.ORB orb = secureOrb();
        for (String name : new String[] { "SecurityCurrent", "SSLCurrent", "VBSecurityContext", "VBSharedSecurityContext" })
            assertNotNull(orb.resolve_initial_references(name), name);
        // no server-side CSIv2 without a licence: references carry no CSIv2 component (tag 33)
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        IORValue ior = orb.objectToIor(root.create_reference("IDL:x/X:1.0"));
        ProfileBodyValue profile = (ProfileBodyValue) ior.profiles[0];
        for (int i = 0; i < profile.components.length; i++)
            assertFalse(profile.components[i].tag() == 33);
        orb.protocolManager().shutdown();
    }

    @Test
    void identitiesThroughTheContext() throws Exception {
        String config = realm(dir);
        com.mivotro.vbroker.orb.ORB orb = secureOrb("vbroker.security.authentication.config", config);
        Context ctx = (Context) orb.resolve_initial_references("VBSecurityContext");
        ctx.login("Sec", answers("alice", "alicepw"));
        assertEquals("alice@Sec", ctx.getPrincipal("Sec").getName());
        ctx.logout("Sec");
        assertEquals(null, ctx.getPrincipal("Sec"));
        ctx.login(new IdentityWallet("bob", "bobpw".toCharArray(), "Sec"));
        assertEquals("bob@Sec", ctx.getPrincipal("Sec").getName());
        ctx.addRunAsIdentity("admin", new IdentityWallet("alice", "alicepw".toCharArray(), "Sec"));
        assertEquals(List.of("admin"), ctx.listRunAsIdentities());
        assertEquals("alice@Sec", ((com.borland.security.shared.Context) orb.resolve_initial_references("VBSharedSecurityContext"))
                .getProvider().getIdentityServicesProvider().getPrincipal(ctx.getRunAsIdentity("admin")).getName());

        // a vault VaultGen wrote is loaded when the service starts
        Path vault = dir.resolve("vault");
        VaultGen.setConfig(config);
        VaultGen.setVaultFile(vault.toString());
        VaultGen.setCallbackHandler(answers("bob", "bobpw"));
        String init = "org.omg.PortableInterceptor.ORBInitializerClass.com.borland.security.core.Init";
        System.setProperty(init, ""); // as the README command starts VaultGen
        try {
            VaultGen.init();
        } finally {
            System.clearProperty(init);
        }
        VaultGen.login("Sec");
        VaultGen.genVault();
        Context loaded = (Context) secureOrb("vbroker.security.authentication.config", config, "vbroker.security.vault", vault.toString())
                .resolve_initial_references("VBSecurityContext");
        assertEquals("bob@Sec", loaded.getPrincipal("Sec").getName());
    }

    @Test
    void gatekeeperSupportRegistersItsManagerAndPolicy() throws Exception {
        com.mivotro.vbroker.orb.ORB orb = secureOrb();
        assertTrue(orb.resolve_initial_references("VBGatekeeperCSI") instanceof Manager);
        Any any = orb.create_any();
        any.insert_boolean(true);
        assertTrue(((GatekeeperSupportPolicy) orb.create_policy(1447646099, any)).install_server_request_interceptor());
    }
}
