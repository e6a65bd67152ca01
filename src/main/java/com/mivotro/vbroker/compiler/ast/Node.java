/*
 * A node of the IDL compiler's syntax tree; each knows the repository (the root) it belongs to.
 */
package com.mivotro.vbroker.compiler.ast;

public abstract class Node {
    public RepositoryNode _repository;
}
