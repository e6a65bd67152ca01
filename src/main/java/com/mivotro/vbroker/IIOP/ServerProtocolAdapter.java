/*
 * One accepted IIOP connection on the server side. It reads the requests that come in on it
 * (through IIOP.ProtocolConnection, which also takes replies for requests this side sent) and
 * serves each: the server request interceptors, the POA the object key names, the servant, then
 * the reply: the result or user exception the servant wrote, a system exception, or a
 * LOCATION_FORWARD when the object is elsewhere. A LocateRequest is answered OBJECT_HERE.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.GIOP.LocateReplyMessage;
import com.mivotro.vbroker.GIOP.LocateRequestMessage;
import com.mivotro.vbroker.GIOP.ReplyMessage;
import com.mivotro.vbroker.GIOP.RequestMessage;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.Message;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.interceptor.ForwardRequestException;
import com.mivotro.vbroker.interceptor.InterceptorManagerControlImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ServerThreadInfo;
import com.mivotro.vbroker.orb.ServerRequestInfoImpl;
import com.mivotro.vbroker.orb.ThreadLocal;
import com.mivotro.vbroker.poa.POAImpl;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ResponseHandler;

public class ServerProtocolAdapter implements com.mivotro.vbroker.GIOP.GiopProtocolAdapter {
    private ORB _orb;
    private ProtocolConnection _connection;
    private ServerConnectionManager _scm;
    private volatile boolean _workTaken;

    private static final RequestMatcher ANY_REQUEST = new RequestMatcher() {
        public Message needsAddressingMode(Message msg) {
            return msg;
        }

        public boolean matches(Message msg) {
            return true;
        }
    };

    public ServerProtocolAdapter(ORB orb, Connection connection, ServerConnectionManager scm) {
        this(orb, new ProtocolConnection(orb, connection), scm);
    }

    protected ServerProtocolAdapter(ORB orb, ProtocolConnection connection, ServerConnectionManager scm) {
        _orb = orb;
        _connection = connection;
        _scm = scm;
    }

    public void reject() {
    }

    public void dispatchOnMainThread() {
    }

    public void setWorkAvailable(boolean taken, Message msg, ThreadLocal currentThread) {
        _workTaken = taken;
    }

    public boolean isWorkAvailable() {
        return _workTaken;
    }

    public Message readMessage(ThreadLocal currentThread) {
        return _connection.receive_request(0, ANY_REQUEST);
    }

    public void dispatchMessage(Message msg, ThreadLocal currentThread) {
        com.mivotro.vbroker.GIOP.Message message = (com.mivotro.vbroker.GIOP.Message) msg;
        if (message.messageType() == com.mivotro.vbroker.GIOP.Message.Request) {
            serve((RequestMessage) message);
        } else if (message.messageType() == com.mivotro.vbroker.GIOP.Message.LocateRequest) {
            LocateRequestMessage request = (LocateRequestMessage) message;
            _connection.send_message(new LocateReplyMessage(_orb, request.version(), request.requestId(), 1), false, 0);
            request.release();
        } else {
            message.release();
        }
    }

    /**
     * The ResponseHandler the servant writes its reply body into; the reply header, with the
     * service contexts the interceptors add after the servant, is put in front when it is sent.
     */
    private class Reply implements ResponseHandler {
        int status = -1;
        com.mivotro.vbroker.GIOP.OutputStream body;

        Reply(short version) {
            body = new com.mivotro.vbroker.GIOP.OutputStream(_orb, version);
        }

        public org.omg.CORBA.portable.OutputStream createReply() {
            status = ReplyMessage.NO_EXCEPTION;
            return body;
        }

        public org.omg.CORBA.portable.OutputStream createExceptionReply() {
            status = ReplyMessage.USER_EXCEPTION;
            return body;
        }
    }

    /**
     * Serves the request with this adapter as the thread's ServerThreadInfo.
     */
    private void serve(RequestMessage request) {
        ServerThreadInfo thread = ServerThreadInfo.instance(_orb);
        thread.setProtocolAdapter(this);
        try {
            serveRequest(request);
        } finally {
            thread.setProtocolAdapter(null);
        }
    }

    private void serveRequest(RequestMessage request) {
        byte[] key = request.objectKey();
        int split = 0;
        while (split < key.length && key[split] != 0)
            split++;
        byte[] adapterId = new byte[split];
        byte[] objectId = new byte[Math.max(0, key.length - split - 1)];
        System.arraycopy(key, 0, adapterId, 0, adapterId.length);
        System.arraycopy(key, key.length - objectId.length, objectId, 0, objectId.length);

        ServerRequestInfoImpl info = ServerRequestInfoImpl.active(_orb)
            ? new ServerRequestInfoImpl(_orb, request.requestId(), request.operation(), request.responseExpected(),
                                        request.serviceContexts(), key)
            : null;
        Reply reply = new Reply(request.version());
        ServiceContext[] contexts = null;
        org.omg.CORBA.Object forward = null;
        SystemException exception = null;
        // the interceptors' send points run once: after the servant, or where an interceptor throws
        boolean inServant = false;
        try {
            if (info != null)
                info.requestReceived(objectId, adapterId, null);
            inServant = true;
            try {
                ((InterceptorManagerControlImpl.ServerRequestManager) _orb.interceptorManager().get_manager("ServerRequest"))
                    .preinvoke(request.operation(), request.serviceContexts(), request.messageReader());
                POAImpl.dispatch(_orb, key, request.operation(), request.messageReader(), reply);
            } catch (OBJECT_NOT_EXIST e) {
                if (!request.operation().equals("_non_existent"))
                    throw e;
                reply.createReply().write_boolean(true);
            }
            inServant = false;
            if (info != null && reply.status == ReplyMessage.USER_EXCEPTION)
                contexts = info.exceptionSending(null, reply.body.create_input_stream().read_string());
            else if (info != null)
                contexts = info.replySending();
        } catch (ForwardRequestException e) {
            forward = e.forward_reference;
            if (info != null)
                contexts = info.otherSending(forward);
        } catch (org.omg.PortableServer.ForwardRequest e) {
            forward = e.forward_reference;
            if (info != null)
                contexts = info.otherSending(forward);
        } catch (org.omg.PortableInterceptor.ForwardRequest e) {
            forward = e.forward;
            if (info != null)
                contexts = info.replyContexts();
        } catch (SystemException e) {
            exception = e;
        } catch (RuntimeException e) {
            exception = new UNKNOWN(e.toString());
        } finally {
            request.release();
        }
        if (exception != null && info != null && !inServant) {
            contexts = info.replyContexts();
        } else if (exception != null && info != null) {
            try {
                contexts = info.exceptionSending(exception, null);
            } catch (org.omg.PortableInterceptor.ForwardRequest e) {
                exception = null;
                forward = e.forward;
                contexts = info.replyContexts();
            } catch (SystemException e) {
                exception = e;
                contexts = info.replyContexts();
            }
        }
        if (forward != null && info != null)
            forward = info.forward_reference();
        if (!request.responseExpected())
            return;

        ReplyMessage message;
        if (forward != null) {
            message = new ReplyMessage(_orb, request.version(), request.requestId(), ReplyMessage.LOCATION_FORWARD, contexts);
            message.messageWriter().write_Object(forward);
        } else if (exception != null) {
            message = new ReplyMessage(_orb, request.version(), request.requestId(), ReplyMessage.SYSTEM_EXCEPTION, contexts);
            ReplyMessage.writeSystemException(message.messageWriter(), exception);
        } else {
            message = new ReplyMessage(_orb, request.version(), request.requestId(), reply.status, contexts);
            byte[] body = reply.body.toByteArray();
            message.messageWriter().write_octet_array(body, 0, body.length);
        }
        reply.body.destroy();
        try {
            _connection.send_message(message, false, 0);
        } finally {
            message.release();
        }
    }

    public Connection getConnection() {
        return _connection.getConnection();
    }

    public com.mivotro.vbroker.ProtocolEngine.ProtocolConnection getProtocolConnection() {
        return _connection;
    }

    public boolean close() {
        return _connection.close();
    }

    public long lastUsed() {
        return _connection.lastUsed();
    }

    public boolean inUse() {
        return _connection.inUse();
    }
}
