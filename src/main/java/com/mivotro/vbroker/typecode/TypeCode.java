/*
 * The ORB's TypeCodes. This class is the TypeCode of the kinds without parameters (null, void,
 * the primitives, any, TypeCode, Principal); subclasses add the parameters of the other kinds and
 * read and write them in CDR. type() tells the streams how a kind is marshalled: 0 no parameters,
 * 1 recursive, 2 string bound, 3 fixed, and 4..10 (object, alias, struct, enum, sequence, union,
 * value) in an encapsulation.
 */
package com.mivotro.vbroker.typecode;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.util.UnGuardedHashtable;

import java.util.ArrayList;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

public class TypeCode extends org.omg.CORBA.TypeCode {
    /** Deepest nesting of member types fixRecursion follows. */
    private static final int MAX_NESTING = 1000;

    /** The CORBA 3 kind that org.omg.CORBA.TCKind does not list. */
    public static final int _tk_local_interface = 33;
    private static final TCKind[] _laterKinds = new TCKind[1];

    /** A TCKind for the kinds org.omg.CORBA.TCKind.from_int does not know. */
    private static final class Kind extends TCKind {
        Kind(int value) {
            super(value);
        }
    }

    public int _kind;
    public String _id = "";
    public String _name = "";

    protected TypeCode(int kind) {
        _kind = kind;
    }

    protected TypeCode(int kind, String id, String name) {
        _kind = kind;
        _id = id == null ? "" : id;
        _name = name == null ? "" : name;
    }

    /**
     * An empty TypeCode of the kind, for read to fill.
     */
    public static TypeCode create_tc(int kind) {
        switch (kind) {
            case TCKind._tk_null: case TCKind._tk_void: case TCKind._tk_short: case TCKind._tk_long:
            case TCKind._tk_ushort: case TCKind._tk_ulong: case TCKind._tk_float: case TCKind._tk_double:
            case TCKind._tk_boolean: case TCKind._tk_char: case TCKind._tk_octet: case TCKind._tk_any:
            case TCKind._tk_TypeCode: case TCKind._tk_Principal: case TCKind._tk_longlong:
            case TCKind._tk_ulonglong: case TCKind._tk_longdouble: case TCKind._tk_wchar:
                return new TypeCode(kind);
            case TCKind._tk_string: case TCKind._tk_wstring:
                return new StringTypeCode(kind, 0);
            case TCKind._tk_fixed:
                return new FixedTypeCode((short) 0, (short) 0);
            case TCKind._tk_objref: case TCKind._tk_abstract_interface: case TCKind._tk_native:
            case _tk_local_interface:
                return new ObjectTypeCode(kind, "", "");
            case TCKind._tk_alias: case TCKind._tk_value_box:
                return new AliasTypeCode(kind);
            case TCKind._tk_struct: case TCKind._tk_except:
                return new NamedContainerTypeCode(kind);
            case TCKind._tk_enum:
                return new EnumTypeCode(kind);
            case TCKind._tk_sequence: case TCKind._tk_array:
                return new SequenceTypeCode(kind);
            case TCKind._tk_union:
                return new UnionTypeCode(kind);
            case TCKind._tk_value:
                return new ValueTypeCode(kind);
            default:
                throw new BAD_TYPECODE("Unknown TypeCode kind " + kind);
        }
    }

