package com.mivotro.security.passwordbe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mivotro.vbroker.util.UnGuardedHashtable;
import com.mivotro.vbroker.util.UnGuardedVector;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The password file DB migrated into the PostgreSQL and MariaDB servers that .ci/run starts on 127.0.0.1 */
class MigrateFiledbRDBTest {
    @TempDir
    Path dir;

    static String url(String db) {
        return db.equals("postgresql") ? "jdbc:postgresql://127.0.0.1:5432/sectest" : "jdbc:mariadb://127.0.0.1:3306/sectest";
    }

    /** a connection with no tables of the tool's; without the server the test is skipped, but not in CI */
    static Connection connect(String db) throws SQLException {
        Connection c;
        try {
            c = DriverManager.getConnection(url(db), "sectest", "sectest");
        } catch (SQLException e) {
            if ("true".equals(System.getenv("CI")))
                fail(db + " is not running on 127.0.0.1: " + e.getMessage());
            assumeTrue(false, db + " is not running on 127.0.0.1");
            return null;
        }
        try (Statement st = c.createStatement()) {
            st.execute("DROP TABLE IF EXISTS BESUserTable");
            st.execute("DROP TABLE IF EXISTS BESUserGroupTable");
        }
        return c;
    }

    static byte[] sha(String s) throws Exception {
        return MessageDigest.getInstance("SHA").digest(s.getBytes());
    }

    /** the old file DB the way the tool reads it: the admin password's SHA-1, then users and groups */
    String fileDB(String adminPassword) throws Exception {
        UnGuardedHashtable users = new UnGuardedHashtable(2);
        for (String name : new String[] { "alice", "bob" }) {
            IdentityRecord r = new IdentityRecord();
            r.username = name;
            r.password = sha(name + "pw");
            r.primaryGroups = new String[] { "staff" };
            users.put(name, r);
        }
        UnGuardedVector admins = new UnGuardedVector(1);
        admins.addElement("alice");
        UnGuardedVector staff = new UnGuardedVector(2);
        staff.addElement("alice");
        staff.addElement("bob");
        UnGuardedHashtable groups = new UnGuardedHashtable(2);
        groups.put("admins", admins);
        groups.put("staff", staff);
        String file = dir.resolve("users.db").toString();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            byte[] digest = sha(adminPassword);
            out.writeInt(digest.length);
            out.write(digest);
            out.writeObject(users);
            out.writeObject(groups);
        }
        return file;
    }

    /** the rows of both tables, user rows as name=digest-matches */
    static TreeSet<String> rows(String db) throws Exception {
        TreeSet<String> rows = new TreeSet<>();
        try (Connection c = DriverManager.getConnection(url(db), "sectest", "sectest"); Statement st = c.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT userName, password FROM BESUserTable");
            while (rs.next())
                rows.add(rs.getString(1) + "=" + Arrays.equals(sha(rs.getString(1) + "pw"), rs.getBytes(2)));
            rs = st.executeQuery("SELECT userName, groupName FROM BESUserGroupTable");
            while (rs.next())
                rows.add(rs.getString(1) + ":" + rs.getString(2));
        }
        return rows;
    }

    static final TreeSet<String> MIGRATED = new TreeSet<>(Arrays.asList("alice=true", "bob=true", "alice:admins", "alice:staff", "bob:staff"));

    @ParameterizedTest
    @ValueSource(strings = { "postgresql", "mariadb" })
    void mainCreatesTheTablesAndMigratesUsersAndGroups(String db) throws Exception {
        connect(db).close();
        Path config = dir.resolve("userdbadmin.config");
        Files.writeString(config, "DBURL=" + url(db) + "\nDBDRIVER=" + (db.equals("postgresql") ? "org.postgresql.Driver" : "org.mariadb.jdbc.Driver")
                + "\nDBUSER=sectest\nDBPASSWORD=sectest\nFILEDBFILENAME=" + fileDB("adminpw") + "\nFILEDBPASSWORD=adminpw\nDBPASSWORDTYPE="
                + (db.equals("postgresql") ? "bytea" : "varbinary(30)") + "\n");

        InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream(new byte[0])); // the tool closes its stdin
        try {
            MigrateFiledbRDB.main(new String[] { "-Dconfig=" + config });
        } finally {
            System.setIn(stdin);
        }
        assertEquals(MIGRATED, rows(db));
    }

    @Test
    void typedInPasswordsAreSavedForTheOwnerAlone() throws Exception {
        connect("postgresql").close();
        Path config = dir.resolve("userdbadmin.config"); // in the home directory, where the tool saves its settings
        Files.writeString(config, "DBURL=" + url("postgresql") + "\nDBDRIVER=org.postgresql.Driver\nDBUSER=sectest\nFILEDBFILENAME="
                + fileDB("adminpw") + "\nFILEDBPASSWORD=adminpw\nDBPASSWORDTYPE=bytea\n");

        InputStream stdin = System.in;
        String home = System.getProperty("user.home");
        System.setIn(new ByteArrayInputStream("sectest\n".getBytes()));
        System.setProperty("user.home", dir.toString());
        try {
            MigrateFiledbRDB.main(new String[] { "-Dconfig=" + config });
        } finally {
            System.setIn(stdin);
            System.setProperty("user.home", home);
        }
        assertEquals(MIGRATED, rows("postgresql"));
        assertEquals(EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE),
                Files.getPosixFilePermissions(config));
    }

    @ParameterizedTest
    @ValueSource(strings = { "postgresql", "mariadb" })
    void existingTablesStayEmptyOnAWrongAdminPassword(String db) throws Exception {
        Connection c = connect(db);
        try (Statement st = c.createStatement()) {
            st.execute("CREATE TABLE BESUserTable (userName varchar(35), password " + (db.equals("postgresql") ? "bytea" : "varbinary(30)") + ")");
            st.execute("CREATE TABLE BESUserGroupTable (userName varchar(35), groupName varchar(35))");
        }
        String file = fileDB("adminpw");
        new MigrateFiledbRDB(c, file, "wrong");
        assertTrue(c.isClosed());
        assertEquals(new TreeSet<String>(), rows(db));

        new MigrateFiledbRDB(DriverManager.getConnection(url(db), "sectest", "sectest"), file, "adminpw");
        assertEquals(MIGRATED, rows(db));
    }
}
