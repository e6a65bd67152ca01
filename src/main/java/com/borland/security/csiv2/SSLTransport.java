/*
 * SSLTransport: marks the parts of the SSL transport (client engine, bids, listeners) by the
 * transport they serve.
 */
package com.borland.security.csiv2;

public interface SSLTransport
{
}
