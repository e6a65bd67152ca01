/*
 * Renders a help table of choices as HTML built from HtmlTags fields. toHtml first checks summary
 * mode, which hands off to summaryHtml; otherwise it writes rows chosen by kind, then a row shared
 * by every kind, then, only for KIND_DEFAULT, one of two rows picked by defaultRow. The
 * stand-alone flag decides whether document and table wrappers surround the rows.
 */
package com.borland.sanctuary.lm.sui.help;

/** 
 * OptionHelpTable returns a String representation of an HTML table showing the choices available
 * to a user. 
 * 
 */

public class OptionHelpTable implements HelpSource
{
    /**
     * KIND_DEFAULT (-1) is the only kind whose output depends on defaultRow; kinds 2 to 5 get just
     * the shared row.
     */
    private int kind = -1;
    private boolean defaultRow = true;
    private boolean summaryOnly = false;

    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;

    public static final int KIND_DEFAULT = -1;

    private static final int KIND_THREE = 3;
    private static final int KIND_FOUR = 4;
    private static final int KIND_FIVE = 5;

    /**
     * Both boolean-first constructors set kind to KIND_DEFAULT, so defaultRow takes effect: new
     * OptionHelpTable(false) gives the shared row plus the yesButtonMnemonic and macUpdateMessage
     * row.
     */
    public OptionHelpTable(boolean defaultRow, boolean summaryOnly)
    {
        this(KIND_DEFAULT, defaultRow, summaryOnly);
    }
    
    public OptionHelpTable(boolean defaultRow)
    {
        this(KIND_DEFAULT, defaultRow, false);
    }
        
    /**
     * Passes defaultRow as true, which has no effect unless kind is KIND_DEFAULT.
     */
    public OptionHelpTable(int kind, boolean summaryOnly)
    {
        this(kind, true, summaryOnly);
    }
    
    public OptionHelpTable(int kind, boolean defaultRow, boolean summary)
    {
        super();
        this.defaultRow = defaultRow;
        this.kind = kind;
        
        this.summaryOnly = summary;
    }
    
    public int getKind()
    {
        return kind;
    }
    
    /**
     * Writes only a header and a table that is opened and closed at once, so in stand-alone mode
     * the result is an empty string.
     */
    private String summaryHtml(boolean isStandAlone)
    {
        StringBuffer sb = new StringBuffer();

        if(!isStandAlone)
        {
            sb.append("<html><body><FONT SIZE=\"2\"><B>" + HtmlTags.finishButtonMnemonic + "</B></FONT>");
            sb.append("");
            sb.append("");
            sb.append("<table border=\"1\">");
        }
        
        if(!isStandAlone)
        {
            sb.append("</table></body></html>");
        }
        
        return sb.toString();
    }
    
    //called to get help values
    public String toHtml(boolean isStandAlone)
    {
        if(summaryOnly)
        {
            return summaryHtml(isStandAlone);
        }
        
        StringBuffer sb = new StringBuffer();
        
        if(!isStandAlone)
        {
            sb.append("<html><body><FONT SIZE=\"2\"><B>" + HtmlTags.wizardWidthLinuxExtra + "</B></FONT>");
            sb.append("");
            sb.append("");
            sb.append("<table border=\"1\">");
        }
        // Kind 0 adds one label and description pair and kind 1 adds two; other kinds add nothing
        // at this point.
        if(kind == KIND_ZERO)
        {
            sb.append("<tr><td><FONT SIZE=\"2\">" + HtmlTags.optionZeroLabel + "</FONT></td>");
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.sanctuaryWizardHeight + "</FONT></td>");
            sb.append("");
        }
        else if(kind == KIND_ONE)
        {
            sb.append("<tr><td><FONT SIZE=\"2\">" + HtmlTags.cancelButton + "</FONT></td>");
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.wizardHeightLinuxExtra + "</FONT></td>");
            sb.append("");
            sb.append("");
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.refreshTimeLimitLabel + "</FONT></td>");
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.refreshTimeLimitDesc + "</FONT></td>");
            sb.append("");
        }
        // Appended for every kind outside summary mode.
        sb.append("<tr><td><FONT SIZE=\"2\">" + HtmlTags.macHelpButton + "</FONT></td>");
        sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.macUpdateTitle + "</FONT></td>");
        sb.append("");
        
        if(kind == KIND_DEFAULT)
        {
            // Example: defaultRow true appends backButtonMnemonic with finishButton after the
            // shared row.
            if(defaultRow)
            {
                sb.append("<tr><td><FONT SIZE=\"2\">" + HtmlTags.backButtonMnemonic + "</FONT></td>");
                sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.finishButton + "</FONT></td>");
                sb.append("");
            }
            else
            {
                sb.append("<tr><td><FONT SIZE=\"2\">" + HtmlTags.yesButtonMnemonic + "</FONT></td>");
                sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.macUpdateMessage + "</FONT></td>");
                sb.append("");
            }
        }
        
        if(!isStandAlone)
        {
            sb.append("</table></body></html>");
        }
        
        return sb.toString();
    }
}
