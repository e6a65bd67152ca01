/*
 * Chooses a password backend from the ORB properties and builds it: either a class loaded by name,
 * or a remote object narrowed from an IOR. It can wrap that backend in a cache, then forwards the
 * five PasswordBackEndOperations calls to it. When a realm property is set, each forwarded call is
 * bracketed by assert_ and clear, which put the realm's principal from the security context onto
 * the security current for the call and remove it afterwards. All setup happens in the
 * constructor, which throws INITIALIZE on any configuration failure, so a constructed wrapper
 * always holds a non-null backend.
 */
package com.mivotro.security.passwordbe;

import com.borland.security.Context;
import com.borland.security.Current;
import com.mivotro.security.CORBAsec.IdentityHolder;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.properties.PropertyManager;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Properties;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * Wraps the configured password backend (custom class or remote object) and,
 * when a realm is configured, asserts the trusted principal of that realm
 * around every call to it.
 */

public class PasswordBackEndWrapper implements PasswordBackEndOperations {

    /**
     * UnknownType is deliberately not a valid index into keys, which lets a bad kind fall through
     * to the constructor's error branch.
     */
    private final static int UnknownType = -1;
    private final static int CustomDB = 0;
    private final static int RemoteDB = 1;
    private final static String[] keys =
        new String[] { "CustomDB", "RemoteDB" };

    
    /**
     * The object every call is forwarded to; after construction it is the custom, remote or
     * caching backend.
     */
    private PasswordBackEndOperations _backend = null;

    private Current    _current  = null;
    private Context    _context  = null;
    /**
     * Realm whose principal is asserted around each call; null turns assertion off entirely.
     */
    private String     _realm    = null;
    private SimpleLogger _logger = null;
    private int _logLevel = 0;
           
