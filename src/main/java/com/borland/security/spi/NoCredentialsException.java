package com.borland.security.spi;

public class NoCredentialsException extends Exception {
	public NoCredentialsException(String msg) {
		super(msg);
	}
}
