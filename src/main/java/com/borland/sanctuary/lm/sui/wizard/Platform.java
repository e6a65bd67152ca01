/*
 * Detects the operating system, the JVM vendor and a few system properties once, when the class
 * loads, and exposes them as constants. Its static helpers choose Mac or other behaviour for the
 * look and feel and for context clicks. The nested Mac class handles the Mac runtime: it warns
 * about one runtime version and registers a quit handler by reflection, so the code also loads
 * where those classes are absent.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Simple class for delineating OS specific behavior.
 */
public final class Platform
{
	public static final String OS_NAME = System.getProperty("os.name");
	/**
	 * Each OS flag is a case-insensitive substring test on os.name, so more than one flag can be
	 * true.
	 */
	public static final boolean IS_WINDOWS = (OS_NAME.toLowerCase().indexOf("windows") != -1);
	public static final boolean IS_LINUX = (OS_NAME.toLowerCase().indexOf("linux") != -1);
	public static final boolean IS_SOLARIS = (OS_NAME.toLowerCase().indexOf("sunos") != -1);
	public static final boolean IS_MAC = (OS_NAME.toLowerCase().indexOf("mac os") != -1);
	/**
	 * Any OS with ':' path lists and '/' separators counts as Unix, including Mac OS and Linux.
	 */
	public static final boolean IS_UNIX = (File.pathSeparatorChar == ':'
		&& File.separatorChar == '/');

	public static final boolean IS_IBM_JVM = (System.getProperty("java.vendor.url", "").indexOf("www.ibm.com") > -1);
	public static final boolean IS_LINUX_IBM = IS_LINUX && IS_IBM_JVM;

	/**
	 * True only when the property is set to exactly "0". The default "1" leaves context actions
	 * on.
	 */
	public static final boolean CONTEXT_ACTIONS_DISABLED = System.getProperties().getProperty("jbuilder.ProjectView.ContextActions", "1").equals("0");

	private static final boolean EMULATE_MAC_LAF = "true".equals(System.getProperty("borland.emulateMacLAF"));

	public static boolean isMacLookAndFeel()
	{
		// The borland.emulateMacLAF property forces the Mac behaviour on any platform.
		if (EMULATE_MAC_LAF)
			return true;
		return UIManager.getLookAndFeel().getClass().getName().indexOf("MacLookAndFeel") != -1;
	}

	public static boolean isContextClick(MouseEvent evt)
	{
		// Uses Meta on Mac and Control elsewhere.
		return IS_MAC ? evt.isMetaDown() : evt.isControlDown();
	}

	public static final class Mac
	{
		private Mac() {}

		public static void warnIfOldMrj()
		{
			String mrj_version = System.getProperty("mrj.version");
			// Shows the error dialog only when mrj.version is exactly "3.0".
			if ("3.0".equals(mrj_version))
				javax.swing.JOptionPane.showMessageDialog(null, Res.macUpdateMessage, Res.macUpdateTitle, javax.swing.JOptionPane.ERROR_MESSAGE);
		}

		/**
		 * Registers an MRJ quit handler.
		 */
		public static void installQuitHandler()
		{
			InvocationHandler mrjHandler = new InvocationHandler()
			{
				// Every call on the proxy, whatever the method, posts a task to the Swing event
				// thread and returns null to the caller.
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
						}
					});

					return null;
				}
			};

			// MRJ classes are accessed through reflection
			try
			{
				Class mrj = Class.forName("com.apple.mrj.MRJApplicationUtils");
				Class quitHandlerCls = Class.forName("com.apple.mrj.MRJQuitHandler");

				Method registerQuitHandler = mrj.getMethod("registerQuitHandler", new Class[] {quitHandlerCls});

				// A dynamic proxy stands in for the quit handler interface, which is known only by
				// name at run time.
				Object proxy = Proxy.newProxyInstance(null, new Class[] {quitHandlerCls}, mrjHandler);

				registerQuitHandler.invoke(quitHandlerCls, new Object[] {proxy});
			}
			catch (Exception e)
			{
				// Any failure, including missing Mac classes, is printed and the handler is not
				// registered.
				e.printStackTrace();
			}
		}
	}
}
