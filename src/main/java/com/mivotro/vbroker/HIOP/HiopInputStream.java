package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.orb.ORB;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class HiopInputStream extends PipedInputStream
{
	ORB 		_orb;

	HiopInputStream(ORB orb, PipedOutputStream pos) throws IOException
	{
		super(pos);
		_orb = orb;
	}

	/**
	 * Replaces the buffer of <code>PipedInputStream</code>
	 * with the given buffer. The original buffer is then discarded.
	 * This method is used only to reduce the number of copying buffers
	 * This should be used carefully since it changes
	 * the internals of <code>PipedInputStream<code>
	 * <code>in</code> and <code>out</code> indices,
	 * number of bytes returned by <code>available()</code>
	 * and <code>isClosed</code> flag could be wrong
	 */
	public synchronized void replaceBufferWith(byte[] buf)
	{
		buffer = buf;
		in = buffer.length;
		out = 0;
	}

	public String toString()
	{
		return "HiopInputStream[" + super.toString() + "]";
	}
}
