/*
 * Value factory of ClientQoPConfig (IDL factory create).
 */
package com.borland.security.csiv2;

public interface ClientQoPConfigValueFactory extends org.omg.CORBA.portable.ValueFactory
{
	ClientQoPConfig create(short transport, boolean trustInTarget);
}
