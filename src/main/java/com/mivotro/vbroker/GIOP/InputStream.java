/*
 * CDR input stream for GIOP messages that also records the request, reply and protocol adapter it
 * belongs to. It can fill its chunk list straight from a connection while keeping its read
 * position.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.CORBA.ORB;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.orb.BufferManagerInterface;
import com.mivotro.vbroker.orb.CDRInputStream;
import com.mivotro.vbroker.orb.GiopBufferList;
import com.mivotro.vbroker.orb.RequestInputStream;
import com.mivotro.vbroker.orb.StreamConfig;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.TIMEOUT;

public class InputStream extends CDRInputStream implements RequestInputStream {
  private com.mivotro.vbroker.ProtocolEngine.RequestMessage _message;
  private ProtocolAdapter _adapter;
  private com.mivotro.vbroker.ProtocolEngine.ReplyMessage _reply;

  protected BufferManagerInterface getBufferManager(ORB orb) {
    // Chunks come from the ORB's GIOP buffer manager, so _orb must be a
    // com.mivotro.vbroker.orb.ORB.
    return ((com.mivotro.vbroker.orb.ORB)_orb).giopBufferManager();
  }

  protected InputStream(ORB orb){
    super(orb);
  }

  protected InputStream(ORB orb,byte data[]) {
    super(orb,data);
  }

  protected InputStream(ORB orb,GiopBufferList list, int len, boolean isLittleEndian, short ver, StreamConfig config){
    super(orb,list,len,isLittleEndian,ver,config);
  }

  InputStream(CDRInputStream is) {
    // Builds a stream over the other stream's buffer list, length, byte order, version and
    // configuration.
    super((ORB) is.orb(), is.list(), is.length(), is.byteOrder(), is.version(), is.streamConfig());
  }


  public com.mivotro.vbroker.ProtocolEngine.RequestMessage message() {
    return _message;
  }

  public void message(com.mivotro.vbroker.ProtocolEngine.RequestMessage message) {
    _message = message;
  }

  public com.mivotro.vbroker.ProtocolEngine.ReplyMessage reply() {
    return _reply;
  }

  public void reply(com.mivotro.vbroker.ProtocolEngine.ReplyMessage message) {
    _reply = message;
  }

  public ProtocolAdapter adapter() {
    return _adapter;
  }

  public void adapter(ProtocolAdapter adapter) {
    _adapter = adapter;
  }

  /**
   * Read <code>dataLength</code> bytes from the given <code>connection</code>
   * into this InputStream, at the position defined by <code>offset</code>.
   **/
  public void readFromConnection(Connection connection, int offset, int dataLength) {
    readFromConnection(connection, offset, dataLength, 0);
  }

  /**
   * Read <code>dataLength</code> bytes from the given <code>connection</code>
   * into this InputStream, at the position defined by <code>offset</code>.
   * <code>timeOut</code> is passed on to each read from the connection.
   **/
  public void readFromConnection(Connection connection, int offset, int dataLength, long timeOut) {
    // The read position is saved and restored at the end, so filling the buffers does not move
    // reading.
    int realOffset = offset();

    // offset addresses the current chunk. Values up to CHUNK_SIZE are accepted, and exactly
    // CHUNK_SIZE makes the loop move to the next chunk before reading. The whole chunk is opened
    // for writing.
    if (offset > _current.CHUNK_SIZE) {
      throw new INTERNAL();
    } else {
      _offsetInChunk = offset;
      _current.dataEndOffset = _current.CHUNK_SIZE;
    }

    int leftover = dataLength;

    while (leftover > 0) {
      // A full chunk is left for the next one, which is allocated and made the list tail if none
      // exists. Example with 256-byte chunks: offset 100 and dataLength 300 read 156 bytes here,
      // then 144 bytes into a new chunk.
      if (_offsetInChunk == _current.dataEndOffset) {
	if (_current.next == null) {
	  _current.next = _bufferManager.getChunk();
	  _list.tail = _current.next;
	}
	_lengthToCurrent += _current.dataEndOffset;
	_current = _current.next;

	_offsetInChunk = 0;
      }

      int len = _current.dataEndOffset - _offsetInChunk;
      // Each read is limited to what is left of the requested length and of the current chunk.
      len = (leftover < len ? leftover : len);
      
      try {
	connection.read(true, true, _current.data, _offsetInChunk, len, timeOut);
      } catch (TIMEOUT te) {
        throw te;
      }

      leftover -= len;
      _offsetInChunk += len;
    }
    // The last chunk's end is trimmed to the data written, and the stream length grows by
    // dataLength.
    _current.dataEndOffset = _offsetInChunk;
    _length += dataLength;
    offset(realOffset);

  }
}
