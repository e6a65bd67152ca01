/*
 * The root of a syntax tree, with the options of the compile.
 */
package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;

public class RepositoryNode extends ContainerNode {
    public CommonOptions _options;

    public RepositoryNode() {
        _repository = this;
    }

    /** The root has no repository id of its own. */
    public String repositoryId() {
        return "";
    }
}
