package com.borland.security.provider.authn;

import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;

import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

public class JDBCLoginModule extends RootLoginModule {
    /**
     * Initialize this <code>LoginModule</code>.
     *
     * <p> This method is called by the <code>LoginContext</code>
     * immediately after the <code>LoginModule</code> has been instantiated.
     *
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map sharedState, Map options) {

        /* call RootLoginModules initialize method to initialize
           class variables */
        super.initialize(subject, callbackHandler, sharedState, options);

        try {
            /* check options set in Configuration file */
            getOptions();
        } catch (Exception e) {
            if (_debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retrieve options from module parameters
     *
     */
    protected void getOptions() throws Exception {

        /* connection String passed in from the Configuration file */
        _URL = (String)_options.get("url");

        /* DriverClassName, this key is used only if no DataSource
           is used */
        _driver = (String)_options.get("driver");
        /* database type */
        _dbType = (String)_options.get("dbtype");

        /* DataSource String */
        _userDSStr = (String)_options.get("userdatasource");

        /* DataSource String for getting roles for users */
        _systemDSStr = (String)_options.get("systemdatasource");

        // getting other possible parameters

        _userGroupTable = (String)_options.get("roletable");
        _usernameFld = (String)_options.get("usernamefield");
        _roleFld = (String)_options.get("rolenamefield");
        _userTable = (String)_options.get("usertable");
        _usernameFldInGroupTable =
            (String)_options.get("usernamefieldinroletable");
        _sysUsername = (String)_options.get("username");
        _sysPassword = (String)_options.get("password");

        /* if either DataSource string is used, create a naming
           context to look them up */
        if ((_userDSStr != null) || (_systemDSStr != null)) {
            Properties p = new Properties();
            p.put("java.naming.factory.initial",
                  "com.mivotro.j2ee.jndi.CtxFactory");
            p.put("java.naming.factory.url.pkgs","com.mivotro.j2ee.jndi");
            _context = new InitialContext(p);
        }

        // if username is passed in through the config file
        // to check for user group get connection.
        if ((_sysUsername != null) || (_systemDSStr != null)) {
            _usingSys = true;
        }
    }

    /**
     * This method performs the authentication against the database
     * using the passed in <code>PasswordCredential</code>.
     *
     * @return the Authenticated Principal or <code>null</code> if
     * authentication failed.
     */
    protected Principal moduleLogin(PasswordCredential cred) throws
        LoginException {
        try {
            /* obtain username and password */
            String username = cred.username();
            String password = new String(cred.password(), "UTF8");
            /* if logging in was successful return UserPrincipal */
            if (validateUP(username, password)) {
                return createUserPrincipal(cred);
            }

        } catch (Exception e) {
            throw new LoginException(e.getMessage());
        }
        /* else return null */
        return null;
    }

    /**
     * Associate an Attribute with the specified Principal.
     */
    protected void populateAttributes(Principal principal) {
        try {
            getGroups((UserPrincipal)principal);
        } catch (Exception e) {
            if (_debug) {
                e.printStackTrace();
            }
        }
        Close();
    }

    /** This method is used to validate a Username password against a
     *  a databases authentication process.
     **/
    protected boolean validateUP(String username, String password)
        throws LoginException {
        boolean authenticated = true;
        try {
            if (_context != null && _userDSStr != null) {
                _userDS = (DataSource)
                    (_context.lookup(_userDSStr));
                _con = _userDS.getConnection(username,
                                             password);
            }
            else {
                Class.forName(_driver);
                _con = DriverManager.getConnection(_URL,
                                                   username,
                                                   password);
            }
        } catch (SQLException se) {
            if (_debug) {
                se.printStackTrace();
            }
            authenticated = false;
        } catch (Exception e) {
            if (_debug) {
                e.printStackTrace();
            }
            throw new LoginException(e.getMessage());
        }

        return authenticated;
    }

    protected Set getUserGroups(String sql) {
        try {
            PreparedStatement stmt;

            if (_usingSys) {
                stmt = _sysCon.prepareStatement(sql);
            }
            else {
                stmt = _con.prepareStatement(sql);
            }
            ResultSet rs = stmt.executeQuery();
            Set roleSet = new HashSet();
            while (rs.next()) {
                roleSet.add(rs.getString(1));
            }

            rs.close();
            stmt.close();
            return roleSet;
        } catch (Exception se) {
            Close();
            if (_debug) {
                se.printStackTrace();
            }
            return null;
        }
    }

    /* escape single quotes so a value can be embedded in a SQL string literal */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    protected Set getOraGroups(String username) {
        String sql = "select granted_role from dba_role_privs where grantee ='"
            + quoteLiteral(username.toUpperCase()) + "'";
        return getUserGroups(sql);
    }

    protected Set getSybGroups(String username) {
        String sql = " select  C.name from sysloginroles A, syslogins B, "
            + "syssrvroles C  where A.suid = B.suid and A.srid = C.srid "
            + "and B.name = '" + quoteLiteral(username) + "'";
        return getUserGroups(sql);
    }

    protected Set getSQLGroups(String username) {
        String sql = " select C.name from sysusers A,sysmembers B, "
            + "sysusers C where A.name = '" + quoteLiteral(username)
            + "' and A.uid = B.memberuid and B.groupuid = C.uid";
        return getUserGroups(sql);
    }

    protected void getIntrGroups(String username) {}

    /**
     * Associate all the Groups that a user has with a
     * <code>UserPrincipal</code>.
     */
    protected void getGroups(UserPrincipal up) throws Exception {

        PreparedStatement stmt = null;
        String username = up.getUserName();

        try {
            /* open the system connection if one is configured */
            if (_usingSys) {
                if (_context != null && _systemDSStr != null) {
                    _systemDS = (DataSource)(_context.lookup(_systemDSStr));
                    _sysCon = _systemDS.getConnection(_sysUsername, _sysPassword);
                } else {
                    _sysCon = DriverManager.getConnection(
                        _URL, _sysUsername, _sysPassword);
                }
            }
        } catch (Exception e) {
            if (_debug) {
                e.printStackTrace();
            }
            return;
        }

        if (_dbType == null) {
            // fall through to the configured role table
        }
        else if (_dbType.equalsIgnoreCase("oracle")) {
            Set gps = getOraGroups(username);
            setRoles(gps, _subject);
            return;
        }
        else if(_dbType.equalsIgnoreCase("sybase")) {
            Set gps = getSybGroups(username);
            setRoles(gps, _subject);
            return;
        }
        else if(_dbType.equalsIgnoreCase("SQLServer")) {
            Set gps = getSQLGroups(username);
            setRoles(gps, _subject);
            return;
        }
        try {
            String Query = "select " + _roleFld + " from " +
                _userGroupTable + " where " + _usernameFldInGroupTable +
                " = ?" + " or " + _usernameFldInGroupTable +
                " = ?";

            /* use the system connection if one is configured */
            if (_usingSys ) {
                stmt = _sysCon.prepareStatement(Query);
            }
            else {
                stmt = _con.prepareStatement(Query);
            }
            stmt.setString(1, username);
            stmt.setString(2, username.toUpperCase());
            ResultSet rs = stmt.executeQuery();
            Set roleSet = new HashSet();
            while (rs.next()) {
                roleSet.add(rs.getString(_roleFld));
            }

            rs.close();
            stmt.close();

            /* set roles for UserPrincipal */
            setRoles(roleSet, _subject);
        } catch (Exception se) {
            Close();
            if (_debug) {
                se.printStackTrace();
            }
        }
    }

    protected void Close() {
        /* close connections if they are open */
        if (_con != null && closeDBConn(_con)) {
            _con = null;
        }

        if (_sysCon != null && closeDBConn(_sysCon)) {
            _sysCon = null;
        }

        cleanup();
    }

    private boolean closeDBConn(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
            return true;
        } catch (SQLException se) {
            if (_debug) {
                se.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Cleanup resources used to populate roles
     */
    protected void cleanup() {
        /* reset db info */
        _userGroupTable = null;
        _usernameFld = null;
        _roleFld = null;
        _URL = null;
        _driver = null;
        _sysUsername = null;
        _sysPassword = null;
    }


    /* Class variables */
    /* field containing usernames in the role table */
    protected String _usernameFldInGroupTable = null;
    /* table containing roles (ie users,groups) */
    protected String _userGroupTable = null;
    /* field containing usernames */
    protected String _usernameFld = null;
    /* field containing roles (ie users, groups, etc.) */
    protected String _roleFld = null;
    /* String to use for database URL */
    protected String _URL = null;
    /* String used to load JDBC driver */
    protected String _driver = null;
    /* Database Connection to use in querying db for authentication */
    protected Connection _con = null;
    /* The table that contains the usernames and passwords */
    protected String _userTable = null;
    protected String _dbType = null;
    protected String _userDSStr = null;
    protected Context _context = null;
    protected DataSource _userDS;
    protected Connection _sysCon = null;
    protected String _sysUsername = null;
    protected String _sysPassword = null;
    protected String _systemDSStr = null;
    protected DataSource _systemDS;
    private boolean _usingSys = false;
}
