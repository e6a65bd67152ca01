/*
 * Options of the IDL back end; it has none beyond the common ones.
 */
package com.mivotro.vbroker.compiler.backends.idl.ast;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

public class IdlBeOptions extends CommonOptions {
    public IdlBeOptions(ErrorReporter reporter) {
        super(reporter);
    }
}
