package com.mivotro.security.passwordbe;

/**
 * Thrown to indicate that the initialization of a Component has failed
 */
public class InitializationException extends Exception
{
	public InitializationException() {}
	public InitializationException(String message) {super(message);}
}
