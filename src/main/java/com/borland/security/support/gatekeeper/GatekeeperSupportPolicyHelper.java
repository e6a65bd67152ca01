/*
 * Provides static helpers for a local CORBA interface type: narrowing a plain object reference,
 * putting it into and taking it out of an Any, and lazily building its TypeCode from the
 * repository id. Because the type is local, every stream read and write method throws MARSHAL
 * instead of encoding anything. insert depends on type(), and extract depends on narrow, so an Any
 * holding some other object ends in BAD_PARAM.
 */
package com.borland.security.support.gatekeeper;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * The helper class for GatekeeperSupportPolicy
 */
public final class GatekeeperSupportPolicyHelper {  
    private static TypeCode _type = null;
    private static boolean _initializing = false;
    
    /**
     * Null passes through as null. Any object that is not already an instance of the interface is
     * rejected with BAD_PARAM, because no stub conversion is attempted.
     */
    public static GatekeeperSupportPolicy narrow ( org.omg.CORBA.Object obj ) {
        if(obj == null) {
            return null;
        } else if(obj instanceof GatekeeperSupportPolicy) {
            return (GatekeeperSupportPolicy)obj;
        } else {
            throw new BAD_PARAM();
        }
    }
    
    public Object read_Object(InputStream in)
    {
        throw new MARSHAL("Local object can't be marshaled!",
                          4, CompletionStatus.COMPLETED_NO);
    }
  
    public void write_Object(OutputStream out, Object obj)
    {
        throw new MARSHAL("Local object can't be marshaled!",
                          4, CompletionStatus.COMPLETED_NO);
    }
  
    public String get_id()
    {
        return id();
    }
  
    public TypeCode get_type()
    {
        return type();
    }
  
    private static ORB _orb()
    {
        return ORB.init();
    }
  
    // local objects cannot be marshaled
    public static GatekeeperSupportPolicy read(InputStream in)
    {
        throw new MARSHAL("Local object can't be marshaled!",
                          4, CompletionStatus.COMPLETED_NO);
    }
  
    // local objects cannot be marshaled
    public static void write(OutputStream out, GatekeeperSupportPolicy value)
    {
        throw new MARSHAL("Local object can't be marshaled!",
                          4, CompletionStatus.COMPLETED_NO);
    }
  
    public static void insert (Any a, GatekeeperSupportPolicy that) {
        a.insert_Object(that, type());
    }
    
    public static GatekeeperSupportPolicy extract ( Any a ) {
        return narrow(a.extract_Object());
    }
    
    public static TypeCode type () {
	    // Double-checked creation: the outer null test skips locking once the TypeCode is cached,
	    // and the inner test keeps two threads that both saw null from creating it twice.
	    if (_type == null) {        
            Class typeCodeClass;
            if ( GatekeeperSupportPolicyHelper.typeCodeClass == null )
            {
                typeCodeClass = classForName( "org.omg.CORBA.TypeCode" );
                GatekeeperSupportPolicyHelper.typeCodeClass = typeCodeClass;
            }
            else
            {
                typeCodeClass = GatekeeperSupportPolicyHelper.typeCodeClass;                
            }
	        // The lock is the Class object for TypeCode, looked up once and kept in typeCodeClass.
	        synchronized(typeCodeClass) {	        
	            if(_type == null) {
	                // The ORB returned by ORB.init() must be the extension ORB cast here, or the
	                // cast throws ClassCastException.
	                _type = ((com.mivotro.vbroker.CORBA.ORB)_orb())
                        .create_local_interface_tc( id(), "GatekeeperSupportPolicy" );
                }
            }
        }
        return _type;
    }
    
    public static String id () {
        return "IDL:support.security.borland.com/gatekeeper/GatekeeperSupportPolicy:1.0";
    }
     
    static Class typeCodeClass;
     
    /**
     * Converts a missing class into NoClassDefFoundError, so type() needs no checked-exception
     * handling.
     */
    static Class classForName(String p0)
    {
        Class result;
        try {
            result = Class.forName(p0);
        }
        catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
        return result;
    }
}
