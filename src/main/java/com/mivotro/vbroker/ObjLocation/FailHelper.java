/*
 * Marshals the exception ObjLocation::Fail (no members: its repository id alone).
 */
package com.mivotro.vbroker.ObjLocation;

public final class FailHelper {

    public static Fail read(org.omg.CORBA.portable.InputStream _input) {
        _input.read_string();
        return new Fail();
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, Fail _value) {
        _output.write_string(id());
    }

    public static String id() {
        return "IDL:visigenic.com/ObjLocation/Fail:1.0";
    }
}
