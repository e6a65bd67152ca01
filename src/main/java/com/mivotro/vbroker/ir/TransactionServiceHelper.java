/*
 * Reads references to ir::TransactionService.
 */
package com.mivotro.vbroker.ir;

public final class TransactionServiceHelper {

    public static String id() {
        return "IDL:mivotro.com/ir/TransactionService:1.0";
    }

    public static TransactionService read(org.omg.CORBA.portable.InputStream _input) {
        org.omg.CORBA.Object obj = _input.read_Object(_TransactionServiceStub.class);
        if (obj == null || obj instanceof TransactionService)
            return (TransactionService) obj;
        _TransactionServiceStub stub = new _TransactionServiceStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
