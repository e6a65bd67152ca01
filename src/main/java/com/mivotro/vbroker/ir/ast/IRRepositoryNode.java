/*
 * The interface repository's root node. Its definitions are served as objects whose ids are their
 * repository ids, in the POA the repository server gives it (_poa); _ref is the repository's own
 * object.
 */
package com.mivotro.vbroker.ir.ast;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;

import org.omg.PortableServer.POA;

public class IRRepositoryNode extends RepositoryNode {
    public POA _poa;
    public org.omg.CORBA.Object _ref;

    /**
     * The definition whose repository id the object id holds, or null.
     */
    public ContainedNode getNode(byte[] id) {
        return find(this, new String(id));
    }

    private static ContainedNode find(ContainerNode container, String id) {
        for (int i = 0; i < container._contents.size(); i++) {
            ContainedNode node = (ContainedNode) container._contents.elementAt(i);
            if (node.repositoryId().equals(id))
                return node;
            if (node instanceof ContainerNode && (node = find((ContainerNode) node, id)) != null)
                return node;
        }
        return null;
    }
}
