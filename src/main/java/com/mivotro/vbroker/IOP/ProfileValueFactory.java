/*
 * Makes the value of a tagged profile of one tag; registered with the EntityRegistry.
 */
package com.mivotro.vbroker.IOP;

public interface ProfileValueFactory {
    ProfileValue create(TaggedProfile profile);
}
