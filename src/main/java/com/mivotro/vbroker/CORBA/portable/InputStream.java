/*
 * The input stream type of the product's ORB (CDRInputStream and the GIOP streams).
 */
package com.mivotro.vbroker.CORBA.portable;

import java.util.ArrayList;

public abstract class InputStream extends org.omg.CORBA_2_3.portable.InputStream {

    public abstract boolean byteOrder();

    public abstract void byteOrder(boolean byteOrder);

    public abstract void destroy();

    public abstract int offset();

    public abstract void offset(int offset);

    public abstract int dataOffset();

    public abstract void dataOffset(int offset);

    public abstract void setClassLoader(ClassLoader loader);

    public abstract com.mivotro.vbroker.typecode.TypeCode ReadTypeCodeInternal(ArrayList typeCodesStack);
}
