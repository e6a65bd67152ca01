package com.sellevia.flexlm.lictext;

import static org.junit.jupiter.api.Assertions.*;

import com.borland.sanctuary.el.flexlm.FlexlmVendorInfo;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmLicenseElementException;
import com.sellevia.flexlm.FlexlmListException;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseGroupTest {

    @TempDir
    Path dir;

    /** LicenseGroup reads a licence file with the tree's vendor info (blank keys). */
    @Test
    void readsServersAndLeavesOutFeaturesThatDoNotAuthenticate() throws Exception {
        Files.writeString(dir.resolve("a.lic"),
            "SERVER alpha ANY 27001\nSERVER beta 0123abcd\nVENDOR borland\n# comment\n"
            + "FEATURE prod_ent borland 1.0 permanent uncounted \\\n  SIGN=\"0ABC\"\n"
            + "INCREMENT prod_pro borland 2.5 01-jan-2030 5 SIGN=12\n"
            + "UPGRADE prod_ent borland 1.0 2.0 permanent 3 SIGN=34\n"
            + "PACKAGE suite borland 1.0 SIGN=56 COMPONENTS=\"a b:2.0\"\n"
            + "SERVER gamma\n");
        Files.writeString(dir.resolve("b.lic"), "USE_SERVER\nSERVER delta ANY\n");
        Files.writeString(dir.resolve("ignored.txt"), "SERVER nope ANY 1\n");

        LicenseGroup g = new LicenseGroup(dir.toString(), new FlexlmVendorInfo());

        assertArrayEquals(new String[] {"27001@alpha,@beta", "@delta"}, g.getServers());
        assertNull(g.getFeaturesAvailable());
        assertEquals(2, g.getLicenseCertificates().length);
        LinkedList ex = g.getElementExceptions();
        assertEquals(5, ex.size(), ex.toString());
        int unsigned = 0;
        for (Iterator i = ex.iterator(); i.hasNext();) {
            FlexlmException e = (FlexlmException) i.next();
            assertTrue(e instanceof FlexlmLicenseElementException, e.toString());
            if (e.getMajor() == -8) unsigned++;
            else assertEquals(-508, e.getMajor(), e.toString()); // SERVER line without host id
        }
        assertEquals(4, unsigned);
    }

    @Test
    void noFeaturesAndNoServersIsAListOfTheErrors() {
        FlexlmListException e = assertThrows(FlexlmListException.class, () ->
            new LicenseGroup(new StringReader("FEATURE f borland 1.0 permanent 1 SIGN=1\nSERVER s ANY port\n"),
                new FlexlmVendorInfo()));
        assertEquals(-513, e.getMajor());
        assertEquals(2, e.getExceptions().length);
        assertEquals(-500, e.getExceptions()[0].getMajor()); // bad port
        FlexlmListException missing = assertThrows(FlexlmListException.class, () ->
            new LicenseGroup(new File(dir.toFile(), "none.lic").getPath(), new FlexlmVendorInfo()));
        assertEquals(-1, missing.getExceptions()[0].getMajor());
    }

    @Test
    void versionsParseAndCompare() throws Exception {
        assertTrue(new FlexlmVersion("1.3").compareTo(new FlexlmVersion("1.25")) > 0);
        assertTrue(new FlexlmVersion("2").compareTo(new FlexlmVersion("10.0")) < 0);
        assertTrue(new FlexlmVersion("1.50").equals(new FlexlmVersion("1.5")));
        assertEquals(3000, new FlexlmVersion("0.3").getCryptFraction());
        assertEquals(0, new FlexlmVersion("anyver").compareTo(new FlexlmVersion("9.9")));
        assertEquals(-77, assertThrows(FlexlmException.class, () -> new FlexlmVersion("1.2.3")).getMajor());
        assertEquals(-77, assertThrows(FlexlmException.class, () -> new FlexlmVersion("x.1")).getMajor());
    }
}
