// Stand-in for the vendor licensing client's FlexlmListException (no registry
// serves that library): an error that carries the errors behind it.
package com.sellevia.flexlm;

public class FlexlmListException extends FlexlmException {

	private FlexlmException[] exceptions;

	public FlexlmListException(int major, int minor, FlexlmException[] exceptions) {
		super(major, minor);
		this.exceptions = exceptions;
	}

	public FlexlmException[] getExceptions() {
		return exceptions;
	}
}
