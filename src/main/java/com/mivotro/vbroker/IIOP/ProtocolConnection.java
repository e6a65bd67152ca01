package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBid;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.IntMap;

import java.util.Vector;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TIMEOUT;

/**
 * A Protocol Connection is a GIOP connection that multiplexes incoming
 * requests and replies between the threads using it.
 */
public class ProtocolConnection
        extends com.mivotro.vbroker.GIOP.GiopConnection {
    //---------------------------------------------------------------------
    // Members
    //---------------------------------------------------------------------

    /**
     * Indicates if this connection can be used for bi-dir GIOP.
     */
    protected boolean
            _biDirEnabled;

    /**
     * A queue used by the multiplexer for server-side requests.
     */
    protected Vector
            _requestQueue;

    /**
     * Special request id for multiplexing requests.
     */
    static final int
            REQUEST_ID = 0x7fffffff;

    /**
     * If this is a multiplexing connection, and an exception occurred
     * during the reception of a SVR-REQ, the exception is propagated
     * all processing threads by storing it in this member.
     */
    protected SystemException
            _requestException;

    //---Debugging flag.  Set to true to print debugging messages.
    private final boolean debug = false;

    //---------------------------------------------------------------------
    // Initialization
    //---------------------------------------------------------------------

    /**
     * Creates a ProtocolConnection over the given connection.
     *
     * @param orb  the owning ORB
     * @param prot the underlying protocol engine connection
     */
    public ProtocolConnection(
            ORB orb,
            com.mivotro.vbroker.ProtocolEngine.Connection prot) {
        super(orb, prot);
    }

    /**
     * Creates a client-side ProtocolConnection. The additional parameters
     * are the connection manager and the parent ClientEngineBid, which
     * provide connection cache management services.
     *
     * @param orb           the owning ORB
     * @param prot          the underlying protocol engine connection
     * @param con_mgr       the client connection manager
     * @param parent_engine the parent engine bid
     */
    public ProtocolConnection(
            ORB orb,
            com.mivotro.vbroker.ProtocolEngine.Connection prot,
            ClientConnectionManager con_mgr,
            ClientEngineBid parent_engine) {
        super(orb, prot, con_mgr, parent_engine);
    }

    //---------------------------------------------------------------------
    // GIOP Server-Side Multiplexer
    //---------------------------------------------------------------------

    /**
     * Request queue for any requests arriving on this server-side
     * connection.
     * The connection itself is used as the lock when creating the queue.
     *
     * @return the request queue
     */
    protected Vector requestQueue() {
        if (_requestQueue == null) {
            synchronized (this) {
                if (_requestQueue == null) {
                    _requestQueue = new Vector();
                }
            }
        }

        return _requestQueue;
    }

    /**
     * Receive an incoming GIOP-Request message by multiplexing all
     * requests arriving on this connection from multiple threads
     * waiting for requests.
     * This is usually done in server mode to process incoming GIOP
     * requests.
     *
     * @param timeout maximum time to wait, in 100 nanosecond units
     * @param rm selects the request to return
     * @return the matching request message.
     *
     * @throws SystemException if the request could not be read.
     */
    public com.mivotro.vbroker.ProtocolEngine.Message receive_request(long timeout, RequestMatcher rm) {
        Vector q = requestQueue();

        do {
            synchronized (q) {
                for (int i = 0; i < q.size(); ++i) {
                    com.mivotro.vbroker.ProtocolEngine.Message m =
                            (com.mivotro.vbroker.ProtocolEngine.Message)q.elementAt(i);
                    com.mivotro.vbroker.ProtocolEngine.Message pre_proc_m = rm.needsAddressingMode(m);

                    if (pre_proc_m != m) {
                        // this message is virgin input because it needs an addressing mode

                        // we directly send it to be processed
                        send_message(pre_proc_m, false, 0);
                        q.removeElementAt(i);
                        --i; // the next message has moved to index i
                    } else {
                        if (rm.matches(m)) {
                            q.removeElementAt(i);

                            return m;
                        }
                    }
                }

                // Note: do not throw this exception unless all the enqueued
                //        messages have been inspected; otherwise we may lose them!

                // if _requestException is not null then this is a multiplexed connection
                // and an exception is pending so inform all threads of the exception
                if (_requestException != null) {
                    _requestException.fillInStackTrace();

                    throw _requestException;
                }

                // check whether there is someone waiting and mark connection wait queued
                // if nobody is waiting.
                synchronized (this) {
                    if (!_reader) {
                        _reader = true; // connection is wait queued now!

                        break;
                    }
                }

                try {
                    q.wait();
                } catch (InterruptedException e) {}
            } // sync (q)
        } while (true);

        try {
            return receive(REQUEST_ID, timeout, rm, 0);
        } catch (SystemException e) {
            // call the notify Exception Hook.
            notifyException(e);
            close();
            throw e;
        } finally {
            _reader = false;

            wakeupReader();

            // let the threads waiting on the request queue check again
            synchronized (q) {
                q.notifyAll();
            }
        }
    }

    /**
     * Receive incoming GIOP messages until a message with the specified
     * request id arrives.  Meanwhile, replies received for other
     * requests are handed to their waiters, and requests are queued for
     * the multiplexing threads.
     * Replies nobody waits for are dispatched to the dispatcher of this
     * connection, if any.
     * If a 'deadline' (millis) other than 0 is set, a TIMEOUT will be
     * raised once it has passed; it indicates that the TIMEOUT occurred
     * at the 'Waiting' stage.
     *
     * @param requestId the id to wait for, or REQUEST_ID to wait for a
     *                  request accepted by rm
     * @param timeout maximum time to wait, in 100 nanosecond units
     * @param rm selects the request to return
     * @param deadline absolute time in millis, or 0 for none
     * @return the received message
     *
     * @throws SystemException         if the request could not be read.
     */
    protected com.mivotro.vbroker.ProtocolEngine.Message receive(
            int requestId,
            long timeout, // maximum time to wait for a reply
                    RequestMatcher rm,
            long deadline) {
        try {
            // Receive any request or reply arriving on this connection until a message
            // arrives, for which <b>requestId</b> equals the incoming request_id or
            // reply_id. The received reply or request message is returned.
            do {
                if (deadline != 0) {
                    // Timed read: recompute the number of millis left for read.
                    timeout = deadline - System.currentTimeMillis();
                    timeout *= 10000; // convert to 100 nsecs

                    if (timeout <= 0) {
                        throw new TIMEOUT("Read timed out at waiting stage",
                                1330446336,
                                CompletionStatus.COMPLETED_NO);
                    }
                }

                com.mivotro.vbroker.GIOP.Message msg =
                        (com.mivotro.vbroker.GIOP.Message)receive_message(timeout);

                switch (msg.messageType()) {
                case com.mivotro.vbroker.GIOP.Message.Request:
                case com.mivotro.vbroker.GIOP.Message.CancelRequest:
                case com.mivotro.vbroker.GIOP.Message.LocateRequest:

                    if (requestId == REQUEST_ID) {
                        com.mivotro.vbroker.ProtocolEngine.Message pre_proc_msg = rm.needsAddressingMode(msg);

                        if (pre_proc_msg != msg) {
                            // this message is virgin input because it needs an addressing mode
                            send_message(pre_proc_msg, false, 0);

                            break;
                        }

                        if (rm.matches(msg)) {
                            return msg;
                        }
                    }

                    // code used by the threaded multiplexer
                    Vector q = requestQueue();

                    synchronized (q) {
                        q.addElement(msg); // put on queue for other threads to match the request
                        q.notifyAll();
                    }

                    break;

                case com.mivotro.vbroker.GIOP.Message.Reply:
                case com.mivotro.vbroker.GIOP.Message.LocateReply: {
                    // For replies, check the by-request waitlist first.
                    IntMap waitlist = waiterTable();
                    int replyid = ((com.mivotro.vbroker.GIOP.FragmentableMessage)msg).requestId();

                    // Quick case: the reply matched our requestId
                    if (replyid == requestId) {
                        waitlist.remove(requestId);

                        // Done.
                        return msg;
                    }

                    GiopConnectionReplyWaiter waiter =
                            (GiopConnectionReplyWaiter)waitlist.get(
                                    replyid);

                    // If that wasn't the one, look for a party waiting for it.
                    if (waiter == null) {
                        if (_dispatcher != null) {
                            if (requestId == -1) { // just dispatch reply

                                return msg;
                            }

                            _dispatcher.dispatch(msg);
                        }

                        break;
                    }

                    // If yes, drop the reply there and wakeup the waiter.
                    synchronized (waiter) {
                        waiter.message = msg;
                        waiter.state = GiopConnectionReplyWaiter.RECEIVED_REPLY;
                        waiter.notify();
                    }

                    break;
                }

                case com.mivotro.vbroker.GIOP.Message.CloseConnection:

                    // Remember that we received a CloseConnection
                    _closeConnectionReceived = true;

                    msg.release();

                    throw new COMM_FAILURE("CloseConnection message received from server.",
                            1447166752,
                            CompletionStatus.COMPLETED_NO);

                case com.mivotro.vbroker.GIOP.Message.MessageError:

                    msg.release();

                    if (_orb.warn > 0) {
                        _orb.println("VisiBroker for Java runtime caught an MessageError message");
                    }

                    break;

                default:

                    msg.release();

                    throw new MARSHAL("Unexpected message type: "
                            + msg.messageType());
                }
            } while (true);
        } catch (TIMEOUT te) {
            throw te;
        }
    }

    /**
     * Receive an incoming GIOP-Reply message for the current proto
     * request.
     * This is usually done in client mode to block for request
     * completion.
     *
     * @param requestId the id of the request whose reply is awaited
     * @param timeout maximum time to wait, in 100 nanosecond units
     * @return       null if no waiter is registered for this requestId.
     *
     * @throws org.omg.CORBA.TIMEOUT If a timeout occurred.
     */
    public com.mivotro.vbroker.ProtocolEngine.Message receive_reply(
            int requestId,
            long timeout // maximum time to wait for a reply
            ) {
        IntMap waitlist = waiterTable();
        GiopConnectionReplyWaiter waiter =
                (GiopConnectionReplyWaiter)waitlist.get(requestId);

        if (waiter == null) {
            return null; // no waiter registered for this request
        }
        long deadline = 0;

        if (timeout > 0) {
            deadline = System.currentTimeMillis() + timeout / 10000;
        }

        do {
            switch (waiter.state) {
            case GiopConnectionReplyWaiter.RECEIVED_REPLY:

                // Cleanup after usage.
                waitlist.remove(requestId);

                return waiter.message;

            case GiopConnectionReplyWaiter.EXCEPTION:

                waitlist.remove(requestId);

                waiter.exception.fillInStackTrace();

                throw waiter.exception;

            default:

                try {
                    synchronized (waiter) {
                        if ((waiter.state == GiopConnectionReplyWaiter.TRY_READING)
                                || (waiter.state == GiopConnectionReplyWaiter.REQUEST_SENT)) {
                            waiter.state = GiopConnectionReplyWaiter.WAITING_FOR_REPLY;
                        }

                        becomeReader: {
                            // check whether there is someone reading and mark connection wait queued
                            // if nobody is.
                            synchronized (this) {
                                if (!_reader) { // synchronized
                                    _reader = true; // connection is wait queued now!

                                    break becomeReader;
                                }
                            }

                            if (timeout > 0) { // only waiter.wait(millis)
                                long start = System.currentTimeMillis();
                                long wakeup = start;
                                deadline = start + timeout / 10000;

                                while (waiter.state == GiopConnectionReplyWaiter.WAITING_FOR_REPLY) {
                                    try {
                                        waiter.wait(deadline - wakeup);
                                    } catch (InterruptedException e) {}

                                    wakeup = System.currentTimeMillis();

                                    if (wakeup >= deadline) {
                                        throw new TIMEOUT("Read timed out at waiting stage",
                                                1330446336,
                                                CompletionStatus.COMPLETED_NO);
                                    }
                                }

                                timeout -= (wakeup - start) * 10000;

                                if (_orb.debug) {
                                    _orb.println(
                                            "Waited for "
                                                    + (wakeup - start) + " msecs "
                                                    + "waiting for connection to receive reply "
                                                    + requestId);
                                }
                            } else {
                                while (waiter.state == GiopConnectionReplyWaiter.WAITING_FOR_REPLY) {
                                    try {
                                        waiter.wait();
                                    } catch (InterruptedException e) {}
                                }
                            }

                            // another thread read for us; check the state again
                            continue;
                        }
                    } // sync(waiter)
                } catch (TIMEOUT te) {
                    waitlist.remove(requestId);

                    throw te;
                }

                com.mivotro.vbroker.ProtocolEngine.Message msg;

                try {
                    switch (waiter.state) {
                    case GiopConnectionReplyWaiter.RECEIVED_REPLY:
                        waitlist.remove(requestId);

                        // Cleanup after usage.
                        return waiter.message;

                    case GiopConnectionReplyWaiter.EXCEPTION:
                        waitlist.remove(requestId);

                        waiter.exception.fillInStackTrace();

                        throw waiter.exception;

                    default:
                        msg = receive(requestId, timeout, null, deadline);

                        break;
                    }
                } catch (TIMEOUT te) {
                    waitlist.remove(requestId);

                    throw te;
                } catch (SystemException e) {
                    // call the notify Exception Hook.
                    notifyException(e);
                    close();
                    throw e;
                } finally {
                    _reader = false;

                    wakeupReader();

                    // interact with the multiplexer thread if this is a server-side bidir conn
                    if (_requestQueue != null) {
                        synchronized (_requestQueue) {
                            _requestQueue.notify();
                        }
                    }
                }

                return msg;
            }
        } while (true); // while not RECEIVED
    }

    /**
     * If this is a multiplexing connection, and an exception occurred
     * during the reception of a SVR-REQ, the exception is propagated
     * all processing threads by storing it in this member,
     * and also calling the parent method.
     *
     * @param ex the exception that occurred
     */
    protected void notifyException(SystemException ex) {
        this._requestException = ex;

        super.notifyException(ex);
    }

    //---------------------------------------------------------------------
    // Bi-directional GIOP
    //---------------------------------------------------------------------

    public long lastUsed() {
        return _biDirEnabled ? Long.MAX_VALUE : super.lastUsed();
    }

    public boolean BiDirEnabled() {
        return _biDirEnabled;
    }

    public void enableBiDir() {
        _biDirEnabled = true;
    }
}// ProtocolConnection
