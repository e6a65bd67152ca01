/*
 * Reads CDR-encoded data from a reference-counted list of buffer chunks, tracking the position as
 * the current chunk, an index into its data array, and the number of bytes held by the chunks
 * before it. Primitive readers pad to the value's alignment, move to the next chunk when the index
 * runs past the current one, and assemble bytes in the order given by _byteOrder, while array
 * readers copy one chunk at a time. TypeCodes are read by the nested TypeCodeReader, which keeps
 * offset-keyed tables so indirections can refer back to earlier TypeCodes. Valuetypes are read by
 * ValueTypeReader, which handles chunking, indirection, codebases and repository ids before
 * handing the state to a value handler, boxed helper or value factory. Both readers work on the
 * stream's fields directly, and a factory must call read_value(Serializable) before any other
 * read, because several readers refuse calls while the callback reader is set.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORHelper;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.rmi.CORBA.ValueHandlerImpl;
import com.mivotro.vbroker.typecode.RecursiveTypeCode;
import com.mivotro.vbroker.typecode.TypeCode;
import com.mivotro.vbroker.util.IntMap;
import com.mivotro.vbroker.util.RepIdFunctions;
import com.mivotro.vbroker.util.UnGuardedIntMap;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.rmi.CORBA.Util;
import javax.rmi.CORBA.ValueHandler;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.CustomMarshal;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.DataInputStream;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.Principal;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.WStringValueHelper;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.CustomValue;
import org.omg.CORBA.portable.IndirectionException;
import org.omg.CORBA.portable.StreamableValue;
import org.omg.CORBA.portable.ValueFactory;
import org.omg.SendingContext.RunTime;

/**
 * Besides the CORBA read_ methods, offers java.io-style read(), skip(), mark() and reset(), all
 * built on offset(), offset(int) and length().
 */
