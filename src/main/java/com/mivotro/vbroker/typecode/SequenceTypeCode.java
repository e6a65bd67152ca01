/*
 * TypeCode of sequence and array: the element TypeCode and the bound (0 for an unbounded
 * sequence) or length.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;

import java.util.ArrayList;

import org.omg.CORBA.TypeCodePackage.BadKind;

public class SequenceTypeCode extends TypeCode {
    protected int _length;
    protected TypeCode _contentType;

    protected SequenceTypeCode(int kind) {
        super(kind);
    }

    public SequenceTypeCode(int kind, int length, org.omg.CORBA.TypeCode contentType) {
        super(kind);
        _length = length;
        _contentType = convertToMivotro(contentType);
    }

    public int length() throws BadKind {
        return _length;
    }

    public org.omg.CORBA.TypeCode content_type() throws BadKind {
        return _contentType;
    }

    protected TypeCode[] contentTypes() {
        return new TypeCode[] { _contentType };
    }

    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        return super.isEqual(tc, strict) && tc.length() == _length
            && isEqual(_contentType, tc.content_type(), strict);
    }

    public int hashCode() {
        return super.hashCode() ^ _length;
    }

    public org.omg.CORBA.TypeCode get_compact_typecode() {
        if (_contentType instanceof RecursiveTypeCode)
            return this;
        return new SequenceTypeCode(_kind, _length, _contentType.get_compact_typecode());
    }

    public void read(InputStream istream, ArrayList stack) {
        _contentType = istream.ReadTypeCodeInternal(stack);
        _length = istream.read_ulong();
    }

    public void write(OutputStream ostream) {
        ostream.write_TypeCode(_contentType);
        ostream.write_ulong(_length);
    }

    public int type() {
        return 8;
    }
}
