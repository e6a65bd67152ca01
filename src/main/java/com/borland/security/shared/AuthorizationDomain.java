package com.borland.security.shared;

import java.security.Principal;

import javax.security.auth.Subject;

/** An Authorization Domain is an item that can validate if a user
  * has some privilege.  Implementation may include JAAS or some 
  * other underpinning.
  */
public interface AuthorizationDomain {
    public boolean establishPrivileges(Current orbCurrent, AccessControlContext sct);
    public void    revokePrivileges(Current orbCurrent, AccessControlContext sct);
    
    // takes as input the role and returns if the caller is in that role
    public boolean isCallerInRole (Principal user, String roleID);
    public boolean isCallerInRole (Subject subject, String roleID);
}
