package com.mivotro.security.passwordbe;

import com.mivotro.security.CORBAsec.IdentityHolder;
import com.mivotro.security.CORBAsec.UPident;
import com.mivotro.security.CORBAsec.UPidentHelper;
import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.UnGuardedHashtable;
import com.mivotro.vbroker.util.UnGuardedVector;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import org.omg.CORBA.UNKNOWN;

/**
 * Caching password back end that wraps another password back end
 * (PasswordBackEndOperations).
 *
 * User information caching provides:
 * - cache size configuration
 * - time-to-live for the cached user information
 * The caching engine caches both user to group mapping and
 * there-is-such-a-user presence.
 * The cache entry of a user is refreshed upon the next request for that
 * user after its time-to-live expires.
 * The cache implementation uses a simple round-robin replacement algorithm.
 *
 * Cache modifications are synchronized on the cache hashtable; a cached
 * entry is synchronized on while it is checked or updated.
 *
 * @see com.mivotro.security.passwordbe.PasswordBackEnd
 */

public class PasswordBECached extends PasswordBackEndPOA implements IPasswordBackEnd {

    // Next user which can be removed from the cache if necessary.
    private int _nextUPToRemove = 0;

    // Size of the cache for this Caching password back end. 
    // The same size is used for the cache vector and the cache hashtable.
    private int _cacheSize; 

    // Time to live of the caching period in the units of milliseconds.
    private int _TTL;

    // Reference to backing password back end.
    private PasswordBackEndOperations _pbe;

    // logger and log level.
    private int _logLevel;
    private SimpleLogger _logger;

    private ORB _orb;

    // Source of the per-entry salt for cached password hashes.
    private static final SecureRandom _random = new SecureRandom();

    // Internal class that defines object type in a cache.
    private class UPcached  {
        // User name; it is the cache key.
        public char[] hash;

        // Is password cached here correct ? 
        public boolean trusted = true;

	// Time in milliseconds after which the entry has to be refreshed.
        public long DateOfExpiration = 0;

	private String[] groupsMember = new String[0];
	private String[] groupsNonMember = new String[0];

        // Password is stored hashed to avoid store of the password
        // in clear text.
        public byte[] userPassword;

        // Random salt mixed into the password hash.
        private byte[] salt;

	private int hashvalue = 0;
	
	public UPcached(char[] hash, byte[] userPassword) {
	    this.hash = (char[])hash.clone();
	    for( int i=0; i < this.hash.length; i++)
		hashvalue += Math.abs( this.hash[i] );
	    setPassword(userPassword);
	}


        public void setPassword(byte[] password) {
			if (password == null)
		  		userPassword = null;
			else {
                try {
                    byte[] newSalt = new byte[16];
                    _random.nextBytes(newSalt);
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update(newSalt);
                    userPassword = md.digest(password);
                    salt = newSalt;
                }
                catch (NoSuchAlgorithmException ex) {
                    throw new UNKNOWN("Could not initialize message digest: " + ex);
                }
	    	}
        }


        public void setPassword(char[] password) {
			if (password == null)
		  		userPassword = null;
			else {
				String s = new String(password);
           		setPassword(s.getBytes());
	    	}
        }


	public void setGroupsMember(String[] groups) {
	    if (groups != null)
		groupsMember = groups;
	    else
		groupsMember = new String[0];
	}


	public void setGroupsNonMember(String[] groups) {
	    if (groups != null)
		groupsNonMember = groups;
	    else
		groupsNonMember = new String[0];
	}


	public String[] getGroupsMember() { return groupsMember; }


	public void addGroupMember(String group) {
	    String[] newgroup = new String[groupsMember.length + 1];
	    System.arraycopy(groupsMember,0,newgroup,0,groupsMember.length);
	    newgroup[groupsMember.length] = group;
	    groupsMember = newgroup;
	}


	public void addGroupNonMember(String group) {
	    String[] newgroup = new String[groupsNonMember.length + 1];
	    System.arraycopy(groupsNonMember,0,newgroup,0,groupsNonMember.length);
	    newgroup[groupsNonMember.length] = group;
	    groupsNonMember = newgroup;
	}


	public int hashCode() { return hashvalue; }

	public String printKey() {
	    StringBuffer aa=new StringBuffer();
	    for (int i=0; i< hash.length; i++){
		aa.append(hash[i]);
	    }
	    return aa.toString();
	}


	public String printGroupsMember() {
	    StringBuffer aa=new StringBuffer();
	    for (int i=0; i< groupsMember.length; i++){
		aa.append(groupsMember[i]+" ");
	    }
	    return aa.toString();
	}


