/*
 * Holds one cipher suite as a public numeric ID and name in the form of a CORBA IDL struct, with
 * value equality and a struct-style text form; CipherSuite.convert creates these from names.
 */
package com.mivotro.security.ssl;

import org.omg.CORBA.portable.IDLEntity;

public final class CipherSuiteInfo
    implements IDLEntity
{

    /**
     * Leaves SuiteID at 0 and sets Name to an empty string rather than null.
     */
    public CipherSuiteInfo()
    {
        Name = "";
    }

    public CipherSuiteInfo(int suiteId, String name)
    {
        SuiteID = suiteId;
        Name = name;
    }

    /**
     * For SuiteID 4 and Name X this gives the struct header, "int SuiteID=4," and java.lang.String
     * Name="X" on separate lines; a null Name prints as null without quotes.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer("struct com.mivotro.security.ssl.CipherSuiteInfo {");
        buffer.append("\n");
        buffer.append("int SuiteID=");
        buffer.append(SuiteID);
        buffer.append(",\n");
        buffer.append("java.lang.String Name=");
        buffer.append(Name == null ? null : new StringBuffer().append('"').append(Name).append('"').toString());
        buffer.append("\n");
        buffer.append("}");
        return buffer.toString();
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(obj instanceof CipherSuiteInfo)
        {
            CipherSuiteInfo info = (CipherSuiteInfo)obj;
            boolean equal = true;
            equal = equal && SuiteID == info.SuiteID;
            // Names match when both are null or equal by String.equals; null against a non-null
            // name is unequal.
            equal = equal && (Name == info.Name || Name != null && info.Name != null && Name.equals(info.Name));
            return equal;
        } else
        {
            return false;
        }
    }

    public int SuiteID;
    public String Name;
}
