package com.mivotro.security.CORBAsec;

/** 
 *	Generated from IDL alias "User"
 */

public final class UserHelper
{
	private static org.omg.CORBA.TypeCode _type;

	private static boolean _initializing;

	private static org.omg.CORBA.ORB _orb()
	{
		return org.omg.CORBA.ORB.init();
	}


	/**
	 *	public empty list value
	 */
	public static final char[] EMPTY_LIST = { };

	/**
	 *	cached TypeCode class, used as the lock in type()
	 */
	static Class typeCodeClass;

	/**
	 *	Read User from a marshalled stream
	 *	@param istream the input stream
	 *	@return the unmarshalled User value
	 */
	public static char[] read(org.omg.CORBA.portable.InputStream istream)
	{
		char[] value = EMPTY_LIST;
		{
			int len8 =  istream.read_long();
			if(len8 != 0)
			{
				value = new char[len8];
				istream.read_char_array(value, 0, len8);
			}
		}
		return value;
	}

	/**
	 *	Write User into a marshalled stream
	 *	@param ostream the output stream
	 *	@param value User value
	 */
	public static void write(org.omg.CORBA.portable.OutputStream ostream, char[] value)
	{
		if(value == null)
			throw new org.omg.CORBA.BAD_PARAM("Null parameter");
		ostream.write_long(value.length);
		ostream.write_char_array(value, 0, value.length);
	}

	/**
	 *	insert User into an Any
	 *	@param any the Any to write to
	 *	@param value User value
	 */
	public static void insert(org.omg.CORBA.Any any, char[] value)
	{
		any.type(type());
		any.insert_Streamable(new UserHolder(value));
	}

	/**
	 *	extract User from an Any
	 *	@param any the Any to read from
	 *	@return the User value
	 */
	public static char[] extract(org.omg.CORBA.Any any)
	{
		char[] value;
		if(any instanceof com.mivotro.vbroker.CORBA.Any)
		{
			com.mivotro.security.CORBAsec.UserHolder holder = new UserHolder();
			((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(holder);
			value = holder.value;
		} else
		{
			org.omg.CORBA.portable.InputStream istream = any.create_input_stream();
			value = read(istream);
		}
		return value;
	}

	/**
	 *	IFR Type for User
	 *	@return the TypeCode
	 */
	public static org.omg.CORBA.TypeCode type()
	{
		if (_type == null) 
		{
			Class clazz;
			if (typeCodeClass == null) 
			{
				typeCodeClass = _loadClass("org.omg.CORBA.TypeCode");
				clazz = typeCodeClass;
			} else 
			{
				clazz = typeCodeClass;
			}
			synchronized (clazz) 
			{
				if (_type == null) 
				{
					org.omg.CORBA.TypeCode _type1;
					_type1 = _orb().create_sequence_tc(0, _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_char));
					_type = _orb().create_alias_tc(id(), "User", _type1);
				}
			}
		}
		return _type;
	}

	/**
	 *	Repository ID for User
	 *	@return the repository ID
	 */
	public static String id()
	{
		return "IDL:mivotro.com/CORBAsec/User:1.0";
	}

	/**
	 *	loads a class by name, turning ClassNotFoundException into NoClassDefFoundError
	 */
	static Class _loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		} catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
