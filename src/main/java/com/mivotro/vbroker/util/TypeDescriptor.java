/*
 * The IDL view of a Java class under the Java-to-IDL mapping, as MethodDescriptor mangles
 * operation names with it and as a value's TypeCode is looked up. _namesArray is the IDL scope
 * path ending in the type's own name (null for primitives), _idlName the identifier as TypeCodes
 * carry it, _realidlName the same name as written in IDL, where a clash with an IDL keyword takes
 * a leading underscore (java.lang.Object is ::java::lang::_Object). Descriptors are kept per
 * class; the TypeCode is made from JavaClassTable's ORB only when asked for at runtime.
 */
package com.mivotro.vbroker.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.PRIVATE_MEMBER;
import org.omg.CORBA.PUBLIC_MEMBER;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.VM_CUSTOM;
import org.omg.CORBA.VM_NONE;
import org.omg.CORBA.ValueMember;

public class TypeDescriptor {
    public String[] _namesArray;
    public String _idlName;
    public String _realidlName;
    public TypeCode _typeCode;

    private Class _class;
    private boolean _building = false;

    private static Hashtable _descriptors = new Hashtable();

    private static final String[] _idlKeywords = {
        "abstract", "any", "attribute", "boolean", "case", "char", "component", "const", "consumes",
        "context", "custom", "default", "double", "emits", "enum", "eventtype", "exception", "factory",
        "FALSE", "finder", "fixed", "float", "getraises", "home", "import", "in", "inout", "interface",
        "local", "long", "module", "multiple", "native", "Object", "octet", "oneway", "out",
        "primarykey", "private", "provides", "public", "publishes", "raises", "readonly", "sequence",
        "setraises", "short", "string", "struct", "supports", "switch", "TRUE", "truncatable",
        "typedef", "typeid", "typeprefix", "union", "unsigned", "uses", "ValueBase", "valuetype",
        "void", "wchar", "wstring"};

    private TypeDescriptor(Class c) {
        _class = c;
    }

    /**
     * With runtime false only the names are filled; with runtime true the TypeCode too. A class
     * asked for while its own TypeCode is being made (a member of its own type) comes back
     * without one, and the enclosing TypeCode refers to it recursively.
     */
    public static synchronized TypeDescriptor get(Class c, boolean runtime) {
        TypeDescriptor desc = (TypeDescriptor) _descriptors.get(c);
        if (desc == null) {
            desc = new TypeDescriptor(c);
            desc.initNames();
            _descriptors.put(c, desc);
        }
        if (runtime && desc._typeCode == null && !desc._building) {
            desc._building = true;
            try {
                desc._typeCode = desc.makeTypeCode();
            } finally {
                desc._building = false;
            }
        }
        return desc;
    }

    private void initNames() {
        Class c = _class;
        if (c.isPrimitive()) {
            // long long goes in mangled names as long_long
            String[] java = {"boolean", "char", "byte", "short", "int", "long", "float", "double"};
            String[] idl = {"boolean", "wchar", "octet", "short", "long", "long_long", "float", "double"};
            for (int i = 0; i < java.length; i++) {
                if (java[i].equals(c.getName()))
                    _idlName = _realidlName = idl[i];
            }
        } else if (c == String.class) {
            _namesArray = new String[]{"CORBA", "WStringValue"};
            _idlName = _realidlName = "WStringValue";
        } else if (c == org.omg.CORBA.Object.class) {
            _namesArray = new String[]{"Object"};
            _idlName = _realidlName = "Object";
        } else if (c.isArray()) {
            // int[][] is ::org::omg::boxedRMI::seq2_long, foo.Bar[] is ::org::omg::boxedRMI::foo::seq1_Bar
            int dims = 0;
            Class element = c;
            while (element.isArray()) {
                element = element.getComponentType();
                dims++;
            }
            TypeDescriptor e = get(element, false);
            String seq = "seq" + dims + "_";
            int scope = e._namesArray == null ? 0 : e._namesArray.length - 1;
            _namesArray = new String[3 + scope + 1];
            _namesArray[0] = "org";
            _namesArray[1] = "omg";
            _namesArray[2] = "boxedRMI";
            if (scope > 0)
                System.arraycopy(e._namesArray, 0, _namesArray, 3, scope);
            _idlName = seq + e._idlName;
            _realidlName = seq + e._realidlName;
            _namesArray[_namesArray.length - 1] = _idlName;
        } else {
            String name = c.getName();
            String[] packages = StringFunctions.toStringArray(name.substring(0, name.lastIndexOf('.') + 1), ".");
            if (c.getDeclaringClass() != null) {
                // an inner class Outer$Inner is Outer__Inner
                TypeDescriptor outer = get(c.getDeclaringClass(), false);
                _idlName = outer._idlName + "__" + identifier(c.getSimpleName());
            } else {
                _idlName = identifier(name.substring(name.lastIndexOf('.') + 1));
            }
            _realidlName = _idlName;
            for (int i = 0; i < _idlKeywords.length; i++) {
                if (_idlKeywords[i].equalsIgnoreCase(_idlName))
                    _realidlName = "_" + _idlName;
            }
            _namesArray = new String[packages.length + 1];
            System.arraycopy(packages, 0, _namesArray, 0, packages.length);
            _namesArray[packages.length] = _idlName;
        }
    }

