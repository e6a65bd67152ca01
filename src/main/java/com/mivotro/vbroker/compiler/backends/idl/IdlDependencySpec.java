/*
 * What the IDL back end's output depends on; it tracks nothing of its own.
 */
package com.mivotro.vbroker.compiler.backends.idl;

public class IdlDependencySpec {
}
