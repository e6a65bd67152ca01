package com.borland.enterprise.license.bes;

import static org.junit.jupiter.api.Assertions.*;

import com.borland.enterprise.license.LicenseEvent;
import com.borland.enterprise.license.LicenseException;
import com.borland.enterprise.license.LicenseListener;
import com.borland.enterprise.license.util.Notifier;
import com.borland.sanctuary.c4.EventHandler;
import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.ServerHeartbeat;
import com.borland.sanctuary.lm.mgr.OrderedProductInfo;
import com.borland.sanctuary.lm.mgr.SlipManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.LicenseServer;
import standin.VendorDaemon;

/**
 * Network licences: SlipManager.createLicense through el.LicenseFactory to the
 * licence server stand-ins (which always refuse), and the bes handler's answers.
 */
class NetworkLicenseTest {

    @TempDir
    Path dir;

    final List events = Collections.synchronizedList(new ArrayList());

    /** Records the events that lm.mgr.ElHandler hands on. */
    final EventHandler recorder = new EventHandler() {
        public int handleEvent(int event, NetworkedLicense lic, ServerHeartbeat hb, int rc) {
            events.add(Integer.valueOf(event));
            return rc;
        }
    };

    SlipManager manager() throws Exception {
        File d = dir.toFile();
        new File(d, "license").mkdirs();
        return new SlipManager(d, d, new File(d, "license"), 1);
    }

    /** A borrowable (term type 7) product of the licence server at 127.0.0.1:port. */
    static OrderedProductInfo product(String styp, int port, String grace, String interval) {
        TreeMap s = new TreeMap();
        s.put("productid", "5006");
        s.put("productsku", "1");
        s.put("product", "prod");
        s.put("version", "1.0");
        s.put("", "ent");
        s.put("termtype", "7");
        TreeMap c = new TreeMap();
        c.put("styp", styp);
        c.put("ltyp", "0");
        c.put("sip", "127.0.0.1");
        c.put("sprt", Integer.toString(port));
        c.put("rmtm", grace);
        c.put("hbeat", interval);
        return new OrderedProductInfo(s, c) {};
    }

    static int closedPort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static String action(String request) {
        return request.split(",")[7];
    }

    /** Checkout, borrow and check-in reach the stand-in, which refuses. */
    @Test
    void checkoutIsRefusedAndBorrowAndCheckinSendTheirActions() throws Exception {
        LicenseServer server = new LicenseServer(0);
        server.start();
        SlipManager sm = manager();
        OrderedProductInfo p = product("0", server.getPort(), "0", "0");
        sm.finalizeProductInfo(p);
        NetworkedLicense lic = sm.createLicense(p, recorder, false);

        assertEquals(2, lic.checkout());
        assertEquals(2, lic.getErrorCode());
        assertEquals("License not found(2,2)", lic.getErrorMessage());
        assertEquals(2, lic.borrow(60));
        assertEquals(0, lic.checkin());
        server.close();

        List requests = server.requests;
        assertEquals(3, requests.size(), requests.toString());
        String[] checkout = ((String) requests.get(0)).split(",");
        assertEquals("5006", checkout[1]);
        assertEquals(Integer.toString(sm.getSessionId()), checkout[8]);
        assertEquals("prod", checkout[13]);
        assertEquals("ent", checkout[15]);
        assertEquals("100", checkout[7]);
        String[] borrow = ((String) requests.get(1)).split(",");
        assertEquals("110", borrow[7]);
        assertEquals("2", borrow[10]);
        assertEquals("60", borrow[11]);
        assertEquals("113", action((String) requests.get(2)));
        assertEquals(Collections.singletonList(Integer.valueOf(10)), events);
    }

    /** A borrow record edited on disk is read as absent: no borrowed time is left. */
    @Test
    void editedBorrowRecordIsNotHonoured() throws Exception {
        SlipManager sm = manager();
        OrderedProductInfo p = product("0", 0, "0", "0");
        sm.finalizeProductInfo(p);
        p.getBorrower().setSpan(3600000L);
        p.setLastUsed(true);
        sm.storeBorrower(p);
        OrderedProductInfo kept = product("0", 0, "0", "0");
        sm.finalizeProductInfo(kept);
        assertTrue(kept.getBorrowedMillisLeft() > 0);

        File rec = new File(dir.toFile(), "borrow" + p.getBorrower().getLockId() + ".rec");
        byte[] b = Files.readAllBytes(rec.toPath());
        b[8] ^= 1;
        Files.write(rec.toPath(), b);
        OrderedProductInfo edited = product("0", 0, "0", "0");
        sm.finalizeProductInfo(edited);
        assertEquals(0L, edited.getBorrowedMillisLeft());
    }

