/*
 * TypeCode of the kinds with only an id and a name: objref, abstract and local interface, native.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;

import java.util.ArrayList;

import org.omg.CORBA.TypeCodePackage.BadKind;

public class ObjectTypeCode extends TypeCode {

    public ObjectTypeCode(int kind, String id, String name) {
        super(kind, id, name);
    }

    public String id() throws BadKind {
        return _id;
    }

    public String name() throws BadKind {
        return _name;
    }

    /**
     * Equal ids decide when both TypeCodes have one; strict also compares the names.
     */
    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        if (!super.isEqual(tc, strict))
            return false;
        if (strict)
            return _id.equals(tc.id()) && _name.equals(tc.name());
        return _id.length() == 0 || tc.id().length() == 0 || _id.equals(tc.id());
    }

    public org.omg.CORBA.TypeCode get_compact_typecode() {
        return new ObjectTypeCode(_kind, _id, "");
    }

    public void read(InputStream istream, ArrayList stack) {
        _id = istream.read_string();
        _name = istream.read_string();
    }

    public void write(OutputStream ostream) {
        ostream.write_string(_id);
        ostream.write_string(_name);
    }

    public int type() {
        return 4;
    }
}
