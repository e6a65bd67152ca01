package com.borland.sanctuary.lm.wizard;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LMAdm -i gui without a display: the Swing tools can't open, LMAdm falls back to the console tool. */
class LMAdmGuiFallbackTest {
    @TempDir
    File dir;

    String run(String mode) throws Exception {
        Files.write(new File(dir, "license.ini").toPath(), "LICENSE_MODE=NODE\n".getBytes());
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-Dborland.enterprise.licenseDir=" + dir, "com.borland.enterprise.license.LMAdm", "-i", "gui", "-r", mode)
                .redirectErrorStream(true).start();
        p.getOutputStream().write("9\n".getBytes());
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream from = p.getInputStream();
        for (int c; (c = from.read()) != -1; )
            out.write(c);
        assertEquals(0, p.waitFor());
        return out.toString();
    }

    @Test
    void wizardAndEditorFallBackToTheConsoleTool() throws Exception {
        assertTrue(run("reg").contains("License Manager"));
        assertTrue(run("info").contains("License Manager"));
    }
}
