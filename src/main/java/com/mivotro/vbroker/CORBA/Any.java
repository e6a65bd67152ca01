/*
 * The ORB's Any: a TypeCode and the value marshalled in CDR (big endian, from offset 0), so any
 * value the streams can marshal can be held, copied to a stream and compared. read_value and
 * write_value copy a value between streams member by member as its TypeCode describes it.
 */
package com.mivotro.vbroker.CORBA;

import com.mivotro.vbroker.typecode.TypeCode;

import java.io.Serializable;

import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;
import org.omg.CORBA.portable.StreamableValue;

public class Any extends org.omg.CORBA.Any {
    private ORB _orb;
    private org.omg.CORBA.TypeCode _type;
    private byte[] _data;
    private OutputStream _pending;
    /** the value type object last inserted, which extract_Value gives back as it was */
    private Serializable _value;

    public Any(ORB orb) {
        _orb = orb;
        _type = orb.get_primitive_tc(TCKind.tk_null);
        _data = new byte[0];
    }

    // the value

    public org.omg.CORBA.TypeCode type() {
        return _type;
    }

    /**
     * Sets the type; the value is undefined until one is inserted or read, except for null and
     * void, whose value is empty.
     */
    public void type(org.omg.CORBA.TypeCode type) {
        int kind = type.kind().value();
        _type = type;
        _data = kind == TCKind._tk_null || kind == TCKind._tk_void ? new byte[0] : null;
        _pending = null;
        _value = null;
    }

    public void read_value(InputStream is, org.omg.CORBA.TypeCode type) throws MARSHAL {
        OutputStream out = begin(type);
        copy(is, out, type);
        end(out);
    }

    public void write_value(OutputStream os) {
        if (data() == null)
            throw new BAD_INV_ORDER("Any has no value");
        InputStream in = create_input_stream();
        copy(in, os, _type);
    }

    /**
     * What is written to the stream becomes the value of the type set before, unless another
     * value is set first (helpers that insert a value by writing it here).
     */
    public OutputStream create_output_stream() {
        _value = null;
        _pending = _orb.create_output_stream();
        return _pending;
    }

    public InputStream create_input_stream() {
        if (data() == null)
            throw new BAD_INV_ORDER("Any has no value");
        return _orb.create_input_stream(_data);
    }

    private byte[] data() {
        if (_data == null && _pending != null) {
            _data = ((com.mivotro.vbroker.CORBA.portable.OutputStream) _pending).toByteArray();
            _pending = null;
        }
        return _data;
    }

    public boolean equal(org.omg.CORBA.Any a) {
        if (a == this)
            return true;
        if (a == null || !_type.equal(a.type()))
            return false;
        byte[] other;
        if (a instanceof Any) {
            other = ((Any) a).data();
        } else {
            OutputStream out = begin(a.type(), false);
            a.write_value(out);
            other = ((com.mivotro.vbroker.CORBA.portable.OutputStream) out).toByteArray();
        }
        return java.util.Arrays.equals(data(), other);
    }

    private OutputStream begin(org.omg.CORBA.TypeCode type) {
        return begin(type, true);
    }

    private OutputStream begin(org.omg.CORBA.TypeCode type, boolean set) {
        if (set) {
            _type = type;
        }
        return _orb.create_output_stream();
    }

    private OutputStream begin(TCKind kind) {
        return begin(_orb.get_primitive_tc(kind));
    }

    private void end(OutputStream out) {
        com.mivotro.vbroker.CORBA.portable.OutputStream cdr = (com.mivotro.vbroker.CORBA.portable.OutputStream) out;
        _data = cdr.toByteArray();
        _pending = null;
        _value = null;
        cdr.destroy();
    }

    /**
     * The stream to read the value from, after checking that the Any holds one of the kind.
     */
    private InputStream value(int kind) {
        if (data() == null || TypeCode.unAlias(_type).kind().value() != kind)
            throw new BAD_OPERATION("Any does not hold a value of kind " + kind + " but " + _type);
        return create_input_stream();
    }

    // copying a value between streams as its TypeCode describes it

