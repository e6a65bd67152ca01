/*
 * Reads references to ir::IdlTranslator.
 */
package com.mivotro.vbroker.ir;

public final class IdlTranslatorHelper {

    public static String id() {
        return "IDL:mivotro.com/ir/IdlTranslator:1.0";
    }

    public static IdlTranslator read(org.omg.CORBA.portable.InputStream _input) {
        org.omg.CORBA.Object obj = _input.read_Object(_IdlTranslatorStub.class);
        if (obj == null || obj instanceof IdlTranslator)
            return (IdlTranslator) obj;
        _IdlTranslatorStub stub = new _IdlTranslatorStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
