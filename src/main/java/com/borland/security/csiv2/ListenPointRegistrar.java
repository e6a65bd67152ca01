/*
 * The SSL listen points by server engine: a listener registers the profile that carries its SSL
 * and TLS components under its engine's name, and the IOR interceptor reads it back when it adds
 * the CSIv2 components to the references of that engine.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;

import java.util.Hashtable;

public class ListenPointRegistrar extends org.omg.CORBA.LocalObject
{
	private Hashtable _profiles = new Hashtable();

	public void registerProfile(String engine, ProfileBodyValue profile)
	{
		_profiles.put(engine, profile);
	}

	public ProfileBodyValue getProfile(String engine)
	{
		return (ProfileBodyValue)_profiles.get(engine);
	}
}
