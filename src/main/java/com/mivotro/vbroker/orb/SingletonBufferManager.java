/*
 * The buffer manager streams use when their ORB has none: a new chunk each time.
 */
package com.mivotro.vbroker.orb;

public class SingletonBufferManager implements BufferManagerInterface {
    private static final SingletonBufferManager _instance = new SingletonBufferManager();

    public static BufferManagerInterface instance() {
        return _instance;
    }

    public CDRBufferChunk getChunk() {
        return new CDRBufferChunk();
    }
}
