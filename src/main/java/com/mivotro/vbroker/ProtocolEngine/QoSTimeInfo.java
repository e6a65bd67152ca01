/*
 * A connection that reports how long its last timed send took, in milliseconds, so that the time
 * can be charged against a request's QoS timeout.
 */
package com.mivotro.vbroker.ProtocolEngine;

public interface QoSTimeInfo {
    long getActualSendTime();
    void setActualSendTime(long time);
}
