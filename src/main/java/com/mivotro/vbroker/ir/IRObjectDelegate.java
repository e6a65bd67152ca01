/*
 * The IRObject operations of the repository's servants, on their nodes.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;

import org.omg.CORBA.DefinitionKind;

public class IRObjectDelegate {

    public static DefinitionKind def_kind(ContainedNode node) {
        if (node instanceof EnumNode)
            return DefinitionKind.dk_Enum;
        return node instanceof RepositoryNode ? DefinitionKind.dk_Repository : DefinitionKind.dk_Module;
    }

    public static void destroy(ContainedNode node) {
        node.remove();
    }
}
