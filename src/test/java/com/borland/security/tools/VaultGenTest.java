package com.borland.security.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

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
