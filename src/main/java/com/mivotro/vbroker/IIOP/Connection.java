/*
 * Opens a TCP socket to an IIOP endpoint, or wraps an already connected socket, and carries
 * blocking reads and writes with optional timeouts. A connect with a timeout runs on a daemon
 * thread while the constructor waits on this object's monitor. When bind fails, further local
 * ports are tried from the protocol manager. A write with a timeout hands a Task to a lazily
 * started WritingThread and waits on a per-call lock. close marks the connection closed and wakes
 * that thread. A positive TCP timeout replaces the per-call timeouts for reads and writes.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.ProtocolEngine.ManagerImpl;
import com.mivotro.vbroker.ProtocolEngine.QoSTimeInfo;
import com.mivotro.vbroker.ProtocolEngine.SocketConnection;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.TcpConnectionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.TIMEOUT;
import org.omg.CORBA.TRANSIENT;

public class Connection implements SocketConnection,TcpConnectionInfo, QoSTimeInfo
{
  protected Socket                   _socket;
  protected boolean		     _socketClosed;
  protected InputStream		     _input = null;
  protected OutputStream	     _output = null;
  protected boolean		     _noDelay;
  protected ORB                      _orb;
  protected ProfileBodyValue         _endpoint;
  protected long      		     _readBytes; 
  protected long      		     _writeBytes; 
  /**
   * Set by the connect thread when connecting fails; write also copies the writing thread's error
   * into it.
   */
  protected Exception                ex = null;//to track ConnectThread Exception
  protected long                     _actualSendTime;
  
  protected static final byte[] EMPTY_OBJECT_KEY = new byte[0];
  
  /**
   * Volatile so the double-checked creation in write sees a fully started thread.
   */
  private volatile WritingThread writingThread = null;
  private boolean _doneNotification = false;
  
  /**
   * Last value given to setSoTimeout, so read only calls it when the wanted timeout changes.
   */
  protected long _lastReadTimeoutVal = 0;
  private int                 _tcpTimeout;
  /**
   * Set under the monitor once the constructor stops waiting without a socket or an error; the
   * connect thread then closes any socket it opens late.
   */
  private boolean             _connectAbandoned = false;

  public Connection (ORB orb, ProfileBodyValue endpoint, boolean noDelay, long timeout)
  {
    this (orb, endpoint, null, 0, noDelay, timeout, 0);
  }
  
  public Connection (ORB orb, ProfileBodyValue endpoint, boolean noDelay, long timeout, int tcpTimeout)
  {
    this (orb, endpoint, null, 0, noDelay, timeout, tcpTimeout);
  }

  public Connection (final ORB orb, 
  		final ProfileBodyValue endpoint,
  		String localhost,
  		int lport, 
  		boolean noDelay,
  		long timeout, int tcpTimeout)
  {
    _orb      = orb;
    _endpoint = endpoint;
    _noDelay  = noDelay;
    _tcpTimeout = tcpTimeout;

    final ManagerImpl mgr = (ManagerImpl) orb.protocolManager();
    final int lportSeed = mgr.getLocalPortSeed();    

    try
    {
	if (timeout > 0) 
        {
	    final Connection self = this;
	    Thread connectThread  = new Thread(new Runnable() 
                {
		    public void run()
                    {
                        try
			{          
                            int index     = 0;
                            // Candidate local ports come from the manager by index and seed; each
                            // BindException moves to the next index, and the loop ends at the
                            // first connect that does not fail to bind.
                            int lportTemp = mgr.getLocalPort(index++, lportSeed);
                            boolean retry = true;
                            while (retry)
			    {
				retry = false;
          
				InetAddress localhostTemp = mgr.getClientLocalHost(localhost, lportTemp);
				try
				{
				    // except when we want to bind to a local socket as well
				    if(localhostTemp == null)
			    	    {
					_socket = new Socket(endpoint.host, endpoint.port);
                                    }
				    else
				    {
					_socket = new Socket(endpoint.host, endpoint.port, localhostTemp, lportTemp);          
				    }
				  
				    // A socket whose local and remote address and port are the same is connected
				    // to itself, so it is closed and reported as TRANSIENT.
				    if(isConnectingToSelf())
			    	    {
				        close();
				        throw new TRANSIENT("Connecting to itself !");
			    	    }
				}
				catch (BindException be)
				{
				    lportTemp = mgr.getLocalPort(index++, lportSeed);
				    retry = true;
				}
			    }
                        }
		        catch (Exception e) 
		        {
                            ex = e; // conveying exception to the connecting thread
		        }
    			finally 
			{
			    // Taking the monitor here means notify cannot fire before the constructor is
			    // waiting.
			    synchronized (self) 
			    {
			        if (_orb.debug)
			        {
			    	    orb.println("ok");
                    	        }

				if (_connectAbandoned)
				{
				    // The constructor has already given up, so the socket opened here would
				    // otherwise stay open.
				    close();
				}
				self.notify();
      		            }
    		    	}
	    	    }
	    }, "Connect Thread");

    	    connectThread.setDaemon(true);

    	    try 
    	    {
                // The thread is started while the monitor is held, and wait releases it, so the
                // thread's finally block cannot notify before the wait begins.
                synchronized (self) 
                {
		    connectThread.start();         
		    if(_orb.debug)
      		    {
			orb.print("Trying to connect with timeout " + (timeout/10000) + "ms: ");
		    }
		    // Dividing the timeout by 10000 gives milliseconds, as the debug text shows; e.g.
		    // 50,000,000 waits 5000 ms. A positive timeout below 10000 becomes wait(0), which
		    // waits until the thread notifies.
		    self.wait((timeout/10000));
                }
      	    } 
            catch (InterruptedException e) 
            {
            }
                       
            synchronized (self)
            {
                // An interrupt or early wakeup also lands here; without a socket and without an
                // error, the attempt counts as abandoned.
                if (_socket == null && ex == null) _connectAbandoned = true;
            }
            if (_connectAbandoned || ex != null)
            {
            	// The thread's exception is rethrown and then handled by the outer catch, which
            	// passes TIMEOUT or TRANSIENT through and wraps anything else in COMM_FAILURE.
            	if(ex != null) //Connection attempt resulted in Exception
                    throw ex;
        	connectThread.interrupt();
        	if (_orb.debug) orb.println("timed out.");
	    	throw new TIMEOUT("Connection Timed out", 1330446336, CompletionStatus.COMPLETED_MAYBE);
            }
        }
	else
        {
            // Same port-retry loop as the connect thread, run on the caller's thread with no time
            // limit; the lport argument is overwritten by the manager's first candidate.
            int index = 0;
            lport = mgr.getLocalPort(index++, lportSeed);
            boolean retry = true;
            while (retry)
            {
                retry = false;
                InetAddress localhostTemp = mgr.getClientLocalHost(localhost, lport);
                try
                {
                    // except when we want to bind to a local socket as well
                    if (localhostTemp == null)
                    {
                          _socket = new Socket(endpoint.host, endpoint.port);
                          
                    }
                    else
                    {
                          _socket = new Socket(endpoint.host, endpoint.port, localhostTemp, lport);
                    }
          
                    if(isConnectingToSelf())
        	    {
		        close();
		        throw new TRANSIENT("Connecting to itself !");
                    }
                }
                catch (BindException be)
                {
                    lport = mgr.getLocalPort(index++, lportSeed);
                    retry = true;
                }
	    }
        }

	if (_orb.debug)
	{
      	    orb.println("Created " + _socket);
    	}
    
    	// Linger on with 0 seconds makes close drop unsent data and reset the connection instead
    	// of lingering.
    	_socket.setSoLinger(true, 0);
    	_socket.setTcpNoDelay(_noDelay);
    	_input  = _socket.getInputStream();
    	_output = _socket.getOutputStream();
    } 
    catch (Exception e) 
    {
	if (e instanceof TIMEOUT || e instanceof TRANSIENT)
	    throw (RuntimeException) e;
	throw new COMM_FAILURE(e.toString());
    }
  }
  
  /**
   * Used for a socket that is already connected. No options or TCP timeout are set, and _endpoint
   * stays null until getPeerProfile fills it in.
   */
  public Connection (ORB orb, Socket socket)
  {
    _orb = orb;
    _socket = socket;
    
    try
    {
      _input = _socket.getInputStream();
      _output = _socket.getOutputStream();
    } catch (IOException e)
    {
	throw new COMM_FAILURE(e.toString());
    }
  }
  
  public Socket getSocket()
  {
      return _socket;
  }
  
  public void read (boolean waitingForMessageHeader,
		    boolean waitingForResponse,      // NOTUSED
		    byte[] b, 
		    int offset, 
		    int length, long timeout)
  {
    try
    {
      int n;
      int total = length;

      // Converted to milliseconds by the same division by 10000 as the connect timeout.
      if (timeout > 0)
      {
	timeout = timeout/10000;
      }

      if (_orb.debug)
      {
      	if(_tcpTimeout > 0)
        {
	    _orb.print("Reading " + length + " bytes at offset " + offset + " from " + _socket + " with timeout " 
            	+ _tcpTimeout + " msecs ... ");
    	}
        else
        {
	    _orb.print("Reading " + length + " bytes at offset " + offset + " from " + _socket + " with timeout " 
            	+ timeout + " msecs ... ");
    	}
      }
      // Only a read that waits for a message header is timed; the rest of a message is read with
      // SO_TIMEOUT 0, which blocks without limit.
      if (!waitingForMessageHeader)
      {
	timeout = (long) 0;
      }

      while (length > 0)
      {
        /**
         * seems that if tcpTimeout is set, timeout is ignored.
         */
        if(_tcpTimeout > 0)
        {
            if(_lastReadTimeoutVal != _tcpTimeout)
            {
              _socket.setSoTimeout(_tcpTimeout);
              _lastReadTimeoutVal = _tcpTimeout;
            }
        }
        else
        {
            if(_lastReadTimeoutVal != timeout)
            {
              _socket.setSoTimeout((int)timeout);
              _lastReadTimeoutVal = timeout;
            }
        }
        // read may return fewer bytes than asked for, so the loop advances offset and length; e.g.
        // 12 wanted and 5 read leaves 7 at offset+5. After the first chunk the timeout drops to 0.
        n = _input.read(b, offset, length);
	if (n == -1)
        {
	  throw new IOException("Peer disconnected socket");
        } 

	offset += n;
	length -= n;
	timeout = 0;
      }

      if (_orb.debug)
      {
	_orb.println("complete");
      }

      // Counted only after the whole length has arrived.
      _readBytes = _readBytes + total;
    } catch (IOException e)
    {
      // A socket timeout while a timeout applies becomes TIMEOUT and leaves the socket open; any
      // other I/O error, including end of stream, closes it and becomes COMM_FAILURE.
      if ((timeout > 0 || _tcpTimeout > 0) && (e instanceof InterruptedIOException))
      {
        if (_orb.debug)
        {
	  _orb.println("timed out"); 
        }
	throw new TIMEOUT("Read timed out", 1330446336, CompletionStatus.COMPLETED_MAYBE);
      }
      else
      {
	if (_orb.debug)
        {
	  _orb.println("failed");
        }
        close();

	throw new COMM_FAILURE(e.toString());
      }
    }
  }

  public void write (boolean splittable,        /* NOTUSED for now. */
		     boolean isReliable,
		     byte[]  b, 
		     int     offset, 
		     int     length,
		     long    timeout)
  {
    Task task = new Task();

    // Set by close, so writes on a closed connection fail before touching the stream.
    if (_socketClosed)
    {
    	throw new COMM_FAILURE(
    		"CloseConnection message received from server.",
            1447166752,
            				     CompletionStatus.COMPLETED_NO);
    }

    try 
    {
      // A positive TCP timeout forces the direct, untimed write path.
      if (_tcpTimeout > 0)
      {
	timeout = 0;
      }

      if (timeout > 0)
      {
        timeout = timeout/10000;
      }

      if (_orb.debug && timeout == 0)
      {
	_orb.print("Writing "+ length +" bytes at offset "+ offset +" to "+_socket 
			+" timeout "+timeout + " msecs... ");
      }

      _actualSendTime = 0;

      if (timeout > 0)
      {
        long start = System.currentTimeMillis();

	Object lock = new Object();

        _doneNotification = false;
        
        // Double-checked creation: one WritingThread per connection, started on the first timed
        // write.
        if (writingThread == null)
        {
          synchronized (this)
          {
            if (writingThread == null)
            {
              writingThread = new WritingThread(this, _socket, _orb);
              writingThread.setDaemon(true);
              writingThread.start();
            }
          }
        }
	
        task.bytes = b;
        task.offset = offset;
        task.output = _output;
        task.lock = lock;
        task.length = length;
        task.isDone = false;
        task.createTime = start;
        task.timeout = timeout;

        writingThread.addTask(task);
        
        if (!task.isDone)
        {
          try
          {
            synchronized(lock)
            {
              // Checked again under the lock so a task already marked done does not wait out the
              // full timeout.
              if (!task.isDone)
              {
                lock.wait(timeout);
              }
            }
          }
          catch (InterruptedException iex){}
        }

        // Elapsed milliseconds of the timed write; it is reset to 0 when the write times out or
        // fails.
        _actualSendTime = System.currentTimeMillis() - start;
      	
      	boolean timeouted = false;
      	ex = writingThread.ex;
      
        // A timeout throws TIMEOUT without closing the socket, while an error from the writing
        // thread interrupts it, closes the connection and becomes COMM_FAILURE.
        if (!task.isDone)
      	{
          _actualSendTime = 0;
	  writingThread.interrupt();
          timeouted = true;
	}
        
        if (timeouted)
          throw new TIMEOUT("Send timed out", 1330446336, CompletionStatus.COMPLETED_MAYBE);
        else if (ex != null)
        {
          _actualSendTime = 0;
          writingThread.interrupt();
          close();
	  throw new COMM_FAILURE(ex.toString());
        }
      }
      else
      {
      	// XXX - Not sure if this needs to be synchronized
      	synchronized(_output) {
        	_output.write(b, offset, length);
      	}

        if (_orb.debug) _orb.println("complete");
      }

      // Counted under this object's lock for both write paths, but only after the write succeeds.
      synchronized(this) {	  
          _writeBytes = _writeBytes + length;
      }
    } catch (IOException e) 
    {
      if (_orb.debug) 
	_orb.println("failed");
    
      close();
      throw new COMM_FAILURE(e.toString());
    }
    finally
    {
      // Runs on every outcome, including a timeout, so the writing thread does not keep a task
      // whose caller has given up.
      if (writingThread != null) writingThread.removeTask(task);
    }
  }
  
  public void flush()
  {
    try
    {
      // Errors on flush are ignored.
      _output.flush();
    }
    catch (IOException e)
    {	
    }
  }

  public void close()
  {
    try
    {
      // _socketClosed is set only when close succeeds; then the writing thread is woken through
      // its monitor.
      _socket.close();
      _socketClosed = true;
      if (writingThread != null)
      {
        synchronized (writingThread)
        {
          writingThread.notify();
        }
      }
    }
    catch (IOException e)
    {
      throw new COMM_FAILURE(e.toString());
    }
    catch (NullPointerException npe)
    {
      
    }
  }

  public boolean isConnected()
  {
    try 
    {
      // A closed stream makes available throw, which is the only case reported as not connected.
      _input.available(); // test whether this can throw an IOException
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  public ProfileValue getPeerProfile()
  {
    // Accepted sockets have no endpoint, so one is built from the peer's address and port on first
    // use and then kept.
    if (_endpoint == null)
    {
      _endpoint = new ProfileImpl(_orb);
      _endpoint.host = getHostName();
      _endpoint.port = getPortNumber();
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
    return _socket.getLocalAddress().getHostAddress();
  }

  public int getLocalPortNumber()
  {
    return _socket.getLocalPort();
  }
  
  public String getHostName()
  {
    return _socket.getInetAddress().getHostAddress();
  }
  
  public int getPortNumber()
  {
    return _socket.getPort();
  }
  
  /**
   * Gives "local address:port --> peer address:port", with addresses in numeric text form.
   */
  public String name()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getLocalHostName());
    sb.append( ":");
    sb.append(getLocalPortNumber());
    sb.append(" --> ");
    sb.append(getHostName());
    sb.append(":");
    sb.append(getPortNumber());
    return sb.toString();
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Connection[socket=");
    sb.append(_socket);
    sb.append("]");
    return sb.toString();
  }
  
  public long getTotalBytesRead ()
  {
    return _readBytes;
  }
  
  public long getTotalBytesWrote ()
  {
    return _writeBytes;
  }
  
    public boolean isDataAvailable ()
    {
	// Always false.
	return false;
    }
    public long getActualSendTime()
    {
        return _actualSendTime;
    }
	public void setActualSendTime(long stime) 
	{
		_actualSendTime = stime;	
	}

  private boolean isConnectingToSelf(){
    // Compares the textual local and peer addresses as well as the two ports, so the same port on
    // different interfaces does not match.
    if(getLocalPortNumber() == getPortNumber() && getLocalHostName().equals(getHostName()))
        return true; // connecting back to itself
    else
        return false;
  }
  
}
