/*
 * Contract for turning a username/password wallet into a Subject's Principal and exporting one
 * back.
 */
package com.mivotro.security.CORBAsec;

import com.borland.security.provider.IdentityWallet;

import java.security.Principal;

import javax.security.auth.Subject;

public interface BackCompatUPIdentity {
   Principal importUPIdentity(Subject subject, IdentityWallet wallet);

   IdentityWallet exportUPIdentity(Subject subject);
}
