/*
 * A reference to an enclosing TypeCode (a struct, union or value that contains itself): it stands
 * for that TypeCode and answers through it, and is written as an indirection to it.
 */
package com.mivotro.vbroker.typecode;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

public class RecursiveTypeCode extends TypeCode {
    TypeCode _delegate;

    /**
     * delegate is null for create_recursive_tc; the enclosing TypeCode's constructor binds it.
     */
    public RecursiveTypeCode(String id, TypeCode delegate) {
        super(-1, id, "");
        _delegate = delegate;
    }

    public TypeCode getDelegate() {
        if (_delegate == null)
            throw new BAD_TYPECODE("Recursive TypeCode " + _id + " is not inside its TypeCode");
        return _delegate;
    }

    public int type() {
        return 1;
    }

    protected boolean isEqual(org.omg.CORBA.TypeCode tc, boolean strict) throws BadKind {
        // the ids decide: comparing the members again would not end
        return tc != null && kind().value() == tc.kind().value() && _id.equals(tc.id());
    }

    public int hashCode() {
        return _id.hashCode();
    }

    public TCKind kind() {
        return getDelegate().kind();
    }

    public String id() throws BadKind {
        return _id;
    }

    public String name() throws BadKind {
        return getDelegate().name();
    }

    public int member_count() throws BadKind {
        return getDelegate().member_count();
    }

    public String member_name(int index) throws BadKind, Bounds {
        return getDelegate().member_name(index);
    }

    public org.omg.CORBA.TypeCode member_type(int index) throws BadKind, Bounds {
        return getDelegate().member_type(index);
    }

    public Any member_label(int index) throws BadKind, Bounds {
        return getDelegate().member_label(index);
    }

    public org.omg.CORBA.TypeCode discriminator_type() throws BadKind {
        return getDelegate().discriminator_type();
    }

    public int default_index() throws BadKind {
        return getDelegate().default_index();
    }

    public short member_visibility(int index) throws BadKind, Bounds {
        return getDelegate().member_visibility(index);
    }

    public short type_modifier() throws BadKind {
        return getDelegate().type_modifier();
    }

    public org.omg.CORBA.TypeCode concrete_base_type() throws BadKind {
        return getDelegate().concrete_base_type();
    }

    public String toString() {
        return "RecursiveTypeCode[id=" + _id + "]";
    }
}
