/*
 * Operations of a transaction service using long ids: getXID and prepare return one, commit and
 * rollback take one and may throw WrongTransactionID or NoActiveTransaction.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.ir.TransactionServicePackage.NoActiveTransaction;
import com.mivotro.vbroker.ir.TransactionServicePackage.TransactionIsActive;
import com.mivotro.vbroker.ir.TransactionServicePackage.WrongTransactionID;

public interface TransactionServiceOperations {
    long getXID() throws NoActiveTransaction;

    void rollback(long xid) throws WrongTransactionID, NoActiveTransaction;

    void commit(long xid) throws WrongTransactionID, NoActiveTransaction;

    long prepare() throws TransactionIsActive;
}
