package com.borland.security.provider.ATS;

public final class MagicPadHolder
    implements org.omg.CORBA.portable.Streamable
{
    public byte[] value;

    public MagicPadHolder()
    {
    }

    public MagicPadHolder(byte[] value)
    {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream istream)
    {
        value = MagicPadHelper.read(istream);
    }

    public void _write(org.omg.CORBA.portable.OutputStream ostream)
    {
        MagicPadHelper.write(ostream, value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return MagicPadHelper.type();
    }
}
