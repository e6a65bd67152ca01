package com.borland.security.provider.ATS;

public final class AssertionHolder
    implements org.omg.CORBA.portable.Streamable
{
    public Assertion value;

    public AssertionHolder()
    {
    }

    public AssertionHolder(Assertion value)
    {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream)
    {
        value = AssertionHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream)
    {
        AssertionHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return AssertionHelper.type();
    }
}
