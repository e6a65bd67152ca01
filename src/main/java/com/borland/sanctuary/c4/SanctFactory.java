package com.borland.sanctuary.c4;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Builds the licence store from the sanctuary library at the given URLs;
 * classes not found there (or a URL that does not exist) come from the
 * loader of this class.
 */
public class SanctFactory {
	private static final String MANAGER_CLASS = "com.borland.sanctuary.lm.mgr.SlipManager";
	private ClassLoader loader;

	public SanctFactory(URL[] urls) {
		this(urls, null);
	}

	public SanctFactory(URL[] urls, ClassLoader parent) {
		if (parent == null)
			parent = SanctFactory.class.getClassLoader();
		loader = (urls == null || urls.length == 0) ? parent : new URLClassLoader(urls, parent);
	}

	public SanctLicenseManager newLicenseManagerInstance() throws Exception {
		return (SanctLicenseManager) loader.loadClass(MANAGER_CLASS).newInstance();
	}
}
