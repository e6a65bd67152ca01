/*
 * A BufferWriter that keeps the generated text in memory; toString() answers it.
 */
package com.mivotro.vbroker.compiler.util;

public class StringBufferWriter extends BufferWriter {
    private StringBuffer _buffer = new StringBuffer();

    public StringBufferWriter(ErrorReporter reporter) {
        super(reporter);
    }

    public void write(String text) {
        _buffer.append(text);
    }

    public String toString() {
        return _buffer.toString();
    }
}
