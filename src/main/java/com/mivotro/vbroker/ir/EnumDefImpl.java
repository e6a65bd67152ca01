/*
 * Serves IDL enum definitions of the interface repository through the standard EnumDef skeleton by
 * forwarding each operation to shared delegate helpers. The servant keeps only the repository;
 * every call looks up the IREnumNode afresh from the object id of the current invocation, so
 * nothing ties an instance to one enum. Generic operations go to IRObjectDelegate or
 * ContainedDelegate, the enum-specific describe, type and members go to EnumDefDelegate, and move
 * first maps the target Container reference back to a repository node with IRUtil.
 */
package com.mivotro.vbroker.ir;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.util.Utils;
import com.mivotro.vbroker.ir.ast.IREnumNode;
import com.mivotro.vbroker.ir.ast.IRRepositoryNode;

import org.omg.CORBA.ContainedPackage.Description;
import org.omg.CORBA.Container;
import org.omg.CORBA.DefinitionKind;
import org.omg.CORBA.EnumDefPOA;
import org.omg.CORBA.TypeCode;

public class EnumDefImpl extends EnumDefPOA {
    /**
     * Set once by the constructor; volatile so a thread serving a request sees the reference
     * written by the thread that built the servant.
     */
    private volatile IRRepositoryNode _repository;

    public EnumDefImpl(IRRepositoryNode repository) {
        this._repository = repository;
    }

    public DefinitionKind def_kind() {
        return IRObjectDelegate.def_kind((IREnumNode)this._repository.getNode(this._object_id()));
    }

    /**
     * Works in a fixed order: drop the named entries for each member, clear the member-name
     * vector, and only then hand the node to IRObjectDelegate.destroy, so the member entries are
     * gone before the node itself.
     */
    public void destroy() {
        IREnumNode node = (IREnumNode)this._repository.getNode(this._object_id());
        int memberIndex;
        int contentIndex;
        ContainedNode contained;
        if (node.irMembers != null) {
            // remove the repository entries named after the enum members
            for(memberIndex = 0; memberIndex < node.irMembers.length; ++memberIndex) {
                // Linear scan of the repository's top-level contents from index 0 for each member;
                // with members {RED, GREEN}, the first entry matching RED under the case setting
                // is removed, then a fresh scan looks for GREEN.
                for(contentIndex = 0; contentIndex < this._repository._contents.size(); ++contentIndex) {
                    contained = (ContainedNode)this._repository._contents.elementAt(contentIndex);
                    if (Utils.equalsAccordingToCaseSetting(contained._name, node.irMembers[memberIndex])) {
                        contained.remove();
                        // Stops at the first match, so at most one entry per member name is
                        // removed and the loop never continues over a vector that remove() may
                        // have changed.
                        break;
                    }
                }
            }
        }

        // Runs even when irMembers is null, so the vector is always emptied before the node is
        // destroyed.
        node._memberNames.removeAllElements();
        IRObjectDelegate.destroy(node);
    }

    public String id() {
        return ContainedDelegate.id((IREnumNode)this._repository.getNode(this._object_id()));
    }

    public void id(String id) {
        ContainedDelegate.id((IREnumNode)this._repository.getNode(this._object_id()), id);
    }

    public String name() {
        return ContainedDelegate.name((IREnumNode)this._repository.getNode(this._object_id()));
    }

    public void name(String name) {
        ContainedDelegate.name((IREnumNode)this._repository.getNode(this._object_id()), name);
    }

    public String version() {
        return ContainedDelegate.version((IREnumNode)this._repository.getNode(this._object_id()));
    }

    public void version(String version) {
        ContainedDelegate.version((IREnumNode)this._repository.getNode(this._object_id()), version);
    }

    public Container defined_in() {
        return ContainedDelegate.defined_in((IREnumNode)this._repository.getNode(this._object_id()));
    }

    public String absolute_name() {
        return ContainedDelegate.absolute_name((IREnumNode)this._repository.getNode(this._object_id()));
    }

    public org.omg.CORBA.Repository containing_repository() {
        return ContainedDelegate.containing_repository((IREnumNode)this._repository.getNode(this._object_id()));
    }

    public Description describe() {
        return EnumDefDelegate.describe((IREnumNode)this._repository.getNode(this._object_id()));
    }

    public void move(Container newContainer, String newName, String newVersion) {
        // The new container arrives as an object reference and is mapped back to its repository
        // node; a node that is not a ContainerNode would fail this cast with ClassCastException.
        ContainedDelegate.move((IREnumNode)this._repository.getNode(this._object_id()), (ContainerNode)IRUtil.refToNode(this._repository, newContainer), newName, newVersion);
    }

    public TypeCode type() {
        return EnumDefDelegate.type((IREnumNode)this._repository.getNode(this._object_id()));
    }

    public String[] members() {
        return EnumDefDelegate.members((IREnumNode)this._repository.getNode(this._object_id()));
    }

    public void members(String[] members) {
        EnumDefDelegate.members((IREnumNode)this._repository.getNode(this._object_id()), members);
    }
}
