package com.borland.sanctuary.lm.mgr;

import static org.junit.jupiter.api.Assertions.*;

import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.lm.util.ExpressionEvaluator;
import com.borland.sanctuary.util.HostIdCollector;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.RegistrationServer;

class SlipManagerTest {
    static final String BAD_SERIAL = "ABCD-EFGHJK-MNPQRS-TUVW", BAD_KEY = "ABC-DEF";

    @TempDir File dir;

    private SlipManager store(int lockType) throws Exception {
        SlipManager m = new SlipManager(dir, dir, dir, lockType);
        m.load();
        return m;
    }

    @Test
    void serialWithFailedCheckIsRefusedAndStoreKeepsUserAndSession() throws Exception {
        SlipManager m = store(5);
        assertNull(m.putSerial(BAD_SERIAL, BAD_KEY));
        assertNull(m.putSerial("not a serial", "x"));
        assertEquals(Res.invalidSerialNumber,
                m.registerLocal(BAD_SERIAL, BAD_KEY, "ann", "acme", "", null, null, null, null));
        assertEquals(0, m.getSerialSet().length);

        m.setUserInfo(new UserInfo("Ann", "Lee", "Acme"));
        int session = m.getSessionId();
        m.synch();
        assertTrue(new File(dir, "borland.lic").isFile());

        SlipManager again = store(5);
        assertEquals(session, again.getSessionId());
        assertEquals("Ann", again.getUserInfo().getFirstName());
        assertEquals("Acme", again.getUserInfo().getCompany());
        assertEquals(0, again.getProductInfoSet().length);
    }

    @Test
    void registrationExchangeIsRefusedByTheServer() throws Exception {
        RegistrationServer server = new RegistrationServer(0);
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            // behind the serial check: the request goes out as registerRemote builds it
            String answer = store(5).registerRemote(BAD_SERIAL, BAD_KEY, "ann", "acme", "", null, null, null, null, 4711);
            assertEquals(1, server.requests.size());
            java.util.Properties req = (java.util.Properties) server.requests.get(0);
            assertEquals(BAD_SERIAL, req.getProperty("serialnumber(0)"));
            assertEquals("4711", req.getProperty("sessionlock"));
            assertEquals("registerexisting", req.getProperty("action"));
            assertEquals("ann", req.getProperty("username"));
            assertTrue(answer.indexOf("11") >= 0, answer);
            assertEquals(-1, answer.indexOf('%'));
        } finally {
            server.stop();
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    @Test
    void unsignedOrTamperedSlipsAreRefused() throws Exception {
        SlipManager m = store(5);
        SignedSlip unsigned = new SignedSlip();
        unsigned.setProperty("licensed.serialno", BAD_SERIAL);
        SanctException e = assertThrows(SanctException.class, () -> m.importSlip(unsigned));
        assertEquals(Res.wrongLicense, e.getMessage());

        File slip = new File(dir, "x.slip");
        Files.write(slip.toPath(), new byte[] {0, 0, 0, 1, 0, 0, 0, 2, 'a', 'b'});
        e = assertThrows(SanctException.class, () -> m.importSlip(slip, false));
        assertEquals(MessageFormat.format(Res.corruptedKeyFile, new Object[] {slip.getAbsolutePath()}), e.getMessage());

        File text = new File(dir, "reg1.txt");
        Files.write(text.toPath(), "-----\n%00%00%00%07%00%00%00%01z\n-----\n".getBytes());
        e = assertThrows(SanctException.class, () -> m.importSlip(text, false));
        assertEquals(Res.corruptedKey, e.getMessage());

        // the same files in the default dir are tried at load and leave the store empty
        SlipManager again = store(5);
        assertEquals(0, again.getProductInfoSet().length);
    }

    @Test
    void nodeLockThroughHostIdsFallsBackWithoutMisclib() throws Exception {
        assertThrows(SlipException.class, () -> HostIdCollector.getHostIds(new File(dir, "missing")));
        assertEquals(0, HostIdCollector.getHostIds(dir).length);
        SlipManager m = store(2);
        int session = m.getSessionId();
        m.synch();
        assertEquals(session, store(2).getSessionId());
        assertTrue(m.isNodeLocked());
    }

    @Test
    void replaceExpressionComparesBothProducts() {
        TreeMap std = new TreeMap(), oldStd = new TreeMap(), cust = new TreeMap();
        std.put("productid", "5006");
        oldStd.put("productid", "5006");
        cust.put("pver", "7");
        OrderedProductInfo newer = new OrderedProductInfo(std, cust), older = new OrderedProductInfo(oldStd, new TreeMap());
        assertEquals(Boolean.TRUE, new ExpressionEvaluator(newer, older, "new.pver > 5 && new.productid == old.productid").evaluate());
        assertEquals(Boolean.FALSE, new ExpressionEvaluator(newer, older, "!(new.pver >= '7')").evaluate());
        assertNull(new ExpressionEvaluator(newer, older, "new.pver +").evaluate());
    }
}
