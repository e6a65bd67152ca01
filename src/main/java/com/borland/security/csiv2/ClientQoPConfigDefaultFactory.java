/*
 * The default value factory of ClientQoPConfig: reads one from a stream or makes a
 * ClientQoPConfigImpl.
 */
package com.borland.security.csiv2;

public class ClientQoPConfigDefaultFactory implements ClientQoPConfigValueFactory
{
	public java.io.Serializable read_value(org.omg.CORBA_2_3.portable.InputStream is)
	{
		return is.read_value(new ClientQoPConfigImpl());
	}

	public ClientQoPConfig create(short transport, boolean trustInTarget)
	{
		return new ClientQoPConfigImpl(transport, trustInTarget);
	}
}
