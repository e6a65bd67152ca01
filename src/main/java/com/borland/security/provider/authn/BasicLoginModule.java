/*
 * Authenticates a username and password against a user table in a JDBC database and loads the
 * user's groups from a group table. initialize reads the options through getOptions, which picks a
 * message digest and opens one connection. The connection comes from a JNDI data source, or from
 * DriverManager after any dslocal database has been copied to temporary files shared per URL.
 * moduleLogin selects the stored password by username and compares it, raw or digested, with the
 * supplied one; populateAttributes then queries the groups. commit calls Close, which drops the
 * connection and table names, so another login needs initialize again.
 */
package com.borland.security.provider.authn;

import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

//
// Implements BASIC and DIGEST authentication using the BES scheme.
//
public class BasicLoginModule extends RootLoginModule {

    public BasicLoginModule() {
	super();
    }

    /**
     * Initializes the superclass, then reads this module's options.
     *
     * @param subject the Subject to be authenticated. <p>
     *
     * @param callbackHandler a CallbackHandler for communicating
     *			with the end user (prompting for usernames and
     *			passwords, for example). <p>
     *
     * @param sharedState state shared with other configured LoginModules. <p>
     *
     * @param options options specified in the login
     *			<code>Configuration</code> for this particular
     *			<code>LoginModule</code>.
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler,
			   Map sharedState, Map options) {
	super.initialize(subject, callbackHandler, sharedState, options);

	// Any exception from getOptions leaves _con null, so a later moduleLogin fails with "Unable to
	// make connection to database" instead of initialize throwing.
	try {
 	    //
 	    // anything missing will default appropriately where applicable
 	    //
	    getOptions(options);
	} catch(Exception e) {
	    _con = null;
	    if (_debug)
		e.printStackTrace();
	}
    }

    /**
     * Defaults: usertable BESUserTable, username field USERNAME, and digest by type when
     * digesttype is blank.
     */
    protected void getOptions(Map options) throws Exception {
 	_URL = (String)options.get("url");
	_userTable = (String)options.get("usertable");
	if (_userTable == null)
	    _userTable = "BESUserTable";

	_usernameFld = (String) _options.get("usernamefieldinusertable");
	if (_usernameFld == null)
	    _usernameFld = "USERNAME";

 	String digestName = (String)options.get("digesttype");
 	String digestPwd = (String)options.get("digestpassword");
 	// Only "false" in any case turns hashing off; any other value or no value keeps comparing
 	// digests.
 	if ((digestPwd != null) && digestPwd.equalsIgnoreCase("false"))
 	    _digestPwd = false;
 	
 	// Example: no digesttype and type "basic" gives SHA; type DIGEST or no type gives MD5.
 	if ((digestName == null) || digestName.equals("")) {
 	    String type = (String)options.get("type");
 	    if ((type != null) && type.equalsIgnoreCase("BASIC"))
 		digestName = "SHA";
 	    else
 		digestName = "MD5";
	    
 	    String port = (String) _options.get("port");
 	    if (port != null)
 		_port = port;
 	} // end if(digestName
	
 	//
 	// get message digester
 	//
 	try {
 	    // The name is upper-cased, so "md5" works. An unknown name falls back to SHA; if SHA
 	    // itself fails, _digest is left unset and moduleLogin reports "Unknown Message Digest
 	    // type".
 	    _digest = MessageDigest.getInstance(digestName.toUpperCase());
 	} catch(NoSuchAlgorithmException nsae) {
 	    //
 	    // Unknown digest type: fall back to SHA
 	    //
 	    if (!digestName.equalsIgnoreCase("SHA")) {
 		try {
 		    _digest = MessageDigest.getInstance("SHA");
 		} catch(Exception nsaed) {
 		    _digest = null;
 		}
 	    }
 	}
	String dataSourceName = (String) options.get("datasource");

	// A datasource option takes precedence over url and driver; its lookup uses a JNDI context
	// with fixed factory settings.
	if (dataSourceName != null) {
	    Properties prop = new Properties();
	    prop.put("java.naming.factory.initial",
			"com.mivotro.j2ee.jndi.CtxFactory");
	    prop.put("java.naming.factory.url.pkgs",
			"com.mivotro.j2ee.jndi");
 
	    _context = new InitialContext(prop);
	    DataSource dataSource = (DataSource) _context.lookup(dataSourceName);
	    // Exceptions from the lookup or getConnection propagate to initialize, which sets _con to
	    // null.
	    _con = dataSource.getConnection();
	} else {	

	    String loginUserId = (String) options.get("loginuserid");
	    String loginPassword = (String) options.get("loginpassword");
	    _port = (String)options.get("port");

	    String readOnly  = (String)options.get("openreadonly");

	    // In the driver branch, failures are printed and swallowed, leaving _con null.
	    try {
	        Class.forName((String)options.get("driver"));
	        // Logic for use of temporary database file.
	        //
	        if (_URL != null && _URL.startsWith(JDS_LOCAL_DRIVER_PREFIX)) {
	            
	            // _urlPool maps an original dslocal URL to its temporary copy, so later logins in
	            // the same JVM reuse that copy. Example: "jdbc:borland:dslocal:/db/users.jds"
	            // becomes the prefix plus a temp path like "/tmp/users<random>cached.jds".
	            String tempURL = (String) _urlPool.get(_URL);
	    
	            if ( tempURL == null) {
	                String tempDB = createTempDB(_URL.substring(JDS_LOCAL_DRIVER_LEN));
	                if (tempDB == null)
	                    throw new Exception("Unable to create temporary database for " + _URL);
	                StringBuffer sBuf = new StringBuffer(JDS_LOCAL_DRIVER_PREFIX);
			sBuf.append(tempDB);
			tempURL = sBuf.toString();
	                _urlPool.put(_URL,tempURL);
	            }
	            if (_debug) {
			System.err.println(" temporary URL " + tempURL);
	            }
	            _URL = tempURL;
	        }
	        // Only options that are present are passed; readonly is normalized to exactly "true"
	        // or "false".
	        Properties prop = 
			new java.util.Properties();
			if (loginUserId != null)
			    prop.setProperty("user", loginUserId);
			if (loginPassword != null)
			    prop.setProperty("password", loginPassword);
			if (readOnly != null)
			    prop.setProperty("readonly",(readOnly.equalsIgnoreCase("true") ? "true" : "false"));
			if (_port != null)
			    prop.setProperty("port", _port);
	    
			_con = DriverManager.getConnection(_URL, prop);
	    } catch(Exception ex) {
	        ex.printStackTrace();
	    }
	}
    }


