/*
 * IDL interface ir::IdlTranslator.
 */
package com.mivotro.vbroker.ir;

public interface IdlTranslator extends IdlTranslatorOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
