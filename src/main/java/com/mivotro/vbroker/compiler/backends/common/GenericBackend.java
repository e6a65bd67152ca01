/*
 * Base of the compiler's back ends: the tree they work on, where their text goes, and the error
 * reporter of the compile's options.
 */
package com.mivotro.vbroker.compiler.backends.common;

import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

public abstract class GenericBackend {
    protected RepositoryNode _repository;
    protected ErrorReporter _ER;
    protected BufferWriter _writer;

    protected GenericBackend(RepositoryNode repository, java.lang.Object dependencies, String fileName, BufferWriter writer) {
        _repository = repository;
        _ER = repository._options._ER;
        _writer = writer;
    }
}
