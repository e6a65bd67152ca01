/*
 * Serializes CORBA data into CDR bytes held in a linked list of buffer chunks. Each primitive is
 * padded to its natural alignment relative to a movable base, and writing moves to the next chunk
 * when an element does not fit. Primitive, string and array writers share the cursor fields and
 * the align helpers. Two nested delegates write TypeCodes and value types: they write placeholder
 * lengths, save a State, and later rewind to patch them. Repeated TypeCodes, values, repository
 * IDs and codebase strings are replaced by a -1 marker plus a relative offset, looked up in
 * per-stream tables. The chunk list can be shared with other streams through a reference count
 * that destroy releases.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORHelper;
import com.mivotro.vbroker.typecode.RecursiveTypeCode;
import com.mivotro.vbroker.util.IdentityHashtableOfInts;
import com.mivotro.vbroker.util.UnGuardedHashtableOfInts;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.rmi.CORBA.ValueHandler;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.CustomMarshal;
import org.omg.CORBA.DataOutputStream;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.Principal;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.CustomValue;
import org.omg.CORBA.portable.StreamableValue;

/**
 * A stream used for writing data in CDR format.
 */

public class CDROutputStream extends OutputStream
        implements DataOutputStream, Constants {

    /**
     * ORB used to find object delegates, IDLEntity helper write methods and the buffer manager.
     */
    protected com.mivotro.vbroker.CORBA.ORB _orb;

    /**
     * Starts at -1 and is only stored and returned by the dataOffset accessors here.
     */
    private int _dataOffset = -1;
    /**
     * Depth of nested TypeCode writes. The tables are set up when it goes from 0 to 1 and trimmed
     * when it drops back to 0.
     */
    private int _nesting;
    private static final int TYPECODETABLESIZE = 17;
    /**
     * Maps each TypeCode already written to the 4-aligned offset of its kind long, so later copies
     * can be indirected to it.
     */
    private UnGuardedHashtableOfInts _typeCodes;
    /**
     * Used only by the optimized indirection path: offsets of TypeCodes written inside the current
     * outermost TypeCode.
     */
    private UnGuardedHashtableOfInts _nestedTypeCodes = null;
    /**
     * TypeCodes recorded while any-sequence optimization is on, in write order, so cleanupAnySeq
     * can remove exactly those added after a saved size.
     */
    private ArrayList _anyOptTypeCodes;
    /**
     * Stack of States marking the length placeholders of open TypeCode encapsulations, with the
     * innermost last.
     */
    private ArrayList _encapsulations;
    private boolean _tc3xAlignment;
    /**
     * Index into _current.data where the next byte goes.
     */
    protected int _offsetInChunk;
    /**
     * High-water mark of the logical length. It is raised when offset() moves the cursor
     * backwards, so data past the cursor stays counted.
     */
    protected int _length;
    /**
     * Bytes held by all chunks before _current, so the absolute offset is this plus
     * _offsetInChunk.
     */
    protected int _lengthToCurrent;
    /**
     * Absolute offset that alignment is measured from. It is moved to the start of an
     * encapsulation or value chunk.
     */
    private int _align;
    protected GiopBufferList _list;
    protected CDRBufferChunk _current;
    /**
     * false writes the most significant byte first; true writes the least significant byte first.
     */
    protected boolean _byteOrder;
    protected BufferManagerInterface _bufferManager;
    private boolean _destroyed;
    private Throwable _constructionStackTrace;

    /**
     * Largest alignment already known to hold at the cursor. A request no larger than this needs
     * no padding. It is reset to 1 whenever the cursor or the base moves.
     */
    private int _currentAlign;
    /**
     * Kept equal to _lengthToCurrent - _align, so _alignOffset + _offsetInChunk is the cursor's
     * distance from the alignment base; back-compat padding uses it.
     */
    private int _alignOffset;

    /**
     * Set by mark(); reset() refuses to move unless it is true.
     */
    private boolean markSet;
    private int mark_offset;

    protected StreamConfig _config;
    /**
     * Version with the major number in the high byte and the minor number in the low byte; setup
     * sets it to 0x0102.
     */
    private short _version;

    /**
     * Cache of capability bit 32, filled on the first isAlternativeMappingOn call.
     */
    public boolean _alternativeMappingBitChecked;
    public boolean _alternativeMappingBitOn;

    /**
     * Cache for peerSupportsCapabilities, so the config is queried only once.
     */
    private boolean _capabilitiesSupportChecked = false;
    private boolean _peerSupportsCapabilities = false;
    /**
     * When true, padding is computed from the chunk-relative offset with a bit mask; otherwise it
     * is computed from the distance to _align.
     */
    private boolean _noBackCompatPadding = true;

    /**
     * Snapshot of cursor and alignment base. The delegates take one before writing a placeholder
     * and restore it later to patch the placeholder's value.
     */
    public static final class State {
        CDRBufferChunk _current;
        int _lengthToCurrent;
        int _offsetInChunk;
        int _align;

        protected State() {
        }
    }

    /**
     * Scratch State that holds the current position while a placeholder behind it is patched. Each
     * use saves, patches and restores with no other write in between.
     */
    protected State _mark = new State();

    protected final State getState(State state) {
        // Fills the given State, or a new one when null, with the cursor and base. Only the chunk
        // reference is kept; no bytes are copied.
        if (state == null) {
            state = new State();
        }
        state._current = _current;
        state._lengthToCurrent = _lengthToCurrent;
        state._offsetInChunk = _offsetInChunk;
        state._align = _align;
        return state;
    }

    protected final void setState(State state) {
        // Moves the cursor without touching _length. set_align also resets _currentAlign, so the
        // next write realigns at the restored spot.
        _current = state._current;
        _lengthToCurrent = state._lengthToCurrent;
        _offsetInChunk = state._offsetInChunk;
        _align = state._align;
        set_align(_align); // keep _alignOffset in sync
    }

    //
    // Delegate for writing TypeCodes
    //
    private static final class TypeCodeWriter {

        /**
         * Stream the TypeCode is written to; the writer keeps its tables and nesting depth on it.
         */
        private CDROutputStream stream;

        /**
         * TypeCode converted to this ORB's own class; for recursive ones it is replaced by the
         * delegate.
         */
        private com.mivotro.vbroker.typecode.TypeCode typeCode;
        /**
         * type() as first read, before a recursive TypeCode is swapped for its delegate.
         */
        private int typeID = -1;
        /**
         * Whether the body goes inside a length-prefixed encapsulation.
         */
        private boolean isChunked;

        TypeCodeWriter(CDROutputStream stream) {
            this.stream = stream;
        }

        void init(TypeCode tc) {
            // A null TypeCode or any conversion failure surfaces as MARSHAL; for a failure the
            // cause's message is kept.
            if (tc == null) {
                throw new MARSHAL("Invalid TypeCode [" + tc + "]");
            }

            try {
                typeCode = (tc instanceof com.mivotro.vbroker.typecode.TypeCode
                        ? (com.mivotro.vbroker.typecode.TypeCode) tc
                        : com.mivotro.vbroker.typecode.TypeCode.convertToMivotro(tc));
            } catch (Throwable ex) {
                throw new MARSHAL(ex.getMessage());
            }

            // recursive type codes are written through their delegate
            if ((typeID = typeCode.type()) == 1)
                typeCode = ((RecursiveTypeCode) typeCode).getDelegate();

            // Decided after the delegate swap, so a recursive TypeCode is encapsulated according
            // to its delegate's type.
            isChunked = needsEncapsulation();
        }

        void write() {
            // With indirection disabled in the config, every TypeCode is written in full.
            // Otherwise, enable4796() of 2 or more with a peer lacking capability support selects
            // the two-table scheme.
            if (!stream.streamConfig().typecodeIndirection()) {
                writeTypeCode();
                return;
            }

            if ((stream.streamConfig().enable4796() >= 2)
                    && !stream.peerSupportsCapabilities()) {
                // if capabilities are not enabled we have to use this
                // optimized way of TypeCode write
                writeWithOptimizedIndirection();
            } else
                writeWithIndirection();
        }

        private void writeTypeCode() {
            // Writes the kind as a long, then the body. The body is wrapped in an encapsulation
            // for the types needsEncapsulation lists, and the encapsulation stack is created
            // lazily.
            stream.write_long(typeCode.kind().value());
            if (isChunked) {
                if (stream._encapsulations == null)
                    stream._encapsulations = new ArrayList();
                // Must come before typeCode.write, so nested TypeCodes written by the body land
                // inside this encapsulation and count toward its length.
                startEncapsulation();
                typeCode.write(stream);
                endEncapsulation();
            } else
                typeCode.write(stream);
        }

        private void writeWithOptimizedIndirection() {
            try {
                // Post-increment, so the tables are created only when the outermost call enters.
                // The finally block decrements even on an early return or an exception.
                if (stream._nesting++ == 0) {
                    if (stream._typeCodes == null) {
                        stream._typeCodes = new UnGuardedHashtableOfInts(TYPECODETABLESIZE);
                    }

                    if (stream._nestedTypeCodes == null) {
                        stream._nestedTypeCodes =
                                new UnGuardedHashtableOfInts(TYPECODETABLESIZE);
                    }
                }

                // Only types that mayBeIndirected are looked up or recorded; all others are always
                // written in full.
                if (mayBeIndirected()) {
                    int existing = Integer.MIN_VALUE;
                    // At depth 1 only the stream-wide table is consulted, and the TypeCode is
                    // recorded in both tables. Deeper levels consult only the nested table, so an
                    // inner TypeCode can point back only to TypeCodes of the same outermost
                    // TypeCode.
                    switch (stream._nesting) {
                        case 1:
                            if ((existing = stream._typeCodes.get(typeCode)) != Integer.MIN_VALUE) {
                                // -1 marks an indirection. The next long is the stored offset
                                // minus the position of that long itself, because offset() is read
                                // after the -1. Example: recorded at 16, -1 written at 40..43,
                                // offset 44, so -28 is written.
                                stream.write_long(-1);
                                stream.write_long(existing - stream.offset());
                                return;
                            }
                            // Records where the kind long will land once write_long aligns it.
                            // Example: pos 13 with base 0 gives padding 3, so 16 is stored.
                            int pos = stream.offset();
                            stream._typeCodes.put(
                                    typeCode, pos + stream.calculatePadding(pos, 4));
                            stream._nestedTypeCodes.put(
                                    typeCode, pos + stream.calculatePadding(pos, 4));
                            break;

                        default:
                            if ((existing = stream._nestedTypeCodes.get(typeCode)) != Integer.MIN_VALUE) {
                                stream.write_long(-1);
                                stream.write_long(existing - stream.offset());
                                return;
                            }
                            pos = stream.offset();
                            stream._nestedTypeCodes.put(
                                    typeCode, pos + stream.calculatePadding(pos, 4));
                            break;
                    }
                }

                // Reached when no earlier copy exists; the TypeCode was recorded above before its
                // bytes are written.
                writeTypeCode();
            } finally {
                // Emptying the nested table at the outermost exit stops later, unrelated TypeCodes
                // from pointing into this one; _typeCodes is kept for the whole stream.
                if ((--stream._nesting) == 0) {
                    if (stream._nestedTypeCodes != null) {
                        stream._nestedTypeCodes.clear();
                    }
                }
            }
        }

        private void writeWithIndirection() {
            // Single-table scheme: every eligible TypeCode at any depth is checked against, and
            // recorded in, _typeCodes.
            try {
                if (stream._nesting++ == 0
                        && stream._typeCodes == null) {
                    stream._typeCodes = new UnGuardedHashtableOfInts(TYPECODETABLESIZE);
                }

                if (mayBeIndirected()) {
                    int existing;
                    if ((existing = stream._typeCodes.get(typeCode)) != Integer.MIN_VALUE) {
                        stream.write_long(-1);
                        stream.write_long(existing - stream.offset());
                        return;
                    }

                    int pos = stream.offset();
                    stream._typeCodes.put(
                            typeCode, pos + stream.calculatePadding(pos, 4));

                    // While any-sequence optimization is on, each recorded TypeCode is also listed
                    // so cleanupAnySeq can later remove exactly these entries.
                    if (stream._anySeqOptimize)
                        stream._anyOptTypeCodes.add(typeCode);
                }

                writeTypeCode();
            } finally {
                // The table is emptied after each outermost TypeCode unless any-sequence
                // optimization is on; in that case entries survive across the anys of one
                // sequence.
                if ((--stream._nesting) == 0
                        && !stream._anySeqOptimize)
                    stream._typeCodes.clear();
            }
        }

        private boolean needsEncapsulation() {
            // Lists the same type values as mayBeIndirected; only these get a length-prefixed
            // body.
            switch (typeCode.type()) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    return true;

                default:
                    return false;
            }
        }

        private boolean mayBeIndirected() {
            // Only these type values are recorded for, or replaced by, an indirection.
            switch (typeCode.type()) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    return true;

                default:
                    return false;
            }
        }

        private void startEncapsulation() {
            // The State is saved before the placeholder so endEncapsulation can rewind to it.
            // Calling set_align after the length makes padding inside the body relative to the
            // body's start. The leading boolean carries the byte order.
            stream._encapsulations.add(stream.getState(new State()));
            stream.write_long(0); // we'll add this later
            stream.set_align(stream.offset());
            stream.write_boolean(stream.byteOrder());
        }

        private void endEncapsulation() {
            // Counts the bytes after the placeholder, that is the byte-order flag plus the body.
            // It is computed before set_align restores the outer base.
            int length = stream.offset() - stream.align();
            State state =
                    (State) stream._encapsulations.remove(stream._encapsulations.size() - 1);
            stream.set_align(state._align);
            // Saves the end position in _mark and rewinds to the saved State, so write_long
            // realigns onto the same placeholder. It then patches the placeholder and returns to
            // the end.
            stream.getState(stream._mark);
            stream.setState(state);
            stream.write_long(length);
            stream.setState(stream._mark);
        }
    }

    private final void writeTypeCode(TypeCode tc) {
        // A fresh writer is made per call; all lasting state lives on the stream.
        TypeCodeWriter writer = new TypeCodeWriter(this);
        writer.init(tc);
        writer.write();
    }

    //
    // Delegate for writing values
    //
    private static final class ValueTypeWriter {

        private CDROutputStream stream;

        private java.io.Serializable value;
        /**
         * Non-null only for boxed values, which makes them both boxed and formal.
         */
        private BoxedValueHelper factory;
        /**
         * Expected repository ID from the caller, or null. It is compared with the value's first
         * truncatable ID.
         */
        private String repId;
        /**
         * Expected class, compared by identity with value.getClass().
         */
        private Class valueClass;
        private String baseURL;

        /**
         * Starts at VALUE_TAG_BASE and gains option bits in value_tag.
         */
        private int tag;
        private String[] repIdArray;
        private String repIdFirst;
        private boolean multiRepId;
        private boolean isBoxed;
        private boolean isJavaString;
        private boolean isCustom;
        private boolean isJavaType;
        /**
         * Set only for non-formal values with more than one truncatable ID; such values are forced
         * to be chunked.
         */
        private boolean isTrancatable;
        private boolean isChunked;
        /**
         * When true, and the value is not a Java type or string, no type information is written.
         */
        private boolean isFormalArgument;

        ValueTypeWriter(CDROutputStream stream, java.io.Serializable value, String repId,
                        Class valueClass, BoxedValueHelper factory) {
            this.stream = stream;
            this.value = value;
            this.repId = repId;
            this.valueClass = valueClass;
            this.factory = factory;

            tag = VALUE_TAG_BASE;
            isFormalArgument = isBoxed = (this.factory != null);
            // A negative depth means an enclosing value is chunked, so this one is chunked too.
            isChunked = (this.stream._depthCount < 0);

            // The value table is created lazily and kept until reset_value_tables, so indirections
            // can reach values written by earlier calls on the stream.
            if (this.stream._valueObjectTable == null)
                this.stream._valueObjectTable = new IdentityHashtableOfInts();
        }

        void value() {
            // A null value is a single 0 long; a value seen before becomes -1 plus the relative
            // offset to its tag.
            if (this.value == null)
                null_tag();
            else {
                int pos = Integer.MIN_VALUE;
                if ((pos = stream._valueObjectTable.get(this.value)) != Integer.MIN_VALUE) {
                    indirection_tag();
                    indirection(pos);
                } else {
                    // Closes any open chunk of the enclosing value before this header is written;
                    // value_tag may then open a new chunked scope.
                    end_block();
                    // false means writeReplace substituted another object, which has already been
                    // written in full.
                    if (value_tag()) {
                        codebase_URL();
                        type_info();
                        state();
                    }
                }
            }
        }

        private boolean value_tag() {
            // Java types are values that are neither boxed, custom, strings nor StreamableValue;
            // they go through the RMI value handler.
            isCustom = value instanceof CustomValue;
            isJavaString = value instanceof String;

            if (!isBoxed && !isCustom && !isJavaString &&
                    !(value instanceof StreamableValue)) {
                isJavaType = true;

                if (stream._valueHandler == null) {
                    // The handler is created once per stream and reused.
                    stream._valueHandler = javax.rmi.CORBA.Util.createValueHandler();
                }

                if (!isJavaString) {
                    // When writeReplace returns another object, the original is mapped to where
                    // the replacement's tag will start and the replacement is written instead, so
                    // later references to the original indirect to it.
                    Serializable ss = stream._valueHandler.writeReplace(this.value);
                    if (ss != value) {
                        int pos = stream.offset();
                        stream._valueObjectTable.put(
                                value, pos + stream.calculatePadding(pos, 4));

                        stream.write_value(ss);
                        return false;
                    }
                }

                final Class cls = value.getClass();

                if (isJavaString)
                    repIdFirst = "IDL:omg.org/CORBA/WStringValue:1.0";
                else {
                    repIdFirst = stream._valueHandler.getRMIRepositoryID(cls);
                }

                // The handler's custom-marshal test is applied only at depth 0, outside any
                // chunked value.
                if (stream._depthCount == 0)
                    isCustom = stream._valueHandler.isCustomMarshaled(cls);
                baseURL = javax.rmi.CORBA.Util.getCodebase(cls);
            } else {
                // Non-Java values need an expected repository ID or class; with neither, the
                // formal-argument test has nothing to compare against.
                if (repId == null && valueClass == null)
                    throw new org.omg.CORBA.MARSHAL("Can't determine argument type for value",
                            1330446337,
                            CompletionStatus.COMPLETED_MAYBE);

                if (isJavaString) {
                    if (!isBoxed)
                        repIdFirst = "IDL:omg.org/CORBA/WStringValue:1.0";
                    else
                        repIdFirst = factory.get_id();
                } else {
                    if (!isBoxed) {
                        // Unboxed IDL values take their truncatable IDs. The first ID becomes
                        // repIdFirst, and more than one ID sets multiRepId.
                        this.repIdArray = ((org.omg.CORBA.portable.ValueBase) this.value)._truncatable_ids();

                        if (this.repIdArray != null) {
                            if (this.repIdArray.length > 0) {
                                this.repIdFirst = this.repIdArray[0];
                                if (this.repIdArray.length > 1)
                                    multiRepId = true;
                            }
                        } else
                            this.repIdFirst = null;

                        // The value is formal when its first ID equals the expected ID or its
                        // class matches exactly. Only non-formal values with several IDs are
                        // truncatable.
                        isFormalArgument =
                                (repId != null && repId.equals(repIdFirst) ||
                                        valueClass != null
                                                && valueClass == value.getClass());
                        if (!isFormalArgument)
                            isTrancatable = multiRepId;
                    }
                }
            }

            // Chunking is inherited from an enclosing chunked value, or started for custom or
            // truncatable values. Each chunked value lowers _depthCount by one, and writeEndTag
            // raises it back.
            if (stream._depthCount < 0 || isCustom || isTrancatable) {
                isChunked = true;
                tag |= CHUNKING_ENABLED_BIT;
                stream._depthCount--;
            }

            if (baseURL != null)
                tag |= CODE_BASE_OPTION_BIT;

            // Java types and strings always carry one repository ID. Other values carry none when
            // formal, otherwise an ID list or a single ID. Example: a chunked custom Java type
            // with a codebase gives 0x7fffff00|8|1|2 = 0x7fffff0b.
            if (isJavaType || isJavaString) {
                tag |= TYPE_INFO_REPO_ID;
            } else if (!isFormalArgument) {
                tag |= (multiRepId)
                        ? TYPE_INFO_ID_LIST : TYPE_INFO_SINGLE_REPO_ID;
            }

            // Type information was requested but no ID is available, or a list was requested with
            // no array, so the header cannot be encoded.
            if ((tag & TYPE_INFO_REP_IDS_MASK) != 0
                    && (repIdFirst == null || multiRepId && (repIdArray == null || repIdArray.length == 0)))
                throw new org.omg.CORBA.MARSHAL
                        ("Can't marshal type information for value", 1, CompletionStatus.COMPLETED_MAYBE);

            // Checks that the option bits changed only the low byte of VALUE_TAG_BASE.
            if (tag < 0x7fffff00 || tag > 0x7fffffff)
                throw new org.omg.CORBA.MARSHAL
                        ("Error calculating value tag [" + tag + "]", 1, CompletionStatus.COMPLETED_MAYBE);

            stream.write_long(tag);

            // Records the tag's own start (the offset after the long, minus 4), so indirections to
            // this value point at its tag.
            stream._valueObjectTable.put(value, stream.offset() - 4);

            /* Value_tag = null_tag | indirection_tag | value_header */
            return true;
        }

        private void type_info() {
            // The repository ID table is created lazily and kept until reset_value_tables. No type
            // information is written when neither ID bit is set.
            if (stream._typeInfoTable == null)
                stream._typeInfoTable = new UnGuardedHashtableOfInts();

            switch (tag & TYPE_INFO_REP_IDS_MASK) {
                case TYPE_INFO_SINGLE_REPO_ID:
                    repository_id();
                    break;
                case TYPE_INFO_ID_LIST:
                    rep_ids();
                    break;
                default:
                    break;
            }
        }

        private void state() {
            // An unchunked body follows the header directly; a chunked body gets a size-prefixed
            // chunk and then an end tag.
            if (!isChunked)
                octets();
            else {
                value_data();
                end_tag();
            }
        }

        private void value_data() {
            value_block();
        }

        private void rep_ids() {
            // The list is cut at the formal ID only when _depthCount is -1, i.e. when this value
            // is the only open chunked value.
            writeSetOfStrings(repIdArray, stream._typeInfoTable, stream._depthCount == -1, repId);
        }

        private void repository_id() {
            writeString(repIdFirst, stream._typeInfoTable);
        }

        private void value_block() {
            // Opens a chunk, then writes the body into it.
            block_size_tag();
            octets();
        }

        private void null_tag() {
            // 0 is the null tag.
            stream.write_long(0);
        }

        private void indirection_tag() {
            // -1 is the indirection tag; the relative offset follows.
            stream.write_long(-1);
        }

        private void codebase_URL() {
            // Written only when the codebase bit was set, i.e. when baseURL is non-null. Repeated
            // URLs become indirections through a lazily created table.
            if ((tag & CODE_BASE_OPTION_BIT) != 0) {
                if (stream._codebaseURLTable == null)
                    stream._codebaseURLTable = new UnGuardedHashtableOfInts(CODEBASETABLESIZE);

                writeString(baseURL, stream._codebaseURLTable);
            }
        }

        private void block_size_tag() {
            // Saves the position of the size placeholder in _currentChunkState and rebases
            // alignment at the chunk start, so padding inside the chunk is relative to its data.
            stream._currentChunkState = stream.getState(new State());
            stream.write_long(0);
            stream.set_align(stream.offset());
        }

        private void end_tag() {
            // The current chunk must be closed before the end tag, so the tag sits outside the
            // chunk's counted bytes.
            end_block();

            writeEndTag();
            // If an outer chunked value is still open after the end tag, a new chunk starts for
            // the outer value's remaining data.
            if (stream._depthCount < 0)
                block_size_tag(); // end_tag | block_size_tag vs future_chunk
        }

        private void indirection(int offset) {
            // The offset is the target minus the position of this long. The -1 before it leaves
            // the cursor 4-aligned, so no padding intervenes.
            stream.write_long(offset - stream.offset());
        }

        private void octets() {
            // Writes the body by kind: unboxed strings as wstrings, Java types through a helper or
            // the value handler, boxed values through the factory, custom values through marshal,
            // and the rest through _write.
            if (!isBoxed && isJavaString)
                stream.write_wstring((String) value);
            else if (isJavaType) {
                if (value instanceof org.omg.CORBA.portable.IDLEntity) {
                    Class cls = value.getClass();
                    try {
                        // The ORB supplies a static write(stream, value) method for the IDLEntity
                        // class. _writeParams is reused across calls with slot 1 overwritten, and
                        // any reflection failure becomes MARSHAL.
                        Method meth = ((ORB) stream._orb).get_write_method(cls);

                        if (stream._writeParams == null) {
                            stream._writeParams = new Object[]{stream, value};
                        } else {
                            stream._writeParams[1] = value;
                        }
                        meth.invoke(null, stream._writeParams);
                    } catch (Exception e) {
                        throw new MARSHAL("Error invoking write on class " + cls.getName() +
                                "Helper " + "[" + e.getMessage() + "]");
                    }
                } else {
                    stream._valueHandler.writeValue(stream, value);
                }
            } else if (isBoxed)
                factory.write_value(stream, value);
            else if (isCustom)
                ((CustomMarshal) value).marshal(stream);
            else
                ((StreamableValue) value)._write(stream);
        }

        private void writeString(String s, UnGuardedHashtableOfInts table) {
            int pos = Integer.MIN_VALUE;
            // A string already in the given table becomes an indirection. A new one is recorded at
            // the aligned offset of its length long, then written.
            if ((pos = table.get(s)) != Integer.MIN_VALUE) {
                indirection_tag();
                indirection(pos);
            } else {
                pos = stream.offset();
                table.put(s, pos + stream.calculatePadding(pos, 4));
                stream.write_string(s);
            }
        }

        private void writeSetOfStrings(String[] list, UnGuardedHashtableOfInts table,
                                       boolean trunc, String formal_repid) {
            int pos = Integer.MIN_VALUE;
            // A list already written in full becomes an indirection.
            if ((pos = table.get(list)) != Integer.MIN_VALUE) {
                indirection_tag();
                indirection(pos);
            } else {
                int i = list.length;
                // When truncation applies, only the IDs up to and including the formal one are
                // written. Example: [A, B, C] with formal B gives count 2, then A and B. If the
                // formal ID is absent, the loop ends at the full length.
                if (trunc && formal_repid != null)
                    for (i = 0; i < list.length; i++)
                        if (formal_repid.equals(list[i])) {
                            i++;
                            break;
                        }

                stream.write_long(i);

                // Only complete lists are recorded, so a shortened list is never reused for a
                // later full one.
                if (i == list.length)
                    table.put(list, stream.offset() - 4);

                for (int j = 0; j < i; j++)
                    writeString(list[j], table);
            }
        }

        private boolean end_block() {
            // Acts only while chunking is active and a chunk is open; the size is the bytes since
            // the chunk base. Returns whether a chunk was closed.
            if (stream._depthCount < 0 && stream._currentChunkState != null) {
                int chunk_size = stream.offset() - stream.align();
                State chunk_state = stream._currentChunkState;
                stream._currentChunkState = null;
                stream.set_align(chunk_state._align);
                // An empty chunk is removed by rewinding over its placeholder and lowering _length
                // to that point; otherwise the placeholder is patched through _mark.
                if (chunk_size == 0) {
                    stream.setState(chunk_state);
                    stream._length = stream.offset();
                } else {
                    stream.getState(stream._mark);
                    stream.setState(chunk_state);
                    stream.write_long(chunk_size);
                    stream.setState(stream._mark);
                }
                return true;
            } else
                return false;
        }

        private void writeEndTag() {
            // If nothing was written since the previous end tag, the cursor moves back onto that
            // tag so the new one overwrites it. Example: an inner tag at 100..103 followed at once
            // by the outer end rewinds to 100.
            int pos = stream.offset();

            if (pos == stream._endEndTag) {
                stream.offset(stream._beginEndTag);
            } else
                stream._beginEndTag = pos;

            // _depthCount is a long. Below Integer.MIN_VALUE it is written as a 0 long followed by
            // its distance from Integer.MIN_VALUE; otherwise it is written as its int value, which
            // is negative inside chunked values.
            if (stream._depthCount < Integer.MIN_VALUE) {
                stream.write_long(0);
                stream.write_long(
                        (int) (stream._depthCount - (long) Integer.MIN_VALUE));
            } else
                stream.write_long((int) stream._depthCount);
            // Leaving this chunked value moves the depth back toward 0.
            stream._depthCount++;

            // _length is set to the end of this tag, so bytes of an overwritten tag are no longer
            // counted.
            stream._length = stream._endEndTag = stream.offset();
        }

    }

    private final void writeValueType(java.io.Serializable value, String repId,
                                      Class valueClass, BoxedValueHelper factory) {
        // A fresh writer per value; the tables and depth it relies on live on the stream.
        new ValueTypeWriter(this, value, repId, valueClass, factory)
                .value();
    }

    /**
     * Construct a CDROutputStream without a buffer.
     */
    public CDROutputStream(com.mivotro.vbroker.CORBA.ORB orb) {

        // setup must run first, because it installs the buffer manager that supplies the first
        // chunk.
        setup(orb);
        _list = new GiopBufferList();

        // allocate a buffer and make that chunk the only one in the list *and*
        // current chunk.
        _list.head = _list.tail =
                _current = _bufferManager.getChunk();

        _offsetInChunk = 0;
        _currentAlign = 1;
        // _lengthToCurrent and _align are still 0 here, so _alignOffset starts at 0.
        _alignOffset = _lengthToCurrent - _align;
    }

    /**
     * Construct a CDROutputStream with a buffer.
     */
    CDROutputStream(final com.mivotro.vbroker.CORBA.ORB orb, final byte[] b) {
        throw new org.omg.CORBA.INTERNAL();
    }

    CDROutputStream(final com.mivotro.vbroker.CORBA.ORB orb,
                    final GiopBufferList list, final int length,
                    boolean byteOrder, short version, StreamConfig streamConfig) {
        // Wraps an existing chunk list instead of allocating one.
        setup(orb);

        _list = list;
        // The list is shared. destroy decrements the count and frees the chunks only when the
        // count reaches 0.
        _list.refCount++;
        // The cursor starts at the head chunk at offset 0, while _length holds the given length so
        // length() reports the existing data.
        _current = _list.head;
        _length = length;
        _byteOrder = byteOrder;
        _version = version;

        // Goes through setStreamConfig so the any-optimization capability is cached from the given
        // config.
        setStreamConfig(streamConfig);

        _currentAlign = 1;
        _alignOffset = _lengthToCurrent - _align;
    }

    /**
     * Accessor.
     */
    public int dataOffset() {
        return _dataOffset;
    }

    /**
     * Mutator.
     */
    public void dataOffset(int o) {
        _dataOffset = o;
    }

    public org.omg.CORBA.portable.InputStream create_input_stream() {
        // Records that a reader now exists over these chunks.
        _have_inputstream = true;

        // Moving to length() lands on the chunk holding the last written byte. Setting
        // dataEndOffset there ends that chunk exactly at the data, and the old cursor is then
        // restored.
        int offset = offset();
        offset(length());
        // we don't call align here, because we want to guarantee the current
        // chunk is filled up all the way (in the same way that it will be in
        // an inputstream)
        _current.dataEndOffset = _offsetInChunk;
        offset(offset);
        // The reader is built over the same _list and stream config; no bytes are copied.
        CDRInputStream newStream =
                new CDRInputStream(_orb, _list, length(),
                        _byteOrder, _version, _config);
        // setupAnySeq is also called on the reader when this stream has tracked any-sequence
        // TypeCodes.
        if (_anyOptTypeCodes != null)
            newStream.setupAnySeq();
        return (org.omg.CORBA.portable.InputStream) newStream;
    }

    //////////////////////////////////////////////////////////////////////
    // Primitive Types
    //////////////////////////////////////////////////////////////////////
    public final void write_octet(byte value) {
        // With alignment 1 no padding occurs; align only moves to the next chunk when the current
        // one is full.
        align(1);

        _current.data[_offsetInChunk++] = value;
    }

    public final void write_short(short value) {
        // The byte order decides which half of the value goes first.
        align(2);
        if (!_byteOrder) {
            _current.data[_offsetInChunk++] = (byte) (value >>> 8);
            _current.data[_offsetInChunk++] = (byte) value;
        } else {
            _current.data[_offsetInChunk++] = (byte) value;
            _current.data[_offsetInChunk++] = (byte) (value >>> 8);
        }
    }

    protected void write_long(byte[] buf, int pos, int l) {
        // Writes into an arbitrary buffer in stream byte order without aligning or moving the
        // cursor; pos through pos+3 must lie inside buf.
        if (!_byteOrder) {
            buf[pos] = (byte) (l >>> 24);
            buf[pos + 1] = (byte) (l >>> 16);
            buf[pos + 2] = (byte) (l >>> 8);
            buf[pos + 3] = (byte) l;
        } else {
            buf[pos] = (byte) l;
            buf[pos + 1] = (byte) (l >>> 8);
            buf[pos + 2] = (byte) (l >>> 16);
            buf[pos + 3] = (byte) (l >>> 24);
        }
    }

    public final void write_long(int l) {
        // Aligns to 4, possibly moving to a fresh chunk, so all four bytes land in one chunk.
        align(4);

        if (!_byteOrder) {
            _current.data[_offsetInChunk++] = (byte) (l >>> 24);
            _current.data[_offsetInChunk++] = (byte) (l >>> 16);
            _current.data[_offsetInChunk++] = (byte) (l >>> 8);
            _current.data[_offsetInChunk++] = (byte) l;
        } else {
            _current.data[_offsetInChunk++] = (byte) l;
            _current.data[_offsetInChunk++] = (byte) (l >>> 8);
            _current.data[_offsetInChunk++] = (byte) (l >>> 16);
            _current.data[_offsetInChunk++] = (byte) (l >>> 24);
        }
    }

    public final void write_longlong(long l) {
        // Aligns to 8 so the eight bytes stay together in one chunk.
        align(8);
        if (!_byteOrder) {
            _current.data[_offsetInChunk++] = (byte) (l >>> 56);
            _current.data[_offsetInChunk++] = (byte) (l >>> 48);
            _current.data[_offsetInChunk++] = (byte) (l >>> 40);
            _current.data[_offsetInChunk++] = (byte) (l >>> 32);

            _current.data[_offsetInChunk++] = (byte) (l >>> 24);
            _current.data[_offsetInChunk++] = (byte) (l >>> 16);
            _current.data[_offsetInChunk++] = (byte) (l >>> 8);
            _current.data[_offsetInChunk++] = (byte) l;
        } else {
            _current.data[_offsetInChunk++] = (byte) l;
            _current.data[_offsetInChunk++] = (byte) (l >>> 8);
            _current.data[_offsetInChunk++] = (byte) (l >>> 16);
            _current.data[_offsetInChunk++] = (byte) (l >>> 24);

            _current.data[_offsetInChunk++] = (byte) (l >>> 32);
            _current.data[_offsetInChunk++] = (byte) (l >>> 40);
            _current.data[_offsetInChunk++] = (byte) (l >>> 48);
            _current.data[_offsetInChunk++] = (byte) (l >>> 56);
        }
    }

    public void write_objref(org.omg.CORBA.Object obj) {
        // Same encoding as write_Object.
        write_Object(obj);
    }

    public void write_Object(org.omg.CORBA.Object obj) {
        IOR ior;

        // A null object is sent as NULL_IOR. Local objects have no IOR and are refused; any other
        // object gets its IOR from the ORB's delegate.
        if (obj == null)
            ior = NULL_IOR;
        else if (obj instanceof org.omg.CORBA.LocalObject ||
                obj instanceof org.omg.CORBA.LocalInterface)
            throw new org.omg.CORBA.MARSHAL
                    ("Local object can't be marshaled!",
                            1330446340,
                            CompletionStatus.COMPLETED_NO);
        else
            ior = ((ORB) _orb).getDelegate(obj).ior(obj);

        IORHelper.write(this, ior);
    }

    public void reset_value_tables() {
        // Forgets every value, repository ID and codebase position recorded so far, so later
        // writes cannot indirect to earlier ones. Also drops any open chunk state and resets the
        // depth and end-tag tracking.
        _valueObjectTable = null;
        _typeInfoTable = null;
        _codebaseURLTable = null;
        _currentChunkState = null;
        _depthCount = 0;
        _beginEndTag = _endEndTag = 0;
    }

    public void write_Value(java.io.Serializable value) {
        // Same path as write_value with no expected type.
        write_value(value);
    }

    public void write_value(java.io.Serializable value) {
        // IDLEntity values get an empty, non-null repId, so the expected-type check in value_tag
        // does not reject them when no class is given; other values pass null.
        writeValueType(value, value instanceof org.omg.CORBA.portable.IDLEntity ? "" : null, null, null);
    }

    public void write_value(java.io.Serializable value, String repID) {
        // The repID is the expected type used for the formal-argument test.
        writeValueType(value, repID, null, null);
    }

    public void write_value(java.io.Serializable value, Class clz) {
        // The class is the expected type, compared by identity with the value's class.
        writeValueType(value, null, clz, null);
    }

    public void write_value(java.io.Serializable value, org.omg.CORBA.portable.BoxedValueHelper factory) {
        // Boxed values carry their helper's ID and are written through the helper.
        writeValueType(value, factory.get_id(), null, factory);
    }

    public void write_abstract_interface(java.lang.Object value) {
        // Servants are refused. Objects are written as true plus an object reference; other values
        // as false plus a value with an empty repId. A value that is not serializable, or any
        // failure while writing the value, is reported as BAD_PARAM naming the class.
        if (value instanceof org.omg.PortableServer.Servant) {
            throw new org.omg.CORBA.BAD_PARAM("Parameter cannot be of " +
                    "type Servant");
        }

        if (value instanceof org.omg.CORBA.Object) {
            write_boolean(true);
            write_Object((org.omg.CORBA.Object) value);
            return;
        }

        if (value != null && !(value instanceof java.io.Serializable)) {
            throw new org.omg.CORBA.BAD_PARAM("Cannot write instance of " +
                    value.getClass().getName() +
                    " to stream [Reason: the class is not serializable]");
        }

        try {
            write_boolean(false);
            write_value((java.io.Serializable) value, "");
        } catch (Throwable t) {
            throw new org.omg.CORBA.BAD_PARAM("Cannot write instance of " +
                    value.getClass().getName() +
                    " to stream [Reason:" +
                    t.getMessage() + "]");
        }
    }

    //////////////////////////////////////////////////////////////////////
    // TypeCodes
    //////////////////////////////////////////////////////////////////////
    public void write_TypeCode(TypeCode tc) {
        // Local-interface TypeCodes cannot be marshaled.
        if (tc.kind().value() == com.mivotro.vbroker.typecode.TypeCode._tk_local_interface) {
            throw new MARSHAL("Cannot marshal data of type local interface",
                    1330446340,
                    CompletionStatus.COMPLETED_MAYBE);
        }
        writeTypeCode(tc);
    }

    public void write_any(Any a) {
        // The TypeCode is written first so the receiver can decode the value that follows.
        if (a==null) {
            throw new BAD_PARAM("Null parameter: any");
        }
        write_TypeCode(a.type());
        a.write_value(this);
    }

    public void write_Principal(Principal p) {
        // The name bytes are written as a long length followed by the raw octets.
        if (p == null) {
            throw new org.omg.CORBA.BAD_PARAM("Null parameter");
        }
        byte[] pp = p.name();
        write_long(pp.length);
        write_octet_array(pp, 0, pp.length);
    }

    //////////////////////////////////////////////////////////////////////
    // Primitive Types
    //////////////////////////////////////////////////////////////////////
    public void write_boolean(boolean value) {
        // true is written as 1 and false as 0.
        align(1);
        _current.data[_offsetInChunk++] = (byte) (value ? 1 : 0);
    }

    public void write_char(char value)
    {
        // Only values up to 255 fit into a one-byte char.
        if (value > 255) {
            throw new org.omg.CORBA.DATA_CONVERSION
                    ("char of value " + (int) value +
                            " is not an 8-bit entity",
                            1330446337,
                            CompletionStatus.COMPLETED_NO);
        }
        align(1);
        _current.data[_offsetInChunk++] = (byte) value;
    }

    public void write_wchar(char value)
    {
        // 1. Determine if codeset is legal value
        // 2. If GIOP1.0 or codeset is not supporting UTF16
        //    we MUST write 2 byte value
        // 3. If value is lead/trail surrogate we must throw ex

        if (_version == 0x0102) {
            // At version 0x0102 only the UTF16 codeset is accepted; an unset (0) or any other
            // codeset is refused.
            switch (streamConfig().getTCSW()) {
                case 0: // codeset not set
                    throw new BAD_PARAM("wstring charset not configured.", 1330446359,
                            CompletionStatus.COMPLETED_NO);

                //allow enabled codesets here
                case ImmutableStreamConfigImpl.UTF16:
                    break;

                default:
                    throw new BAD_PARAM("Unsupported wstring charset "
                            + streamConfig().getTCSW(), 1330446359, CompletionStatus.COMPLETED_NO);
            }
        }

        // Surrogate halves are refused at every version.
        if ((value >= 0xD800) && (value <= 0xDFFF)) {
            throw new org.omg.CORBA.DATA_CONVERSION("Cannot encode Unicode character " + value +
                    " as UTF-16 value.", 1330446337, CompletionStatus.COMPLETED_NO);
        }

        // The two byte-order-mark code units are also refused.
        if ((value == '\uFEFF') || (value == '\uFFFE')) {
            throw new org.omg.CORBA.DATA_CONVERSION("Cannot encode Unicode character " + value +
                    " as UTF-16 value (Reserved for BOM encoding).",
                    1330446337,
                    CompletionStatus.COMPLETED_NO);
        }

        // With capability bit 2 at version 0x0102, the char is written as a length octet of 2
        // followed by the high byte, then the low byte, whatever the stream byte order. Otherwise
        // it is written as a short in stream order.
        if (_version == 0x0102
                && streamConfig().getCapabilities().isEnabled(2)) {
            write_octet((byte) 2);
            write_octet((byte) (value >>> 8));
            write_octet((byte) value);
        } else {
            write_short((short) value);
        }
    }

    public void write_ushort(short value) {
        // The unsigned variants write the same bits as their signed counterparts.
        write_short(value);
    }

    public void write_ulong(int value) {
        write_long(value);
    }

    public void write_ulonglong(long value) {
        write_longlong(value);
    }

    public void write_float(float value) {
        // Floats and doubles are written as their IEEE bit patterns through the integer writers.
        write_long(Float.floatToIntBits(value));
    }

    public void write_double(double value) {
        write_longlong(Double.doubleToLongBits(value));
    }

    //////////////////////////////////////////////////////////////////////
    // Strings
    //////////////////////////////////////////////////////////////////////
    public void write_string(String value)
    {
        if (value == null) {
            // A null string is written as length 0 only when the config allows null strings;
            // otherwise it is refused.
            if (streamConfig().enableNullString()) {
                // null is written as an empty length when allowed by configuration
                write_long(0);
                return;
            } else {
                throw new BAD_PARAM();
            }
        }

        byte[] buf = null;
        int len = 0; //bytes written to buffer
        int chunklen;//buffer chunk length
        int bpos; //buffer position
        char ch;

        // 3 possible values for tcsc: (from a configuration parameter)
        // TCSC_ISO8859_1 (ASCII and Latin1)
        // TCSC_UTF_8
        // TCSC_SET_NOT_SET (e.g not configured)
        //   - assume ISO8859_1

        int tcsc = streamConfig().getTCSC();

        // UTF-8 codeset
        if (tcsc == ImmutableStreamConfigImpl.UTF8) {
            try {
                // In UTF-8 the length counts encoded bytes, so non-Latin text yields more bytes
                // than chars.
                buf = value.getBytes("UTF8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            chunklen = len = buf.length;

        } else
            chunklen = len = value.length();

        // The length includes the terminating zero octet: "abc" gives 4, then a, b, c, 0.
        write_long(len + 1);

        bpos = 0;
        len = len * 1;

        // Sets _currentAlign to 1 so the loop below copies byte by byte.
        alignBeforeArrayAccess(1);

        while (len > 0) {
            // Each pass fills what fits in the current chunk; chunklen is this pass's byte count.
            chunklen = alignAndComputeBytesToCopy(1, len);

            // utf8 encoded string
            if (tcsc == ImmutableStreamConfigImpl.UTF8) {
                // The UTF-8 path hands the whole buffer to write_octet_array, which walks chunks
                // itself, so the loop ends after one pass.
                write_octet_array(buf, 0, len);
                buf = null;
                break;
            }


            // latin-1 strings, one byte per character
            for (int i = bpos, end = bpos + chunklen;
                 i < end;) {

                // On the Latin-1 path, embedded NULs and chars above 255 are refused; each char
                // becomes one byte.
                ch = value.charAt(i++);
                if (ch == 0)
                    throw new org.omg.CORBA.BAD_PARAM
                            ("Null values are not " +
                                    "allowed in String !");

                if (ch > 255)
                    throw new org.omg.CORBA.DATA_CONVERSION
                            ("char of value " + (int) ch +
                                    " is not an 8-bit entity",
                                    1330446337,
                                    CompletionStatus.COMPLETED_NO);

                _current.data[_offsetInChunk++] = (byte) ch;
            }

            len -= chunklen;
            // One byte per char, so the char index advances by the byte count.
            bpos += chunklen / 1; //step in original character

        }

        // null terminated ..
        write_octet((byte) 0);
    }

    /**
     * Requires a ContextImpl, which writes itself with the given list.
     */
    public void write_Context(Context ctx, ContextList list) {
        ((ContextImpl) ctx).write(this, list);
    }

    public void write_wstring(String value)
    {
        int len;
        int chunklen;
        int bpos;
        char ch;
        boolean utf16 = false;

        if (value == null) {
            // A null wstring is written as length 0 only when the config allows null strings.
            if (streamConfig().enableNullString()) {
                write_long(0);
                return;
            } else {
                throw new BAD_PARAM();
            }
        }

        //check tcsw (configuration parameter)
        //for setup we can only handle UTF16 directly
        //or ucs-2

        if (_version == 0x0100)
            ;
        // The same codeset rule as write_wchar: at version 0x0102 only UTF16 is accepted.
        if (_version == 0x0102) {
            switch (streamConfig().getTCSW()) {
                case 0: // codeset not set
                    throw new BAD_PARAM("wstring charset not configured.", 1330446359,
                            CompletionStatus.COMPLETED_NO);

                //allow enabled codesets here
                case ImmutableStreamConfigImpl.UTF16:
                    break;

                default:
                    throw new BAD_PARAM("Unsupported wstring charset "
                            + streamConfig().getTCSW(), 1330446359, CompletionStatus.COMPLETED_NO);
            }
        }

        chunklen = len = value.length();

        // With capability 2 at 0x0102, the length is in bytes with no terminator, and chars go
        // high byte first because the byte order is forced to false and restored afterwards.
        // Otherwise the length counts chars plus one, and a zero wchar ends the string. Example:
        // "hi" gives 4, 00 68 00 69 in the first case.
        boolean savedByteOrder = _byteOrder;
        if (_version == 0x0102 &&
                streamConfig().getCapabilities().isEnabled(2)) {
            utf16 = true;
            write_long(len * 2);
            _byteOrder = false;
        } else {
            write_long(len + 1);
        }

        bpos = 0;
        // len becomes a byte count, two per char.
        len = len * 2;

        alignBeforeArrayAccess(2);

        while (len > 0) {
            // Copies whole chars only; each pass moves to a new chunk first if needed.
            chunklen = alignAndComputeBytesToCopy(2, len);

            // ucs-2/utf16 encoded strings
            for (int i = bpos, end = bpos + chunklen / 2;
                 i < end;) {
                ch = value.charAt(i++);
                // Surrogates are refused only in the UTF-16 mode; in the other mode each char is
                // written as given.
                if (utf16 && (ch >= 0xD800) && (ch <= 0xDFFF)) {
                    throw new org.omg.CORBA.DATA_CONVERSION
                            ("Cannot encode Unicode character " + ch
                                    + " as UTF-16 value.",
                                    1330446337,
                                    CompletionStatus.COMPLETED_NO);
                }

                if (!_byteOrder) {
                    _current.data[_offsetInChunk++] = (byte) (ch >>> 8);
                    _current.data[_offsetInChunk++] = (byte) ch;
                } else {
                    _current.data[_offsetInChunk++] = (byte) ch;
                    _current.data[_offsetInChunk++] = (byte) (ch >>> 8);
                }
            }

            len -= chunklen;
            // Two bytes per char, so the char index advances by half the byte count.
            bpos += chunklen / 2; //step in original character
        }

        // In UTF-16 mode the saved byte order is restored; otherwise the terminator is written
        // through write_wchar.
        if (utf16)
            _byteOrder = savedByteOrder;
        else
            write_wchar((char) 0);
    }


    public void write_octet_array(byte[] b, int offset, int length)
    {
        // Rejects a null array or a range that runs past the array end; a zero or negative length
        // writes nothing.
        if ((b == null) || (b.length - offset < length))
            throw new org.omg.CORBA.BAD_PARAM();

        if (length < 1)
            return;

        int len = length * 1;
        int chunklen;

        alignBeforeArrayAccess(1);

        while (len > 0) {
            chunklen = alignAndComputeBytesToCopy(1, len);

            // chunklen never exceeds the bytes left in _current, so the copy stays inside the
            // chunk.
            System.arraycopy(b, offset, _current.data, _offsetInChunk, chunklen);
            _offsetInChunk += chunklen;

            len -= chunklen;
            offset += chunklen / 1; //step in original character
        }

    }

    //////////////////////////////////////////////////////////////////////
    // Arrays
    //////////////////////////////////////////////////////////////////////

    //
    // A helper method for a few primitive arrays.
    //
    private void write_array(int type, int offset,
                             int length, boolean[] a0,
                             char[] a1, short[] a2,
                             int[] a3, float[] a4,
                             long[] a5, double[] a6)
    {
        // type selects the array: 1 boolean, 2 char, 3 short, 4 int, 5 float, 6 long, 7 double.
        // Only that array is used, and its element width is also its alignment.
        boolean[] b0 = null;
        char[] b1 = null;
        short[] b2 = null;
        int[] b3 = null;
        float[] b4 = null;
        long[] b5 = null;
        double[] b6 = null;
        long parm;

        int alignType = 1;
        int len;
        int chunklen;
        int bpos;

        switch (type) {
            case 1:
                b0 = a0;
                if ((b0 == null) || (b0.length - offset < length))
                    throw new org.omg.CORBA.BAD_PARAM();
                alignType = 1;
                break;

            case 2:
                b1 = a1;
                if ((b1 == null) || (b1.length - offset < length))
                    throw new org.omg.CORBA.BAD_PARAM();
                alignType = 1;
                break;

            case 3:
                b2 = a2;
                if ((b2 == null) || (b2.length - offset < length))
                    throw new org.omg.CORBA.BAD_PARAM();
                alignType = 2;
                break;

            case 4:
                b3 = a3;
                if ((b3 == null) || (b3.length - offset < length))
                    throw new org.omg.CORBA.BAD_PARAM();
                alignType = 4;
                break;

            case 5:
                b4 = a4;
                if ((b4 == null) || (b4.length - offset < length))
                    throw new org.omg.CORBA.BAD_PARAM();
                alignType = 4;
                break;

            case 6:
                b5 = a5;
                if ((b5 == null) || (b5.length - offset < length))
                    throw new org.omg.CORBA.BAD_PARAM();
                alignType = 8;
                break;

            case 7:
                b6 = a6;
                if ((b6 == null) || (b6.length - offset < length))
                    throw new org.omg.CORBA.BAD_PARAM();
                alignType = 8;
                break;
            default:
                throw new IllegalStateException("Invalid mode: " + type);
        }

        // Validation runs first, so a null array is refused even when length is 0.
        if (length < 1)
            return;

        // Converts to bytes, e.g. 3 ints give 12. The array is aligned once, then copied chunk by
        // chunk in whole elements.
        chunklen = len = length * alignType;
        bpos = offset;

        alignBeforeArrayAccess(alignType);

        while (len > 0) {
            // Example: 12 bytes of ints with 10 free gives 8 on this pass; the next chunk takes
            // the last 4.
            chunklen = alignAndComputeBytesToCopy(alignType, len);

            for (int i = bpos, end = bpos + chunklen / alignType;
                 i < end;
                 i++) {
                switch (type) {
                    case 1:
                        // bytes in buffer are exactly same as on the
                        // wire
                        _current.data[_offsetInChunk++] = (byte) (b0[i] ? 1 : 0);
                        break;

                    case 2:
                        // Chars above 255 are refused.
                        if (b1[i] > 255)
                            throw new org.omg.CORBA.DATA_CONVERSION
                                    ("char " + (int) b1[i] +
                                            " is not an 8-bit character", 1330446337,
                                            CompletionStatus.COMPLETED_NO);

                        _current.data[_offsetInChunk++] = (byte) b1[i];
                        break;

                    case 3:
                        if (!_byteOrder) {
                            _current.data[_offsetInChunk++] = (byte) (b2[i] >>> 8);
                            _current.data[_offsetInChunk++] = (byte) b2[i];
                        } else {
                            _current.data[_offsetInChunk++] = (byte) b2[i];
                            _current.data[_offsetInChunk++] = (byte) (b2[i] >>> 8);
                        }
                        break;

                    case 4:
                    case 5:
                        // Ints and float bit patterns share the 4-byte path; widening to long
                        // keeps the low 32 bits that the shifts read.
                        parm = (type == 4 ? b3[i] : Float.floatToIntBits(b4[i]));
                        if (!_byteOrder) {
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 24);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 16);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 8);
                            _current.data[_offsetInChunk++] = (byte) parm;
                        } else {
                            _current.data[_offsetInChunk++] = (byte) parm;
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 8);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 16);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 24);
                        }
                        break;

                    case 6:
                    case 7:
                        // Longs and double bit patterns share the 8-byte path.
                        parm = (type == 6 ? b5[i] : Double.doubleToLongBits(b6[i]));

                        if (!_byteOrder) {
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 56);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 48);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 40);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 32);

                            _current.data[_offsetInChunk++] = (byte) (parm >>> 24);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 16);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 8);
                            _current.data[_offsetInChunk++] = (byte) parm;
                        } else {
                            _current.data[_offsetInChunk++] = (byte) parm;
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 8);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 16);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 24);

                            _current.data[_offsetInChunk++] = (byte) (parm >>> 32);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 40);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 48);
                            _current.data[_offsetInChunk++] = (byte) (parm >>> 56);
                        }
                        break;

                    default:
                        throw new IllegalStateException("Invalid mode: " + type);
                }
            }

            len -= chunklen;
            // Advances by whole elements: bytes written divided by element width.
            bpos += chunklen / alignType; //step in original character

        }
    }

    
    public void write_boolean_array(boolean[] b, int offset, int length)
    {
        // Each boolean becomes one octet, 1 or 0.
        write_array(1, offset, length, b, null, null, null, null, null, null);
    }

    
    public void write_char_array(char[] b, int offset, int length)
    {
        // Each char must fit one octet.
        write_array(2, offset, length, null, b, null, null, null, null, null);
    }

    public void write_wchar_array(char[] b, int offset, int length)
    {
        // Each char goes through write_wchar, so each gets its own checks and, in the capability-2
        // mode, its own length octet.
        for (int i = offset; i < offset + length; i++) {
            write_wchar(b[i]);
        }
    }
    
    public void write_short_array(short[] b, int offset, int length)
    {
        write_array(3, offset, length, null, null, b, null, null, null, null);
    }

    public void write_ushort_array(short[] b, int offset, int length)
    {
        // Same bits as signed shorts.
        write_short_array(b, offset, length);
    }

    public void write_long_array(int[] b, int offset, int length)
    {
        write_array(4, offset, length, null, null, null, b, null, null, null);
    }

    
    public void write_ulong_array(int[] b, int offset, int length)
    {
        // Same bits as signed longs.
        write_long_array(b, offset, length);
    }

    
    public void write_longlong_array(long[] b, int offset, int length)
    {
        write_array(6, offset, length, null, null, null, null, null, b, null);
    }

    
    public void write_ulonglong_array(long[] b, int offset, int length)
    {
        // Same bits as signed long longs.
        write_longlong_array(b, offset, length);
    }

    
    public void write_float_array(float[] b, int offset, int length)
    {
        write_array(5, offset, length, null, null, null, null, b, null, null);
    }

    
    public void write_double_array(double[] b, int offset, int length)
    {
        write_array(7, offset, length, null, null, null, null, null, null, b);
    }

    public void write_any_array(Any[] b, int offset, int length) {
        // Without capability 64 the anys are written one by one with the normal TypeCode
        // indirection.
        int base = 0;

        // capability 64: optimized TypeCodes for sequences of any
        if (streamConfig().getCapabilities().isEnabled(64)) {
            // base is the number of tracked TypeCodes before this sequence. Afterwards only those
            // added since are removed from _typeCodes, and optimization is switched off again.
            base = setupAnySeq();
            for (int i = offset; i < offset + length; i++) {
                write_any(b[i]);
            }
            cleanupAnySeq(base, false);
        } else {
            for (int i = offset; i < offset + length; i++) {
                write_any(b[i]);
            }
        }
    }

    int setupAnySeq() {
        // Without capability 64 this only reports the current tracked count. With it, optimization
        // is turned on and the list is created if needed. The returned size is the base for
        // cleanupAnySeq.
        if (!streamConfig().getCapabilities().isEnabled(64)) {
            if (_anyOptTypeCodes != null) {
                return _anyOptTypeCodes.size();
            } else {
                return 0;
            }
        }
        _anySeqOptimize = true;
        if (_anyOptTypeCodes == null) {
            _anyOptTypeCodes = new ArrayList(TYPECODETABLESIZE);
        }
        return _anyOptTypeCodes.size();
    }

    void cleanupAnySeq(int base, boolean anySeqOptSaved) {
        // TCO saves for any are taken out.
        if (_anyOptCapability && _anyOptTypeCodes != null) {
            int typeSize = _anyOptTypeCodes.size();
            for (int i = typeSize; i > base; i--) {
                _typeCodes.remove(_anyOptTypeCodes.remove(i - 1));
            }
            _anySeqOptimize = anySeqOptSaved;
        }
    }

    boolean getAnySeqOptimization() {
        // Reports whether TypeCode entries are currently being kept across anys.
        return _anySeqOptimize;
    }

    //////////////////////////////////////////////////////////////////////
    // java.io.OutputStream
    //////////////////////////////////////////////////////////////////////
    /**
     * Does nothing.
     */
    public void close() throws IOException {
    }

    /**
     * Does nothing.
     */
    public void flush() throws IOException {
    }

    /**
     * Writes a byte. Only the least significant 8 bits are written.
     */
    public void write(int b) throws IOException {
        // Only the low 8 bits are kept.
        write_octet((byte) b);
    }

    /**
     * Writes bytes.
     */
    public void write(byte[] b) throws IOException {
        // Writes the whole array through the ranged overload.
        write(b, 0, b.length);
    }

    /**
     * Writes bytes. Offset is the offset in b that determines where the
     * bytes to write begins. Length is the maximum number of bytes to
     * write.
     */
    public void write(byte[] b, int offset, int length)
            throws IOException {
        // Goes through write_octet_array, so its range checks apply.
        write_octet_array(b, offset, length);
    }

    //////////////////////////////////////////////////////////////////////
    // Meat and Potatoes
    //////////////////////////////////////////////////////////////////////
    public int length() {
        // The larger of the cursor position and the high-water mark, so moving back with offset()
        // does not shrink it.
        int l = _lengthToCurrent + _offsetInChunk;
        return (l > _length) ? l : _length;
    }

    public final void offset(int newOffset) {
        // Before moving back, the current length is saved in _length so the data beyond stays
        // counted.
        if (newOffset < _lengthToCurrent + _offsetInChunk) {
            final int len = length();
            if (len > _length)
                _length = len;
        }

        // A target before the current chunk restarts the walk from the head.
        if (newOffset < _lengthToCurrent) {
            _current = _list.head;
            _lengthToCurrent = _offsetInChunk = 0;
        }

        // Walks forward, appending chunks from the buffer manager when the target lies past the
        // last one. A target exactly at a chunk end lands at offset 0 of the next chunk.
        while (newOffset >= _lengthToCurrent + _current.dataEndOffset) {
            if (_current.next == null)
                _list.tail = _current.next =
                        _bufferManager.getChunk();
            _lengthToCurrent += _current.dataEndOffset;
            _current = _current.next;
            _alignOffset = _lengthToCurrent - _align;
        }

        _offsetInChunk = newOffset - _lengthToCurrent;

        // The alignment at the new position is unknown, so the next write realigns.
        _currentAlign = 1;
        _alignOffset = _lengthToCurrent - _align;

    }

    public final int offset() {
        // The absolute position is the sum of all earlier chunks plus the index in the current
        // one.
        return _lengthToCurrent + _offsetInChunk;
    }

    private static void fixChunk(CDRBufferChunk chunk) {
        // Moves the live bytes to the front. Example: start 100, end 400 moves 300 bytes to 0 and
        // sets end to 300.
        int newLength = chunk.dataEndOffset - chunk.dataStartOffset;
        System.arraycopy(chunk.data, chunk.dataStartOffset, chunk.data, 0, newLength);
        chunk.dataEndOffset -= chunk.dataStartOffset;
        chunk.dataStartOffset = 0;
    }

    public final void copyAndDestroy(CDRInputStream inputStream, int offset) {
        // Appends the input stream's bytes from offset to its end after this stream's current
        // chunk, by relinking chunks rather than copying; the input's list is emptied.
        inputStream.offset(offset);

        // The new length adds the bytes left in the input beyond offset.
        _length = length() + inputStream.length() - inputStream.offset();

        // The input's current chunk is shifted so its remaining data starts at index 0.
        if (inputStream._offsetInChunk != 0) {
            inputStream._current.dataStartOffset = inputStream._offsetInChunk;
            fixChunk(inputStream._current);
        }

        // A fragmented input may have later chunks with a nonzero start; those are shifted as
        // well.
        if (inputStream.isFragmented) {
            CDRBufferChunk chunk = inputStream._current;
            while (chunk != null) {
                if (chunk.dataStartOffset > 0)
                    fixChunk(chunk);
                chunk = chunk.next;
            }
        }

        _current.next = _list.tail.next = inputStream._current;
        _list.tail = inputStream._list.tail;

        inputStream._list.tail = inputStream._list.head = inputStream._current = null;

        // Ends this stream's current chunk at the write position, so the spliced data follows
        // right after it.
        _current.dataEndOffset = _offsetInChunk;
    }

    public final void copyAndDestroy(CDROutputStream outputStream, int offset) {
        // Same splice for an output stream's chunks from offset onward; that stream's list is
        // emptied afterwards.
        outputStream.offset(offset);

        _length = length() + outputStream.length() - outputStream.offset();

        outputStream._current.dataStartOffset = outputStream._offsetInChunk;

        if (outputStream._offsetInChunk != 0) {
            outputStream._current.dataStartOffset = outputStream._offsetInChunk;
            fixChunk(outputStream._current);
        }

        _list.tail.next = outputStream._current;
        _list.tail = outputStream._list.tail;

        outputStream._list.tail = outputStream._list.head = outputStream._current = null;

        _current.dataEndOffset = _offsetInChunk;
    }


    // IDL to Java mapping for Value
    private static final String[] _truncatable_ids = {
            "IDL:omg.org/CORBA/DataOutputStream:1.0"};

    public String[] _truncatable_ids() {
        // Returns the shared static array of repository IDs for DataOutputStream.
        return _truncatable_ids;
    }

    //
    // Special methods for Java and pure CORBA/Java
    //
    public void write_Abstract(java.lang.Object a) {
        // Same encoding as write_abstract_interface.
        write_abstract_interface(a);
    }

    /**
     * Set when create_input_stream hands out a reader over these chunks.
     */
    private boolean _have_inputstream;

    private void corrupted() {
        System.out.println("Output stream write after input stream created!");
        new Throwable().printStackTrace();
        _have_inputstream = false;
    }

    /**
     * True while a sequence of anys keeps TypeCode entries alive between anys.
     */
    private boolean _anySeqOptimize;
    /**
     * Capability 64 as cached from the config; it gates cleanupAnySeq.
     */
    private boolean _anyOptCapability;

    private void alignBeforeArrayAccess(int n) {
        // Pads like align but never switches chunks, leaving that to alignAndComputeBytesToCopy,
        // so an array can start in one chunk and continue in the next. n is 1, 2, 4 or 8 here, so
        // the mask gives the remainder.
        if (n > _currentAlign) {
            if (_noBackCompatPadding) {
                final int incr_n = _offsetInChunk & (n - 1);
                if (incr_n > 0) {
                    _offsetInChunk += n - incr_n;
                }
            } else {
                final int incr_n = (_alignOffset + _offsetInChunk) % n;
                if (incr_n > 0) {
                    _offsetInChunk += n - incr_n;
                }
            }
        }
        _currentAlign = n;
    }

    // bytesToCopy will always be > 0
    private int alignAndComputeBytesToCopy(int bytesPerElement, int bytesToCopy) {
        // If an element does not fit and the cursor is still inside the chunk, the chunk is cut at
        // the cursor and writing resumes at 0 of the next. If padding already pushed the cursor
        // past the end, the overflow carries into the next chunk. Offsets stay continuous because
        // _lengthToCurrent grows by the cut length.
        if (_offsetInChunk + bytesPerElement > _current.dataEndOffset) {
            if (_offsetInChunk < _current.dataEndOffset) {
                _current.dataEndOffset = _offsetInChunk;
                _offsetInChunk = 0;
            } else {
                _offsetInChunk -= _current.dataEndOffset;
            }
            if (_current.next == null) {
                _list.tail = _current.next =
                        _bufferManager.getChunk();
            }
            _lengthToCurrent += _current.dataEndOffset;
            _current = _current.next;
            _alignOffset = _lengthToCurrent - _align;
        }

        final int bytesAvail = _current.dataEndOffset - _offsetInChunk;

        // Returns everything when it fits; otherwise the available bytes rounded down to whole
        // elements, e.g. 10 free with 4-byte elements gives 8.
        return ((bytesToCopy <= bytesAvail) ?
                bytesToCopy : (bytesAvail - bytesAvail % bytesPerElement));
    }


    protected BufferManagerInterface getBufferManager(com.mivotro.vbroker.CORBA.ORB orb) {
        // Default behavior ... use BufferManager face
        // on ORB itself
        //
        BufferManagerInterface result = null;
        // Reads the _orb field rather than the parameter, so setup must assign _orb first. A cast
        // failure or a null result falls back to the singleton manager.
        try {
            result = ((ORB) _orb).cdrBufferManager();
        } catch (ClassCastException e) {
        } finally {
            //
            // In case of ClassCastException, result will still be null
            // it will be set to default buffer manager in next line
            //
            if (result == null)
                result = SingletonBufferManager.instance();
        }
        return result;
    }

    //
    // setup
    //
    private final void setup(com.mivotro.vbroker.CORBA.ORB orb) {
        // Every stream starts with the most significant byte first and version 0x0102; the padding
        // mode comes from the global config.
        this._orb = orb;
        this._tc3xAlignment = ImmutableStreamConfigImpl.gettc3xAlignment();
        this._bufferManager = getBufferManager(this._orb);
        this._byteOrder = false;
        this._version = 0x0102;
        _noBackCompatPadding = !ImmutableStreamConfigImpl.getBackCompatPadding();
    }

    //
    // destroy
    //
    public final void destroy() {
        // Drops all tables and value state. The chunk list is released only when no other stream
        // still counts it; then each chunk is destroyed in turn, with next read before destroy.
        _destroyed = true;
        if (_anyOptTypeCodes != null)
            _anyOptTypeCodes.clear();
        _nestedTypeCodes = null;
        _typeCodes = null;
        reset_value_tables();
        if (_list != null) {
            _list.refCount--;
            if (_list.refCount <= 0) {
                CDRBufferChunk current = _list.head;
                while (current != null) {
                    CDRBufferChunk tempChunk = current.next;
                    current.destroy();
                    current = tempChunk;
                }
                _list.head = _list.tail = _current = null;
            }
            _list = null;
            _current = null;
        }
    }

    final int align() {
        // Absolute offset of the current alignment base.
        return _align;
    }

    //
    // align
    //
    final void align(final int alignment) {
        // Pads only when the request exceeds _currentAlign. Mask mode pads within the chunk;
        // back-compat mode pads the distance from _align. Example in mask mode: offset 1021,
        // alignment 4, 1021 & 3 = 1, so 3 bytes of padding reach 1024.
        if (alignment > _currentAlign) {
            if (_noBackCompatPadding) {
                final int incr = _offsetInChunk & (alignment - 1);
                if (incr > 0) {
                    _offsetInChunk += alignment - incr;
                }
            } else {
                final int incr = (_alignOffset + _offsetInChunk) % alignment;
                if (incr > 0) {
                    _offsetInChunk += alignment - incr;
                }
            }
        }
        _currentAlign = alignment;

        // Makes sure the element fits. Example: in back-compat mode with _alignOffset 2, offset
        // 1022 is aligned for 4, but 1026 exceeds a 1024-byte chunk. The chunk is cut at 1022, and
        // the long starts at 0 of the next chunk, which is still 4-aligned relative to _align.
        if (_offsetInChunk + alignment > _current.dataEndOffset) {
            if (_offsetInChunk < _current.dataEndOffset) {
                _current.dataEndOffset = _offsetInChunk;
                _offsetInChunk = 0;
            } else {
                _offsetInChunk -= _current.dataEndOffset;
            }
            if (_current.next == null) {
                _list.tail = _current.next =
                        _bufferManager.getChunk();
            }
            _lengthToCurrent += _current.dataEndOffset;
            _current = _current.next;
            _alignOffset = _lengthToCurrent - _align;
        }
    }

    protected final void orb(ORB orb) {
        // Replaces the ORB used by later writes.
        _orb = orb;
    }

    public final org.omg.CORBA.ORB orb() {
        // Returns the ORB given at construction or set later.
        return _orb;
    }

    //
    // set_align()
    //
    final void set_align(int v) {
        // Rebases alignment at the absolute offset v and forces the next write to realign.
        _align = v;
        _currentAlign = 1;
        _alignOffset = _lengthToCurrent - _align;
    }

    public final boolean byteOrder() {
        return _byteOrder;
    }

    public final void byteOrder(boolean b) {
        // Affects only later writes; bytes already written keep their order.
        _byteOrder = b;
    }

    /**
     * private helper method
     */
    private void read_octet_array(byte[] into, int pos, int len) {
        // Copies len bytes from the cursor, moving past chunk ends and honoring each chunk's
        // dataStartOffset. It changes the cursor, so callers must restore it.
        int inLen;
        int a;
        int n;

        n = (len * 1);
        alignBeforeArrayAccess(1);
        while (n > 0) {
            if (_offsetInChunk >= _current.dataEndOffset) {
                _offsetInChunk -= _current.dataEndOffset;
                _lengthToCurrent += _current.dataEndOffset - _current.dataStartOffset;
                _current = _current.next;
                _alignOffset = _lengthToCurrent - _align - _current.dataStartOffset;
                _offsetInChunk += _current.dataStartOffset;
            }
            inLen = _current.dataEndOffset - _offsetInChunk;
            if ((a = (inLen % 1)) > 0)
                inLen += (1 - a);
            if (n < inLen) inLen = n;
            System.arraycopy(_current.data, _offsetInChunk, into, pos, inLen);
            _offsetInChunk += inLen;
            n -= inLen;
            pos += (inLen / 1); //step in original character
        }
    }

    /**
     * private helper method
     */
    private byte[] toByteArray(int len) {
        // Copies from offset 0 and then restores the cursor.
        byte[] retVal = new byte[len];
        int save = offset();
        offset(0);
        read_octet_array(retVal, 0, len);
        offset(save);
        return retVal;
    }

    /**
     * retrieves CDR representation of the stream's contents
     * as byte array. May be used for request/reply transmission
     */
    public byte[] bytes() {
        // Copies the full logical length, including bytes beyond a cursor that was moved back.
        return toByteArray(length());
    }

    /**
     * retrieves CDR representation of the stream's contents
     * as byte array. May be used for request/reply transmission
     */
    public final byte[] toByteArray() {
        // Copies only up to the current cursor.
        return toByteArray(offset());
    }

    // Java compat
    public final long skip(long n) throws IOException {
        // Moves forward by n when that stays within the length; otherwise moves to the end and
        // returns the bytes that were actually available.
        if (n <= available()) {
            offset(offset() + (int) n);
            return n;
        }
        final int available = available();
        offset(length());          // move to the end of the stream
        return available;
    }

    public void mark(int v) {
        // The read-limit argument is ignored.
        markSet = true;
        mark_offset = offset();        // record offset
    }

    public void reset() throws IOException {
        // Returns to the recorded offset; without a mark it throws IOException.
        if (markSet)
            offset(mark_offset);       // reset offset
        else
            throw new IOException("no mark set!");
    }

    public boolean markSupported() {
        // mark and reset only move the cursor over data kept in memory.
        return true;
    }

    // compute remaining (probably)
    public final int available() {
        // Bytes between the cursor and the logical end, clamped at 0.
        int len = (length() - offset());
        if (len < 0)
            len = 0;
        return len;
    }

    // debugging dump of the stream state
    public void crash() {
        // Debug dump of the cursor fields, the open chunk state, a stack trace and every chunk,
        // written to standard output.
        final StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getName()
                + "{length()="               + length()
                + ", _align="                + _align
                + " offset = "               + offset()
                + " _offsetInChunk = "       + _offsetInChunk
                + " _alignOffset="           + _alignOffset
                + " _current_Align="         + _currentAlign
                + " _lengthToCurrent="       + _lengthToCurrent
                + " dataoffset="             + _dataOffset
                + " _current="               + _current.toString());
        buffer.append("chunk=");
        buffer.append(_currentChunkState);
        System.out.println(buffer);

        new Throwable().printStackTrace();

        System.out.println("}\n_list={");
        CDRBufferChunk temp = _list.head;
        while (temp != null) {
            System.out.println(temp.toString());
            temp = temp.next;
        }
        System.out.println("}");
    }

    /**
     * Dumps each chunk up to the logical length; any failure yields "<error>".
     */
    public String toString() {
        try {
            final java.io.StringWriter swriter = new java.io.StringWriter();
            final java.io.PrintWriter pwriter = new java.io.PrintWriter(swriter);
            int len = length();
            CDRBufferChunk temp = _list.head;
            while (temp != null && len > 0) {
                // The last chunk is dumped only up to the remaining length.
                if (len < temp.dataEndOffset)
                    temp.dump(pwriter, len);
                else temp.dump(pwriter, temp.dataEndOffset);

                len -= temp.dataEndOffset;
                temp = temp.next;
            }
            return swriter.toString();
        } catch (Throwable e) {
            return "<error>";
        }
    }

    public int calculatePadding(int offset, int alignValue) {
        // Padding relative to the alignment base, used to predict where an aligned long will start
        // before it is written. Example: offset 13, base 0, alignValue 4 gives 13 % 4 = 1, so 3. A
        // zero or negative remainder gives 0.
        int pad = (offset - align()) % alignValue;
        if (pad > 0)
            pad = alignValue - pad;
        else
            pad = 0;

        return pad;
    }

    public final GiopBufferList list() {
        // Returns the chunk list, which may be shared with other streams.
        return _list;
    }

    public short version() {
        // The version read by the wchar and wstring encoders.
        return _version;
    }

    public void setVersion(short version) {
        // Changes how later wchars and wstrings are encoded.
        _version = version;
    }

    public StreamConfig streamConfig() {
        // Without a config, a default is built lazily with stream-level capabilities, and
        // capability 64 is cached from it.
        if (_config == null) {
            _config = ImmutableStreamConfigImpl.defaultConfiguration();
            ((StreamConfigImpl) _config).setCapabilities(Capabilities.createStreamLevelCapabilities());
            _anyOptCapability = _config.getCapabilities().isEnabled(64);
        }
        return _config;
    }

    public void setStreamConfig(StreamConfig streamConfig) {
        // A null config clears the cached capability; the next streamConfig() call then builds the
        // default.
        if (streamConfig != null) {
            _anyOptCapability = streamConfig.getCapabilities().isEnabled(64);
        } else
            _anyOptCapability = false;
        _config = streamConfig;
    }

    public boolean isAlternativeMappingOn() {
        // Capability 32 is read once and cached for the stream's lifetime.
        if (_alternativeMappingBitChecked)
            return _alternativeMappingBitOn;

        _alternativeMappingBitOn = streamConfig().getCapabilities().isEnabled(32);
        _alternativeMappingBitChecked = true;
        return _alternativeMappingBitOn;
    }

    public boolean peerSupportsCapabilities() {
        // Read once from the config and cached.
        if (_capabilitiesSupportChecked)
            return _peerSupportsCapabilities;

        _peerSupportsCapabilities = streamConfig().peerSupportsCapabilities();
        _capabilitiesSupportChecked = true;
        return _peerSupportsCapabilities;
    }

    public boolean isAtLeastVersion(short version) {
        // Compares the major and minor bytes separately: 0x0102 against 0x0100 gives 1 >= 1 and 2
        // >= 0, so the result is true.
        return (_version & 0xFF00) >= (version & 0xFF00) &&
                (_version & 0x00FF) >= (version & 0x00FF);
    }

    /*************************************************************************\
     * Value Type Implementation
     \*************************************************************************/

    //
    // Value Tags
    //
    private static final int VALUE_TAG_BASE = 0x7fffff00;

    /**
     * Set for chunked values; their bodies are size-prefixed chunks ended by an end tag.
     */
    private static final int CHUNKING_ENABLED_BIT = 0x00000008;
    /**
     * Same value as TYPE_INFO_SINGLE_REPO_ID; used for Java types and strings.
     */
    private static final int TYPE_INFO_REPO_ID = 0x00000002;
    private static final int TYPE_INFO_SINGLE_REPO_ID = 0x00000002;
    /**
     * Both ID bits: a list of repository IDs follows.
     */
    private static final int TYPE_INFO_ID_LIST = 0x00000006;
    /**
     * Masks the type-info bits; 0 means no type information is written.
     */
    private static final int TYPE_INFO_REP_IDS_MASK = 0x00000006;
    /**
     * Set when a codebase URL follows the tag.
     */
    private static final int CODE_BASE_OPTION_BIT = 0x00000001;

    /**
     * Maps written value objects to their tag offsets for indirection.
     */
    private IdentityHashtableOfInts _valueObjectTable;
    /**
     * Holds offsets of repository ID strings and ID lists already written.
     */
    private UnGuardedHashtableOfInts _typeInfoTable;
    private ValueHandler _valueHandler;
    private static final int CODEBASETABLESIZE = 17;
    /**
     * Holds offsets of codebase URLs already written.
     */
    private UnGuardedHashtableOfInts _codebaseURLTable;
    /**
     * State at the open chunk's size placeholder, or null when no chunk is open.
     */
    private State _currentChunkState;
    /**
     * 0 outside chunked values; inside them, minus the number of open chunked values.
     */
    private long _depthCount;
    /**
     * Start and end of the last end tag, used to overwrite it when another end tag follows
     * immediately.
     */
    private int _beginEndTag, _endEndTag;
    /**
     * Reusable argument array for helper write methods: the stream, then the value.
     */
    private Object[] _writeParams;

}
