package com.borland.security.provider.ATS;

public final class AssertionValuesHolder
    implements org.omg.CORBA.portable.Streamable
{
    public String[] value;

    public AssertionValuesHolder()
    {
    }

    public AssertionValuesHolder(String[] value)
    {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream)
    {
        value = AssertionValuesHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream)
    {
        AssertionValuesHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return AssertionValuesHelper.type();
    }
}
