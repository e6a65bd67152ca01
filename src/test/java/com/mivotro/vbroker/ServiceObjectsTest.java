package com.mivotro.vbroker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivotro.vbroker.ObjLocation.Agent;
import com.mivotro.vbroker.ObjLocation.AgentHelper;
import com.mivotro.vbroker.ObjLocation.AgentOperations;
import com.mivotro.vbroker.ObjLocation.AgentPOATie;
import com.mivotro.vbroker.ObjLocation.Fail;
import com.mivotro.vbroker.ObjLocation.TriggerDesc;
import com.mivotro.vbroker.ObjLocation._TriggerHandlerStub;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.StringBufferWriter;
import com.mivotro.vbroker.ir.IRServer;
import com.mivotro.vbroker.ir.IRUtil;
import com.mivotro.vbroker.ir.IRbeLoader;
import com.mivotro.vbroker.ir.RepositoryHelper;
import com.mivotro.vbroker.ir.ast.IRRepositoryNode;
import com.mivotro.vbroker.ir.ast.IRbeLoaderOptions;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.RequestPathTest;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.EnumDef;
import org.omg.CORBA.EnumDefHelper;
import org.omg.CORBA.TypeDescriptionHelper;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** The interface repository and the location agent's skeleton, on loopback. */
class ServiceObjectsTest {
    static ORB server;
    static ORB client;
    static POA root;

    @BeforeAll
    static void start() throws Exception {
        server = RequestPathTest.orb();
        root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        client = RequestPathTest.orb();
    }

    @AfterAll
    static void stop() {
        server.protocolManager().shutdown();
        client.protocolManager().shutdown();
    }

    /** A reference of the server's object as the client ORB holds it. */
    static org.omg.CORBA.Object remote(org.omg.CORBA.Object obj) {
        return client.string_to_object(server.object_to_string(obj));
    }

    @Test
    void repositoryServesEnumsAndLoaderMergesTheIdlOfAnAst() throws Exception {
        ErrorReporter reporter = new ErrorReporter("idl2ir");
        NodeFactory factory = IRbeLoader.makeNodeFactory(reporter);
        IRRepositoryNode repository = (IRRepositoryNode) factory.repository();
        EnumNode colour = factory.enumeration(factory.module(repository, "Shop"), "Colour", new String[] { "red", "green" });
        org.omg.CORBA.Object irep = IRServer.start(server, repository);

        EnumDef def = EnumDefHelper.narrow(remote(IRUtil.nodeToRef(repository, colour)));
        assertArrayEquals(new String[] { "red", "green" }, def.members());
        assertEquals("::Shop::Colour", def.absolute_name());
        assertEquals("IDL:Shop:1.0", TypeDescriptionHelper.extract(def.describe().value).defined_in);
        def.members(new String[] { "red", "green", "blue" });
        assertEquals(3, colour._memberNames.size());
        assertEquals(3, def.type().member_count());

        // the compiler's tree of one file, loaded through the IR loader back end
        RepositoryNode tree = factory.repository();
        ((IRbeLoaderOptions) tree._options)._irep = "ShopRepository";
        ContainerNode shop = factory.module(tree, "Shop");
        factory.enumeration(shop, "Size", new String[] { "small", "large" });
        Vector includes = new Vector();
        includes.add("base.idl");
        System.setProperty("ORBInitRef.ShopRepository", server.object_to_string(irep));
        try {
            new IRbeLoader(tree, new StringBufferWriter(reporter), "shop.idl", includes);
        } finally {
            System.clearProperty("ORBInitRef.ShopRepository");
        }
        assertTrue(((IRbeLoaderOptions) tree._options)._useNextPolicy);
        assertEquals("#include \"base.idl\"\nmodule Shop {\n  enum Size { small, large };\n};\n",
            RepositoryHelper.narrow(irep).get_admin_interface().get_idl_translator().get_as_idl());
    }

    /** IRServer's start serves in ORB.run until the ORB is shut down. */
    @Test
    void runServesUntilShutdown() throws Exception {
        ORB orb = RequestPathTest.orb();
        Thread runner = new Thread(orb::run);
        runner.start();
        runner.join(300);
        assertTrue(runner.isAlive());
        orb.shutdown(false);
        runner.join(5000);
        assertFalse(runner.isAlive());
    }

    @Test
    void agentTieDispatchesToItsImplementation() throws Exception {
        List<Object[]> calls = new CopyOnWriteArrayList<>();
        org.omg.CORBA.Object[] self = new org.omg.CORBA.Object[1];
        AgentOperations impl = (AgentOperations) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AgentOperations.class },
            (proxy, method, args) -> {
                calls.add(new Object[] { method.getName(), args });
                if (method.getName().equals("all_agent_locations"))
                    return new String[] { "hostA", "hostB" };
                if (method.getName().equals("all_instances")) {
                    if (!args[0].equals(AgentHelper.id()))
                        throw new Fail();
                    return self;
                }
                return null;
            });
        self[0] = root.servant_to_reference(new AgentPOATie(impl));
        Agent agent = AgentHelper.narrow(remote(self[0]));

        assertArrayEquals(new String[] { "hostA", "hostB" }, agent.all_agent_locations());
        org.omg.CORBA.Object[] found = agent.all_instances(AgentHelper.id());
        assertArrayEquals(new String[] { "hostA", "hostB" }, AgentHelper.narrow(found[0]).all_agent_locations());
        assertThrows(Fail.class, () -> agent.all_instances("IDL:none:1.0"));

        _TriggerHandlerStub handler = new _TriggerHandlerStub();
        handler._set_delegate(((ObjectImpl) agent)._get_delegate());
        agent.reg_trigger(new TriggerDesc(AgentHelper.id(), "agent", "hostA"), handler);
        agent.unreg_trigger(new TriggerDesc(AgentHelper.id(), "agent", "hostB"), handler);
        Object[] reg = (Object[]) calls.get(calls.size() - 2)[1];
        Object[] unreg = (Object[]) calls.get(calls.size() - 1)[1];
        assertEquals("reg_trigger", calls.get(calls.size() - 2)[0]);
        assertEquals("unreg_trigger", calls.get(calls.size() - 1)[0]);
        assertEquals("agent", ((TriggerDesc) reg[0]).instance_name);
        assertEquals("hostB", ((TriggerDesc) unreg[0]).host_name);
        assertNotNull(unreg[1]);
    }
}
