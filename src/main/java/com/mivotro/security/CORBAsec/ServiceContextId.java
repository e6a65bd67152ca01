/*
 * Declares two int service context ids, one for authentication and one for delegation.
 */
package com.mivotro.security.CORBAsec;

public
interface ServiceContextId
{


    /**
     * <code>authentication</code> is a
     * <code>com.mivotro.security.CORBAsec.ServiceContextId</code>.
     *
    */
    public static final int authentication = 0xdeadbeef;

    /**
     * <code>delegation</code> is a
     * <code>com.mivotro.security.CORBAsec.ServiceContextId</code>.
     *
    */
    public static final int delegation = 0xfeedcafe;

}
