/*
 * IDL interface ir::TransactionService: transactions over the repository's contents.
 */
package com.mivotro.vbroker.ir;

public interface TransactionService extends TransactionServiceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
