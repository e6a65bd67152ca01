package com.borland.sanctuary.c4;

import java.text.MessageFormat;

/**
 * A licence store failure: a text, or a code with its arguments whose
 * message a subclass gives through <code>getGreenMessage</code>.
 */
public class SanctException extends Exception {
	protected int code;
	protected Object[] args;

	public SanctException(String message) {
		super(message);
	}

	public SanctException(int code) {
		this(code, null);
	}

	public SanctException(int code, Object[] args) {
		super();
		this.code = code;
		this.args = args;
	}

	public String getGreenMessage() {
		return null;
	}

	public String getMessage() {
		String msg = super.getMessage();
		if (msg != null)
			return msg;
		msg = getGreenMessage();
		if (msg == null)
			return String.valueOf(code);
		if (args == null)
			return msg;
		return MessageFormat.format(msg, args);
	}
}
