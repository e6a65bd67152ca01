/*
 * The Contained operations of the repository's servants, on their nodes.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.ir.ast.IRRepositoryNode;

import org.omg.CORBA.Container;
import org.omg.CORBA.ContainerHelper;
import org.omg.CORBA.RepositoryHelper;

public class ContainedDelegate {

    public static String id(ContainedNode node) {
        return node.repositoryId();
    }

    public static void id(ContainedNode node, String id) {
        node._id = id;
    }

    public static String name(ContainedNode node) {
        return node._name;
    }

    public static void name(ContainedNode node, String name) {
        node._name = name;
    }

    public static String version(ContainedNode node) {
        return node._version;
    }

    public static void version(ContainedNode node, String version) {
        node._version = version;
    }

    public static Container defined_in(ContainedNode node) {
        return ContainerHelper.unchecked_narrow(IRUtil.nodeToRef((IRRepositoryNode) node._repository, node._container));
    }

    public static String absolute_name(ContainedNode node) {
        return node.absoluteName();
    }

    public static org.omg.CORBA.Repository containing_repository(ContainedNode node) {
        return RepositoryHelper.unchecked_narrow(((IRRepositoryNode) node._repository)._ref);
    }

    public static void move(ContainedNode node, ContainerNode newContainer, String newName, String newVersion) {
        node.remove();
        node._name = newName;
        node._version = newVersion;
        newContainer.add(node);
    }
}