public class CDRInputStream extends com.mivotro.vbroker.CORBA.portable.InputStream
                            implements DataInputStream, Constants {
  protected com.mivotro.vbroker.CORBA.ORB _orb;
  private int _dataOffset;
  /**
   * Mirrors whether capability 64 is enabled in the current config; refreshed by setStreamConfig
   * and by the lazy default in streamConfig().
   */
  private boolean _anyOptCapability;
  /**
   * True while an any sequence is read with shared TypeCodes; it stops readWithIndirection from
   * clearing _typeCodes when the outermost TypeCode finishes.
   */
  private boolean _anyOptimize;

  private IntMap _nestedIndirectionTable;
  /**
   * Depth of TypeCode reads in progress; the tables are set up when it goes from 0 to 1, and are
   * cleared or trimmed when it returns to 0.
   */
  private int _nesting;
  private static final int TYPECODETABLESIZE = 17;
  /**
   * Maps the stream offset of a TypeCode's kind field to that TypeCode, so that a later
   * indirection can resolve to it.
   */
  private UnGuardedIntMap _typeCodes;
  /**
   * Used only by the optimized indirection path, for TypeCodes read below the outermost level; it
   * is cleared when that outermost read ends.
   */
  private UnGuardedIntMap _nestedTypeCodes;
  /**
   * Offsets put into _typeCodes while _anyOptimize is on, in insertion order, so cleanupAnySeq can
   * remove exactly those entries.
   */
  private ArrayList _anyOptTypeCodes;
  /**
   * Stack of Chunk frames that save the alignment origin and byte order across nested TypeCode
   * encapsulations.
   */
  private ArrayList _encapsulations;
  protected int _offsetInChunk;
  protected int _length;
  protected int _lengthToCurrent;
  /**
   * Stream offset from which alignment is measured in back-compat padding mode; set_align moves it
   * at encapsulation and value-chunk starts.
   */
  private int _align;
  protected GiopBufferList _list;
  protected CDRBufferChunk _current;
  protected boolean _byteOrder;
  protected BufferManagerInterface _bufferManager;
  private boolean _destroyed;
  private Throwable _constructionStackTrace;
  /**
   * Alignment known to hold at the current position after the last read; padding is computed only
   * when a read asks for more than this.
   */
  private int _currentAlign;
  /**
   * Kept equal to _lengthToCurrent - _align - _current.dataStartOffset, so that _alignOffset +
   * _offsetInChunk equals offset() - _align; it is recomputed whenever the chunk or _align
   * changes.
   */
  private int _alignOffset;
  private boolean markSet;
  private int mark_offset;

  protected StreamConfig _config;

  /**
   * GIOP version as two bytes, high byte major and low byte minor (see isAtLeastVersion); setup
   * defaults it to 258.
   */
  private short _version;
  public boolean _alternativeMappingBitChecked;
  public boolean _alternativeMappingBitOn;
  private boolean _capabilitiesSupportChecked = false;
  private boolean _peerSupportsCapabilities = false;
  /**
   * When true, padding is computed from the index in the chunk's data array; when false, it is
   * computed relative to _align.
   */
  private boolean _noBackCompatPadding = true;

  /**
   * The value chunk currently being read inside a chunked valuetype, holding its end offset; null
   * outside chunked data.
   */
  private Chunk _currentChunk;
  private ValueHandler _valueHandler;
  /**
   * Values already read, keyed by the stream offset of their value tag, which is where
   * indirections point.
   */
  private UnGuardedIntMap _valueObjectTable;
  /**
   * Offsets of Java values whose reading is still in progress; an indirection to one of these
   * raises IndirectionException.
   */
  private UnGuardedIntMap _javaValueTable;
  /**
   * Repository ids, and arrays of them, keyed by the offset of their length field, so repeated ids
   * can be sent as indirections.
   */
  private UnGuardedIntMap _typeInfoTable;
  private static final int CODEBASETABLESIZE = 17;
  private UnGuardedIntMap _codebaseURLTable;
  /**
   * Set only while a value factory's read_value runs; it routes the factory's
   * read_value(Serializable) call back to the reader that invoked the factory.
   */
  private ValueTypeReader _callbackReader;
  /**
   * 0 outside chunked values and lowered by one for each open chunked value level; end tags carry
   * the level they close.
   */
  private long _depthCount;
  private long _endTag;

  private ClassLoader _loader;
  private ClassLoader _contextLoader;

  /**
   * Parameter signature used to look up a factory's read_value(InputStream) reflectively when
   * calling it directly fails.
   */
  private static final Class[] _readParamTypes
    = new Class[] {CDRInputStream.inputStreamClass == null ? (CDRInputStream.inputStreamClass = classForName("org.omg.CORBA.portable.InputStream")) : CDRInputStream.inputStreamClass};
  /**
   * Single-element argument array holding this stream, created once and reused for reflective read
   * calls.
   */
  private Object [] _readParams;

  /**
   * The only repository id returned by _truncatable_ids().
   */
  private static final String[] _truncatable_ids = {
    "IDL:omg.org/CORBA/DataInputStream:1.0"
  };

  /**
   * Set by copyAndDestroy when an appended stream was trimmed at a nonzero chunk index.
   */
  boolean isFragmented;

  private boolean _tc3xAlignment;
  /**
   * Generic object implementation class that read_Object falls back to for IDL references when no
   * stub class is chosen.
   */
  private static Class ORB_OBJECTIMPL_CLASS
    = (CDRInputStream.objectImplClass == null ? (CDRInputStream.objectImplClass = classForName("com.mivotro.vbroker.orb.ObjectImpl")) : CDRInputStream.objectImplClass);
  private static Class RMI_OBJECTIMPL_CLASS;
  static {
    // Loaded reflectively; if the class is missing, the trace is printed and the field stays null.
    try {
      RMI_OBJECTIMPL_CLASS = Class.forName("com.mivotro.vbroker.rmi.CORBA.ObjectImpl");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Lazily filled class caches, each used through the pattern "field == null ? (field =
   * classForName(...)) : field".
   */
  static Class inputStreamClass;
  static Class objectImplClass;
  static Class idlEntityClass;
  static Class portableObjectImplClass;
  static Class remoteClass;

  /**
   * A new TypeCodeReader is made per call; passing the caller's stack lets nested reads see the
   * enclosing TypeCodes and detect recursion.
   */
  private TypeCode readTypeCode(ArrayList typeCodesStack){
    TypeCodeReader reader = new TypeCodeReader(this);
    reader.init(typeCodesStack);
    return reader.read();
  }


  /**
   * Refused while a factory callback is pending, because the factory must first hand its instance
   * to read_value(Serializable).
   */
  private Serializable readValueType(String repIdFirst, BoxedValueHelper factory, int tag, Class valueClass){
    if (_callbackReader != null) {
      throw new org.omg.CORBA.MARSHAL("corrupted callback state");
    }
    ValueTypeReader reader = new ValueTypeReader(this, repIdFirst, factory, tag, valueClass);
    return reader.value();
  }

  /**
   * Valid only while a ValueTypeReader has installed itself as _callbackReader; state() clears it,
   * registers the instance and unmarshals into it.
   */
  private Serializable readValueType(Serializable value){
    if (_callbackReader == null) throw new org.omg.CORBA.MARSHAL("illegal state for " +
                                                                 "callback read_ method");
    if (value == null) throw new org.omg.CORBA.MARSHAL("'null' object is passed to" +
                                                        " callback read_ method");
    return _callbackReader.state(value);
  }

  /**
   * Builds an empty stream: one chunk from the buffer manager whose data end is set to 0, with
   * _length left at 0.
   */
  protected CDRInputStream(com.mivotro.vbroker.CORBA.ORB orb){
    setup(orb);
    _list = new GiopBufferList();
    _list.tail = _list.head = _current = _bufferManager.getChunk();
    _current.dataEndOffset = 0;
    _currentAlign = 1;
    _offsetInChunk = _current.dataStartOffset;
    // Here _lengthToCurrent and _align are both 0, so _alignOffset is minus the data start and
    // _alignOffset + _offsetInChunk equals offset().
    _alignOffset = _lengthToCurrent - _align - _current.dataStartOffset;
  }

  /**
   * Wraps a caller-supplied byte array; a null or empty array throws Error. The readable length is
   * the chunk's data end.
   */
  protected CDRInputStream(com.mivotro.vbroker.CORBA.ORB orb, byte[] buffer){
    setup(orb);
    if (buffer != null && buffer.length != 0) {
      _list = new GiopBufferList();
      _list.tail = _list.head = _current = new PreallocatedBufferChunk(buffer);
      _currentAlign = 1;
      _offsetInChunk = _current.dataStartOffset;
      _alignOffset = _lengthToCurrent - _align - _current.dataStartOffset;
      _length = _current.dataEndOffset;
    }
    else throw new Error();
  }

  /**
   * Shares an existing chunk list rather than copying it; the refCount increment is undone by
   * destroy(), which frees the chunks only when the count reaches zero.
   */
  protected CDRInputStream(com.mivotro.vbroker.CORBA.ORB orb, GiopBufferList list, int length,
             boolean byteOrder, short version, StreamConfig config){
           setup(orb);
           _list = list;
           _list.refCount++;
           _current = _list.head;
           _length = length;
           _byteOrder = byteOrder;
           _version = version;
           setStreamConfig(config);
           _currentAlign = 1;
           _alignOffset = _lengthToCurrent - _align - _current.dataStartOffset;
  }

  /**
   * Reuses the preallocated chunk with a new array, so it requires a stream built from a byte
   * array; the position, origin and alignment state all restart at the beginning, and this is
   * returned for chaining.
   */
  public CDRInputStream resetPreallocated(byte[] buffer){
    ((PreallocatedBufferChunk)_current).reset(buffer);
    _offsetInChunk = 0;
    _alignOffset = _align = _lengthToCurrent = 0;
    _currentAlign = 1;
    _length = buffer.length;
    return this;
  }

  /**
   * The output stream is built over this stream's chunk list with the same length, byte order,
   * version and config.
   */
  public CDROutputStream create_output_stream(){
    return new CDROutputStream(_orb, _list, length(), _byteOrder, _version, _config);
  }

  public int dataOffset(){
    return _dataOffset;
  }

  public void dataOffset(int dataOffset){
    _dataOffset = dataOffset;
  }

  /**
   * Each primitive reader follows the same order: reject calls during a factory callback, start
   * the next value chunk if the position sits at the current chunk's end, align, then read. With
   * _byteOrder false, bytes 0x12 0x34 give 0x1234; with it true, they give 0x3412.
   */
  public final short read_short(){
    if (_callbackReader != null) {
      throw new MARSHAL("corrupted callback state");
    }
    if (_depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }
    alignForReading(2);
    // After alignForReading, both bytes are taken from the current chunk with no further chunk
    // switch, so each value is expected to lie wholly inside one buffer chunk.
    int a = _current.data[_offsetInChunk++] & 0xff;
    int b = _current.data[_offsetInChunk++] & 0xff;
    if (!_byteOrder) return (short)((a<<8) | b);
    else return (short)(a | (b<<8));
  }

  public final byte read_octet(){
    if (_callbackReader != null) {
      throw new MARSHAL("corrupted callback state");
    }
    if (_depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }
    alignForReading(1);
    return _current.data[_offsetInChunk++];
  }

  /**
   * When checkChunk is false, the chunk check is skipped; chunk-tag code reads block sizes and end
   * tags this way, because checkChunkStart itself reads through here and must not recurse.
   */
  private int read_long(boolean checkChunk){
    if (_callbackReader != null) {
      throw new MARSHAL("corrupted callback state");
    }
    if (checkChunk && _depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }
    alignForReading(4);
    int a = _current.data[_offsetInChunk++] & 0xff;
    int b = _current.data[_offsetInChunk++] & 0xff;
    int c = _current.data[_offsetInChunk++] & 0xff;
    int d = _current.data[_offsetInChunk++] & 0xff;
    // Example: bytes 00 00 01 02 give 258 in big-endian order and 0x02010000 in little-endian
    // order.
    if (!_byteOrder) return (a<<24) | (b<<16) | (c<<8) | d;
    else return a | (b<<8) | (c<<16) | (d<<24);
  }

  public final int read_long(){
    return read_long(true);
  }

  private int read_long_chunk(){
    return read_long(false);
  }

  public final long read_longlong(){
    if (_callbackReader != null) {
      throw new MARSHAL("corrupted callback state");
    }
    if (_depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }
    alignForReading(8);
    // Each byte is widened to long before shifting, so shifts of 32 or more keep their bits
    // instead of wrapping as int shifts would.
    long a = _current.data[_offsetInChunk++] & 0xff;
    long b = _current.data[_offsetInChunk++] & 0xff;
    long c = _current.data[_offsetInChunk++] & 0xff;
    long d = _current.data[_offsetInChunk++] & 0xff;
    long e = _current.data[_offsetInChunk++] & 0xff;
    long f = _current.data[_offsetInChunk++] & 0xff;
    long g = _current.data[_offsetInChunk++] & 0xff;
    long h = _current.data[_offsetInChunk++] & 0xff;
    if (!_byteOrder) return (a<<56) | (b<<48) | (c<<40) | (d<<32) |
                            (e<<24) | (f<<16) | (g<<8) | h;
    else return a | (b<<8) | (c<<16) | (d<<24) | (e<<32) | (f<<40) | (g<<48) | (h<<56);
  }

  public org.omg.CORBA.Object read_objref(){
    return read_Object();
  }

  /**
   * Uses the requested class's loader for stub loading during this call only; the finally block
   * restores the loader set by setClassLoader.
   */
  public org.omg.CORBA.Object read_Object(Class requestedClass){
    if (requestedClass != null) {
      _loader = requestedClass.getClassLoader();
    }

    if (_depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }

    try {
      IOR ior = IORHelper.read(this);
      // An "RMI:" repository id selects RMI id parsing and RMI stub naming below.
      boolean rmic = ior.type_id.startsWith("RMI:");
      String requestedClassName = requestedClass != null ? requestedClass.getName() : "";
      Class cl = null;
      String className = null;
      IORValue iorValue = null;
      String codebase = null;

      if (streamConfig().autolocateStubs()) {
        try {
          className = rmic ? RepIdFunctions.fromRmiRepId(ior.type_id) : RepIdFunctions.fromStdRepId(ior.type_id);
          String stubClassName = RepIdFunctions.stubFromClassName(className, rmic);
          // If the requested class is not itself the stub derived from the IOR, the stub is loaded
          // from the IOR's codebase, or from the peer's default codebase for the type id. Any
          // failure leaves cl null so the fallback below applies.
          if (!stubClassName.equals(requestedClassName)) {
            iorValue = new IORValueImpl((ORB)_orb, ior);
            codebase = ((ORB)_orb).getCodebase(iorValue);
            if (codebase == null) codebase = defaultCodebase(iorValue.type_id);
            cl = Util.loadClass(stubClassName, codebase, _loader);
          }
          else cl = requestedClass;
        }
        catch (Throwable th) {
          cl = null;
        }
      }
      // Fallback order: with no requested class, use the generic RMI or IDL implementation; if the
      // requested class is already a portable ObjectImpl, use it; if it names the IOR's own
      // interface, cl stays null and is passed that way to iorToObject; otherwise try the
      // requested interface's stub, and fall back to the generic implementation if that fails.
      if (cl == null) {
        if (requestedClass == null) cl = rmic ? RMI_OBJECTIMPL_CLASS : ORB_OBJECTIMPL_CLASS;
        else if ((portableObjectImplClass == null ? (portableObjectImplClass = classForName("org.omg.CORBA.portable.ObjectImpl")) : portableObjectImplClass).isAssignableFrom(requestedClass))
          cl = requestedClass;
        else if (className != null && className.equals(requestedClassName)) {
          // NO-OP
        }
        else {
          try {
            // Whether the requested class extends java.rmi.Remote decides which stub naming scheme
            // stubFromClassName applies.
            cl = Util.loadClass(RepIdFunctions.stubFromClassName(requestedClassName,
              (remoteClass == null ? (remoteClass = classForName("java.rmi.Remote")) : remoteClass).isAssignableFrom(requestedClass)), codebase, _loader);
          }
          catch (Throwable th) {
            cl = rmic ? RMI_OBJECTIMPL_CLASS : ORB_OBJECTIMPL_CLASS;
          }
        }
      }

      org.omg.CORBA.Object result = null;
      // iorValue is set only when autolocation got far enough to compute a codebase; that codebase
      // is then recorded on the new object's delegate. An IOR with no profiles and no iorValue
      // yields null, the nil reference.
      if (iorValue != null) {
        result = ((ORB)_orb).iorToObject(cl, iorValue);
        if (result != null) ((ORB)_orb).getDelegate(result).set_codebase(codebase);
      }
      else if (ior.profiles.length > 0) result = ((ORB)_orb).iorToObject(cl, ior);

      return result;
    }
    catch (Exception e) {
      // Every Exception, including one from IORHelper.read, is reported as MARSHAL carrying the
      // original message.
      throw new MARSHAL("Error unmarshaling object reference [" + e.getMessage() + "]");
    }
    finally {
      _loader = _contextLoader;
    }
  }

  public org.omg.CORBA.Object read_Object(){
    return read_Object(null);
  }

  /**
   * Drops the indirection tables and chunk state so the next value read starts fresh; offsets
   * recorded for earlier data would not match new data.
   */
  public void reset_value_tables(){
    _valueObjectTable = null;
    _javaValueTable = null;
    _typeInfoTable = null;
    _codebaseURLTable = null;
    _currentChunk = null;
    _depthCount = 0;
    _endTag = 0;
  }

  public Serializable read_Value(){
    return read_value();
  }

  public Serializable read_value(){
    // Tag 0 tells ValueTypeReader.value() to read the value tag from the stream itself.
    return readValueType("", null, 0, null);
  }

  public Serializable read_value(Class valueClass){
    // A null repository id together with a class marks the value as a Java type from the start.
    return readValueType(null, null, 0, valueClass);
  }

  public Serializable read_value(String repId){
    return readValueType(repId, null, 0, null);
  }

  public Serializable read_value(Serializable value){
    return readValueType(value);
  }

  public Serializable read_serializable_value(Serializable value){
    return readValueType(value);
  }

  public Serializable read_value(BoxedValueHelper factory){
    return readValueType(factory.get_id(), factory, 0, null);
  }

  /**
   * The WStringValue id gets no factory because octets() reads those values as wstrings directly.
   * If lookup throws BAD_PARAM, a class named "<type>DefaultFactory" is loaded from the codebase,
   * instantiated, registered and returned; any failure there yields null.
   */
  private ValueFactory getFactory(String repId, String codebase, ClassLoader loader){
    try {
      return repId.equals(WStringValueHelper.id())
          ? null : _orb.lookup_value_factory(repId);
    }
    catch (org.omg.CORBA.BAD_PARAM e) {
      try {
        String baseURL = codebase != null ? codebase : defaultCodebase(repId);
        ValueFactory factory = (ValueFactory)
          Util.loadClass(RepIdFunctions.fromRepId(repId) + "DefaultFactory", baseURL, loader).newInstance();
        _orb.register_value_factory(repId, factory);
        return factory;
      }
      catch (Exception ex) {
      }
      return null;
    }
  }

  /**
   * Tries the truncatable ids in order and returns the first factory found, so the most derived
   * type that has a factory wins.
   */
  private ValueFactory getFactory(String[] ids, String codebase, ClassLoader loader){
    for (int i = 0; i < ids.length; i++) {
      ValueFactory factory = getFactory(ids[i], codebase, loader);
      if (factory != null) {
        return factory;
      }
    }
    return null;
  }

  public Object read_abstract_interface(){
    // A leading boolean chooses the form: true means an object reference follows, false means a
    // value.
    if (read_boolean())
      return read_Object();
    else
      return read_value();
  }

  public Object read_abstract_interface(Class clz){
    if (_callbackReader != null) {
      throw new MARSHAL("corrupted callback state");
    }
    if (read_boolean())
      return read_Object(clz);
    else
      return read_value(clz);
  }

  /**
   * Sets both loaders; read_Object and octets() switch _loader temporarily and restore it from
   * _contextLoader afterwards.
   */
  public final void setClassLoader(ClassLoader loader){
    _loader = loader;
    _contextLoader = loader;
  }
  public final ClassLoader getClassLoader(){
    return _loader;
  }

  public org.omg.CORBA.TypeCode read_TypeCode(){
    return ReadTypeCodeInternal(null);
  }

  /**
   * Lets a caller pass the stack of enclosing TypeCodes so that recursion is detected across
   * nested calls.
   */
  public TypeCode ReadTypeCodeInternal(ArrayList typeCodesStack){
    return readTypeCode(typeCodesStack);
  }

  public Principal read_Principal(){
    // A Principal is a length-prefixed octet sequence; for example, length 3 is followed by three
    // raw bytes.
    int len = read_long();
    byte[] bytes = new byte[len];
    read_octet_array(bytes, 0, bytes.length);
    return new PrincipalImpl(bytes);
  }

  public org.omg.CORBA.Any read_any(){
    // The TypeCode is read first, and the Any then reads its value from this stream according to
    // that TypeCode.
    org.omg.CORBA.TypeCode type = read_TypeCode();
    Any a = _orb.create_any();
    a.read_value(this, type);
    return a;
  }

  public final boolean read_boolean(){
    if (_depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }
    alignForReading(1);
    // Any nonzero byte counts as true.
    switch (_current.data[_offsetInChunk++]) {
      case 0:  return false;
      case 1:
      default: return true;
    }
  }

  public final char read_char(){
    if (_depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }
    alignForReading(1);
    // One byte, zero-extended, so byte 0xE9 gives char 0x00E9.
    return (char)(_current.data[_offsetInChunk++] & 0xff);
  }

  public final char read_wchar(){
    if (_depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }
    // For version 258, the negotiated wide charset must be UTF-16; 0 means none was configured,
    // and any other value is rejected.
    if (_version == 258) {
      switch (streamConfig().getTCSW()) {
        case 0:
          throw new BAD_PARAM("wstring charset not configured.", 1330446359, CompletionStatus.COMPLETED_NO);
        case ImmutableStreamConfigImpl.UTF16:
          break;
        default:
          throw new BAD_PARAM("Unsupported wstring charset " + streamConfig().getTCSW(), 1330446359, CompletionStatus.COMPLETED_NO);
      }
    }
    char wchar;
    // With capability 2, each wchar carries a length octet: 2 means one big-endian code unit, and
    // 4 means a byte order mark followed by one unit in that order. Example: 04 FF FE 41 00 gives
    // 0x0041. A length of 2 holding only a mark yields 0.
    if (_version == 258 && streamConfig().getCapabilities().isEnabled(2)) {
      byte bval = read_octet();
      if (bval == 2 || bval == 4) {
        int ch1 = read_octet() & 0xff;
        int ch2 = read_octet() & 0xff;
        wchar = (char)((ch1 << 8)| ch2);
        switch (wchar) {
          case (char)0xfeff:
            if (bval == 4) {
              ch1 = read_octet() & 0xff;
              ch2 = read_octet() & 0xff;
              wchar = (char)((ch1 << 8)| ch2);
            }
            else {
              wchar = 0;
            }
            break;
          case (char)0xfffe:
            if (bval == 4) {
              ch1 = read_octet() & 0xff;
              ch2 = read_octet() & 0xff;
              wchar = (char)(ch1 | (ch2 << 8));
            }
            else {
              wchar = 0;
            }
            break;
        }
      }
      else {
        // Length octets other than 2 and 4 are rejected.
        throw new DATA_CONVERSION("Incorrect UTF-16 wchar length [ " + bval + " ]!");
      }
    }
    else {
      // Without capability 2, a wchar is an ordinary aligned short read in the stream byte order.
      wchar = (char)(read_short() & 0xFFFF);
    }
    return wchar;
  }

  public final short read_ushort(){
    // Unsigned variants return the same bit pattern in the signed Java type; a ushort of 65535
    // comes back as -1.
    return read_short();
  }

  public int read_ulong(){
    return read_long();
  }

  public long read_ulonglong(){
    return read_longlong();
  }

  public float read_float(){
    // The 32 bits are taken as an IEEE 754 float; bits 0x3F800000 give 1.0f.
    return Float.intBitsToFloat(read_long());
  }

  public double read_double(){
    return Double.longBitsToDouble(read_longlong());
  }

  public Context read_Context(){
    // The context reads its own contents from this stream.
    return new ContextImpl(_orb, this);
  }

  public final String read_string(){
    return read_string(read_long());
  }

  /**
   * The length counts the terminating NUL, so "abc" arrives as 4. A length of 0 yields null when
   * null strings are enabled and throws MARSHAL otherwise.
   */
  String read_string(int length){
    if (length == 0) {
      if (!streamConfig().enableNullString()) {
        throw new MARSHAL("Zero length string detected");
      }
      return null;
    }
    length--;
    byte[] bytes = null;
    char[] chars = null;
    int tcsc = streamConfig().getTCSC();
    // For UTF-8, raw bytes are decoded. Otherwise each byte becomes one char through
    // read_char_array, and an embedded NUL is rejected.
    if (tcsc == ImmutableStreamConfigImpl.UTF8) {
      // The temporary arrays are borrowed from the current chunk and handed back once the String
      // has been built.
      bytes = _current.takeTemporaryByteArray(length);
      read_octet_array(bytes, 0, length);
    }
    else {
      chars = _current.takeTemporaryCharArray(length);
      read_char_array(chars, 0, length);
      for (int i = 0; i < length; i++) {
        if (chars[i] == '\0') {
          throw new BAD_PARAM("Null values are not allowed in String !");
        }
      }
    }
    // The NUL excluded from the length is read and checked separately.
    byte b = read_octet();
    if (b != '\0') {
      throw new MARSHAL("String not terminated by NUL char");
    }
    String string = null;
    if (tcsc == ImmutableStreamConfigImpl.UTF8) {
      try {
        // A decoding failure prints the trace and returns null instead of throwing.
        string = new String(bytes, 0, length, "UTF8");
      }
      catch (Exception e) {
        string = null;
        e.printStackTrace();
      }
      finally {
        _current.returnTemporaryByteArray(bytes);
      }
    }
    else {
      string = new String(chars, 0, length);
      _current.returnTemporaryCharArray(chars);
    }
    return string;
  }

  public String read_wstring(){
    int length = read_long();
    if (_version == 256) {
    }
    if (_version == 258) {
      switch (streamConfig().getTCSW()) {
        case 0:
          throw new BAD_PARAM("wstring charset not configured.", 1330446359, CompletionStatus.COMPLETED_NO);
        case ImmutableStreamConfigImpl.UTF16:
          break;
        default:
          throw new BAD_PARAM("Unsupported wstring charset " + streamConfig().getTCSW(), 1330446359, CompletionStatus.COMPLETED_NO);
      }
    }
    char[] chars = null;
    // With capability 2 under version 258, the length is a byte count with no terminator, so it is
    // halved to code units. Example: 8 bytes give 4 units; if the first unit is FF FE, the rest
    // are read little-endian and 3 chars remain.
    if (_version == 258 && streamConfig().getCapabilities().isEnabled(2)) {
        length /= 2;
          boolean savedByteOrder = _byteOrder;
          // A byte order mark is read big-endian by default; the stream's own order is restored
          // after the loop.
          _byteOrder = false;
          char bom = ' ';
          int offset = 0;
          if (length > 0) {
            bom = (char)(read_ushort() & 0xFFFF);
            switch (bom) {
              case (char)0xfeff:
                --length;
                break;
              case (char)0xfffe:
                _byteOrder = true;
                --length;
                break;
              // With no mark, the first unit is data and is kept as chars[0], and all units are
              // read big-endian.
              default:
                offset = 1;
                break;
            }
          }
          // A zero length on this path gives an empty string rather than null.
          chars = _current.takeTemporaryCharArray(length);
          if (offset == 1) {
            chars[0] = bom;
          }
          for (int c = offset ; c < length; c++) {
            chars[c] = (char)(read_ushort() & 0xFFFF);
          }
          _byteOrder = savedByteOrder;
    }
    else {
      // On the other path, the length counts wchars including the terminating NUL, and each wchar
      // goes through read_wchar.
      if (length == 0) {
        if (!streamConfig().enableNullString()) {
          throw new MARSHAL("Zero length wstring detected");
        }
        return null;
      }
      --length;
      chars = _current.takeTemporaryCharArray(length);
      read_wchar_array(chars, 0, length);
      char ch = read_wchar();
      if (ch != '\0') {
        throw new MARSHAL("Wstring not terminated by NUL char");
      }
    }
    String string = new String(chars, 0, length);
    _current.returnTemporaryCharArray(chars);
    return string;
  }

  public void read_octet_array(org.omg.CORBA.OctetSeqHolder holder,
                               int offset, int length){
    read_octet_array(holder.value, offset, length);
  }

  public void read_octet_array(org.omg.CORBA.OctetSequenceHolder holder,
                               int offset, int length){
    read_octet_array(holder.value, offset, length);
  }

  public void read_octet_array(byte[] value, int offset, int length){
    if (_callbackReader != null) {
      throw new MARSHAL("corrupted callback state");
    }
    // Arguments are checked before anything is consumed, and a zero length returns without
    // aligning or moving the position.
    if (value == null || value.length - offset < length) {
      throw new BAD_PARAM();
    }
    if (length == 0) return;

    if (_depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }

    int totalSize = (length) * 1;
    alignBeforeArrayAccess(1);

    int dataSize;

    while (totalSize > 0) {
      // Each pass copies what remains in the current buffer chunk, up to what is still needed.
      // Example: 10 bytes with 6 left in this chunk copy 6, then 4 from the next chunk.
      dataSize = alignAndComputeBytesToCopy(1, totalSize);
      System.arraycopy(_current.data, _offsetInChunk, value, offset, dataSize);
      _offsetInChunk += dataSize;
      totalSize -= dataSize;
      offset += dataSize  / (1);
    }
  }

  // mode: 1 boolean, 2 char, 3 short, 4 long, 5 float, 6 longlong, 7 double
  private void read_array(final int mode, int offset, int length,
                          boolean[] _boolean, char[] _char, short[] _short,
                          int[] _long, float[] _float, long[] _longlong,
                          double[] _double){
    // Shared loop for the typed array readers; the first switch checks the target array for the
    // mode and picks the element size, which also serves as the alignment.
    if (_callbackReader != null) {
      throw new MARSHAL("corrupted callback state");
    }
    if (_depthCount != 0 && _currentChunk != null) {
      checkChunkStart();
    }

    int alignment, totalSize;

    switch (mode) {
      case 1:
      case 2:
        alignment = totalSize = 1;
        if (mode == 1) {
          if (_boolean == null || _boolean.length - offset < length) {
            throw new BAD_PARAM();
          }
          }
          else {
          if (_char == null || _char.length - offset < length) {
            throw new BAD_PARAM();
          }
        }
          break;
      case 3:
          alignment = totalSize = 2;
          if (_short == null || _short.length - offset < length) {
            throw new BAD_PARAM();
        }
          break;
      case 4:
      case 5:
        alignment = totalSize = 4;
        if (mode == 5) {
          if (_float == null || _float.length - offset < length) {
            throw new BAD_PARAM();
          }
        }
        else {
          if (_long == null || _long.length - offset < length) {
            throw new BAD_PARAM();
          }
        }
          break;
      case 6:
      case 7:
        alignment = totalSize = 8;
        if (mode == 7) {
          if (_double == null || _double.length - offset < length) {
        throw new BAD_PARAM();
      }
        }
        else {
          if (_longlong == null || _longlong.length - offset < length) {
      throw new BAD_PARAM();
      }
        }
          break;
      default:
        throw new IllegalStateException("Invalid mode: " + mode);
    }

    // A zero length returns after validation, without aligning.
    if (length == 0) return;

    // totalSize becomes the byte count, so 5 longs need 20 bytes.
    totalSize = (length) * totalSize;

    alignBeforeArrayAccess(alignment);

    int dataSize, tmpOffset, bytesLeft;
    int a, b, c, d;
    long e, f, g, h, i, j, k, l;
    boolean bbool;
    char bchar;
    short sshort;
    int iint;
    long llong;
    float ffloat;
    double ddouble;

    while (totalSize > 0) {
      // Each pass covers whole elements within the current buffer chunk; tmpOffset walks the
      // target array, and offset advances by the number of elements consumed.
      dataSize = alignAndComputeBytesToCopy(alignment, totalSize);
      tmpOffset = offset;
      bytesLeft = dataSize;
      switch (mode) {
        case 1:
        case 2:
          while (bytesLeft > 0) {
            a = _current.data[_offsetInChunk++] & 0xff;
            if (mode == 1) {
              // As with read_boolean, any nonzero byte reads as true.
              bbool = a != 0;
              _boolean[tmpOffset] = bbool;
            }
            else {
              bchar = (char)a;
              _char[tmpOffset] = bchar;
            }
            tmpOffset++;
            bytesLeft -= alignment;
          }
          break;
        case 3:
          while (bytesLeft > 0) {
            a = _current.data[_offsetInChunk++] & 0xff;
            b = _current.data[_offsetInChunk++] & 0xff;
            if (!_byteOrder) sshort = (short)((a<<8) | b);
            else sshort = (short)(a | (b<<8));
            _short[tmpOffset] = sshort;
            tmpOffset++;
            bytesLeft -= alignment;
          }
          break;
        case 4:
        case 5:
          while (bytesLeft > 0) {
            a = _current.data[_offsetInChunk++] & 0xff;
            b = _current.data[_offsetInChunk++] & 0xff;
            c = _current.data[_offsetInChunk++] & 0xff;
            d = _current.data[_offsetInChunk++] & 0xff;
            if (!_byteOrder) iint = (a<<24) | (b<<16) | (c<<8) | d;
            else iint = a | (b<<8) | (c<<16) | (d<<24);
            if (mode == 4) {
              _long[tmpOffset] = iint;
            }
            else {
              // float and double elements are the int and long bit patterns reinterpreted, read
              // with the same byte order as the integer modes.
              ffloat = Float.intBitsToFloat(iint);
              _float[tmpOffset] = ffloat;
            }
            tmpOffset++;
            bytesLeft -= alignment;
          }
          break;
        case 6:
        case 7:
          while (bytesLeft > 0) {
            e = _current.data[_offsetInChunk++] & 0xff;
            f = _current.data[_offsetInChunk++] & 0xff;
            g = _current.data[_offsetInChunk++] & 0xff;
            h = _current.data[_offsetInChunk++] & 0xff;
            i = _current.data[_offsetInChunk++] & 0xff;
            j = _current.data[_offsetInChunk++] & 0xff;
            k = _current.data[_offsetInChunk++] & 0xff;
            l = _current.data[_offsetInChunk++] & 0xff;
            if (!_byteOrder) llong = (e<<56) | (f<<48) | (g<<40) |
                                     (h<<32) | (i<<24) | (j<<16) |
                                     (k<<8) | l;
            else llong = e | (f<<8) | (g<<16) | (h<<24) | (i<<32) |
                         (j<<40) | (k<<48) | (l<<56);
            if (mode == 6) {
              _longlong[tmpOffset] = llong;
            }
            else {
              ddouble = Double.longBitsToDouble(llong);
              _double[tmpOffset] = ddouble;
            }
            tmpOffset++;
            bytesLeft -= alignment;
          }
          break;
        default:
          throw new IllegalStateException("Invalid mode: " + mode);
      }
      totalSize -= dataSize;
      offset += dataSize  / (alignment);
    }
  }

  public void read_boolean_array(org.omg.CORBA.BooleanSeqHolder holder,
                                 int offset, int length){
    read_boolean_array(holder.value, offset, length);
  }

  public void read_boolean_array(boolean[] array, int offset, int length){
      // Each typed reader passes its array in the slot that read_array checks for its mode and
      // null in the others.
      read_array(1, offset, length, array,
               null, null, null, null, null, null);
  }

  public void read_char_array(org.omg.CORBA.CharSeqHolder holder,
                              int offset, int length){
    read_char_array(holder.value, offset, length);
  }

  public void read_char_array(char[] array, int offset, int length){
      read_array(2, offset, length, null,
               array, null, null, null, null, null);
  }

  public void read_wchar_array(org.omg.CORBA.WCharSeqHolder holder, int offset, int length){
    read_wchar_array(holder.value, offset, length);
  }

  public void read_wchar_array(char[] array, int offset, int length){
    // wchars are read one at a time because, under capability 2, each carries its own length
    // octet.
    int endOffset = offset + length;
    while (offset < endOffset) {
      array[offset] = read_wchar();
      offset++;
    }
  }

  public void read_short_array(org.omg.CORBA.ShortSeqHolder holder,
                               int offset, int length){
    read_short_array(holder.value, offset, length);
  }

  public void read_short_array(short[] array, int offset, int length){
      read_array(3, offset, length, null,
               null, array, null, null, null, null);
  }

  public void read_ushort_array(org.omg.CORBA.UShortSeqHolder holder,
                                int offset, int length){
    read_ushort_array(holder.value, offset, length);
  }

  public void read_ushort_array(short[] array, int offset, int length){
    // Unsigned arrays reuse the signed readers and keep the raw bit patterns.
    read_short_array(array, offset, length);
  }

  public void read_long_array(org.omg.CORBA.LongSeqHolder holder,
                              int offset, int length){
    read_long_array(holder.value, offset, length);
  }

  public void read_long_array(int[] array, int offset, int length){
      read_array(4, offset, length, null,
               null, null, array, null, null, null);
  }

  public void read_ulong_array(org.omg.CORBA.ULongSeqHolder holder,
                               int offset, int length){
    read_ulong_array(holder.value, offset, length);
  }

  public void read_ulong_array(int[] array, int offset, int length){
    read_long_array(array, offset, length);
  }

  public void read_longlong_array(org.omg.CORBA.LongLongSeqHolder holder,
                                  int offset, int length){
    read_longlong_array(holder.value, offset, length);
  }

  public void read_longlong_array(long[] array, int offset, int length){
      read_array(6, offset, length, null,
               null, null, null, null, array, null);
  }

  public void read_ulonglong_array(org.omg.CORBA.ULongLongSeqHolder holder,
                                   int offset, int length){
    read_ulonglong_array(holder.value, offset, length);
  }

  public void read_ulonglong_array(long[] array, int offset, int length){
    read_longlong_array(array, offset, length);
  }

  public void read_float_array(org.omg.CORBA.FloatSeqHolder holder,
                               int offset, int length){
    read_float_array(holder.value, offset, length);
  }

  public void read_float_array(float[] array, int offset, int length){
      read_array(5, offset, length, null,
               null, null, null, array, null, null);
  }

  public void read_double_array(org.omg.CORBA.DoubleSeqHolder holder,
                                int offset, int length){
    read_double_array(holder.value, offset, length);
  }

  public void read_double_array(double[] array, int offset, int length){
      read_array(7, offset, length, null,
               null, null, null, null, null, array);
  }

  public void read_any_array(org.omg.CORBA.AnySeqHolder holder,
                             int offset, int length){
    // The holder and the bounds are checked before any element is read.
    if (holder == null || holder.value == null || holder.value.length - offset < length) {
      throw new BAD_PARAM();
    }

    // With capability 64, a TypeCode read for one element stays in _typeCodes so later elements
    // can refer to it by indirection; the cleanup afterwards removes those entries and turns the
    // optimization off.
    if (streamConfig().getCapabilities().isEnabled(64)) {
      int base = setupAnySeq();

      int endOffset = offset + length;
      while (offset < endOffset) {
        holder.value[offset] = read_any();
        offset++;
      }

      cleanupAnySeq(base, false);
    }
    else {
      int endOffset = offset + length;
      while (offset < endOffset) {
        holder.value[offset] = read_any();
        offset++;
      }
    }
  }

  /**
   * Returns how many offsets are already recorded, so the matching cleanup removes only entries
   * added after this call.
   */
  int setupAnySeq() {
    if (_anyOptTypeCodes == null) {
      _anyOptTypeCodes = new java.util.ArrayList(17);
    }
    _anyOptimize = true;
    return _anyOptTypeCodes.size();
  }

  /**
   * Removes recorded offsets from the end back down to base: with base 2 and 5 recorded, indices
   * 4, 3 and 2 are removed from both lists. The optimization flag is then set to the given value.
   */
  void cleanupAnySeq(int base, boolean saveAnyOptimize) {
    if (_anyOptTypeCodes != null) {
      for (int i = _anyOptTypeCodes.size(); i > base ;i--) {
        _typeCodes.remove((Integer)
                          _anyOptTypeCodes.remove(i-1));
      }
    }
    _anyOptimize = saveAnyOptimize;
  }

  boolean getAnySeqOptimization() {
    return _anyOptimize;
  }

  public void close() throws IOException {
      // noop
  }

  /**
   * Follows the java.io contract: a byte from 0 to 255, or -1 at the end of data; a MARSHAL during
   * the read also gives -1.
   */
  public int read() throws IOException {
    if (available() > 0) {
      try {
        return read_octet() & 0xff;
      } catch (org.omg.CORBA.MARSHAL e) {
        return -1;
      }
    } else {
      // EOF
      return -1;
    }
  }

  /**
   * A null array skips up to length bytes and returns the number skipped; otherwise at most
   * available() bytes are read, and a CORBA failure becomes IOException.
   */
  public int read(byte[] bytes,
                  int offset, int length) throws IOException {
    if (bytes == null) {
      return (int)skip(length);
    }
    int available = available();
    if (available > 0) {
      if (available > length) {
        available = length;
      }
      try {
        read_octet_array(bytes, offset, available);
        return available;
      } catch (org.omg.CORBA.SystemException e) {
        throw new IOException();
      }
    }
    else {
      // end of stream
      return -1;
    }
  }

  public final int offset(){
    // Logical position from the start of the stream. Example: 100 bytes in earlier chunks, data
    // start 12 and index 20 give 108.
    return _lengthToCurrent + _offsetInChunk - _current.dataStartOffset ;
  }

  public int read(byte[] bytes) throws IOException {
    return read(bytes, 0, bytes.length);
  }

  public int length(){
    return _length;
  }

  public final void offset (int offset) {
    // A target before the current chunk restarts the walk from the head.
    if (offset < _lengthToCurrent) {
      _lengthToCurrent = 0;
      _offsetInChunk =  (_current = _list.head).dataStartOffset;
    }
    // Walks forward until reaching the chunk containing the target, but stops at the chunk that
    // ends exactly at _length, so seeking to length() lands at that chunk's end rather than beyond
    // it.
    while (offset >= (_lengthToCurrent + _current.dataEndOffset
                                       - _current.dataStartOffset) &&
            (_lengthToCurrent + _current.dataEndOffset
                              - _current.dataStartOffset) != _length) {
      if (_current.next == null){
        throw new MARSHAL("underflow during read from stream");
      }
      _lengthToCurrent += _current.dataEndOffset - _current.dataStartOffset;
      _current = _current.next;
      _alignOffset = _lengthToCurrent - _align - _current.dataStartOffset;
    }
    _offsetInChunk =  offset - _lengthToCurrent + _current.dataStartOffset;
    // Alignment knowledge is dropped after a seek, so the next read recomputes its padding.
    _currentAlign = 1;
    _alignOffset = _lengthToCurrent - _align - _current.dataStartOffset;
  }

  /**
   * Called when the position may have reached the end of the current value chunk. A following long
   * between 1 and 0x7fffff00 is the next chunk's size: a long of 16 at offset 64 makes data run
   * from 68 to 84, with the alignment origin moved to 68. Any other long is an end tag or value
   * tag, so the position is rewound for the value reader.
   */
  private void checkChunkStart(){
    Chunk chunk = _currentChunk;
    int offset = offset();
    if (chunk._endOffset == offset) {
      int length = read_long_chunk();
      if (length > 0  && length < 0x7fffff00) {
        offset = offset();
        _currentChunk = new Chunk(length, offset + length, align());
        set_align(offset);
      }
      else offset(offset);
    }
  }

  public final void copyAndDestroy(CDRInputStream inputStream, int position){
    // Appends the other stream's data from position onwards to this stream's list, adding the
    // bytes it had left to _length.
    inputStream.offset(position);
    _length += inputStream.length() - inputStream.offset();
    // Moves the chunk's data start to the seek point, so the bytes before position are not read
    // again.
    inputStream._current.dataStartOffset = inputStream._offsetInChunk;
    isFragmented |=  inputStream._offsetInChunk > 0;
    _list.tail.next = inputStream._current;
    _list.tail = inputStream._list.tail;
    // The other stream keeps no references to the moved chunks, which now belong to this stream's
    // list.
    inputStream._list.head = inputStream._list.tail = inputStream._current = null;
  }

  public java.lang.Object read_Abstract() {
	return read_abstract_interface();
  }

  public String[] _truncatable_ids() {
	return _truncatable_ids;
  }

  public void setCodeBase(RunTime codeBase){
    // Codebases come from the stream config; setting one here always throws INTERNAL.
    throw new INTERNAL();
  }

  public RunTime getCodeBase(){
    return streamConfig().getCodeBase();
  }

  private String defaultCodebase(String repId){
    // Asks the config for the peer's codebase URL for this repository id; used when an IOR or
    // value carries none.
    return streamConfig().getPeerCodeBaseURL(repId);
  }

  public IntMap getNestedIndirectionTable() {
    // Created on first request and kept for the stream's lifetime.
    if (_nestedIndirectionTable == null) _nestedIndirectionTable = new IntMap();
    return _nestedIndirectionTable;
  }

  /**
   * Pads only when the request exceeds _currentAlign. Default mode masks the chunk index: index 13
   * with alignMe 4 skips 3 bytes to 16. Legacy mode measures from _align through _alignOffset. If
   * the index then reaches or passes the chunk end, the overshoot carries into the next chunk:
   * with an end of 100 and an index of 102, reading resumes at the next chunk's start plus 2.
   */
  private void alignForReading(int alignMe){
    if (alignMe > _currentAlign) {
      if (_noBackCompatPadding) {
        int mod = _offsetInChunk & (alignMe -1);
        if (mod > 0) _offsetInChunk += (alignMe - mod);
      }
      else {
        int mod = (_alignOffset + _offsetInChunk) % alignMe;
        if (mod > 0) _offsetInChunk += (alignMe - mod);
      }
    }
    _currentAlign = alignMe;
    if (_offsetInChunk >= _current.dataEndOffset) {
      _offsetInChunk -= _current.dataEndOffset;
      if (_current.next == null){
        throw new MARSHAL("underflow during read from stream");
      }
      _lengthToCurrent += _current.dataEndOffset - _current.dataStartOffset;
      _current = _current.next;
      _alignOffset = _lengthToCurrent - _align - _current.dataStartOffset;
      _offsetInChunk += _current.dataStartOffset;
    }
  }

  /**
   * Same padding rule as alignForReading, but with no chunk switch; alignAndComputeBytesToCopy
   * handles that on each pass.
   */
  private void alignBeforeArrayAccess(int alignMe){
    if (alignMe > _currentAlign) {
      if (_noBackCompatPadding) {
        int mod = _offsetInChunk & (alignMe -1);
        if (mod > 0) _offsetInChunk += (alignMe - mod);
      }
      else {
        int mod = (_alignOffset + _offsetInChunk) % alignMe;
        if (mod > 0) _offsetInChunk += (alignMe - mod);
      }
    }
    _currentAlign = alignMe;
  }

  private int alignAndComputeBytesToCopy(int alignMe, int bytesCount){
    // A used-up chunk is left here, carrying any overshoot, before the pass size is computed.
    if (_offsetInChunk >= _current.dataEndOffset) {
      _offsetInChunk -= _current.dataEndOffset;
      if (_current.next == null){
        throw new MARSHAL("underflow during read from stream");
      }
      _lengthToCurrent += _current.dataEndOffset - _current.dataStartOffset;
      _current = _current.next;
      _alignOffset = _lengthToCurrent - _align - _current.dataStartOffset;
      _offsetInChunk += _current.dataStartOffset;
    }
    int dataSize = _current.dataEndOffset - _offsetInChunk;
    // The bytes left in the chunk are rounded up to a whole number of elements so a pass never
    // ends mid-element, then capped at bytesCount.
    int rem = dataSize % alignMe;
    if (rem > 0) {
      dataSize += alignMe - rem;
    }
    if (bytesCount < dataSize) dataSize = bytesCount;
    return dataSize;
  }

  /**
   * Uses the ORB's own CDR buffer manager when the ORB is this package's ORB and returns one;
   * otherwise uses the shared singleton manager.
   */
  protected BufferManagerInterface getBufferManager(com.mivotro.vbroker.CORBA.ORB orb){
    BufferManagerInterface manager = null;
    try {
      manager = ((ORB)_orb).cdrBufferManager();
    }
    catch (ClassCastException cce) {
    }
    finally {
      if (manager == null) {
        manager = SingletonBufferManager.instance();
      }
    }
    return manager;
  }


  /**
   * Runs first in every constructor: big-endian order, version 258, and padding mode and alignment
   * flag from the global config.
   */
  private void setup(com.mivotro.vbroker.CORBA.ORB orb){
    _orb = orb;
    _tc3xAlignment = ImmutableStreamConfigImpl.gettc3xAlignment();
    _bufferManager = getBufferManager(_orb);
    _byteOrder = false;
    _version = 258;
    _noBackCompatPadding = !ImmutableStreamConfigImpl.getBackCompatPadding();
  }

  /**
   * Clears the TypeCode and value state, then releases this stream's share of the chunk list; the
   * chunks are destroyed only when the last sharer lets go.
   */
  public final void destroy(){
    _destroyed = true;
    if (_anyOptTypeCodes != null) _anyOptTypeCodes.clear();
    _nestedTypeCodes = null;
    _typeCodes = null;
    reset_value_tables();


    if (_list != null) {
      --_list.refCount;
      if (_list.refCount <= 0) {
        CDRBufferChunk chunk = _list.head;
        CDRBufferChunk tmpChunk;
        while(chunk != null) {
                  tmpChunk = chunk.next;
                  chunk.destroy();
          chunk = tmpChunk;
        }

        _list.head = _list.tail = _current = null;
      }
      _list = null;
      _current = null;
    }
  }

  final int align(){
    return _align;
  }

  /**
   * Besides padding, makes room for alignMe bytes. If they don't fit before dataEndOffset, the
   * current chunk is cut at the index, or the overshoot is carried; a chunk is fetched from the
   * buffer manager when none follows, and the position moves on to the next chunk.
   */
  final void align(int alignMe){
    if (alignMe > _currentAlign) {
      if (_noBackCompatPadding) {
        int mod = _offsetInChunk & (alignMe -1);
        if (mod > 0) _offsetInChunk += (alignMe - mod);
      }
      else {
        int mod = (_alignOffset + _offsetInChunk) % alignMe;
        if (mod > 0) _offsetInChunk += (alignMe - mod);
      }
    }
    _currentAlign = alignMe;
    if (_offsetInChunk + alignMe > _current.dataEndOffset) {

      if (_offsetInChunk < _current.dataEndOffset) {
        _current.dataEndOffset = _offsetInChunk;
        _offsetInChunk = 0;
      } else {
        _offsetInChunk -= _current.dataEndOffset;
      }
      if (_current.next == null) {
        _list.tail = _current.next = _bufferManager.getChunk();
      }
      _lengthToCurrent += _current.dataEndOffset;
      _current = _current.next;
      _alignOffset = _lengthToCurrent - _align ;
    }
  }

  protected final void orb(ORB orb){
    _orb = orb;
  }

  public final org.omg.CORBA.ORB orb(){
    return _orb;
  }

  /**
   * Sets a new alignment origin and resets _currentAlign to 1, because earlier guarantees were
   * relative to the old origin. Example in legacy mode: with _align 5 and offset 9, a 4-byte read
   * needs no padding, since (9 - 5) % 4 is 0.
   */
  final void set_align(int align){
    _align = align;
    _currentAlign = 1;
    _alignOffset = _lengthToCurrent - _align - _current.dataStartOffset;
  }

  public final boolean byteOrder(){
    return _byteOrder;
  }

  public final void byteOrder(boolean byteOrder){
    _byteOrder = byteOrder;
  }

  /**
   * Copies the first length bytes from the start of the stream, then seeks back to where reading
   * was.
   */
  private byte[] toByteArray(int length){
    byte[] clone = new byte[length];
    int offset = offset();
    offset(0);
    read_octet_array(clone, 0, clone.length);
    offset(offset);
    return clone;
  }

  public byte[] bytes(){
    // Copies the whole stream, up to length().
    return toByteArray(length());
  }

  public final byte[] toByteArray(){
    // Copies only the bytes before the current position.
    return toByteArray(offset());
  }

  /**
   * Clamps to what remains: with 10 bytes available, skip(25) moves to the end and returns 10.
   */
  public final long skip(long len) throws IOException {
    int maxSkip = available();
    if (len <= maxSkip) {
      offset(offset() + (int)len);
      return len;
    }
    else {
      offset(length());
      return maxSkip;
    }
  }

  /**
   * readlimit is ignored; any earlier position can be revisited because the chunks stay in the
   * list.
   */
  public void mark(int readlimit) {
    markSet = true;
    mark_offset = offset();
  }

  public void reset() throws IOException {
    if (markSet) {
      offset(mark_offset);
    }
    else {
      throw new IOException("no mark set!");
    }
  }

  public boolean markSupported() {
    return true;
  }

  public final int available(){
    int available = length() - offset();
    // A position past length() reports 0 rather than a negative count.
    return available < 0 ? 0 : available;
  }

  /**
   * Prints the position state, the current value chunk and every buffer chunk to standard output,
   * plus the current stack trace.
   */
  public void crash(){
    StringBuffer buffer = new StringBuffer();
    buffer.append(getClass().getName()+"{");
    buffer.append("length()=" + length() + ", _align=" + _align + " offset = " + offset() +
                  " _offsetInChunk = " + _offsetInChunk + " _alignOffset=" +  _alignOffset + " _current_Align=" +
                  _currentAlign + " _lengthToCurrent="+ _lengthToCurrent + " dataoffset=" + _dataOffset +
                  " _current=" + _current.toString() );
    buffer.append("chunk=");
    buffer.append(_currentChunk);
    System.out.println(buffer);
    (new Throwable()).printStackTrace();
    System.out.println("}\n_list={");
    for (CDRBufferChunk chunk = _list.head; chunk != null; chunk = chunk.next) {
      System.out.println(chunk.toString());
    }
    System.out.println("}");
  }

  public String toString(){
      try {
          final StringWriter out = new StringWriter();
          final PrintWriter pw = new PrintWriter(out);
          int remainingLength = length();
          // Dumps at most length() bytes across the chunks; any failure while dumping returns
          // "<error>".
          for (CDRBufferChunk chunk = _list.head;chunk != null && remainingLength > 0;) {
              if (remainingLength < chunk.dataEndOffset) {
                  chunk.dump(pw, remainingLength);
              }
              else {
                  chunk.dump(pw, chunk.dataEndOffset);
              }
              remainingLength -= chunk.dataEndOffset;
              chunk = chunk.next;
          }
          return out.toString();
      }
      catch (Throwable t) {
          return "<error>";
      }
  }

  public int calculatePadding(int startOffset, int align){
    // Padding needed at startOffset relative to the alignment origin: start 10, origin 0 and align
    // 4 leave a remainder of 2, so 2 bytes are needed; a remainder of 0 needs none.
    int pad = (startOffset - align()) % align;
    return pad > 0 ? align - pad : 0;
  }

  public final GiopBufferList list(){
    return _list;
  }

  public short version(){
    return _version;
  }
  public void setVersion(short version){
    _version = version;
  }


  public StreamConfig streamConfig(){
    // Builds the default configuration with stream-level capabilities the first time it is needed,
    // so _config is non-null once this returns.
    if (_config == null) {
      _config = ImmutableStreamConfigImpl.defaultConfiguration();
      ((StreamConfigImpl)_config).setCapabilities(Capabilities.createStreamLevelCapabilities());
      _anyOptCapability = _config.getCapabilities().isEnabled(64);
    }
    return _config;
  }

  public void setStreamConfig(StreamConfig ct) {
    // A null config is allowed; streamConfig() then builds the default on next use.
    if (ct != null) {
       _anyOptCapability = ct.getCapabilities().isEnabled(64);
    }
    else {
        _anyOptCapability = false;
    }
    _config = ct;
  }

  public boolean isAlternativeMappingOn() {
        // Capability 32 is looked up once and cached; later config changes are not seen.
        if (_alternativeMappingBitChecked) {
            return _alternativeMappingBitOn;
        }
        _alternativeMappingBitOn =
                streamConfig().getCapabilities().isEnabled(32);
        _alternativeMappingBitChecked = true;
        return _alternativeMappingBitOn;
  }

  public boolean peerSupportsCapabilities(){
     // Cached after the first call, like the alternative mapping flag.
     if (_capabilitiesSupportChecked) return _peerSupportsCapabilities;
     _peerSupportsCapabilities = streamConfig().peerSupportsCapabilities();
     _capabilitiesSupportChecked = true;
     return _peerSupportsCapabilities;
  }

  public boolean isAtLeastVersion(final short version){
    // Compares the major and minor bytes separately: 258 against 257 gives 0x0100 >= 0x0100 and 2
    // >= 1, so true.
    return (((_version & 0xff00) >= (version & 0xff00)) &&
           ((_version & 0x00ff) >= (version  & 0x00ff)));
  }

  static Class classForName(String className) {
    // Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be used in
    // field initializers and lazy caches.
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * One-shot reader for a single TypeCode; kind holds the kind long just read, and -1 means an
   * indirection to an earlier TypeCode.
   */
  private final static class TypeCodeReader {
        private CDRInputStream stream;
        private TypeCode typeCode;
        private int kind = -1;
        private ArrayList typeCodesStack;
        private boolean isChunked;
        private int indirectionIndex = -1;

        TypeCodeReader(CDRInputStream stream){
            this.stream = stream;
        }

        void init(ArrayList typeCodesStack){
            this.typeCodesStack = typeCodesStack;
        }

        void readKind() {
            kind = stream.read_long();
        }

        TypeCode read(){
            readKind();
            return readtc();
        }

        TypeCode readtc(){
            // With indirection enabled, the optimized variant is used only when enable4796 is at
            // least 1 and the peer does not support capabilities.
            if (stream.streamConfig().typecodeIndirection()) {
                if (stream.streamConfig().enable4796() >= 1 && !stream.peerSupportsCapabilities()) {
                    readWithOptimizedIndirection();
                }
                else{
                    readWithIndirection();
                }
            }
            else {
                readTypeCode(TypeCode.create_tc(kind));
                // Without indirection tables, recursion is found only by matching the new TypeCode
                // against the enclosing stack.
                fixRecursion();
            }
            return typeCode;
        }

        /**
         * type() values 4 through 10 are read inside an encapsulation frame, which switches the
         * alignment origin and byte order and restores them afterwards. Values 6, 9 and 10 are
         * pushed on the stack while their body is read, so that inner references back to them can
         * be recognized.
         */
        private void readTypeCode(TypeCode tc) {
            this.typeCode = tc;
            isChunked = needsEncapsulation();
            if (isChunked) {
                if (stream._encapsulations == null) {
                    stream._encapsulations = new ArrayList();
                }
                startEncapsulation();
            }
            if (mayBeRecursive()) {
                if (typeCodesStack == null) {
                    typeCodesStack = new ArrayList();
                }
                typeCodesStack.add(typeCode);
                typeCode.read(stream, typeCodesStack);
                typeCodesStack.remove(typeCodesStack.size()-1);
            }
            else {
                typeCode.read(stream, typeCodesStack);
            }
            if (isChunked) {
                endEncapsulation();
            }
        }

        /**
         * If a TypeCode equal to the one just read is still on the enclosing stack, the result
         * becomes a RecursiveTypeCode pointing at that stack entry.
         */
        private void fixRecursion(){
            if (typeCodesStack != null) {
                int index = typeCodesStack.indexOf(typeCode);
                if (index >= 0) {
                    try {
                        typeCode =
                                new RecursiveTypeCode(typeCode.id(), (TypeCode)typeCodesStack.get(index));
                    }
                    catch (org.omg.CORBA.TypeCodePackage.BadKind e) {
                        // Should never happen
                    }
                }
            }
        }

        private void readWithOptimizedIndirection(){
          try {
            // The post-increment means the tables are created only on entry at the outermost
            // level.
            if (stream._nesting++ == 0) {
              if (stream._typeCodes == null) {
                stream._typeCodes = new UnGuardedIntMap(TYPECODETABLESIZE);
              }
              if (stream._nestedTypeCodes == null) {
                stream._nestedTypeCodes = new UnGuardedIntMap(TYPECODETABLESIZE);
              }
            }
            if (kind == -1) {
              int offset = stream.offset();
              int idx = stream.read_long();
              // The target is the position of the indirection long plus its value: a long at 40
              // holding -28 points to 12.
              idx += offset;

              // At the outermost level only top-level TypeCodes are valid targets; deeper levels
              // resolve only against the nested table.
              switch (stream._nesting) {
              case 1:
                if ((typeCode = (TypeCode)stream._typeCodes.get(idx)) == null)
                  throw new MARSHAL("Invalid TypeCode offset: " + idx + "/" + (idx - offset));
                break;
        default:
                typeCode = (TypeCode)stream._nestedTypeCodes.get(idx);
                if (typeCode == null) {
                  throw new MARSHAL("Invalid TypeCode offset: " + idx + "/" + (idx - offset));
                }
              }

            // A target still being read on the enclosing stack means the TypeCode refers to
            // itself, so it is wrapped as recursive.
            if (typeCodesStack != null) {
              int index = typeCodesStack.indexOf(typeCode);
              if (index >= 0) {
                try {
                  typeCode =
                  new RecursiveTypeCode(typeCode.id(), typeCode);
                }
                catch (org.omg.CORBA.TypeCodePackage.BadKind e) {
                  // Should never happen
                }
              }
            }
          }
          else {
            typeCode = TypeCode.create_tc(kind);
            if (stream._nesting == 1) {
              // offset() - 4 is the position of the kind long just read, which is where
              // indirections point; outermost entries go in both tables.
              stream._typeCodes.put(stream.offset() - 4, typeCode);
              stream._nestedTypeCodes.put(stream.offset() - 4, typeCode);
            }
            else {
              stream._nestedTypeCodes.put(stream.offset() - 4, typeCode);
            }
            readTypeCode(typeCode);
          }
        }
     finally {
      // When the outermost read ends, only the nested table is cleared; this method never clears
      // _typeCodes.
      if (--stream._nesting == 0 && stream._nestedTypeCodes != null)
        stream._nestedTypeCodes.clear();
      }
   }

   private void readWithIndirection(){
     try {
          if (stream._nesting++ == 0 && stream._typeCodes == null) {
            stream._typeCodes = new UnGuardedIntMap(TYPECODETABLESIZE);
          }
          if (kind == -1) {
            int offset = stream.offset();
            int idx = stream.read_long();
            idx += offset;
            // _config is non-null here because readtc called streamConfig() first. In tc3x
            // alignment mode an unaligned target is rounded up to a multiple of 4, so 13 becomes
            // 16.
            if (stream._config.tc3xAlignment() && idx % 4 != 0){
              int mod = idx & (4 -1);
              idx += mod > 0 ? (4 - mod) : 0;
            }
            if ((typeCode = (TypeCode)stream._typeCodes.get(idx)) == null)
              throw new MARSHAL("Invalid TypeCode offset: " + idx + "/" + (idx - offset));
            if (typeCodesStack != null) {
              int index = typeCodesStack.indexOf(typeCode);
              if (index >= 0) {
                try {
                   typeCode =
                            new RecursiveTypeCode(typeCode.id(), typeCode);
                 }
                 catch (org.omg.CORBA.TypeCodePackage.BadKind e) {
                    // Should never happen
                 }
              }
            }

          }
          else {

            typeCode = TypeCode.create_tc(kind);
            stream._typeCodes.put(stream.offset() - 4, typeCode);
            // While an any sequence is being read, each new entry's offset is recorded so
            // cleanupAnySeq can remove it later.
            if (stream._anyOptimize) {
              if (stream._anyOptTypeCodes == null) {
                stream._anyOptTypeCodes = new java.util.ArrayList(TYPECODETABLESIZE);
              }
              stream._anyOptTypeCodes.add(new java.lang.Integer(stream.offset() - 4));
            }
                    readTypeCode(typeCode);
          }
        }
     finally {
          // Outside an any sequence, the table is cleared when the outermost TypeCode is done, so
          // offsets from one TypeCode never resolve in another.
          if (--stream._nesting == 0 && !stream._anyOptimize) stream._typeCodes.clear();
        }
     }

            private boolean mayBeRecursive(){
                boolean mayBeRecursive = false;
                switch (typeCode.type()) {
                    case 6:
                    case 9:
                    case 10:
                        mayBeRecursive = true;
                }
                return mayBeRecursive;
            }

            private boolean needsEncapsulation(){
                boolean needsEncapsulation = false;
                switch (typeCode.type()) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        needsEncapsulation = true;
                }
                return needsEncapsulation;
            }

            private void startEncapsulation(){
                // The encapsulation length is not needed because the body is read in place; the
                // saved frame keeps the enclosing origin and byte order, and the body's first
                // octet sets its own byte order.
                int length = stream.read_long();
                stream._encapsulations.add(new Chunk(stream.align(), stream.byteOrder()));
                stream.set_align(stream.offset());
                stream.byteOrder(stream.read_boolean());
            }

            private void endEncapsulation(){
                // Frames are popped in reverse order of pushing, so nested encapsulations restore
                // correctly.
                Chunk chunk = (Chunk)stream._encapsulations.remove(stream._encapsulations.size() - 1);
                stream.set_align(chunk._align);
                stream.byteOrder(chunk._byteOrder);
          }
      }

        /**
         * One instance per value read; it holds the tag, repository ids, codebase and chunk depth
         * gathered while walking the value's encoding.
         */
        private final static class ValueTypeReader {
                private CDRInputStream stream;
                private Serializable value;
            private BoxedValueHelper factory;
            private int tag;
            private String baseURL,repIdFirst;
            private String[] repIdArray;
            private boolean isBoxed;
            private boolean isJavaType;
            private ValueFactory valueFactory;
            private boolean isChunked;
            private int offset;
            private long depth;
            private boolean nestedValueInChunk;
            private Class valueClass;

            ValueTypeReader(CDRInputStream stream, String repIdFirst, BoxedValueHelper factory, int tag, Class valueClass){
                this.stream = stream;
                this.repIdFirst = repIdFirst;
                this.factory = factory;
                this.tag = tag;
                isBoxed = this.factory != null;
                // A value nested inside chunked data is chunked as well, so this starts true
                // whenever a chunked value is already open.
                isChunked = (stream._depthCount < 0);
                if (valueClass != null) {
                    isJavaType = !isBoxed && repIdFirst == null;
                }
                else {
                    isJavaType = false;
                }
                this.valueClass = valueClass;

                if (stream._valueObjectTable == null) {
                    stream._valueObjectTable = new UnGuardedIntMap();
                }
                if (this.valueClass != null) {
                    // The value class's loader is used while this value is read; octets() restores
                    // the context loader.
                    stream._loader = this.valueClass.getClassLoader();
                }
            }

            Serializable value(){
                    // Tag 0 from the public entry points means the tag has not been read yet; any
                    // pending chunk boundary is handled first.
                    if (tag == 0){
                end_block();
                        tag = stream.read_long();
                    }
                    // Tag 0 on the stream is a null value, -1 is an indirection, and anything else
                    // must be a value tag followed by an optional codebase, type information and
                    // the state.
                    switch (tag) {
                        case 0:
                        case -1: value_ref(); break;
                        default: value_tag(); codebase_URL(); type_info(); state(); break;
          }
                    return value;
                }

                private void value_ref(){
                    if (tag == -1) indirection();
                    else null_tag();
                }

                private void value_tag(){
                    // Value tags lie from 0x7fffff00 to Integer.MAX_VALUE. offset records where
                    // the tag starts, which is the key later indirections use.
                    if (tag >= 0x7fffff00 && tag <= Integer.MAX_VALUE) {
                        offset = stream.offset() - 4;
                        if ((tag & 0x08) != 0){
                            isChunked = true;
                            // Bit 0x08 marks chunked encoding; depth keeps the level before this
                            // value opens its own, and readEndTag waits for it.
                            depth = stream._depthCount--;
                        }
                    }
                    else {
                        throw new MARSHAL("Invalid value tag ["+tag+"]");
                    }
                }

                private void type_info(){
                    if (stream._typeInfoTable == null) {
                        stream._typeInfoTable = new UnGuardedIntMap();
                    }
                    // Bits 0x06 select the type information: 0 for none, 2 for one repository id,
                    // 6 for a list whose first entry is the most derived type. An "RMI:" id marks
                    // a non-boxed value as a Java type.
                    switch (tag & 0x06) {
                        case 0x00: break;
                        case 0x02: repIdFirst = readString(stream._typeInfoTable);
                                   if (isBoxed) isJavaType = false;
                                   else
                                    if (repIdFirst.startsWith("RMI:"))
                                        isJavaType = true;
                                   break;
                        case 0x06: repIdArray = readSetOfStrings(stream._typeInfoTable);
                                   repIdFirst = repIdArray[0];
                    }
                }

                private void state(){
                    // Chunked state is read as chunks and closed by an end tag.
                    if (!isChunked) octets();
                    else {
                        boolean successful = false;
                        try {
                            value_data();
                            successful = true;
                        }
                        finally {
                            try {
                                end_tag();
                            }
                            catch (SystemException e) {
                                // An end-tag failure is thrown only if the state was read
                                // successfully; otherwise the original failure from value_data
                                // propagates.
                                if (successful) throw e;
                            }
          }
        }
      }

      private void value_data(){
        value_block();
      }

      private void value_block(){
        block_size_tag();
        octets();
      }

      private void  null_tag(){
        value = null;
      }

      private void codebase_URL(){
        if ((tag & 0x01) != 0) {
          if (stream._codebaseURLTable == null) {
            stream._codebaseURLTable = new UnGuardedIntMap(CODEBASETABLESIZE);
          }
          baseURL = readString(stream._codebaseURLTable);
        }
      }

      /**
       * Example: a size long of 24 at offset 100 starts a chunk whose data runs from 104 to 128,
       * saving the old origin in the Chunk. A long outside 1 to 0x7fffff00 is not a size, so the
       * position is rewound.
       */
      private void block_size_tag(){
        int offset = stream.offset();
        int length = stream.read_long_chunk();

        if (length > 0  && length < 0x7fffff00) {
          offset = stream.offset();
          stream._currentChunk = new Chunk(length, offset + length,  stream.align());
          stream.set_align(offset);
        }
        else stream.offset(offset);
      }

      private void end_tag(){
        // A value left inside the current chunk is read before the end tag is looked for.
        if (!end_block() && nestedValueInChunk) {
          int tag = stream.read_long_chunk();
          stream.readValueType(null, null, tag, null);
        }
        readEndTag(depth);
        // If an enclosing chunked value is still open, its data continues in a new chunk whose
        // size comes next.
        if (stream._depthCount < 0) block_size_tag();
      }

      /**
       * The target is the position of the indirection long plus its value. A target not yet in the
       * table is read on demand by seeking there, then the position is restored.
       */
      private void indirection(){
        int offset = stream.offset();
        int indirection = stream.read_long();
        offset += indirection;
        value = (Serializable)stream._valueObjectTable.get(offset);
        if (value == null) {
          // If the target is a Java value whose reading is still in progress, IndirectionException
          // lets the value handler resolve the cycle instead of reading the value again.
          if (stream._javaValueTable != null && stream._javaValueTable.get(offset) != null){
              throw new IndirectionException(offset);
          }
          int target = offset;
          offset = stream.offset();
          stream.offset(target);
          value = stream.read_value();
          stream.offset(offset);
          if (value == null)
            throw new MARSHAL("Missing indirection in stream at offset [" + target + "]");
        }
      }

      private void octets(){
        try {
          if (isJavaType) {
            // The value handler is created once per stream and reused for all Java values.
            if (stream._valueHandler == null) {
              stream._valueHandler = Util.createValueHandler();
              if (stream._valueHandler instanceof ValueHandlerImpl) {
          ((ValueHandlerImpl)stream._valueHandler).visiORB(true);
        }
            }
            if (stream._javaValueTable == null) {
              stream._javaValueTable = new UnGuardedIntMap();
            }
            // Marks this offset as in progress so that indirections back to it, made while the
            // value is read, raise IndirectionException.
            stream._javaValueTable.put(offset, stream._valueHandler);
                    try{
              // The class named by the repository id replaces valueClass unless they already
              // agree; with no id, the id is derived from the class.
              if (repIdFirst != null) {
                String className = RepIdFunctions.fromRepId(repIdFirst);
                if (valueClass == null || !valueClass.getName().equals(className)) {
                  try{
                    valueClass = Util.loadClass(className,baseURL, stream._loader);
                  }catch(ClassNotFoundException ex){
                      valueClass = null;
                  }
                }
              }
              else {
                repIdFirst = stream._valueHandler.getRMIRepositoryID(valueClass);
              }
            }catch(Exception ex){
              throw new MARSHAL("Could not get class for repository id = " + repIdFirst);
            }
            if (valueClass == null) {
              // A class that cannot be loaded is skipped using its FullValueDescription when RTSC
              // is enabled, which leaves value null; otherwise MARSHAL is thrown.
              if (ImmutableStreamConfigImpl.isRTSCEnabled()) {
                if (null == stream._config) {
                   ((ValueHandlerImpl)stream._valueHandler).skipValueUseFVD(stream,offset,null,repIdFirst,
                          ImmutableStreamConfigImpl.defaultConfiguration().getCodeBase());
                } else {
                                  ((ValueHandlerImpl)stream._valueHandler).skipValueUseFVD(stream,offset,valueClass,repIdFirst,
                                      stream._config.getCodeBase());
                      }
              } else {
                throw new MARSHAL("Class Not Found :" + RepIdFunctions.fromRepId(repIdFirst));
              }
            } else if ((idlEntityClass == null
                        ? (idlEntityClass = classForName("org.omg.CORBA.portable.IDLEntity"))
                        : idlEntityClass).isAssignableFrom(valueClass)) {
              try {
                // IDL-generated classes are read through the static read method the ORB finds for
                // the class.
                Method m = ((ORB)stream._orb).get_read_method(valueClass);
                                if (stream._readParams == null) stream._readParams = new Object[] { stream };
                                    value = (Serializable)m.invoke(null, stream._readParams);
              }
              catch (Exception ex) {
                throw new MARSHAL ("Error invoking read on class for repository id = " +
                                                       repIdFirst + "[" + ex.getMessage() + "]");
              }
            }
            else {
              if (null == stream._config)
                value = stream._valueHandler.readValue(stream, offset, valueClass, repIdFirst,
                    ImmutableStreamConfigImpl.defaultConfiguration().getCodeBase());
              else
               value = stream._valueHandler.readValue(stream, offset, valueClass, repIdFirst,
                   stream._config.getCodeBase());
        }
        // The value is no longer in progress once it has been read.
        stream._javaValueTable.remove(offset);
      }

          else if (isBoxed) {
            value = factory.read_value(stream);
          }
          else if (repIdFirst.startsWith("IDL:omg.org/CORBA/WStringValue:")) {
            // WStringValue needs no factory; it is read straight from the stream as a wstring.
            value = stream.read_wstring();
          }
          else {
            if (valueFactory == null) {
                        if (repIdArray != null) valueFactory = stream.getFactory(repIdArray, baseURL, stream._loader);
                        else valueFactory = stream.getFactory(repIdFirst, baseURL, stream._loader);
                    }
            if (valueFactory != null) {
                        // The factory must call read_value(Serializable) before reading anything
                        // else; that call reaches state() through _callbackReader.
                        stream._callbackReader = this;
                        try {
                            value = factoryReadValue(valueFactory);
                            // A callback reader still set here means the factory never called
                            // read_value(Serializable).
                            if (stream._callbackReader != null) {
                                throw new MARSHAL("corrupted callback state");
                            }
                        }
            finally {
                            stream._callbackReader = null;
                        }
            }
            else throw new org.omg.CORBA.MARSHAL("No ValueFactory found for repository ids" +
                                                 "[0] = " + repIdFirst,
                                                 1330446337, CompletionStatus.COMPLETED_MAYBE);
          }


          // Registered at its tag offset so later indirections resolve to this same object.
          stream._valueObjectTable.put(offset, value);
        }
        catch (Throwable ex) {
          // Every failure, including errors, is reported as MARSHAL; the finally block restores
          // the context loader.
          throw new MARSHAL("Error unmarshaling value [" + ex.getMessage() + "]");
        }
        finally {
          stream._loader = stream._contextLoader;
        }
      }

      /**
       * The instance is registered before its state is read, so references back to the value from
       * inside its own state resolve to it.
       */
      Serializable state(Serializable value){
            stream._callbackReader = null;
            stream._valueObjectTable.put(offset, value);
            if (value instanceof CustomValue) {
                ((CustomMarshal)value).unmarshal(stream);
            }
            else {
                ((StreamableValue)value)._read(stream);
            }
            return value;
      }

      private String readString(UnGuardedIntMap stringTable){
        String result;
        int stringLength = stream.read_long();
        int offset;
        // A length of -1 marks an indirection, whose target is the indirection long's position
        // plus its value. A miss in the table is read by seeking to the target, and an unreadable
        // target yields null.
        if (stringLength == -1) {
          offset = stream.offset();
          int indirection = stream.read_long();
          offset += indirection;
          result = (String)stringTable.get(offset);
          if (result == null) {
            int target = offset;
            offset = stream.offset();
            stream.offset(target);
            try {
              result = readString(stringTable);
            }
            catch (Exception ex) {
              result = null;
            }
            stream.offset(offset);
          }
        }
        else {
          offset = stream.offset();
          result = stream.read_string(stringLength);
          // Keyed at offset - 4, the position of the length field, which is where indirections to
          // this string point.
          stringTable.put(offset - 4, result);
        }
        return result;
      }

      private String[] readSetOfStrings(UnGuardedIntMap stringTable){
        String[] result;
        int setLength = stream.read_long();
        int offset;
        // Same indirection scheme as readString, applied to a whole list of ids.
        if (setLength == -1) {
          offset = stream.offset();
          int indirection = stream.read_long();
          offset += indirection;
          result = (String[])stringTable.get(offset);
          if (result == null) {
            int target = offset;
            offset = stream.offset();
            stream.offset(target);
            try {
              result = readSetOfStrings(stringTable);
            }
            catch (Exception ex) {
              result = null;
            }
            stream.offset(offset);
          }
        }
        else {
          offset = stream.offset();
          result = new String[setLength];
          for (int i = 0; i < result.length; i++){
            result[i] = readString(stringTable);
          }
          // The list is cached under its count field's position; the ids inside are cached
          // individually by readString.
          stringTable.put(offset - 4, result);
        }
        return result;
      }

            /**
             * Returns true when the current chunk was closed, or a new chunk started, here. Before
             * the chunk end, a value tag, null or indirection means a nested value follows, so the
             * position is rewound and false is returned; any other long makes the reader skip to
             * the chunk end. At the chunk end, a following chunk size starts the next chunk.
             */
            private boolean end_block(){
                nestedValueInChunk = false;
                if (stream._depthCount < 0 && stream._currentChunk != null){
                    Chunk chunk =  stream._currentChunk;
                    int offset = stream.offset();
                    if (offset < chunk._endOffset) {
                        int tag = stream.read_long();
                        if ((tag >= 0x7fffff00 && tag <= Integer.MAX_VALUE) || tag == -1 || tag == 0) {
                            stream.offset(offset);
                            nestedValueInChunk = true;
                            return false;
                        }
                        else {
                            stream.offset(chunk._endOffset);
                        }
                    }
                    else if (offset == chunk._endOffset) {
                        int length = stream.read_long_chunk();
                        if (length > 0  && length < 0x7fffff00) {
                            stream.offset(offset);
                            stream._currentChunk = null;
                            block_size_tag();
                            return true;
                        }
                        else {
                            stream.offset(offset);
                        }
                    }
                    stream._currentChunk = null;
                    // Once the chunk is finished, the alignment origin saved when it began is
                    // restored.
                    stream.set_align(chunk._align);
                    return true;
                }
                return false;
            }

            /**
             * Reads until the depth returns to this value's level, skipping any chunk whose size
             * appears. An end tag of -1 sets the depth to 0. If an end tag closes outer levels
             * too, for example a nested value at depth -1 meeting -1, the tag is left unread and
             * the depth set to -1, so the enclosing value reads the same tag and finishes.
             */
            private void readEndTag(final long depth){
                while(stream._depthCount < depth) {
                    final int pos = stream.offset();
                    final int len = stream.read_long_chunk();
                    if (len <= 0) {
                        int l = len;
                        if (l == 0) {
                            l = (int)(0x80000000L + stream.read_long_chunk());
                        }
                        stream._depthCount = l + 1;
                        if (stream._depthCount > depth) {
                            stream.offset(pos);
                            stream._depthCount = depth;
                        }
                    }
                    else {
                        stream.offset(stream.offset()+len);
                    }
                }
            }

            /**
             * If calling read_value directly fails with NoSuchMethodError, the factory's own
             * declared read_value(InputStream) is invoked reflectively instead.
             */
            private Serializable factoryReadValue(ValueFactory valueFactory) throws Exception{
            try {
                return valueFactory.read_value(stream);
            }
                catch (java.lang.NoSuchMethodError ex) {
                // fall back to invoking read_value reflectively
                            if (stream._readParams == null) stream._readParams = new Object[] { stream };
               return
                  (Serializable)
                    valueFactory.getClass().
                      getDeclaredMethod("read_value", _readParamTypes).
                        invoke(valueFactory, stream._readParams);
            }
            }
        }

    /**
     * Serves two roles: a value chunk frame (length, end offset, saved origin) and an
     * encapsulation frame (saved origin and byte order).
     */
    private final static class Chunk{
          int _length;
          int _align;
          boolean _byteOrder;
          int _endOffset;

          Chunk(int length, int endOffset, int align){
          _length = length;
          _endOffset = endOffset;
          _align = align;
        }

        Chunk(int align, boolean byteOrder){
          _align = align;
          _byteOrder = byteOrder;
        }
        }
}
