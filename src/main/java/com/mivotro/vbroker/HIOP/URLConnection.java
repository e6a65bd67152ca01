/*
 * Gives the ORB a Connection that carries messages over HTTP through a URL instead of a socket.
 * The constructor checks that the URL can be reached, then pairs a HiopOutputStream with a
 * HiopInputStream. write only adds bytes to the output buffer; flush posts them and loads the HTTP
 * reply into the input stream; read then takes the reply bytes from there. A request therefore has
 * to be written and flushed before its reply can be read.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.TcpConnectionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.util.Properties;

import org.omg.CORBA.COMM_FAILURE;

/**
* Connection based on java.net.URLConnection object
*/
public class URLConnection implements Connection, TcpConnectionInfo
{
	private ORB 	      _orb;
	private HiopInputStream  _input;
	private HiopOutputStream _output;
	private ProfileBodyValue _endpoint;
	private long	      _readBytes;
	private long	      _writeBytes;

	private static final byte[] EMPTY_OBJECT_KEY = new byte[0];

	public URLConnection(ORB orb, String s, boolean allowUserInteraction, Properties properties)
	{
		_orb = orb;

		try {
			URL url = new URL(s);
			java.net.URLConnection conn = url.openConnection();
			// Connecting once at construction makes an unreachable URL fail here as COMM_FAILURE;
			// an HTTP connection is then dropped, since every flush opens its own.
			conn.connect();
			if(conn instanceof java.net.HttpURLConnection)
				((java.net.HttpURLConnection) conn).disconnect();

			// use hiop streams as wrappers for URL connection interfaces

			_input = new HiopInputStream(_orb, new PipedOutputStream());

			_output = new HiopOutputStream(_orb, url, _input, allowUserInteraction, properties);
		} catch(IOException exp) {
			throw new COMM_FAILURE(exp.toString());
		}
	}

	/**
	 * Copies exactly numberToRead bytes into bytes starting at index bytesRead, looping over
	 * partial reads; readAll, retry and epoch are not used. End of stream or any IOException
	 * closes the connection and is rethrown as COMM_FAILURE.
	 */
	public void read(boolean readAll,
			boolean retry,
			byte[] bytes,
			int bytesRead,
			int numberToRead,
			long epoch)
	{
		try {
			if(_orb.debug)
				_orb.print("Reading " + numberToRead + " bytes at offset " + bytesRead + " from " + _input + " ... ");

			int cnt = numberToRead;

			while(cnt > 0) {
				int numberRead = _input.read(bytes, bytesRead, cnt);

				if(numberRead == (-1))
					throw new IOException("Peer disconnected socket");

				cnt -= numberRead;
				bytesRead += numberRead;
			}

			if(_orb.debug)
				_orb.println("complete");

			_readBytes += numberToRead;
		} catch(IOException exp) {
			if(_orb.debug)
				_orb.println("failed");
			close();
			throw new COMM_FAILURE(exp.toString());
		}
	}

	/**
	 * Only buffers the bytes in memory; nothing reaches the network until flush.
	 */
	public void write(boolean readAll,
			boolean retry,
			byte[] bytes,
			int bytesWritten,
			int numberToWrite,
			long epoch)
	{
		if(_orb.debug)
			_orb.print("Writing " + numberToWrite + " bytes at offset " + bytesWritten + " to " + _output + " ... ");

		_output.write(bytes, bytesWritten, numberToWrite);

		if(_orb.debug)
			_orb.println("complete");

		_writeBytes += numberToWrite;
	}

	/**
	 * Performs the HTTP request, and any failure there becomes COMM_FAILURE.
	 */
	public void flush()
	{
		try {
			_output.flush();
		} catch(Exception exp) {
			if(_orb.debug)
				exp.printStackTrace();
			throw new COMM_FAILURE(exp.toString());
		}
	}

	public void close()
	{
		try {
			_output.close();
		} catch(IOException exp) {
			throw new COMM_FAILURE(exp.toString());
		}
	}

	/**
	 * Always reports true, because no connection stays open between flushes.
	 */
	public boolean isConnected()
	{
		return true;
	}

	/**
	 * Built on first call from the URL's host and port and then reused; getPort gives -1 when the
	 * URL names no port.
	 */
	public ProfileValue getPeerProfile()
	{
		if(_endpoint == null) {
			URL url = _output.getURL();
			_endpoint = new ProfileImpl(_orb);
			_endpoint.host = url.getHost();
			_endpoint.port = url.getPort();
		}

		return _endpoint;
	}

	public OutputStream getOutputStream()
	{
		return _output;
	}

	public InputStream getInputStream()
	{
		return _input;
	}

	public String getLocalHostName()
	{
		return _orb.getLocalHost();
	}

	/**
	 * No local socket is held, so there is no local port to report.
	 */
	public int getLocalPortNumber()
	{
		return 0;
	}

	public String getHostName()
	{
		return _output.getURL().getHost();
	}

	public int getPortNumber()
	{
		return _output.getURL().getPort();
	}

	public long getTotalBytesRead()
	{
		return _readBytes;
	}

	public long getTotalBytesWrote()
	{
		return _writeBytes;
	}

	public String name() 
	{
		return _output.getURL().toString();
	}

	public String toString()
	{
		return "HiopConnection[url=" + _output.getURL() + "]";
	}
	/**
	 * Always false, since reply bytes arrive only through flush.
	 */
	public boolean isDataAvailable()
	{
		return false;
	}
}
