/*
 * Holder that lets a UPident travel as a Streamable, for example inside an Any, with reading,
 * writing and the TypeCode all delegated to UPidentHelper.
 */
package com.mivotro.security.CORBAsec;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final
class UPidentHolder
   implements Streamable
{
    /**
     * Null until it is set by the constructor or by _read.
     */
    public UPident value;

    public UPidentHolder() { }

    public UPidentHolder(UPident value) {
         this.value = value;
    }

    public void _read(InputStream istream) {
        value = UPidentHelper.read(istream);
    }

    public void _write(OutputStream ostream) {
        UPidentHelper.write(ostream, value);
    }

    public TypeCode _type() {
        return UPidentHelper.type();
    }

}
