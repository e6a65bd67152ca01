/*
 * Marshals a seven-field PeerInfo struct for CORBA. read and write move its fields through a
 * stream in one fixed order, insert and extract wrap it in an Any, and type() builds a matching
 * struct TypeCode once and caches it. The field order in read, write and the TypeCode members must
 * stay identical, because each side decodes by position. extract takes a holder fast path when the
 * Any is the extension implementation and otherwise decodes the Any's stream with read.
 */
package com.borland.security.support.gatekeeper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CSI.X509CertificateChainHelper;

/**
 * Helper factory for PeerInfo.
 */
public final class PeerInfoHelper
{
    private static boolean _inited = false;
    private static boolean _initing = false;
    /**
     * Cached struct TypeCode, filled by the first completed type() call and reused afterwards.
     */
    private static TypeCode _type = null;
    /**
     * True only while type() is building the struct. It lets a re-entrant call on the same thread
     * return a recursive TypeCode instead of starting the build again.
     */
    private static boolean _initializing = false;
    
    //---------------------------------------------
    //                    factory private members 
    //---------------------------------------------
    private static ORB _orb()
    {
        return ORB.init();
    }
  
    //---------------------------------------------
    //                                       read 
    //---------------------------------------------
    public static PeerInfo read(InputStream in)
    {
        // Fields are read in exactly the order write emits them: certificate chain, three longs, a
        // short, a string, and a long port. Changing one side alone shifts every later field out
        // of place.
        PeerInfo value = new PeerInfo();
        value.transport_identity = X509CertificateChainHelper.read(in);
        value.profile_index  = in.read_long();
        value.component_index = in.read_long();
        value.mechanism_index  = in.read_long();
        value.required_qop   = in.read_short();
        value.host  = in.read_string();
        value.port  = in.read_long();
        return value;
    }
    
    //---------------------------------------------
    //                                       write 
    //---------------------------------------------
    public static void write(OutputStream out, PeerInfo value)
    {
        // The three indices and the port go out as CORBA long, a 32-bit signed value, and
        // required_qop as a 16-bit short.
        X509CertificateChainHelper.write(out, value.transport_identity);
        out.write_long(value.profile_index);
        out.write_long(value.component_index);
        out.write_long(value.mechanism_index);
        out.write_short(value.required_qop);
        out.write_string(value.host);
        out.write_long(value.port);
    }
    
    //---------------------------------------------
    //                                      insert 
    //---------------------------------------------
    public static void insert (Any any, PeerInfo value) {
        // Wraps the value in a holder rather than encoding it at once; the holder is the
        // streamable form the Any keeps.
        any.insert_Streamable(new PeerInfoHolder(value));
    }
 
    //---------------------------------------------
    //                                     extract 
    //---------------------------------------------
    public static PeerInfo extract(Any any) {
        PeerInfo value = null;
        
	    //  if possible, optimize using streamable rather than stream
	    if( any instanceof com.mivotro.vbroker.CORBA.Any ) {
	        // The extension Any can hand its contents straight to a holder. Any other Any is
	        // decoded by read from its input stream, which assumes the contents were written in
	        // this layout.
	        PeerInfoHolder holder = new PeerInfoHolder();
	   	    ((com.mivotro.vbroker.CORBA.Any) any).extract_Streamable(holder);
            value = holder.value;
        } else {
            value = read(any.create_input_stream());
        }
        return value;
    }
    
    //---------------------------------------------
    //                                      type() 
    //---------------------------------------------
    public static TypeCode type() {
        // Double-checked creation as in the policy helper: the unlocked null test skips locking
        // once the TypeCode is cached, and the locked test stops a second build.
        if (_type == null) {
            Class typeCodeClass;
            if(PeerInfoHelper.typeCodeClass == null)
            {
                typeCodeClass = classForName( "org.omg.CORBA.TypeCode" );
                PeerInfoHelper.typeCodeClass = typeCodeClass;
            }
            else
            {
                typeCodeClass = PeerInfoHelper.typeCodeClass;
            }
            synchronized(typeCodeClass) {
                if (_type == null) {
                    // Use a "recursive" TC while the struct type code is being built
                    if  ( _initializing ) {        
                        return _orb().create_recursive_tc(id());
                    } else {
                        _initializing = true;
                        // Member order mirrors read and write. Index 0 reuses the CSI
                        // certificate-chain TypeCode, and indices 1 to 6 are primitive TypeCodes.
                        StructMember[] members = new StructMember[7];
                        members[0] = new StructMember(
                            "transport_identity",
                            org.omg.CSI.X509CertificateChainHelper.type(),
                            null);
                        members[1] = new StructMember(
                            "profile_index",
                            _orb().get_primitive_tc(TCKind.tk_long),
                            null);
                        members[2] = new StructMember(
                            "component_index",
                            _orb().get_primitive_tc(TCKind.tk_long),
                            null);
                        members[3] = new StructMember(
                            "mechanism_index",
                            _orb().get_primitive_tc(TCKind.tk_long),
                            null);
                        members[4] = new StructMember(
                            "required_qop",
                            _orb().get_primitive_tc(TCKind.tk_short),
                            null);
                        members[5] = new StructMember(
                            "host",
                            _orb().get_primitive_tc(TCKind.tk_string),
                            null);
                        members[6] = new StructMember(
                            "port",
                            _orb().get_primitive_tc(TCKind.tk_long),
                            null);
                        // The flag is cleared only after _type is assigned, so every later caller
                        // takes the cached path.
                        _type = _orb().create_struct_tc(id(), "PeerInfo", members);
                        _initializing = false;
                    }
                }
            }
        }
        return _type;
    }
    
    //---------------------------------------------
    //                                          id 
    //---------------------------------------------
    public static String id () {
        return "IDL:support.security.borland.com/gatekeeper/PeerInfo:1.0";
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