    /**
     * Utility method for quick file copy. 
     */
    protected void createDBFile(String srcFile,String destFile) {
        // Reads the whole source in one read sized by available(), writes it out and marks the
        // copy for deletion at JVM exit. On any failure it closes both streams and deletes the
        // partial copy without raising, so a missing source yields no file.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
	    fis = new FileInputStream(srcFile);
	    byte[] btArray = new byte[fis.available()];
	    fis.read(btArray);
	    fos = new FileOutputStream(destFile);
	    fos.write(btArray);
	    fos.close();
	    fis.close();
	    btArray = null;
	    //
	    // After the JVM Exits
	    //
	    File destDB = new File(destFile);
	    destDB.deleteOnExit();
	} catch(Exception ex) {
	    try { if (fos != null) fos.close(); } catch(Exception e) {}
	    try { if (fis != null) fis.close(); } catch(Exception e) {}
	    new File(destFile).delete();
	    if (_debug) {
	        ex.printStackTrace();
	    }    
        }    
    }

    /**
     * Create temporary DB file.
     */
    protected String createTempDB(String URL) {    
        String tempURL = null;
        try {
            String origDSName = null;
 	    String fName = null;
	    // Splits at the last '/' or, failing that, the last '\'; with neither, the directory is
	    // ".". Example: "/db/users.jds" gives path "/db", name "users.jds", stem "users".
	    int idx  = URL.lastIndexOf("/");
	    if (idx < 0) {
	        idx = URL.lastIndexOf("\\");
	    } 
	    String origDSpath = null;
            if (idx >= 0) {
	        origDSpath = URL.substring(0,idx);
		origDSName = URL.substring(idx + 1,URL.length());
	    } else {
	        origDSpath = ".";
		origDSName = URL;
	    }
	    idx = origDSName.indexOf(".");
	    fName = (idx < 0) ? origDSName : origDSName.substring(0,idx);

	    // Only the unique name is wanted, as a stem for the copies, so the created file is deleted
	    // at once.
	    File tempFile = File.createTempFile(fName,"cached");
	    tempFile.delete();
            String tempURL1 = tempFile.getAbsolutePath();

	    String origDSJDSName = origDSpath + File.separator + fName + ".jds"; 
            String tempURLJDSName = tempURL1 + ".jds";
	    if (_debug)
	        System.err.println(" Temp database " + tempURLJDSName);
	    createDBFile(origDSJDSName,tempURLJDSName);
	    // The result depends only on the .jds copy existing; log and anchor copies are attempted
	    // regardless. A null result makes getOptions throw.
	    if (new File(tempURLJDSName).exists())
	        tempURL = tempURLJDSName;

            // For stem "users" this is "/db/users_LOGA_0000000000", copied to the temp stem with
            // the same suffix.
            String origLogName = origDSpath + File.separator + fName + "_LOGA" 
	                         +  "_" + "0000000000";
            String tempURLLogName = tempURL1 + "_LOGA" + "_" + "0000000000";
	    createDBFile(origLogName,tempURLLogName);

	    //
	    // Anchor File
	    //
            String origAnchorName = origDSpath + File.separator + fName + "_LOGA" 
	                         +  "_" + "ANCHOR";
            String tempUnhorName = tempURL1 + "_LOGA" + "_" + "ANCHOR";
	    createDBFile(origAnchorName,tempUnhorName);

        } catch(Exception ex) {
            if (_debug)
                ex.printStackTrace();
        }
        return tempURL;
    }  

    /**
     * Attempt to authenticate the <code>Subject</code> (<code>UserPrincipal</code>).
     * @param credential the username/password to verify.
     * @exception LoginException if the username/password combination could
     *		not be verified.
     */
    protected Principal moduleLogin(PasswordCredential credential) throws LoginException {

	// Only username/password credentials are accepted; null is rejected before touching the
	// database.
	if(credential == null)
	    throw new LoginException("Only supports U/P based authentication");

	//
	// find the user
	//
	Principal userPrincipal = null;
	byte[] dbHash = null;
	ResultSet result = null;
	Object blob = null;

	try {
	    if(_con == null) {
		throw(new LoginException("Unable to make connection to database"));
	    }
            // Table and column names are spliced into the SQL and only the username is bound.
            // Defaults give "select PASSWORD from BESUserTable where USERNAME = ?".
            String passwordField = (String)_options.get("passwordfield");
            if (passwordField == null)
                passwordField = "PASSWORD";

	    StringBuffer sbQuery = new StringBuffer();
	    sbQuery.append("select ").append(passwordField);  //auth attribute
	    sbQuery.append(" from ").append(_userTable);
	    sbQuery.append(" where ").append(_usernameFld);

	    String query = sbQuery.append(" = ?").toString();
	    PreparedStatement stmt = _con.prepareStatement(query);
	    stmt.setString(1, credential.username());
	    result = stmt.executeQuery();

	    //
	    // if user exists, the hash is stored in the password field
	    //
	    if(result.next()) {
		blob = result.getObject(passwordField);

                // A string column is turned into bytes with the platform charset, anything else is
                // cast to byte[]. An unknown user leaves dbHash null, which never equals the
                // password bytes or digest, so the principal stays null.
                if(blob instanceof String)  // stored as a string rather than a BLOB
                    dbHash = ((String)blob).getBytes();
                else
                    dbHash = (byte [])result.getObject(passwordField);

	    } // end if(rs.next

	    result.close();

	    stmt.close();
	    
	    //
	    // compare user-specified hash to stored hash
	    //
	    if(_digest == null)
		throw(new LoginException("Unknown Message Digest type"));
	    
	    // With digestpassword false the stored bytes are compared with the raw password; otherwise
	    // with its digest.
	    if(!_digestPwd) {
		if(Arrays.equals(dbHash, credential.password()))
		    userPrincipal = createUserPrincipal(credential);
	    } else if(Arrays.equals(dbHash, _digest.digest(credential.password()))) {
		userPrincipal = createUserPrincipal(credential);
	    } // end if(MessageDigest.isEquals
	} catch(Exception e) {
            e.printStackTrace();
	    Close();
	    throw(new LoginException(e.getMessage()));
	}
	
	// pass back UP regardless
	return userPrincipal;
    }

    //
    // Append group GIDs to the UserPrincipal
    //
    protected void populateAttributes(Principal principal) {

	if (principal == null)
	    return;

	// Groups are looked up only for UserPrincipal instances; other principals are left as they
	// are.
	if(principal instanceof UserPrincipal) {
	    UserPrincipal userPrincipal = (UserPrincipal) principal;

	    //
	    // get GID's for this user
	    //
	    getGroups(userPrincipal);
	}
    }

    /**
     * Defaults give "select groupName from BESUserGroupTable where userName = ?". A failure closes
     * the connection and is silent unless debugging. No rows means setGroups is not called.
     */
    protected void getGroups(UserPrincipal p) {

	ResultSet result = null;

	try {

	    HashSet groups = new HashSet();

	    String groupNameFld = (String) _options.get("groupnamefield");
	    if (groupNameFld == null)
	    	groupNameFld = "groupName";

	    String grpTbl = (String) _options.get("grouptable");
	    if (grpTbl == null)
		grpTbl = "BESUserGroupTable";

	    String userNameFld = (String) _options.get("usernamefieldingrouptable");
	    if (userNameFld == null)
		userNameFld = "userName";

	    // The placeholders are filled by MessageFormat, and the "?" bind marker is appended
	    // separately after formatting.
	    String query1 = MessageFormat.format("select {0} from {1} where {2} = ", new String[] {groupNameFld, grpTbl, userNameFld});
	    String query = new StringBuffer().append(query1).append("?").toString();
	    PreparedStatement stmt = _con.prepareStatement(query);
	    stmt.setString(1, p.getUserName());
	    result = stmt.executeQuery();
	    
	    //
	    // compile set of GID's for this user
	    //
	    while(result.next())
		groups.add(result.getString(groupNameFld));

	    result.close();

	    stmt.close();
	    
	    //
	    // set in subject
	    //
	    if(groups.size() > 0)
		setGroups(groups);
			    
	} catch(Exception e) {
	    Close();
	    if(_debug)
		e.printStackTrace();
	}

    }

    /**
     * Close the database connection (if it was opened).
     */
    protected void Close() {

	// Afterwards _con is null, so moduleLogin fails until getOptions opens a new connection.
	try {
	    if(_con != null)
		_con.close();
	} catch(SQLException se) {
	    if(_debug)
		se.printStackTrace();
	} finally {
	    try {
	    	if(_con != null)
		    _con.close();
	    } catch(SQLException seq) {
	    } // end inner try..catch
	} // end try..catch
	
	_con = null;

	//
	// free up resources held for this attempt
	//
	cleanup();
    }

    /**
     * Free this LoginModule's internal resources.
     */
    protected void cleanup() {
	// _digest, _URL and _port are kept; only the table names and context are released.
	_userTable = null;
	_usernameFld = null;
	_context = null;
    }

    /**
     * Commits through the superclass, then closes the database connection.
     *
     * @exception LoginException if the commit fails.
     *
     * @return the result of the superclass commit.
     */
    public boolean commit() throws LoginException {

	// The connection is closed only after the superclass commit returns its result.
	boolean pass = super.commit();
	//
	// make sure the db connection is terminated
	//
	Close();
	return pass;
    }

    public static final String JDS_LOCAL_DRIVER_PREFIX = "jdbc:borland:dslocal:";
    /**
     * Used to strip the prefix from the URL to get the database file path.
     */
    public static final int JDS_LOCAL_DRIVER_LEN =  JDS_LOCAL_DRIVER_PREFIX.length();


    /**
     * Static, so one copy per original URL is shared by every instance in the JVM.
     */
    protected static  Hashtable _urlPool	= new Hashtable();

    //
    // Connection to database
    //
    protected Connection _con		= null;
    protected String	_URL		= null;
    protected String	_userTable	= null;
    protected String	_usernameFld	= null;
    protected MessageDigest _digest	= null;

    protected Context _context		= null;
    protected String _port;
    /**
     * Defaults to comparing digests; only the digestpassword option set to false clears it.
     */
    protected boolean _digestPwd	= true;
    
}
