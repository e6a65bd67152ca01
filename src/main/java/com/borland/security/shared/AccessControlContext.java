package com.borland.security.shared;

import com.borland.security.spi.Resource;

/**
 * What an authorization domain needs to know about an access: the resource, the roles it
 * requires and the role it runs as.
 */
public interface AccessControlContext {
    public String getResourceName();

    public String[] getRequiredRoles();

    public String getRunAsRole();

    public Resource getResource();
}
