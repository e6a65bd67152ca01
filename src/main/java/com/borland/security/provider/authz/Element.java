package com.borland.security.provider.authz;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A part of a rolemap file; a Rule writes itself after what its Element part writes.
 */
public class Element
{
      public void
   write(PrintWriter out) throws IOException
   {
   }
}
