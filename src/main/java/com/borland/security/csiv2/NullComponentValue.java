/*
 * NullComponentValue: the TAG_NULL_TAG component (tag 34) a compound mechanism names as its
 * transport when the target takes requests over plain IIOP: a transport mechanism that supports
 * and requires nothing.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

public interface NullComponentValue extends ComponentValue, Mechanism
{
}
