/*
 * Marshals VaultEntryList, an unbounded sequence of VaultEntry, as a long element count followed
 * by each entry in order, and describes it as an alias of a sequence TypeCode. Each element goes
 * through VaultEntryHelper, so the entry layout is defined there.
 */
package com.borland.security.core;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class VaultEntryListHelper
{
	private static ORB _orb()
	{
		return ORB.init();
	}
	
	public static VaultEntry [] read(InputStream i)
	{
		int sz = i.read_long();
		VaultEntry [] result;
		// A count of zero returns the shared EMPTY_LIST instead of allocating, so every empty read
		// yields the same zero-length array.
		if (sz != 0)
		{
			result = new VaultEntry[sz];
			for (int x = 0; x < sz; ++x)
			{
				result[x] = VaultEntryHelper.read(i);
			}
		}
		else
		{
			result = EMPTY_LIST;
		}
		return result;
	}
	
	public static void write(OutputStream o, VaultEntry [] v)
	{
		if (v == null)
			throw new BAD_PARAM("Null parameter");
		o.write_long(v.length);
		for (int x = 0; x < v.length; ++x)
		{
			// A null element raises BAD_PARAM only after the count and all earlier elements are
			// already on the stream, leaving it partly written.
			if (v[x] == null)
				throw new BAD_PARAM("Invalid array length");
			VaultEntryHelper.write(o, v[x]);
		}
	}
	
	public static void insert(Any a, VaultEntry [] v)
	{
		a.type(type());
		a.insert_Streamable(new VaultEntryListHolder(v));
	}
	
	public static VaultEntry [] extract(Any a)
	{
		if ( ! (a instanceof com.mivotro.vbroker.CORBA.Any)) return read(a.create_input_stream());
		VaultEntryListHolder result = new VaultEntryListHolder();
		((com.mivotro.vbroker.CORBA.Any)a).extract_Streamable(result);
		return result.value;
	}
	
	private static TypeCode _type = null;
	private static boolean _initializing = false;
	public static final VaultEntry[] EMPTY_LIST = new VaultEntry[0];
	
	public static TypeCode type()
	{
		if (_type == null)
		{
			synchronized(typeCodeClass != null ? typeCodeClass : (typeCodeClass = classForName("org.omg.CORBA.TypeCode")))
			{
				if (_type == null)
				{
					// Bound 0 makes the sequence unbounded; the alias then names it with the
					// repository id.
					TypeCode _typeTmp = _orb().create_sequence_tc(0, VaultEntryHelper.type());
					_type = _orb().create_alias_tc(id(), "VaultEntryList", _typeTmp);
				}
			}
		}
		return _type;
	}
	
	public static String id() { return "IDL:borland.com/core/VaultEntryList:1.0"; }
	
	static Class classForName(String className)
	{
		try { return Class.forName(className); }
		catch(ClassNotFoundException e) { throw new java.lang.NoClassDefFoundError(e.getMessage()); }
	}
	
	static Class typeCodeClass;
}
