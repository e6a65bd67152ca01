/*
 * The chunk list a stream (and the streams made from it) read and write.
 */
package com.mivotro.vbroker.orb;

public class GiopBufferList {
    public CDRBufferChunk head;
    public CDRBufferChunk tail;
    public int refCount = 1;
}
