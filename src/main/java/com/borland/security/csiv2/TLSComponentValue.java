/*
 * TLSComponentValue (IDL valuetype): the TAG_TLS_SEC_TRANS transport mechanism of a CSIv2
 * compound mechanism, the association options and the addresses to dial.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

import org.omg.CSIIOP.TransportAddress;

public interface TLSComponentValue extends Mechanism, ComponentValue
{
	TransportAddress[] addresses();
}
