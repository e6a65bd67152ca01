package com.mivotro.security.CORBAsec;

/** 
 *	Generated from IDL alias "User"
 */

public final class UserHolder
	implements org.omg.CORBA.portable.Streamable
{
	public char[] value;

	public UserHolder()
	{
	}

	public UserHolder(char[] _value)
	{
		value = _value;
	}

	/**
	 *	Read User from a marshalled stream
	 *	@param istream the input stream
	 */
	public void _read(org.omg.CORBA.portable.InputStream istream)
	{
		value = UserHelper.read(istream);
	}

	/**
	 *	Write User into a marshalled stream
	 *	@param ostream the output stream
	 */
	public void _write(org.omg.CORBA.portable.OutputStream ostream)
	{
		UserHelper.write(ostream, value);
	}

	/**
	 *	Typecode for User
	 *	@return the typecode
	 */
	public org.omg.CORBA.TypeCode _type()
	{
		return UserHelper.type();
	}

}
