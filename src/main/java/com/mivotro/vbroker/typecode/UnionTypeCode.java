/*
 * Represents an IDL union type code: a discriminator type plus parallel arrays of member names,
 * member types and labels, with at most one default member. The public constructor validates and
 * converts supplied members, read fills the same fields from a stream, and write emits them in
 * exactly the order read consumes them. The default member is tracked by index, and -1 means there
 * is none. Its label is an octet both in the UnionMember input and on the wire. Equality, hashing
 * and the compact form all build on the container fields kept by the superclass.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.util.UnGuardedHashtable;

import java.util.ArrayList;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.UnionMember;

public class UnionTypeCode extends NamedContainerTypeCode {

    /**
     * Index of the default member, or -1 when no member carries an octet label; set by the public
     * constructor or by read.
     */
    protected int _defaultIndex = -1;
    protected Any[] _memberLabels;
    protected TypeCode _discriminatorType;

    /**
     * Leaves every field unset; get_compact_typecode fills them directly afterwards.
     */
    protected UnionTypeCode(int kind) {
        super(kind);
    }

    public UnionTypeCode(int kind, String id, String name, org.omg.CORBA.TypeCode discriminatorType, UnionMember[] members) {
        super(kind, id, name);

        // Checked before any array is built, so a null discriminator never yields a partly filled
        // object.
        if (discriminatorType == null) {
            throw new BAD_PARAM("Discriminator Type can not be null");
        }
        validateCount(members.length);
        this._count = members.length;
        this._discriminatorType = convertToMivotro(discriminatorType);
        _memberNames = new String[_count];
        _memberTypes = new TypeCode[_count];
        _memberLabels = new Any[_count];

        for (int i = 0; i < _count; i++) {
            validateNameAndType(members[i].name, members[i].type, i);
            if (members[i].label == null) {
                throw new BAD_PARAM("label of member " + i + " can not be null");
            }
            _memberNames[i] = members[i].name;
            _memberTypes[i] = convertToMivotro(members[i].type);
            // an octet label marks the default member
            if (members[i].label.type().kind() == TCKind.tk_octet) {
                // If several labels are octets the last one wins, since each overwrites
                // _defaultIndex.
                _defaultIndex = i;
            }
            _memberLabels[i] = members[i].label;
        }

        // Runs only after every member type has been stored, so the whole member list is visible
        // to it.
        fixRecursion(this, new UnGuardedHashtable(), 0);
    }


    public org.omg.CORBA.TypeCode get_compact_typecode() {
        UnionTypeCode result = new UnionTypeCode(_kind);

        result._id = _id;
        result._name = "";
        result._memberNames = compactMemberNames();
        result._memberTypes = compactMemberTypes();
        result._count = _count;
        result._defaultIndex = _defaultIndex;
        // The label array is shared by reference with this instance, not copied, while names and
        // types are compacted and the name is emptied.
        result._memberLabels = _memberLabels;
        result._discriminatorType = (TypeCode) _discriminatorType.get_compact_typecode();

        return result;

    }

    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        // The superclass comparison runs first; the default index and then each label must also
        // match position by position.
        if (!super.isEqual(tc, strict)
                || tc.default_index() != _defaultIndex
                || !areMemberLabelsEqual(tc)) {
            return false;
        }
        if (strict) {
            return _discriminatorType.isEqual(tc.discriminator_type(), strict);
        } else {
            // Non-strict comparison strips aliases from both discriminators first, so an alias of
            // long matches a plain long.
            return unAlias(_discriminatorType).isEqual(unAlias(tc.discriminator_type()), strict);
        }
    }

    public Any member_label(int index) throws BadKind, Bounds {
        try {
            return _memberLabels[index];
        } catch (IndexOutOfBoundsException ex) {
            throw new Bounds();
        }
    }

    public org.omg.CORBA.TypeCode discriminator_type() throws BadKind {
        return _discriminatorType;
    }

    public int default_index() throws BadKind {
        return _defaultIndex;
    }


    private boolean areMemberLabelsEqual(org.omg.CORBA.TypeCode tc) throws BadKind {
        try {
            for (int i = 0; i < _count; i++) {
                if (!tc.member_label(i).equal(_memberLabels[i])) {
                    return false;
                }
            }
            return true;
        } catch (Bounds ex) {
            return false;
        }
    }

    public int hashCode() {
        // Beyond the superclass hash only the default index and discriminator are mixed in; labels
        // are left out, which keeps equal type codes hashing equally.
        return super.hashCode() ^ _defaultIndex ^ _discriminatorType.hashCode();
    }

    public void write(OutputStream ostream) {
        ostream.write_string(_id);
        ostream.write_string(_name);
        ostream.write_TypeCode(_discriminatorType);
        ostream.write_long(_defaultIndex);
        ostream.write_long(_count);

        for (int i = 0; i < _count; i++) {
            // The default member's label goes out as a single zero octet instead of its value,
            // matching the octet branch in read.
            if (i == _defaultIndex)
                ostream.write_octet((byte) 0);
            else _memberLabels[i].write_value(ostream);
            ostream.write_string(_memberNames[i]);
            ostream.write_TypeCode(_memberTypes[i]);
        }
    }

    public void read(InputStream istream, ArrayList stack) {
        _id = istream.read_string();
        _name = istream.read_string();
        _discriminatorType = istream.ReadTypeCodeInternal(stack);
        // Read before the members so the loop knows which label is an octet; with index 2 in a
        // three-member union, labels 0 and 1 are read as discriminator values and label 2 as an
        // octet.
        _defaultIndex = istream.read_long();
        _count = istream.read_long();
        // Checked before allocation, so a bad count from the stream is rejected before any array
        // is sized by it.
        validateCount(_count);
        _memberNames = new String[_count];
        _memberTypes = new TypeCode[_count];
        _memberLabels = new Any[_count];

        for (int i = 0; i < _count; i++) {
            _memberLabels[i] = istream.orb().create_any();
            if (i == _defaultIndex)
                _memberLabels[i].insert_octet(istream.read_octet());
            else
                _memberLabels[i].read_value(istream, _discriminatorType);
            _memberNames[i] = istream.read_string();
			_memberTypes[i] = istream.ReadTypeCodeInternal(stack);
        }
    }

    public int type() {
        return 9;
    }

}
