/*
 * Builds a small HTML help table whose cells depend on a table kind and, for one kind, on a
 * variant. toHtml wraps the cells in a bold header and a bordered table unless stand-alone output
 * is asked for, in which case only the cell markup is returned.
 */
package com.borland.sanctuary.lm.sui.help;

public class LevelHelpTable implements HelpSource
{
    /**
     * Only 11 and 2 produce cells; any other value leaves just the wrapper, or an empty string
     * when stand-alone.
     */
    private int tableKind = 0;
    /**
     * Matters only for kind 11; stays 1 when the one-argument constructor is used.
     */
    private int variant = 1;
    
    private LevelHelpTable()
    {
    }
    
    public LevelHelpTable(int tableKind)
    {
        super();
        this.tableKind = tableKind; 
    }

    public LevelHelpTable(int tableKind, int variant)
    {
        this.tableKind = tableKind; 
        this.variant = variant;
    }

    private static final int KIND_SECOND = 2;
    private static final int KIND_FIRST = 11;
    
    //called to get help values
    public String toHtml(boolean isStandAlone)
    {
        StringBuffer sb = new StringBuffer();
        
        if(!isStandAlone)
        {
            sb.append("<html><body><FONT SIZE=\"2\"><B>" + HtmlTags.wizardWidthLinuxExtra + "</B></FONT>");
            sb.append("");
            sb.append("");
            sb.append("<table border=\"1\">");
        }

        if(tableKind == KIND_FIRST)
        {
            String temp = null;
            // With variant 2 or more the first cell shows HtmlTags.okButton; the default variant 1
            // shows HtmlTags.noButtonMnemonic instead.
            if(variant > 1)
            {
                temp = HtmlTags.okButton;
            }
            else
            {
                temp = HtmlTags.noButtonMnemonic;
            }
            sb.append("<tr><td><FONT SIZE=\"2\">" + temp + "</FONT></td>");
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.noButton + "</FONT></td>");
            sb.append("");
            sb.append(""); 
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.helpButton + "</FONT></td>");
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.validationError + "</FONT></td>");
            sb.append("");
        }
        else if(tableKind == KIND_SECOND)
        {
            sb.append("<tr><td><FONT SIZE=\"2\">" + HtmlTags.okButton + "</FONT></td>");
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.registerAllDesc + "</FONT></td>");
            sb.append("");
            sb.append(""); 
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.deleteAllLabel + "</FONT></td>");
            sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.sanctuaryWizardWidth + "</FONT></td>");
            sb.append("");
        }
        
        if(!isStandAlone)
        {
            sb.append("</table></body></html>");
        }
        
        return sb.toString();
    }
}
