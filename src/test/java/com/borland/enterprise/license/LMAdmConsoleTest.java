package com.borland.enterprise.license;

import static org.junit.jupiter.api.Assertions.*;

import com.borland.sanctuary.lm.mgr.SlipManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.RegistrationServer;

/** Runs the console tool as users do: its own JVM, the menu answered on standard input. */
class LMAdmConsoleTest {
    @TempDir File tmp;

    private String run(File licDir, String input, int proxyPort, String... args) throws Exception {
        List cmd = new ArrayList(Arrays.asList(new String[] {
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
            "-Dborland.enterprise.licenseDir=" + licDir, "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + proxyPort,
            "com.borland.enterprise.license.LMAdm"}));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        in.write(input.getBytes());
        in.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream from = p.getInputStream();
        for (int c; (c = from.read()) != -1; ) out.write(c);
        assertEquals(0, p.waitFor());
        return out.toString();
    }

    private File root(String name) throws Exception {
        File r = new File(tmp, name);
        new File(r, "license").mkdirs();
        new File(r, "bin").mkdirs();
        new File(r, "var").mkdirs();
        Files.write(new File(r, "license/privacy.html").toPath(), "<html/>".getBytes());
        Files.write(new File(r, "bin/lmadm.config").toPath(), new byte[0]);
        Files.write(new File(r, "var/license.ini").toPath(), "LICENSE_MODE=NODE\n".getBytes());
        return r;
    }

    @Test
    void consoleMenuDoesEachJob() throws Exception {
        File src = root("src"), dest = root("dest"), lic = new File(src, "var");
        Files.write(new File(dest, "var/borland.lic").toPath(), "old".getBytes());
        RegistrationServer server = new RegistrationServer(0);
        String out;
        try {
            out = run(lic, "2\n\n3\n\n4\n\n5\n\n1\n\n"
                    + "6\n" + tmp + "/nowhere\n" + "\n" + src + "\n" + "\n\n" + dest + "\n0\n\n"   // Enter: this installation
                    + "7\n\n8\n"
                    + "0\nABCD-EFGHJK-MNPQRS-TUVW\nABC-DEF\n", server.getPort(), "-i", "console");
        } finally {
            server.stop();
        }
        SlipManager store = new SlipManager(lic, new File(lic, "license"), new File(lic, "license"), 5);
        store.load();                                                        // the saved borland.lic loads again
        String sid = String.valueOf(store.getSessionId());
        assertTrue(out.indexOf("Installed licenses") > 0, out);
        assertTrue(out.indexOf("The account name is not available: No license is installed") > 0, out);
        assertTrue(out.indexOf("key " + sid + " ") > 0, out);                // web and offline instructions
        assertEquals(2, out.split("Not a valid installation").length - 1, out);
        assertTrue(out.indexOf("already has a license file") > 0, out);
        assertTrue(out.indexOf("The license was migrated") > 0, out);
        assertArrayEquals(Files.readAllBytes(new File(lic, "borland.lic").toPath()),
                Files.readAllBytes(new File(dest, "var/borland.lic").toPath()));
        assertTrue(out.indexOf("Check-in failed: No license is installed") > 0, out);   // behind the licence check
        assertTrue(out.indexOf("Invalid serial number or key") > 0, out);    // menu 0 refuses the serial
        assertEquals(0, server.requests.size());
    }

    @Test
    void optionsAndExit() throws Exception {
        File lic = new File(root("r"), "var");
        assertTrue(run(lic, "", 1, "-i", "tty").indexOf("lmadm [-i console|gui] [-r info|reg]") >= 0);
        String out = run(lic, "9\n", 1, "-r", "info", "-i", "console");
        assertTrue(out.indexOf("[9] Exit") > 0, out);
        out = run(lic, "6\n" + tmp + "/nope\n", 1, "-i", "console");   // the end of input ends the tool
        assertTrue(out.indexOf("Not a valid installation") > 0, out);
    }
}
