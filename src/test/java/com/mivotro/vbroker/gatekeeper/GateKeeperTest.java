package com.mivotro.vbroker.gatekeeper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactory;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactoryHelper;
import com.mivotro.vbroker.firewall.FirewallProtocolConnector;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ObjectId;
import com.mivotro.vbroker.orb.echo.Echo;
import com.mivotro.vbroker.orb.echo.EchoHelper;
import com.mivotro.vbroker.orb.echo.Oops;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;
import org.omg.Firewall.ProxyMode;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** The gatekeeper from its start, with echo servers behind it and clients before it, on loopback. */
@Timeout(60)
class GateKeeperTest {
    static ORB server, client;
    static Echo echo, echo2;
    static GateKeeper gk, gk2;

    static Properties props(String... kv) {
        Properties p = new Properties();
        p.setProperty("vbroker.orb.localhost", "127.0.0.1");
        for (int i = 0; i < kv.length; i += 2)
            p.setProperty(kv[i], kv[i + 1]);
        return p;
    }

    static Echo serve(ORB orb) throws Exception {
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        return EchoHelper.narrow(root.servant_to_reference(new com.mivotro.vbroker.orb.RequestPathTest.EchoImpl()));
    }

    @BeforeAll
    static void start() throws Exception {
        server = (ORB) org.omg.CORBA.ORB.init(new String[0], props());
        echo = serve(server);
        echo2 = serve((ORB) org.omg.CORBA.ORB.init(new String[0], props()));
        gk2 = GateKeeper.start(new String[0], props("vbroker.ce.iiop.ccm.connectionMax", "1", "vbroker.ce.iiop.ccm.connectionSize", "1",
            "vbroker.ce.iiop.ccm.connectionMaxIdle", "1"));
        gk = GateKeeper.start(new String[0], props("ORBInitRef.Echo", server.object_to_string(echo),
            "vbroker.gatekeeper.loadBalance.proxies", gk2._orb.object_to_string(gk2._self)));
        client = (ORB) org.omg.CORBA.ORB.init(new String[0], props());
    }

    @AfterAll
    static void stop() {
        client.protocolManager().shutdown();
    }

    static AliasManager alias() {
        return alias(gk);
    }

    static AliasManager alias(GateKeeper gk) {
        return AliasManagerHelper.narrow(client.string_to_object(gk._orb.object_to_string(gk._self)));
    }

    static PassThruChannelFactory factory() throws Exception {
        return PassThruChannelFactoryHelper.narrow(client.string_to_object(
            gk._orb.object_to_string(gk._poa.id_to_reference("PassThruChannelFactory".getBytes()))));
    }

    @Test
    void passThruChannelFromTheFactory() throws Exception {
        PassThruChannelFactory factory = factory();
        try (ServerSocket dest = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ListenPoint source = factory.create(new ListenPoint("127.0.0.1", (short) dest.getLocalPort()), 5000);
            try (Socket s = new Socket(source.host, source.port & 0xffff)) {
                s.getOutputStream().write("ping".getBytes());
                try (Socket d = dest.accept()) {
                    byte[] got = new byte[4];
                    new DataInputStream(d.getInputStream()).readFully(got);
                    assertArrayEquals("ping".getBytes(), got);
                    d.getOutputStream().write("pong".getBytes());
                    new DataInputStream(s.getInputStream()).readFully(got);
                    assertArrayEquals("pong".getBytes(), got);
                }
            }
        }
    }

    /** A channel no client dials stops accepting once the timeout given to the factory has passed. */
    @Test
    void passThruChannelWaitsTheGivenTimeout() throws Exception {
        ListenPoint source = factory().create(new ListenPoint("127.0.0.1", (short) 9), 300);
        Thread.sleep(1500);
        assertThrows(java.net.ConnectException.class, () -> new Socket(source.host, source.port & 0xffff).close());
    }

    @Test
    void aliasManagerCallsAndProxiedTargets() throws Exception {
        AliasManager am = alias();
        Echo proxied = EchoHelper.narrow(am.new_target(echo, ProxyMode.NORMAL));
        ProfileBodyValue gkProfile = (ProfileBodyValue) client.objectToIor(am).profiles[0];
        assertEquals(gkProfile.port, ((ProfileBodyValue) client.objectToIor(proxied).profiles[0]).port);
        IntHolder b = new IntHolder(2);
        StringHolder text = new StringHolder();
        assertEquals(5, proxied.add(3, b, text));
        assertEquals("sum 5", text.value);
        assertEquals("x", assertThrows(Oops.class, () -> proxied.fail("x")).reason);

        IntHolder id = new IntHolder();
        Echo passthru = EchoHelper.narrow(am.new_target2(echo, ProxyMode.PASSTHRU, id));
        assertEquals(id.value, ((ProfileBodyValue) client.objectToIor(passthru).profiles[0]).port);
        assertEquals(1, passthru.add(1, new IntHolder(0), text));

        StringHolder host = new StringHolder();
        IntHolder port = new IntHolder();
        am.getEndpoint(host, port);
        assertEquals(gkProfile.port, port.value);
        assertEquals(0, am.getCallbackEndpoint().tag);
        StringHolder v = new StringHolder(), t = new StringHolder(), val = new StringHolder();
        am.getEnv(v, t, val);
        assertEquals("false", val.value);
        assertEquals(4, EchoHelper.narrow(am.find("Echo", new byte[0], "", (short) 0)).add(4, new IntHolder(0), text));
        assertEquals(6, EchoHelper.narrow(am.locate("Echo", "", EchoHelper.id(), false)).add(6, new IntHolder(0), text));
        am.registerPassThruChannel(factory());
        assertEquals(2, EchoHelper.narrow(am.new_target2(echo, ProxyMode.PASSTHRU, id)).add(2, new IntHolder(0), text));
    }

