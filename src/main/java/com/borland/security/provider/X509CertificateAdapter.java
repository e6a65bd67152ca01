/*
 * Adapts X.509 certificate chains held in key stores to the CSIv2 authentication mechanism
 * interface. acquireCredentials gets a key store through a callback and fills a new Subject with a
 * KeyStoreCredential, a CertificateCredential, an X509Principal and a Privileges public
 * credential. createInitContext packs the first KeyStoreCredential into a CertInitialContextToken
 * encoded with the CDR codec, and processInitContext decodes such a token and rebuilds the same
 * Subject contents on the receiving side. exportIdentity and importIdentity turn the principal's
 * chain into a CSI IdentityToken and back. initialize must run before any method that uses the ORB
 * or codec, and usage codes 0, 1 and 2 mean client, server and all throughout.
 */
package com.borland.security.provider;

import com.borland.security.csiv2.CertInitialContextToken;
import com.borland.security.csiv2.CertInitialContextTokenHelper;
import com.borland.security.provider.authn.DataCollection;
import com.borland.security.spi.AuthenticationMechanism;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.NoCredentialsException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.Target;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.ORB;
import org.omg.IOP.Codec;

public class X509CertificateAdapter implements AuthenticationMechanism
{
  private SimpleLogger _logger;
  /**
   * Thresholds used below are 4 for warnings and 7 for debug output; stays 0 if initialize fails
   * before it is read.
   */
  private int _logLevel;
  private ORB _orb;
  private Codec _codec;
  private String _name;

  /**
   * Class objects resolved lazily through loadClass on first use and reused afterwards; each is
   * null until a method first needs it.
   */
  private static Class x509PrincipalClass = null;
  private static Class privilegesClass = null;
  private static Class certificateCredentialClass = null;
  private static Class keyStoreCredentialClass = null;

  /**
   * Runs the lookup inside doPrivileged so it executes with this class's permissions; a null clazz
   * returns the Subject's full private credential set, which callers add to directly.
   */
  private static Set getPrivateCredentials(final Subject subject, final Class clazz)
  {
    return (Set)AccessController.doPrivileged(new PrivilegedAction()
    {
      public Object run()
      {
        if (clazz != null) {
          return subject.getPrivateCredentials(clazz);
        }
        else {
          return subject.getPrivateCredentials();
        }
      }
    });
  }

  /**
   * Adds the principal built from the chain, plus a Privileges credential carrying the principal's
   * DN attributes; it has no failure path and returns true.
   */
  static boolean populatePrincipals(Subject subject, java.security.cert.X509Certificate[] chain)
  {
    X509Principal principal = new X509Principal(chain);
    subject.getPrincipals().add(principal);
    Privileges privs = new Privileges(principal.getName(), subject);
    privs.setDNAttributes(principal.getAsMap());
    subject.getPublicCredentials().add(privs);
    return true;
  }

  /**
   * The CertificateCredential is added before the chain is read, so it remains on the subject even
   * when false is returned for a missing chain or a KeyStoreException.
   */
  static boolean populatePrincipalAndCredentials(Subject subject,  String alias, char[] keypass, short usage, KeyStore ks)
  {
    getPrivateCredentials(subject, null).add(new CertificateCredential(ks, alias, keypass, usage));

    try {
        java.security.cert.Certificate[] crts = ks.getCertificateChain(alias);
        if (crts == null) {
            return false;
        }
        // System.arraycopy throws ArrayStoreException if any chain element is not an
        // X509Certificate.
        java.security.cert.X509Certificate chain[] = new java.security.cert.X509Certificate[crts.length];
        System.arraycopy(crts, 0, chain, 0, crts.length);
        populatePrincipals(subject, chain);
    } catch (KeyStoreException kse) {
        return false;
    }
    return true;
  }

