/*
 * Turns repository ids into Java class names ("IDL:omg.org/CosNaming/NamingContext:1.0" gives
 * org.omg.CosNaming.NamingContext, "RMI:java.lang.String:0" gives java.lang.String) and class names
 * into their stub names; keeps the class loader each thread resolves them with.
 */
package com.mivotro.vbroker.util;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class RepIdFunctions {

    private static Hashtable _loaders = new Hashtable();

    public static String fromRepId(String repId) {
        if (repId.startsWith("RMI:"))
            return fromRmiRepId(repId);
        return fromStdRepId(repId);
    }

    public static String fromRmiRepId(String repId) {
        String name = repId.substring(4);
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(0, colon);
    }

    public static String fromStdRepId(String repId) {
        String name = repId.startsWith("IDL:") ? repId.substring(4) : repId;
        int colon = name.lastIndexOf(':');
        if (colon >= 0)
            name = name.substring(0, colon);
        StringBuffer result = new StringBuffer();
        StringTokenizer st = new StringTokenizer(name, "/");
        boolean first = true;
        while (st.hasMoreTokens()) {
            String part = st.nextToken();
            if (first && part.indexOf('.') >= 0 && st.hasMoreTokens()) {
                // a prefix such as omg.org goes in reversed: org.omg
                String[] parts = StringFunctions.toStringArray(part, ".");
                for (int i = parts.length - 1; i >= 0; i--)
                    result.append(parts[i]).append('.');
            } else {
                result.append(part);
                if (st.hasMoreTokens())
                    result.append('.');
            }
            first = false;
        }
        return result.toString();
    }

    /**
     * a.b.C gives a.b._CStub, or a.b._C_Stub for an RMI class.
     */
    public static String stubFromClassName(String className, boolean rmi) {
        int dot = className.lastIndexOf('.');
        String pkg = className.substring(0, dot + 1);
        String name = className.substring(dot + 1);
        return pkg + "_" + name + (rmi ? "_Stub" : "Stub");
    }

    public static void setClassLoader(ClassLoader loader) {
        if (loader != null)
            _loaders.put(Thread.currentThread(), loader);
    }

    public static void removeClassLoader(Thread thread) {
        _loaders.remove(thread);
    }
}
