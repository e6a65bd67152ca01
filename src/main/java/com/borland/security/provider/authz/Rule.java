/*
 * Represents one authorization rule as a set of attribute assertions and tests attribute maps
 * against it. Assertions are collected with add and remove; finish() then copies them into an
 * array and checks that no two of them conflict. equals, matches, write and assertions all read
 * that array, so finish() must run first and must run again after any later change. The star flag
 * lets a map carry attributes beyond those asserted, and compareTo orders rules by how many
 * assertions they hold.
 */
package com.borland.security.provider.authz;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class Rule extends Element implements Comparable
{
      /**
       * Compares the finished arrays position by position, so the same assertions added in a
       * different order give unequal rules.
       */
      public boolean
   equals(Object other) {
      if ( !( other instanceof Rule ) ) return false;
      Assertion[] others = ((Rule) other).assertions();
      if ( others.length != assertionArray.length ) return false;
      for ( int i = 0; i < assertionArray.length; i++ ) {
         if ( !assertionArray[i].equals( others[i] ) )
            return false;
      }
      return true;
   }


      public void
   add(Assertion assertion) {
      _assertions.add( assertion );
   }


      public void
   remove(Assertion assertion) {
      _assertions.remove( assertion );
   }


      /**
       * Sorts rules with more assertions first: a rule with 3 against one with 2 returns -1. This
       * rule is measured by its pending list and the other rule by its finished array.
       */
      public int
   compareTo(Object other) {

      if ( !( other instanceof Rule ) ) throw new ClassCastException();
      Rule otherRule = (Rule) other;
      if ( _assertions.size() > otherRule.assertions().length )
         return -1;

      if ( _assertions.size() < otherRule.assertions().length )
         return 1;

      return 0;
   }


      /**
       * Checks each unordered pair once. The same attribute and value with either side negated, as
       * a=x with a!=x, is a contradiction. The same attribute with different values and neither
       * side negated, as a=x with a=y, is rejected. A pair such as a!=x with a!=y passes.
       */
      private void
   validate() throws IllegalRuleException
   {
      if ( assertionArray == null )
         return;

      for ( int i = 0; i < assertionArray.length; i++ ) {
         for ( int j = i + 1; j < assertionArray.length; j++ ) {
            Assertion a = assertionArray[ i ];
            Assertion b = assertionArray[ j ];
            if ( a._attr.equals( b._attr ) && a._value.equals( b._value )
                  && ( a instanceof NotAssertion || b instanceof NotAssertion ) )
            {
               throw new IllegalRuleException( a._attr + "=" + a._value + " contradicts " + a._attr + "!=" + a._value );
            }

            if ( a._attr.equals( b._attr ) && !a._value.equals( b._value ) &&
                 !( a instanceof NotAssertion ) && !( b instanceof NotAssertion ) )
            {
               throw new IllegalRuleException( "Multiple values " + a._value + "," + b._value + " are not allowed for " + a._attr );
            }
         }
      }
   }


      public void
   finish() throws IllegalRuleException
   {
      assertionArray = (Assertion[])_assertions.toArray(
        new Assertion[_assertions.size()]);
      validate();
   }


      /**
       * Every assertion's attribute must be present under its lower-cased name, with a String or
       * Set value that the assertion accepts; any other value type fails. Without star the map
       * must also have exactly as many entries as there are assertions, so [role=admin] rejects
       * {role=admin, dept=x} unless star is set.
       */
      public boolean
   matches(Map attributes)
   {
      if ( attributes == null )
         return false;

      // Check total number of assertions.
      Set attrSet = attributes.entrySet();
      attrSet.iterator();
      if ( !_star && ( assertionArray.length != attrSet.size() ) )
         return false;

      // Check individual matches
      for ( int i = 0; i < assertionArray.length; i++ ) {
         Assertion a = assertionArray[ i ];
         String name = a._attr.toLowerCase();
         // Find the attribute value
         Object value = attributes.get( name );
         // Check if attr exists.
         if ( value == null )
         {
            return false;
         }
         // Check if assertion contradicts.
         boolean attrMatch = false;

         if ( value instanceof Set )
            attrMatch = a.matches( (Set)value );
         else if ( value instanceof String )
            attrMatch = a.matches( (String)value );

         if ( !attrMatch ) return false;
      }

      return true;
   }


      public boolean
   star() { return _star; }


      public void
   star(boolean star) { _star = star; }


      /**
       * Prints nothing for an empty rule. With star and several assertions the list is bracketed,
       * giving "  *(a, b)", while a single starred assertion gives "  *a".
       */
      public void
   write(PrintWriter out) throws IOException
   {
      if ( assertionArray.length == 0 ) return;

      super.write( out );
      out.print( "  " );
      if ( _star ) {
          out.print( "*" );
          if ( assertionArray.length > 1 )
             out.print( "(" );
      }
      for ( int i = 0; i < assertionArray.length; i++ ) {
          out.print( assertionArray[ i ].toString() );
          if ( i != assertionArray.length - 1 )
              out.print( ", " );
      }
      if ( _star && assertionArray.length > 1 )
          out.print( ")" );
      out.println( "" );
   }


      /**
       * Returns the array field itself, which is null until finish() runs.
       */
      public Assertion[]
   assertions() { return assertionArray; }


      private ArrayList _assertions = new ArrayList();
      private boolean _star = false;
      private Assertion[] assertionArray;
}
