package com.borland.security.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.core.SecurityServiceTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** VaultGen started as its README command starts it */
class VaultGenTest {
    static String[] run(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = VaultGen.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] { String.valueOf(p.waitFor()), out };
    }

    /**
     * the README command: the security service's initializer in the project's ORB. A user name and password
     * (when given) are typed at their prompts: the console handler reads each line from a fresh reader of
     * stdin, so the password may only arrive after its prompt; otherwise input goes to stdin at once.
     */
    static String[] vaultgen(String input, String password, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"),
                "-Dorg.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB",
                "-Dorg.omg.CORBA.ORBSingletonClass=com.mivotro.vbroker.orb.ORBSingleton",
                "-Dorg.omg.PortableInterceptor.ORBInitializerClass.com.borland.security.core.Init", VaultGen.class.getName()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes());
        p.getOutputStream().flush();
        StringBuilder out = new StringBuilder();
        if (password != null) {
            for (int c; out.indexOf("Password:") < 0 && (c = p.getInputStream().read()) >= 0; )
                out.append((char) c);
            p.getOutputStream().write((password + "\n").getBytes());
        }
        p.getOutputStream().close();
        out.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return new String[] { String.valueOf(p.waitFor()), out.toString() };
    }

    @Test
    void commandsOnADatabaseRealmKeepTheirVault(@TempDir Path dir) throws Exception {
        String config = SecurityServiceTest.realm(dir);
        Path vault = dir.resolve("vault");
        String[] opts = { "-config", config, "-vault", vault.toString() };
        String[] r = vaultgen("alice\n", "alicepw", opts[0], opts[1], opts[2], opts[3], "login", "Sec");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("Logged into realm Sec"), r[1]);
        r = vaultgen("bob\n", "bobpw", opts[0], opts[1], opts[2], opts[3], "runas", "admin", "Sec");
        assertTrue(r[1].contains("Added runas alias admin"), r[1]);
        byte[] written = Files.readAllBytes(vault);
        r = vaultgen("alice\n", "wrong", opts[0], opts[1], opts[2], opts[3], "login", "Sec");
        assertEquals("1", r[0], r[1]);
        assertTrue(r[1].contains("Login failed"), r[1]);
        assertTrue(java.util.Arrays.equals(written, Files.readAllBytes(vault)));

        // the vault reads back
        r = vaultgen("realms\nmechanisms\naliases\nidentities\nremovealias admin\naliases\nlogout Sec\nidentities\nquit\n", null,
                opts[0], opts[1], opts[2], opts[3], "-interactive");
        assertEquals("0", r[0], r[1]);
        String out = r[1];
        assertTrue(out.contains("- Sec"), out);
        assertTrue(out.contains("GSSUP"), out);
        assertTrue(out.contains("- admin is mapped to bob@Sec"), out);
        assertTrue(out.contains("] alice@Sec"), out);
        assertTrue(out.contains("Removed runas alias admin"), out);
        assertTrue(out.indexOf("There are no aliases configured.") > out.indexOf("Removed runas alias"), out);
        assertTrue(out.contains("There are no identities configured"), out);
        r = vaultgen("", null, opts[0], opts[1], opts[2], opts[3], "aliases");
        assertTrue(r[1].contains("There are no aliases configured."), r[1]);
    }

    @Test
    void badCommandLinesExitWithStatusOne() throws Exception {
        String[] r = run("-vault", "v", "realms");
        assertEquals("1", r[0]);
        assertTrue(r[1].contains("Missing required option -config"), r[1]);
        r = run("-config", "jaas.conf", "realms");
        assertEquals("1", r[0]);
        assertTrue(r[1].contains("Missing required option -vault"), r[1]);
        r = run("-config", "-vault", "v");
        assertEquals("1", r[0]);
        assertTrue(r[1].contains("Expecting config file name, found : -vault"), r[1]);
        r = run("-config", "jaas.conf", "-vault", "v");
        assertEquals("1", r[0]);
        assertTrue(r[1].contains("No command"), r[1]);
        r = run("-verbose");
        assertEquals("1", r[0]);
        assertTrue(r[1].contains("Unrecognized option: -verbose"), r[1]);
        r = run("-help");
        assertEquals("0", r[0]);
        assertTrue(r[1].contains("runas <alias> <realm>"), r[1]);
    }
}
