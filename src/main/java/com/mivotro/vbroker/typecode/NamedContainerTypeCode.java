/*
 * TypeCode of the kinds with named members: struct and except here, union and value in the
 * subclasses. Holds the member count, names and types.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.util.UnGuardedHashtable;

import java.util.ArrayList;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

public class NamedContainerTypeCode extends ObjectTypeCode {
    protected int _count;
    protected String[] _memberNames;
    protected TypeCode[] _memberTypes;

    protected NamedContainerTypeCode(int kind) {
        super(kind, "", "");
    }

    protected NamedContainerTypeCode(int kind, String id, String name) {
        super(kind, id, name);
    }

    public NamedContainerTypeCode(int kind, String id, String name, StructMember[] members) {
        super(kind, id, name);
        validateCount(members.length);
        _count = members.length;
        _memberNames = new String[_count];
        _memberTypes = new TypeCode[_count];
        for (int i = 0; i < _count; i++) {
            validateNameAndType(members[i].name, members[i].type, i);
            _memberNames[i] = members[i].name;
            _memberTypes[i] = convertToMivotro(members[i].type);
        }
        fixRecursion(this, new UnGuardedHashtable(), 0);
    }

    public int member_count() throws BadKind {
        return _count;
    }

    public String member_name(int index) throws BadKind, Bounds {
        if (index < 0 || index >= _count)
            throw new Bounds();
        return _memberNames[index];
    }

    public org.omg.CORBA.TypeCode member_type(int index) throws BadKind, Bounds {
        if (index < 0 || index >= _count)
            throw new Bounds();
        return _memberTypes[index];
    }

    protected TypeCode[] contentTypes() {
        return _memberTypes == null ? new TypeCode[0] : _memberTypes;
    }

    protected String[] compactMemberNames() {
        String[] names = new String[_count];
        for (int i = 0; i < _count; i++)
            names[i] = "";
        return names;
    }

    protected TypeCode[] compactMemberTypes() {
        TypeCode[] types = new TypeCode[_count];
        for (int i = 0; i < _count; i++)
            types[i] = _memberTypes[i] instanceof RecursiveTypeCode
                ? _memberTypes[i] : (TypeCode) _memberTypes[i].get_compact_typecode();
        return types;
    }

    public org.omg.CORBA.TypeCode get_compact_typecode() {
        NamedContainerTypeCode result = new NamedContainerTypeCode(_kind);
        result._id = _id;
        result._count = _count;
        result._memberNames = compactMemberNames();
        result._memberTypes = compactMemberTypes();
        return result;
    }

    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        if (!super.isEqual(tc, strict) || tc.member_count() != _count)
            return false;
        try {
            for (int i = 0; i < _count; i++) {
                if (strict && !_memberNames[i].equals(tc.member_name(i)))
                    return false;
                if (!isEqual(_memberTypes[i], tc.member_type(i), strict))
                    return false;
            }
        } catch (Bounds e) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return super.hashCode() ^ _count;
    }

    public void read(InputStream istream, ArrayList stack) {
        super.read(istream, stack);
        _count = istream.read_long();
        validateCount(_count);
        _memberNames = new String[_count];
        _memberTypes = new TypeCode[_count];
        for (int i = 0; i < _count; i++) {
            _memberNames[i] = istream.read_string();
            _memberTypes[i] = istream.ReadTypeCodeInternal(stack);
        }
    }

    public void write(OutputStream ostream) {
        super.write(ostream);
        ostream.write_long(_count);
        for (int i = 0; i < _count; i++) {
            ostream.write_string(_memberNames[i]);
            ostream.write_TypeCode(_memberTypes[i]);
        }
    }

    public int type() {
        return 6;
    }
}
