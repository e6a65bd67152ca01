package com.mivotro.vbroker.orb.echo;

import org.omg.PortableServer.POA;

public class EchoPOATie extends EchoPOA
{
  private EchoOperations _delegate;
  private POA _poa;

  public EchoPOATie(EchoOperations delegate)
  {
    _delegate = delegate;
  }

  public EchoPOATie(EchoOperations delegate, POA poa)
  {
    _delegate = delegate;
    _poa = poa;
  }

  public EchoOperations _delegate()
  {
    return _delegate;
  }

  public void _delegate(EchoOperations delegate)
  {
    _delegate = delegate;
  }

  public POA _default_POA()
  {
    if (_poa != null)
      return _poa;
    return super._default_POA();
  }

  public int add(int a, org.omg.CORBA.IntHolder b, org.omg.CORBA.StringHolder text)
  {
    return _delegate.add(a, b, text);
  }

  public byte[] reverse(byte[] data)
  {
    return _delegate.reverse(data);
  }

  public void note(String text)
  {
    _delegate.note(text);
  }

  public void fail(String reason) throws Oops
  {
    _delegate.fail(reason);
  }

  public void crash()
  {
    _delegate.crash();
  }
} // class EchoPOATie
