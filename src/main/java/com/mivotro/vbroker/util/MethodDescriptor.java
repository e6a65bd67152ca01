/*
 * Describes a reflected Java method and derives two mangled operation names for it from its
 * parameter types. Both _name and _realName start as the plain method name; mangle replaces them
 * with the method name followed by each parameter's type names, taken from TypeDescriptor entries.
 * _method must be assigned before mangling, since the constructor leaves it null.
 */
package com.mivotro.vbroker.util;

import java.lang.reflect.Method;

public class MethodDescriptor {
    public Method _method;
    public String _name;
    public String _realName;
    public String _methodName;
    public boolean _runtime;
    boolean _mangled = false;

    MethodDescriptor(String methodName, boolean runtime) {
        this._name = methodName;
        this._realName = methodName;
        _methodName = methodName;
        _runtime = runtime;
    }

    final void mangle() {
        // Builds _realName from each parameter's _realidlName, then _name from its _idlName;
        // neither pass reads the other's output.
        mangleFE(true);
        mangleFE(false);
    }

    /**
     * For method op with one parameter whose _namesArray is {x, y, Z} and whose _idlName is Z, the
     * result is op__x_y_Z: each name but the last is followed by one underscore, and parameters
     * are separated by a double underscore, so a method with no arguments yields op__.
     */
    final void mangleFE(boolean propagate) {
        // The return value is ignored for mangling
        SimpleStringBuffer buffer = new SimpleStringBuffer(_methodName);
        buffer.append("__");

        Class[] paramTypes = _method.getParameterTypes();
        for (int i = 0; i < paramTypes.length; i++) {
            TypeDescriptor typeDesc = TypeDescriptor.get(paramTypes[i], _runtime);
            if (typeDesc._namesArray != null) {
                for (int j = 0; j < typeDesc._namesArray.length - 1; j++) {
                    buffer.append(typeDesc._namesArray[j]);
                    buffer.append('_');
                }
            }
            if (propagate) {
                buffer.append(typeDesc._realidlName);
            } else {
                buffer.append(typeDesc._idlName);
            }

            // Add '__' if not last argument
            if (i < (paramTypes.length - 1))
                buffer.append("__");
        } // for
        if (propagate) {
            _realName = buffer.toString();
        } else {
            _name = buffer.toString();
        }
        _mangled = true;
    }

    public boolean isMangled() {
        return _mangled;
    }

    final void debugPrint() {
        System.out.println("  {");
        System.out.println("    _name = " + _name);
        System.out.println("    _methodName = " + _methodName);
        System.out.println("    _method = " + _method);
        System.out.println("  }");
    }
}
