/*
 * Declares Current operations for setting a username/password principal, delegating
 * username/password or certificate-chain identities, and reading the delegated and connection
 * principals.
 */
package com.mivotro.security.CORBAsec;

import java.security.Principal;

public interface Current extends org.omg.CORBA.Current {
   void setUPprincipal(String username, String password);

   void delegateUPprincipal(String username);

   void delegateUPprincipal(String username, String password);

   void delegateUPprincipal(String username, String password, String[] groups);

   void delegatePKprincipal(byte[][] certChain);

   Principal getDelegatedPrincipal();

   Principal getConnectionPrincipal();
}
