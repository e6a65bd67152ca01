/*
 * Supplies help HTML by reading an info page from one directory. toHtml asks buildUrl for a file
 * URL, preferring a page named for the default locale's language, and then reads it through
 * readContent. A stand-alone request or any failure on the way returns an empty string instead of
 * an exception.
 */
package com.borland.sanctuary.lm.sui.help;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/** 
 * FileHelpSource returns the contents of the (localized) info HTML file 
 * in the given directory.
 * 
 */

public class FileHelpSource implements HelpSource
{
    /**
     * Directory searched for the info pages; a null directory makes the names resolve against the
     * working directory.
     */
    File directory = null;

    private FileHelpSource()
    {
    }
    
    public FileHelpSource(File directory)
    {
        this.directory = directory;
    }

    public String toHtml(boolean isStandAlone)
    {
        if(isStandAlone)
        {
            return "";
        }
        URL url = buildUrl();
        if(url == null)
        {
            return "";
        }
        try
        {
            // Also covers a missing info.html: buildUrl never checks that fallback file exists, so
            // opening it fails here and the result is empty.
            return readContent(url);
        }
        catch (Exception e)
        {
            return "";
        }
    }
    
    // prefers info_<language>.html, falls back to info.html
    private URL buildUrl()
    {
        String basename = "info";
        String extension = ".html";
        File f = null;
        String localeStr = Locale.getDefault().getLanguage();
        
        // An English default skips the localized lookup; with language "de" the first try is
        // info_de.html, and if that file is absent the plain info.html is used.
        if(!localeStr.equals(Locale.ENGLISH.getLanguage()))
        {
            f = new File(directory, basename + "_" + localeStr + extension);
        }
        if(f == null || !f.exists())
        {
            f = new File(directory, basename + extension);
        }
        try
        {
            return new URL("file", "localhost", f.getAbsolutePath());
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    public String readContent(URL url) throws Exception
    {
        StringBuffer result = new StringBuffer();
        URLConnection connection = null;
        String line = null;
        BufferedReader in = null;

        connection = (url).openConnection();
        connection.setDoInput(true);
        
        in = new BufferedReader(new InputStreamReader(url.openStream()));
        try
        {
            // readLine strips line terminators and none are added back, so a file with "a" and "b"
            // on two lines reads as "ab"; decoding uses the platform default charset.
            while ((line = in.readLine()) != null)
            {
                result.append(line);
            }
        }
        finally
        {
            if(in != null)
            {
                in.close();
            }
        }
        return result.toString();
    }
}
