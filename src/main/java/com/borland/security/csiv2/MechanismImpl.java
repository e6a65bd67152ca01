/*
 * The association options a transport mechanism component carries: what the target supports and
 * what it requires. The SSL and TLS components extend it.
 */
package com.borland.security.csiv2;

public abstract class MechanismImpl implements Mechanism
{
	private short _supports;
	private short _requires;

	public MechanismImpl(short supports, short requires)
	{
		_supports = supports;
		_requires = requires;
	}

	public short target_supports()
	{
		return _supports;
	}

	public void target_supports(short value)
	{
		_supports = value;
	}

	public short target_requires()
	{
		return _requires;
	}

	public void target_requires(short value)
	{
		_requires = value;
	}
}
