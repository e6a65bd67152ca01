/*
 * Marshals CONV_FRAME::CodeSetComponentInfo: the char, then the wchar code sets.
 */
package com.mivotro.vbroker.CONV_FRAME;

public final class CodeSetComponentInfoHelper {

    public static CodeSetComponentInfo read(org.omg.CORBA.portable.InputStream _input) {
        CodeSetComponentInfo result = new CodeSetComponentInfo();
        result.ForCharData = CodeSetComponentHelper.read(_input);
        result.ForWcharData = CodeSetComponentHelper.read(_input);
        return result;
    }

    public static void write(org.omg.CORBA.portable.OutputStream _output, CodeSetComponentInfo _value) {
        CodeSetComponentHelper.write(_output, _value.ForCharData);
        CodeSetComponentHelper.write(_output, _value.ForWcharData);
    }
}
