/*
 * SSLComponentValue (IDL valuetype): the TAG_SSL_SEC_TRANS component of an IIOP profile, the
 * association options and the SSL port of the profile's host.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

public interface SSLComponentValue extends Mechanism, ComponentValue
{
	int port();
}
