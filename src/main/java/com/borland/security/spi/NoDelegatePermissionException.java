package com.borland.security.spi;

public class NoDelegatePermissionException extends Exception {
	public NoDelegatePermissionException(String msg) {
		super(msg);
	}
}
