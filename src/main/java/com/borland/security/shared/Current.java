package com.borland.security.shared;

import com.borland.security.spi.Privileges;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 * Internal security Current: the caller and peer stacks of the running thread.
 */
public interface Current
    extends com.borland.security.Current
{
    public CallbackHandler getCallbackHandler();
    public void setPeer(Subject sub);
    public void pushCaller(Subject sub);
    public Subject popCaller();
    public Subject getInvocationSubject();
    public Object markAssertionStack();
    public void clearAssertionsToMark(Object handle);
    public SecurityServiceProvider getProvider();
    public Principal getAnonymous();
    public Subject getAnonymousSubject();
    public Privileges getPrivileges(Subject sub);
}
