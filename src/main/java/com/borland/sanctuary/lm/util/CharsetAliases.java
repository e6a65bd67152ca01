package com.borland.sanctuary.lm.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import sun.io.CharacterEncoding;

/**
 * Maps Java charset names to the names used outside of Java.
 */

public class CharsetAliases
{
  /** A Map of lower-case Java charset names to their external equivalents. */
  private static HashMap encodingAliases = new HashMap(40);

  static
  {
    encodingAliases.put( "ascii7",      "us-ascii" );
    encodingAliases.put( "8859_1",      "iso-8859-1" );
    encodingAliases.put( "8859_2",      "iso-8859-2" );
    encodingAliases.put( "8859_3",      "iso-8859-3" );
    encodingAliases.put( "8859_4",      "iso-8859-4" );
    encodingAliases.put( "8859_5",      "iso-8859-5" );
    encodingAliases.put( "8859_6",      "iso-8859-6" );
    encodingAliases.put( "8859_7",      "iso-8859-7" );
    encodingAliases.put( "8859_8",      "iso-8859-8" );
    encodingAliases.put( "8859_9",      "iso-8859-9" );

    encodingAliases.put( "iso8859_1",      "iso-8859-1" );
    encodingAliases.put( "iso8859_2",      "iso-8859-2" );
    encodingAliases.put( "iso8859_3",      "iso-8859-3" );
    encodingAliases.put( "iso8859_4",      "iso-8859-4" );
    encodingAliases.put( "iso8859_5",      "iso-8859-5" );
    encodingAliases.put( "iso8859_6",      "iso-8859-6" );
    encodingAliases.put( "iso8859_7",      "iso-8859-7" );
    encodingAliases.put( "iso8859_8",      "iso-8859-8" );
    encodingAliases.put( "iso8859_9",      "iso-8859-9" );
    encodingAliases.put( "iso8859_15",     "iso-8859-15" );
    encodingAliases.put( "iso8859_15_fdis", "iso-8859-15" );

    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );

    encodingAliases.put( "",      "windows-1250" );
    encodingAliases.put( "",      "windows-1251" );
    encodingAliases.put( "",      "windows-1252" );
    encodingAliases.put( "",      "windows-1253" );
    encodingAliases.put( "",      "windows-1254" );
    encodingAliases.put( "",      "windows-1255" );
    encodingAliases.put( "",      "windows-1256" );
    encodingAliases.put( "",      "windows-1257" );

    encodingAliases.put( "macroman",     "macintosh" );
    encodingAliases.put( "",   "iso-2022-jp"     );
    encodingAliases.put( "",   "iso-2022-jp"     );

    encodingAliases.put( "sjis",        "Shift_JIS" );
    encodingAliases.put( "",            "Shift_JIS" );

    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );
    encodingAliases.put( "",      "" );

    encodingAliases.put( "utf8",        "UTF-8" );
  }

  /**
   * Returns the external name of a charset, or the resolved Java name
   * when no mapping is known.
   * @param  coder name of the requested charset
   * @return the mapped name, or the resolved name
   */
  public static String canonicalName( String coder )
  {
    coder = resolveAlias( coder );
    String lower = coder.toLowerCase();

    // First choice: mapped name
    String result = (String)encodingAliases.get( lower );
    if (result != null)
      return result;

    // 2nd choice: fallback canon is same as (resolved) alias
    return coder;
  }

  /**
   * Return the Java alias name for a character encoding.
   * An unsupported encoding falls back to the platform file encoding.
   */
  public static String resolveAlias( String coder )
  {
    // "default" stands for the platform file encoding
    if ( "default".equalsIgnoreCase(coder) )
      coder = System.getProperty( "file.encoding" );

    String alias = CharacterEncoding.aliasName( coder );
    if ( alias != null )
      return alias;

    // Probe whether the encoding is supported at all
    try {
      byte [] example = { '=', '>' };
      new String( example, coder );
    } catch ( UnsupportedEncodingException ex ) {
      coder = System.getProperty( "file.encoding", Data.ENCODE_RESPONSE );
    }

    return coder;
  }
}
