/*
 * A chunk over a byte array the caller already has (a stream read from a byte[]).
 */
package com.mivotro.vbroker.orb;

public class PreallocatedBufferChunk extends CDRBufferChunk {

    public PreallocatedBufferChunk(byte[] buffer) {
        super(buffer);
    }

    public void reset(byte[] buffer) {
        data = buffer;
        dataStartOffset = 0;
        dataEndOffset = buffer.length;
        next = null;
    }
}
