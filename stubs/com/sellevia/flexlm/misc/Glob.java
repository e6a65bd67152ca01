// Stand-in for the vendor licensing client's misc.Glob (no registry serves that
// library): the files matching a path whose last part may hold * and ?.
package com.sellevia.flexlm.misc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Glob {

	public static String[] matchFiles(String spec) {
		File f = new File(spec);
		String pattern = f.getName();
		if (pattern.indexOf('*') < 0 && pattern.indexOf('?') < 0) {
			return new String[] { spec };
		}
		File dir = f.getParentFile() == null ? new File(".") : f.getParentFile();
		String regex = pattern.replaceAll("([.\\\\+()\\[\\]{}^$|])", "\\\\$1")
				.replace("*", ".*").replace('?', '.');
		String[] names = dir.list();
		ArrayList found = new ArrayList();
		if (names != null) {
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) {
				if (names[i].matches(regex)) found.add(new File(dir, names[i]).getPath());
			}
		}
		return (String[]) found.toArray(new String[found.size()]);
	}
}
