package com.borland.security.provider.authn;

import com.borland.security.provider.DNPrincipal;
import com.borland.security.provider.PasswordCredential;
import com.mivotro.vbroker.util.StringFunctions;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * LDAPLoginModule is a JAAS login module. It can be configured through a
 * JAAS configuration file to read information from a LDAP aware directory.
 * <p>
 * The configuration looks as follows:
 * <pre>
 *              {Desired Login config file name} {
 *          // The LDAPLoginModule will accept a user name/passord
 *          // combo, locate that person in the directory and authenticate.
 *          com.borland.security.provider.authn.LDAPLoginModule required
 *          debug = true
 *          initialcontextfactory = "com.sun.jndi.ldap.LdapCtxFactory"
 *          providerurl="ldap://hostname:port"
 *          searchbase="searching base for the users in the directory"
 *          usernameattribute = "attribute to use for username"
 *          userattributes = "comma separated list of extra attributes that must be returned to visibroker";
 *          query.1="<attributename>=<filter>, the filter may use {0}, which is replaced by the DN of the authenticated user"
 *          query.2="It can be used to include things like Microsoft groups for the user or domain where the user is part of"
 * </pre>
 */
public class LDAPLoginModule extends RootLoginModule {

    /**
     * reads the configuration of the JAAS login file
     * @param subject the subject populated by the container
     * @param callbackHandler a given callback handler
     * @param sharedState the state that can be shared with other login modules
     * @param options the options provided in the config file
     */
    public void initialize(Subject subject,
                           CallbackHandler callbackHandler,
                           Map sharedState,
                           Map options) {
        super.initialize(subject, callbackHandler, sharedState, options);

        try {
            getOptions();
        } catch (Exception e) {
            if (_debug) e.printStackTrace();
        }
    }

    protected void getOptions() throws Exception {
        // Get factory and providerurl flags
        _contextFactory = (String) (_options.get("initialcontextfactory"));
        _providerUrl = (String) _options.get("providerurl");

        if (_providerUrl.toLowerCase().startsWith("ldaps")) {
            //Check JDK being used!
            String jdkVer = System.getProperty("java.version");
            if (jdkVer.compareTo("1.4.2") < 0) {
                _providerUrl = "ldap" + _providerUrl.substring(5);
                _needSSLWorkAround = true;
            }
        }

        _searchBase = (String) _options.get("searchbase");
        _userNameAttribute = (String) _options.get("usernameattribute");
        _userNameQuery = new MessageFormat("(" + _userNameAttribute + "={0})");
        _userAttrs = StringFunctions.toStringArray(
                (String) _options.get("userattributes") + ", cn", " ,");
        //if cn is included, we get duplicate attribute cn
        //here we parse for duplicate
        HashSet authAttrs = new HashSet();

        for (int i = 0; i < _userAttrs.length; i++) {
            authAttrs.add(_userAttrs[i]);
        }

        _userAttrs = (String[])authAttrs.toArray(new String[authAttrs.size()]);

        // look for 'query.N' flags
        for (Iterator query = _options.entrySet().iterator();
             query.hasNext();) {

            Map.Entry entryQuery = (Map.Entry) query.next();
            String key = (String) entryQuery.getKey();

            if (key.startsWith("query")) {
                String queryValue = (String) entryQuery.getValue();
                int pos = queryValue.indexOf('=');

                if (pos == -1) {
                    System.err.println(
                            "LDAPLoginModule: query [" + queryValue +
                            "format incorrect. It should be " +
                            "<attributename>=<value>");
                    continue;
                }

                _attrsquery.put(queryValue.substring(0, pos),
                                queryValue.substring(pos + 1));
            }
        }

    }

    /**
     * implements the JAAS login method and returns a Principal
     * if the authentication was successful
     * @param pc The password credentials to be used
     * @return the Principal to be stored with the Subject if the login succeeded
     * @throws LoginException if the login failed
     */
    protected Principal moduleLogin(PasswordCredential pc) throws
            LoginException {
        // Only do work if credential was entered correctly
        if (pc != null) {

            String dn = getDN(pc.username());

            _ctx = validateUP(_contextFactory,
                              _providerUrl,
                              dn,
                              pc.toCharArray(),
                              true);

            if (_ctx != null) {
                // We have gotten in, so log this
                if (_debug) {
                    System.out.println("LDAPLoginModule: authentication succeeded");
                }
            } else {
                if (_debug) {
                    System.out.println("LDAPLoginModule: authentication failed");
                }
                return null;
            }

            DNPrincipal p = null;

            try {
                p = getAttributes(_ctx, pc, dn);

                if (p == null) {
                    throw new LoginException("Unable to create principal");
                }
            } catch (LoginException le) {
                if (_debug) le.printStackTrace();

                throw le;
            } catch (Exception e) {
                if (_debug) e.printStackTrace();

                throw new LoginException("Failed to retrieve attributes["
                                         + e.getMessage() + "]");
            }

            if (_debug) {
                System.out.println("LDAPLoginModule: getAttributes succeeded");
            }

            return p;
        }

        return null;
    }

    /**
     * The principal returned by the login already contains all the
     * attributes, so it is not modified here. This only closes the LDAP
     * session so that no open connection is left hanging around.
     */
    protected void populateAttributes(Principal p) {
        Close();
    }

    protected String getDN(String username) throws LoginException {
        /**
         * first check that the username attribute is not the distinguished name
         */
        if (_userNameAttribute == null) {
            throw new LoginException("NULL value for userNameAttribute!");
        } else if (_userNameAttribute.equalsIgnoreCase("DN")) {
            return username;
        }

        try {
            // Set up the environment for creating the initial context
            Hashtable userEnv = new Hashtable(3);
            userEnv.put(Context.INITIAL_CONTEXT_FACTORY,
                        this._contextFactory); //used by java

            userEnv.put(Context.PROVIDER_URL, this._providerUrl);

            if (_needSSLWorkAround) {
                userEnv.put(javax.naming.Context.SECURITY_PROTOCOL, "ssl");
            }

            _ctx = new InitialDirContext(userEnv);

            String filter = _userNameQuery.format(new String[] {
                    escapeFilterValue(username)});
            NamingEnumeration attrs = _ctx.search(_searchBase, filter,
                    getSearchControls(SearchControls.SUBTREE_SCOPE, null));

            if (attrs.hasMore()) {
                SearchResult sr = (SearchResult) attrs.next();
                //appending the searchbase brings together the
                //complete DN even if we are going beyond the search scope
                String dn = sr.getName()+","+_searchBase;

                attrs.close();

                return dn;
            }
        } catch (Exception e) {
            if (_debug) e.printStackTrace();
            throw new LoginException("Error retrieving DN " + e.getMessage());
        } finally {
            Close();
        }
        throw new LoginException("Bad username or password");
    }

    protected InitialDirContext validateUP(String contextFactory,
            String providerUrl,
            String dn,
            char[] password,
            boolean useDoPasswordTests) throws LoginException {

        try {
            Hashtable env = new Hashtable(5);

            if ((password != null) && (0 != password.length) &&
                    !new String(password).trim().equals("")) {
                env.put(Context.SECURITY_CREDENTIALS, new String(password));
            } else throw new LoginException("Password is empty!");

            // Set up the environment for creating the initial context
            env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);

            env.put(Context.PROVIDER_URL, providerUrl);

            if (_needSSLWorkAround) {
                env.put(javax.naming.Context.SECURITY_PROTOCOL, "ssl");
            }

            // The principal is only set when a DN is given
            if (dn != null) {
                env.put(javax.naming.Context.SECURITY_PRINCIPAL, dn);
            }

            return new InitialDirContext(env);
        } catch (Exception e) {
            if (_debug) e.printStackTrace();
            throw new LoginException("User Authentication Failed [" +
                                     e.getMessage() + "]");
        }
    }

    /**
     * This method gets the attributes from the server against the known
     * filter sent to be used to search from the config file
     *
     * @param ctx InitialDirContext
     * @param pc PasswordCredential
     * @param dn String
     * @return Principal
     */
    protected DNPrincipal getAttributes(InitialDirContext ctx,
            PasswordCredential pc,
            String dn) {
        try {
            String filter = _userNameQuery.format(new String[] {
                    escapeFilterValue(pc.username())});

            // Search entire subtree for the user
            NamingEnumeration attrs = ctx.search(_searchBase, filter,
                    getSearchControls(
                            SearchControls.SUBTREE_SCOPE, _userAttrs));

            if (attrs == null) {
                return (DNPrincipal) createDNPrincipal(pc, dn);
            }

            Map userAttributes = new HashMap();

            while (attrs.hasMore()) {
                SearchResult sr = (SearchResult) attrs.next();
                Attributes at = sr.getAttributes();

                if ((at != null) && (at.size() != 0)) {
                    // Populate attributes
                    NamingEnumeration attrEnum = at.getAll();

                    while (attrEnum.hasMore()) {
                        Attribute attr = (Attribute) attrEnum.next();
                        String id = attr.getID().toLowerCase();

                        if (attr.size() > 1) {
                            NamingEnumeration enum2 = attr.getAll();
                            /**
                             * A multi-valued attribute is stored as a
                             * HashSet containing the individual attribute
                             * values instead of a single value.
                             */
                            Set values = new HashSet();

                            while (enum2.hasMore()) {
                                values.add(enum2.next());
                            }
                            enum2.close();

                            userAttributes.put(id, values);
                        } else {
                            userAttributes.put(id, attr.get());

                        }
                    }

                    // close the enumeration
                    attrEnum.close();
                }
            }
            attrs.close();

            /**
             * Run the additional queries from the configuration. Each filter
             * gets the user's DN as {0}, and the common names of all matching
             * entries are stored as a set under the query's attribute name.
             */
            for (Iterator query = _attrsquery.entrySet().iterator();
                 query.hasNext();) {
                Map.Entry entryQuery = (Map.Entry) query.next();
                String key = (String) entryQuery.getKey();

                key = key.toLowerCase();

                String value = (String) entryQuery.getValue();
                MessageFormat format = new MessageFormat(value);
                filter = format.format(new String[] {
                                       escapeFilterValue(dn)});

                NamingEnumeration enumeration = ctx.search(_searchBase, filter,
                        getSearchControls(SearchControls.SUBTREE_SCOPE,
                                          new String[] {"cn"}));

                if (enumeration == null) {
                    continue;
                }

                //now we know, we get a set of commonnames, so we
                //have to build up a set of the whole list
                Set set = new HashSet();

                while (enumeration.hasMore()) {
                    SearchResult sr = (SearchResult) enumeration.next();
                    Attributes ats = sr.getAttributes();

                    if ((ats != null) && (ats.size() != 0)) {
                        Attribute attr = ats.get("cn");

                        if (attr == null) {
                            continue;
                        }

                        set.add(attr.get());
                    }
                }

                enumeration.close();
                userAttributes.put(key, set);
            }

            //now we have to retrieve the attributes given in the dn
            //to the visibroker dn principal
            Map userDN = DNPrincipal.parseDN(dn);

            //only cn, l, st, o, ou, c, street and uid stay in the dn,
            //the other parts are moved to the attributes
            for (Iterator i = userDN.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                String key = (String) e.getKey();

                key = key.toLowerCase();

                if (!key.equals("ou") &&
                    !key.equals("l") &&
                    !key.equals("cn") &&
                    !key.equals("street") &&
                    !key.equals("o") &&
                    !key.equals("c") &&
                    !key.equals("st") &&
                    !key.equals("uid")) {
                    userAttributes.put(key, e.getValue());
                    i.remove();
                }
            }

            /**
             * The role attribute is special: its values are added as
             * RolePermissions to the public credentials of the subject.
             */

            Object cn = userAttributes.remove("cn");

            if (cn != null) {
                userDN.put("cn", cn);
            }

            Object role = userAttributes.get("role");

            if (role != null) {
                Set roles = null;

                if (role instanceof Set) {
                    roles = (Set) role;
                } else if (role instanceof String) {
                    roles = new HashSet();
                    roles.add(role);
                }

                if (roles != null) {
                    setRoles(roles, _subject);
                    userAttributes.remove("role");
                }
            }

            DNPrincipal ret = (DNPrincipal) createDNPrincipal(pc, userDN);

            _attributes.putAll(userAttributes);

            return ret;
        } catch (Exception e) {
            Close();

            if (_debug) e.printStackTrace();

            return null;
        }
    }

    /**
     * This method closes the context if it was still left open
     */
    protected void Close() {
        try {
            if (_ctx != null) {
                _ctx.close();
            }

            _ctx = null;
        } catch (NamingException ne) {
            if (_debug) ne.printStackTrace();
        }
    }

    protected SearchControls getSearchControls(int searchScope,
            String[] attributes) {
        SearchControls out = new SearchControls();

        out.setSearchScope(searchScope);
        out.setReturningAttributes(attributes);

        return out;
    }

    /**
     * Escapes a value for use inside an LDAP search filter (RFC 4515).
     */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': out.append("\\5c"); break;
                case '*': out.append("\\2a"); break;
                case '(': out.append("\\28"); break;
                case ')': out.append("\\29"); break;
                case '\0': out.append("\\00"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    protected InitialDirContext _ctx = null;
    protected String _contextFactory = null;
    protected String _providerUrl = null;
    protected String _searchBase = null;
    protected String _userNameAttribute = null;
    protected String[] _userAttrs = null;

    protected MessageFormat _userNameQuery = null;
    protected HashMap _attrsquery = new HashMap();
    protected boolean _needSSLWorkAround = false;
}
