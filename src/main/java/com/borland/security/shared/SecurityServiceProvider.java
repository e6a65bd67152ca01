package com.borland.security.shared;

import com.borland.security.spi.SecureSocketsProvider;

import org.omg.PortableInterceptor.ORBInitInfo;

/**
 * The security service as the ORB initializer sees it.
 */
public interface SecurityServiceProvider {
    public void pre_init(ORBInitInfo info);
    public void complete_init(ORBInitInfo info);
    public void post_init(ORBInitInfo info);

    public IdentityServicesProvider getIdentityServicesProvider();
    public SecureSocketsProvider getSecureSocketsProvider();
    public AuthorizationDomain getAuthorizationDomain(String domainName);
}
