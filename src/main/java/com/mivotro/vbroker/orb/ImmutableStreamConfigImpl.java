/*
 * The default stream configuration: UTF-8 for char data (0x05010001), UTF-16 for wchar data
 * (0x00010109), TypeCode indirection on, no null strings, no 3.x alignment or padding quirks.
 */
package com.mivotro.vbroker.orb;

public final class ImmutableStreamConfigImpl {
    public static final int UTF8 = 0x05010001;
    public static final int UTF16 = 0x00010109;

    private ImmutableStreamConfigImpl() {
    }

    public static StreamConfig defaultConfiguration() {
        StreamConfigImpl config = new StreamConfigImpl();
        config._tcsc = UTF8;
        config._tcsw = UTF16;
        config._typecodeIndirection = true;
        config._capabilities = Capabilities.createStreamLevelCapabilities();
        return config;
    }

    public static boolean gettc3xAlignment() {
        return false;
    }

    public static boolean getBackCompatPadding() {
        return false;
    }

    public static boolean isRTSCEnabled() {
        return false;
    }
}
