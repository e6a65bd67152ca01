/*
 * An IDL enum and the names of its members.
 */
package com.mivotro.vbroker.compiler.ast;

import java.util.Vector;

public class EnumNode extends ContainedNode {
    public Vector _memberNames = new Vector();
}
