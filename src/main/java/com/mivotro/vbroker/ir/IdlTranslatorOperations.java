/*
 * Operations of ir::IdlTranslator: the repository's contents as IDL, and merging IDL into it
 * under a policy.
 */
package com.mivotro.vbroker.ir;

public interface IdlTranslatorOperations {
    String get_as_idl();

    void merge(String idl, short policy);
}
