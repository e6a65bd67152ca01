/*
 * The EnumDef operations of the repository's enum servant, on its node.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.compiler.ast.EnumNode;

import org.omg.CORBA.Any;
import org.omg.CORBA.DefinitionKind;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeDescription;
import org.omg.CORBA.TypeDescriptionHelper;
import org.omg.CORBA.ContainedPackage.Description;

public class EnumDefDelegate {

    public static String[] members(EnumNode node) {
        String[] members = new String[node._memberNames.size()];
        node._memberNames.copyInto(members);
        return members;
    }

    public static void members(EnumNode node, String[] members) {
        node._memberNames.removeAllElements();
        for (int i = 0; i < members.length; i++)
            node._memberNames.addElement(members[i]);
    }

    public static TypeCode type(EnumNode node) {
        return ORB.init().create_enum_tc(node.repositoryId(), node._name, members(node));
    }

    public static Description describe(EnumNode node) {
        Any value = ORB.init().create_any();
        TypeDescriptionHelper.insert(value, new TypeDescription(node._name, node.repositoryId(),
            node._container.repositoryId(), node._version, type(node)));
        return new Description(DefinitionKind.dk_Enum, value);
    }
}
