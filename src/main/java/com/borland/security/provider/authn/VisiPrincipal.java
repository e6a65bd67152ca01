package com.borland.security.provider.authn;

import java.util.Map;

/**
 * A principal whose name parts (cn, user, realm, ...) can be read as a map.
 */
public interface VisiPrincipal extends java.security.Principal {
    public Map getAsMap();
}
