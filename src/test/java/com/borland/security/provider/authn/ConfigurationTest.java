package com.borland.security.provider.authn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {
    @TempDir
    Path dir;

    String main(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Configuration.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    Path write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text);
    }

    @Test
    void prettyPrintsRealmsWithCommentsAndProperties() throws Exception {
        Path f = write("jaas.conf", "// realms\n/* block */\nServerRealm {\n"
                + " com.borland.security.spi.MechanismConfigurator required mechanism=GSSUP adapter=anonymous;\n"
                + " com.borland.security.provider.authn.BasicLoginModule requisite URL=\"jdbc:postgresql://127.0.0.1/${cfgtest.db}\" Debug=false;\n};\n"
                + "Dir { com.borland.security.provider.authn.LDAPLoginModule sufficient where='${jaas.config.path}'; };\n");
        System.setProperty("cfgtest.db", "users");
        String out = main(f.toString());
        assertTrue(out.contains(" Realm ServerRealm\n\t Module name com.borland.security.provider.authn.BasicLoginModule\n\t Flag LoginModuleControlFlag: requisite\n"), out);
        assertTrue(out.contains("url=jdbc:postgresql://127.0.0.1/users"), out);
        assertTrue(out.contains("debug=false"), out);
        assertTrue(out.contains("MechanismName =GSSUP\nAdapterName =anonymous"), out);
        assertTrue(out.contains("where=" + dir.toFile().getCanonicalPath()), out);
        assertTrue(out.contains(" Realm Dir\n") && out.contains("AdapterName =DN"), out);
        assertTrue(!out.contains("MechanismConfigurator"), out);
    }

    @Test
    void migratesSystemEntryIntoRealms() throws Exception {
        Path props = write("vb.properties", "vbroker.security.disable=false\n");
        Path conf = write("old.conf", "Client { com.borland.security.provider.authn.ClientSideDataCollection required realm=Corp; };\n"
                + "System {\n com.borland.security.provider.authn.ClientSideDataCollection required realm=Corp;\n"
                + " com.borland.security.provider.authn.BasicLoginModule required realm=Local LoginUserID=u;\n"
                + " com.borland.security.provider.authn.LDAPLoginModule optional realm=Known;\n};\n"
                + "Known { com.borland.security.provider.authn.LDAPLoginModule required providerurl=\"ldap://127.0.0.1\"; };\n");
        System.setProperty("migrate", "x");
        try {
            assertTrue(main(props.toString(), conf.toString()).contains("Migration complete"));
        } finally {
            System.clearProperty("migrate");
        }
        assertTrue(Files.readString(props).endsWith("vbroker.security.login.realms=GSSUP#Corp,Local,Known" + System.lineSeparator()));
        Configuration c = new Configuration(conf.toString());
        assertEquals(2, c.getAllAppNames().size());
        assertEquals("u", c.getAppConfigurationEntry("Local")[0].getOptions().get("loginuserid"));
        assertEquals(null, c.getAppConfigurationEntry("Local")[0].getOptions().get("realm"));
    }

    @Test
    void refusesBadFiles() throws Exception {
        IOException e = assertThrows(IOException.class, () -> new Configuration(write("a.conf", "R { m required x=1 };\n").toString()));
        assertTrue(e.getMessage().contains(":1: Expecting option identifier or ';', got }"), e.getMessage());
        e = assertThrows(IOException.class, () -> new Configuration(write("b.conf", "R { m always; };\n").toString()));
        assertTrue(e.getMessage().contains("but found always"), e.getMessage());
        e = assertThrows(IOException.class, () -> new Configuration(write("c.conf",
                "R { com.borland.security.spi.MechanismConfigurator required mechanism=GSSUP; };\n").toString()));
        assertTrue(e.getMessage().contains("has no configured LoginModules"), e.getMessage());
        assertThrows(java.io.FileNotFoundException.class, () -> new Configuration(""));
    }
}
