/*
 * The two ends of a TCP connection and the bytes that passed through it.
 */
package com.mivotro.vbroker.orb;

public interface TcpConnectionInfo {
    String getLocalHostName();
    int getLocalPortNumber();
    String getHostName();
    int getPortNumber();
    String name();
    long getTotalBytesRead();
    long getTotalBytesWrote();
}