  public org.omg.CSI.IdentityToken exportIdentity(Subject subject)
    throws NoCredentialsException
  {
    // Only the first X509Principal found is exported; others are ignored.
    Iterator cur = subject.getPrincipals(x509PrincipalClass == null ?
        (x509PrincipalClass = loadClass("com.borland.security.provider.X509Principal")) :
        x509PrincipalClass).iterator();
    if (cur.hasNext())
    {
      org.omg.CSI.IdentityToken tok = new org.omg.CSI.IdentityToken();
      byte[] bytes = ((X509Principal)cur.next()).getEncoded();
      // The encoded chain is wrapped in an Any and encoded with the codec built in initialize.
      org.omg.CORBA.Any any = _orb.create_any();
      org.omg.CSI.X509CertificateChainHelper.insert(any, bytes);
      try
      {
        tok.certificate_chain(_codec.encode_value(any));
      }
      catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding ex)
      {
        // An encoding failure yields an anonymous token instead of an exception, so callers always
        // get a token when a principal exists.
        tok.anonymous(true);
        if (_logLevel >= 4 && _logger != null)
        {
          //log Could not export identity, exporting anonymous
          _logger.warning(null, "Could not export identity, exporting anonymous", new Object[0], ex);
        }
      }
      return tok;
    }
    // Reached only when the subject holds no X509Principal.
    throw new NoCredentialsException("No principals were found in subject");
  }

  public void importIdentity(Subject subject, org.omg.CSI.IdentityToken tok)
    throws NoCredentialsException
  {
    // 4 is the X.509 certificate chain identity token type
    if (tok.discriminator() != 4)
    {
      throw new NoCredentialsException("IdentityToken is not certificate chain type");
    }
    try
    {
      // Both codec mismatch exceptions become NoCredentialsException, and the original cause is
      // not attached.
      org.omg.CORBA.Any any = _codec.decode_value(tok.certificate_chain(), org.omg.CSI.X509CertificateChainHelper.type());
      X509Principal principal = new X509Principal(org.omg.CSI.X509CertificateChainHelper.extract(any));
      subject.getPrincipals().add(principal);
      // Same principal and Privileges setup as populatePrincipals, applied to the decoded chain.
      Privileges privs = new Privileges(principal.getName(), subject);
      privs.setDNAttributes(principal.getAsMap());
      subject.getPublicCredentials().add(privs);
    }
    catch (org.omg.IOP.CodecPackage.TypeMismatch ex)
    {
      throw new NoCredentialsException("TypeMismatch, Error decoding identity token");
    }
    catch (org.omg.IOP.CodecPackage.FormatMismatch ex)
    {
      throw new NoCredentialsException("FormatMismatch, Error decoding identity token");
    }
  }

  public void initialize(String name, Map settings) throws InitializationException
  {
    try
    {
      // Only Logger is optional; a missing LogLevel fails on unboxing and a missing ORB fails on
      // resolve, and both are caught below and rethrown as InitializationException.
      Object obj = settings.get("Logger");
      if (obj != null && obj instanceof SimpleLogger) {
        _logger = (SimpleLogger) settings.get("Logger");
      }
      _logLevel = (Integer)settings.get("LogLevel");
      _orb = (ORB)settings.get("ORB");
      _name = name;
      // Encoding is CDR encapsulation version 1.2, and both context tokens and identity tokens
      // depend on this codec.
      _codec = org.omg.IOP.CodecFactoryHelper
        .narrow(_orb.resolve_initial_references(
          "CodecFactory"))
        .create_codec(new org.omg.IOP.Encoding(org.omg.IOP.ENCODING_CDR_ENCAPS.value,
                                               (byte)1, (byte)2));
    }
    catch (Exception e)
    {
      if (_logLevel >= 7 && _logger != null)
      {
        //log Exception initializing X509CertificateAdapter
        _logger.debug("Exception initializing X509CertificateAdapter ", e);
      }
      throw new InitializationException("Error initializing X509CertificateAdapter "+e);
    }
  }

  public String getName() {
    return _name;
  }

    public java.security.Principal getPrincipal(Subject subject) {
        // Returns the first X509Principal, or null when the subject has none.
        Set set = subject.getPrincipals(x509PrincipalClass == null ?
                                        (x509PrincipalClass = loadClass
                                         ("com.borland.security.provider.X509Principal")) :
                                        x509PrincipalClass);
        Iterator it = set.iterator();
        if ( it.hasNext() ) {
            return (X509Principal)it.next();
        }
        return null;
    }

    public Privileges getPrivileges(javax.security.auth.Subject subject) {
        // The first Privileges found is refreshed with the current principal's DN attributes on
        // every call; null when the subject holds no Privileges.
        Set privs = subject.getPublicCredentials(privilegesClass == null ?
                                                (privilegesClass = loadClass
                                                ("com.borland.security.spi.Privileges")) :
                                                privilegesClass );
        Iterator it = privs.iterator();
        X509Principal pri = ( X509Principal )getPrincipal( subject );
        if (it.hasNext()) {
            Privileges result = (Privileges)it.next();
            if (pri != null) {
                result.setDNAttributes(pri.getAsMap());
            }
            return result;
        } else
            return null;
    }

    /**
     * Leaves exactly one Privileges in the subject's public credentials; removal goes through the
     * iterator to avoid ConcurrentModificationException, and if privs is already present the loop
     * returns early, after destroying any other Privileges seen before it.
     */
    public void setPrivileges(Privileges privs) {
        Subject subj = privs.getSubject();
        Set creds = subj.getPublicCredentials();
        Iterator it = creds.iterator();
        while (it.hasNext()) {
                Object obj = it.next();
                if ( obj instanceof Privileges ) {
                    if ( obj == privs ) {
                        return;
                    }
                    it.remove();
                    ((Privileges)obj).destroy();
                }
        }
        subj.getPublicCredentials().add(privs);
    }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the lazy field
   * initialisers need no throws clause.
   */
  static Class loadClass(String clas) {
    try {
      return Class.forName(clas);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Destroys every Destroyable public credential, ignoring failures, then clears the set; on the
   * private side only CertificateCredential instances are handled, and KeyStoreCredentials are
   * left to destroyPrivateCredentials.
   */
  public void deleteIdentity(Subject subject)
  {
    subject.getPrincipals().clear();
    Set creds = subject.getPublicCredentials();
    Iterator i = creds.iterator();
    while (i.hasNext()) {
      Object obj = i.next();
      if (obj instanceof Destroyable) {
        try {
          ((Destroyable) obj).destroy();
        } catch (DestroyFailedException dfe) {
          //do nothing
        }
      }
    }
    creds.clear();

    creds = subject.getPrivateCredentials(certificateCredentialClass == null ?
        (certificateCredentialClass = loadClass("com.borland.security.provider.CertificateCredential")) :
        certificateCredentialClass);
    i = creds.iterator();
    while (i.hasNext()) {
      Object obj = i.next();
      if (obj instanceof Destroyable) {
        try {
          ((Destroyable) obj).destroy();
        } catch (DestroyFailedException dfe) {
          //do nothing
        }
      }
    }
    // Removal goes through the full private set because the class-filtered set from
    // Subject.getPrivateCredentials(Class) is a copy, not a view.
    subject.getPrivateCredentials().removeAll(creds);
  }

  public Target getTarget(String target, AppConfigurationEntry[] acte) {
      throw new java.lang.UnsupportedOperationException(
          "Method getTarget() not supported.");
  }

  /**
   * Three singleton targets keyed by usage code: 2 for ALL, 0 for CLIENT and 1 for SERVER,
   * matching the values set in acquireCredentials and switched on in processInitContext.
   */
  private static class CertTarget implements Target {
      private String _name;

      private CertTarget(short task) {
          switch(task) {
          case 2:
              _name = "Certificate(All)";
              break;
          case 0:
              _name = "Ceritificate(Client)";
              break;
          case 1:
              _name  = "Certificate(Server)";
              break;
          }
      }
      public String toString() {
          return getName();
      }
      /**
       * Every instance has the same hash code, which keeps hashing consistent with equals, where
       * ALL equals every target.
       */
      public int hashCode() {
          return getClass().hashCode();
      }
      public boolean equals(Object obj) {
          if (obj instanceof CertTarget) {
              // ALL on either side matches any CertTarget; otherwise identity decides, so
              // CLIENT.equals(ALL) is true and CLIENT.equals(SERVER) is false.
              return (obj == CertTarget.ALL || this == CertTarget.ALL) ? true : obj == this;
          }
          return false;
      }
      public String getName() {
          return _name;
      }
      public byte[] getOid() {
          throw new java.lang.UnsupportedOperationException(
              "Method createInitContext() not supported.");
      }
      public byte[] getEncodedName() {
        throw new java.lang.UnsupportedOperationException(
          "Method createInitContext() not supported.");
      }
      static final CertTarget ALL = new CertTarget((short) 2);
      static final CertTarget CLIENT = new CertTarget((short) 0);
      static final CertTarget SERVER = new CertTarget((short) 1);
  };

  /**
   * Matching ignores case, so "Server" gives SERVER; an unknown name throws
   * IllegalArgumentException and a null name throws NullPointerException.
   */
  public Target getTarget(String name) {
      if (name.equalsIgnoreCase("client"))
        return CertTarget.CLIENT;
      else if (name.equalsIgnoreCase("server"))
        return CertTarget.SERVER;
      else if (name.equalsIgnoreCase("all"))
        return CertTarget.ALL;
      else
        throw new IllegalArgumentException("Target "+name+" is not recognized");
      }

  public Target getTarget(byte[] name) {
    throw new java.lang.UnsupportedOperationException("Method getTarget() not supported.");
  }

  public byte[] createErrorContext(javax.security.auth.Subject subject, Throwable e) {
    // Yields an empty byte array.
    return new String("").getBytes();
  }

  /**
   * Every element of the filtered set is cast to KeyStoreCredential and destroyed, then removed
   * through the full private set, since the filtered set is a copy.
   */
  public void destroyPrivateCredentials(javax.security.auth.Subject subject) {
      Set creds = subject.getPrivateCredentials(keyStoreCredentialClass == null ?
          (keyStoreCredentialClass = loadClass("com.borland.security.provider.KeyStoreCredential")) :
          keyStoreCredentialClass);
      Iterator i = creds.iterator();
      KeyStoreCredential cred = null;
      while (i.hasNext()) {
          cred = (KeyStoreCredential)i.next();
          cred.destroy();
      }
      subject.getPrivateCredentials().removeAll(creds);
  }

  public byte[] createFinalContext(javax.security.auth.Subject subject) {
        return new String("").getBytes();
  }

  /**
   * Uses only the first KeyStoreCredential; with none present an IllegalArgumentException is
   * thrown, and an encoding failure is caught so null is returned.
   */
  public byte[] createInitContext(javax.security.auth.Subject subject) throws NoCredentialsException {
      org.omg.CORBA.Any any = null;
      byte[] bytes = null;
      try {
        Set creds = getPrivateCredentials(subject, keyStoreCredentialClass == null ?
            (keyStoreCredentialClass = loadClass("com.borland.security.provider.KeyStoreCredential")) :
            keyStoreCredentialClass);
        Iterator i = creds.iterator();
        if (i.hasNext()) {
          KeyStoreCredential cred = (KeyStoreCredential)i.next();
          // Passwords are carried as UTF-8 bytes produced by toBytes, and processInitContext turns
          // them back into chars.
          CertInitialContextToken token = new CertInitialContextToken(
              cred.getKeyStorePath(),
              toBytes(cred.getKeyStorePassword()),
              cred.getAlias(),
              toBytes(cred.getKeyPassword()),
              cred.getUsage());
          any = _orb.create_any();
          CertInitialContextTokenHelper.insert(any, token);
          bytes = _codec.encode_value(any);
        }
        if (bytes == null) {
          throw new IllegalArgumentException("Certificate: createInitContext failed");
        }

      } catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding ex) {
      }

      return bytes;
  }

  public Subject processErrorContext(javax.security.auth.Subject subject, byte[] err, javax.security.auth.callback.CallbackHandler handler) {
      throw new java.lang.UnsupportedOperationException("Method processErrorContext() not supported.");
  }

    public void processFinalContext(javax.security.auth.Subject subject, byte[] tok) {
        throw new java.lang.UnsupportedOperationException("Method processFinalContext() not supported.");
    }

    public String getOid() {
        return "1.3.6.1.4.1.1648.222.1";
    }

    /**
     * UTF-8 inverse of toBytes; returns null only if the runtime lacks UTF-8.
     */
    private char[] toChars(byte[] bytes) {
    try {
        return new String(bytes,"UTF-8").toCharArray();
    } catch (UnsupportedEncodingException ex) {
    }
        return null;
    }

    /**
     * Encodes chars as UTF-8, for example {'a','é'} becomes 3 bytes, one for 'a' and two for 'é';
     * flush must come before toByteArray so buffered characters reach the byte stream.
     */
    private byte[] toBytes(char[] chars) {
        OutputStreamWriter out = null;
        ByteArrayOutputStream tempstore = new ByteArrayOutputStream();
        try {
          out = new OutputStreamWriter(tempstore,"UTF-8");
          out.write(chars);
          out.flush();
          byte[] result = tempstore.toByteArray();
          out.close();
          return result;
        } catch (IOException ex) {
        }
        return null;
      }

  public Subject acquireCredentials(String target, CallbackHandler callback) {
    // The name is resolved before the other overload's try block runs, so an unknown name
    // propagates as IllegalArgumentException instead of returning null.
    return acquireCredentials(getTarget(target), callback);
  }

  public Subject acquireCredentials(Target target, CallbackHandler callback)
  {
    try {
      Subject subject = new Subject();
      // One-element array used as an out-parameter through which DataCollection.getKeyStoreInfo
      // hands back the loaded key store.
      KeyStore key[] = new KeyStore[1];
      KeyStoreCredential credential = DataCollection.getKeyStoreInfo(callback, key);
      // Singletons are compared by identity; a Target other than these three leaves the
      // credential's usage as returned.
      if (target == CertTarget.CLIENT) {
        credential.setUsage((short) 0);
      } else if (target == CertTarget.SERVER) {
        credential.setUsage((short) 1);
      } else if (target == CertTarget.ALL) {
        credential.setUsage((short) 2);
      }
      // The KeyStoreCredential is stored before the chain lookup, so a successful subject holds
      // both it and a CertificateCredential; any exception is logged at level 7 and null is
      // returned.
      Set creds = getPrivateCredentials(subject, null);
      creds.add(credential);
      if (populatePrincipalAndCredentials(
        subject,
        credential.getAlias(),
        credential.getKeyPassword(),
        credential.getUsage(),
        key[0]) == false) {
        return null;
      }
      return subject;

   } catch (Exception e) {
     if (_logLevel >= 7 && _logger != null) {
       _logger.debug("Exception raised while acquiring credentials", e);
     }
   }
   return null;
   }

    public Target processInitContext(Subject subject, byte[] contextToken) {
        org.omg.CORBA.Any any = null;
        try {
            // A token that does not decode as a CertInitialContextToken yields a null target.
            any = _codec.decode_value(contextToken, CertInitialContextTokenHelper.type());
        } catch ( org.omg.IOP.CodecPackage.FormatMismatch fm ) {
            return null;
        } catch (org.omg.IOP.CodecPackage.TypeMismatch tm ) {
            return null;
        }

        CertInitialContextToken token = CertInitialContextTokenHelper.extract(any);
        // Rebuilds the sender's key store credential from the token, converting the UTF-8 password
        // bytes back to chars.
        KeyStoreCredential credential = new KeyStoreCredential(token.keystorefile,
                                            toChars(token.keystorepass),
                                            token.alias,
                                            toChars(token.aliaspass));
        credential.setUsage(token.usage);
        Set creds = getPrivateCredentials(subject,null);
        KeyStore ks = null;
        creds.add(credential);
        try {
            // A LoginException from validation, or a missing certificate chain, makes the method
            // return null.
            ks = DataCollection.validateKeyStoreCredential(credential);
            if (populatePrincipalAndCredentials(subject,
                                        credential.getAlias(),
                                        credential.getKeyPassword(),
                                        credential.getUsage(),
                                        ks) == false) {
              return null;
            }
        } catch (LoginException ex2) {
          return null;
       }

        // Usage 0 maps to CLIENT and 1 to SERVER; 2 or any other value falls through to ALL.
        switch(token.usage) {
           case 0:
             return CertTarget.CLIENT;
           case 1:
             return CertTarget.SERVER;
        }
        return CertTarget.ALL;
    }
}
