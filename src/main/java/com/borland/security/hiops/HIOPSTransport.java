/*
 * Marks the parts of the "hiops" transport (HIOP over HTTPS): its bidder, listener and Init.
 */
package com.borland.security.hiops;

public interface HIOPSTransport {
}
