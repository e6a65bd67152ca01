/*
 * Keeps one fixed stamp string and hands it out through a static getter.
 */
package com.mivotro.vbroker.CosEvent;

public 
class ESstamp
{
    private static final String _evalStampString
	= "";
    
    static public String getStampString()
    {
	return _evalStampString;
    }
}
