/*
 * Keeps a static once-only flag, set under the class lock by the first initialize call.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.util.HashMap;

public class InitGuard
{
	private static boolean initialized;
	private static HashMap cache;

	public static synchronized void initialize()
	{
		if (!initialized)
		{
			initialized = true;
		}
	}

	public static void register(GalleryAction theDescriptor)
	{
	}
}
