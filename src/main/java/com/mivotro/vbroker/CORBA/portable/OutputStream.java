/*
 * The output stream type of the product's ORB (CDROutputStream and the GIOP streams).
 */
package com.mivotro.vbroker.CORBA.portable;

public abstract class OutputStream extends org.omg.CORBA_2_3.portable.OutputStream {

    public abstract byte[] toByteArray();

    public abstract void destroy();

    public abstract int offset();

    public abstract void offset(int offset);
}
