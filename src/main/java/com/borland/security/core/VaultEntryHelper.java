/*
 * Marshals VaultEntry, a short tag followed by a GSS token, through CDR streams and Anys, and
 * lazily builds its two-member struct TypeCode. write emits the fields in the same order that read
 * consumes them, tag first, so the two methods must change together.
 */
package com.borland.security.core;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class VaultEntryHelper
{
	private static boolean _inited  = false;
	private static boolean _initing = false;
	
	private static ORB _orb()
	{
		return ORB.init();
	}
	
	public static VaultEntry read(InputStream i)
	{
		VaultEntry result = new VaultEntry();
		// The tag travels as a plain short; VaultTagIdHelper only adds its alias name in the
		// TypeCode built below.
		result.tag = i.read_short();
		result.entry = org.omg.CSI.GSSTokenHelper.read(i);
		return result;
	}
	
	public static void write(OutputStream o, VaultEntry v)
	{
		o.write_short(v.tag);
		org.omg.CSI.GSSTokenHelper.write(o, v.entry);
	}
	
	public static void insert(Any a, VaultEntry v)
	{
		a.insert_Streamable(new VaultEntryHolder(v));
	}
	
	public static VaultEntry extract(Any a)
	{
		if ( ! (a instanceof com.mivotro.vbroker.CORBA.Any)) return read(a.create_input_stream());
		VaultEntryHolder result = new VaultEntryHolder();
		((com.mivotro.vbroker.CORBA.Any)a).extract_Streamable(result);
		return result.value;
	}
	
	private static TypeCode _type = null;
	private static boolean _initializing = false;
	
	public static TypeCode type()
	{
		if (_type == null)
		{
			synchronized(typeCodeClass != null ? typeCodeClass : (typeCodeClass = classForName("org.omg.CORBA.TypeCode")))
			{
				if (_type == null)
				{
					// re-entered while this type code is still being built
					if (_initializing)
						return _orb().create_recursive_tc(id());
					// Set before the member TypeCodes are built: if building them calls back into
					// type() on this thread, the reentrant monitor lets it in and the check above
					// returns a recursive TypeCode by id instead of recursing without end.
					_initializing = true;
					StructMember[] _members = new StructMember[2];
					_members[0] = new StructMember("tag", VaultTagIdHelper.type(), null);
					_members[1] = new StructMember("entry", org.omg.CSI.GSSTokenHelper.type(), null);
					_type = _orb().create_struct_tc(id(), "VaultEntry", _members);
					_initializing = false;
				}
			}
		}
		return _type;
	}
	
	public static String id() { return "IDL:borland.com/core/VaultEntry:1.0"; }
	
	static Class classForName(String className)
	{
		try { return Class.forName(className); }
		catch(ClassNotFoundException e) { throw new java.lang.NoClassDefFoundError(e.getMessage()); }
	}
	
	static Class typeCodeClass;
}
