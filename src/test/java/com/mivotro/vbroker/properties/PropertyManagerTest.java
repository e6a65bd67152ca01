package com.mivotro.vbroker.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class PropertyManagerTest {

    public static class Observer {
        final List<String> calls = new ArrayList<>();

        public void setIor(String ior) {
            calls.add("ior " + ior);
        }

        public void setConnectionSize(int size) {
            calls.add("size " + size);
        }
    }

    @Test
    void observersAreToldThroughTheSetterOfTheLastPart() {
        PropertyManager pm = new PropertyManager();
        pm.setProperty("demo.root", "/given");
        pm.addProperties(PropertyManagerTest.class, "demo.properties");
        assertEquals("/given", pm.getString("demo.root"));
        assertEquals(4, pm.getInt("demo.connectionSize"));
        assertEquals(List.of("demo.connectionSize", "demo.root"), sorted(Collections.list(pm.propertyNames("demo."))));

        Observer o = new Observer();
        pm.registerObserver(o, "vbroker.orb.gatekeeper.ior");
        pm.registerObserver(o, "demo.connectionSize");
        pm.setProperty("vbroker.orb.gatekeeper.ior", "IOR:00");
        pm.setProperty("demo.connectionSize", "9");
        assertEquals(List.of("size 4", "ior IOR:00", "size 9"), o.calls);

        pm.setProperty("flag", "true");
        assertTrue(pm.getBoolean("flag"));
        assertFalse(pm.getBoolean("absent"));
        assertEquals(-1, pm.getInt("demo.root", -1));
    }

    static List<String> sorted(List<?> names) {
        List<String> result = new ArrayList<>();
        for (Object n : names)
            result.add((String) n);
        Collections.sort(result);
        return result;
    }
}
