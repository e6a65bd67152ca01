package com.mivotro.vbroker.IIOP;

import java.io.OutputStream;

//Helper class for use in WritingThread
class Task {
    public byte[] bytes;
    public int offset, length;
    public OutputStream output;
    public Object lock;
    public volatile boolean isDone;
    public long createTime, timeout;

    public Task() {
    }
}
