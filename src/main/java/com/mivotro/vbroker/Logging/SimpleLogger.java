/*
 * The ORB's logger, handed out by ORB.logger() and as the "VBLogger" initial reference. Messages at
 * or below the logger's level go to its stream, each line tagged with its level and source.
 */
package com.mivotro.vbroker.Logging;

import java.io.PrintStream;
import java.text.MessageFormat;

public class SimpleLogger extends org.omg.CORBA.LocalObject {
    private int _level;
    private PrintStream _out;

    public SimpleLogger(int level, PrintStream out) {
        _level = level;
        _out = out;
    }

    public void setLogLevel(int level) {
        _level = level;
    }

    public boolean isLoggable(int level) {
        return level <= _level;
    }

    public void debug(String msg) {
        log(LogUtil.DEBUG, null, msg, null, null);
    }

    public void debug(String msg, Exception e) {
        log(LogUtil.DEBUG, null, msg, null, e);
    }

    public void info(Object src, String msg) {
        log(LogUtil.INFO, src, msg, null, null);
    }

    public void info(String src, String msg) {
        log(LogUtil.INFO, src, msg, null, null);
    }

    public void notice(Object src, String msg) {
        log(LogUtil.NOTICE, src, msg, null, null);
    }

    public void warning(Object src, String msg) {
        log(LogUtil.WARNING, src, msg, null, null);
    }

    public void warning(Object src, String msg, Object[] args, Exception e) {
        log(LogUtil.WARNING, src, msg, args, e);
    }

    public void err(String src, String msg, Object[] args) {
        log(LogUtil.ERR, src, msg, args, null);
    }

    /**
     * Writes msg (a MessageFormat pattern when args are given) with the level's name and the
     * source, and the stack trace of t if there is one.
     */
    public synchronized void log(int level, Object src, String msg, Object[] args, Throwable t) {
        if (!isLoggable(level))
            return;
        if (args != null && args.length > 0)
            msg = MessageFormat.format(msg, args);
        StringBuffer line = new StringBuffer();
        line.append('[').append(level >= 0 && level < LogUtil.NAMES.length ? LogUtil.NAMES[level] : String.valueOf(level)).append("] ");
        if (src != null && !"".equals(src))
            line.append(src).append(": ");
        line.append(msg);
        _out.println(line.toString());
        if (t != null)
            t.printStackTrace(_out);
    }
}
