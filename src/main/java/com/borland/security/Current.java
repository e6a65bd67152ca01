/*
 * Declares a CORBA local interface for asserting or clearing a Subject or Principal and for
 * reading caller and peer identities and the peer's SSL session.
 */
package com.borland.security;

import java.security.Principal;

import javax.net.ssl.SSLSession;
import javax.security.auth.Subject;

import org.omg.CORBA.LocalInterface;

public interface Current extends org.omg.CORBA.LocalInterface {
  void assert__2(Subject newSubject);
  void assert_(Principal newPrincipal);
  void clearAssertion();
  Subject getCallerSubject();
  Subject getPeerSubject();
  SSLSession getPeerSession();
  Principal getCallerPrincipal();
  Principal getPeerPrincipal();
  void asserting(Principal newPrincipal);
}
