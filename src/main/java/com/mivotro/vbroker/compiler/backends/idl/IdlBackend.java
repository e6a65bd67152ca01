/*
 * The IDL back end: writes the definitions of a container back out as IDL text, after an
 * #include line for each include. It writes modules and enums.
 */
package com.mivotro.vbroker.compiler.backends.idl;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.util.BufferWriter;

import java.util.Vector;

public class IdlBackend extends GenericBackend {

    public IdlBackend(ContainerNode node, BufferWriter writer, String fileName, Vector includes) {
        super(node._repository, new IdlDependencySpec(), fileName, writer);
        for (int i = 0; includes != null && i < includes.size(); i++)
            _writer.write("#include \"" + includes.elementAt(i) + "\"\n");
        writeContents(node, "");
    }

    private void writeContents(ContainerNode container, String indent) {
        for (int i = 0; i < container._contents.size(); i++) {
            ContainedNode node = (ContainedNode) container._contents.elementAt(i);
            if (node instanceof ContainerNode) {
                _writer.write(indent + "module " + node._name + " {\n");
                writeContents((ContainerNode) node, indent + "  ");
                _writer.write(indent + "};\n");
            } else if (node instanceof EnumNode) {
                Vector members = ((EnumNode) node)._memberNames;
                StringBuffer list = new StringBuffer();
                for (int j = 0; j < members.size(); j++)
                    list.append(j == 0 ? "" : ", ").append(members.elementAt(j));
                _writer.write(indent + "enum " + node._name + " { " + list + " };\n");
            }
        }
    }
}
