/*
 * Client stub of ir::TransactionService. Its operations throw NO_IMPLEMENT.
 */
package com.mivotro.vbroker.ir;

import org.omg.CORBA.NO_IMPLEMENT;

public class _TransactionServiceStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements TransactionService {
    private static String[] __ids = { TransactionServiceHelper.id() };

    public String[] _ids() {
        return (String[])__ids.clone();
    }

    public long getXID() {
        throw new NO_IMPLEMENT();
    }

    public void rollback(long xid) {
        throw new NO_IMPLEMENT();
    }

    public void commit(long xid) {
        throw new NO_IMPLEMENT();
    }

    public long prepare() {
        throw new NO_IMPLEMENT();
    }
}
