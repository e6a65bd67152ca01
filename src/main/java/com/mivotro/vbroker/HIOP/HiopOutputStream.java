/*
 * Buffers the bytes written to it in memory, then turns each flush into one HTTP round trip: the
 * buffered bytes are posted as the request body to the stored URL, and the complete response body
 * replaces the buffer of the paired HiopInputStream, from which the caller then reads the reply.
 * Writes must come before the flush that sends them. The buffer is emptied after every flush, so
 * each request holds only what was written since the previous one.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.orb.ORB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class HiopOutputStream extends ByteArrayOutputStream
{
	ORB 		_orb;
	URL 		_url;
	HiopInputStream _pipe;
	Properties      _properties;
    boolean         _allowUserInteraction;

	URL getURL()
	{
		return _url;
	}

	/**
	 * The properties may be null; when present they are sent as extra request headers on every
	 * flush.
	 */
	HiopOutputStream(ORB orb, URL url, HiopInputStream pipe, boolean allowUserInteraction, Properties properties)
	{
		_orb = orb;
		_url = url;
		_pipe = pipe;
        _allowUserInteraction = allowUserInteraction;
		_properties = properties;
	}
		
	public void flush()
		throws IOException
	{
		OutputStream os = null;
		InputStream is = null;
		try {
			java.net.URLConnection conn = _url.openConnection();

			conn.setAllowUserInteraction(_allowUserInteraction);
			conn.setUseCaches(false);

			// Caller properties are applied first, so the fixed Content-Type, VisiBroker and
			// Content-Length headers set below replace any caller value under the same name.
			if(_properties != null) {
				Enumeration names = _properties.keys();
				while(names.hasMoreElements()) {
					String key = (String)names.nextElement();
					conn.setRequestProperty(key, _properties.getProperty(key));
				}
			}

			conn.setRequestProperty("Content-Type", "application/x-hiop");
			conn.setRequestProperty("VisiBroker", "HIOP/1.0");
			// count is the number of bytes written since the last reset, i.e. the size of this
			// request body.
			conn.setRequestProperty("Content-Length", String.valueOf(count));
			conn.setDoOutput(true);

			os = conn.getOutputStream();
			
			// Write out the data and flush
			os.write(buf, 0, count);
			os.flush();
			os.close();

			// get the server response input stream
			is = conn.getInputStream();

			int contentLength = conn.getContentLength();
			String transferEncoding = conn.getHeaderField("Transfer-Encoding");
  
			// A declared Transfer-Encoding with no usable Content-Length is accepted only when it
			// is chunked, and the body is then read until end of stream.
			if ((transferEncoding != null) && (contentLength <= (-1))) {
				if (!transferEncoding.equalsIgnoreCase("chunked")) {
					// Unknown Transfer-Encoding method. Cannot handle this.
					throw new IOException("Unknown Transfer-Encoding :" + transferEncoding);
				} else {
					int bytes_read = -1;
					byte[] buffer = new byte[4096];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					do {
						bytes_read = is.read(buffer, 0, buffer.length);
						if (bytes_read > 0)
							baos.write(buffer, 0, bytes_read);
					} while (bytes_read != -1);

					// An empty body leaves the pipe's buffer as it was.
					if (baos.size() > 0)
						_pipe.replaceBufferWith(baos.toByteArray());
				}
			} else {
				// A Content-Length of exactly zero falls through both branches, so the pipe is not
				// touched.
				if (contentLength < 0) {
					// no length given: the body runs until the peer closes
					int bytes_read;
					byte[] buffer = new byte[4096];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					while ((bytes_read = is.read(buffer, 0, buffer.length)) != -1)
						baos.write(buffer, 0, bytes_read);

					if (baos.size() > 0)
						_pipe.replaceBufferWith(baos.toByteArray());
				} else if (contentLength > 0) {
					byte[] bytes = new byte[contentLength];
					int l, len = 0;

					// read may return fewer bytes than asked for, so the loop repeats until
					// contentLength bytes have been collected or the stream ends early.
					while(len < contentLength) {
						l = is.read(bytes, len, contentLength-len);
						// the stream ended before the whole body arrived
						if((l == -1) && (len < contentLength))
							throw new IOException("Peer disconnected HttpURLConnection");
						len += l;
					}

					_pipe.replaceBufferWith(bytes);
				}
			}
			is.close();
		} catch(Exception e) {
			// print the stack trace when debugging
			if(_orb.debug)
				e.printStackTrace();

			// Every failure, including the unknown Transfer-Encoding case above, is rethrown as an
			// IOException carrying the target URL.
			throw new IOException(e.toString() + ": " + _url);
		} finally {
			if (os != null) {
				try { os.close(); } catch (IOException ignored) {}
			}
			if (is != null) {
				try { is.close(); } catch (IOException ignored) {}
			}
			// Reset ByteStream for future use
			reset();
		}
	}

	public String toString()
	{
		return "HiopOutputStream[" + _url + "]";
	}
}
