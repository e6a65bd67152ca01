/*
 * The rule a cluster picks a member by: select gives the index of the member to use out of count.
 * A local object, never sent.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface Criterion
{
    int select(int count);
}
