/*
 * Invokes a method chosen at run time. It resolves the class and the parameter types from their
 * names and creates an instance with the public no-argument constructor. It then calls the public
 * method with the given arguments and returns the result cast to Serializable. Every failure is
 * logged and rethrown as a LicenseException.
 */
package com.borland.enterprise.license.tools;

import com.borland.enterprise.license.LicenseConstants;
import com.borland.enterprise.license.LicenseException;
import com.borland.enterprise.license.util.Debuger;
import com.borland.enterprise.license.util.Util;

import java.io.Serializable;
import java.lang.reflect.Method;

/** Performs a single reflective action: instantiates the named class and invokes the named task on it.
 */
public class LicenseController extends Debuger implements LicenseConstants
{
  public static Serializable action(String p_actionName, String p_taskName, String[] p_types, Serializable[] p_args) throws LicenseException
  {

    // Logging is best effort: any exception here, such as one from a null array, is swallowed so
    // the call still goes ahead.
    try
    {
      Serializable firstArg=p_args.length >0 ? p_args[0] : null;
      String firstType=p_types.length >0 ? p_types[0] : null;
      log("License Controller begin: action="+p_actionName+" task="+p_taskName+" Type [0] = "+firstType+" Serializable[0]= "+firstArg);
    }
    catch(Exception e)
    {
    }

    try
    {
      Class action = Class.forName(p_actionName);
      Class[] types = new Class[p_types.length];
      for(int i=0;i<p_types.length;i++)
      {
        // Only the primitive name int is mapped by hand. For example, {"int","java.lang.String"}
        // becomes {int.class, String.class}, while any other primitive name fails in
        // Class.forName.
        types[i] = "int".equals(p_types[i]) ? Integer.TYPE : Class.forName(p_types[i]);
      }

      Method task = action.getMethod(p_taskName, types );
      // A fresh instance is created on every call.
      Object obj=action.newInstance();
      Object ret=task.invoke(obj, p_args);

      return (Serializable)ret;
    }
    catch ( Throwable t )
    {
      // Unwraps exceptions thrown inside the invoked method, so the logged trace and the message
      // are the method's own. Failed lookups and a non-Serializable result are also caught here.
      if (t instanceof java.lang.reflect.InvocationTargetException) t = t.getCause();
      log("Error in the License Controller.");
      log(Util.staceTraceToString(t));
      throw new LicenseException(8, LicenseException.SANCT_RUNTIME_INTERNAL+" "+t.getMessage());
    }
  }
}