    /** The heartbeat timer runs the grace period down while the server can't be reached. */
    @Test
    void heartbeatTimerFiresTheGracePeriodEvents() throws Exception {
        SlipManager sm = manager();
        OrderedProductInfo p = product("0", closedPort(), "150", "50");
        sm.finalizeProductInfo(p);
        NetworkedLicense lic = sm.createLicense(p, recorder, true);

        assertEquals(4, lic.checkout());
        assertEquals("Cannot connect to the license server(4,0)", lic.getErrorMessage());
        for (int i = 0; i < 100 && !events.contains(Integer.valueOf(15)); i++) Thread.sleep(20);
        assertEquals(Integer.valueOf(5), events.get(0));
        assertEquals(Integer.valueOf(2), events.get(1));
        assertEquals(Integer.valueOf(15), events.get(events.size() - 1));
        assertEquals(3, Collections.frequency(events, Integer.valueOf(-1)), events.toString());
        assertEquals(0, ((ServerHeartbeat) lic).getGracePeriodLeft());
    }

    static void setStatic(String name, Object value) throws Exception {
        Field f = LicenseHandlerImpl.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Behind the licence check (no store can hold a signed network licence here): the bes
     * handler's checkLicense with a network product, and its events.
     */
    @Test
    void besHandlerGivesItsLicenseExceptionAndEvents() throws Exception {
        LicenseServer server = new LicenseServer(0);
        server.start();
        SlipManager sm = manager();
        LicenseHandlerImpl impl = new LicenseHandlerImpl();
        final List got = Collections.synchronizedList(new ArrayList());
        Notifier notifier = new Notifier();
        notifier.addListener(new LicenseListener() {
            public void handleLicenseEvent(LicenseEvent e) {
                got.add(Integer.valueOf(e.getInfoType()));
            }
        });
        setStatic("slipManager", sm);
        setStatic("handler", new BesEventHandler(sm, impl));
        setStatic("licenseSet", new HashMap());
        setStatic("notifier", notifier);
        setStatic("m_userLock", Boolean.TRUE);
        Method check = LicenseHandlerImpl.class.getDeclaredMethod("checkLicense",
            new Class[] {com.borland.sanctuary.c4.Product.class});
        check.setAccessible(true);

        OrderedProductInfo p = product("0", server.getPort(), "0", "0");
        sm.finalizeProductInfo(p);
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
            () -> check.invoke(impl, new Object[] {p}));
        LicenseException le = (LicenseException) e.getCause();
        assertEquals(26, le.getInfoType());
        assertTrue(le.getMessage().endsWith("License not found(2,2)"), le.getMessage());

        // heartbeats: a refusal is an error event (27), a lost server a warning (17) and,
        // when the grace period is used up with no borrowed time, an error (16)
        OrderedProductInfo refused = product("0", server.getPort(), "1000", "30");
        sm.finalizeProductInfo(refused);
        sm.createLicense(refused, new BesEventHandler(sm, impl), true).checkout();
        OrderedProductInfo lost = product("0", closedPort(), "60", "30");
        sm.finalizeProductInfo(lost);
        sm.createLicense(lost, new BesEventHandler(sm, impl), true).checkout();
        for (int i = 0; i < 150 && !(got.contains(Integer.valueOf(27)) && got.contains(Integer.valueOf(16))); i++) Thread.sleep(20);
        server.close();
        assertTrue(got.contains(Integer.valueOf(27)), got.toString());
        assertTrue(got.contains(Integer.valueOf(17)), got.toString());
        assertTrue(got.contains(Integer.valueOf(16)), got.toString());
    }

    /** A license.dat in the default dir switches the product to the licence file. */
    @Test
    void licenseFileInTheDefaultDirIsReadAndRefused() throws Exception {
        SlipManager sm = manager();
        Files.writeString(dir.resolve("license/license.dat"),
            "FEATURE prod_1 borland 1.0 permanent uncounted SIGN=0123\n");
        OrderedProductInfo p = product("0", 0, "0", "0");
        sm.finalizeProductInfo(p);
        assertEquals(1, p.getLserverType());
        assertEquals(dir.resolve("license/license.dat").toString(), p.getCustomAttributeValue("flex_filepath"));

        NetworkedLicense lic = sm.createLicense(p, recorder, false);
        assertEquals(1, lic.checkout());
        assertTrue(lic.getErrorMessage().endsWith("(-8,4030)"), lic.getErrorMessage());
        assertFalse(lic.getErrorMessage().startsWith("null"), lic.getErrorMessage());
    }

    /** port@host: the vendor daemon stand-in refuses; an unreachable one can't be connected. */
    @Test
    void portAtHostIsAskedAndRefused() throws Exception {
        VendorDaemon daemon = new VendorDaemon(0);
        daemon.start();
        SlipManager sm = manager();
        NetworkedLicense lic = sm.createLicense(product("1", daemon.getPort(), "0", "0"), recorder, false);
        assertEquals(2, lic.checkout());
        assertTrue(lic.getErrorMessage().endsWith("(-5,0)"), lic.getErrorMessage());
        daemon.close();
        assertTrue(((String) daemon.requests.get(0)).startsWith("CHECKOUT prod_ent 1.0 1 "), daemon.requests.toString());

        lic = sm.createLicense(product("1", closedPort(), "0", "0"), recorder, false);
        assertEquals(4, lic.checkout());
        assertTrue(lic.getErrorMessage().endsWith("(-15,4064)"), lic.getErrorMessage());
    }
}
