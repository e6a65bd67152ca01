package com.mivotro.security.passwordbe;

import java.io.Serializable;

/**
 * This class stores all information that is related with a user password: 
 * user name, password and an array with the list of groups the user belongs
  * to. It will be saved into a file using pickling.
 */
class IdentityRecord implements Serializable
{
	public String username;
	public byte[] password;
	public String primaryGroups[];
}
