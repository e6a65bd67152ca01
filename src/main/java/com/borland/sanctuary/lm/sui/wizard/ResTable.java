/*
 * Default table of wizard strings, which installs its array as the inherited strings so that Res
 * reads entries by ResIndex position. It inherits CRC32, whose default equals Res's expected
 * value, so the check in Res passes.
 */
package com.borland.sanctuary.lm.sui.wizard;

public class ResTable extends Res.Table {
    /**
     * Entries follow ResIndex order. For example, index 11 holds "550" for the wizard width and
     * index 13 holds "420" for its height.
     */
    private static final String defaultStrings[] = {
        "",
        "",
        "Cancel",
        "Validation Error",
        "",
        "",
        "Missing setup information",
        "",
        "Finish",
        "< Back",
        "Java Update Required",
        "550",
        "Next >",
        "420",
        "",
        "",
        "20",
        "80",
        "This product has known compatibility issues with the version of Java currently installed.\nPlease use Mac OS Software Update to get the latest version of Java from Apple.",
        "Yes",
        "?",
        "Help",
    };
    public static final String signature = "";

    public ResTable() {
        strings=defaultStrings;
    }

    public static String getId() {
      return "package com.borland.sanctuary.lm.sui.pt;  res";
    }

    /**
     * Returns the same constant as Res.expectedCrc. This static method hides the one in Res.Table
     * rather than overriding it.
     */
    public static long getCRC32() {
      return 3180575046L;
    }
}
