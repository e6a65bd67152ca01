/*
 * Where a compiler back end writes the text it generates.
 */
package com.mivotro.vbroker.compiler.util;

public abstract class BufferWriter {
    protected ErrorReporter _ER;

    public BufferWriter(ErrorReporter reporter) {
        _ER = reporter;
    }

    public abstract void write(String text);
}
