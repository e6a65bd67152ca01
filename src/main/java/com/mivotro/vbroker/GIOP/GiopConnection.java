/*
 * Carries GIOP requests and replies over one Connection and pairs each reply with the thread
 * waiting for it. A caller registers a reply waiter keyed by request id, sends, then calls
 * receive_reply. Only one waiting thread reads from the connection at a time; it files the other
 * threads' replies into their waiters and hands the reading role on when it leaves. Fragmented
 * messages are assembled in a table keyed by request id before they are returned. Send or read
 * failures mark every pending waiter with a COMM_FAILURE and close the connection, and a reference
 * count decides when the connection goes back to its manager.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.MessageProtocolConnector;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.QoSTimeInfo;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.IntMap;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TIMEOUT;

public class GiopConnection implements GIOPProtocolConnection {
  /**
   * Counters behind nextId, shared by every instance. Stepping by 2 from 0 and from 1 gives
   * originators the even ids 2, 4, 6 and acceptors the odd ids 3, 5, 7, so ids from the two roles
   * never collide.
   */
  protected static int _connectionOriginatorRequestId = 0;
  protected static int _connectionAcceptorRequestid = 1;

  protected static final int FRAGMENTTABLE_SIZE = 29;
  protected static final int WAITERTABLE_SIZE = 29;
  /**
   * Lock object for nextId, resolved once when the class loads; a missing class becomes
   * NoClassDefFoundError through loadClass.
   */
  private static Class _thisClass = loadClass("com.mivotro.vbroker.GIOP.GiopConnection");
  /**
   * true if this side opened the connection.
   **/
  protected boolean _isConnectionOriginator;
  /**
   * Per-connection state objects keyed by type name, guarded by the map's own lock. When no
   * manager owns the connection, close dismisses any ProtocolConnectionCookie values found here.
   */
  private Map _connectionState = new HashMap();
  //The reference count for this connection. (multiple acquires)
  private int _refCount = 1;
  protected ORB _orb;
  protected Connection _connection;

  /**
   * maps request id -> GiopConnectionReplyWaiter
   **/
  protected IntMap _waiterTable;
  /**
   * Set while one thread owns reading from the connection in receive_reply. Every other waiting
   * thread blocks on its own waiter until that reader delivers to it or hands the reading over.
   */
  protected volatile boolean _reader;
  /**
   * ConnectionManager for this connection (if used)
   **/
  private ClientConnectionManager _connManager;
  private ClientEngineBid _bid;
  /**
   * Created lazily by addReplyHandler. When present, replies that have no matching waiter are
   * dispatched to it instead of being ignored.
   */
  protected ReplyDispatcher _dispatcher;
  /**
   * Time stamp (system time) of the last send via this connection.
   **/
  private long _timeStamp = System.currentTimeMillis();

  /**
   * Send time reported by the connection in invoke when a QoS timeout is set; it is deducted from
   * the remaining QoS budget.
   */
  private long _actualSendTime; // QOS

  // set while a message is being sent
  private boolean _sendingState = false;

  /**
   * Key that setState treats as a flag rather than a map entry; it marks a send in progress until
   * send_message finishes.
   */
  public static final String SENDING_STATE = "SEND";

  /**
   * Maps a request id to the first part of a fragmented message that is still being assembled; the
   * table is created on first use.
   */
  private volatile IntMap _fragmentTable;
  /**
   * Set once a CloseConnection message arrives, so that later send failures are reported with that
   * cause.
   */
  protected volatile boolean _closeConnectionReceived;

  /**
   * Reads whole messages off the connection in receive_message; subclasses can supply another
   * factory through createMessageFactory.
   */
  protected GIOPMessageFactory _messageFactory;

  ////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////

  public GiopConnection(ORB orb, Connection connection) {
    // Accepting-side form: there is no manager or bid, and _isConnectionOriginator stays false, so
    // ids come from the odd acceptor counter.
    _orb = orb;
    _connection = connection;
    _messageFactory = createMessageFactory();
  }

  public GiopConnection(ORB orb, Connection connection, ClientConnectionManager connManager, ClientEngineBid bid) {
    this(orb, connection);
    _connManager = connManager;
    _bid = bid;
    // Only this constructor marks the originator role, which selects the even counter in nextId.
    _isConnectionOriginator = true;
  }

  protected GIOPMessageFactory createMessageFactory() {
    return MessageFactory.getInstance();
  }
  /**
   * Returns the time stamp of the last send.
   **/
  public long lastUsed() {
    return _timeStamp;
  }

  /**
   * Busy while a thread is reading, any reply waiter is registered, or a send is in progress; all
   * three must be clear before the connection counts as idle.
   */
  public synchronized boolean inUse() {
    return _reader || waiterTable().size() > 0 || _sendingState;
  }

  public void setState(String stateType, Object state) {
    // The state value passed with SENDING_STATE is ignored; the flag is cleared in the finally
    // block of send_message.
    if (stateType.equals(SENDING_STATE)) {
      _sendingState = true;
      return;
    }
    synchronized (_connectionState) {
      _connectionState.put(stateType, state);
    }
  }

  public Object getState(String stateType) {
    synchronized (_connectionState) {
      return _connectionState.get(stateType);
    }
  }

  ////////////////////////////////////////////////////
  // Table Accessor methods
  ////////////////////////////////////////////////////

  protected IntMap fragmentTable() {
    // Double-checked lazy creation; the field is volatile, so a thread that skips the lock sees a
    // fully built table.
    if (_fragmentTable == null) {
      synchronized (this) {
	if (_fragmentTable == null) {
	  _fragmentTable = new IntMap(FRAGMENTTABLE_SIZE);
	}
      }
    }
    return _fragmentTable;
  }

  protected IntMap waiterTable() {
    // Same lazy creation as fragmentTable, under this object's lock.
    if (_waiterTable == null) {
      synchronized (this) {
	if (_waiterTable == null) {
	  _waiterTable = new IntMap(WAITERTABLE_SIZE);
	}
      }
    }
    return _waiterTable;
  }

  public String toString() {
    return _connection.toString();
  }

  /**
   * A class-wide lock is needed because the counters are static. For example, three originator
   * calls made from any connections return 2, 4 and 6.
   */
  public int nextId() {
    // request ids are shared by all connections of the same kind
    synchronized (_thisClass) {
      if (_isConnectionOriginator) {
        return _connectionOriginatorRequestId += 2;
      } else {
        return _connectionAcceptorRequestid += 2;
      }
    }
  }

  ////////////////////////////////////////////////////
  //                 Connection Interface
  ////////////////////////////////////////////////////

  public ClientEngineBid getBid() {
    return _bid;
  }

  /**
   * Not supported by default; subclasses may override.
   ************************************************************************/
  public IOR locate(byte[] objectKey, Version version) {

    throw new INTERNAL();
  }

  /**
   * Sends a message, registering a reply waiter first if a reply is expected.
   **/
  public void send_message(com.mivotro.vbroker.ProtocolEngine.Message sMessage, boolean expectReply, long timeOut) {
    int req_id = -1;
    IntMap map = null;

    // The waiter is registered before sending. A reply that another thread's reader picks up
    // before this thread reaches receive_reply is then stored in it, rather than dispatched or
    // ignored. When expectReply is true, sMessage must be a RequestMessage.
    if (expectReply) {
      req_id = ((com.mivotro.vbroker.ProtocolEngine.RequestMessage) sMessage).requestId();
      map = waiterTable();
      map.put(req_id, new GiopConnectionReplyWaiter(req_id));
    }

    try {
      send_message(sMessage, timeOut);
    } catch (SystemException e) {
      // A timed-out send discards any fragments held under the request id, which is -1 when no
      // reply was expected. Other failures have already closed the connection inside send_message.
      if (e instanceof TIMEOUT) {
        cancel_request(req_id, timeOut);
      }

      // The waiter is removed so that a failed request leaves nothing behind for inUse to count.
      if (expectReply) {
	map.remove(req_id);
      }
      throw e;
     } 

  }

  public void addReplyHandler(RequestMessage rmsg, MessageProtocolConnector.ReplyHandler rHdlr) {
    // The dispatcher and the -1 waiter are created only once, under this object's lock, on the
    // first handler registration.
    if (_dispatcher == null) {
      synchronized (this) {
        if (_dispatcher == null) {
          // A waiter under id -1 lets replies without their own waiter
          // be handed back to the dispatcher's reader.
          waiterTable().put(-1, new GiopConnectionReplyWaiter(-1));

          _dispatcher = new ReplyDispatcher(_orb, this);
        }
      }
    }

    _dispatcher.addReplyHandler(rmsg, rHdlr);
  }

  protected void send_message(com.mivotro.vbroker.ProtocolEngine.Message m) {
    send_message(m, 0);
  }

  protected void send_message(com.mivotro.vbroker.ProtocolEngine.Message m, long timeOut) {
    try {
      // The stamp is taken before writing, so lastUsed reflects attempted sends, including ones
      // that fail.
      _timeStamp = System.currentTimeMillis();
      if (_orb.logLevel >= LogUtil.DEBUG) {
	try {
	  _orb.logger().debug("****** Sending Message *****\n" + m.messageWriter().toString());
	} catch (Exception e) {
	  // ignore - toString() may be thrown in case of fragments
	}
      }
      ((Message)m).write(_connection, timeOut);
    } catch (TIMEOUT te) {
      // A send timeout leaves the connection open and the waiters untouched.
      throw te;
    } catch (SystemException e) {
      // Any other failure ends the connection. After a CloseConnection the error is replaced with
      // a COMM_FAILURE naming it, every pending waiter receives it, and the connection is closed
      // before the error is rethrown.
      if (_closeConnectionReceived) {
	e = new COMM_FAILURE("CloseConnection message received from server.", 1447166752, CompletionStatus.COMPLETED_NO);
      }
      notifyException(e);
      close();
      throw e;
    } finally {
      // Clears the flag set through setState(SENDING_STATE), whether or not the write succeeded.
      if (_sendingState) {
	_sendingState = false;
      }
    }
  }

  public boolean poll_reply(int requestNumber) {
    throw new INTERNAL();
  }

  /**
   * Waits for the reply to the given request.
   * Returns null if no waiter is registered for the request id.
   * Throws TIMEOUT if timeOut expires; waits infinitely for timeOut == 0.
   **/
  public com.mivotro.vbroker.ProtocolEngine.Message receive_reply(int requestId, long timeOut) {

    // Leader/follower read loop. A caller either becomes the single reader, pulling messages off
    // the connection and filing other threads' replies into their waiters, or it blocks on its own
    // waiter. It stays blocked until the reader fills the waiter, an error marks it, or
    // wakeupReader hands it the reading role as TRY_READING, after which it goes round again.
    IntMap map = waiterTable();
    // With no waiter there is nothing to wait on, for example when send_message was not told to
    // expect a reply or the waiter was already removed.
    GiopConnectionReplyWaiter waiter = (GiopConnectionReplyWaiter) map.get(requestId);
    if (waiter == null) {
      return null;
    }

    START_SWITCH:
    while (true) {
      // Fast path without locking: the reply or the error may already be stored, and state is
      // volatile.
      switch (waiter.state) {
      case GiopConnectionReplyWaiter.RECEIVED_REPLY:
	map.remove(requestId);
	return waiter.message;
      case GiopConnectionReplyWaiter.EXCEPTION:
	map.remove(requestId);
	waiter.exception.fillInStackTrace();
	throw waiter.exception;
      default:
	synchronized (waiter) {
	  // Marks this thread as waiting, so wakeupReader can pick it to read next and notifyException
	  // can fail it.
	  if (waiter.state == GiopConnectionReplyWaiter.REQUEST_SENT ||
	      waiter.state == GiopConnectionReplyWaiter.TRY_READING) {
	    waiter.state = GiopConnectionReplyWaiter.WAITING_FOR_REPLY;
	  }
	  BECOME_READER: {
	    synchronized (this) {
	      // Claiming the reader role under this object's lock ensures that only one thread reads
	      // from the connection at a time.
	      if (!_reader) {
	        _reader = true;
	        break BECOME_READER;
	      }
	    }
	    //
	    // Another thread is reading; wait until it delivers the reply
	    // or hands the reading over.
	    //
	    if (timeOut > 0) {
	      long startTime = System.currentTimeMillis();
	      // timeOut counts 10000 units per millisecond, so a timeOut of 50,000,000 gives a 5000 ms
	      // wait.
	      long untilTime = startTime + timeOut/10000;
	      long currentTime = startTime;
	      // Loops because wait can return early; an interrupt is swallowed and only leads to a
	      // re-check of the state.
	      while (waiter.state == GiopConnectionReplyWaiter.WAITING_FOR_REPLY) {
                      try {
                          waiter.wait(untilTime - currentTime);
                      }
                      catch (InterruptedException e) {
                      }

		currentTime = System.currentTimeMillis();

		// Giving up removes the waiter, so a reply that arrives later finds none and goes to the
		// dispatcher or is ignored.
		if (currentTime >= untilTime) {
		  map.remove(requestId);
		  throw new TIMEOUT("Read timed out at waiting stage",
					  1330446336,
					  CompletionStatus.COMPLETED_NO);
		}
	      }

	      // Charges the time spent waiting against the budget in the same units. For example, 1200
	      // ms of waiting turns 50,000,000 into 38,000,000 for the later read.
	      timeOut = timeOut - ((currentTime - startTime) * 10000);
	      if (_orb.debug) {
		_orb.println("Waited for " + (currentTime - startTime) + " msecs waiting for connection to receive reply " + requestId);
	      }
	    } else { // timeOut == 0, wait infinitely
	      // Negative timeouts take this branch too.
	      while (waiter.state == GiopConnectionReplyWaiter.WAITING_FOR_REPLY) {
                      try {
                          waiter.wait();
                      }
                      catch (InterruptedException e) {
                      }
	      }
	    }
	    // Whatever changed the state, the outer switch re-evaluates it: return, throw, or try
	    // again to become the reader.
	    continue START_SWITCH;
	  }
	}

	try {
	  // Re-checked after becoming the reader, since the previous reader may have filled this
	  // waiter just before giving up the role.
	  switch (waiter.state) {
	  case GiopConnectionReplyWaiter.RECEIVED_REPLY:
	    map.remove(requestId);
	    return waiter.message;
	  case GiopConnectionReplyWaiter.EXCEPTION:
	    map.remove(requestId);
	    waiter.exception.fillInStackTrace();
	    throw waiter.exception;
	  }

	  while (true) {
	    // Blocks until a complete, reassembled message is read. CloseConnection and unexpected
	    // message types throw from getRequestId below.
	    Message rMsg = (Message) receive_message(timeOut);

	    int id = getRequestId(rMsg);

	    if (id == requestId) {
	      map.remove(requestId);
	      return rMsg;
	    }

	    GiopConnectionReplyWaiter w = (GiopConnectionReplyWaiter) map.get(id);

	    // A reply with no waiter goes to the dispatcher. When the caller is the dispatcher's own
	    // read under id -1, the reply goes straight back to it instead. With no dispatcher, the
	    // reply is ignored.
	    if (w == null) {
	      if (_dispatcher != null) {
		if (requestId == -1) {
		  return rMsg;
		}
		_dispatcher.dispatch(rMsg);
	      }
	    } else {
	      // The message is stored before the state is set, both under the waiter's lock, so the
	      // woken thread never sees RECEIVED_REPLY without its message.
	      synchronized (w) {
		w.message = rMsg;
		w.state = GiopConnectionReplyWaiter.RECEIVED_REPLY;
		w.notify();
	      }
	    }
	  }
	} catch (TIMEOUT te) {
	  // A read timeout ends only this request; the connection and the other waiters stay.
	  map.remove(requestId);
	  throw te;
	} catch (SystemException e) {
	  // A read failure fails every pending waiter and closes the connection, so no follower waits
	  // forever.
	  notifyException(e);
	  close();
	  throw e;
	} finally {
	  // Releasing the role and waking one follower happen on every exit, including returns and
	  // throws.
	  _reader = false;
	  wakeupReader();
	}
      }
    }
  }

  /**
   * Drops any partly received fragments of the request.
   **/
  public void cancel_request(int requestNumber, long timeOut) {
    // timeOut is not used. Only partial fragments are discarded; the reply waiter stays.
    fragmentTable().remove(requestNumber);
  }

  public com.mivotro.vbroker.ProtocolEngine.Message invoke(com.mivotro.vbroker.ProtocolEngine.RequestMessage rMsg, long timeOut, long qos_timeout) {
    // Use the QoS timeout if it is set and shorter
    if ((qos_timeout > 0) && ((timeOut == 0) || (timeOut > qos_timeout))) {
      timeOut = qos_timeout;
    }

    send_message(rMsg, true, timeOut);
	// With a QoS timeout, the connection must implement QoSTimeInfo. The send time it reports is
	// scaled by 10000 and deducted, and a budget used up by sending throws TIMEOUT before any
	// reply is read.
	if (qos_timeout > 0) // change timeout now based on actual time of send
	{
		_actualSendTime = ((QoSTimeInfo)_connection).getActualSendTime();
   		qos_timeout -= (_actualSendTime*10000);
		if (qos_timeout <= 0) {
			throw new TIMEOUT("Read timed out", 1330446336,
				     CompletionStatus.COMPLETED_NO);
		}
	}

    // The reply wait uses only the remaining QoS budget. With a qos_timeout of 0, receive_reply
    // waits without a limit even if timeOut was set.
    return receive_reply(rMsg.requestId(), qos_timeout);
  }

  protected Message processFragment(FragmentMessage fMsg) {
    int requestId = fMsg.requestId();
    // The first part of a fragmented message stays in the table while more fragments follow, and
    // it is taken out with the last fragment.
    Message msg = fMsg.fragmentsWillFollow() ?
      (Message) fragmentTable().get(requestId) :
      (Message) fragmentTable().remove(requestId);

    if (msg == null) { //received fragment out of order;
      if (_orb.logLevel >= LogUtil.ERR) {
	_orb.logger().err("GiopConnection.receive_message",
			  "Received a fragment message out of order. Ignoring it.",
			  new Object[] { fMsg.toString() });
      }
      // The fragment is freed, and the null return tells receive_message to keep reading.
      fMsg.destroy();
      return null;
    } else if (msg.byteOrder() != fMsg.byteOrder()) {
      if (_orb.logLevel >= LogUtil.ERR) {
	_orb.logger().err("GiopConnection.processFragment",
			  "Byteorder of message header and fragment are different. Ignoring it.",
			  new Object[] { fMsg.toString() });
      }
      // The whole partial message is dropped from the table, not just this fragment.
      fragmentTable().remove(requestId);
      fMsg.destroy();
      return null;
    }

    msg.messageReader().copyAndDestroy(fMsg.messageReader(),
				       16);    

    // Every fragment's data has been appended by this point; only the last fragment completes the
    // message.
    if (fMsg.fragmentsWillFollow()) { //more fragments to come
      return null;
    }

    // cutting out a fragment header, setting the cursor right
    ((FragmentableMessage)msg).readRestOfHeader();

    return msg;
  }

  public com.mivotro.vbroker.ProtocolEngine.Message receive_message(long timeOut) {
    try {
      Message msg;
      do {
	// Keeps reading until a plain message or processFragment yields a complete message; each read
	// gets the full timeOut again.
	msg = _messageFactory.readMessage(_orb, _connection, timeOut);

	if (msg.isFragment()) {
	  msg = processFragment((FragmentMessage) msg);
	} else if (msg.fragmentsWillFollow()) {
	  fragmentTable().put(((FragmentableMessage)msg).requestId(), msg);
	  msg = null;
	}

	// msg is null until a complete message has been assembled
      } while (msg == null);

      if (_orb.logLevel >= LogUtil.DEBUG) {
        try {
	  _orb.logger().debug("****** Received Message *****\n"+msg.messageReader().toString());
        } catch (Exception e) {
          // ignore - toString() may be thrown in case of fragments
        }
      }

      return msg;
    } catch (TIMEOUT te) {
      // A timeout leaves the connection open. Any other failure closes it and leaves waiter
      // notification to the caller, which receive_reply does.
      throw te;
    } catch (SystemException e) {
      close();
      throw e;
    }
  }

  ////////////////////////////////////////////////////
  // Private Connection Implementation
  ////////////////////////////////////////////////////

  protected void notifyException(SystemException e) {
    // Fails every waiter still in REQUEST_SENT or WAITING_FOR_REPLY with a COMM_FAILURE carrying
    // e's message, minor code and completion status. An exception already stored is kept, and
    // waiters in other states are left alone.
    IntMap map = waiterTable();
    // Holding the table lock keeps close and wakeupReader out while the waiters are marked.
    synchronized(map) {
      GiopConnectionReplyWaiter waiter;
      for (Enumeration en = map.elements(); en.hasMoreElements();) {
	waiter = (GiopConnectionReplyWaiter) en.nextElement();
	synchronized(waiter) {
	  if (waiter.state == GiopConnectionReplyWaiter.WAITING_FOR_REPLY ||
	      waiter.state == GiopConnectionReplyWaiter.REQUEST_SENT) {
	    if (waiter.exception == null) {
	      waiter.exception = 
		new COMM_FAILURE(e.getMessage(), e.minor, e.completed);
	    }
	    waiter.state = GiopConnectionReplyWaiter.EXCEPTION;
	    waiter.notify();
	  }
	}
      }
    }
  }

  /**
   * Only replies and locate replies carry an id back to receive_reply; anything else is released
   * and ends the read with an exception.
   */
  protected final int getRequestId(Message message) {
    switch (message.messageType()) {
    case Message.Reply:
    case Message.LocateReply:
      return ((FragmentableMessage) message).requestId();
    case Message.CloseConnection:
      _closeConnectionReceived = true;  // later send failures report the close
      message.release();
      throw new COMM_FAILURE("CloseConnection message received from server.",
			     1447166752, CompletionStatus.COMPLETED_NO);
    default:
      message.release();
      throw new MARSHAL("Unexpected message type: " + message.messageType());
    }
  }

  /**
   * Hands the reader role to exactly one follower. The first waiter found in WAITING_FOR_REPLY
   * becomes TRY_READING and is woken. If none is waiting, nobody reads until a caller next enters
   * receive_reply.
   */
  protected final void wakeupReader() {
    GiopConnectionReplyWaiter waiter;
    IntMap map = waiterTable();
    synchronized(map) {
      //
      // Shortcut for typical case of receiving from connection after sending only.
      //
      if (map.isEmpty()) {
        return;
      }

      for (Enumeration en = map.elements(); en.hasMoreElements();) {
	waiter = (GiopConnectionReplyWaiter) en.nextElement();
	if (waiter.state == GiopConnectionReplyWaiter.WAITING_FOR_REPLY) {
	  synchronized(waiter) {
	    // The state is checked again under the waiter's lock, because the waiter may have been
	    // filled or failed since the unlocked check.
	    if (waiter.state != GiopConnectionReplyWaiter.WAITING_FOR_REPLY) {
	      continue;
	    }
	    waiter.state = GiopConnectionReplyWaiter.TRY_READING;
	    waiter.notify();
	    break;
	  }
	}
      }
    }
  }

  public boolean close() {

    // A managed connection's cleanup is left to its manager; otherwise the state cookies are
    // dismissed and the state map is emptied here.
    if (_connManager != null) {
      _connManager.destroy(this);
    } else {
      //release all objects associated with connection state
      synchronized (_connectionState) {
	for(Iterator i  = _connectionState.keySet().iterator(); i.hasNext(); ) {
	  Object val = _connectionState.get(i.next());
	  if (val instanceof ProtocolConnectionCookie) {
	    ((ProtocolConnectionCookie) val).dismiss();
	  }
	}
	_connectionState.clear();
      }
    }

    // Closing under the waiter table lock keeps the close from interleaving with notifyException
    // or wakeupReader walking the table. The method always returns true.
    synchronized(waiterTable()) {
      _connection.close();
    }

    return true;
  }

  public Connection getConnection() {
    return _connection;
  }
  /**
   * Release the reference held on this connection.
   * The last release hands the connection back to its manager.
   **/
  public void release() {
    // The count changes under this object's lock, but the manager is called outside it. Because
    // the count starts at 1, one release undoes creation. Without a manager, reaching zero does
    // nothing here.
    boolean close = false;
    synchronized(this) {
      --_refCount;
      if (_refCount == 0) {
        close = true;
      }
    }
    if (close && _connManager != null) {
      _connManager.release(this);
    }
  }

  /**
   * increase the reference count held on this object
   **/
  public synchronized ProtocolConnection duplicate() {
    // Each duplicate needs a matching release before the manager gets the connection back.
    ++_refCount;
    return this;
  }
  /**
   * An estimate of the number of references held on this connection.
   **/
  public int refCount() {
    // Read without the lock.
    return _refCount;
  }

  public boolean isConnectionOriginator() {
    return _isConnectionOriginator;
  }

  public boolean BiDirEnabled() {
    return false;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Per-request slot through which the reader thread passes a reply or an error to the thread that
   * sent the request. Its state moves from REQUEST_SENT to WAITING_FOR_REPLY when the sender
   * waits, and may go to TRY_READING when the sender is handed the reader role. It ends in
   * RECEIVED_REPLY or EXCEPTION. The message and the exception are written before the state, under
   * the waiter's lock.
   */
  public static final class GiopConnectionReplyWaiter {
    public int req_id; 
    public Message message;
    public SystemException exception;
    
    GiopConnectionReplyWaiter(int id) {
      req_id = id;
    }
    
    /**
     * volatile, so the unlocked checks in receive_reply and wakeupReader see the latest value.
     */
    public volatile short state = REQUEST_SENT;
    public static final short REQUEST_SENT = 0;
    public static final short WAITING_FOR_REPLY = 1;
    public static final short TRY_READING = 2;
    public static final short RECEIVED_REPLY = 3;
    public static final short EXCEPTION = 4;
  }
}
