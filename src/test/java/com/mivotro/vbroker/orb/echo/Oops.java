package com.mivotro.vbroker.orb.echo;

/**
 * Exception echo::Oops.
 */
public final class Oops extends org.omg.CORBA.UserException
{
  public String reason = null;
  public int code = 0;

  public Oops()
  {
    super(OopsHelper.id());
  }

  public Oops(String _reason, int _code)
  {
    super(OopsHelper.id());
    reason = _reason;
    code = _code;
  }
} // class Oops
