/*
 * Reads GIOP messages: the 12-byte header (magic, version, flags, type, size), then the rest of
 * the message, into one GIOP InputStream, and makes the message of the type the header names.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;

public class MessageFactory implements GIOPMessageFactory {
    private static final MessageFactory _instance = new MessageFactory();

    public static MessageFactory getInstance() {
        return _instance;
    }

    public Message readMessage(ORB orb, Connection connection, long timeout) {
        InputStream in = new InputStream(orb);
        in.readFromConnection(connection, 0, 12, timeout);
        if (in.read_octet() != 'G' || in.read_octet() != 'I' || in.read_octet() != 'O' || in.read_octet() != 'P') {
            in.destroy();
            throw new COMM_FAILURE("Message contained invalid magic number", 0, CompletionStatus.COMPLETED_MAYBE);
        }
        short version = (short) (((in.read_octet() & 0xff) << 8) | (in.read_octet() & 0xff));
        byte flags = in.read_octet();
        int type = in.read_octet();
        in.byteOrder((flags & 1) != 0);
        int size = in.read_ulong();
        in.setVersion(version);
        if (size > 0)
            in.readFromConnection(connection, 12, size);
        switch (type) {
        case Message.Request:
            return header(new RequestMessage(orb, version, flags, in));
        case Message.Reply:
            return header(new ReplyMessage(orb, version, flags, in));
        case Message.LocateRequest:
            return header(new LocateRequestMessage(orb, version, flags, in));
        case Message.LocateReply:
            return header(new LocateReplyMessage(orb, version, flags, in));
        case Message.Fragment:
            return new FragmentMessage(orb, version, flags, in);
        case Message.CancelRequest:
        case Message.CloseConnection:
        case Message.MessageError:
            return new CloseConnectionMessage(orb, type, version, flags, in);
        default:
            in.destroy();
            throw new MARSHAL("Unknown GIOP message type: " + type);
        }
    }

    /**
     * A message whose fragments follow keeps the rest of its header for GiopConnection to read
     * once they are in.
     */
    private static Message header(FragmentableMessage message) {
        if (!message.fragmentsWillFollow())
            message.readRestOfHeader();
        return message;
    }
}
