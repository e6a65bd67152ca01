/*
 * Common contract for help content rendered as an HTML string.
 */
package com.borland.sanctuary.lm.sui.help;

public interface HelpSource
{
    public String toHtml(boolean isStandAlone);
}
