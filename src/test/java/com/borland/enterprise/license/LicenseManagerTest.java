package com.borland.enterprise.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseManagerTest {
    static final String DIR = "borland.enterprise.licenseDir";

    @TempDir File dir;

    @AfterEach
    void clear() {
        System.clearProperty(DIR);
    }

    private static int type(Executable call) {
        return assertThrows(LicenseException.class, call::run).getInfoType();
    }

    interface Executable { void run() throws Exception; }

    @Test
    void unlicensedStoreAnswersWithTheLicenseExceptionTypes() throws Exception {
        assertEquals(20, type(() -> LicenseManager.isProductLicensed(5006)));      // no licence dir set
        System.setProperty(DIR, dir.getPath());
        assertEquals(23, type(() -> LicenseManager.isProductLicensed(5006)));      // no license.ini
        Files.write(new File(dir, "license.ini").toPath(), "LICENSE_MODE=NODE\n".getBytes());
        assertEquals(6, type(() -> LicenseManager.isProductLicensed(5006)));       // no licence in the store
        assertEquals(6, type(() -> LicenseManager.isFeatureEnabled(5006, 36, null)));
        assertEquals(6, type(() -> LicenseManager.getFeatureData(5006, 37, null)));
        assertEquals(6, type(() -> LicenseManager.getLicenseInfo(5006)));
        assertEquals(28, type(() -> LicenseHandlerFactory.getLicenseHandler(1234)));
    }

    @Test
    void userModeKeepsTheStoreInTheUsersHome() throws Exception {
        String home = System.getProperty("user.home");
        File lic = new File(dir, "lic"), userHome = new File(dir, "home");
        lic.mkdirs();
        Files.write(new File(lic, "license.ini").toPath(), "LICENSE_MODE=USER\n".getBytes());
        System.setProperty(DIR, lic.getPath());
        System.setProperty("user.home", userHome.getPath());
        try {
            int sid = com.borland.enterprise.license.bes.LicenseHandlerImpl.getSanctuary().getSessionId();
            assertTrue(new File(userHome, ".borland/borland.lic").isFile());
            assertFalse(new File(lic, "borland.lic").exists());
            assertEquals(sid, com.borland.enterprise.license.bes.LicenseHandlerImpl.getSanctuary().getSessionId());
            assertEquals(6, type(() -> LicenseManager.isProductLicensed(5006)));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    void janevaHandlerReadsSlipsFromTheLicenceDir() throws Exception {
        Files.write(new File(dir, "a.slip").toPath(), new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 7});
        Files.write(new File(dir, "b.txt").toPath(), "----\n%00%01\n----\n".getBytes());
        System.setProperty(DIR, dir.getPath());
        LicenseHandler janeva = LicenseHandlerFactory.getLicenseHandler(5500);
        LicenseException e = assertThrows(LicenseException.class, () -> janeva.isFeatureLicensed(0, null));
        assertEquals(com.borland.enterprise.license.janeva.LicenseException.MISSING_LICENSE_FILE, e.getMessage());
    }
}
