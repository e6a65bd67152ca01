/*
 * Holds the TAG_ID_UP_IDENT constant as the short value 2.
 */
package com.mivotro.security.CORBAsec;

public
interface TAG_ID_UP_IDENT
{


    /**
     * <code>value</code> is a
     * <code>com.mivotro.security.CORBAsec.TAG_ID_UP_IDENT</code>.
     *
    */
    public static final short value = 2;

}
