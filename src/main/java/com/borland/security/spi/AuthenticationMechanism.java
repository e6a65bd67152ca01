package com.borland.security.spi;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 * An authentication mechanism: acquires credentials for a target and makes and takes the
 * context tokens that carry them.
 */
public interface AuthenticationMechanism extends MechanismAdapter {
	public Target getTarget(String name);

	public Target getTarget(byte[] encoded);

	public byte[] createInitContext(Subject subject) throws NoCredentialsException;

	public Target processInitContext(Subject subject, byte[] context);

	public byte[] createFinalContext(Subject subject);

	public void processFinalContext(Subject subject, byte[] context);

	public byte[] createErrorContext(Subject subject, Throwable contextError);

	public Subject processErrorContext(Subject subject, byte[] context, CallbackHandler callback);

	public void destroyPrivateCredentials(Subject subject);

	public Subject acquireCredentials(Target target, CallbackHandler callback);

	public Subject acquireCredentials(String target, CallbackHandler callback);
}
