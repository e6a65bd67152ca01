// Stand-in for the vendor licensing client's FlexlmException (no registry serves
// that library): an error with a major code (negative) and a minor code.
package com.sellevia.flexlm;

public class FlexlmException extends Exception {

	private int major;
	private int minor;

	public FlexlmException(int major, int minor) {
		this(major, minor, null);
	}

	public FlexlmException(int major, int minor, String text) {
		super("(" + major + "," + minor + ")" + (text == null ? "" : " " + text));
		this.major = major;
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
}
