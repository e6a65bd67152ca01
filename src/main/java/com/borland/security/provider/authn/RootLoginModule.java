/*
 * Base JAAS login module that finds or prompts for a password credential, hands it to an
 * overridable moduleLogin hook, and on success publishes the principal, credential and a
 * Privileges object on the Subject. initialize must run first: it stores the subject and options
 * and looks up the realm target that later credential lookups depend on. login sets _cred, _princ
 * and _authenticated; commit reads them to build Privileges from the principal plus _attributes;
 * abort and logout undo that work and clear the same fields. Subclasses plug in through
 * moduleLogin, populateAttributes, moduleLogout and Close.
 */
package com.borland.security.provider.authn;

import com.borland.security.provider.DNPrincipal;
import com.borland.security.provider.GSSUPTarget;
import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.RolePermission;

import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * RootLoginModule.
 * <p>Description: The root login module manages the subject and stores
 * the credential and the principal.
 */

public class RootLoginModule
        implements LoginModule {

    protected Subject _subject;
    protected CallbackHandler _callbackHandler;
    protected Map _sharedState;
    protected Map _options;

    /**
     * Stays false unless the "debug" option parses as true.
     */
    protected boolean _debug = false;
    /**
     * First GSSUPTarget in the subject's public credentials, or null; null makes extractCredential
     * accept any credential and makes getCredentialFromUser throw.
     */
    protected GSSUPTarget _realm = null;
    protected boolean _authenticated = false;
    protected boolean _committed = false;
    /**
     * Credential used for the current attempt; it is destroyed on a failed login, an uncommitted
     * abort and logout.
     */
    private Destroyable _cred = null;
    /**
     * Kept after commit so logout can remove the same object from the public credentials.
     */
    private Privileges _privileges = null;
    protected Principal _princ = null;
    protected String _loginModulename = "Root";

    /**
     * Attributes collected during the login; they are copied into the
     * Privileges of the subject by the <code>commit</code> method.
     */
    protected HashMap _attributes = null;

    /**
     * init
     *
     * @param subject Subject
     * @param callbackHandler CallbackHandler
     * @param sharedState Map
     * @param options Map
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map sharedState, Map options) {
        // save the initial state
        this._subject = subject;
        this._sharedState = sharedState;
        this._options = options;
        this._callbackHandler = callbackHandler;
        // getRealm reads _subject, so the subject must be assigned before this call.
        this._realm = getRealm();
        // A fresh map on each initialize, so attributes from an earlier login are not carried into
        // commit.
        this._attributes = new HashMap();

        // The cast means a non-String "debug" value throws ClassCastException here.
        String val = (String) this._options.get("debug");

        if (val == null || val.equals("")) {
            ;
        } else {
            // Boolean parsing is true only for "true" in any case; for example, "yes" or "1" gives
            // false.
            this._debug = new Boolean(val).booleanValue();
        }
    }

    /**
     * login
     *
     * @return boolean
     * @throws LoginException
     */
    public boolean login() throws LoginException {

        // Records where the credential came from, so a failed login removes it from the subject
        // only if it was taken from there.
        boolean credentialExists = true;

        // First step is to extract the credential if it exists
        this._cred = extractCredential(this._subject);

        // If we couldn't find one then we get from user
        if (this._cred == null) {
            credentialExists = false;
            // Throws LoginException when no callback handler or no realm is available.
            this._cred = getCredentialFromUser(this._callbackHandler);
        }

        // Now we log in
        this._princ = moduleLogin((PasswordCredential) this._cred);

        // if module couldn't login, we have to go on..
        this._authenticated = (this._princ != null) ? true : false;

        if (this._authenticated) return true;
        else {
            // The message text is taken before the credential is destroyed and the reference
            // cleared.
            String lasttry = this._cred.toString();

            // The credential came from the subject, so it is removed there
            if (credentialExists == true) {
                this.getPrivateCreds(this._subject).remove(this._cred);
            }
            // Now we need to ensure security
            cleanUpCredentials(this._cred);
            this._cred = null;

            throw new LoginException("Login failed " + lasttry);
        }
    }

    /**
     * commit
     *
     * @return boolean
     * @throws LoginException
     */
    public boolean commit() throws LoginException {

        // Reset first so that any failed or skipped commit leaves the flag false.
        this._committed = false;

        if (!this._authenticated) {
            return false;
        } else {
            // A credential already destroyed by an earlier abort or logout makes commit fail.
            if ((this._cred != null) && (!this._cred.isDestroyed())) {
                try {
                    // here we allow to overwrite the principal
                    populateAttributes(this._princ);

                    // The Privileges name is the principal's getName, taken after
                    // populateAttributes has run.
                    Privileges p = new Privileges(this._princ.getName(),
                            this._subject);

                    if (this._princ instanceof VisiPrincipal) {
                        p.setDNAttributes(((VisiPrincipal) this._princ).getAsMap());
                    }

                    // Attributes gathered during login, for example the "group" entry from
                    // setGroups, are merged on top of any DN attributes.
                    p.getAttributes().putAll(this._attributes);

                    setPrivileges(p);
                    this._privileges = p;

                    Set s = this._subject.getPrincipals();

                    s.add(this._princ);
                    s = this.getPrivateCreds(this._subject);
                    s.add(this._cred);

                    p = null;
                    s = null;
                } catch (Exception ex) {
                    // The original exception is dropped and _committed stays false.
                    throw new LoginException("commit failed");
                }
                this._committed = true;
            } else {
                throw new LoginException("commit failed");
            }
        }
        return true;
    }

    /**
     * abort
     *
     * @return boolean
     * @throws LoginException
     */
    public boolean abort() throws LoginException {

        // Close runs on every abort, before any state check, so subclass connections are released
        // whatever the login state.
        try {
            // see if we can clean up
            // here as well, but there
            // should be an override of the method inside
            // the real module
            Close();
        } catch (Exception ex) {}
        ;

        if (!this._authenticated) {
            if (this._committed) {
                try {
                    logout();
                } catch (LoginException ex) {
                    // ignored
                }
            }
            return false;
        } else {
            // If commit succeeded, logout undoes both the subject changes and the local state;
            // otherwise only the login's own credential and principal are discarded.
            if (this._committed) {
                logout();
            } else if (this._cred != null) {
                this.getPrivateCreds(this._subject).remove(this._cred);
                cleanUpCredentials(this._cred);
                this._cred = null;
                this._princ = null;
                this._authenticated = false;
            }
            return true;
        }
    }

    /**
     * logout
     *
     * @return boolean
     * @throws LoginException
     */
    public boolean logout() throws LoginException {
        try {
            // With no credential there is nothing to undo, so a second logout returns true without
            // calling moduleLogout.
            if (this._cred == null)
                return true;

            // The subclass hook runs before the principal and credentials leave the subject.
            moduleLogout(this._princ);

            if (this._subject != null) {

                Set s = this._subject.getPrincipals();

                s.remove(this._princ);
                s = this.getPrivateCreds(this._subject);
                s.remove(this._cred);
                // Privileges exist only after a successful commit, so this removal is skipped for
                // a logout without a commit.
                if (this._privileges != null) {
                    s = this._subject.getPublicCredentials();
                    s.remove(this._privileges);
                }
                s = null;
            }
            this._privileges = null;

            cleanUpCredentials(this._cred);

            this._princ = null;
            this._cred = null;
            this._authenticated = false;
            this._committed = false;

            return true;
        } catch (Exception ex) {

            // Any failure, including one from moduleLogout or cleanUpCredentials, becomes a
            // generic LoginException, and the fields may be left partly cleared.
            throw new LoginException("logout failed");
        }
    }

    /**
     * getPrivateCreds
     *
     * @param subject Subject
     * @return Set
     */
    private Set getPrivateCreds(final Subject subject) {

        // The lookup runs inside doPrivileged, so it uses this class's permissions rather than
        // those of its callers.
        return (Set) AccessController.doPrivileged(
                            new PrivilegedAction() {

                                public Object run() {
                                    return subject.getPrivateCredentials();
                                }
                            });
    }

    /**
     * getPrivateCreds
     *
     * @param subject Subject
     * @param key Class
     * @return Set
     */
    private Set getPrivateCreds(final Subject subject, Class key) {
        final Class classObj = key;

        return (Set) AccessController.doPrivileged(
                            new PrivilegedAction() {

                                public Object run() {
                                    // The class-filtered form returns a new set rather than a view
                                    // of the subject's own set, so extractCredential iterates a
                                    // snapshot.
                                    return subject.getPrivateCredentials(classObj);
                                }
                            });
    }

    /**
     * extractCredential
     *
     * @param s Subject
     * @return PasswordCredential
     */
    protected PasswordCredential extractCredential(Subject s) {
        // The PasswordCredential class is loaded by name on first use and then cached in the
        // static field.
        Set retValue = getPrivateCreds(s,
                (passwordCredentialClass != null)
                ? passwordCredentialClass
                : (passwordCredentialClass = classForName(
                    "com.borland.security.provider.PasswordCredential")));
        PasswordCredential out = null;

        for (Iterator i = retValue.iterator(); i.hasNext();) {

            out = (PasswordCredential) i.next();

            // Without a realm the first credential found is taken; with realm R, a credential
            // whose target is not equal to R is skipped.
            if (_realm == null)
                return out;

            if (out.target().equals(_realm))
                return out;

            // Cleared so that a non-matching credential is never returned when the loop ends.
            out = null;
        }

        return null;
    }

    protected PasswordCredential getCredentialFromUser(
            CallbackHandler callbackHandler)
            throws LoginException {

        if (callbackHandler == null) {
            throw new LoginException("Callback Handler is not set");
        }
        try {
            if(this._realm == null){
                throw new LoginException("No Realm given.");
            }else{
                // The realm is passed so the collected credential carries the target that
                // createDNPrincipal and createUserPrincipal require.
                return DataCollection.getCredentials(this._realm,
                    callbackHandler, null);
            }
        } catch (Throwable t) {
            // The stack trace is printed whatever _debug says, and even a LoginException is
            // rethrown as a new one carrying only its message.
            t.printStackTrace();
            throw new LoginException(t.getMessage());
        }
    }

    /**
     * No-op hooks that subclasses override; a null result from moduleLogin is treated as a failed
     * authentication.
     */
    protected void Close() {}

    protected Principal moduleLogin(PasswordCredential credential)
            throws LoginException {
        return null;
    }

    /**
     * moduleLogout
     *
     * @param princ Principal
     */
    protected void moduleLogout(Principal princ) {}

    /**
     * populateAttributes
     *
     * @param p Principal
     */
    protected void populateAttributes(Principal p) {}

    /**
     * getRealm
     *
     * @return GSSUPTarget
     */
    protected GSSUPTarget getRealm() {
        Subject s = this._subject;
        // Needs _subject set; if several targets are present, the set's iteration order decides
        // which one is used.
        Iterator i = s.getPublicCredentials(
                (this.gssupTargetClass != null)
                ? this.gssupTargetClass
                : (this.gssupTargetClass = this.classForName(
                        "com.borland.security.provider.GSSUPTarget")))
                .iterator();
        GSSUPTarget retValue = null;

        if (i.hasNext()) {
            retValue = (GSSUPTarget) i.next();
        }

        return retValue;
    }

    /**
     * createPrincipal
     *
     * @param credential PasswordCredential
     * @return Principal
     * @throws LoginException
     */
    protected Principal createUserPrincipal(PasswordCredential credential)
            throws LoginException {
        // Principals are always bound to the credential's target, so a credential without one
        // cannot produce a principal.
        if (credential == null || credential.target() == null) {
            throw new LoginException("No target set for credential");
        } else {
            return new UserPrincipal(credential.username(), credential.target());
        }
    }

    protected Principal createUserPrincipal(String userName, String realm) {
        // The realm name is wrapped in a new GSSUPTarget.
        return new UserPrincipal(userName, new GSSUPTarget(realm));
    }

    protected Principal createDNPrincipal(PasswordCredential credential, Map
                                          attributes) throws LoginException {
        if (credential == null || credential.target() == null) {
            throw new LoginException("No target set for credential");
        } else {
            return new DNPrincipal(attributes, credential.target());
        }
    }

    protected Principal createDNPrincipal(PasswordCredential credential, String
                                          dn) throws LoginException {
        if (credential == null || credential.target() == null) {
            throw new LoginException("No target set for credential");
        } else {
            return new DNPrincipal(dn, credential.target());
        }
    }

    /**
     * setPrivileges
     *
     * @param privilege Privileges
     */
    protected void setPrivileges(final Privileges privilege) {
        final Subject sub = this._subject;

        AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                        // Adds the object to the subject's public credentials under this class's
                        // own permissions.
                        sub.getPublicCredentials().add(privilege);

                        return null;
                    }
                });
    }

    /**
     * setGroups
     *
     * @param groups Set
     */
    protected void setGroups(Set groups) {
        // Stored under "group" in _attributes so commit copies it into the Privileges.
        this._attributes.put("group", groups);
    }

    protected void setRoles(Set roles, Subject sub) {
        // Role permissions go straight into the given subject's public credentials at once, not at
        // commit.
        Set s = sub.getPublicCredentials();
        RolePermission rp = null;

        for (Iterator i = roles.iterator(); i.hasNext();) {

            // Null entries are skipped; a non-String entry throws ClassCastException.
            String role = (String) i.next();

            if (role != null) {
                rp = new RolePermission(role);

                s.add(rp);
            }
        }

        rp = null;
        roles = null;
    }

    protected Principal createDNPrincipal(String dn, String targetName) throws
            LoginException {

        Principal p = null;

        try {
            // Any failure while building the target or principal is rethrown as a LoginException
            // carrying the same message.
            p = new DNPrincipal(dn, new GSSUPTarget(targetName));
        } catch (Exception e) {
            throw new LoginException(e.getMessage());
        }

        return p;
    }

    /**
     * cleanUpCredentials
     *
     * @param c Destroyable
     */
    protected void cleanUpCredentials(Destroyable c) {
        try {
            // A failed destroy is ignored, so callers go on as if the credential were wiped.
            c.destroy();
        } catch (DestroyFailedException e) {}

        // If the credential has already been destroyed, ignore it.
        c = null; // Dereferences 'c'
    }

    /**
     * classForName
     *
     * @param name String
     * @return Class
     */
    static Class classForName(String name) {

        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so it is not caught by the LoginException handling
            // in the callers.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Static caches shared by all instances, filled lazily by extractCredential and getRealm.
     */
    static Class gssupTargetClass;
    static Class passwordCredentialClass;
}
