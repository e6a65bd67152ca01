package com.borland.security.provider.authz;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A part of a rolemap file; it keeps the comment lines that stood before it and writes them
 * back ahead of itself.
 */
public class Element
{
      public void
   addComment(String line) { _comments.add( line ); }


      public void
   write(PrintWriter out) throws IOException
   {
      for ( Iterator i = _comments.iterator(); i.hasNext(); )
         out.println( i.next() );
   }


      private ArrayList _comments = new ArrayList();
}
