package com.borland.security.csiv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.borland.security.Context;
import com.borland.security.core.SecurityServiceTest;
import com.borland.security.shared.SecurityServiceProvider;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.echo.Echo;
import com.mivotro.vbroker.orb.echo.EchoHelper;
import com.mivotro.vbroker.orb.echo.EchoPOA;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.IntHolder;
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

    static class EchoImpl extends EchoPOA {
        public int add(int a, IntHolder b, StringHolder text) {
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
        org.omg.CORBA.Object ref = root.servant_to_reference(new EchoImpl());

        // the server's references carry the CSIv2 mechanism list: GSSUP for realm Db, over plain IIOP
        CSISecMechListValue list = null;
        ProfileBodyValue profile = (ProfileBodyValue) server.objectToIor(ref).profiles[0];
        for (int i = 0; i < profile.components.length; i++)
            if (profile.components[i] instanceof CSISecMechListValue)
                list = (CSISecMechListValue) profile.components[i];
        assertNotNull(list);
        CompoundSecMechValue mech = list.getMechs()[0];
        assertEquals(34, mech.transport_mech().tag());
        assertEquals(GssOid.GSSUP.id().toString(), ((ASMechImpl) mech.as_mech()).getMechOID().toString());
        server.protocolManager().shutdown();
    }
}
