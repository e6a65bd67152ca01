/*
 * One GIOP message. A message to send is written into its messageWriter, header first (magic,
 * version, flags, type, size); write sends it, in fragments where the ORB's fragment size asks
 * for them. A received message holds the whole message, header included, in its messageReader,
 * positioned after the header it has read.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;

public abstract class Message implements com.mivotro.vbroker.ProtocolEngine.Message {
    public static final int Request = 0;
    public static final int Reply = 1;
    public static final int CancelRequest = 2;
    public static final int LocateRequest = 3;
    public static final int LocateReply = 4;
    public static final int CloseConnection = 5;
    public static final int MessageError = 6;
    public static final int Fragment = 7;

    public int _message_type;
    protected ORB _orb;
    protected short _version;
    protected byte _flags;
    protected InputStream _in;
    protected OutputStream _out;
    protected int _payloadOffset;
    protected int _padding;

    /**
     * A message to send: writes the GIOP header with a size to be filled in when it is sent.
     */
    protected Message(ORB orb, int type, short version) {
        _orb = orb;
        _message_type = type;
        _version = version;
        _out = createOutputStream(orb, version);
        _out.setMessage(this);
        _out.write_octet((byte) 'G');
        _out.write_octet((byte) 'I');
        _out.write_octet((byte) 'O');
        _out.write_octet((byte) 'P');
        _out.write_octet((byte) (version >> 8));
        _out.write_octet((byte) version);
        _out.write_octet((byte) (_out.byteOrder() ? 1 : 0));
        _out.write_octet((byte) type);
        _out.write_ulong(0);
    }

    /**
     * The stream a message to send is written into; a subclass may write through its own kind.
     */
    protected OutputStream createOutputStream(ORB orb, short version) {
        return new OutputStream(orb, version);
    }

    /**
     * A received message whose GIOP header has been read from in.
     */
    protected Message(ORB orb, int type, short version, byte flags, InputStream in) {
        _orb = orb;
        _message_type = type;
        _version = version;
        _flags = flags;
        _in = in;
    }

    public int messageType() {
        return _message_type;
    }

    public short version() {
        return _version;
    }

    public boolean byteOrder() {
        return _in != null ? _in.byteOrder() : _out.byteOrder();
    }

    public boolean isFragment() {
        return _message_type == Fragment;
    }

    public boolean fragmentsWillFollow() {
        return (_flags & 2) != 0;
    }

    public InputStream messageReader() {
        return _in;
    }

    public OutputStream messageWriter() {
        return _out;
    }

    /**
     * Where the body starts and how many alignment bytes precede it.
     */
    public int payloadOffset() {
        return _payloadOffset;
    }

    public int padding() {
        return _padding;
    }

    /**
     * GIOP 1.2 bodies start on an 8-byte boundary; marks where the body of a message to send starts.
     */
    protected void startBody() {
        int before = _out.offset();
        while (_version >= 0x0102 && (_out.offset() & 7) != 0)
            _out.write_octet((byte) 0);
        _payloadOffset = _out.offset();
        _padding = _payloadOffset - before;
    }

    /**
     * Sends the message; the connection is locked meanwhile, so that the parts of messages other
     * threads send on it do not come between its own.
     */
    public void write(Connection connection, long timeout) {
        synchronized (connection) {
            send(connection, timeout);
        }
    }

    protected void send(Connection connection, long timeout) {
        _out.writeUnfragmented(connection, timeout);
    }

    public void release() {
        destroy();
    }

    public void destroy() {
        if (_in != null)
            _in.destroy();
        if (_out != null)
            _out.destroy();
    }

    public String toString() {
        return getClass().getName() + "[type=" + _message_type + ", version=" + (_version >> 8) + "." + (_version & 0xff) + "]";
    }
}
