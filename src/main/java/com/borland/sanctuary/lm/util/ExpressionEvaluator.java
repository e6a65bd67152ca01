package com.borland.sanctuary.lm.util;

import com.borland.sanctuary.c4.Product;

/**
 * Evaluates a product's replacement expression ("replaceExpr"), which decides
 * whether an incoming product replaces the stored one of the same product and
 * sku. The expression compares attributes of the two products:
 * <pre>
 *   expr    := and { "||" and }
 *   and     := not { "&amp;&amp;" not }
 *   not     := "!" not | compare
 *   compare := value [ ("=="|"!="|"&lt;"|"&lt;="|"&gt;"|"&gt;=") value ]
 *   value   := "(" expr ")" | new.NAME | old.NAME | number | 'text' | true | false
 * </pre>
 * NAME is a standard attribute of the product, else a custom one. Values compare
 * as numbers when both are numbers, else as text. The result is a Boolean, or
 * null when the expression cannot be read.
 */
public class ExpressionEvaluator
{
  private Product newInfo;
  private Product oldInfo;
  private String expression;
  private Object result;
  private int pos;

  public ExpressionEvaluator( Product newInfo, Product oldInfo, String expression )
  {
    this.newInfo = newInfo;
    this.oldInfo = oldInfo;
    this.expression = expression;
  }

  public Object evaluate()
  {
    pos = 0;
    try {
      Object value = parseOr();
      skipBlanks();
      result = ( pos == expression.length() && value instanceof Boolean ) ? value : null;
    }
    catch ( RuntimeException e ) {
      result = null;
    }
    return result;
  }

  public Object getResult()
  {
    return result;
  }

  private Object parseOr()
  {
    Object left = parseAnd();
    while ( accept( "||" ) ) {
      Object right = parseAnd();
      left = Boolean.valueOf( isTrue( left ) | isTrue( right ) );
    }
    return left;
  }

  private Object parseAnd()
  {
    Object left = parseNot();
    while ( accept( "&&" ) ) {
      Object right = parseNot();
      left = Boolean.valueOf( isTrue( left ) & isTrue( right ) );
    }
    return left;
  }

  private Object parseNot()
  {
    if ( !lookingAt( "!=" ) && accept( "!" ) )
      return Boolean.valueOf( !isTrue( parseNot() ) );
    return parseCompare();
  }

  private Object parseCompare()
  {
    Object left = parseValue();
    String[] ops = { "==", "!=", "<=", ">=", "<", ">" };
    for ( int i = 0; i < ops.length; i++ ) {
      if ( accept( ops[ i ] ) ) {
        int c = compare( left, parseValue() );
        switch ( i ) {
          case 0: return Boolean.valueOf( c == 0 );
          case 1: return Boolean.valueOf( c != 0 );
          case 2: return Boolean.valueOf( c <= 0 );
          case 3: return Boolean.valueOf( c >= 0 );
          case 4: return Boolean.valueOf( c < 0 );
          default: return Boolean.valueOf( c > 0 );
        }
      }
    }
    return left;
  }

  private Object parseValue()
  {
    skipBlanks();
    if ( accept( "(" ) ) {
      Object value = parseOr();
      if ( !accept( ")" ) )
        throw new IllegalArgumentException( expression );
      return value;
    }
    if ( accept( "'" ) ) {
      int end = expression.indexOf( '\'', pos );
      String text = expression.substring( pos, end );
      pos = end + 1;
      return text;
    }
    int start = pos;
    while ( pos < expression.length() &&
            ( Character.isLetterOrDigit( expression.charAt( pos ) ) || "._-".indexOf( expression.charAt( pos ) ) >= 0 ) )
      pos++;
    String word = expression.substring( start, pos );
    if ( word.length() == 0 )
      throw new IllegalArgumentException( expression );
    if ( word.equals( "true" ) || word.equals( "false" ) )
      return Boolean.valueOf( word );
    if ( word.startsWith( "new." ) )
      return attribute( newInfo, word.substring( 4 ) );
    if ( word.startsWith( "old." ) )
      return attribute( oldInfo, word.substring( 4 ) );
    return word;
  }

  private static String attribute( Product p, String name )
  {
    String value = p.getStandardAttributeValue( name );
    if ( value == null )
      value = p.getCustomAttributeValue( name );
    return value == null ? "" : value;
  }

  private static int compare( Object a, Object b )
  {
    String sa = String.valueOf( a );
    String sb = String.valueOf( b );
    try {
      return Double.compare( Double.parseDouble( sa ), Double.parseDouble( sb ) );
    }
    catch ( NumberFormatException e ) {
      return sa.compareTo( sb );
    }
  }

  private static boolean isTrue( Object value )
  {
    if ( !( value instanceof Boolean ) )
      throw new IllegalArgumentException( String.valueOf( value ) );
    return ( (Boolean) value ).booleanValue();
  }

  private boolean lookingAt( String token )
  {
    skipBlanks();
    return expression.startsWith( token, pos );
  }

  private boolean accept( String token )
  {
    if ( !lookingAt( token ) )
      return false;
    pos += token.length();
    return true;
  }

  private void skipBlanks()
  {
    while ( pos < expression.length() && Character.isWhitespace( expression.charAt( pos ) ) )
      pos++;
  }
}
