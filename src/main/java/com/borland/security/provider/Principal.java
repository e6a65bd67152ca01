package com.borland.security.provider;

import com.borland.security.provider.authn.VisiPrincipal;
import com.borland.security.spi.Target;

/**
 * A principal of the security service: its encoded form and the target it belongs to.
 */
public interface Principal extends VisiPrincipal {
  public byte[] getEncoded();

  public Target getTarget();
}
