/*
 * An enum held in the interface repository; irMembers are the member names it entered into the
 * repository's own contents, or null when it entered none.
 */
package com.mivotro.vbroker.ir.ast;

import com.mivotro.vbroker.compiler.ast.EnumNode;

public class IREnumNode extends EnumNode {
    public String[] irMembers;
}
