/*
 * Options of a compile that every back end has; a back end's options extend it.
 */
package com.mivotro.vbroker.compiler.backends.common;

import com.mivotro.vbroker.compiler.util.ErrorReporter;

public class CommonOptions {
    public ErrorReporter _ER;

    public CommonOptions(ErrorReporter reporter) {
        _ER = reporter;
    }
}
