package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.orb.ORB;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.omg.CORBA.INTERNAL;

/**
 * This class defines an object whose main duty is to pass data back
 * and forth between a source client and and destination server. The
 * server/client designation is not be completely correct -- it
 * designates direction. The destination is the direction that data
 * is sent originally and the source is the direction that is the
 * return of data sent originally. In IIOP, the channel sends a GIOP
 * Request to the destination and a GIOP Reply comes back from the
 * source.
 *
 * When the channel is started as a thread, it waits for a socket
 * connection to arrive on the source port. When a connection arrives,
 * the channel will accept it and then open a socket connection to the
 * destination. The destination is specified as a host/port pair.
 *
 * Channels will expire after an idle period. The channel is said to
 * be 'in use' while it is forwarding a request to the destination or
 * waiting for a reply.
 *
 * A channel a stateless data pump. It's affinity with the source and
 * destination is simply a matter of convenience.
 */
public class PassThruChannel extends Thread
{
    private static int _streamBlockSize = 16*1024;
    private static int _streamTimeout = 2*1000;
    private static int _connectionTimeout = 0;
    private static int _logLevel = 0;
    private static SimpleLogger _logger;
    private static String _localHost = null;

    private ListenPoint _destination;
    private ListenPoint _source;

    private ServerSocket _srcListener;
    private Socket _src;
    private Socket _dest;
    private ReverseChannel _rev;
    private long _lastUse;

    private boolean _destroyed = false;
    private String _name;
    private boolean _ready = false;

    public void waitTillReady() {
	if (!_ready) { //avoid expensive synchronized() if not necessary
	    synchronized(this) {
		while(!_ready) {
		    try {wait();} catch (InterruptedException ex){}
		}
	    }
	}
    }

    public static void configure(int streamBlockSize,
				 int streamTimeout,
				 int connectionTimeout,
				 int logLevel,
				 SimpleLogger logger)
    {
	_streamBlockSize = streamBlockSize;
	_streamTimeout = streamTimeout;
	_connectionTimeout = connectionTimeout;
	_logLevel = logLevel;
	_logger = logger;
    }

    public PassThruChannel (ListenPoint dest,
			    int sourcePort) throws IOException {
	_destination = dest;
	_srcListener = new ServerSocket(sourcePort);
	_srcListener.setSoTimeout(_connectionTimeout);
	_source = new ListenPoint(getLocalHost(), (short) _srcListener.getLocalPort());
	_name = "[" +
	    (_source.port < 0
	     ? _source.port + 65536
	     : (int) _source.port) +
	    " ==> [" +
	    _destination.host +
	    "," +
	    (_destination.port < 0
	     ? _destination.port + 65536
	     : (int) _destination.port) +
	    "]]";
	if (_logLevel >= 6)
	    _logger.info("", "Created channel: " + _name);

    }

    private static String getLocalHost() {
	if (_localHost == null) {
	    try {
		_localHost = InetAddress.getLocalHost().getHostAddress();
	    } catch (Exception ex) {
		if (_logLevel >= 7)
		    _logger.debug("Channel: getLocalHost exception: " + ex);
		_localHost = "127.0.0.1";
	    }
	    if (_logLevel >= 7)
		_logger.debug("Channel: getLocalHost: " + _localHost);
	}
	return _localHost;
    }

    public ListenPoint getSource () {
	return _source;
    }

    public ListenPoint getDestination () {
	return _destination;
    }

    public boolean isAccepting () {
	return _srcListener != null;
    }


    public void run () {
	try {
	    synchronized(this) {
		_ready = true; //will become ready to consume first connection
		notifyAll();
	    }
	    _src = _srcListener.accept();
	} catch (SocketTimeoutException ex) {
	    /*
	    ** No connection arrived before the timeout; the
	    ** channel is closed.
	    */
	    _destroyed = true;
	    return;
	} catch (IOException ex) {
	    _destroyed = true;
	    ex.printStackTrace();
	    throw new INTERNAL();
	} finally {
	    try {
		_srcListener.close();
	    } catch (Exception ex) {
                /* Ignore any exception - we want to clean up*/
            }
	    _srcListener = null;
	}

	if (_logLevel >= 6)
	    _logger.info("", _name + ": Accepted connection");

	try
	{
	    _src.setSoTimeout(_streamTimeout);
	    _src.setSoLinger(true, 0);

	    _rev = new ReverseChannel (this, _streamTimeout);
	    _rev.start()  ;
	    channel (this, false);                 // pump data
	    _src.close()  ;  _src  = null;
	    _dest.close();   _dest = null;

	}
	catch (SocketException e) { abandon(); } // shutdown mechanism
	catch (IOException e) { abandon(); }
    }

