/*
 * Marshals CONV_FRAME::CodeSetComponent: the native code set, then the sequence of conversion
 * code sets.
 */
package com.mivotro.vbroker.CONV_FRAME;

public final class CodeSetComponentHelper {

    public static CodeSetComponent read(org.omg.CORBA.portable.InputStream _input) {
        CodeSetComponent result = new CodeSetComponent();
        result.native_code_set = _input.read_ulong();
        result.conversion_code_sets = new int[_input.read_ulong()];
        _input.read_ulong_array(result.conversion_code_sets, 0, result.conversion_code_sets.length);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, CodeSetComponent _value) {
        _output.write_ulong(_value.native_code_set);
        _output.write_ulong(_value.conversion_code_sets.length);
        _output.write_ulong_array(_value.conversion_code_sets, 0, _value.conversion_code_sets.length);
    }
}
