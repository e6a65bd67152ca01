package com.borland.security.util;

import java.util.Properties;

/**
 * Replaces each ${name} in a string by the value of the property name; a name the
 * properties don't hold is left as it is.
 */
public class PropertySwapper {
	public static String replace(Properties props, String s) {
		if (s == null || props == null)
			return s;
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int i;
		while ((i = s.indexOf("${", from)) >= 0) {
			int j = s.indexOf('}', i + 2);
			if (j < 0)
				break;
			String value = props.getProperty(s.substring(i + 2, j));
			sb.append(s.substring(from, i));
			sb.append(value != null ? value : s.substring(i, j + 1));
			from = j + 1;
		}
		sb.append(s.substring(from));
		return sb.toString();
	}
}
