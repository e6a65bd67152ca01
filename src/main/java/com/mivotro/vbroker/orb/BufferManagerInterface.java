/*
 * Hands out the chunks CDR streams write into.
 */
package com.mivotro.vbroker.orb;

public interface BufferManagerInterface {
    CDRBufferChunk getChunk();
}
