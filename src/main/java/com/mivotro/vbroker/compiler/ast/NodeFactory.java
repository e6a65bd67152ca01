/*
 * Makes the nodes of a syntax tree; a back end brings its own factory for nodes of its own kinds.
 */
package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.compiler.util.ErrorReporter;

public class NodeFactory {
    protected ErrorReporter _ER;

    public NodeFactory(ErrorReporter reporter) {
        _ER = reporter;
    }

    public RepositoryNode repository() {
        return new RepositoryNode();
    }

    public ContainerNode module(ContainerNode in, String name) {
        return (ContainerNode) named(in, new ContainerNode(), name);
    }

    public EnumNode enumeration(ContainerNode in, String name, String[] members) {
        EnumNode node = newEnum();
        for (int i = 0; i < members.length; i++)
            node._memberNames.addElement(members[i]);
        return (EnumNode) named(in, node, name);
    }

    protected EnumNode newEnum() {
        return new EnumNode();
    }

    private ContainedNode named(ContainerNode in, ContainedNode node, String name) {
        node._name = name;
        in.add(node);
        return node;
    }
}
