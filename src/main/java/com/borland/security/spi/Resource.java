package com.borland.security.spi;

/**
 * A resource whose access an AuthorizationServiceProvider decides.
 */
public interface Resource {
}
