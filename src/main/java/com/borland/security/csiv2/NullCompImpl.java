/*
 * The TAG_NULL_TAG component (tag 34): no data, every one equal to every other.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.TaggedComponent;

public class NullCompImpl extends MechanismImpl implements NullComponentValue
{
	private static String[] _truncatable_ids = { "IDL:borland.com/csiv2/NullComponentValue:1.0" };

	public NullCompImpl()
	{
		super((short) 0, (short) 0);
	}

	public int tag()
	{
		return 34;
	}

	public TaggedComponent toTaggedComponent()
	{
		return new TaggedComponent(34, new byte[0]);
	}

	public boolean matchesTemplate(ComponentValue other)
	{
		return other instanceof NullComponentValue;
	}

	public ComponentValue copy()
	{
		return new NullCompImpl();
	}

	public String prettyPrint()
	{
		return "TAG_NULL_TAG\n";
	}

	public boolean equals(Object o)
	{
		return o instanceof NullComponentValue;
	}

	public int hashCode()
	{
		return 34;
	}

	public String[] _truncatable_ids()
	{
		return _truncatable_ids;
	}
}
