/*
 * Node factory of the repository loader back end: the tree it builds has an IRRepositoryNode at
 * its root and IREnumNodes for enums.
 */
package com.mivotro.vbroker.ir.ast;

import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

public class IRbeLoaderNodeFactory extends NodeFactory {

    public IRbeLoaderNodeFactory(ErrorReporter reporter) {
        super(reporter);
    }

    public RepositoryNode repository() {
        IRRepositoryNode repository = new IRRepositoryNode();
        repository._options = new IRbeLoaderOptions(_ER);
        return repository;
    }

    protected EnumNode newEnum() {
        return new IREnumNode();
    }
}
