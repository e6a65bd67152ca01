/*
 * Marshals IOP::TaggedComponent: the ulong tag, then the octet sequence.
 */
package com.mivotro.vbroker.IOP;

public final class TaggedComponentHelper {
    public static TaggedComponent read(org.omg.CORBA.portable.InputStream _input) {
        TaggedComponent result = new TaggedComponent();
        result.tag = _input.read_ulong();
        result.component_data = org.omg.CORBA.OctetSequenceHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, TaggedComponent _value) {
        _output.write_ulong(_value.tag);
        org.omg.CORBA.OctetSequenceHelper.write(_output, _value.component_data);
    }
}
