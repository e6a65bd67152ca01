package com.borland.security.provider;

import com.borland.security.provider.authn.VisiPrincipal;

/**
 * A principal of the security service.
 */
public interface Principal extends VisiPrincipal {
}
