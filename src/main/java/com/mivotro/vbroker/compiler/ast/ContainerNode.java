/*
 * A definition that holds others (a module; the repository is the outermost one).
 */
package com.mivotro.vbroker.compiler.ast;

import java.util.Vector;

public class ContainerNode extends ContainedNode {
    public Vector _contents = new Vector();

    public void add(ContainedNode node) {
        node._container = this;
        node._repository = _repository;
        _contents.addElement(node);
    }
}
