/*
 * Where a compiler back end writes the text it generates.
 */
package com.mivotro.vbroker.compiler.util;

public abstract class BufferWriter {
    public BufferWriter(ErrorReporter reporter) {
    }

    public abstract void write(String text);
}
