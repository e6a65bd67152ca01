/*
 * TypeCode of alias and value_box: id, name and the content TypeCode.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.util.UnGuardedHashtable;

import java.util.ArrayList;

import org.omg.CORBA.TypeCodePackage.BadKind;

public class AliasTypeCode extends ObjectTypeCode {
    protected TypeCode _contentType;

    protected AliasTypeCode(int kind) {
        super(kind, "", "");
    }

    public AliasTypeCode(int kind, String id, String name, org.omg.CORBA.TypeCode contentType) {
        super(kind, id, name);
        _contentType = convertToMivotro(contentType);
        fixRecursion(this, new UnGuardedHashtable(), 0);
    }

    public org.omg.CORBA.TypeCode content_type() throws BadKind {
        return _contentType;
    }

    protected TypeCode[] contentTypes() {
        return new TypeCode[] { _contentType };
    }

    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        return super.isEqual(tc, strict) && isEqual(_contentType, tc.content_type(), strict);
    }

    public org.omg.CORBA.TypeCode get_compact_typecode() {
        AliasTypeCode result = new AliasTypeCode(_kind);
        result._id = _id;
        result._contentType = (TypeCode) _contentType.get_compact_typecode();
        return result;
    }

    public void read(InputStream istream, ArrayList stack) {
        super.read(istream, stack);
        _contentType = istream.ReadTypeCodeInternal(stack);
    }

    public void write(OutputStream ostream) {
        super.write(ostream);
        ostream.write_TypeCode(_contentType);
    }

    public int type() {
        return 5;
    }
}
