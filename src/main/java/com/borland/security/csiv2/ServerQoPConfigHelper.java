/*
 * Marshals ServerQoPConfig values for CORBA. read and write hand the value to a CORBA 2.3 value
 * stream keyed by the repository id. insert and extract move the value through an Any that is
 * checked against the value type code. create and createConfig build instances through the value
 * factory that the ORB has registered for that id. type() builds the value type code on first use
 * and caches it in a static field, using the TypeCode Class object as a lock.
 */
package com.borland.security.csiv2;

import java.io.Serializable;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringSequenceHelper;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ValueFactory;

public final class ServerQoPConfigHelper
{
    /**
     * Null until the first call to type() builds the value type code; every later call returns
     * this same object.
     */
    private static TypeCode cachedTypeCode;
    // set while the value type code is being built, so recursive lookups get a recursive type code
    private static boolean active = false;
    /**
     * ORB.init() with no arguments returns the process-wide singleton ORB, so type codes are built
     * by that ORB and not by any ORB passed to create or createConfig.
     */
    private static ORB _orb()
    {
        return ORB.init();
    }
    /**
     * Value types need the CORBA 2.3 stream, whose read_value takes the repository id; an older
     * stream is rejected with BAD_PARAM before anything is read.
     */
    public static ServerQoPConfig read(final InputStream in)
    {
        if (!(in instanceof org.omg.CORBA_2_3.portable.InputStream)) {
            throw new BAD_PARAM();
        }
        return (ServerQoPConfig) ((org.omg.CORBA_2_3.portable.InputStream) in).read_value(id());
    }

    /**
     * Mirrors read: the value is written with write_value tagged by id(), so only a CORBA 2.3
     * output stream is accepted.
     */
    public static void write(final OutputStream out, final ServerQoPConfig _t)
    {
        if (!(out instanceof org.omg.CORBA_2_3.portable.OutputStream)) {
            throw new BAD_PARAM();
        }
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(_t, id());
    }

    /**
     * The Any is tagged with the full value type code, so the first insert may be what triggers
     * construction in type().
     */
    public static void insert(final Any any, final ServerQoPConfig _t)
    {
        any.insert_Value(_t, type());
    }

    /**
     * Two checks guard the result. The Any's type code must be equivalent to type(), or
     * BAD_TYPECODE is thrown. The extracted object must actually be a ServerQoPConfig, or
     * BAD_PARAM is thrown.
     */
    public static ServerQoPConfig extract(final Any any)
    {
        if (!any.type().equivalent(type())) {
            throw new BAD_TYPECODE();
        }
        Serializable ret = any.extract_Value();
        if (!(ret instanceof ServerQoPConfig)) {
            throw new BAD_PARAM("error extracting com.borland.security.csiv2.ServerQoPConfig from any");
        }
        return (ServerQoPConfig) ret;
    }

