/*
 * Runs a background thread that writes one handed-off ByteBuffer at a time to a SocketChannel.
 * addTask stores the buffer, length, channel and lock, then notifies the thread; run writes the
 * bytes, records any failure in ex, and signals the caller through lock and done.
 */
package com.mivotro.vbroker.IIOP;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

//A Background connection-local thread that is responsible to process
//socket write operations asynchronous to _socket
class WritingThreadNIO extends Thread {
    ByteBuffer buff;
    SocketChannel _sc;
    int length;
    Exception ex = null;
    boolean done = false;
    Object lock;
    Connection con;

    public WritingThreadNIO(Connection con) {
        this.con = con;
    }

    public void addTask(ByteBuffer buff, int length,
                        SocketChannel sc, Object lock) {
        synchronized (this) {
            this.buff = buff;
            this.length = length;
            this._sc = sc;
            this.lock = lock;
            this.ex = null;
            this.done = false;
            notify();
        }
    }

    public void run() {
        synchronized (this) {
            while (true) {
                try {
                    interrupted();
                    // wait releases this monitor, which is what lets addTask enter, set the fields
                    // and notify.
                    while ((buff == null) && !con._socketClosed) {
                        wait();
                    }
                    if (con._socketClosed)
                        break;

                    int sz = length;
                    // A write may send only part of the buffer, so this loops until length bytes
                    // are out; for example, 100 bytes sent as 60 then 40 reaches zero.
                    while (sz > 0)
                        sz -= _sc.write(buff);

                } catch (Exception ex) {
                    this.ex = ex;
                } finally {
                    // This also runs on the closing break; clearing buff makes the next pass wait
                    // for a new task.
                    if (lock != null)
                    synchronized (lock) {
                        buff = null;
                        done = true;
                        lock.notify();
                    }
                }
            }
        }
    }
}
