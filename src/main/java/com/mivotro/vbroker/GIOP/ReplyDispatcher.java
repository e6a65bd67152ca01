/*
 * Hands replies that no thread waits for to the handlers registered for their requests.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.MessageProtocolConnector;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.IntMap;

public class ReplyDispatcher {
    private ORB _orb;
    private GiopConnection _connection;
    private IntMap _handlers = new IntMap(29);

    public ReplyDispatcher(ORB orb, GiopConnection connection) {
        _orb = orb;
        _connection = connection;
    }

    public void addReplyHandler(RequestMessage request, MessageProtocolConnector.ReplyHandler handler) {
        _handlers.put(request.requestId(), handler);
    }

    /**
     * Gives the reply to its handler; a reply for no handler is dropped.
     */
    public void dispatch(Message reply) {
        MessageProtocolConnector.ReplyHandler handler =
            (MessageProtocolConnector.ReplyHandler) _handlers.remove(((FragmentableMessage) reply).requestId());
        if (handler != null) {
            handler.reply(reply);
        } else {
            if (_orb.debug)
                _orb.println("No handler on " + _connection + " for " + reply);
            reply.release();
        }
    }
}
