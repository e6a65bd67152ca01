package com.borland.security.provider;

import com.borland.security.spi.IdentityAdapter;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.Privileges;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CSI.IdentityToken;
import org.omg.CSI.X501DistinguishedNameHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.Encoding;

/**
 * IdentityAdapter for X.501 distinguished name identities.
 *
 */

public class DNAdapter implements IdentityAdapter {

    private ORB _orb = null;
    private Codec _codec = null;
    private SimpleLogger _logger = null;
    private int _logLevel = 0;
    private String _name;

    public DNAdapter() {
    }

    /**
     * Initialize the IdentityAdapter.
     * This is guaranteed to be called before
     * any other method invocations into the DnAdapter interface.
     * If the initialization cannot complete then an
     * InitializationException is thrown.
     */
    public void initialize(String name, java.util.Map params)
            throws com.borland.security.spi.InitializationException {
        try {
            Object o = params.get("Logger");
            if (o != null && o instanceof SimpleLogger)
                _logger = (SimpleLogger) o;
            _logLevel = ((Integer) params.get("LogLevel")).intValue();
            _name = name;
            _orb = (ORB) params.get("ORB");
            Encoding encoding = new Encoding((short) 0, (byte) 1, (byte) 2);
            org.omg.IOP.CodecFactory factory =
                    CodecFactoryHelper.narrow(_orb.resolve_initial_references("CodecFactory"));
            _codec = factory.create_codec(encoding);

        }
        catch (Exception ex) {
            if (_logLevel >= 7 && _logger != null)
                _logger.debug("Exception initializing DNAdapter", ex);
            throw new InitializationException("Error initializing DNAdapter " + ex);
        }
    }

    /**
     * Return the name of the IdentityAdapter
     */
    public String getName() {
        return _name;
    }


    /**
     * Exports the credentials from the specified subject
     * as a CSI IdentityToken if possible. If the
     * Subject holds no DNPrincipal
     * a NoCredentialsException is thrown.
     *
     * If credentials can't be exported then null is returned.
     */
    public IdentityToken exportIdentity(Subject s) throws NoCredentialsException {
        DNPrincipal p = (DNPrincipal) getPrincipal(s);
        if (p == null)
            throw new NoCredentialsException("No DNPrincipal found in subject");
        IdentityToken token = new IdentityToken();
        try {
            Any any = _orb.create_any();
            X501DistinguishedNameHelper.insert(any, p.getEncoded());
            byte[] data = _codec.encode_value(any);
            token.dn(data);
            return token;
        }
        catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding ex) {
            token.anonymous(true);
            if (_logLevel >= 4 && _logger != null)
                _logger.warning(null, "Could not export identity, exporting anonymous", new Object[0], ex);
        }
        catch (Exception ex) {
            if (_logLevel >= 1)
                alert("DN Principal Export failed");
        }
        return null;
    }


    /**
     * Imports the specified identity token if possible.
     * Loads credentials into the Subject from
     * the specified IdentityToken.
     *
     * If an identity token is specified and the identity
     * token cannot be imported then throw a
     * NoCredentialsException
     */
    public void importIdentity(Subject s, IdentityToken id)
            throws NoCredentialsException {
        if(id == null) {
            return;
        }
        // 8 is the distinguished name identity token type
        if (id.discriminator() != 8) {
            throw new NoCredentialsException("IdentityToken not a distinguished name");
        }
        try {
            org.omg.CORBA.Any any = _codec.decode_value(id.dn(),
                    X501DistinguishedNameHelper.type());
            DNPrincipal dnPrincipal = new DNPrincipal(X501DistinguishedNameHelper.extract(any));
            s.getPrincipals().add(dnPrincipal);
        }
        catch (org.omg.IOP.CodecPackage.TypeMismatch ex) {
            throw new NoCredentialsException("TypeMismatch, error decoding identity token");
        }
        catch (org.omg.IOP.CodecPackage.FormatMismatch ex) {
            throw new NoCredentialsException("FormatMismatch, error decoding identity token");
        }

    }

    /**
     * Get the Principal associated with the identity
     * associated with the specified Subject.
     *
     * Return null if the Principal is not found.
     */
    public java.security.Principal getPrincipal(Subject s) {
        Set set = s.getPrincipals(dnPrincipalClass != null ? dnPrincipalClass :
                (dnPrincipalClass = classForName("com.borland.security.provider.DNPrincipal")));
        java.util.Iterator i = set.iterator();
        if (i.hasNext())
            return (DNPrincipal) i.next();
        return null;
    }

    static Class dnPrincipalClass;

    /**
     * Gets the Attributes or Privileges from the Subject.
     *
     * This method returns the Privileges in the Subject.
     *
     * If no Privileges are found in the Subject an attempt is
     * made to retrieve the Privileges based on the principal for
     * the specified Subject.
     */
    public Privileges getPrivileges(Subject s) {
        Set set = s.getPublicCredentials(privilegesClass != null ? privilegesClass :
                (privilegesClass = classForName("com.borland.security.spi.Privileges")));
        Iterator i = set.iterator();
        Privileges priv = null;
        if (i.hasNext()) {
            priv = (Privileges) i.next();
        }
        DNPrincipal p = (DNPrincipal) getPrincipal(s);
        if (priv == null) {
            priv = new Privileges(p.getName(), s);
        }
        priv.setDNAttributes(p.getAsMap());

        return priv;
    }

    /**
     * Set the Privileges for the Subject.
     */
    public void setPrivileges(Privileges priv) {
        if (priv == null || priv.getAttributes() == null)
            return;

        javax.security.auth.Subject s = priv.getSubject();
        Set set = null;
        Privileges oldPrivs = null;
        Iterator i = s.getPublicCredentials().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof Privileges) {
                Privileges p2 = (Privileges) o;
                if (p2 == priv)
                    return;
                p2.destroy();
                i.remove();
            }
        }
        s.getPublicCredentials().add(priv);
    }

    /**
     * Removes the credentials from the Subject
     */
    public void deleteIdentity(javax.security.auth.Subject s) {
        // Remove all Prinicpals and Privs
        s.getPrincipals().clear();
        Set set = null;
        Privileges priv = null;
        Iterator i = s.getPublicCredentials().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof Privileges) {
                priv = (Privileges) o;
                priv.destroy();
                i.remove();
            }
        }
    }

    static Class privilegesClass;

    private void alert(String msg) {
        if (_logger != null)
            _logger.log(1, null, msg, null, null);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
