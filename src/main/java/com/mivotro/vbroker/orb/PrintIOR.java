/*
 * Turns each command-line argument, or each whitespace-separated token read from standard input,
 * into an object reference and prints its IOR in readable form. main first builds an ORB whose
 * dynamic library list holds the Init classes of whichever optional service and security packages
 * load. It then walks the arguments in order: help, version and unknown flags print and exit, and
 * the rest go to printIOR, which falls back to reading a reference from a named file.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.CORBA.ObjectHelper;
import com.mivotro.vbroker.CORBA.portable.Delegate;
import com.mivotro.vbroker.IOP.IORValue;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StreamTokenizer;
import java.util.Properties;

import org.omg.CORBA.SystemException;

public class PrintIOR
{
  private static final String _toolName = "printIOR";
  private static final String[] _services = { "HIOP", "firewall" };
  private static final String[] _securePkgs = { "hiops" };

  public static void main (String[] args)
  {
    int arg;

    // With no arguments, usage prints help and exits, so nothing below runs.
    if (args.length < 1)
    {
      usage();
    }

    Properties props = new Properties();
    StringBuffer initLibs = new StringBuffer( );

    // if any of these services exist on the CLASSPATH, force enables them
    for (int a=0; a < _services.length; a++)
      try
      {
        // A class that fails to load throws and is skipped. Each class that loads adds its name
        // plus a trailing comma, so HIOP gives "com.mivotro.vbroker.HIOP.Init,".
        Class.forName ("com.mivotro.vbroker." + _services[a] + ".Init");
        initLibs.append ("com.mivotro.vbroker.").append (_services[a]).append (".Init,");
      }
      catch (Throwable e)
      {
        // do nothing
      }

    for (int a=0; a < _securePkgs.length; a++)
      try
      {
        Class.forName("com.borland.security." + _securePkgs[a] + ".Init");
        initLibs.append("com.borland.security.").append(_securePkgs[a]).append(".Init,");
      }
      catch (Throwable e)
      {
        // do nothing
      }

    props.put ("vbroker.orb.dynamicLibs", initLibs.toString());
    props.put ("vbroker.security.disable", "false");
    org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args, props);

    // arg starts at -1 and is incremented at the top of the loop, so the continue after reading
    // stdin still moves on to the next argument.
    for (arg=-1; arg<args.length-1; )
    {
      arg++;

      // Catching the empty string here keeps charAt(0) below from failing on it.
      if (args[arg].equals("-help") ||
          args[arg].equals("") ||
          args[arg].equals("-usage") ||
          args[arg].equals("-?"))
        usage();

      if (args[arg].equals("-version"))
        version();

      if (args[arg].equals("-")) // read from stdin
      {
        try
        {
          InputStreamReader isr = new InputStreamReader(System.in);
          StreamTokenizer in = new StreamTokenizer(isr);
          in.eolIsSignificant( false );
          in.lowerCaseMode( false );
          // These calls make every character from space upward a word character, then mark space,
          // newline and tab as separators, so each whitespace-separated run comes back whole in
          // sval, slashes, quotes and digits included.
          in.ordinaryChars( ' ', 65000 );
          in.wordChars( ' ', 65000 );
          in.whitespaceChars( ' ', ' ' );
          in.whitespaceChars('\n', '\n');
          in.whitespaceChars( '\t', '\t' );
          while (in.nextToken() != StreamTokenizer.TT_EOF)
            printIOR(orb, in.sval);
        }
        catch (Exception ex)
        {
            System.err.println(_toolName + ": unable to open IOR file: " + ex );
        }
        continue;
      }

      if (args[arg].charAt (0) == '-')
      {
        System.err.println ("Unknown flag \""+args[arg]+"\"!");
        usage();
      }

      printIOR(orb, args[arg]);
    }

  }

   /**
    * If the value fails as an object URL, it is taken as a file path and the file's first line is
    * converted instead. If that also fails, the error printed is the one from the first attempt.
    */
   private static final void printIOR(org.omg.CORBA.ORB orb, String url)
   {
            org.omg.CORBA.Object cobj = null;
            try
            {
              cobj = orb.string_to_object (url);
              System.out.println(((com.mivotro.vbroker.CORBA.Object) cobj)._ior_value().prettyPrint());
            }
            catch (SystemException ex1)
            {
              // if we failed, maybe they're reading from a file
              try
              {
                LineNumberReader lf = new LineNumberReader (new FileReader (url));
                cobj = orb.string_to_object (lf.readLine ());
                System.out.println(((com.mivotro.vbroker.CORBA.Object) cobj)._ior_value().prettyPrint());
              }
              catch (Exception ex)
              {
                System.err.println (_toolName + ": unable to convert object URL to reference: " + ex1);
              }
            }
   }
   private static final void usage()
   {
      System.err.println("usage: " + _toolName + " [flags] [Object URL]*");
      System.err.println("-h, -help, -usage, -?            Print this usage information and exit");
      System.err.println("-version                         Display software version numbers and exit");
      System.err.println("-                                Read from stdin");
      System.err.println("Object URL                       Any of the file:, http, ftp, corbaloc, corbaname URL schemes");
      System.exit(1);

   }
   /**
    * Prints version information and exits with status 1, the same status usage uses.
    */
   private static final void version()
   {
      PrintVersion.main (new String[0]);
      System.exit (1);
   }
   private static final IORValue string_to_ior(org.omg.CORBA.ORB orb, String url)
   {
      // Convert the string to an object.
      com.mivotro.vbroker.CORBA.Object obj =
          ObjectHelper.narrow(orb.string_to_object(url));

      // Get the ior_value from the delegate.
      Delegate del =
          ((Delegate) ((ObjectImpl) obj)._get_delegate());
      return del.ior_value(obj);
    }

}
