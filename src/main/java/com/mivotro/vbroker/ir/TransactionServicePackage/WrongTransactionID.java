/*
 * Exception ir::TransactionService::WrongTransactionID: the transaction id is not the active one's.
 */
package com.mivotro.vbroker.ir.TransactionServicePackage;

public final class WrongTransactionID extends org.omg.CORBA.UserException {
    public WrongTransactionID() {
        super("IDL:mivotro.com/ir/TransactionService/WrongTransactionID:1.0");
    }
}
