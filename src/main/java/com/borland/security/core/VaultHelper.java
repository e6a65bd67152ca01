/*
 * Marshals the Vault struct: a magic octet sequence of at most 8 bytes, a short version, then the
 * entry list, each handed to its own helper in that order. For example, a Vault with a 4-byte
 * magic, version 1 and two entries writes the long 4, the four octets, the short 1, the long 2,
 * then each entry's short tag and token. type() builds a three-member struct TypeCode from the
 * same parts.
 */
package com.borland.security.core;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class VaultHelper
{
	private static boolean _inited  = false;
	private static boolean _initing = false;
	
	private static ORB _orb()
	{
		return ORB.init();
	}
	
	public static Vault read(InputStream i)
	{
		Vault result = new Vault();
		result.magic = VaultMagicHelper.read(i);
		result.version = i.read_short();
		// Never null: a zero count comes back as VaultEntryListHelper.EMPTY_LIST.
		result.entries = VaultEntryListHelper.read(i);
		return result;
	}
	
	public static void write(OutputStream o, Vault v)
	{
		VaultMagicHelper.write(o, v.magic);
		o.write_short(v.version);
		VaultEntryListHelper.write(o, v.entries);
	}
	
	public static void insert(Any a, Vault v)
	{
		a.insert_Streamable(new VaultHolder(v));
	}
	
	public static Vault extract(Any a)
	{
		if ( ! (a instanceof com.mivotro.vbroker.CORBA.Any)) return read(a.create_input_stream());
		VaultHolder result = new VaultHolder();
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
					_initializing = true;
					StructMember[] _members = new StructMember[3];
					_members[0] = new StructMember("magic", VaultMagicHelper.type(), null);
					// version has no alias helper, so its member uses the primitive short TypeCode
					// directly.
					_members[1] = new StructMember("version", _orb().get_primitive_tc(TCKind.tk_short), null);
					_members[2] = new StructMember("entries", VaultEntryListHelper.type(), null);
					_type = _orb().create_struct_tc(id(), "Vault", _members);
					_initializing = false;
				}
			}
		}
		return _type;
	}
	
	public static String id() { return "IDL:borland.com/core/Vault:1.0"; }
	
	static Class classForName(String className)
	{
		try { return Class.forName(className); }
		catch(ClassNotFoundException e) { throw new java.lang.NoClassDefFoundError(e.getMessage()); }
	}
	
	static Class typeCodeClass;
}
