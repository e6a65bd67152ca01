package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.CORBA.ORB;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.ProtocolEngine.QoSTimeInfo;
import com.mivotro.vbroker.ProtocolEngine.RequestMessage;
import com.mivotro.vbroker.orb.BufferManagerInterface;
import com.mivotro.vbroker.orb.CDRBufferChunk;
import com.mivotro.vbroker.orb.CDROutputStream;
import com.mivotro.vbroker.orb.RequestOutputStream;
import com.mivotro.vbroker.orb.StreamConfig;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.TIMEOUT;

public class OutputStream
    extends 	CDROutputStream
    implements RequestOutputStream {
    private RequestMessage _requestMessage;

    private ProtocolConnector _connector;

    public OutputStream(ORB orb, short version) {
        super(orb);

        this.setVersion(version);
    }

    public RequestMessage message() {
        return _requestMessage;
    }

    public ProtocolConnector connector() {
        return _connector;
    }

    public void message(RequestMessage message) {
        _requestMessage = message;
    }

    public void connector(ProtocolConnector connector) {
        _connector = connector;
    }

    protected BufferManagerInterface getBufferManager(ORB orb) {
        return ((com.mivotro.vbroker.orb.ORB) _orb).
            giopBufferManager();
    }

    public StreamConfig streamConfig() {
        return super.streamConfig();
    }

    void writeFragmented(Connection pc, int id) {
        writeFragmented(pc, id, 0L);
    }

    void writeFragmented(Connection pc, int id, long epoch) {
        try {
            int desiredSize = ((com.mivotro.vbroker.orb.ORB) _orb).
                propertyHandler().getFragmentSize();
            int size = offset();

            if (desiredSize == 0 || size <= desiredSize) {
                // there is no desired size, or the message is already
                // 'small enough', so it's placed only in one
                writeUnfragmented(pc, epoch);

                return;
            }

            // the message is too big, so it must be fragmented
            offsetInChunk = 0;
            current = _list.head;

            // this is the first fragment of the fragmented message
            current.data[6] |= 2;

            // write the chunk size
            write_long(current.data, 8, (desiredSize - 12));

            // marshall just the first part (desiredSize)
            synchronized (pc) {
                write(pc, desiredSize, epoch);
            }

            // The performance of the write call has to be added to the
            // total send time.
            addToTotalSendtime(pc, epoch);

            byte[] fragmentHeader = new byte[16];
            System.arraycopy(_list.head.data, 0, fragmentHeader, 0,
                fragmentHeader.length);
            fragmentHeader[7] = Message.Fragment;

            // start sending the fragments
            int remaining = size - desiredSize;

            while (remaining > 0) {
                int amountToSend = desiredSize;

                if (remaining <= desiredSize) {
                    // it's the last fragment
                    fragmentHeader[6] &= ~2;
                    amountToSend = remaining;
                }

                write_long(fragmentHeader, 8, (amountToSend + 4));  // chunksize

                // GIOP 1.1
                if (_message.version() == 257) {
                    write_long(fragmentHeader, 12, id);
                }

                synchronized (pc) {
                    pc.write(true, true, fragmentHeader, 0,
                        fragmentHeader.length, epoch);

                    // The performance of the write call has to be added to
                    // the total send time.
                    addToTotalSendtime(pc, epoch);

                    write(pc, amountToSend, epoch);

                    pc.flush();
                } // end of synchronized(pc)

                // The performance of the write calls has to be added to the
                // total send time.
                addToTotalSendtime(pc, epoch);

                remaining -= amountToSend;
            } // end of while

            // report the overall time spent sending all the fragments
            if (epoch > 0) {
                ((QoSTimeInfo) pc).setActualSendTime(_totalSendTime);
            }
        } catch (TIMEOUT e) {
            throw e;
        }
    } // end of write method(fragmented)

    void writeUnfragmented(Connection pc) {
        writeUnfragmented(pc, 0L);
    }

    void writeUnfragmented(Connection pc, long epoch) {
        try {
            int length = offset();

            // When there is payload, the stream offset may
            // not be at the end of all data.
            if (_message._message_type == Message.Request
                || _message._message_type == Message.Reply) {
                if (length == _message.payloadOffset()) {
                    length = _message.payloadOffset()
                             - _message.padding();
                    offset(length);
                }
            }

            offsetInChunk = 0;
            current = _list.head;

            write_long(current.data, 8, (length - 12));

            write(pc, length, epoch);
        } catch (TIMEOUT e) {
            throw e;
        }
    }

    private void write(Connection pc, int length) {
        write(pc, length, 0L);
    }

    private void write(Connection pc, int length, long epoch) {
        try {
            byte[] out = null;

            int outOff = 0;
            int totLen = length;

            // The buffer needs to be allocated unless the data starts at the
            // start of the current chunk and ends within it; then it points to
            // the data in the current chunk.
            if (offsetInChunk != 0 || totLen > current.dataEndOffset) {
                try {
                    out = new byte[length];
                } catch (OutOfMemoryError e) {
                    throw new NO_RESOURCES(
                        "Out of memory ! Fail to allocate write buffer !");
                }
            }

            while (length > 0) {
                if (offsetInChunk == current.dataEndOffset) {
                    current = current.next;
                    offsetInChunk = 0;
                }

                int available = 0;

                try {
                    available = current.dataEndOffset - offsetInChunk;
                } catch (NullPointerException npe) {
                    throw new MARSHAL("underflow during write to stream");
                }

                if (available > length) {
                    // write only required bytes
                    available = length;
                }
                if (out != null) {
                    // fill temporary buffer
                    System.arraycopy(current.data, offsetInChunk, out, outOff,
                        available);
                    outOff += available;
                } else {
                    // the length of buffer is less than the current chunk.
                    out = current.data;
                }

                length -= available;
                offsetInChunk += available;
            }

            pc.write(true, true, out, 0, totLen, epoch);
            pc.flush();
        } catch (TIMEOUT e) {
            throw e;
        }
    }

    public org.omg.CORBA.portable.InputStream create_input_stream() {
        CDROutputStream.State saveThis = getState(null);

        offset(length());

        _current.dataEndOffset = _offsetInChunk;

        setState(saveThis);

        return new InputStream(_orb, _list, length(), _byteOrder, version(),
            streamConfig());

        // saveThis is thrown away
    }

    // accumulated send time over all the writes of a fragmented message
    private int _totalSendTime;

    private CDRBufferChunk current;

    private int offsetInChunk;

    private void addToTotalSendtime(Connection pc, long Epoch) {
        if (Epoch > 0) {
            _totalSendTime += (int) ((QoSTimeInfo) pc).getActualSendTime();
        }
    }

    void setMessage(Message m) {
        this._message = m;
    }

    private Message _message;
}
