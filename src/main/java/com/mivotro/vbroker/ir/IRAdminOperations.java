/*
 * Operations of the repository admin object, implemented by servants or reached through
 * _IRAdminStub.
 */
package com.mivotro.vbroker.ir;

public interface IRAdminOperations {
    void clear();

    void shutdown();

    TransactionService get_transaction_service();

    IdlTranslator get_idl_translator();
}
