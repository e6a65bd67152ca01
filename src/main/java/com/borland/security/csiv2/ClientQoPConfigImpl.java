/*
 * The ClientQoPConfig the value factories make.
 */
package com.borland.security.csiv2;

public class ClientQoPConfigImpl extends ClientQoPConfig
{
	public ClientQoPConfigImpl()
	{
	}

	public ClientQoPConfigImpl(short transport, boolean trustInTarget)
	{
		this.transport = transport;
		this.trustInTarget = trustInTarget;
	}
}
