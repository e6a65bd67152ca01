/*
 * TypeCode of fixed: digits and scale.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;

import java.util.ArrayList;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;

public class FixedTypeCode extends TypeCode {
    protected short _digits;
    protected short _scale;

    public FixedTypeCode(short digits, short scale) {
        super(TCKind._tk_fixed);
        _digits = digits;
        _scale = scale;
    }

    public short fixed_digits() throws BadKind {
        return _digits;
    }

    public short fixed_scale() throws BadKind {
        return _scale;
    }

    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        return super.isEqual(tc, strict) && tc.fixed_digits() == _digits && tc.fixed_scale() == _scale;
    }

    public int hashCode() {
        return super.hashCode() ^ (_digits << 8) ^ _scale;
    }

    public void read(InputStream istream, ArrayList stack) {
        _digits = istream.read_ushort();
        _scale = istream.read_short();
    }

    public void write(OutputStream ostream) {
        ostream.write_ushort(_digits);
        ostream.write_short(_scale);
    }

    public int type() {
        return 3;
    }
}
