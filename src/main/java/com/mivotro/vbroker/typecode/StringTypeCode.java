/*
 * TypeCode of string and wstring: the bound, 0 for unbounded.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;

import java.util.ArrayList;

import org.omg.CORBA.TypeCodePackage.BadKind;

public class StringTypeCode extends TypeCode {
    protected int _length;

    public StringTypeCode(int kind, int length) {
        super(kind);
        _length = length;
    }

    public int length() throws BadKind {
        return _length;
    }

    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        return super.isEqual(tc, strict) && tc.length() == _length;
    }

    public int hashCode() {
        return super.hashCode() ^ _length;
    }

    public void read(InputStream istream, ArrayList stack) {
        _length = istream.read_ulong();
    }

    public void write(OutputStream ostream) {
        ostream.write_ulong(_length);
    }

    public int type() {
        return 2;
    }
}
