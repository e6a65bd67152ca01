/*
 * What the gatekeeper's connection manager tells about the outbound connections it opens for
 * activated servers: each is registered so that its end is noticed.
 */
package com.mivotro.vbroker.gatekeeper.support.oad;

import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;

public interface Manager
{
  void registerForDisconnection(ProtocolConnection conn);
}