    static void copy(InputStream in, OutputStream out, org.omg.CORBA.TypeCode tc) {
        try {
            switch (tc.kind().value()) {
                case TCKind._tk_null:
                case TCKind._tk_void:
                    break;
                case TCKind._tk_short:
                case TCKind._tk_ushort:
                    out.write_short(in.read_short());
                    break;
                case TCKind._tk_long:
                case TCKind._tk_ulong:
                case TCKind._tk_enum:
                    out.write_long(in.read_long());
                    break;
                case TCKind._tk_longlong:
                case TCKind._tk_ulonglong:
                    out.write_longlong(in.read_longlong());
                    break;
                case TCKind._tk_float:
                    out.write_float(in.read_float());
                    break;
                case TCKind._tk_double:
                    out.write_double(in.read_double());
                    break;
                case TCKind._tk_boolean:
                    out.write_boolean(in.read_boolean());
                    break;
                case TCKind._tk_char:
                    out.write_char(in.read_char());
                    break;
                case TCKind._tk_wchar:
                    out.write_wchar(in.read_wchar());
                    break;
                case TCKind._tk_octet:
                    out.write_octet(in.read_octet());
                    break;
                case TCKind._tk_any:
                    out.write_any(in.read_any());
                    break;
                case TCKind._tk_TypeCode:
                    out.write_TypeCode(in.read_TypeCode());
                    break;
                case TCKind._tk_Principal:
                    out.write_Principal(in.read_Principal());
                    break;
                case TCKind._tk_objref:
                    out.write_Object(in.read_Object());
                    break;
                case TCKind._tk_string:
                    out.write_string(in.read_string());
                    break;
                case TCKind._tk_wstring:
                    out.write_wstring(in.read_wstring());
                    break;
                case TCKind._tk_fixed:
                    out.write_fixed(in.read_fixed());
                    break;
                case TCKind._tk_except:
                    out.write_string(in.read_string());
                    // the members follow as in a struct
                case TCKind._tk_struct:
                    for (int i = 0; i < tc.member_count(); i++)
                        copy(in, out, tc.member_type(i));
                    break;
                case TCKind._tk_union: {
                    int kind = TypeCode.unAlias(tc.discriminator_type()).kind().value();
                    long discriminator = readDiscriminator(in, kind);
                    writeDiscriminator(out, kind, discriminator);
                    int member = tc.default_index();
                    for (int i = 0; i < tc.member_count(); i++) {
                        if (i != tc.default_index()
                                && readDiscriminator(tc.member_label(i).create_input_stream(), kind) == discriminator) {
                            member = i;
                            break;
                        }
                    }
                    if (member >= 0)
                        copy(in, out, tc.member_type(member));
                    break;
                }
                case TCKind._tk_sequence: {
                    int length = in.read_ulong();
                    out.write_ulong(length);
                    copyElements(in, out, tc.content_type(), length);
                    break;
                }
                case TCKind._tk_array:
                    copyElements(in, out, tc.content_type(), tc.length());
                    break;
                case TCKind._tk_alias:
                    copy(in, out, tc.content_type());
                    break;
                case TCKind._tk_value:
                case TCKind._tk_value_box:
                    ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(
                        ((org.omg.CORBA_2_3.portable.InputStream) in).read_value());
                    break;
                case TCKind._tk_abstract_interface:
                    ((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(
                        ((org.omg.CORBA_2_3.portable.InputStream) in).read_abstract_interface());
                    break;
                default:
                    throw new MARSHAL("Cannot marshal a value of kind " + tc.kind().value());
            }
        } catch (BadKind e) {
            throw new MARSHAL(e.toString());
        } catch (Bounds e) {
            throw new MARSHAL(e.toString());
        }
    }

    private static void copyElements(InputStream in, OutputStream out, org.omg.CORBA.TypeCode content, int length) {
        if (TypeCode.unAlias(content).kind().value() == TCKind._tk_octet) {
            byte[] bytes = new byte[length];
            in.read_octet_array(bytes, 0, length);
            out.write_octet_array(bytes, 0, length);
        } else {
            for (int i = 0; i < length; i++)
                copy(in, out, content);
        }
    }

    private static long readDiscriminator(InputStream in, int kind) {
        switch (kind) {
            case TCKind._tk_short:
            case TCKind._tk_ushort:
                return in.read_short();
            case TCKind._tk_long:
            case TCKind._tk_ulong:
            case TCKind._tk_enum:
                return in.read_long();
            case TCKind._tk_longlong:
            case TCKind._tk_ulonglong:
                return in.read_longlong();
            case TCKind._tk_boolean:
                return in.read_boolean() ? 1 : 0;
            case TCKind._tk_char:
                return in.read_char();
            case TCKind._tk_wchar:
                return in.read_wchar();
            case TCKind._tk_octet:
                return in.read_octet();
            default:
                throw new MARSHAL("Invalid union discriminator kind " + kind);
        }
    }

    private static void writeDiscriminator(OutputStream out, int kind, long value) {
        switch (kind) {
            case TCKind._tk_short:
            case TCKind._tk_ushort:
                out.write_short((short) value);
                break;
            case TCKind._tk_long:
            case TCKind._tk_ulong:
            case TCKind._tk_enum:
                out.write_long((int) value);
                break;
            case TCKind._tk_longlong:
            case TCKind._tk_ulonglong:
                out.write_longlong(value);
                break;
            case TCKind._tk_boolean:
                out.write_boolean(value != 0);
                break;
            case TCKind._tk_char:
                out.write_char((char) value);
                break;
            case TCKind._tk_wchar:
                out.write_wchar((char) value);
                break;
            default:
                out.write_octet((byte) value);
        }
    }

    // the product's own inserters and extractors

    public void extract_Streamable(Streamable holder) {
        holder._read(create_input_stream());
    }

    public void insert_enum(int value, org.omg.CORBA.TypeCode type) {
        OutputStream out = begin(type);
        out.write_long(value);
        end(out);
    }

    public int extract_enum(org.omg.CORBA.TypeCode type) {
        if (!_type.equivalent(type))
            throw new BAD_OPERATION("Any does not hold a " + type);
        return value(TCKind._tk_enum).read_long();
    }

    public void insert_Abstract(java.lang.Object value, org.omg.CORBA.TypeCode type) {
        OutputStream out = begin(type);
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(value);
        end(out);
    }

    public java.lang.Object extract_Abstract() {
        return ((org.omg.CORBA_2_3.portable.InputStream) value(TCKind._tk_abstract_interface)).read_abstract_interface();
    }

    // the OMG inserters and extractors

    public void insert_Streamable(Streamable s) {
        OutputStream out = begin(s._type());
        s._write(out);
        end(out);
    }

    public short extract_short() {
        return value(TCKind._tk_short).read_short();
    }

    public void insert_short(short s) {
        OutputStream out = begin(TCKind.tk_short);
        out.write_short(s);
        end(out);
    }

    public int extract_long() {
        return value(TCKind._tk_long).read_long();
    }

    public void insert_long(int l) {
        OutputStream out = begin(TCKind.tk_long);
        out.write_long(l);
        end(out);
    }

    public long extract_longlong() {
        return value(TCKind._tk_longlong).read_longlong();
    }

    public void insert_longlong(long l) {
        OutputStream out = begin(TCKind.tk_longlong);
        out.write_longlong(l);
        end(out);
    }

    public short extract_ushort() {
        return value(TCKind._tk_ushort).read_ushort();
    }

    public void insert_ushort(short s) {
        OutputStream out = begin(TCKind.tk_ushort);
        out.write_ushort(s);
        end(out);
    }

    public int extract_ulong() {
        return value(TCKind._tk_ulong).read_ulong();
    }

    public void insert_ulong(int l) {
        OutputStream out = begin(TCKind.tk_ulong);
        out.write_ulong(l);
        end(out);
    }

    public long extract_ulonglong() {
        return value(TCKind._tk_ulonglong).read_ulonglong();
    }

    public void insert_ulonglong(long l) {
        OutputStream out = begin(TCKind.tk_ulonglong);
        out.write_ulonglong(l);
        end(out);
    }

    public float extract_float() {
        return value(TCKind._tk_float).read_float();
    }

    public void insert_float(float f) {
        OutputStream out = begin(TCKind.tk_float);
        out.write_float(f);
        end(out);
    }

    public double extract_double() {
        return value(TCKind._tk_double).read_double();
    }

    public void insert_double(double d) {
        OutputStream out = begin(TCKind.tk_double);
        out.write_double(d);
        end(out);
    }

    public boolean extract_boolean() {
        return value(TCKind._tk_boolean).read_boolean();
    }

    public void insert_boolean(boolean b) {
        OutputStream out = begin(TCKind.tk_boolean);
        out.write_boolean(b);
        end(out);
    }

    public char extract_char() {
        return value(TCKind._tk_char).read_char();
    }

    public void insert_char(char c) {
        OutputStream out = begin(TCKind.tk_char);
        out.write_char(c);
        end(out);
    }

    public char extract_wchar() {
        return value(TCKind._tk_wchar).read_wchar();
    }

    public void insert_wchar(char c) {
        OutputStream out = begin(TCKind.tk_wchar);
        out.write_wchar(c);
        end(out);
    }

    public byte extract_octet() {
        return value(TCKind._tk_octet).read_octet();
    }

    public void insert_octet(byte b) {
        OutputStream out = begin(TCKind.tk_octet);
        out.write_octet(b);
        end(out);
    }

    public org.omg.CORBA.Any extract_any() {
        return value(TCKind._tk_any).read_any();
    }

    public void insert_any(org.omg.CORBA.Any a) {
        OutputStream out = begin(TCKind.tk_any);
        out.write_any(a);
        end(out);
    }

    public org.omg.CORBA.Object extract_Object() {
        return value(TCKind._tk_objref).read_Object();
    }

    public void insert_Object(org.omg.CORBA.Object o) {
        insert_Object(o, _orb.get_primitive_tc(TCKind.tk_objref));
    }

    public void insert_Object(org.omg.CORBA.Object o, org.omg.CORBA.TypeCode type) {
        OutputStream out = begin(type);
        out.write_Object(o);
        end(out);
    }

    public String extract_string() {
        return value(TCKind._tk_string).read_string();
    }

    public void insert_string(String s) {
        if (s == null)
            throw new BAD_PARAM("Null string");
        OutputStream out = begin(TCKind.tk_string);
        out.write_string(s);
        end(out);
    }

    public String extract_wstring() {
        return value(TCKind._tk_wstring).read_wstring();
    }

    public void insert_wstring(String s) {
        if (s == null)
            throw new BAD_PARAM("Null string");
        OutputStream out = begin(TCKind.tk_wstring);
        out.write_wstring(s);
        end(out);
    }

    public org.omg.CORBA.TypeCode extract_TypeCode() {
        return value(TCKind._tk_TypeCode).read_TypeCode();
    }

    public void insert_TypeCode(org.omg.CORBA.TypeCode t) {
        OutputStream out = begin(TCKind.tk_TypeCode);
        out.write_TypeCode(t);
        end(out);
    }

    public Serializable extract_Value() {
        int kind = TypeCode.unAlias(_type).kind().value();
        if (data() == null || (kind != TCKind._tk_value && kind != TCKind._tk_value_box))
            throw new BAD_OPERATION("Any does not hold a value type");
        if (_value != null)
            return _value;
        return ((org.omg.CORBA_2_3.portable.InputStream) create_input_stream()).read_value();
    }

    /**
     * A StreamableValue gives its own TypeCode; any other value goes in as a ValueBase.
     */
    public void insert_Value(Serializable v) {
        insert_Value(v, v instanceof StreamableValue
            ? ((StreamableValue) v)._type()
            : _orb.create_value_tc("IDL:omg.org/CORBA/ValueBase:1.0", "ValueBase",
                org.omg.CORBA.VM_NONE.value, null, new org.omg.CORBA.ValueMember[0]));
    }

    public void insert_Value(Serializable v, org.omg.CORBA.TypeCode type) {
        OutputStream out = begin(type);
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(v);
        end(out);
        _value = v;
    }

    public String toString() {
        return "Any[" + _type + "]";
    }
}
