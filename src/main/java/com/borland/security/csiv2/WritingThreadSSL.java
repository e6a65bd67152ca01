/*
 * The writing thread of an SSL connection for sends with a timeout: the connection hands it one
 * write at a time and waits on the task's lock at most the timeout; the thread writes, records a
 * failure in ex, sets done and wakes the waiter. It ends when the connection is closed.
 */
package com.borland.security.csiv2;

import java.io.OutputStream;

class WritingThreadSSL extends Thread
{
	private SSLConnection _connection;
	private byte[] _bytes;
	private int _offset;
	private int _length;
	private OutputStream _output;
	private Object _lock;
	volatile boolean done = true;
	volatile Exception ex = null;

	WritingThreadSSL(SSLConnection connection)
	{
		super("SSL writer " + connection);
		_connection = connection;
	}

	synchronized void addTask(byte[] bytes, int offset, int length, OutputStream output, Object lock, long timeout)
	{
		_bytes = bytes;
		_offset = offset;
		_length = length;
		_output = output;
		_lock = lock;
		ex = null;
		done = false;
		notify();
	}

	public void run()
	{
		while (_connection.isConnected()) {
			Object lock;
			synchronized (this) {
				if (done) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
					continue;
				}
				lock = _lock;
			}
			try {
				_output.write(_bytes, _offset, _length);
				_output.flush();
			} catch (Exception e) {
				ex = e;
			}
			synchronized (lock) {
				done = true;
				lock.notify();
			}
		}
	}
}
