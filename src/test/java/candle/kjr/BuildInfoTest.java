package candle.kjr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class BuildInfoTest {

    static String run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            BuildInfo.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void printsBuildInformationAndEachAnswer() {
        String all = run();
        assertTrue(all.contains("Product:\t" + BuildInfo.getProduct() + " 6.2.1.0"), all);
        assertTrue(all.contains("CMVC Release:\ttms621"), all);
        assertTrue(all.contains("Build ID:\t9240a"), all);
        assertEquals("tms621", run("rls").trim());
        assertEquals("", run("fixpack").trim());
        String props = run("properties");
        assertTrue(props.contains("buildinfo.id.julian    =240"), props);
        assertTrue(props.contains("buildinfo.id.pfx       =d"), props);
        assertTrue(props.contains("buildinfo.fixpack.text =\n") || props.contains("buildinfo.fixpack.text =" + System.lineSeparator()), props);
    }
}
