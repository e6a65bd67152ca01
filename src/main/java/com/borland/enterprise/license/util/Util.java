/*
 * Static helpers for message lookup from a resource bundle with a one-entry cache, console
 * prompting over standard input, placeholder substitution, substring replacement, and file and
 * directory copying. Text replacement runs through strReplaceImpl, which both ripple and
 * strReplace build on. The copy path goes from copyDir to copyFile to copyInputStreamToFile to
 * bufferedStreamCopy. The bundle cache and the end-of-input flag are static, so every caller and
 * thread shares them without locking.
 */
package com.borland.enterprise.license.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ResourceBundle;

public class Util
{
  public static final String ZEROPAD_STRING  = "000000000000000";
  public static final String FFPAD_STRING    = "FFFFFFFFFFFFFFF";
  public static final String EMPTY           =                "";
  public static final String LF              =              "\n";
  public static final String TAB             =              "\t";
  public static final char   NUL             =                0;
  public static final String LINE_SEP        =
                    System.getProperty("line.separator");
  /**
   * Cache of the last loaded bundle, paired with resourceTable. getMessage reloads it when asked
   * for a different table name, or when the previous load left it null.
   */
  static         ResourceBundle      resource   = null;
  private static String              resourceTable = null;
  private static final String        sep        = File.separator;
  /**
   * Filled lazily by main through classForName, and reused on later calls.
   */
  static        Class                sanctLicenseManagerClass;

  /**
   * Falls back to "???" when the key or the bundle cannot be found.
   */
  public static String getMessage(String mesgName)
  {
    return getMessage(mesgName, "???");
  }

  public static String getMessage(String mesgName, String defaultString)
  {
    return getMessage(mesgName, "com.borland.enterprise.license.LicenseManagerRes", defaultString);
  }

  /**
   * Returns defaultString when the bundle fails to load or lacks the key. A failed load leaves
   * resource null, so getString throws, and the catch keeps ret at its default. Only one bundle is
   * cached, so alternating between two tables reloads the bundle on each call.
   */
  public static String getMessage(String mesgName, String table, String defaultString)
  {
    String ret = defaultString;
    if (resource == null || resourceTable == null || !resourceTable.equals(table))
    {
      resource = null;
      resourceTable = table;
      try
      {
        resource = ResourceBundle.getBundle(table);
      }
      catch (Exception e)
      {
      }
    }

    try
    {
      ret = resource.getString(mesgName);
      if( ret == null )
          ret = defaultString;
    }
    catch (Exception e)
    {
    }

    return ret;
  }

  /**
   * Captures the whole printed stack trace, causes included, as one string.
   */
  public static String staceTraceToString(Throwable t)
  {
    StringWriter out = new StringWriter();
    t.printStackTrace(new PrintWriter(out));
    return out.getBuffer().toString();
  }

  /**
   * Blocks for at least s milliseconds by polling the clock in 100 ms sleeps. Interrupts are
   * swallowed and the wait continues, so the call cannot be cut short. With s = 250 it returns
   * after about three sleeps.
   */
  public static void sleeping(long s)
  {
    long start = System.currentTimeMillis();
    while (start + s > System.currentTimeMillis())
    {
      try
      {
        Thread.sleep(100);
      }
      catch (Exception e)
      {
      }
    }
  }

  public static URL getLoadingLocation(Class cl)
  {
    ProtectionDomain pDomain = cl.getProtectionDomain();
    CodeSource cSource       = pDomain.getCodeSource();

    return cSource.getLocation();
  }

