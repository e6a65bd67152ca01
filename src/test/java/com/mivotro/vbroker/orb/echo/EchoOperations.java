package com.mivotro.vbroker.orb.echo;

/**
 * Operations of interface echo::Echo.
 */
public interface EchoOperations
{
  int add(int a, org.omg.CORBA.IntHolder b, org.omg.CORBA.StringHolder text);

  byte[] reverse(byte[] data);

  void note(String text);

  void fail(String reason) throws Oops;

  void crash();
} // interface EchoOperations
