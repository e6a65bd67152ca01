/*
 * Marshals a servant (an IDL native) as the object reference it incarnates in the POA that is
 * dispatching to it, or a null reference when it is not serving an object.
 */
package org.omg.PortableServer;

import org.omg.CORBA.portable.OutputStream;

public final class ServantHelper
{
	public static void write(OutputStream out, Servant servant)
	{
		org.omg.CORBA.Object ref = null;
		if (servant != null) {
			try {
				ref = servant._this_object();
			} catch (RuntimeException ex) {
			}
		}
		out.write_Object(ref);
	}
}
