package com.mivotro.vbroker.naming;

import static com.borland.security.provider.authn.JdbcLoginModulesTest.exec;
import static com.borland.security.provider.authn.JdbcLoginModulesTest.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.provider.authn.JdbcLoginModulesTest;
import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryHelper;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.orb.ORB;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.omg.CORBA.BooleanHolder;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/** The naming server (NamingServer, as the README starts it) on the PostgreSQL and MariaDB servers that .ci/run starts on 127.0.0.1 */
class NamingServiceTest {
    static final String[] TABLES = { "vbins_ctx_tbl", "vbins_graph_tbl", "vbins_cluster_tbl", "vbins_meta_tbl", "vbins_index_tbl", "dx_ctx", "dx_cluster" };

    List<Process> servers = new ArrayList<>();
    List<ORB> orbs = new ArrayList<>();

    /** the admin connection, with the naming tables dropped; without the server the test is skipped, but not in CI */
    static Connection admin(String db) throws SQLException {
        Connection c = JdbcLoginModulesTest.admin(db);
        for (String t : TABLES)
            exec(c, "drop table if exists " + t);
        return c;
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** starts the naming server on the port; returns the references it prints: root context, factory */
    String[] start(String db, int port, String... props) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Dorg.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB", "-Dorg.omg.CORBA.ORBSingletonClass=com.mivotro.vbroker.orb.ORBSingleton",
            "-Dvbroker.orb.localhost=127.0.0.1", "-Dvbroker.se.iiop_tp.scm.iiop_tp.listener.port=" + port,
            "-Dvbroker.naming.url=" + url(db), "-Dvbroker.naming.loginName=sectest", "-Dvbroker.naming.loginPwd=sectest",
            "-Dvbroker.naming.jdbcDriver=" + (db.equals("postgresql") ? "org.postgresql.Driver" : "org.mariadb.jdbc.Driver")));
        for (String p : props)
            cmd.add(1, "-D" + p);
        cmd.add(NamingServer.class.getName());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        servers.add(p);
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String[] refs = { out.readLine(), out.readLine() };
        assertTrue(refs[0] != null && refs[0].startsWith("IOR:") && refs[1] != null, refs[0]);
        return refs;
    }

    void stop() throws Exception {
        for (Process p : servers)
            p.destroyForcibly().waitFor();
        servers.clear();
    }

    ORB client(String... props) {
        Properties p = new Properties();
        for (int i = 0; i < props.length; i += 2)
            p.setProperty(props[i], props[i + 1]);
        ORB orb = (ORB) org.omg.CORBA.ORB.init(new String[0], p);
        orbs.add(orb);
        return orb;
    }

    @AfterEach
    void tearDown() throws Exception {
        stop();
        for (ORB orb : orbs)
            orb.protocolManager().shutdown();
    }

    static NameComponent[] name(String s) throws Exception {
        return NamingUtil.to_name(s);
    }

    @ParameterizedTest
    @ValueSource(strings = { "postgresql", "mariadb" })
    void bindResolveListUnbindAndNamesPersistAcrossARestart(String db) throws Exception {
        admin(db).close();
        int port = freePort();
        start(db, port);
        ORB orb = client("ORBInitRef.NameService", "corbaloc::127.0.0.1:" + port + "/NameService");
        NamingContextExt root = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
        org.omg.CORBA.Object a = root.new_context(), b = root.new_context();

        root.bind(name("a.obj"), a);
        assertThrows(AlreadyBound.class, () -> root.bind(name("a.obj"), b));
        root.rebind(name("a.obj"), b);
        assertTrue(root.resolve(name("a.obj"))._is_equivalent(b));
        NamingContext sub = root.bind_new_context(name("sub"));
        sub.bind(name("x"), a);
        root.bind(name("sub/y"), b);
        NamingContext empty = root.bind_new_context(name("sub/empty"));
        assertEquals("sub/empty", root.to_string(new NameComponent[] { name("sub")[0], name("empty")[0] }));
        assertTrue(root.resolve_str("sub/x")._is_equivalent(a));
        assertEquals("corbaname::h:1#a%20b", root.to_url(":h:1", "a b"));

        BindingListHolder bl = new BindingListHolder();
        BindingIteratorHolder bi = new BindingIteratorHolder();
        sub.list(1, bl, bi);
        BindingListHolder more = new BindingListHolder();
        assertTrue(bi.value.next_n(5, more));
        assertEquals(1, bl.value.length);
        assertEquals(2, more.value.length);
        assertTrue(!bi.value.next_one(new BindingHolder()));
        bi.value.destroy();

        assertThrows(NotEmpty.class, () -> sub.destroy());
        root.unbind(name("sub/empty"));
        empty.destroy();
        assertThrows(NotFound.class, () -> root.resolve(name("sub/empty")));
        sub.unbind(name("y"));
        assertThrows(NotFound.class, () -> root.resolve_str("sub/y"));
        sub.bind(name("y"), b);
        assertTrue(root.resolve_str("sub/y")._is_equivalent(b));

        stop();
        start(db, port);
        assertTrue(root.resolve_str("sub/x")._is_equivalent(a));
        assertTrue(root.resolve_str("a.obj")._is_equivalent(b));
        assertThrows(NotFound.class, () -> root.resolve_str("nothing"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "postgresql", "mariadb" })
    void clusterPicksMembersInTurnAndABindFailsOverToALiveOne(String db) throws Exception {
        admin(db).close();
        String[] refs = start(db, freePort());
        ORB orb = client("vbroker.orb.dynamicLibs", NamingLoader.class.getName());
        NamingContextExt root = NamingContextExtHelper.narrow(orb.string_to_object(refs[0]));
        Cluster cluster = ExtendedNamingContextFactoryHelper.narrow(orb.string_to_object(refs[1])).get_cluster_manager().create_cluster("RoundRobin");
        root.bind(name("svc"), cluster);
        org.omg.CORBA.Object live = root.new_context();
        IORValue ior = orb.objectToIor(live).copy();
        ((ProfileBodyValue) ior.profiles[0]).port = freePort();
        cluster.bind(name("live")[0], live);
        cluster.bind(name("dead")[0], orb.iorToObject(ior));

        int a = port(orb, root.resolve_str("svc")), b = port(orb, root.resolve_str("svc"));
        assertTrue(a != b && port(orb, root.resolve_str("svc")) == a, a + " " + b);
        int deadPort = ((ProfileBodyValue) ior.profiles[0]).port;
        org.omg.CORBA.Object picked = root.resolve_str("svc");
        NamingContextExt dead = NamingContextExtHelper.narrow(port(orb, picked) == deadPort ? picked : root.resolve_str("svc"));
        assertEquals(deadPort, port(orb, dead));
        assertEquals("q", dead.to_string(name("q")));
        assertEquals(port(orb, live), port(orb, cluster.select()));
    }

    @Test
    void theFactorysShutdownAnswersItsCallerThenTheServerStops() throws Exception {
        admin("postgresql").close();
        String[] refs = start("postgresql", freePort());
        ExtendedNamingContextFactoryHelper.narrow(client().string_to_object(refs[1])).shutdown();
        assertTrue(servers.get(0).waitFor(30, TimeUnit.SECONDS));
    }

    static int port(ORB orb, org.omg.CORBA.Object obj) {
        return ((ProfileBodyValue) orb.objectToIor(obj).profiles[0]).port;
    }

    @ParameterizedTest
    @ValueSource(strings = { "postgresql", "mariadb" })
    void tablesOfTheOldLayoutAreConvertedAndRead(String db) throws Exception {
        ORB orb = client();
        String obj = orb.object_to_string(orb.string_to_object("corbaloc::127.0.0.1:1/thing"));
        try (Connection c = admin(db)) {
            exec(c, "create table vbins_ctx_tbl (CTX_INDEX INTEGER, CTX_TYPE INTEGER)",
                "create table vbins_graph_tbl (PARENT_CTX_INDEX INTEGER, NAME_ID VARCHAR(255), NAME_KIND VARCHAR(255), TYPE INTEGER, REFERENCE TEXT)",
                "create table vbins_index_tbl (TYPE VARCHAR(255), INDEX_VALUE INTEGER)",
                "insert into vbins_ctx_tbl values (2, 2), (5, 1)", "insert into vbins_index_tbl values ('CTX_INDEX', 5)",
                "insert into vbins_graph_tbl values (2, 'sub', 'VisiNamingNULL', 5, '-'), (5, 'obj', 'kind', 0, '" + obj + "')");
        }
        String[] refs = start(db, freePort());
        NamingContextExt root = NamingContextExtHelper.narrow(orb.string_to_object(refs[0]));
        assertEquals(obj, orb.object_to_string(root.resolve_str("sub/obj.kind")));
        NamingContext fresh = root.bind_new_context(name("fresh"));
        assertEquals("6", new String(orb.string_to_id(orb.object_to_string(fresh))));
    }

    @ParameterizedTest
    @ValueSource(strings = { "postgresql", "mariadb" })
    void inSlaveModeReferencesCarryTheMasterAndTheSlave(String db) throws Exception {
        admin(db).close();
        int port = freePort(), slavePort = freePort();
        String[] p = { "vbroker.naming.slaveMode=slave", "vbroker.naming.masterServer=ns1", "vbroker.naming.slaveServer=ns2",
            "vbroker.naming.extFactoryName=ns1", "vbroker.naming.masterHost=127.0.0.1", "vbroker.naming.masterPort=" + port,
            "vbroker.naming.slaveHost=127.0.0.2", "vbroker.naming.slavePort=" + slavePort };
        String[] refs = start(db, port, p);
        ORB orb = client();
        IORValue ior = orb.string_to_ior(refs[0]);
        assertEquals(2, ior.profiles.length);
        assertEquals("127.0.0.1:" + port, ((ProfileBodyValue) ior.profiles[0]).host + ":" + ((ProfileBodyValue) ior.profiles[0]).port);
        assertEquals("127.0.0.2:" + slavePort, ((ProfileBodyValue) ior.profiles[1]).host + ":" + ((ProfileBodyValue) ior.profiles[1]).port);
        NamingContextExt root = NamingContextExtHelper.narrow(orb.string_to_object(refs[0]));
        root.bind(name("x"), root);
        assertEquals(2, orb.objectToIor(root.resolve_str("x")).profiles.length);

        // the slave port is checked, not the master port twice
        ORB bad = client("vbroker.naming.masterHost", "h", "vbroker.naming.slaveHost", "h", "vbroker.naming.masterPort", "1", "vbroker.naming.slavePort", "0");
        assertThrows(org.omg.CORBA.BAD_PARAM.class, () -> new NamingServiceLifeCycleInterceptor(bad));
    }
}
