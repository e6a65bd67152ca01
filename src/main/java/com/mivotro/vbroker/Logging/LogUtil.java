/*
 * Turns the log level names that the vbroker.*.logLevel properties take into the numbers that
 * SimpleLogger and its callers compare against (0 = EMERG ... 7 = DEBUG).
 */
package com.mivotro.vbroker.Logging;

public class LogUtil {
    public static final int EMERG = 0;
    public static final int ALERT = 1;
    public static final int CRIT = 2;
    public static final int ERR = 3;
    public static final int WARNING = 4;
    public static final int NOTICE = 5;
    public static final int INFO = 6;
    public static final int DEBUG = 7;

    static final String[] NAMES = { "EMERG", "ALERT", "CRIT", "ERR", "WARNING", "NOTICE", "INFO", "DEBUG" };

    /**
     * A level name (any case) or a number; anything else gives WARNING.
     */
    public static int StringToNumber(String level) {
        if (level == null)
            return WARNING;
        level = level.trim();
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(level))
                return i;
        }
        try {
            return Integer.parseInt(level);
        } catch (NumberFormatException e) {
            return WARNING;
        }
    }
}
