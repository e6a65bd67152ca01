/*
 * Operations of the gatekeeper's pass-through channel factory: create starts a channel to
 * destination and answers the endpoint the client dials; the channel waits timeout ms for it.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.IIOP.ListenPoint;

public interface PassThruChannelFactoryOperations
{
  ListenPoint create(ListenPoint destination, int timeout);
}
