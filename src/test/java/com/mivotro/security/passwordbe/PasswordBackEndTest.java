package com.mivotro.security.passwordbe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.borland.security.core.IdentityServicesImpl;
import com.borland.security.provider.VisiProvider;
import com.borland.security.shared.Context;
import com.mivotro.security.CORBAsec.IdentityHolder;
import com.mivotro.security.CORBAsec.UPUtil;
import com.mivotro.security.CORBAsec.UPident;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The password back end of the older security API behind the default realm: the identity services
 * log users in through BackCompatLoginModule, which asks the back end that PasswordBackEndWrapper
 * makes from the vbroker.security.passwordBackEnd properties.
 */
class PasswordBackEndTest {

    /** the CustomDB back end the properties name: alice (group staff) and bob */
    public static class Users implements PasswordBackEndOperations, IPasswordBackEnd {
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

    /** makes the identity services from the ORB's init info, as the security service does */
    public static class Services extends LocalObject implements ORBInitializer {
        static IdentityServicesImpl made;

        public void pre_init(ORBInitInfo info) {
            try {
                // the identity services ask the shared context only for its callback handler; the
                // wrapper needs a current and a context only when it asserts a realm's principal
                Object none = Proxy.newProxyInstance(Context.class.getClassLoader(),
                        new Class[] { Context.class, com.borland.security.Current.class }, (p, m, a) -> null);
                info.register_initial_reference("VBSharedSecurityContext", (org.omg.CORBA.Object) none);
                info.register_initial_reference("VBSecurityContext", (org.omg.CORBA.Object) none);
                info.register_initial_reference("VBSecurityCurrent", (org.omg.CORBA.Object) none);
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

    static ORB orb(String... props) {
        Properties p = new Properties();
        p.setProperty("vbroker.orb.localhost", "127.0.0.1");
        for (int i = 0; i < props.length; i += 2)
            p.setProperty(props[i], props[i + 1]);
        return (ORB) org.omg.CORBA.ORB.init(new String[0], p);
    }

    /** the identity services with the back end the properties name, as SecurityCurrentImpl.post_init sets it */
    static IdentityServicesImpl services(String... props) throws Exception {
        String[] all = new String[props.length + 4];
        all[0] = "org.omg.PortableInterceptor.ORBInitializerClass." + Services.class.getName();
        all[1] = "";
        all[2] = "vbroker.security.disable";
        all[3] = "false";
        System.arraycopy(props, 0, all, 4, props.length);
        ORB orb = orb(all);
        PropertyManager pm = (PropertyManager) orb.resolve_initial_references("VBPropertyManager");
        SimpleLogger logger = (SimpleLogger) orb.resolve_initial_references("VBLogger");
        IdentityServicesImpl ids = Services.made;
        ids.initPBE(new PasswordBackEndWrapper(orb, pm, 0, logger));
        return ids;
    }

    static CallbackHandler answers(String user, String password) {
        return callbacks -> {
            for (Object cb : callbacks) {
                if (cb instanceof NameCallback)
                    ((NameCallback) cb).setName(user);
                else if (cb instanceof PasswordCallback)
                    ((PasswordCallback) cb).setPassword(password.toCharArray());
            }
        };
    }

    /** alice logs in to the default realm, bob's second try comes from the cache when it is on; a wrong password is refused */
    static void logins(IdentityServicesImpl ids, boolean cached) throws Exception {
        ids.login("BackCompat", answers("alice", "alicepw"));
        assertEquals("alice@BackCompat", ids.getPrincipal(ids.getSubject(ids.getDefaultRealm())).getName());
        ids.logout();
        int checks = Users.checks;
        ids.login("BackCompat", answers("alice", "alicepw"));
        ids.logout();
        assertEquals(cached ? checks : checks + 1, Users.checks);
        assertThrows(Exception.class, () -> ids.login("BackCompat", answers("alice", "wrong")));
        assertThrows(Exception.class, () -> ids.login("BackCompat", answers("carol", "alicepw")));
    }

    @Test
    void customBackEndAuthenticatesThroughTheLoginModule() throws Exception {
        String type = Users.class.getName();
        logins(services("vbroker.security.passwordBackEnd", "CustomDB", "vbroker.security.CustomDB.type", type), false);
        int inits = Users.inits;
        logins(services("vbroker.security.passwordBackEnd", "CustomDB", "vbroker.security.CustomDB.type", type,
                "vbroker.security.CustomDB.enableCache", "true"), true);
        assertEquals(inits + 1, Users.inits);
    }
}
