/*
 * TypeCode of value: id, name, modifier, concrete base and the members with their
 * visibility.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.util.UnGuardedHashtable;

import java.util.ArrayList;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

public class ValueTypeCode extends NamedContainerTypeCode {
    protected short _typeModifier;
    protected TypeCode _concreteBase;
    protected short[] _memberVisibility;

    protected ValueTypeCode(int kind) {
        super(kind);
    }

    public ValueTypeCode(int kind, String id, String name, short typeModifier,
                         org.omg.CORBA.TypeCode concreteBase, ValueMember[] members) {
        super(kind, id, name);
        validateCount(members.length);
        _typeModifier = typeModifier;
        _concreteBase = convertToMivotro(concreteBase);
        _count = members.length;
        _memberNames = new String[_count];
        _memberTypes = new TypeCode[_count];
        _memberVisibility = new short[_count];
        for (int i = 0; i < _count; i++) {
            validateNameAndType(members[i].name, members[i].type, i);
            _memberNames[i] = members[i].name;
            _memberTypes[i] = convertToMivotro(members[i].type);
            _memberVisibility[i] = members[i].access;
        }
        fixRecursion(this, new UnGuardedHashtable(), 0);
    }

    public short type_modifier() throws BadKind {
        return _typeModifier;
    }

    public org.omg.CORBA.TypeCode concrete_base_type() throws BadKind {
        return _concreteBase;
    }

    public short member_visibility(int index) throws BadKind, Bounds {
        if (index < 0 || index >= _count)
            throw new Bounds();
        return _memberVisibility[index];
    }

    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        if (!super.isEqual(tc, strict) || tc.type_modifier() != _typeModifier)
            return false;
        try {
            for (int i = 0; i < _count; i++)
                if (tc.member_visibility(i) != _memberVisibility[i])
                    return false;
        } catch (Bounds e) {
            return false;
        }
        return true;
    }

    public org.omg.CORBA.TypeCode get_compact_typecode() {
        ValueTypeCode result = new ValueTypeCode(_kind);
        result._id = _id;
        result._count = _count;
        result._memberNames = compactMemberNames();
        result._memberTypes = compactMemberTypes();
        result._memberVisibility = _memberVisibility;
        result._typeModifier = _typeModifier;
        result._concreteBase = _concreteBase;
        return result;
    }

    public void read(InputStream istream, ArrayList stack) {
        _id = istream.read_string();
        _name = istream.read_string();
        _typeModifier = istream.read_short();
        _concreteBase = istream.ReadTypeCodeInternal(stack);
        if (_concreteBase._kind == TCKind._tk_null)
            _concreteBase = null;
        _count = istream.read_long();
        validateCount(_count);
        _memberNames = new String[_count];
        _memberTypes = new TypeCode[_count];
        _memberVisibility = new short[_count];
        for (int i = 0; i < _count; i++) {
            _memberNames[i] = istream.read_string();
            _memberTypes[i] = istream.ReadTypeCodeInternal(stack);
            _memberVisibility[i] = istream.read_short();
        }
    }

    public void write(OutputStream ostream) {
        ostream.write_string(_id);
        ostream.write_string(_name);
        ostream.write_short(_typeModifier);
        ostream.write_TypeCode(_concreteBase == null ? new TypeCode(TCKind._tk_null) : _concreteBase);
        ostream.write_long(_count);
        for (int i = 0; i < _count; i++) {
            ostream.write_string(_memberNames[i]);
            ostream.write_TypeCode(_memberTypes[i]);
            ostream.write_short(_memberVisibility[i]);
        }
    }

    public int type() {
        return 10;
    }
}
