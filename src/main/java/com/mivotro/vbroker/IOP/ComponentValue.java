/*
 * Declares a value type for a tagged component: its tag, conversion to TaggedComponent, template
 * matching, copying and printable text.
 */
package com.mivotro.vbroker.IOP;

import org.omg.CORBA.portable.ValueBase;

public interface ComponentValue extends ValueBase {
    int tag();
    TaggedComponent toTaggedComponent();
    boolean matchesTemplate(ComponentValue other_component);
    ComponentValue copy();
    String prettyPrint();
}//interface ComponentValue
