/*
 * Marshals VaultTagId, an alias of short that travels as a bare short; only the TypeCode records
 * the alias name and repository id.
 */
package com.borland.security.core;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class VaultTagIdHelper
{
	private static ORB _orb()
	{
		return ORB.init();
	}
	
	public static short read(InputStream i)
	{
		return i.read_short();
	}
	
	public static void write(OutputStream o, short v)
	{
		o.write_short(v);
	}
	
	public static void insert(Any a, short v)
	{
		a.type(type());
		a.insert_short(v);
	}
	
	public static short extract(Any a)
	{
		// Reads the short straight from the Any, with none of the subclass test that the struct
		// helpers make.
		return a.extract_short();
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
					TypeCode _typeTmp = _orb().get_primitive_tc(TCKind.tk_short);
					_type = _orb().create_alias_tc(id(), "VaultTagId", _typeTmp);
				}
			}
		}
		return _type;
	}
	
	public static String id() { return "IDL:borland.com/core/VaultTagId:1.0"; }
	
	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the lock expression
	 * in type() needs no try block.
	 */
	static Class classForName(String className)
	{
		try { return Class.forName(className); }
		catch(ClassNotFoundException e) { throw new java.lang.NoClassDefFoundError(e.getMessage()); }
	}
	
	static Class typeCodeClass;
}
