/*
 * Reports the IDL compiler's errors under the tool's name: a message key is printed as it is,
 * and a fatal error ends the compile.
 */
package com.mivotro.vbroker.compiler.util;

public class ErrorReporter {
    public boolean _verbose;
    private String _toolName;

    public ErrorReporter(String toolName) {
        _toolName = toolName;
    }

    public String getToolName() {
        return _toolName;
    }

    public void fatal(String key) {
        System.err.println(_toolName + ": " + key);
        throw new RuntimeException(_toolName + ": " + key);
    }
}
