/*
 * Exception ir::TransactionService::TransactionIsActive: a transaction is active already.
 */
package com.mivotro.vbroker.ir.TransactionServicePackage;

public final class TransactionIsActive extends org.omg.CORBA.UserException {
    public TransactionIsActive() {
        super("IDL:mivotro.com/ir/TransactionService/TransactionIsActive:1.0");
    }
}
