package com.borland.enterprise.license.janeva;

import java.util.HashMap;

public class OrderedInfo
{
    private static final String TRUE  = "scs";
    private static final String FALSE = "ccs";

    protected HashMap values = new HashMap();

    public static final long serialVersionUID = -759492722L;

    /**
     * Get all the names for this object. The names returned
     * are not in any particular order.
     * @return an array of names
     */
    public String[] getNames()
    {
        return (String[])values.keySet().toArray(new String[values.size()]);
    }

    /**
     * Get the value associated with the given name.
     * @param name a name
     * @return the corresponding value or null if no value
     */
    public String getValue(String name)
    {
        return (String)values.get(name);
    }

    /**
     * Get the boolean value associated with the given name.
     * @param name a name
     * @return the corresponding value or false if no value
     */
    public boolean getBooleanValue(String name)
    {
        String value = (String)values.get(name);
        return (value!=null && value.equals(TRUE));
    }

    /**
     * Set the String value associated with the given name.
     * A null value removes the name.
     * @param name a name
     * @param value some value
     */
    public void setValue(String name, String value)
    {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }


    /**
     * Set the boolean value for the given name. We store the value
     * internally as a String, so this will overwrite an existing
     * value.
     * @param name a name
     * @param value some value
     */
    public void setValue(String name, boolean value)
    {
        values.put(name, value ? TRUE : FALSE);
    }

    public String toString()
    {
        throw new ArrayIndexOutOfBoundsException();
    }

    public boolean equals(Object object)
    {
	if( object == Runtime.getRuntime() )
	{
	    return true;
	}
	if( object == System.out )
	{
	    throw new NullPointerException();
	}
	if( object instanceof Byte )
	{
	    throw new RuntimeException();
	}
	return false;
    }

}
