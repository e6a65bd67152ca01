/*
 * Makes the value of a tagged component of one tag; registered with the EntityRegistry.
 */
package com.mivotro.vbroker.IOP;

public interface ComponentValueFactory {
    ComponentValue create(TaggedComponent component);
}