    private void abandon() {
	_destroyed = true;
	if (_src != null) {
	    try {
		_src.close();
	    } catch (IOException ex) {
		/* Ignore any exception - we want to clean up*/
	    }
	}
    }

    static void channel (PassThruChannel rec, boolean reverse)
    {
	byte[] buffer = new byte [_streamBlockSize];
	int howMany;
	InputStream is;
	OutputStream os;
	String label = reverse ? "<<<<<" : ">>>>>";
	Socket src;
	Socket dest;


	if (reverse) {
	    src = rec._dest;
	    dest = rec._src;
	} else {
	    src = rec._src;
	    dest = rec._dest;
	}

	try {
	    is = src.getInputStream();
	    os = dest.getOutputStream();
	    while (true) {
		try
		{
		    if (_logLevel >= 7)
			_logger.debug
			    ("" +
			     label + rec._name + ": reading....");
		    howMany = is.read (buffer);
		    if (_logLevel >= 7)
			_logger.debug(label + rec._name + ": Received " +
				      howMany + "bytes");
		    if (rec._destroyed  ||  howMany == -1) // -1 == socket die
			break;
		    rec._lastUse = System.currentTimeMillis();
		    os.write (buffer, 0, howMany);
		    if (_logLevel >= 7)
			_logger.debug(label + rec._name + ": Wrote " +
				      howMany + "bytes");

		}
		catch (InterruptedIOException ex)
                {
                    // we use _streamTimeout as timeout IDLE value
                    // if we are "inactive" for long period than that
                    //  this channel is considered as dead and thread may die

                    synchronized (rec)
                    {
			if ((System.currentTimeMillis() - rec._lastUse) > _streamTimeout)
			{
			    rec._destroyed = true;
			    if (rec._srcListener != null) {
				try {
				    rec._srcListener.close();
				} catch (Exception ex1) {
				    /* Ignore any exception - we want to clean up*/
				}
				rec._srcListener = null;	// Silent Explict kill of Pending Channel
			    }
			    if (_logLevel >= 7)
				_logger.debug(label + rec._name + ": destroyed");
			    break;
			}
                    }
		}
		catch (IOException e)
                {	// Explicitly destroyed
		    synchronized (rec)
                    {
			rec._destroyed = true;
			if (rec._srcListener != null) {
			    try {
				rec._srcListener.close();
			    } catch (Exception ex) {
				/* Ignore any exception - we want to clean up*/
			    }
			    rec._srcListener = null;	// Silent Explict kill of Pending Channel
			}
			if (_logLevel >= 7)
			    _logger.debug(label + rec._name + ": destroyed");
			break;
                    }
		}
	    }
	} catch (IOException e) {}
    }

    public String getChannelName () {
	return _name;
    }

    public boolean isDestroyed () {
	return _destroyed;
    }

    public void lastUsed (long lastUse) {
	_lastUse = lastUse;
    }


    private static class ReverseChannel extends Thread
    {
	private final PassThruChannel _channel;

	public ReverseChannel (PassThruChannel rec, int streamTimeout) throws SocketException, IOException, UnknownHostException
	{
	    _channel=rec;

	    rec._dest = new Socket (rec._destination.host,
                        rec._destination.port < 0
			? rec._destination.port + 65536
                        : (int) rec._destination.port);
	    if (_logLevel >= 6) {
		_logger.info
		    ("",
		     rec._name + ": opened connection to destination [" +
		     rec._destination.host + "," +
		     (rec._destination.port < 0
		      ? rec._destination.port + 65536
		      : (int) rec._destination.port));
	    }
	    try
            {
		rec._dest.setSoTimeout (streamTimeout);
		rec._dest.setSoLinger(true, 0);
            }
	    catch (java.net.SocketException ex)
            {
		_logger.log(0, null,
                         (rec._name + ": Setting socket timeout threw exception"),
			 null, ex);
		rec._dest.close();
		throw ex;
            }

	}

	public void run ()
	{
	    channel (_channel, true);
	}
    }

	public static void main(String[] args) throws Exception
	{//test
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args,null);
		PassThruChannel.configure(16*1024, 2*1000, 10*1000, 7, ((ORB)orb).logger());		
		PassThruChannel chan = new 	PassThruChannel(new ListenPoint(getLocalHost(),(short)Integer.parseInt(args[0])), 
			Integer.parseInt(args[1]));
		System.out.println("Created Channel: " + chan.getChannelName());
		chan.start();
	}
}
