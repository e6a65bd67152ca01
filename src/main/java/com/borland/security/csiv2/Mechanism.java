/*
 * Mechanism (IDL abstract valuetype): a transport mechanism of a target with the association
 * options it supports and requires.
 */
package com.borland.security.csiv2;

public interface Mechanism extends org.omg.CORBA.portable.ValueBase
{
	short target_supports();

	void target_supports(short value);

	short target_requires();

	void target_requires(short value);
}
