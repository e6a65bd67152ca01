package com.borland.security.spi;

public class InitializationException extends Exception {
	public InitializationException(String msg) {
		super(msg);
	}
}