    /**
     * This ORB's form of a TypeCode another ORB made.
     */
    public static TypeCode convertToMivotro(org.omg.CORBA.TypeCode tc) {
        if (tc == null || tc instanceof TypeCode)
            return (TypeCode) tc;
        try {
            int kind = tc.kind().value();
            switch (kind) {
                case TCKind._tk_string: case TCKind._tk_wstring:
                    return new StringTypeCode(kind, tc.length());
                case TCKind._tk_fixed:
                    return new FixedTypeCode(tc.fixed_digits(), tc.fixed_scale());
                case TCKind._tk_objref: case TCKind._tk_abstract_interface: case TCKind._tk_native:
                case _tk_local_interface:
                    return new ObjectTypeCode(kind, tc.id(), tc.name());
                case TCKind._tk_alias: case TCKind._tk_value_box:
                    return new AliasTypeCode(kind, tc.id(), tc.name(), tc.content_type());
                case TCKind._tk_sequence: case TCKind._tk_array:
                    return new SequenceTypeCode(kind, tc.length(), tc.content_type());
                case TCKind._tk_enum: {
                    String[] names = new String[tc.member_count()];
                    for (int i = 0; i < names.length; i++)
                        names[i] = tc.member_name(i);
                    return new EnumTypeCode(tc.id(), tc.name(), names);
                }
                case TCKind._tk_struct: case TCKind._tk_except: {
                    StructMember[] members = new StructMember[tc.member_count()];
                    for (int i = 0; i < members.length; i++)
                        members[i] = new StructMember(tc.member_name(i), tc.member_type(i), null);
                    return new NamedContainerTypeCode(kind, tc.id(), tc.name(), members);
                }
                case TCKind._tk_union: {
                    UnionMember[] members = new UnionMember[tc.member_count()];
                    for (int i = 0; i < members.length; i++)
                        members[i] = new UnionMember(tc.member_name(i), tc.member_label(i), tc.member_type(i), null);
                    return new UnionTypeCode(kind, tc.id(), tc.name(), tc.discriminator_type(), members);
                }
                case TCKind._tk_value: {
                    ValueMember[] members = new ValueMember[tc.member_count()];
                    for (int i = 0; i < members.length; i++)
                        members[i] = new ValueMember(tc.member_name(i), "", "", "", tc.member_type(i), null, tc.member_visibility(i));
                    return new ValueTypeCode(kind, tc.id(), tc.name(), tc.type_modifier(), tc.concrete_base_type(), members);
                }
                default:
                    return create_tc(kind);
            }
        } catch (BadKind e) {
            throw new BAD_TYPECODE(e.toString());
        } catch (Bounds e) {
            throw new BAD_TYPECODE(e.toString());
        }
    }

    /**
     * The TypeCode an alias stands for, through any number of aliases.
     */
    public static TypeCode unAlias(org.omg.CORBA.TypeCode tc) {
        TypeCode result = convertToMivotro(tc);
        try {
            while (result.kind().value() == TCKind._tk_alias)
                result = convertToMivotro(result.content_type());
        } catch (BadKind e) {
            throw new BAD_TYPECODE(e.toString());
        }
        return result;
    }

    /**
     * Binds the recursive TypeCodes below tc (made by create_recursive_tc with only an id) to the
     * enclosing TypeCode of that id; enclosing holds the ids of the TypeCodes around tc.
     */
    protected static void fixRecursion(TypeCode tc, UnGuardedHashtable enclosing, int depth) {
        if (depth > MAX_NESTING)
            throw new BAD_TYPECODE("TypeCode nested too deeply");
        if (tc instanceof RecursiveTypeCode) {
            RecursiveTypeCode rtc = (RecursiveTypeCode) tc;
            if (rtc._delegate == null)
                rtc._delegate = (TypeCode) enclosing.get(rtc._id);
            return;
        }
        boolean added = false;
        if (tc._id.length() > 0 && !enclosing.containsKey(tc._id)) {
            enclosing.put(tc._id, tc);
            added = true;
        }
        TypeCode[] members = tc.contentTypes();
        for (int i = 0; i < members.length; i++)
            if (members[i] != null)
                fixRecursion(members[i], enclosing, depth + 1);
        if (added)
            enclosing.remove(tc._id);
    }

    /**
     * The TypeCodes this one holds (members, content), for fixRecursion.
     */
    protected TypeCode[] contentTypes() {
        return new TypeCode[0];
    }

    public int type() {
        return 0;
    }

    public void read(InputStream istream, ArrayList stack) {
    }

    public void write(OutputStream ostream) {
    }

