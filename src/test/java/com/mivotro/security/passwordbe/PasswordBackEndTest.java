package com.mivotro.security.passwordbe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.Context;
import com.borland.security.provider.IdentityWallet;
import com.mivotro.security.CORBAsec.IdentityHolder;
import com.mivotro.security.CORBAsec.UPUtil;
import com.mivotro.security.CORBAsec.UPident;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.RequestPathTest;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The password back end of the older security API behind the default realm of an ORB started with
 * the security service (in its limited mode: no licence here): logins go through BackCompatLoginModule,
 * which asks the back end that PasswordBackEndWrapper makes from the vbroker.security.passwordBackEnd
 * properties.
 */
class PasswordBackEndTest {

    /** the CustomDB back end the properties name, or a servant: alice (group staff) and bob */
    public static class Users extends PasswordBackEndPOA implements IPasswordBackEnd {
        static int checks, inits;

        public void init(org.omg.CORBA.ORB orb, Properties props) {
            inits++;
        }

        public void destroy() {
        }

        public boolean authenticate(IdentityHolder identity) {
            checks++;
            UPident up = UPUtil.convert(identity.value);
            String user = new String(up.username), password = new String(up.password);
            if (!(user.equals("alice") && password.equals("alicepw") || user.equals("bob") && password.equals("bobpw")))
                return false;
            up.primaryGroups = user.equals("alice") ? new String[] { "staff" } : new String[0];
            UPUtil.convert(up, identity.value);
            return true;
        }

        public boolean isUserInGroup(String user, String group) {
            return user.equals("alice") && group.equals("staff");
        }

        public String[] getAllUsers() {
            return new String[] { "alice", "bob" };
        }

        public String[] getAllGroups() {
            return new String[] { "staff" };
        }

        public String[] getUsers(String group) {
            return group.equals("staff") ? new String[] { "alice" } : new String[0];
        }
    }

    /** the security context of an ORB started with the security service and the back end the properties name */
    static Context context(String... props) throws Exception {
        String[] all = new String[props.length + 2];
        all[0] = "vbroker.security.enableAuthentication";
        all[1] = "true";
        System.arraycopy(props, 0, all, 2, props.length);
        return (Context) com.borland.security.core.SecurityServiceTest.secureOrb(all).resolve_initial_references("VBSecurityContext");
    }

    static IdentityWallet user(String name, String password) {
        return new IdentityWallet(name, password.toCharArray(), "BackCompat");
    }

    /** alice logs in to the default realm, her second login comes from the cache when it is on; a wrong password is refused */
    static void logins(Context context, boolean cached) {
        context.login(user("alice", "alicepw"));
        assertEquals("alice@BackCompat", context.getPrincipal("BackCompat").getName());
        context.logout();
        int checks = Users.checks;
        context.login(user("alice", "alicepw"));
        context.logout();
        assertEquals(cached ? checks : checks + 1, Users.checks);
        assertThrows(NO_PERMISSION.class, () -> context.login(user("alice", "wrong")));
        assertThrows(NO_PERMISSION.class, () -> context.login(user("carol", "alicepw")));
    }

    @Test
    void customBackEndAuthenticatesThroughTheLoginModule() throws Exception {
        String type = Users.class.getName();
        logins(context("vbroker.security.passwordBackEnd", "CustomDB", "vbroker.security.CustomDB.type", type), false);
        int inits = Users.inits;
        logins(context("vbroker.security.passwordBackEnd", "CustomDB", "vbroker.security.CustomDB.type", type,
                "vbroker.security.CustomDB.enableCache", "true"), true);
        assertEquals(inits + 1, Users.inits);
    }

    @Test
    void remoteBackEndIsReachedOverIiop() throws Exception {
        ORB server = RequestPathTest.orb();
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        String ior = server.object_to_string(root.servant_to_reference(new Users()));
        try {
            logins(context("vbroker.security.passwordBackEnd", "RemoteDB", "vbroker.security.RemoteDB.ior", ior), false);

            PasswordBackEnd remote = PasswordBackEndHelper.narrow(RequestPathTest.orb().string_to_object(ior));
            assertTrue(remote instanceof _PasswordBackEndStub);
            assertEquals(List.of("alice", "bob"), List.of(remote.getAllUsers()));
            assertEquals(List.of("staff"), List.of(remote.getAllGroups()));
            assertEquals(List.of("alice"), List.of(remote.getUsers("staff")));
            assertTrue(remote.isUserInGroup("alice", "staff"));
            assertFalse(remote.isUserInGroup("bob", "staff"));
        } finally {
            server.protocolManager().shutdown();
        }
    }

    @Test
    void upIdentPrintsNoPasswordAndComparesNullNames() {
        UPident up = new UPident("alice".toCharArray(), "alicepw".toCharArray(), new String[0]);
        String text = up.toString();
        assertTrue(text.contains("char[] password=***") && !text.contains("alicepw"), text);
        assertTrue(new UPident().equals(new UPident()));
        assertFalse(new UPident().equals(up));
        assertTrue(up.equals(new UPident("alice".toCharArray(), "alicepw".toCharArray(), new String[0])));
    }
}
