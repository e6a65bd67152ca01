// Stand-in for the vendor licensing client's FlexlmLicenseElementException (no
// registry serves that library): an error in one line of a licence file.
package com.sellevia.flexlm;

public class FlexlmLicenseElementException extends FlexlmException {

	public FlexlmLicenseElementException(int major, int minor, String filename, int lineNumber,
			String line, String text) {
		super(major, minor, (filename == null ? "" : filename) + ":" + lineNumber + ": " + line
				+ (text == null ? "" : " " + text));
	}
}
