/*
 * Between the repository's nodes and the objects that stand for them: the repository itself is
 * its _ref, any other definition an object of the repository's POA whose id is its repository id.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.ir.ast.IRRepositoryNode;

import org.omg.CORBA.BAD_PARAM;

public class IRUtil {

    public static org.omg.CORBA.Object nodeToRef(IRRepositoryNode repository, ContainedNode node) {
        if (node == repository)
            return repository._ref;
        return repository._poa.create_reference_with_id(node.repositoryId().getBytes(),
            node instanceof EnumNode ? org.omg.CORBA.EnumDefHelper.id() : org.omg.CORBA.ModuleDefHelper.id());
    }

    public static ContainedNode refToNode(IRRepositoryNode repository, org.omg.CORBA.Object ref) {
        if (ref._is_equivalent(repository._ref))
            return repository;
        ContainedNode node;
        try {
            node = repository.getNode(repository._poa.reference_to_id(ref));
        } catch (org.omg.PortableServer.POAPackage.WrongAdapter e) {
            node = null;
        } catch (org.omg.PortableServer.POAPackage.WrongPolicy e) {
            node = null;
        }
        if (node == null)
            throw new BAD_PARAM("Not a definition of this repository");
        return node;
    }
}