    /**
     * Double-checked lazy build: the unlocked null test skips locking once the code exists, and
     * the second test inside the lock stops two threads from both building it. The monitor is the
     * TypeCode Class object, loaded once into typeCodeClassCache.
     */
    public static TypeCode type()
    {
        if (cachedTypeCode == null) {
            synchronized (typeCodeClassCache==null?typeCodeClassCache = loadClass("org.omg.CORBA.TypeCode"):typeCodeClassCache) {
                if (cachedTypeCode == null) {
                    // Java monitors are reentrant, so a helper called during the build that calls
                    // back here on the same thread finds active set. It then gets a recursive type
                    // code for this id instead of recursing without end.
                    if (active) return _orb().create_recursive_tc(id());
                    active = true;
                    // The seven members are listed in the order they are marshaled; each is public
                    // (visibility 1) and names this value's id as its defining type.
                    final ValueMember[] members = new ValueMember[7];
                    members[0] = new ValueMember("disable",
                                                 "IDL:borland.com/csiv2/ServerQoPConfig/disable:1.0",
                                                 id(),
                                                 "1.0",
                                                 _orb().get_primitive_tc(TCKind.tk_boolean),
                                                 null,
                                                 (short)1);
                    // transport takes the TransportQoP alias type code, so building this code also
                    // builds and caches the TransportQoPHelper code.
                    members[1] = new ValueMember("transport",
                                                 "IDL:borland.com/csiv2/ServerQoPConfig/transport:1.0",
                                                 id(),
                                                 "1.0",
                                                 TransportQoPHelper.type(),
                                                 null,
                                                 (short)1);
                    members[2] = new ValueMember("supportIdentityAssertion",
                                                 "IDL:borland.com/csiv2/ServerQoPConfig/supportIdentityAssertion:1.0",
                                                 id(),
                                                 "1.0",
                                                 _orb().get_primitive_tc(TCKind.tk_boolean),
                                                 null,
                                                 (short)1);
                    // access_manager takes the AccessPolicyManager type code from its own helper,
                    // which is built at this point if it was not already.
                    members[3] = new ValueMember("access_manager",
                                                 "IDL:borland.com/csiv2/ServerQoPConfig/access_manager:1.0",
                                                 id(),
                                                 "1.0",
                                                 AccessPolicyManagerHelper.type(),
                                                 null,
                                                 (short)1);
                    members[4] = new ValueMember("trustInClient",
                                                 "IDL:borland.com/csiv2/ServerQoPConfig/trustInClient:1.0",
                                                 id(),
                                                 "1.0",
                                                 _orb().get_primitive_tc(TCKind.tk_boolean),
                                                 null,
                                                 (short)1);
                    // realms uses the standard string sequence type code, so it is marshaled as a
                    // counted list of strings.
                    members[5] = new ValueMember("realms",
                                                 "IDL:borland.com/csiv2/ServerQoPConfig/realms:1.0",
                                                 id(),
                                                 "1.0",
                                                 StringSequenceHelper.type(),
                                                 null,
                                                 (short)1);
                    members[6] = new ValueMember("requiredIdentityType",
                                                 "IDL:borland.com/csiv2/ServerQoPConfig/requiredIdentityType:1.0",
                                                 id(),
                                                 "1.0",
                                                 _orb().get_primitive_tc(TCKind.tk_short),
                                                 null,
                                                 (short)1);
                    // Modifier 0 marks a plain value type with no custom, abstract or truncatable
                    // flag, and null means no concrete base value type.
                    cachedTypeCode = _orb().create_value_tc(id(),
                                                            "ServerQoPConfig",
                                                            (short)0,
                                                            null,
                                                            members);
                    // Cleared only after the code is stored, so later calls take the cached path
                    // and never reach the recursive branch.
                    active = false;
                }
            }
        }
        return cachedTypeCode;
    }

    /**
     * This repository id is the key for the streams, the factory lookup and the type code; each
     * member id above extends it with the member name.
     */
    public static String id()
    {
        return "IDL:borland.com/csiv2/ServerQoPConfig:1.0";
    }

    /**
     * Holds the TypeCode Class once it is loaded; type() uses it only as the lock object.
     */
    static Class typeCodeClassCache;
    /**
     * Looks up the factory registered on this ORB for id(). BAD_PARAM is thrown if the ORB is not
     * a CORBA 2.3 ORB or if the lookup does not return a ServerQoPConfigValueFactory, which
     * includes a null result.
     */
    private static ServerQoPConfigValueFactory getValueFactory(final org.omg.CORBA.ORB orb)
    {
        if (!(orb instanceof org.omg.CORBA_2_3.ORB)) {
            throw new BAD_PARAM();
        }
        final ValueFactory factory = ((org.omg.CORBA_2_3.ORB) orb).lookup_value_factory(id());
        if (!(factory instanceof ServerQoPConfigValueFactory)) {
            throw new BAD_PARAM();
        }
        return (ServerQoPConfigValueFactory) factory;
    }

    /**
     * Short constructor path: the factory receives four fields, and any member not passed here is
     * set by the factory.
     */
    public static ServerQoPConfig create(
            final org.omg.CORBA.ORB orb,
            final boolean disable,
            final short transport,
            final boolean supportIdentityAssertion,
            final com.borland.security.csiv2.AccessPolicyManager access_manager)
    {
        return getValueFactory(orb).create(disable,
                                           transport,
                                           supportIdentityAssertion,
                                           access_manager);
    }

    /**
     * Full constructor path covering every member except supportIdentityAssertion, which is left
     * to the factory.
     */
    public static ServerQoPConfig createConfig(
            final org.omg.CORBA.ORB orb,
            final boolean disable,
            final short transport,
            final short requiredIdentityType,
            final boolean trustInClient,
            final java.lang.String[] realms,
            final com.borland.security.csiv2.AccessPolicyManager access_manager)
    {
        return getValueFactory(orb).createConfig(disable,
                                                 transport,
                                                 requiredIdentityType,
                                                 trustInClient,
                                                 realms,
                                                 access_manager);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the lock expression
     * in type() needs no checked-exception handling.
     */
    static Class loadClass(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
