/*
 * Holds an object reference as a repository type id plus an array of ProfileValue entries, and
 * marshals both in that order through _read and _write. Subclasses supply matching, copying,
 * printing and conversion to a CORBA object or an IOR. toString and equals each keep a per-thread
 * Hashtable, created lazily under a lock on this, so that a recursive walk through the profiles
 * that comes back to this value stops instead of looping.
 */
package com.mivotro.vbroker.IOP;

import java.util.Hashtable;

import org.omg.CORBA.portable.StreamableValue;

public abstract class IORValue
        implements StreamableValue {

    public String type_id;
    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }
    public ProfileValue[] profiles;

    public abstract boolean matchesTemplate(IORValue ref);
    public abstract IORValue copy();
    public abstract IORValue copy2(boolean out_line);
    public abstract String prettyPrint();
    public abstract org.omg.CORBA.Object toObject();
    public abstract IOR toIOR();

    // tracks the threads currently printing this value, to stop on cycles
    private transient Hashtable _printMap = null;
    /**
     * Lists type_id in quotes and each profile's toString, comma-separated inside braces. If the
     * current thread is already inside this method for this object, it returns just the header
     * followed by "...}", which cuts printing cycles.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Thread thread = Thread.currentThread();
        buffer.append("valuetype com.mivotro.vbroker.IOP.IORValue {");
        if ( _printMap == null )
            synchronized ( this ) {
                if ( _printMap == null ) {
                    _printMap = new Hashtable();
                }
                else {
                    if ( _printMap.get(thread) != null ) {
                        buffer.append("...}");
                        return buffer.toString();
                    }
                }
            }
        else {
            if ( _printMap.get(thread) != null ) {
                buffer.append("...}");
                return buffer.toString();
            }
        }
        // Marks this thread as printing; the entry is removed before the closing brace, so a later
        // call from the same thread prints in full again.
        _printMap.put(thread, this);
        buffer.append("\n");
        buffer.append("java.lang.String type_id=");
        buffer.append(((type_id == null) ? null : ("\"" + type_id + "\"")));
        buffer.append(",\n");
        buffer.append("com.mivotro.vbroker.IOP.ProfileValue[] profiles=");
        buffer.append("{");
        // A null array prints as {null}.
        if ( profiles == null ) {
            buffer.append(profiles);
        }
        else {
            for ( int i = 0; i < profiles.length; i++ ) {
                buffer.append(profiles[i]);
                if ( i < profiles.length - 1 )
                    buffer.append(",");
            }
        }
        buffer.append("}");
        buffer.append("\n");
        _printMap.remove(thread);
        buffer.append("}");
        return buffer.toString();
    }
    // tracks the objects each thread is comparing against, to stop on cycles
    private transient Hashtable _cmpMap = null;
    /**
     * Compares type_id with null-safe string equality, then requires both profile arrays to be the
     * same array or of equal length, then compares elements pairwise with null-safe equals. While
     * a thread is comparing, it records o; a nested call from that thread answers only by identity
     * with the recorded object, so cyclic graphs end.
     */
    public boolean equals(Object o) {
        if ( this == o )
            return true;
        if ( o == null )
            return false;
        Thread thread = Thread.currentThread();
        if ( _cmpMap == null )
            synchronized ( this ) {
                if ( _cmpMap == null ) {
                    _cmpMap = new Hashtable();
                }
                else {
                    Object rc = _cmpMap.get(thread);
                    if ( rc != null )
                        return ( ( o == rc) ? true : false);
                }
            }
        else {
            Object rc = _cmpMap.get(thread);
            if ( rc != null )
                return ( ( o == rc) ? true : false);
        }
        if ( o instanceof IORValue ) {
            boolean result = true;
            _cmpMap.put(thread, o);
            IORValue other = (IORValue) o;
            result = ( ( type_id == other.type_id ) ? true : ( ( ( type_id == null ) || ( other.type_id == null ) ) ? false : type_id.equals(other.type_id) ) );
            if ( result )
                result = ( ( profiles == other.profiles ) || ( ( profiles != null ) && ( other.profiles != null ) && ( profiles.length == other.profiles.length ) ) );
            for ( int i = 0; ( result && ( profiles != null ) && ( i < profiles.length ) ); i++ )
                result = ( ( ( profiles[i] == other.profiles[i] ) ? true : ( ( ( profiles[i] == null ) || ( other.profiles[i] == null ) ) ? false : profiles[i].equals(other.profiles[i]) ) ) );
            _cmpMap.remove(thread);
            return result;
        }
        return false;
    }

    public org.omg.CORBA.TypeCode _type() {
        return IORValueHelper.type();
    }
    /**
     * Reads fields in the same order _write emits them, the type id string and then the profile
     * sequence; changing one side without the other breaks the wire format.
     */
    public void _read(org.omg.CORBA.portable.InputStream _is) {
        type_id = _is.read_string();
        profiles = ProfileValueSeqHelper.read(_is);
    }
    public void _write(org.omg.CORBA.portable.OutputStream _os) {
        _os.write_string(type_id);
        ProfileValueSeqHelper.write(_os,profiles);
    }
    private static String[] _truncatable_ids = { "IDL:mivotro.com/IOP/IORValue:1.0"};
};
