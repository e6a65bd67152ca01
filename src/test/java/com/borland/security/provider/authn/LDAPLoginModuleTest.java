package com.borland.security.provider.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.provider.DNPrincipal;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.RolePermission;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LDAPLoginModuleTest {
    static InMemoryDirectoryServer ldap;
    @TempDir
    static Path dir;

    @BeforeAll
    static void startLdap() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        cfg.setSchema(null);
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        ldap = new InMemoryDirectoryServer(cfg);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice", "cn: Alice Doe",
                "sn: Doe", "mail: alice@example.com", "userPassword: alicepw", "role: teller", "role: auditor");
        ldap.add("dn: cn=admins,dc=example,dc=com", "objectClass: groupOfNames", "cn: admins", "member: uid=alice,ou=people,dc=example,dc=com");
        ldap.add("dn: cn=others,dc=example,dc=com", "objectClass: groupOfNames", "cn: others", "member: uid=bob,ou=people,dc=example,dc=com");
        ldap.startListening();
    }

    @AfterAll
    static void stopLdap() {
        ldap.shutDown(true);
    }

    @Test
    void searchesBindsAndTurnsRolesIntoPermissions() throws Exception {
        Configuration config = new Configuration(Files.writeString(dir.resolve("jaas.conf"), "Directory {\n"
                + " com.borland.security.provider.authn.LDAPLoginModule required initialcontextfactory=com.sun.jndi.ldap.LdapCtxFactory\n"
                + "  providerurl=\"ldap://127.0.0.1:" + ldap.getListenPort() + "\" searchbase=\"dc=example,dc=com\"\n"
                + "  usernameattribute=uid userattributes=\"mail,role\" query.1=\"group=(member={0})\";\n};\n").toString());

        Subject s = JdbcLoginModulesTest.login(config, "Directory", "alice", "alicepw");
        DNPrincipal p = (DNPrincipal) s.getPrincipals().iterator().next();
        assertEquals("Alice Doe", p.getAsMap().get("cn"));
        assertEquals("alice", p.getAsMap().get("uid"));
        assertEquals("Directory", p.getTarget().getName());
        assertEquals(Set.of(new RolePermission("teller"), new RolePermission("auditor")), s.getPublicCredentials(RolePermission.class));
        Privileges privs = s.getPublicCredentials(Privileges.class).iterator().next();
        assertEquals("alice@example.com", privs.getAttributes().get("mail"));
        assertEquals(Set.of("admins"), privs.getAttributes().get("group"));
        assertTrue(!privs.getAttributes().containsKey("role"));

        assertThrows(LoginException.class, () -> JdbcLoginModulesTest.login(config, "Directory", "alice", "wrong"));
        assertThrows(LoginException.class, () -> JdbcLoginModulesTest.login(config, "Directory", "bob", "bobpw"));
    }
}
