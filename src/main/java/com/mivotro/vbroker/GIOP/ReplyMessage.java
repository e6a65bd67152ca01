/*
 * A GIOP Reply: request id, reply status and service contexts, then the result, the exception or
 * the forward reference in the body.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHelper;
import com.mivotro.vbroker.orb.ORB;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;

public class ReplyMessage extends FragmentableMessage implements com.mivotro.vbroker.ProtocolEngine.ReplyMessage {
    public static final int NO_EXCEPTION = 0;
    public static final int USER_EXCEPTION = 1;
    public static final int SYSTEM_EXCEPTION = 2;
    public static final int LOCATION_FORWARD = 3;
    public static final int LOCATION_FORWARD_PERM = 4;
    public static final int NEEDS_ADDRESSING_MODE = 5;

    private int _replyStatus;
    private ServiceContext[] _serviceContexts;

    /**
     * A reply to send; the body is written into messageWriter after this.
     */
    public ReplyMessage(ORB orb, short version, int requestId, int replyStatus, ServiceContext[] serviceContexts) {
        super(orb, Reply, version, requestId);
        _replyStatus = replyStatus;
        _serviceContexts = serviceContexts == null ? new ServiceContext[0] : serviceContexts;
        if (version >= 0x0102) {
            _out.write_ulong(requestId);
            _out.write_ulong(replyStatus);
            ServiceContextListHelper.write(_out, _serviceContexts);
        } else {
            ServiceContextListHelper.write(_out, _serviceContexts);
            _out.write_ulong(requestId);
            _out.write_ulong(replyStatus);
        }
        startBody();
    }

    ReplyMessage(ORB orb, short version, byte flags, InputStream in) {
        super(orb, Reply, version, flags, in);
    }

    public void readRestOfHeader() {
        if (_version >= 0x0102) {
            _replyStatus = _in.read_ulong();
            _serviceContexts = ServiceContextListHelper.read(_in);
            if (_in.offset() < _in.length())
                _in.offset((_in.offset() + 7) & ~7);
        } else {
            _serviceContexts = ServiceContextListHelper.read(_in);
            _requestId = _in.read_ulong();
            _replyStatus = _in.read_ulong();
        }
        _in.reply(this);
    }

    public ServiceContext[] getServiceContexts() {
        return _serviceContexts;
    }

    public int getReplyStatus() {
        return _replyStatus;
    }

    /**
     * The body of a SYSTEM_EXCEPTION reply: repository id, minor code, completion status.
     */
    public static void writeSystemException(org.omg.CORBA.portable.OutputStream out, SystemException e) {
        String name = e.getClass().getName();
        out.write_string("IDL:omg.org/CORBA/" + name.substring(name.lastIndexOf('.') + 1) + ":1.0");
        out.write_ulong(e.minor);
        out.write_ulong(e.completed.value());
    }

    /**
     * The org.omg.CORBA exception of the repository id read, or UNKNOWN for another id.
     */
    public static SystemException readSystemException(org.omg.CORBA.portable.InputStream in) {
        String id = in.read_string();
        int minor = in.read_ulong();
        CompletionStatus completed = CompletionStatus.from_int(in.read_ulong());
        String name = id.startsWith("IDL:omg.org/CORBA/") && id.endsWith(":1.0")
            ? "org.omg.CORBA." + id.substring(18, id.length() - 4) : "";
        try {
            return (SystemException) Class.forName(name).getConstructor(new Class[] { String.class, int.class, CompletionStatus.class })
                .newInstance(new Object[] { "", new Integer(minor), completed });
        } catch (Exception e) {
            return new UNKNOWN(id, minor, completed);
        }
    }
}
