/*
 * TypeCode of enum: id, name and the member names.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;

import java.util.ArrayList;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

public class EnumTypeCode extends ObjectTypeCode {
    protected String[] _memberNames;

    protected EnumTypeCode(int kind) {
        super(kind, "", "");
        _memberNames = new String[0];
    }

    public EnumTypeCode(String id, String name, String[] members) {
        super(TCKind._tk_enum, id, name);
        validateCount(members.length);
        _memberNames = members;
    }

    public int member_count() throws BadKind {
        return _memberNames.length;
    }

    public String member_name(int index) throws BadKind, Bounds {
        if (index < 0 || index >= _memberNames.length)
            throw new Bounds();
        return _memberNames[index];
    }

    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        if (!super.isEqual(tc, strict) || tc.member_count() != _memberNames.length)
            return false;
        if (strict) {
            try {
                for (int i = 0; i < _memberNames.length; i++)
                    if (!_memberNames[i].equals(tc.member_name(i)))
                        return false;
            } catch (Bounds e) {
                return false;
            }
        }
        return true;
    }

    public org.omg.CORBA.TypeCode get_compact_typecode() {
        EnumTypeCode result = new EnumTypeCode(_kind);
        result._id = _id;
        result._memberNames = new String[_memberNames.length];
        for (int i = 0; i < _memberNames.length; i++)
            result._memberNames[i] = "";
        return result;
    }

    public void read(InputStream istream, ArrayList stack) {
        super.read(istream, stack);
        int count = istream.read_long();
        validateCount(count);
        _memberNames = new String[count];
        for (int i = 0; i < count; i++)
            _memberNames[i] = istream.read_string();
    }

    public void write(OutputStream ostream) {
        super.write(ostream);
        ostream.write_long(_memberNames.length);
        for (int i = 0; i < _memberNames.length; i++)
            ostream.write_string(_memberNames[i]);
    }

    public int type() {
        return 7;
    }
}
