/*
 * Holds the string table that Res loads through ResourceBundle.getBundle by this class's name.
 * Each position must match the ResIndex constant with that number, because Res reads entries only
 * by index; inserting or reordering an entry shifts every later lookup.
 */
package com.borland.sanctuary.lm.sui.help;

public class ResTable extends Res.Table
{
    /**
     * Indices 22 and 24 both hold "Delete"; each is reached through its own ResIndex constant.
     */
    private static final String[] entries =
    {
        "Disable",
        "Provides the ability to disable/enable temporary products.",
        "Delete All",
        "Provides the ability to remove the selected suite or product.",
        "Select any node in the product tree for more help.",
        "Provides the ability to enable the selected suite or product.",
        "Provides the ability to refresh the time limit view that displays time remaining with offline license.",
        "Checkout License",
        "Register All",
        "Provides the ability to check in the offline license.",
        "The following menu commands are available on the right-click menu:",
        "Provides the ability to disable the selected suite or product.",
        "Disable/Enable",
        "The following menu command is available on the right-click menu for unlicensed products:",
        "Enable",
        "Register",
        "FLEXlm is currently in use: No menu commands available on the right-click menu.",
        "Provides the ability to remove the selected serial number.",
        "Provides the ability to register unregistered serial numbers.",
        "Provides the ability to checkout a concurrent license from Belise for offline use.",
        "Provides the ability to register all unregistered serial numbers.",
        "Check in License",
        "Delete",
        "Refresh Time Limit",
        "Delete",
        "Provides the ability to remove all unregistered serial numbers.",
    };
    public static final String signature = "";

    public ResTable()
    {
        super();
        // Without this assignment the inherited array stays null, and Table.getString falls back
        // to its id string followed by the number.
        strings = entries;
    }

    public static String getId()
    {
        return "package com.borland.sanctuary.lm.sui.help;  res";
    }
    /**
     * Static, so it hides rather than overrides Table.getCRC32; the Res startup check reads the
     * inherited CRC32 field instead.
     */
    public static long getCRC32()
    {
        return 1171477788L;
    }
}
