/*
 * The ORB type the product's helpers and stubs cast to: the OMG 2.3 ORB plus binding by name and
 * reading CDR from a byte array. com.mivotro.vbroker.orb.ORB implements it.
 */
package com.mivotro.vbroker.CORBA;

public abstract class ORB extends org.omg.CORBA_2_3.ORB {

    public abstract org.omg.CORBA.Object bind(String repId, String objectName, String host, BindOptions options);

    public abstract org.omg.CORBA.Object bind(String repId, byte[] objectId, String host, BindOptions options);

    public abstract com.mivotro.vbroker.CORBA.portable.InputStream create_input_stream(byte[] buffer);

    public abstract org.omg.CORBA.TypeCode create_local_interface_tc(String id, String name);
}
