package com.borland.sanctuary.lm.wizard;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.enterprise.license.LMAdm;

/**
 * LMAdm -i gui: with a display the mode chooses the window that opens; without one the Swing tools
 * can't open and LMAdm falls back to the console tool.
 */
class LMAdmGuiFallbackTest {
    @TempDir
    File dir;

    String run(String mode) throws Exception {
        return run(LMAdm.class.getName(), "true", mode);
    }

    String run(String main, String headless, String mode) throws Exception {
        Files.write(new File(dir, "license.ini").toPath(), "LICENSE_MODE=NODE\n".getBytes());
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=" + headless,
                "-Dborland.enterprise.licenseDir=" + dir, main, "-i", "gui", "-r", mode)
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
    }

    /** In the child JVM: starts LMAdm, prints the class of each dialog that shows, and ends. */
    public static void main(String[] args) throws Exception {
        new Thread(() -> LMAdm.main(args)).start();
        for (int i = 0; i < 300; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof java.awt.Dialog && w.isShowing()) {
                    System.out.println("window " + w.getClass().getName());
                    System.exit(0);
                }
            }
            Thread.sleep(100);
        }
        System.exit(0);
    }

    @Test
    void infoOpensTheEditorAndRegOpensTheWizard() throws Exception {
        SwingDriver.assumeDisplay();
        assertTrue(run(LMAdmGuiFallbackTest.class.getName(), "false", "info").contains("window " + InfoEditor.class.getName()));
        assertTrue(run(LMAdmGuiFallbackTest.class.getName(), "false", "reg").contains("window " + com.borland.sanctuary.lm.sui.wizard.WizardDialog.class.getName()));
    }
}
