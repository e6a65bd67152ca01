/*
 * ClientQoPConfig (IDL valuetype): the transport QoP a client asks for and whether it must
 * trust the target.
 */
package com.borland.security.csiv2;

import org.omg.CORBA.portable.StreamableValue;

public abstract class ClientQoPConfig implements StreamableValue
{
	public short transport;
	public boolean trustInTarget;

	private static String[] _truncatable_ids = { ClientQoPConfigHelper.id() };

	public String[] _truncatable_ids()
	{
		return _truncatable_ids;
	}

	public void _read(org.omg.CORBA.portable.InputStream in)
	{
		transport = in.read_short();
		trustInTarget = in.read_boolean();
	}

	public void _write(org.omg.CORBA.portable.OutputStream out)
	{
		out.write_short(transport);
		out.write_boolean(trustInTarget);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return ClientQoPConfigHelper.type();
	}
}