    protected void validateCount(int count) {
        if (count < 0)
            throw new BAD_PARAM("Invalid member count " + count);
    }

    protected void validateNameAndType(String name, org.omg.CORBA.TypeCode type, int index) {
        if (type == null)
            throw new BAD_PARAM("type of member " + index + " can not be null");
        if (type instanceof RecursiveTypeCode)
            return; // bound to its enclosing TypeCode later, by fixRecursion
        int kind = type.kind().value();
        if (kind == TCKind._tk_null || kind == TCKind._tk_void || kind == TCKind._tk_except)
            throw new BAD_TYPECODE("Illegal type for member " + index + ": " + kind);
    }

    /**
     * Compares kinds; subclasses compare their parameters too. Not strict, the caller has looked
     * through aliases on both sides, and names are ignored.
     */
    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        return tc != null && _kind == tc.kind().value();
    }

    /**
     * Compares two member TypeCodes the way isEqual compares their holders.
     */
    protected static boolean isEqual(org.omg.CORBA.TypeCode a, org.omg.CORBA.TypeCode b, boolean strict) throws BadKind {
        if (strict)
            return convertToMivotro(a).isEqual(b, true);
        return unAlias(a).isEqual(unAlias(b), false);
    }

    public boolean equal(org.omg.CORBA.TypeCode tc) {
        try {
            return tc == this || isEqual(tc, true);
        } catch (BadKind e) {
            return false;
        }
    }

    public boolean equivalent(org.omg.CORBA.TypeCode tc) {
        try {
            return tc == this || unAlias(this).isEqual(unAlias(tc), false);
        } catch (BadKind e) {
            return false;
        }
    }

    public boolean equals(Object o) {
        return o instanceof org.omg.CORBA.TypeCode && equal((org.omg.CORBA.TypeCode) o);
    }

    public int hashCode() {
        return _kind ^ _id.hashCode();
    }

    public org.omg.CORBA.TypeCode get_compact_typecode() {
        return this;
    }

    public TCKind kind() {
        if (_kind < _tk_local_interface)
            return TCKind.from_int(_kind);
        synchronized (_laterKinds) {
            if (_laterKinds[_kind - _tk_local_interface] == null) {
                try {
                    _laterKinds[_kind - _tk_local_interface] = TCKind.from_int(_kind);
                } catch (BAD_PARAM e) {
                    _laterKinds[_kind - _tk_local_interface] = new Kind(_kind);
                }
            }
            return _laterKinds[_kind - _tk_local_interface];
        }
    }

    public String id() throws BadKind {
        throw new BadKind();
    }

    public String name() throws BadKind {
        throw new BadKind();
    }

    public int member_count() throws BadKind {
        throw new BadKind();
    }

    public String member_name(int index) throws BadKind, Bounds {
        throw new BadKind();
    }

    public org.omg.CORBA.TypeCode member_type(int index) throws BadKind, Bounds {
        throw new BadKind();
    }

    public Any member_label(int index) throws BadKind, Bounds {
        throw new BadKind();
    }

    public org.omg.CORBA.TypeCode discriminator_type() throws BadKind {
        throw new BadKind();
    }

    public int default_index() throws BadKind {
        throw new BadKind();
    }

    public int length() throws BadKind {
        throw new BadKind();
    }

    public org.omg.CORBA.TypeCode content_type() throws BadKind {
        throw new BadKind();
    }

    public short fixed_digits() throws BadKind {
        throw new BadKind();
    }

    public short fixed_scale() throws BadKind {
        throw new BadKind();
    }

    public short member_visibility(int index) throws BadKind, Bounds {
        throw new BadKind();
    }

    public short type_modifier() throws BadKind {
        throw new BadKind();
    }

    public org.omg.CORBA.TypeCode concrete_base_type() throws BadKind {
        throw new BadKind();
    }

    public String toString() {
        return "TypeCode[kind=" + _kind + (_id.length() > 0 ? ", id=" + _id : "") + "]";
    }
}
