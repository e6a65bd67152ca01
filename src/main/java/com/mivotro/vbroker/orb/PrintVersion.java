/*
 * Prints the version of the ORB classes (from their jar's manifest, when they come from one) and
 * of the Java runtime.
 */
package com.mivotro.vbroker.orb;

public class PrintVersion {

    public static void main(String[] args) {
        Package pkg = ORB.class.getPackage();
        String version = pkg == null ? null : pkg.getImplementationVersion();
        System.out.println("ORB: " + ORB.class.getName() + " " + (version == null ? "(development build)" : version));
        System.out.println("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
        System.out.println("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
            + " " + System.getProperty("os.arch"));
    }
}
