package com.borland.sanctuary.lm.sui.help;

/**
 * Class that offers standard common formatting for specific help providers.
 */
public class HelpHtmlFormatter implements HelpSource {
    public HelpHtmlFormatter() {
    }

    /**
     * Returns help browser text, or an empty string when a summary is requested.
     * @return The help text
     */
    public String toHtml(boolean isSummary) {
        StringBuffer buf=new StringBuffer();
        if (!isSummary)
            buf.append(HtmlTags.htmlBodyOpen+HtmlTags.boldFontOpen+HtmlTags.resourceTable+HtmlTags.boldFontClose);

        if (!isSummary)
            buf.append(HtmlTags.htmlBodyClose);

        return buf.toString();
    }
}
