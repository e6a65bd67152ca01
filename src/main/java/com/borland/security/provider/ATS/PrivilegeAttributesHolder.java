package com.borland.security.provider.ATS;

public final class PrivilegeAttributesHolder
    implements org.omg.CORBA.portable.Streamable
{
    public PrivilegeAttributes value;

    public PrivilegeAttributesHolder()
    {
    }

    public PrivilegeAttributesHolder(PrivilegeAttributes value)
    {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream)
    {
        value = PrivilegeAttributesHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream)
    {
        PrivilegeAttributesHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return PrivilegeAttributesHelper.type();
    }
}
