package com.borland.security.csiv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.Context;
import com.borland.security.core.SecurityServiceTest;
import com.borland.security.shared.SecurityServiceProvider;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.echo.Echo;
import com.mivotro.vbroker.orb.echo.EchoHelper;
import com.mivotro.vbroker.orb.echo.EchoPOA;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.Encoding;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.StringHolder;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** CSIv2 on requests: GSSUP identities from a client ORB to a server whose licensed CSIv2 side is started directly. */
class CSIv2Test {
    @TempDir
    Path dir;

    /** the server side of CSIv2 that core.Init adds only when licensed, started behind the check */
    public static class Licensed extends LocalObject implements ORBInitializer {
        public void pre_init(ORBInitInfo info) {
        }

        public void post_init(ORBInitInfo info) {
            try {
                SecurityServiceProvider provider = ((com.borland.security.shared.Current) info
                        .resolve_initial_references("VBSharedSecurityCurrent")).getProvider();
                CSIV2IORInterceptor ior = new CSIV2IORInterceptor(info, info.codec_factory(), provider);
                info.add_ior_interceptor(ior);
                ior.post_init(provider);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** records the SAS message kind (service context 15) of each request and reply a client ORB sees */
    public static class Sas extends LocalObject implements ORBInitializer, ClientRequestInterceptor {
        static final List<Integer> seen = new ArrayList<>();
        static Codec codec;

        public void pre_init(ORBInitInfo info) {
            try {
                codec = info.codec_factory().create_codec(new Encoding((short) 0, (byte) 1, (byte) 2));
                info.add_client_request_interceptor(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void post_init(ORBInitInfo info) {
        }

        /** the discriminator of the SAS context, -1 when there is none */
        static void record(ClientRequestInfo ri, boolean reply) {
            try {
                ServiceContext sc = reply ? ri.get_reply_service_context(15) : ri.get_request_service_context(15);
                seen.add((int) SASContextBodyHelper.extract(codec.decode_value(sc.context_data, SASContextBodyHelper.type())).discriminator());
            } catch (BAD_PARAM e) {
                seen.add(-1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void send_request(ClientRequestInfo ri) {
        }

        /** after every interceptor's send_request, whatever the order they were added in */
        public void receive_reply(ClientRequestInfo ri) {
            record(ri, false);
            record(ri, true);
        }

        public void send_poll(ClientRequestInfo ri) {
        }

        public void receive_exception(ClientRequestInfo ri) {
        }

        public void receive_other(ClientRequestInfo ri) {
        }

        public String name() {
            return "Sas";
        }

        public void destroy() {
        }
    }

    /** answers with the caller the server's security current has for the request */
    static class EchoImpl extends EchoPOA {
        com.borland.security.Current current;

        public int add(int a, IntHolder b, StringHolder text) {
            text.value = current.getCallerPrincipal().getName();
            return a + b.value;
        }

        public byte[] reverse(byte[] data) {
            return data;
        }

        public void note(String text) {
        }

        public void fail(String reason) {
        }

        public void crash() {
        }
    }

    @Test
    void gssupIdentityOnARequest() throws Exception {
        String config = SecurityServiceTest.realm(dir);
        ORB server = SecurityServiceTest.secureOrb("vbroker.security.authentication.config", config, "vbroker.security.secureTransport", "false",
                "org.omg.PortableInterceptor.ORBInitializerClass." + Licensed.class.getName(), "");
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        EchoImpl servant = new EchoImpl();
        servant.current = (com.borland.security.Current) server.resolve_initial_references("VBSecurityCurrent");
        org.omg.CORBA.Object ref = root.servant_to_reference(servant);

        // the server's references carry the CSIv2 mechanism list: GSSUP for realm Sec, over plain IIOP
        CSISecMechListValue list = null;
        ProfileBodyValue profile = (ProfileBodyValue) server.objectToIor(ref).profiles[0];
        for (int i = 0; i < profile.components.length; i++)
            if (profile.components[i] instanceof CSISecMechListValue)
                list = (CSISecMechListValue) profile.components[i];
        assertNotNull(list);
        CompoundSecMechValue mech = list.getMechs()[0];
        assertEquals(34, mech.transport_mech().tag());
        assertEquals(GssOid.GSSUP.id().toString(), ((ASMechImpl) mech.as_mech()).getMechOID().toString());
        String ior = server.object_to_string(ref);

        // a client that gives alice's user name and password when the target asks for them: the first request
        // establishes a stateful context (EstablishContext, CompleteEstablishContext), the next one names it
        // (MessageInContext, no SAS reply)
        ORB client = SecurityServiceTest.secureOrb("org.omg.PortableInterceptor.ORBInitializerClass." + Sas.class.getName(), "");
        ((Context) client.resolve_initial_references("VBSecurityContext")).setCallbackHandler(SecurityServiceTest.answers("alice", "alicepw"));
        Echo echo = EchoHelper.narrow(client.string_to_object(ior));
        StringHolder caller = new StringHolder();
        assertEquals(3, echo.add(1, new IntHolder(2), caller));
        assertEquals("alice@Sec", caller.value);
        echo.add(1, new IntHolder(2), caller);
        assertEquals(List.of(0, 1, 5, -1), Sas.seen);

        // a wrong password is refused by the server, also after the client asked again for the password (retryCount)
        ORB other = SecurityServiceTest.secureOrb();
        int[] asked = { 0 };
        ((Context) other.resolve_initial_references("VBSecurityContext")).setCallbackHandler(callbacks -> {
            asked[0]++;
            SecurityServiceTest.answers("alice", "wrong").handle(callbacks);
        });
        Echo refused = EchoHelper.narrow(other.string_to_object(ior));
        assertThrows(NO_PERMISSION.class, () -> refused.add(1, new IntHolder(2), new StringHolder()));
        assertTrue(asked[0] > 1, "asked " + asked[0]);
        for (ORB orb : new ORB[] { server, client, other })
            orb.protocolManager().shutdown();
    }
}
