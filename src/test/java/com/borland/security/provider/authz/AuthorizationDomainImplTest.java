package com.borland.security.provider.authz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.core.AuthenticationContext;
import com.borland.security.provider.DNAdapter;
import com.borland.security.provider.DNPrincipal;
import com.borland.security.shared.AccessControlContext;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Resource;
import com.borland.security.spi.RolePermission;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthorizationDomainImplTest {
    @TempDir
    Path dir;

    static final SimpleLogger QUIET = new SimpleLogger(0, System.out);

    /** an interface whose methods answer from the map (by name); the last call's argument is kept under "<name>.arg" */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, args) -> {
            if (args != null && args.length == 1)
                answers.put(m.getName() + ".arg", args[0]);
            return answers.get(m.getName());
        });
    }

    static Subject caller(String dn, Set<String> groups) {
        Subject s = new Subject();
        DNPrincipal p = new DNPrincipal(dn);
        s.getPrincipals().add(p);
        Privileges privs = new Privileges(p.getName(), s);
        if (groups != null)
            privs.getAttributes().put("group", groups);
        s.getPublicCredentials().add(privs);
        AuthenticationContext.add(s, new DNAdapter());
        return s;
    }

    AuthorizationDomainImpl domain(String rolemap, Map<String, Object> options, Map<String, Object> ids) throws Exception {
        Files.writeString(dir.resolve("corp.rolemap"), rolemap);
        options.put("config_root", dir.toString());
        AuthorizationDomainImpl d = new AuthorizationDomainImpl("corp", options, QUIET, 0, null);
        Map<String, Object> sp = new HashMap<>();
        sp.put("getIdentityServicesProvider", fake(IdentityServicesProvider.class, ids));
        d.post_init(fake(SecurityServiceProvider.class, sp));
        return d;
    }

    static AccessControlContext access(String[] roles, String runAs) {
        return new AccessControlContext() {
            public String getResourceName() { return "Account.debit"; }
            public String[] getRequiredRoles() { return roles; }
            public String getRunAsRole() { return runAs; }
            public Resource getResource() { return null; }
        };
    }

    static final String ROLEMAP = "# administrators\nAdmin {\n  *group=admins\n  *(cn=root, o=corp)\n}\n"
            + "Member {\n  *(group!=guests, group!=banned)\n}\nExact {\n  cn=bob, o=corp\n}\n";

    @Test
    void grantsRolesByAttributes() throws Exception {
        AuthorizationDomainImpl d = domain(ROLEMAP, new HashMap<>(), new HashMap<>());
        Subject alice = caller("cn=alice, o=corp", Set.of("admins", "staff"));
        Subject root = caller("cn=root, o=corp, ou=ops", null);
        Subject bob = caller("cn=bob, o=corp", null);
        Subject guest = caller("cn=eve, o=corp", Set.of("guests"));
        assertTrue(d.isCallerInRole(alice, "Admin"));
        assertTrue(d.isCallerInRole(alice, "Member"));
        assertFalse(d.isCallerInRole(alice, "Exact"));
        assertTrue(d.isCallerInRole(root, "Admin"));
        assertFalse(d.isCallerInRole(root, "Exact"));
        assertTrue(d.isCallerInRole(bob, "Exact"));
        assertFalse(d.isCallerInRole(bob, "Admin"));
        assertFalse(d.isCallerInRole(guest, "Member"));
        assertFalse(d.isCallerInRole(guest, "Admin"));
        // an explicit RolePermission grants the role; a subject without authentication context has none
        guest.getPublicCredentials().add(new RolePermission("Admin"));
        assertTrue(d.isCallerInRole(guest, "Admin"));
        assertFalse(d.isCallerInRole(new Subject(), "Member"));
    }

    @Test
    void establishesPrivilegesWithDefaultRuleAndRunAs() throws Exception {
        Map<String, Object> options = new HashMap<>();
        options.put("defaultAccessRule", "deny");
        options.put("runas.Auditor", "use-caller-identity");
        options.put("runas.Batch", "batchuser");
        Subject batch = caller("cn=batch, o=corp", null);
        Map<String, Object> ids = new HashMap<>();
        ids.put("getRunAsIdentity", batch);
        AuthorizationDomainImpl d = domain(ROLEMAP, options, ids);

        Subject alice = caller("cn=alice, o=corp", Set.of("admins"));
        Map<String, Object> cur = new HashMap<>();
        cur.put("getCallerSubject", alice);
        Current current = fake(Current.class, cur);

        assertFalse(d.establishPrivileges(current, access(new String[0], null)));
        assertFalse(d.establishPrivileges(current, access(new String[] { "Exact" }, null)));
        assertTrue(d.establishPrivileges(current, access(new String[] { "Exact", "Admin" }, null)));
        assertEquals(null, cur.get("assert__2.arg"));

        assertTrue(d.establishPrivileges(current, access(new String[] { "Admin" }, "Auditor")));
        Subject runas = (Subject) cur.get("assert__2.arg");
        assertTrue(runas != alice && runas.getPrincipals().equals(alice.getPrincipals()));
        assertTrue(runas.getPublicCredentials().contains(new RolePermission("Auditor")));
        // the run-as subject carries a clone of the caller's authentication context, not the context itself
        Set<AuthenticationContext> ctxs = runas.getPrivateCredentials(AuthenticationContext.class);
        assertEquals(1, ctxs.size());
        assertTrue(ctxs.iterator().next() != alice.getPrivateCredentials(AuthenticationContext.class).iterator().next());
        assertTrue(d.isCallerInRole(runas, "Admin"));

        assertTrue(d.establishPrivileges(current, access(new String[] { "Admin" }, "Batch")));
        assertEquals(batch, cur.get("assert__2.arg"));
        assertEquals("batchuser", ids.get("getRunAsIdentity.arg"));
        assertThrows(org.omg.CORBA.NO_PERMISSION.class, () -> d.establishPrivileges(current, access(new String[] { "Admin" }, "Nobody")));

        AuthorizationDomainImpl open = domain(ROLEMAP, new HashMap<>(), new HashMap<>());
        assertTrue(open.establishPrivileges(current, access(null, null)));
    }

    @Test
    void refusesBadRolemaps() {
        Exception e = assertThrows(IllegalArgumentException.class, () -> domain("Admin {\n  group=a, group=b\n}\n", new HashMap<>(), new HashMap<>()));
        assertTrue(e.getMessage().contains("corp.rolemap:2: Multiple values a,b are not allowed for group"), e.getMessage());
        e = assertThrows(IllegalArgumentException.class, () -> domain("Admin {\n  *cn=x, cn!=x\n}\n", new HashMap<>(), new HashMap<>()));
        assertTrue(e.getMessage().contains("cn=x contradicts cn!=x"), e.getMessage());
        e = assertThrows(IllegalArgumentException.class, () -> domain("Admin {\n  cn\n", new HashMap<>(), new HashMap<>()));
        assertTrue(e.getMessage().contains("expecting attribute=value, got cn"), e.getMessage());
        e = assertThrows(IllegalArgumentException.class, () -> domain("Admin\n", new HashMap<>(), new HashMap<>()));
        assertTrue(e.getMessage().contains("expecting <role> {"), e.getMessage());
    }
}
