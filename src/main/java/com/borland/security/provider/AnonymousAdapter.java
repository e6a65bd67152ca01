package com.borland.security.provider;

import com.borland.security.spi.IdentityAdapter;
import com.borland.security.spi.Privileges;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.util.Iterator;
import java.util.Set;

/**
 * This implementation of the IdentityAdapter
 * interface is for handling anonymous identities.
 *
 * Since anonymous identities have no corresponding
 * credentials, the Subject is immediately populated
 * with an anonymous principal.
 *
 *
 * @see IdentityAdapter
 */

public class AnonymousAdapter implements IdentityAdapter {
    private SimpleLogger _logger;
    private int _logLevel = 1;

    public AnonymousAdapter() {
    }

    /**
     * Initialize the IdentityAdapter.
     * This to to be called before any other
     * method in the IdentityAdapter is invoked.
     */
    public void initialize(String name, java.util.Map params)
            throws com.borland.security.spi.InitializationException {
        Object o = params.get("Logger");
        if (o != null && o instanceof SimpleLogger)
            _logger = (SimpleLogger) o;
        _logLevel = ((Integer) params.get("LogLevel")).intValue();
    }

    /**
     * Return the name of the IdentityAdapter
     */
    public String getName() {
        return "anonymous";
    }

    /**
     * Imports the specified identity token.
     * Adds an anonymous principal to the Subject;
     * the IdentityToken itself is not examined.
     */
    public void importIdentity(javax.security.auth.Subject s,
                               org.omg.CSI.IdentityToken id)
            throws com.borland.security.spi.NoCredentialsException {
        AnonymousPrincipal p = new AnonymousPrincipal();
        s.getPrincipals().add(p);
    }

    /**
     * Exports the credentials from the specified subject.
     * Anonymous identities have nothing to export, so
     * null is returned.
     */
    public org.omg.CSI.IdentityToken exportIdentity(javax.security.auth.Subject s)
            throws com.borland.security.spi.NoCredentialsException {
        return null; // Identity is anonymous, identity token is anonymous
    }

    /**
     * Get the Principal associated with the identity
     * associated with the specified Subject.
     *
     * Return null if the Principal is not found.
     */
    public java.security.Principal getPrincipal(javax.security.auth.Subject s) {
        java.util.Set set = s.getPrincipals(anonymousPrincipalClass != null ? anonymousPrincipalClass :
                (anonymousPrincipalClass = classForName("com.borland.security.provider.AnonymousPrincipal")));
        java.util.Iterator i = set.iterator();
        if (i.hasNext())
            return (java.security.Principal) i.next();
        return null;
    }

    static Class anonymousPrincipalClass;

    /**
     * Gets the Attributes or Privileges from the Subject.
     *
     * This method returns the Privileges in the Subject.
     *
     * If no Privileges are found in the Subject an attempt is
     * made to retrieve the Privileges based on the principal for
     * the specified Subject.
     */
    public com.borland.security.spi.Privileges getPrivileges(javax.security.auth.Subject s) {
        Set set = s.getPublicCredentials(privilegesClass != null ? privilegesClass :
                (privilegesClass = classForName("com.borland.security.spi.Privileges")));
        Iterator i = set.iterator();
        com.borland.security.spi.Privileges priv = null;
        if (i.hasNext()) {
            priv = (com.borland.security.spi.Privileges) i.next();
        }
        AnonymousPrincipal p = (AnonymousPrincipal) getPrincipal(s);
        if (priv == null) {
            priv = new AnonymousPrivileges(p.getName(), s);
        }
        priv.setDNAttributes(new java.util.HashMap());

        return priv;
    }

    /**
     * Set the Privileges for the Subject.
     */
    public void setPrivileges(com.borland.security.spi.Privileges priv) {

    }

    /**
     * Removes the credentials from the Subject
     */
    public void deleteIdentity(javax.security.auth.Subject s) {
        s.getPrincipals().clear();
    }

    static Class privilegesClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    class AnonymousPrivileges extends Privileges {
        public AnonymousPrivileges(String id, javax.security.auth.Subject s) {
            super(id, s);
        }

        public java.util.Map getAttributes() {
            return java.util.Collections.unmodifiableMap(super.getAttributes());
        }
    }
}
