/*
 * A host and port: one end of a connection the gatekeeper serves.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

public class EndPoint
{
  String _host;
  int _port;

  public EndPoint(String host, int port)
  {
    _host = host;
    _port = port;
  }

  public int hashCode()
  {
    return _host.hashCode() ^ _port;
  }

  public boolean equals(Object o)
  {
    return o instanceof EndPoint && ((EndPoint)o)._port == _port && ((EndPoint)o)._host.equals(_host);
  }

  public String toString()
  {
    return _host + ":" + _port;
  }
}
