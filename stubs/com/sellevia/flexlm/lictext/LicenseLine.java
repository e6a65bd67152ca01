// Stand-in for the vendor licensing client's lictext.LicenseLine (no registry
// serves that library): one logical line of a licence file, split into its
// positional parameters and its KEYWORD=value pairs (values may be "quoted").
package com.sellevia.flexlm.lictext;

import java.util.Hashtable;
import java.util.Vector;

public class LicenseLine {

	private String line;
	private String filename;
	private int lineNumber;
	private Vector positionals;
	private Hashtable keywordValues;

	public LicenseLine(String line, String filename, int lineNumber) {
		this.line = line;
		this.filename = filename;
		this.lineNumber = lineNumber;
	}

	/**
	 * Splits the line; the argument is not used.
	 */
	public void findPositionalsAndKeywordValues(Object unused) {
		positionals = new Vector();
		keywordValues = new Hashtable();
		int i = 0, n = line.length();
		while (i < n) {
			while (i < n && Character.isWhitespace(line.charAt(i))) i++;
			if (i >= n) break;
			int start = i;
			String key = null;
			StringBuffer value = new StringBuffer();
			while (i < n && !Character.isWhitespace(line.charAt(i))) {
				char c = line.charAt(i);
				if (c == '=' && key == null) {
					key = line.substring(start, i);
					i++;
					if (i < n && line.charAt(i) == '"') {
						int end = line.indexOf('"', i + 1);
						if (end < 0) end = n;
						value.append(line.substring(i + 1, end));
						i = end + 1;
						break;
					}
					continue;
				}
				if (key != null) value.append(c);
				i++;
			}
			if (key == null) positionals.add(line.substring(start, Math.min(i, n)));
			else keywordValues.put(key.toUpperCase(), value.toString());
		}
	}

	public Vector getPositionalParameters() {
		return positionals;
	}

	public Hashtable getKeywordValues() {
		return keywordValues;
	}

	public String getFilename() {
		return filename;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public String getLine() {
		return line;
	}
}