    /**
     * Initialize with ORB and Properties.
     * The backend kind is read from vbroker.security.passwordBackEnd (CustomDB or RemoteDB);
     * its settings are read from the properties under vbroker.security.&lt;kind&gt;, e.g.
     * vbroker.security.CustomDB.type	class name of the custom backend
     * vbroker.security.RemoteDB.ior	IOR of the remote backend
     */
    public PasswordBackEndWrapper(ORB orb, PropertyManager pm, int logLevel, SimpleLogger logger) {

        _logger = logger;
        _logLevel = logLevel;
        
        int type = UnknownType;
        try {
            // assert_ and clear need both security objects, so failing to resolve either aborts
            // construction.
            _current = (Current) orb.resolve_initial_references("VBSecurityCurrent");
            _context = (Context) orb.resolve_initial_references("VBSecurityContext");
        } catch (InvalidName ex) {
            throw new INITIALIZE("Could not resolve current or context");
        }
        Properties props = new Properties();
        try {
            String testval = pm.getString("vbroker.security.passwordBackEnd").trim();
            // Only an upper-case C or R picks a candidate, and the whole name is then compared
            // ignoring case, so "REMOTEDB" is accepted but "remoteDB" leaves the type unknown. An
            // empty value throws here and is swallowed by the catch below.
            switch ( testval.charAt( 0 ) ) {
                case 'C':
                    if ( testval.equalsIgnoreCase( keys[CustomDB] ) ) {
                        type = CustomDB;
                    }
                    break;
                case 'R':
                    if ( testval.equalsIgnoreCase( keys[RemoteDB] ) ) {
                        type = RemoteDB;
                    }
                    break;
            }
            // For an unknown type, keys[-1] throws, the catch swallows it and the switch below
            // reports the unknown type. This line uses the static array, because the local
            // Enumeration named keys only exists from the next line on.
            String prefix = "vbroker.security." + keys[type];
            // Offset past the prefix and its dot: for vbroker.security.CustomDB.type the prefix
            // has 25 characters, left is 26, and the key is stored as type.
            int left = prefix.length()+1;
                Enumeration keys = pm.propertyNames(prefix);
                        while ( keys.hasMoreElements() ) {
                    String key = (String) keys.nextElement();
                    String val = pm.getString(key);
                    if (val != null)
                        props.put(key.substring(left), val);
                }
        } catch (Exception ex) {
            // missing or unknown configuration leaves the type unknown
        }

        // type is set before the property scan, so an error during the scan still leaves the kind
        // chosen, with props possibly incomplete.
        switch (type) {
            case CustomDB:
                try {
                    // The class named by the type setting needs a public no-argument constructor;
                    // a missing setting or class fails here and becomes INITIALIZE.
                    _backend = (PasswordBackEndOperations) Class.forName(props.getProperty("type")).newInstance();
                } catch (ClassCastException ex) {
                    throw new INITIALIZE("Custom password backend "+props.getProperty("type")+" does not implement PasswordBackEndOperations");
                } catch (Exception ex) {
                    throw new INITIALIZE("Failed to initialize Password backend ["+ex+"]");
                }
		// The custom class must also implement IPasswordBackEnd, so that it receives init with the
		// ORB and the stripped properties below.
		if ( !(_backend instanceof IPasswordBackEnd) ) {
                    throw new INITIALIZE("Custom password backend "+props.getProperty("type")+" does not implement IPasswordBackEnd");
                }
                break;
            case RemoteDB:
                try {
                    // narrow throws BAD_PARAM when the object from the ior setting is not a
                    // PasswordBackEnd.
                    _backend = PasswordBackEndHelper.narrow(orb.string_to_object(props.getProperty("ior")));
                } catch (BAD_PARAM ex) {
                    throw new INITIALIZE("Remote Password Backend is not an instance of PasswordBackEnd");
                } catch (Exception ex) {
                    throw new INITIALIZE("Failed to initialize Password backend ["+ex+"]");
                }
                break;
            default:
                throw new INITIALIZE("Unknown or unsupported PBE Type");
        }
        // Optionally caches the results of the wrapped backend
        String doCache = props.getProperty("enableCache", "false");
        // Only the word true, ignoring case and surrounding spaces, turns the cache on; the cache
        // gets the same logger and level.
        if (doCache.trim().equalsIgnoreCase("true")) {
          _backend = new PasswordBECached(_backend, _logger, _logLevel);
        }
        // the cache's init also initializes the back end it wraps
        if (_backend instanceof IPasswordBackEnd) {
            // init runs only for an IPasswordBackEnd and receives the stripped keys, such as type,
            // ior and enableCache, without their prefix.
            try {
                ((IPasswordBackEnd)_backend).init(orb, props);
            } catch (InitializationException ex) {
                throw new INITIALIZE("Failed to initialize Password backend ["+ex+"]");
            }
        }
        if (_backend == null) {
            throw new INITIALIZE("Failed to initialize Password backend");
        }

        // Read after the backend is built; if it is unset, assert_ and clear do nothing.
        _realm = pm.getString("vbroker.security.passwordBackEnd.realm", null);
    }

    private void
    assert_()
    {
 
        if ( _realm != null ) {

            // Without a principal for the realm, the call is refused with NO_PERMISSION before it
            // reaches the backend.
            Principal principal = _context.getPrincipal(_realm);
            if ( null == principal ) {
                throw(new NO_PERMISSION("No trusted principal in realm " + _realm));
            } else {
                _current.assert_(principal);
            }

        }
    }

    private void
    clear()
    {

        if ( _realm != null ) {

                // Guarded by the same realm test as assert_, so clearing happens only where an
                // assertion can have been made.
                _current.clearAssertion();

        }
    }

    public boolean authenticate(IdentityHolder iObject) {
        // assert_ runs before the try, so when it throws nothing was asserted and clear is
        // skipped; once inside, the finally removes the assertion even when the backend throws,
        // and every method below follows this pattern.
        assert_();
        try {
            return _backend.authenticate(iObject);
        } finally {
            clear();
        }
    }

    public boolean isUserInGroup(String user, String group) {
        assert_();
        try {
            return _backend.isUserInGroup(user, group);
        } finally {
            clear();
        }
    }
    
    public String[] getAllUsers() {
        assert_();
        try {
            return _backend.getAllUsers();
        } finally {
            clear();
        }
    }

    public String[] getAllGroups() {
        assert_();
        try {
            return _backend.getAllGroups();
        } finally {
            clear();
        }
    }

    public String[] getUsers(String group) {
        assert_();
        try {
            return _backend.getUsers(group);
        } finally {
            clear();
        }
    }

}