  /**
   * Shows the numbered list, then reads lines until one parses to an index in 0..choices.length-1,
   * which it returns. Blank input or end of input returns -1 at once. Any other text, or an
   * out-of-range number, reprints the list and prompt and asks again. With three choices, input
   * "5" reprints and "2" returns 2.
   */
  public static int createChoices(String prompt, String[] choices, int defaultChoice)
  {
    // A null array becomes empty, so no number is ever accepted and only blank input leaves the
    // loop.
    if(choices == null)
        choices = new String[0];
    displayChoices(prompt, choices, defaultChoice);

    int ret = -1;
    while (true)
    {
      ret = -1;
      try
      {
        String input = readInputLine();
        if (input == null || input.length() == 0)
        {
          return ret;
        }
        ret = Integer.parseInt(input);
        if (ret > -1 && ret < choices.length)
        {
          break;
        }
      }
      catch (Exception e)
      {
      }
      displayChoices(prompt, choices, defaultChoice);
    }

    return ret;
  }

  /**
   * Set once readInputLine sees the end of input and never cleared here, so callers can stop
   * prompting after input runs out.
   */
  private static boolean endOfInput = false;

  /**
   * Reads one line of standard input, so that piped input reaches every
   * prompt; null at the end.
   */
  public static String readInputLine() throws IOException
  {
    String line = com.borland.sanctuary.lm.wizard.TextWizard.readInputLine();
    if (line == null)
    {
      endOfInput = true;
    }
    return line;
  }

  public static boolean isEndOfInput()
  {
    return endOfInput;
  }

  public static void displayTitle(String title)
  {
    System.out.println("");
    System.out.println("======================================");
    System.out.println(title);
    System.out.println("--------------------------------------");
    System.out.println("");
  }

