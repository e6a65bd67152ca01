/*
 * A named definition inside a container: its name, version, container and repository id (given,
 * or made from the scoped name as IDL:A/B:version).
 */
package com.mivotro.vbroker.compiler.ast;

public abstract class ContainedNode extends Node {
    public String _name;
    public String _version = "1.0";
    public String _id;
    public ContainerNode _container;

    public String repositoryId() {
        if (_id != null)
            return _id;
        String scoped = _name;
        for (ContainerNode c = _container; c != null && !(c instanceof RepositoryNode); c = c._container)
            scoped = c._name + "/" + scoped;
        return "IDL:" + scoped + ":" + _version;
    }

    public String absoluteName() {
        return (_container == null || _container instanceof RepositoryNode ? "" : _container.absoluteName()) + "::" + _name;
    }

    /**
     * Takes the node out of its container.
     */
    public void remove() {
        if (_container != null)
            _container._contents.removeElement(this);
        _container = null;
    }
}
