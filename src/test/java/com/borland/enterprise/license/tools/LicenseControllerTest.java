package com.borland.enterprise.license.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.borland.enterprise.license.LicenseException;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.RegistrationServer;

class LicenseControllerTest {
    static final String S = "java.lang.String";

    @TempDir File dir;

    @AfterEach
    void clear() {
        System.clearProperty("borland.enterprise.licenseDir");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static Serializable task(String name, String[] types, Serializable[] args) throws LicenseException {
        return LicenseController.action(ToolKits.ACTION_NAME, name, types, args);
    }

    @Test
    void toolKitTasksRunAgainstAStore() throws Exception {
        Files.write(new File(dir, "license.ini").toPath(), "LICENSE_MODE=NODE\n".getBytes());
        System.setProperty("borland.enterprise.licenseDir", dir.getPath());

        String sid = (String) task(ToolKits.TASK_GETSID_STRING, new String[0], new Serializable[0]);
        assertEquals(sid, task(ToolKits.TASK_GETSID_STRING, new String[0], new Serializable[0]));  // kept in borland.lic
        assertTrue(((LicenseMap) task(ToolKits.TASK_GET_LICENSE_MAP, new String[0], new Serializable[0])).isEmpty());
        // the lock mode is read behind the licence check: no licence, no answer
        assertEquals(8, assertThrows(LicenseException.class,
                () -> task(ToolKits.TASK_ISUSERLOCK, new String[0], new Serializable[0])).getInfoType());
        task(ToolKits.TASK_ENABLE, new String[] {S, "java.lang.Boolean"}, new Serializable[] {"ABCD-EFGHJK-MNPQRS-TUVW", Boolean.FALSE});

        LicenseException e = assertThrows(LicenseException.class,
                () -> task(ToolKits.TASK_ACTIVE, new String[] {S}, new Serializable[] {"%00%01%02"}));
        assertEquals(8, e.getInfoType());

        RegistrationServer server = new RegistrationServer(0);
        try {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            String[] types = {S, S, S, S, S, S, S, S, S, "int"};
            Serializable[] args = {"ABCD-EFGHJK-MNPQRS-TUVW", "ABC-DEF", "ann", "ann@example.org", "pw", "", "", "", "",
                    Integer.valueOf(sid)};
            e = assertThrows(LicenseException.class, () -> task(ToolKits.TASK_REGISTER, types, args));
            assertEquals(8, e.getInfoType());
            assertEquals(1, server.requests.size());
            assertTrue(e.getMessage().indexOf("Registration failed") > 0 && e.getMessage().indexOf("11") > 0, e.getMessage());
        } finally {
            server.stop();
        }
    }
}
