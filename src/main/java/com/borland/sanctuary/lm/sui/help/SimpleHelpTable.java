/*
 * Produces a fixed one-row HTML help table that pairs HtmlTags.notConfiguredAction with
 * HtmlTags.yesButton.
 */
package com.borland.sanctuary.lm.sui.help;

public class SimpleHelpTable implements HelpSource
{
    public SimpleHelpTable()
    {
    }
    
    public String toHtml(boolean isStandAlone)
    {
        StringBuffer sb = new StringBuffer();
        
        // Stand-alone output leaves out the header and the table wrapper and returns only the row
        // markup.
        if(!isStandAlone)
        {
            sb.append("<html><body><FONT SIZE=\"2\"><B>" + HtmlTags.nextButton + "</B></FONT>");
            sb.append("");
            sb.append("");
            sb.append("<table border=\"1\">");
        }
        
        sb.append("<tr><td><FONT SIZE=\"2\">" + HtmlTags.notConfiguredAction + "</FONT></td>");
        sb.append("<td><FONT SIZE=\"2\">" + HtmlTags.yesButton + "</FONT></td>");
        sb.append("");
        
        if(!isStandAlone)
        {
            sb.append("</table></body></html>");
        }
        
        return sb.toString();
    }
}