    @Test
    void callbackRecordOnTheClientConnection() throws Exception {
        ORB own = (ORB) org.omg.CORBA.ORB.init(new String[0], props());
        Echo callback = serve(own);
        AliasManager am = AliasManagerHelper.narrow(own.string_to_object(gk._orb.object_to_string(gk._self)));
        org.omg.CORBA.Object ref = am.new_callback(callback);
        byte[] key = ((com.mivotro.vbroker.GIOP.ProfileBodyValue) own.objectToIor(ref).profiles[0]).object_key.toOctetSequence();
        byte[] oid = ObjectId.create(gk._orb, key).id();
        assertNotNull(gk._callbacks.getRecord(oid));
        gk._callbacks.collect(System.currentTimeMillis());
        assertNotNull(gk._callbacks.getRecord(oid));
        own.protocolManager().shutdown();
        long end = System.currentTimeMillis() + 5000;
        while (gk._callbacks.getRecord(oid) != null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            gk._callbacks.collect(System.currentTimeMillis());
        }
        assertNull(gk._callbacks.getRecord(oid));
    }

    /** Through the proxy bid only (proxy policy 1): GIOP 1.2 requests addressed by the server's profile, forwarded to a relay. */
    @Test
    void clientReachesTheServerThroughTheProxyBid() throws Exception {
        ORB own = (ORB) org.omg.CORBA.ORB.init(new String[0], props("vbroker.orb.dynamicLibs", "com.mivotro.vbroker.firewall.Init",
            "vbroker.orb.gatekeeper.ior", gk._orb.object_to_string(gk._self)));
        org.omg.CORBA.Any exclusive = own.create_any();
        exclusive.insert_short((short) 1);
        ((org.omg.CORBA.PolicyManager) own.resolve_initial_references("ORBPolicyManager")).set_policy_overrides(
            new org.omg.CORBA.Policy[] { own.create_policy(1447645969, exclusive) }, org.omg.CORBA.SetOverrideType.ADD_OVERRIDE);
        Echo proxied = EchoHelper.narrow(own.string_to_object(server.object_to_string(echo)));
        assertEquals(5, proxied.add(3, new IntHolder(2), new StringHolder()));
        assertTrue(((DelegateImpl) own.getDelegate(proxied)).realConnector(proxied) instanceof FirewallProtocolConnector);
        // pass-through mode (proxy mode policy 1): the bid asks new_target2 for a channel to the server
        org.omg.CORBA.Any passThru = own.create_any();
        passThru.insert_short((short) 1);
        Echo channelled = EchoHelper.narrow(proxied._set_policy_override(new org.omg.CORBA.Policy[] {
            own.create_policy(1447645971, passThru), own.create_policy(1447645969, exclusive) }, org.omg.CORBA.SetOverrideType.ADD_OVERRIDE));
        assertEquals(7, channelled.add(3, new IntHolder(4), new StringHolder()));
        own.protocolManager().shutdown();
    }

    /** A server's servant that calls add on the Echo passed to its operation "call" and answers the sum. */
    static class Caller extends org.omg.PortableServer.Servant implements org.omg.CORBA.portable.InvokeHandler {
        public String[] _all_interfaces(POA poa, byte[] id) {
            return new String[] { "IDL:omg.org/CORBA/Object:1.0" };
        }

        public org.omg.CORBA.portable.OutputStream _invoke(String op, org.omg.CORBA.portable.InputStream in,
                                                           org.omg.CORBA.portable.ResponseHandler rh) {
            int sum = EchoHelper.narrow(in.read_Object()).add(3, new IntHolder(2), new StringHolder());
            org.omg.CORBA.portable.OutputStream out = rh.createReply();
            out.write_long(sum);
            return out;
        }
    }

