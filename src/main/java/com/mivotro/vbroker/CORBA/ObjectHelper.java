/*
 * Narrows a reference to the product's Object type.
 */
package com.mivotro.vbroker.CORBA;

import org.omg.CORBA.BAD_PARAM;

public abstract class ObjectHelper {

    public static Object narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof Object)
            return (Object) obj;
        throw new BAD_PARAM("Not a reference of this ORB: " + obj.getClass().getName());
    }
}
