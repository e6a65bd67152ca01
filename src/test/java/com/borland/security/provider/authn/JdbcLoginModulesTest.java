package com.borland.security.provider.authn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.borland.security.provider.GSSUPTarget;
import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.RolePermission;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** BasicLoginModule and JDBCLoginModule on the PostgreSQL and MariaDB servers that .ci/run starts on 127.0.0.1 */
public class JdbcLoginModulesTest {
    @TempDir
    Path dir;

    public static String url(String db) {
        return db.equals("postgresql") ? "jdbc:postgresql://127.0.0.1:5432/sectest" : "jdbc:mariadb://127.0.0.1:3306/sectest";
    }

    static String driver(String db) {
        return db.equals("postgresql") ? "org.postgresql.Driver" : "org.mariadb.jdbc.Driver";
    }

    /** the admin connection; without the server the test is skipped, but not in CI */
    public static Connection admin(String db) {
        try {
            return DriverManager.getConnection(url(db), "sectest", "sectest");
        } catch (SQLException e) {
            if ("true".equals(System.getenv("CI")))
                fail(db + " is not running on 127.0.0.1: " + e.getMessage());
            assumeTrue(false, db + " is not running on 127.0.0.1");
            return null;
        }
    }

    public static void exec(Connection c, String... sql) throws SQLException {
        try (Statement st = c.createStatement()) {
            for (String s : sql)
                st.execute(s);
        }
    }

    static void insert(Connection c, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }

    Configuration config(String text) throws Exception {
        return new Configuration(Files.writeString(dir.resolve("jaas.conf"), text).toString());
    }

    static Subject login(Configuration config, String realm, String user, String password) throws LoginException {
        Subject s = new Subject();
        s.getPublicCredentials().add(new GSSUPTarget(realm));
        CallbackHandler answers = callbacks -> {
            for (Object cb : callbacks) {
                if (cb instanceof NameCallback)
                    ((NameCallback) cb).setName(user);
                else if (cb instanceof PasswordCallback)
                    ((PasswordCallback) cb).setPassword(password.toCharArray());
            }
        };
        LoginContext lc = new LoginContext(realm, s, answers, config);
        lc.login();
        return s;
    }

    @ParameterizedTest
    @ValueSource(strings = { "postgresql", "mariadb" })
    void basicLoginModuleChecksDigestsAndAddsGroups(String db) throws Exception {
        try (Connection c = admin(db)) {
            exec(c, "DROP TABLE IF EXISTS BESUserTable", "DROP TABLE IF EXISTS BESUserGroupTable",
                    "CREATE TABLE BESUserTable (USERNAME varchar(64), PASSWORD " + (db.equals("postgresql") ? "bytea" : "varbinary(64)") + ")",
                    "CREATE TABLE BESUserGroupTable (userName varchar(64), groupName varchar(64))");
            insert(c, "INSERT INTO BESUserTable VALUES (?, ?)", "alice", MessageDigest.getInstance("SHA").digest("alicepw".getBytes()));
            insert(c, "INSERT INTO BESUserTable VALUES (?, ?)", "bob", MessageDigest.getInstance("MD5").digest("bobpw".getBytes()));
            insert(c, "INSERT INTO BESUserGroupTable VALUES (?, ?)", "alice", "admins");
            insert(c, "INSERT INTO BESUserGroupTable VALUES (?, ?)", "alice", "staff");
        }
        String module = "com.borland.security.provider.authn.BasicLoginModule required url=\"" + url(db) + "\" driver=" + driver(db)
                + " LoginUserID=sectest LoginPassword=sectest";
        Configuration config = config("Sha {\n " + module + " type=BASIC;\n};\nMd5 {\n " + module + " DigestType=MD5;\n};\n");

        Subject alice = login(config, "Sha", "alice", "alicepw");
        assertEquals(Set.of(new UserPrincipal("alice", new GSSUPTarget("Sha"))), alice.getPrincipals());
        Privileges privs = alice.getPublicCredentials(Privileges.class).iterator().next();
        assertEquals(Set.of("admins", "staff"), privs.getAttributes().get("group"));
        assertEquals("alice", privs.getDNAttributes().get("user"));
        PasswordCredential cred = alice.getPrivateCredentials(PasswordCredential.class).iterator().next();
        assertArrayEquals("alicepw".getBytes(), cred.password());
        assertTrue(!cred.toString().contains("alicepw"));

        Subject bob = login(config, "Md5", "bob", "bobpw");
        assertEquals("bob@Md5", bob.getPrincipals().iterator().next().getName());
        assertEquals(null, bob.getPublicCredentials(Privileges.class).iterator().next().getAttributes().get("group"));

        LoginException e = assertThrows(LoginException.class, () -> login(config, "Sha", "alice", "wrong"));
        assertTrue(e.getMessage().contains("alice") && !e.getMessage().contains("wrong"), e.getMessage());
        assertThrows(LoginException.class, () -> login(config, "Md5", "alice", "alicepw"));
        assertThrows(LoginException.class, () -> login(config, "Sha", "nobody", "x"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "postgresql", "mariadb" })
    void jdbcLoginModuleLogsInAsDatabaseUser(String db) throws Exception {
        boolean pg = db.equals("postgresql");
        try (Connection c = admin(db)) {
            exec(c, "DROP TABLE IF EXISTS sec_roles", pg ? "DROP ROLE IF EXISTS secteller" : "DROP USER IF EXISTS 'secteller'@'127.0.0.1'",
                    pg ? "CREATE ROLE secteller LOGIN PASSWORD 'tellerpw'" : "CREATE USER 'secteller'@'127.0.0.1' IDENTIFIED BY 'tellerpw'",
                    "CREATE TABLE sec_roles (username varchar(64), rolename varchar(64))",
                    pg ? "GRANT SELECT ON sec_roles TO secteller" : "GRANT SELECT ON sectest.sec_roles TO 'secteller'@'127.0.0.1'");
            insert(c, "INSERT INTO sec_roles VALUES (?, ?)", "secteller", "teller");
            insert(c, "INSERT INTO sec_roles VALUES (?, ?)", "SECTELLER", "auditor");
            insert(c, "INSERT INTO sec_roles VALUES (?, ?)", "other", "manager");
        }
        Configuration config = config("Bank {\n com.borland.security.provider.authn.JDBCLoginModule required url=\"" + url(db)
                + "\" driver=" + driver(db) + " roletable=sec_roles rolenamefield=rolename usernamefieldinroletable=username;\n};\n");

        Subject s = login(config, "Bank", "secteller", "tellerpw");
        assertEquals("secteller@Bank", s.getPrincipals().iterator().next().getName());
        assertEquals(Set.of(new RolePermission("teller"), new RolePermission("auditor")), s.getPublicCredentials(RolePermission.class));
        assertThrows(LoginException.class, () -> login(config, "Bank", "secteller", "wrong"));
    }
}