    /**
     * A leading underscore becomes J_, and a character IDL does not allow in identifiers
     * becomes U and its four hex digits.
     */
    private static String identifier(String javaName) {
        StringBuffer result = new StringBuffer();
        if (javaName.startsWith("_"))
            result.append('J');
        for (int i = 0; i < javaName.length(); i++) {
            char ch = javaName.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_'
                    || (ch >= '\u00c0' && ch <= '\u00ff' && ch != '\u00d7' && ch != '\u00f7')) {
                result.append(ch);
            } else {
                String hex = Integer.toHexString(ch).toUpperCase();
                result.append('U').append("0000".substring(hex.length())).append(hex);
            }
        }
        return result.toString();
    }

    private TypeCode makeTypeCode() {
        Class c = _class;
        if (c == Boolean.TYPE) return JavaClassTable._booleanTc;
        if (c == Character.TYPE) return JavaClassTable._wcharTc;
        if (c == Byte.TYPE) return JavaClassTable._octetTc;
        if (c == Short.TYPE) return JavaClassTable._shortTc;
        if (c == Integer.TYPE) return JavaClassTable._longTc;
        if (c == Long.TYPE) return JavaClassTable._longlongTc;
        if (c == Float.TYPE) return JavaClassTable._floatTc;
        if (c == Double.TYPE) return JavaClassTable._doubleTc;
        if (c == JavaClassTable._stringClass) return JavaClassTable._stringTc;
        if (c == JavaClassTable._object) return JavaClassTable._objectTc;
        if (c == JavaClassTable._serializable) return JavaClassTable._serializableTc;
        if (c == JavaClassTable._externalizable) return JavaClassTable._externalizableTc;
        if (c == JavaClassTable._rmiRemote) return JavaClassTable._remoteTc;
        if (c == JavaClassTable._corbaObject) return JavaClassTable._corbaObjectTc;
        if (c == JavaClassTable._any) return JavaClassTable._anyTc;
        if (c == JavaClassTable._typecodeClass) return JavaClassTable._typeCodeTc;

        if (c.isArray()) {
            return JavaClassTable.orb.create_value_box_tc(repId(c), _idlName,
                JavaClassTable.orb.create_sequence_tc(0, typeCodeOf(c.getComponentType())));
        }
        if (JavaClassTable._corbaObject.isAssignableFrom(c))
            return JavaClassTable.orb.create_interface_tc("IDL:" + c.getName().replace('.', '/') + ":1.0", _idlName);
        if (JavaClassTable._rmiRemote.isAssignableFrom(c))
            return JavaClassTable.orb.create_interface_tc(repId(c), _idlName);
        if (c.isInterface())
            return JavaClassTable.orb.create_abstract_interface_tc(repId(c), _idlName);

        // a value type: its serializable fields as members, a serializable superclass as base
        ObjectStreamField[] fields = new ObjectStreamField[0];
        ObjectStreamClass osc = ObjectStreamClass.lookup(c);
        if (osc != null)
            fields = osc.getFields();
        ValueMember[] members = new ValueMember[fields.length];
        for (int i = 0; i < fields.length; i++) {
            short access = PRIVATE_MEMBER.value;
            try {
                if (Modifier.isPublic(c.getDeclaredField(fields[i].getName()).getModifiers()))
                    access = PUBLIC_MEMBER.value;
            } catch (NoSuchFieldException e) {
                // a serialPersistentFields entry with no field behind it
            }
            TypeCode type = typeCodeOf(fields[i].getType());
            members[i] = new ValueMember(fields[i].getName(), repId(fields[i].getType()), repId(c), "",
                                         type, null, access);
        }
        Class sup = c.getSuperclass();
        TypeCode base = sup != null && JavaClassTable._serializable.isAssignableFrom(sup) ? typeCodeOf(sup) : null;
        short modifier = hasWriteObject(c) ? VM_CUSTOM.value : VM_NONE.value;
        return JavaClassTable.orb.create_value_tc(repId(c), _idlName, modifier, base, members);
    }

    private static TypeCode typeCodeOf(Class c) {
        TypeDescriptor desc = get(c, true);
        if (desc._typeCode == null)
            return JavaClassTable.orb.create_recursive_tc(repId(c));
        return desc._typeCode;
    }

    private static boolean hasWriteObject(Class c) {
        try {
            Method m = c.getDeclaredMethod("writeObject", JavaClassTable.writeObjectArgs);
            return !Modifier.isStatic(m.getModifiers());
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * RMI:name:hash[:serialVersionUID], the UID left out where it equals the hash; an array
     * takes its element class's hash and UID.
     */
    static String repId(Class c) {
        if (c == JavaClassTable._stringClass)
            return "IDL:omg.org/CORBA/WStringValue:1.0";
        Class element = c;
        while (element.isArray())
            element = element.getComponentType();
        long hash = hash(element);
        String id = "RMI:" + c.getName() + ":" + hex(hash);
        ObjectStreamClass osc = element.isPrimitive() ? null : ObjectStreamClass.lookup(element);
        if (osc != null && hash != 0 && hash != 1 && osc.getSerialVersionUID() != hash)
            id = id + ":" + hex(osc.getSerialVersionUID());
        return id;
    }

    private static String hex(long value) {
        String hex = Long.toHexString(value).toUpperCase();
        return "0000000000000000".substring(hex.length()) + hex;
    }

    /**
     * 0 for what is not serializable, 1 for Externalizable, else the first eight bytes of the SHA
     * digest of the superclass hash, 2 or 1 for a writeObject or none, and each field's name
     * and signature in name order.
     */
    private static long hash(Class c) {
        if (c.isPrimitive() || c.isInterface() || !JavaClassTable._serializable.isAssignableFrom(c))
            return 0;
        if (JavaClassTable._externalizable.isAssignableFrom(c))
            return 1;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(hash(c.getSuperclass()));
            out.writeInt(hasWriteObject(c) ? 2 : 1);
            ObjectStreamField[] fields = ObjectStreamClass.lookup(c).getFields().clone();
            Arrays.sort(fields, new Comparator() {
                public int compare(Object a, Object b) {
                    return ((ObjectStreamField) a).getName().compareTo(((ObjectStreamField) b).getName());
                }
            });
            for (int i = 0; i < fields.length; i++) {
                out.writeUTF(fields[i].getName());
                out.writeUTF(fields[i].isPrimitive() ? String.valueOf(fields[i].getTypeCode()) : fields[i].getTypeString());
            }
            out.flush();
            byte[] sha = MessageDigest.getInstance("SHA").digest(bytes.toByteArray());
            long hash = 0;
            for (int i = 0; i < Math.min(8, sha.length); i++)
                hash += (long) (sha[i] & 0xff) << (i * 8);
            return hash;
        } catch (IOException e) {
            throw new INTERNAL(e.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new INTERNAL(e.toString());
        }
    }
}
