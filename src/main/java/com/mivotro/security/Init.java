/*
 * Makes the core security Init class available in this package without adding any behaviour.
 */
package com.mivotro.security;

public class Init extends com.borland.security.core.Init {
}
