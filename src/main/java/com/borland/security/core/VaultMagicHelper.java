/*
 * Marshals VaultMagic, an octet sequence bounded to 8 bytes, as a long length followed by the raw
 * octets, and describes it as an alias of a bounded sequence TypeCode. read and write both enforce
 * the bound with MARSHAL, and read returns the shared EMPTY_LIST for length zero.
 */
package com.borland.security.core;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class VaultMagicHelper
{
	private static ORB _orb()
	{
		return ORB.init();
	}
	
	public static byte [] read(InputStream i)
	{
		int sz = i.read_long();
		// A count outside 0..8, such as 9 or -1, is rejected before allocation, so a bad length
		// never sizes the array.
		if (sz < 0 || sz > 8)
			throw new MARSHAL("Invalid sequence length");
		byte [] result;
		if (sz != 0)
		{
			result = new byte[sz];
			i.read_octet_array(result, 0, sz);
		}
		else
		{
			result = EMPTY_LIST;
		}
		return result;
	}
	
	public static void write(OutputStream o, byte [] v)
	{
		if (v == null)
			throw new BAD_PARAM("Null parameter");
		// Checked before anything is written, so an oversized array leaves the stream untouched;
		// an empty array writes only the count 0.
		if (v.length > 8)
			throw new MARSHAL("Invalid sequence length");
		o.write_long(v.length);
		o.write_octet_array(v, 0, v.length);
	}
	
	public static void insert(Any a, byte [] v)
	{
		a.type(type());
		a.insert_Streamable(new VaultMagicHolder(v));
	}
	
	public static byte [] extract(Any a)
	{
		if ( ! (a instanceof com.mivotro.vbroker.CORBA.Any)) return read(a.create_input_stream());
		VaultMagicHolder result = new VaultMagicHolder();
		((com.mivotro.vbroker.CORBA.Any)a).extract_Streamable(result);
		return result.value;
	}
	
	private static TypeCode _type = null;
	private static boolean _initializing = false;
	public static final byte[] EMPTY_LIST = new byte[0];
	
	public static TypeCode type()
	{
		if (_type == null)
		{
			synchronized(typeCodeClass != null ? typeCodeClass : (typeCodeClass = classForName("org.omg.CORBA.TypeCode")))
			{
				if (_type == null)
				{
					// The bound 8 here matches the length checks in read and write.
					TypeCode _typeTmp = _orb().create_sequence_tc(8, _orb().get_primitive_tc(TCKind.tk_octet));
					_type = _orb().create_alias_tc(id(), "VaultMagic", _typeTmp);
				}
			}
		}
		return _type;
	}
	
	public static String id() { return "IDL:borland.com/core/VaultMagic:1.0"; }
	
	static Class classForName(String className)
	{
		try { return Class.forName(className); }
		catch(ClassNotFoundException e) { throw new java.lang.NoClassDefFoundError(e.getMessage()); }
	}
	
	static Class typeCodeClass;
}
