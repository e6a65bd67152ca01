package com.borland.security.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.borland.security.provider.VisiProvider;
import com.borland.security.shared.Context;
import com.borland.security.spi.Target;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * The vault behind the security service's initializer (which needs the SSL transport):
 * the provider's identity services, made from the properties VaultGen sets, log in to a realm on the
 * PostgreSQL that .ci/run starts, write a vault that other identity services load.
 */
class VaultTest {
    static final String URL = "jdbc:postgresql://127.0.0.1:5432/sectest";

    @TempDir
    Path dir;

    /** the ORBInitializer that makes the security provider from the ORB's init info, as the security service does */
    public static class Services extends LocalObject implements ORBInitializer {
        static IdentityServicesImpl made;

        public void pre_init(ORBInitInfo info) {
            try {
                // the identity services only ask the shared context for its callback handler
                info.register_initial_reference("VBSharedSecurityContext", (org.omg.CORBA.Object) Proxy.newProxyInstance(
                        Context.class.getClassLoader(), new Class[] { Context.class }, (p, m, a) -> null));
                VisiProvider provider = new VisiProvider();
                provider.pre_init(info);
                made = (IdentityServicesImpl) provider.getIdentityServicesProvider();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void post_init(ORBInitInfo info) {
        }
    }

    /** the properties VaultGen gives the ORB */
    static IdentityServicesImpl services(String config) {
        Properties props = new Properties();
        props.put("org.omg.PortableInterceptor.ORBInitializerClass." + Services.class.getName(), "");
        props.put("vbroker.security.disable", "false");
        props.put("vbroker.security.login", "false");
        props.put("vbroker.security.authentication.config", config);
        org.omg.CORBA.ORB.init(new String[0], props);
        return Services.made;
    }

    static CallbackHandler answers(String user, String password) {
        return SecurityServiceTest.answers(user, password);
    }

    static void user(Connection c, String name, String password) throws Exception {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO VaultUsers VALUES (?, ?)")) {
            ps.setString(1, name);
            ps.setBytes(2, MessageDigest.getInstance("SHA").digest(password.getBytes()));
            ps.executeUpdate();
        }
    }

    Connection database() throws Exception {
        Connection c;
        try {
            c = DriverManager.getConnection(URL, "sectest", "sectest");
        } catch (SQLException e) {
            if ("true".equals(System.getenv("CI")))
                fail("PostgreSQL is not running on 127.0.0.1: " + e.getMessage());
            assumeTrue(false, "PostgreSQL is not running on 127.0.0.1");
            return null;
        }
        try (Statement st = c.createStatement()) {
            st.execute("DROP TABLE IF EXISTS VaultUsers");
            st.execute("CREATE TABLE VaultUsers (USERNAME varchar(64), PASSWORD bytea)");
        }
        user(c, "alice", "alicepw");
        user(c, "bob", "bobpw");
        return c;
    }

    String config() throws Exception {
        return Files.writeString(dir.resolve("jaas.conf"), "Db {\n com.borland.security.provider.authn.BasicLoginModule required url=\""
                + URL + "\" driver=org.postgresql.Driver LoginUserID=sectest LoginPassword=sectest UserTable=VaultUsers type=BASIC;\n};\n").toString();
    }

    @Test
    void vaultKeepsIdentitiesAndRunAsAliases() throws Exception {
        try (Connection c = database()) {
            String config = config();
            IdentityServicesImpl ids = services(config);
            assertEquals(List.of("Db"), ids.realms());
            ids.login("Db", answers("alice", "alicepw"));
            ids.addRunAsIdentity("admin", "Db", answers("bob", "bobpw"));
            Path vault = dir.resolve("vault");
            try (FileOutputStream out = new FileOutputStream(vault.toFile())) {
                ids.genVault(null, out);
            }

            IdentityServicesImpl loaded = services(config);
            try (FileInputStream in = new FileInputStream(vault.toFile())) {
                loaded.loadVault(in, null, true);
            }
            List targets = loaded.listAvailableTargets();
            assertEquals(1, targets.size());
            Target t = (Target) targets.get(0);
            assertEquals("Db", t.getName());
            assertEquals("alice@Db", loaded.getPrincipal(loaded.getSubject(t)).getName());
            assertEquals(List.of("admin"), loaded.listRunAsIdentities());
            assertEquals("bob@Db", loaded.getPrincipal(loaded.getRunAsIdentity("admin")).getName());
        }
    }

    @Test
    void vaultOpensOnlyWithItsPassword() throws Exception {
        IdentityServicesImpl ids = services(config());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ids.genVault("secret".getBytes(), out);
        byte[] vault = out.toByteArray();

        ids.loadVault(new ByteArrayInputStream(vault), "secret".getBytes(), true);
        assertThrows(NO_PERMISSION.class, () -> ids.loadVault(new ByteArrayInputStream(vault), null, true));
        assertThrows(BAD_PARAM.class, () -> ids.loadVault(new ByteArrayInputStream(new byte[0]), null, true));
        assertThrows(BAD_PARAM.class, () -> ids.loadVault(new ByteArrayInputStream(new byte[10]), null, true));
    }

    @Test
    void vaultLoginFailsOnceThePasswordChanged() throws Exception {
        try (Connection c = database()) {
            String config = config();
            IdentityServicesImpl ids = services(config);
            ids.login("Db", answers("alice", "alicepw"));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            ids.genVault(null, out);
            try (PreparedStatement ps = c.prepareStatement("DELETE FROM VaultUsers WHERE USERNAME = ?")) {
                ps.setString(1, "alice");
                ps.executeUpdate();
            }
            user(c, "alice", "newpw");
            IdentityServicesImpl loaded = services(config);
            assertThrows(NO_PERMISSION.class, () -> loaded.loadVault(new ByteArrayInputStream(out.toByteArray()), null, true));
        }
    }
}