  /**
   * Prints the prompt and returns the typed line, or null for blank input, end of input or a read
   * error.
   */
  public static String promptQuestion(String p_prompt)
  {
    System.out.println(p_prompt);
    try
    {
      String input = readInputLine();
      if (input == null || input.length() == 0)
      {
        return null;
      }
      return input;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  /**
   * Prints each choice as "[i] text" with its zero-based index, then the prompt if there is one.
   */
  public static void displayChoices(String prompt, String[] choices, int defaultChoice)
  {
    int i;
    PrintStream out = System.out;
    String marker   = "-->  ";
    String empty    = "     ";
    String tmp      = null;

    if (defaultChoice > choices.length-1 || defaultChoice < 0)
        defaultChoice = 0;

    for (i=0; i<choices.length; i++)
    {
      tmp = "[" + i + "] " + choices[i];
      out.println(tmp);
    }

    if (prompt != null)
    {
      out.println(prompt);
    }

  }

  /*
   * substitutes all occurrences of "{1}", "{2}", "{3}", "{4}"
   * with p_1, p_2, p_3, p_4
   */
  protected static String rippleImpl
  (
    String p_str,
    String p_1,
    String p_2,
    String p_3,
    String p_4
  )
  {
    // Each non-null argument is substituted in turn, starting with {1}. A null argument leaves its
    // placeholder as it is. Text inserted for an earlier placeholder is scanned again by the later
    // ones.
    String result = p_str;
    if (p_str == null) return null;

    if (p_1 != null)
        result = strReplaceFast (result, "{1}", p_1, true);
    if (p_2 != null)
        result = strReplaceFast (result, "{2}", p_2, true);
    if (p_3 != null)
        result = strReplaceFast (result, "{3}", p_3, true);
    if (p_4 != null)
        result = strReplaceFast (result, "{4}", p_4, true);

    return result;
  }

  /**
   * Placeholders here are zero-based, with {0} for p_params[0], unlike the one-based forms below.
   * Indices run from highest to lowest, so a value inserted for {2} that contains "{0}" is
   * replaced later. Null entries are inserted as the text "null". For example, ripple("{0}-{1}",
   * {"a","b"}) gives "a-b".
   */
  public static String ripple (String p_str, String[] p_params)
  {
    int count = (p_params == null)? 0: p_params.length;
    if (count == 0 || p_str == null)
      return p_str;

    String result = p_str;
    for (int i=count-1; i>=0; i--)
    {
      String pattern = "{" + i + "}";
      result = strReplaceFast (result, pattern, String.valueOf(p_params [i]), true);
    }
    return result;
  }

  /**
   * String.valueOf turns a null argument into the text "null", so every placeholder from {1} to
   * {4} is replaced. rippleImpl skips a slot only when a shorter overload passes null for it.
   */
  public static String ripple
  (
    String p_str,
    String p_1,
    String p_2,
    String p_3,
    String p_4
  )
  {
      return rippleImpl
      (
          p_str,
          String.valueOf(p_1),
          String.valueOf(p_2),
          String.valueOf(p_3),
          String.valueOf(p_4)
      );
  }

  public static String ripple (String p_str, String p_1, String p_2, String p_3)
  {
      return rippleImpl
      (
        p_str,
        String.valueOf(p_1),
        String.valueOf(p_2),
        String.valueOf(p_3),
        null
    );
  }

  public static String ripple (String p_str, String p_1, String p_2)
  {
      return rippleImpl
      (
        p_str,
        String.valueOf(p_1),
        String.valueOf(p_2),
        null,
        null
    );
  }

  public static String ripple (String p_str, String p_1)
  {
      return rippleImpl
    (
        p_str,
        String.valueOf (p_1),
        null,
        null,
        null
    );
  }

  /**
   * Passes no values, so the text comes back unchanged, placeholders included.
   */
  public static String ripple (String p_str)
  {
      return rippleImpl(p_str, null, null, null, null);
  }


  public static String strReplace
  (
    String p_input,
    String p_pattern,
    String p_replace
  )
  {
    return strReplace (p_input, p_pattern, p_replace, true);
  }

  /**
   * Replaces all occurrences of the specified
   * substring within a string
   * @param p_input input string
   * @param p_pattern replacement pattern
   * @param p_replace pattern used to fill holes
   * @param p_caseSensitive Case sensitive search
   * @return resultant string
   */
  public static String strReplace
  (
    String p_input,
    String p_pattern,
    String p_replace,
    boolean p_caseSensitive
  )
  {
    // Repeats single passes until one returns its input unchanged. This is detected by identity,
    // because strReplaceImpl hands back the same instance when it finds nothing. So
    // strReplace("aaa", "aa", "a") gives "aa" after one pass and "a" after the second. The loop
    // ends only when a pass finds no match.
    String s = p_input, n;
    while (true)
    {
      n = strReplaceImpl (s, p_pattern, p_replace, p_caseSensitive);
      if (s == n) return s;
      s = n;
    }
  }

  /**
   * Replaces all occurrences of the specified
   * substring within a string with case sensitive search
   * @param p_input input string
   * @param p_pattern replacement pattern
   * @param p_replace pattern used to fill holes
   * @return resultant string
   */
  public static String strReplaceFast
  (
    String p_input,
    String p_pattern,
    String p_replace
  )
  {
    return strReplaceImpl (p_input, p_pattern, p_replace, true);
  }

  /**
   * Replaces all occurrences of the specified
   * substring within a string
   * @param p_input input string
   * @param p_pattern replacement pattern
   * @param p_replace pattern used to fill holes
   * @param p_caseSensitive Case sensitive search
   * @return resultant string
   */
  public static String strReplaceFast
  (
    String p_input,
    String p_pattern,
    String p_replace,
    boolean p_caseSensitive
  )
  {
    return strReplaceImpl (p_input, p_pattern, p_replace, p_caseSensitive);
  }

  /**
   * Replaces occurrences of the specified
   * substring within a string
   * select case sensitive search
   */
  public static String strReplaceImpl
  (
    String p_input,
    String p_pattern,
    String p_replace,
    boolean p_caseSensitive
  )
  {
    // A null or empty input or pattern returns the input as is. A null replacement deletes each
    // match.
    int inputLength = (p_input == null)? 0: p_input.length();
    int patternLength = (p_pattern == null)? 0: p_pattern.length();

    if (inputLength == 0 || patternLength == 0)
      return p_input;

    if (p_replace == null) p_replace = EMPTY;
    int replaceLength = p_replace.length();

    // The capacity guess is the input length plus room for five replacements.
    FastStringBuffer result = new FastStringBuffer
      (inputLength + 5 * replaceLength);

    int start = 0;
    do
    {
      int pos = (p_caseSensitive)
        ? p_input.indexOf (p_pattern, start)
        : indexOfIgnoreCase (p_input, p_pattern, start);

      if (pos == -1)
      {
        // No match at all returns the original instance, which strReplace relies on to stop.
        if (start == 0) return p_input;
        result.append (p_input.substring (start));
        return result.toString();
      }

      String left = p_input.substring (start, pos);
      result.append (left);
      result.append (p_replace);
      // Scanning resumes after the match, so matches do not overlap and replaced text is not
      // rescanned in this pass. For example, ("a.b.c", ".", "/") gives "a/b/c".
      start = pos + patternLength;
    }
    while (true);
  }

  /**
   * Plain search that compares Character.toLowerCase of each char pair, trying every start from
   * p_index to strLen - patLen. An empty string or pattern, or a pattern longer than the string,
   * gives -1. A negative start is treated as 0. indexOfIgnoreCase("Hello", "LL", 0) returns 2.
   */
  public static int indexOfIgnoreCase (String p_str, String p_pattern, int p_index)
  {
    int strLen = p_str.length ();
    int patLen = p_pattern.length ();

    // if pattern is longer than string, clearly no match
    if (patLen > strLen || patLen == 0 || strLen == 0) return -1;
    if (p_index > strLen) return -1;
    if (p_index < 0) p_index = 0;

    char[] v1 = new char  [strLen];
    char[] v2 = new char  [patLen];
    p_str.getChars (0, strLen, v1, 0);
    p_pattern.getChars (0, patLen, v2, 0);

    int max = strLen - patLen;
    for (int i=p_index; i<=max; i++)
    {
       // n counts the chars still to match. The do-while checks it before each compare, so
       // reaching zero means all patLen pairs matched and i is returned.
       int n = patLen;
       int j = i;
       int k = 0;
       do
       {
          if (n-- <= 0) return i;
       }
       while (Character.toLowerCase (v1 [j++]) ==
              Character.toLowerCase (v2 [k++]));
    }
    return -1;
  }

  /*
   *  Returns the position of a specified string within
   *  collection of strings
   *  @param p_pat Searched string
   *  @param p_targets Collection of strings
   *  @return position of specified string or -1 if not found
   */
   public static int indexOf(String p_pat, String[] p_targets)
   {
     // A null array or a null p_pat gives -1. Matching uses equals, so null entries are passed
     // over.
     int count = (p_targets == null)? 0: p_targets.length;
     if(p_pat == null) return -1;

     for(int i= 0; i < count; i++)
     {
       if(p_pat.equals(p_targets[i]))
         return i;
     }

     return -1;
   }

  /**
   * Recursively copies the tree, overwriting existing files. Any entry that is not a regular file
   * is treated as a directory and descended into. Destination directories appear only when
   * copyFile creates parents, so an empty source directory is not recreated. An unlistable source
   * throws IOException.
   */
  public static void copyDir(String srcDir, String destDir)
      throws IOException
  {
    String[] fileList = new File(srcDir).list();
    if (fileList == null)
      throw new IOException("Cannot list directory " + srcDir);
    File f;
    for(int i=0;i<fileList.length;i++)
    {
      f = new File(srcDir+sep+fileList[i]);
      if(!f.isFile())
      {
        copyDir(srcDir+sep+fileList[i], destDir+sep+fileList[i]);
      }
      else
      {
        copyFile(srcDir+sep+fileList[i], destDir+sep+fileList[i], true);
      }
    }
  }

  /**
   * Resolves . and .. and links where possible, and falls back to the absolute path if that fails.
   */
  public static String getCanonicalForm(String p_file)
  {
    String f = p_file;
    try
    {
      f = new File(f).getCanonicalPath();
    }
    catch (Exception e) {
       f = new File(f).getAbsolutePath();
    }
    return f;
  }

  public static void copyFile
  (
      String p_src,
      String p_dest,
      boolean p_overwrite
  )
  throws IOException
  {
    // Creates any missing parent directories of the destination.
    File destParent = new File(p_dest).getParentFile();
    if(destParent != null && !destParent.exists())
        destParent.mkdirs();

    /*
    ** compare using canonical forms
    */
    String src = getCanonicalForm(p_src);
    String dst = getCanonicalForm(p_dest);

    // Copying a file onto itself returns early. Otherwise the overwrite step below would delete
    // the source before it is read.
    if (new File(src).equals(new File(dst)))
        return;

    File f_dst = new File (dst);
    // An existing destination throws unless p_overwrite is set, in which case the file is deleted
    // first.
    if (f_dst.exists ())
    {
        if(!p_overwrite)
            throw new IOException("File " + dst + " already exists");
        f_dst.delete ();
    }

    FileInputStream is = null;
    try
    {
        is = new FileInputStream(src);
        copyInputStreamToFile (is, dst) ;
    }
    finally
    {
        if (is != null)
            is.close();
    }
  }

  /**
   * Closes the output it opens but leaves p_is open, since the caller owns it, as copyFile shows.
   */
  public static void copyInputStreamToFile(InputStream p_is, String p_filespec)
      throws IOException
  {
      FileOutputStream os = new FileOutputStream (p_filespec);
      try
      {
          bufferedStreamCopy (p_is, os);
      }
      finally
      {
          os.close ();
      }
  }

  /**
   * Copies in 8196-byte blocks until read returns -1, then flushes. Neither stream is closed.
   */
  public static void bufferedStreamCopy (InputStream p_is,
                                     OutputStream p_os)
  throws IOException
  {
      final int BLOCK_SIZE = 8196;
      byte buf [] = new byte [BLOCK_SIZE];
      int  bytes;
      do
      {
          bytes = p_is.read (buf);
          if (bytes == -1) break;
          p_os.write (buf, 0, bytes);
      }
      while (true);
      p_os.flush ();
  }

  /**
   * Reads standard input one byte at a time, casting each byte straight to a char with no charset
   * decoding. A line ends at \n, \r or ESC (0x1B). An ESC is kept as the last char, so callers can
   * tell it apart. At end of stream it returns what was read, an empty string if nothing, and
   * never null.
   */
  public static String realine() throws IOException
  {
    StringBuffer sbuf = new StringBuffer();
    boolean eol = false;
    while (!eol)
    {
      int r = System.in.read();
      if (r == -1)
        break;
      char c = (char) r;
      if (c == '\n' || c == '\r' || c == 0x1B)
      {
        eol = true;
        if (c == 0x1B)
        {
          sbuf.append(c);
        }
      }
      else
      {
        sbuf.append(c);
      }
    }
    return sbuf.toString();
  }


  /**
   * Prints whether the location the named class was loaded from exists as a file or directory. The
   * class is resolved once and cached in sanctLicenseManagerClass.
   */
  public static void main(String[] args)
  {
    System.out.println(new File(Util.getLoadingLocation(sanctLicenseManagerClass==null?(sanctLicenseManagerClass=classForName  ("com.borland.sanctuary.c4.SanctLicenseManager")):sanctLicenseManagerClass).getFile()).exists());
  }
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, so callers need not catch a checked
   * exception.
   */
  static  Class classForName  (String p_className) {
      try                  { return Class.forName (p_className); }
      catch (ClassNotFoundException ex) { throw new NoClassDefFoundError (ex.getMessage ()); }
  }

}
