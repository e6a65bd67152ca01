package com.mivotro.vbroker.orb.echo;

public final class EchoHolder implements org.omg.CORBA.portable.Streamable
{
  public Echo value = null;

  public EchoHolder()
  {
  }

  public EchoHolder(Echo initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = EchoHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    EchoHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return EchoHelper.type();
  }
} // class EchoHolder
