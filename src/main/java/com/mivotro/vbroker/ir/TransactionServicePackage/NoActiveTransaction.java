/*
 * Exception ir::TransactionService::NoActiveTransaction: no transaction is active.
 */
package com.mivotro.vbroker.ir.TransactionServicePackage;

public final class NoActiveTransaction extends org.omg.CORBA.UserException {
    public NoActiveTransaction() {
        super("IDL:mivotro.com/ir/TransactionService/NoActiveTransaction:1.0");
    }
}
