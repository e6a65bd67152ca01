/*
 * One buffer of a CDR stream's chunk list: data holds the bytes from dataStartOffset up to
 * dataEndOffset, next links to the following chunk.
 */
package com.mivotro.vbroker.orb;

import java.io.PrintWriter;

public class CDRBufferChunk {
    public static final int CHUNK_SIZE = 8192;

    public byte[] data;
    public int dataStartOffset;
    public int dataEndOffset;
    public CDRBufferChunk next;

    public CDRBufferChunk() {
        this(new byte[CHUNK_SIZE]);
    }

    protected CDRBufferChunk(byte[] data) {
        this.data = data;
        dataStartOffset = 0;
        dataEndOffset = data.length;
    }

    public void destroy() {
        next = null;
    }

    public byte[] takeTemporaryByteArray(int length) {
        return new byte[length];
    }

    public void returnTemporaryByteArray(byte[] bytes) {
    }

    public char[] takeTemporaryCharArray(int length) {
        return new char[length];
    }

    public void returnTemporaryCharArray(char[] chars) {
    }

    /**
     * Writes the first length bytes of the chunk as hex, 16 a line with their offset.
     */
    public void dump(PrintWriter out, int length) {
        for (int i = 0; i < length; i += 16) {
            StringBuffer line = new StringBuffer();
            String off = Integer.toHexString(i);
            for (int p = off.length(); p < 4; p++)
                line.append('0');
            line.append(off).append(':');
            for (int j = i; j < i + 16 && j < length; j++) {
                line.append(' ');
                line.append(Character.forDigit((data[j] >> 4) & 0xf, 16));
                line.append(Character.forDigit(data[j] & 0xf, 16));
            }
            out.println(line.toString());
        }
        out.flush();
    }

    public String toString() {
        return "CDRBufferChunk[start=" + dataStartOffset + ", end=" + dataEndOffset
            + ", size=" + data.length + "]";
    }
}
