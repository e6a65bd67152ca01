/*
 * Puts one argument into a MessageFormat pattern's {0} placeholder, first turning a null argument
 * into an empty string.
 */
package com.borland.sanctuary.lm.wizard;

import java.text.MessageFormat;

public class MessageHelper {
	static Object nullToEmpty(Object obj) {
		if (obj == null)
			obj = "";
		return obj;
	}
	public static String format(String string, Object arg) {
		return MessageFormat.format(string, new String[] {
				nullToEmpty(arg).toString()
		});
	}
}
