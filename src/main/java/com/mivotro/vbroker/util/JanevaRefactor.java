/*
 * Groups static one-line helpers for type code lookup, reflective field access, POA creation,
 * class loader handling on the current thread and value reading, so callers reach these operations
 * through a single class.
 */
package com.mivotro.vbroker.util;

import com.borland.vbroker.notify.PSAImpl;
import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.poa.POAImpl;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.omg.CORBA.Policy;
import org.omg.CORBA.TypeCode;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAPackage.InvalidPolicy;

public abstract class JanevaRefactor {

    public static TypeCode getTypecode(Serializable value) {
        // Looks up the descriptor for the value's runtime class with the flag true and returns its
        // type code; a null value throws NullPointerException.
        return TypeDescriptor.get(value.getClass(), true)._typeCode;
    }

    public static void setAccessible(Field field, boolean value) {
        field.setAccessible(value);
    }

    public static POAImpl createPOAImpl(
            ORB orb,
            POAImpl parent,
            String name,
            POAManager poaManager,
            Policy[] policies) throws InvalidPolicy {
        // Always builds a PSAImpl, returned through its POAImpl supertype.
        return new PSAImpl(orb, parent, name, poaManager, policies);
    }

    public static ClassLoader getContextClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    public static void removeClassLoader() {
        RepIdFunctions.removeClassLoader(Thread.currentThread());
    }

    public static void setContextClassLoader(ClassLoader value) {
        Thread.currentThread().setContextClassLoader(value);
    }

    public static void setContextClassLoader(InputStream inputStream, Object caller) {
        // The caller's defining loader is applied to the stream when one is given, then to
        // RepIdFunctions and to the current thread, so all three resolve classes through the same
        // loader.
        ClassLoader callers = caller.getClass().getClassLoader();
        if (inputStream != null) {
            inputStream.setClassLoader(callers);
        }
        RepIdFunctions.setClassLoader(callers);
        Thread.currentThread().setContextClassLoader(callers);
    }

    public static Serializable read_serializable_value(org.omg.CORBA_2_3.portable.InputStream in, Serializable intrcface) {
        return in.read_value(intrcface);
    }
}
