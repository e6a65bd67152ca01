package com.borland.security.shared;

import com.mivotro.security.CORBAsec.PeerAuthenticationPolicy;

import java.security.Principal;

import javax.net.ssl.SSLContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

/**
 *  Internal security Context.
 */
public interface Context  
    extends com.borland.security.Context
{
    public CallbackHandler getCallbackHandler ();
    public SSLContext      getSSLContext      ();
    public SSLContext      getServerSSLContext();

    public void            setPeerAuthPolicy(PeerAuthenticationPolicy peerAuthPolicy);
    
    /**
        If there is an anonymous subject configured, then this
        method will return the anonymous Principal, otherwise
        null will be returned.

        @return The anonymous Principal. This may be null.
    */
    public Principal getAnonymous();
    
    /**
        If there is an anonymous subject configured, then 
        this method will return the anonymous Subject, 
        otherwise null will be returned.
        
        @return The anonymous Subject. May be null.
    */
    public Subject getAnonymousSubject();
    public SecurityServiceProvider getProvider();
}
