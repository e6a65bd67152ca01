/*
 * The usage text of the options a program started straight with java (the "raw" driver) hands to the
 * ORB: system properties and the ORB's initial-reference arguments.
 */
package com.mivotro.vbroker.util;

public class DriverUsage {

    public static void printUsage(String key) {
        System.out.println("\nwhere <driver options> are:");
        System.out.println("  -D<property>=<value>         Sets an ORB or program property (vbroker.orb.logLevel, ...)");
        System.out.println("  -ORBInitRef <name>=<url>     Gives the initial reference <name>");
        System.out.println("  -ORBDefaultInitRef <url>     Where other initial references are looked up");
    }
}
