/*
 * CSISecMechListValue: the decoded CSIv2 tagged component (tag 33, CSIIOP::CompoundSecMechList)
 * of an IOR profile: its compound mechanisms.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

public interface CSISecMechListValue extends ComponentValue
{
	public CompoundSecMechValue[] getMechs();
}
