/*
 * Options of the repository loader back end: the name of the repository to load into and the
 * merge policies for the first file (_policy) and the ones after it (_nextPolicy).
 */
package com.mivotro.vbroker.ir.ast;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

public class IRbeLoaderOptions extends CommonOptions {
    public String _irep;
    public short _policy;
    public short _nextPolicy;
    public boolean _useNextPolicy;

    public IRbeLoaderOptions(ErrorReporter reporter) {
        super(reporter);
    }
}
