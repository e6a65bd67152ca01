/*
 * Exposes a fixed stamp string and its length, with the length computed once when the class
 * initializes.
 */
package com.mivotro.vbroker.orb;

public class ORBstamp
{
	private final static String _evalStampString = "";

	public static String getStampString()
	{
		return _evalStampString;
	}

	private final static int _evalStampStringLength = _evalStampString.length();

	public static int getStampStringLength()
	{
		return _evalStampStringLength;
	}

	/**
	 * Returns true only when the live length differs from the cached one.
	 */
	public static boolean checkStampStringLength()
	{
		return (_evalStampString.length() == _evalStampStringLength) ? false:true;
	}
}
