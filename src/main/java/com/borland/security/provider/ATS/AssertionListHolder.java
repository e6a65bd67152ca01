package com.borland.security.provider.ATS;

public final class AssertionListHolder
    implements org.omg.CORBA.portable.Streamable
{
    public Assertion[] value;

    public AssertionListHolder()
    {
    }

    public AssertionListHolder(Assertion[] value)
    {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream)
    {
        value = AssertionListHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream)
    {
        AssertionListHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return AssertionListHelper.type();
    }
}
