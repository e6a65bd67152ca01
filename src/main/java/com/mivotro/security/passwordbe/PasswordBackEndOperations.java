package com.mivotro.security.passwordbe;

import com.mivotro.security.CORBAsec.IdentityHolder;

/**
 * Operations of the PasswordBackEnd interface defined in the IDL file.
 *
 * @see com.mivotro.security.passwordbe.PasswordBackEnd
 * @see com.mivotro.security.passwordbe.PasswordBECached
 */

public interface PasswordBackEndOperations {

	/**
	 * Checks group membership of a user.
	 *
	 * @param username the user name
	 * @param gname the group name
	 * @return true iff the user is a member of the group
	 */

    public boolean isUserInGroup(String username, String gname);


    /**
     * Authenticates the given identity; the identity may be
     * replaced in the holder.
     *
     * @return true iff authentication is successful.
     */

    public boolean authenticate(IdentityHolder generalIdentity);


    /**
     * @return all user names.
     */
    public String[] getAllUsers();


     /**
     * @return the user names of the given group.
     */
    public String[] getUsers(String gname);


	/**
	 * @return all group names.
	 */
    public String[] getAllGroups();

}
