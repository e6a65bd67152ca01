package com.mivotro.vbroker.orb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivotro.vbroker.CONV_FRAME.CodeSetComponent;
import com.mivotro.vbroker.CONV_FRAME.CodeSetComponentInfo;
import com.mivotro.vbroker.CONV_FRAME.CodeSetsComponentImpl;
import com.mivotro.vbroker.GIOP.ObjectKeyImpl;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.IOP.TaggedComponent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintIORTest {

    /** Runs printIOR the way the README starts it; returns exit code, stdout, stderr. */
    static String[] run(String stdin, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"),
            "-Dorg.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB",
            "-Dorg.omg.CORBA.ORBSingletonClass=com.mivotro.vbroker.orb.ORBSingleton",
            "com.mivotro.vbroker.orb.PrintIOR"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).start();
        p.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] { String.valueOf(p.waitFor()), out, err };
    }

    static String makeIOR() {
        ORB orb = (ORB) org.omg.CORBA.ORB.init(new String[0], null);
        ComponentValue codeSets = new CodeSetsComponentImpl(orb, new CodeSetComponentInfo(
            new CodeSetComponent(0x05010001, new int[] { 0x00010001 }), new CodeSetComponent(0x00010109, new int[0])));
        ComponentValue unknown = orb.getEntityRegistry().getComponentFactory(77).create(new TaggedComponent(77, new byte[] { 0, 1 }));
        ProfileImpl profile = new ProfileImpl(orb, "127.0.0.1", 4321, new ComponentValue[] { codeSets, unknown });
        profile.object_key = new ObjectKeyImpl("/demoPOA\0key".getBytes(StandardCharsets.US_ASCII));
        return orb.ior_to_string(new IORValueImpl("IDL:demo/Hello:1.0", new ProfileValue[] { profile }));
    }

    @Test
    void printsIORsFromStringsCorbalocFilesAndStdin(@TempDir Path dir) throws Exception {
        String ior = makeIOR();
        File file = dir.resolve("hello.ior").toFile();
        Files.writeString(file.toPath(), ior + "\n");

        String[] r = run("", ior, "corbaloc:iiop:1.2@127.0.0.1:2809/Name%20Service", file.getPath());
        assertEquals("0", r[0], r[2]);
        String out = r[1];
        assertTrue(out.contains("  Type ID: IDL:demo/Hello:1.0"), out);
        assertTrue(out.contains("    version: 1.2\n    host: 127.0.0.1\n    port: 4321\n"), out);
        assertTrue(out.contains("    Object Key: ObjectKey[/demoPOA\\00key]"), out);
        assertTrue(out.contains("      Code Sets Component: native char codeset:UTF-8 conversion_code_sets: ISO-8859-1,"
            + " native wchar codeset:UTF-16 conversion_code_sets:\n"), out);
        assertTrue(out.contains("      Unknown component. tag=77"), out);
        assertTrue(out.contains("    port: 2809\n    Object Key: ObjectKey[Name Service]\n    Components: 0"), out);
        assertEquals(2, out.split("Type ID: IDL:demo/Hello:1.0", -1).length - 1, out);

        r = run(ior + "\n" + ior, "-");
        assertEquals(2, r[1].split("Interoperable Object Reference:", -1).length - 1, r[1] + r[2]);
    }

    @Test
    void badURLsFlagsAndUsage() throws Exception {
        String[] r = run("", "IOR:00zz", "corbaloc:iiop:127.0.0.1:2809");
        assertEquals("0", r[0]);
        assertTrue(r[2].contains("printIOR: unable to convert object URL to reference: org.omg.CORBA.INV_OBJREF"), r[2]);
        assertTrue(r[2].contains("printIOR: unable to convert object URL to reference: org.omg.CORBA.BAD_PARAM: corbaloc URL without object key"), r[2]);

        for (String[] args : new String[][] { {}, { "-help" } }) {
            r = run("", args);
            assertEquals("1", r[0]);
            assertTrue(r[2].startsWith("usage: printIOR [flags] [Object URL]*"), r[2]);
        }
        r = run("", "-x");
        assertTrue(r[2].startsWith("Unknown flag \"-x\"!"), r[2]);

        r = run("", "-version");
        assertEquals("1", r[0]);
        assertTrue(r[1].startsWith("ORB: com.mivotro.vbroker.orb.ORB"), r[1]);
    }
}