    /**
     * A client behind the gatekeeper (its listener publishes a host no one resolves) passes its own
     * servant to a server; the server's call on it comes through the gatekeeper and back over the
     * client's connection, the bidirectional policy (37) being BOTH.
     */
    @Test
    void serverCallsTheClientsServantThroughTheGatekeeper() throws Exception {
        org.omg.CORBA.Object caller = POAHelper.narrow(server.resolve_initial_references("RootPOA")).servant_to_reference(new Caller());
        ORB own = (ORB) org.omg.CORBA.ORB.init(new String[0], props("vbroker.orb.dynamicLibs", "com.mivotro.vbroker.firewall.Init",
            "vbroker.orb.gatekeeper.ior", gk._orb.object_to_string(gk._self),
            "vbroker.se.iiop_tp.scm.iiop_tp.listener.proxyHost", "client.invalid"));
        org.omg.CORBA.Any exclusive = own.create_any();
        exclusive.insert_short((short) 1);
        org.omg.CORBA.Any both = own.create_any();
        both.insert_short(org.omg.BiDirPolicy.BOTH.value);
        ((org.omg.CORBA.PolicyManager) own.resolve_initial_references("ORBPolicyManager")).set_policy_overrides(
            new org.omg.CORBA.Policy[] { own.create_policy(1447645969, exclusive), own.create_policy(org.omg.BiDirPolicy.BIDIRECTIONAL_POLICY_TYPE.value, both) },
            org.omg.CORBA.SetOverrideType.ADD_OVERRIDE);
        Echo callback = serve(own);
        org.omg.CORBA.portable.ObjectImpl target = (org.omg.CORBA.portable.ObjectImpl) own.string_to_object(server.object_to_string(caller));
        while (true) {
            try {
                org.omg.CORBA.portable.OutputStream out = target._request("call", true);
                out.write_Object(callback);
                assertEquals(5, target._invoke(out).read_long());
                break;
            } catch (org.omg.CORBA.portable.RemarshalException e) {
                // forwarded to the gatekeeper's relay: again, as a stub does
            }
        }
        own.protocolManager().shutdown();
    }

    /** A GIOP 1.2 _non_existent with profile addressing, sent by hand; answers the reply status. */
    static int requestByProfile(org.omg.CORBA.Object target) throws Exception {
        ProfileBodyValue p = (ProfileBodyValue) client.objectToIor(target).profiles[0];
        byte[] profile = p.toTaggedProfile().profile_data;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeInt(1);
        out.writeInt(0x03000000);
        out.writeShort(1);
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(profile.length);
        out.write(profile);
        while (body.size() % 4 != 0)
            out.write(0);
        out.writeInt(14);
        out.write("_non_existent\0".getBytes());
        while (body.size() % 4 != 0)
            out.write(0);
        out.writeInt(0);
        try (Socket s = new Socket(p.host, p.port)) {
            DataOutputStream o = new DataOutputStream(s.getOutputStream());
            o.write(new byte[] { 'G', 'I', 'O', 'P', 1, 2, 0, 0 });
            o.writeInt(body.size());
            o.write(body.toByteArray());
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] header = new byte[12];
            in.readFully(header);
            in.readInt();
            return in.readInt();
        }
    }

    @Test
    void loadBalanceRoundRobin() throws Exception {
        // its references carry a firewall component whose proxy the load balance replaces with gk2 on gk2's turns
        String slave = gk2._orb.object_to_string(gk2._self);
        org.omg.CORBA.Object target = alias(GateKeeper.start(new String[0], props("vbroker.gatekeeper.loadBalance.proxies", slave,
            "vbroker.orb.exportFirewallPath", "true", "vbroker.se.iiop_tp.firewallPaths", "fp", "vbroker.firewall-path.fp", "px",
            "vbroker.firewall.px.type", "PROXY", "vbroker.firewall.px.ior", slave)));
        int first = requestByProfile(target);
        int second = requestByProfile(target);
        int third = requestByProfile(target);
        assertEquals(3, second == 3 ? second : first);
        assertTrue(first != second && first == third, first + " " + second + " " + third);
    }

    @Test
    void outboundConnectionsReusedCappedCollected() throws Exception {
        AliasManager am = alias(gk2);
        Echo a = EchoHelper.narrow(am.new_target(echo, ProxyMode.NORMAL));
        Echo a2 = EchoHelper.narrow(am.new_target(echo, ProxyMode.NORMAL));
        StringHolder text = new StringHolder();
        a.add(1, new IntHolder(1), text);
        a2.add(1, new IntHolder(1), text);
        assertEquals(1, gk2._outbound.inUseConnectionCount() + gk2._outbound.idleConnectionCount());
        Echo b = EchoHelper.narrow(am.new_target(echo2, ProxyMode.NORMAL));
        assertEquals(2, b.add(1, new IntHolder(1), text));
        assertEquals(1, gk2._outbound.inUseConnectionCount() + gk2._outbound.idleConnectionCount());
        // idle for more than connectionMaxIdle: closed by the ORB's collector (every 30 s)
        long end = System.currentTimeMillis() + 45000;
        while (gk2._outbound.inUseConnectionCount() + gk2._outbound.idleConnectionCount() > 0 && System.currentTimeMillis() < end)
            Thread.sleep(200);
        assertEquals(0, gk2._outbound.inUseConnectionCount() + gk2._outbound.idleConnectionCount());
    }
}
