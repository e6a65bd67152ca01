package com.mivotro.vbroker.orb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ProfileValue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;

class CDRStreamTest {
    static final ORB orb = (ORB) org.omg.CORBA.ORB.init(new String[0], null);

    static CDROutputStream out(boolean littleEndian) {
        CDROutputStream out = (CDROutputStream) orb.create_cdr_output_stream();
        out.byteOrder(littleEndian);
        return out;
    }

    static CDRInputStream in(CDROutputStream out) {
        CDRInputStream in = (CDRInputStream) orb.create_cdr_input_stream(out.toByteArray());
        in.byteOrder(out.byteOrder());
        return in;
    }

    /** struct Node { long value; sequence<Node> next; }, a recursive TypeCode. */
    static TypeCode nodeType() {
        TypeCode seq = orb.create_sequence_tc(0, orb.create_recursive_tc("IDL:demo/Node:1.0"));
        return orb.create_struct_tc("IDL:demo/Node:1.0", "Node", new StructMember[] {
            new StructMember("value", orb.get_primitive_tc(TCKind.tk_long), null),
            new StructMember("next", seq, null) });
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void valuesRoundTripInBothByteOrders(boolean littleEndian) {
        TypeCode node = nodeType();
        Any label = orb.create_any();
        label.insert_long(1);
        Any other = orb.create_any();
        other.insert_long(2);
        TypeCode union = orb.create_union_tc("IDL:demo/U:1.0", "U", orb.get_primitive_tc(TCKind.tk_long), new UnionMember[] {
            new UnionMember("text", label, orb.get_primitive_tc(TCKind.tk_wstring), null),
            new UnionMember("node", other, node, null) });

        Any anyNode = orb.create_any();
        CDROutputStream v = (CDROutputStream) orb.create_output_stream();
        v.write_long(2); // Node{2, [Node{3, []}]}
        v.write_ulong(1);
        v.write_long(3);
        v.write_ulong(0);
        anyNode.read_value(v.create_input_stream(), node);
        Any anyUnion = orb.create_any();
        CDROutputStream u = (CDROutputStream) orb.create_output_stream();
        u.write_long(1);
        u.write_wstring("gr\u00fc\u00df dich");
        anyUnion.read_value(u.create_input_stream(), union);
        org.omg.CORBA.Object ref = new IORValueImpl("IDL:demo/Hello:1.0", new ProfileValue[] {
            new ProfileImpl(orb, "127.0.0.1", 2809, null) }).toObject();

        CDROutputStream out = out(littleEndian);
        out.write_octet((byte) -1);
        out.write_short((short) -2);
        out.write_long(0x12345678);
        out.write_longlong(-3L);
        out.write_float(1.5f);
        out.write_double(-2.25);
        out.write_boolean(true);
        out.write_char('x');
        out.write_wchar('\u20ac');
        out.write_string("h\u00e9llo");
        out.write_wstring("w\u00f6rld \u20ac");
        out.write_ulong(3);
        out.write_long_array(new int[] { 1, -1, 7 }, 0, 3);
        out.write_TypeCode(node);
        out.write_TypeCode(node); // second time: an indirection
        out.write_any(anyNode);
        out.write_any(anyUnion);
        out.write_Object(ref);
        out.write_Object(null);
        CDROutputStream encaps = out(!littleEndian); // an encapsulation in the other byte order
        encaps.write_boolean(!littleEndian);
        encaps.write_string("inside");
        encaps.write_longlong(42);
        byte[] body = encaps.toByteArray();
        out.write_ulong(body.length);
        out.write_octet_array(body, 0, body.length);

        CDRInputStream in = in(out);
        assertEquals((byte) -1, in.read_octet());
        assertEquals((short) -2, in.read_short());
        assertEquals(0x12345678, in.read_long());
        assertEquals(-3L, in.read_longlong());
        assertEquals(1.5f, in.read_float());
        assertEquals(-2.25, in.read_double());
        assertTrue(in.read_boolean());
        assertEquals('x', in.read_char());
        assertEquals('\u20ac', in.read_wchar());
        assertEquals("h\u00e9llo", in.read_string());
        assertEquals("w\u00f6rld \u20ac", in.read_wstring());
        int[] longs = new int[in.read_ulong()];
        in.read_long_array(longs, 0, longs.length);
        assertArrayEquals(new int[] { 1, -1, 7 }, longs);
        TypeCode first = in.read_TypeCode();
        assertTrue(first.equal(node));
        assertTrue(in.read_TypeCode().equal(node));
        Any readNode = in.read_any();
        assertTrue(readNode.equal(anyNode));
        org.omg.CORBA.portable.InputStream nodeIn = readNode.create_input_stream();
        assertEquals(2, nodeIn.read_long());
        assertEquals(1, nodeIn.read_ulong());
        assertEquals(3, nodeIn.read_long());
        Any readUnion = in.read_any();
        assertTrue(readUnion.equal(anyUnion));
        org.omg.CORBA.portable.InputStream unionIn = readUnion.create_input_stream();
        assertEquals(1, unionIn.read_long());
        assertEquals("gr\u00fc\u00df dich", unionIn.read_wstring());
        org.omg.CORBA.Object readRef = in.read_Object();
        assertEquals(orb.object_to_string(ref), orb.object_to_string(readRef));
        assertTrue(readRef._is_equivalent(ref));
        assertNull(in.read_Object());
        byte[] readBody = new byte[in.read_ulong()];
        in.read_octet_array(readBody, 0, readBody.length);
        CDRInputStream inner = (CDRInputStream) orb.create_cdr_input_stream(readBody);
        inner.byteOrder(inner.read_boolean());
        assertEquals(!littleEndian, inner.byteOrder());
        assertEquals("inside", inner.read_string());
        assertEquals(42L, inner.read_longlong());
        assertEquals(0, in.available());
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void typeCodeIndirectionAndRecursionAreRead(boolean littleEndian) throws Exception {
        TypeCode node = nodeType();
        TypeCode pair = orb.create_struct_tc("IDL:demo/Pair:1.0", "Pair", new StructMember[] {
            new StructMember("a", node, null), new StructMember("b", node, null) });
        CDROutputStream once = out(littleEndian);
        once.write_TypeCode(node);
        CDROutputStream both = out(littleEndian);
        both.write_TypeCode(pair);
        // the second Node is a -1 marker and an offset to the first
        assertTrue(both.toByteArray().length < 2 * once.toByteArray().length);

        TypeCode read = in(both).read_TypeCode();
        assertTrue(read.equal(pair));
        // valuetype List { List next; }: a recursive member straight in the value
        TypeCode list = orb.create_value_tc("IDL:demo/List:1.0", "List", org.omg.CORBA.VM_NONE.value, null,
            new org.omg.CORBA.ValueMember[] { new org.omg.CORBA.ValueMember("next", "", "", "",
                orb.create_recursive_tc("IDL:demo/List:1.0"), null, org.omg.CORBA.PUBLIC_MEMBER.value) });
        CDROutputStream value = out(littleEndian);
        value.write_TypeCode(list);
        TypeCode readList = in(value).read_TypeCode();
        assertTrue(readList.equal(list));
        assertEquals("IDL:demo/List:1.0", readList.member_type(0).id());
        TypeCode second = read.member_type(1);
        assertEquals("IDL:demo/Node:1.0", second.id());
        TypeCode element = second.member_type(1).content_type();
        assertEquals(TCKind.tk_struct, element.kind());
        assertEquals("IDL:demo/Node:1.0", element.id());
        assertEquals("next", element.member_name(1));
    }

    @org.junit.jupiter.api.Test
    void malformedInputIsRejected() {
        CDROutputStream out = out(false);
        out.write_ulong(5);
        out.write_octet_array("abcde".getBytes(), 0, 5); // no NUL at the end
        assertThrows(MARSHAL.class, () -> in(out).read_string());

        CDROutputStream bad = out(false);
        bad.write_long(-1); // indirection to a TypeCode never written
        bad.write_long(-100);
        assertThrows(MARSHAL.class, () -> in(bad).read_TypeCode());
    }

    @org.junit.jupiter.api.Test
    void readPastTheEndReturnsOnlyTheBytesLeft() throws Exception {
        CDRInputStream in = (CDRInputStream) orb.create_cdr_input_stream(new byte[] { 1, 2, 3 });
        byte[] buf = new byte[8];
        assertEquals(3, in.read(buf, 0, 8));
        assertArrayEquals(new byte[] { 1, 2, 3, 0, 0, 0, 0, 0 }, buf);
        assertEquals(-1, in.read(buf, 0, 8));
    }
}