	public String printGroupsNonMember() {
	    StringBuffer aa=new StringBuffer();
	    for (int i=0; i< groupsNonMember.length; i++){
		aa.append(groupsNonMember[i]+" ");
	    }
	    return aa.toString();
	}

	    
	public boolean isPasswordCorrect(char[] password) {
	    if (password == null || userPassword == null)
		return false;

            byte[] passwordHash = null;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
				String s = new String(password);
                md.update(salt);
                passwordHash = md.digest(s.getBytes());
            }
            catch (NoSuchAlgorithmException ex) {
                throw new UNKNOWN("Could not initialize message digest: " + ex);
            }

	    return MessageDigest.isEqual(userPassword, passwordHash);
	}


	public boolean isInGroup(String group) {

	    for( int i = 0, n = groupsMember.length; i < n; i++) {
		if( groupsMember[i].equals( group ) ) {
		    return true;
		}
	    }

	    for( int i = 0, n = groupsNonMember.length; i < n; i++) {
		if( groupsNonMember[i].equals( group ) ) {
		    return false;
		}
	    }

	    if( _pbe.isUserInGroup( new String (hash), group ) ) {
		addGroupMember(group);
		return true;
	    } else {
		addGroupNonMember(group);
		return false;
	    }
	}

    public boolean equals(Object obj) {
	if( this == obj ) return true;
	if( obj == null || !(obj instanceof UPcached)) return false;
	UPcached u = (UPcached) obj;
	if( hash.length != u.hash.length ) return false;
	for( int i=0, n= hash.length; i<n; i++) {
	    if( hash[i] != u.hash[i] ) return false;
	}
	return true;
    }
	public void finalize() {
	    for( int i=0, n= hash.length; i<n; i++) 
		hash[i] = 0;
	    if( userPassword != null )
		for (int i=0, n=userPassword.length; i<n; i++) 
		    userPassword[i] = 0;
	}

    };

    // The cache itself.
    private UnGuardedVector _cache;
    private UnGuardedHashtable _cacheHashtable;


    /**
     * Constructor: creates new password wrapper object.
     * The given password back end is wrapped by this caching password back end.
     *
     * @param pbe the wrapped password back end.
     */
    public PasswordBECached(PasswordBackEndOperations pbe, SimpleLogger logger, int logLevel) {
	super();
	_pbe = pbe;
	_logger = logger;
	_logLevel = logLevel;
    }
    

    /**
     * IPasswordBackEnd implementation.
     * 
     * @param orb The orb being initialized.
     * @param props The properties for this password back end. 
     *        Format of the line in properties: entry=value entries 
     *        there: <ul>
     *        <li> cacheSize: 1000
     *        <li> cacheTTL: 100000 milliseconds
     *        </ul>
     * @exception InitializationException thrown when the wrapped back end fails to initialize.
     */
    public void init(org.omg.CORBA.ORB orb, Properties props) throws InitializationException {

	_orb = (ORB)orb;
	_cacheSize = Integer.parseInt(props.getProperty("cacheSize","1000").trim());
	_TTL = Integer.parseInt(props.getProperty("cacheTTL","100000").trim());

	_cache = new UnGuardedVector( _cacheSize );
	_cacheHashtable = new UnGuardedHashtable( _cacheSize );
	if( _pbe instanceof IPasswordBackEnd )
	    ((IPasswordBackEnd)_pbe).init(orb, props);
    }


    /**
     * IPasswordBackEnd implementation.
     * Cleanup of the internal data.
     *
     */
    public void destroy() {

	_cache = null;
	_cacheHashtable = null;
	if( _pbe instanceof IPasswordBackEnd )
	    ((IPasswordBackEnd)_pbe).destroy();
	_pbe = null;
    }


    /**
     * PasswordBackEnd method, forwarded to the wrapped back end.
     */
    
    
    public String[] getAllUsers() {
	return _pbe.getAllUsers();
    }


    /**
     * PasswordBackEnd method, forwarded to the wrapped back end.
     */

    public String[] getUsers(String group) {
	return _pbe.getUsers(group);
    }


    /**
     * PasswordBackEnd method, forwarded to the wrapped back end.
     */

    public String[] getAllGroups() {

	return _pbe.getAllGroups();
    }


    /**
     * PasswordBackEnd method.
     * @param identity must have instance data stream.
     * @return true iff authentication is successful.
     */

    public boolean authenticate(IdentityHolder identity) {
	InputStream os = _orb.create_input_stream(identity.value.identityData);
        os.byteOrder(os.read_boolean());
	UPident upIdentity = UPidentHelper.read(os);
	if( authenticate( upIdentity, identity ) ) {
	    OutputStream uios = (OutputStream)_orb.create_output_stream();
	    uios.write_boolean(false);
	    UPidentHelper.write(uios, upIdentity);
	    identity.value.identityData = uios.toByteArray();
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Authenticates against the wrapped password back end and copies
     * the returned primary groups into upIdentity.
     */
    private boolean realAuthenticate(UPident upIdentity, IdentityHolder identity) {
    
	boolean result;
	
	result = _pbe.authenticate(identity);
            		
        InputStream is = _orb.create_input_stream(identity.value.identityData);
	is.byteOrder(is.read_boolean());
	UPident UPuserIdentity = UPidentHelper.read(is);        
	upIdentity.primaryGroups = UPuserIdentity.primaryGroups;
 	return result;
    }


    /**
     * Authenticator method.
     * Uses the cached entry while it is trusted and not expired,
     * otherwise forwards the call to the wrapped password back end.
     *
     * @param upIdentity user name, password and groups 
     *        into which UP principal belongs after return.
     * @param identity new identity if succesfully authenticated.
     * @return true iff authentication is successful.
     */

    private boolean authenticate(UPident upIdentity, IdentityHolder identity) {

	upIdentity.primaryGroups = null;
	
        long now;
        UPcached returnFromCache = null;
            
	if( null != (returnFromCache = getUser(upIdentity.username)) ) {
            synchronized (returnFromCache) {
                now = System.currentTimeMillis();
                if( !(returnFromCache.trusted && now <= returnFromCache.DateOfExpiration) ) {
                
                    if( !realAuthenticate(upIdentity, identity) ) {

                        returnFromCache.trusted = false;
                        return false;
                    } 

                    returnFromCache.trusted = true;
                    returnFromCache.setPassword(upIdentity.password);
                    returnFromCache.DateOfExpiration = now + _TTL;
                    returnFromCache.setGroupsMember( upIdentity.primaryGroups );
                    returnFromCache.setGroupsNonMember(null);

                } else {

                    //compare cached password with user entered password
                    if( !returnFromCache.isPasswordCorrect(upIdentity.password) ) {
                
                        return false;
                    }
                    upIdentity.primaryGroups = returnFromCache.getGroupsMember();
                }
            }
	    return true;
	}
	if( !realAuthenticate(upIdentity, identity) ) {

	    return false;
	}
	UPcached newUser = new UPcached(upIdentity.username, (new String(upIdentity.password)).getBytes());
	newUser.DateOfExpiration = System.currentTimeMillis() + _TTL;
	newUser.setGroupsMember(upIdentity.primaryGroups);
	addUser(newUser);
	return true;
    }

    
    /**
     * Authenticator method.
     * Round robin user info cache addition.
     */

    private void addUser(UPcached newUser) {

        // Concurrent cache modifications. However it is still possible 
        // to keep size of the cache controlled.
	synchronized(_cacheHashtable) {
	    if (_cache.size() < _cacheSize) {
		_cache.addElement(newUser);
		_cacheHashtable.put(newUser,newUser);
	    } else {
		// Replace the oldest entry.
		_cacheHashtable.remove(_cache.elementAt(_nextUPToRemove));
		_cache.setElementAt(newUser, _nextUPToRemove);
		_cacheHashtable.put(newUser,newUser);
		_nextUPToRemove++;
		if (_nextUPToRemove == _cacheSize) _nextUPToRemove = 0;
	    }
	}
    }


    /**
     * Authenticator method.
     * Looks up the cached entry of the given user name.
     */

    private UPcached getUser(char[] ca) {
	UPcached probe = new UPcached(ca,null);
	UPcached found = null;

	synchronized(_cacheHashtable) {

            if( (found = (UPcached)_cacheHashtable.get(probe) ) != null ){
                return found;
            }
        return null;
	}
    }


    /**
     * PasswordBackEnd method.
     * Forward call to actual PasswordBackEnd if not cached
     * @return true iff the user is a member of the group.
     */

    public boolean isUserInGroup(String user, String group) {

	UPcached cachedUser = getUser(user.toCharArray());
	if( cachedUser == null ) {
	    UPcached newUser = new UPcached(user.toCharArray(),null);
	    newUser.DateOfExpiration = System.currentTimeMillis() + _TTL;
	    newUser.trusted = false;
	    if( _pbe.isUserInGroup(user, group) ) {
		newUser.addGroupMember(group);
		addUser(newUser);
		return true;
	    } else {
		newUser.addGroupNonMember(group);
		addUser(newUser);
		return false;
	    }
	}

	synchronized( cachedUser ) {

	    long now = System.currentTimeMillis();

	    if ( now > cachedUser.DateOfExpiration ) {
		cachedUser.setGroupsMember(null);
		cachedUser.setGroupsNonMember  (null);
		cachedUser.trusted = false;
		cachedUser.DateOfExpiration = now + _TTL;

		if( _pbe.isUserInGroup(user, group) ) {
		    cachedUser.addGroupMember(group);
		    return true;
		} else {
		    cachedUser.addGroupNonMember(group);
		    return false;
		}
	    }
	    
	    return cachedUser.isInGroup(group);
	}
    }


    private void printCache() {
    }


    /**
     * GC callback. Calls {@link #destroy()} method.
     */

    public void finalize() {
	destroy();
    }

}
