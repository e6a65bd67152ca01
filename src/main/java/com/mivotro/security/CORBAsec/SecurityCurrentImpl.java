/*
 * Implements the security and SSL current objects. It hooks into ORB initialization, builds the
 * process identity and trustpoints from properties, and then answers per-call questions about the
 * peer's SSL session, certificates and principals. The initializer is expected to call pre_init,
 * complete_init and post_init in that order, and complete_init fills the identity provider, POA
 * current and trustpoints fields that later methods read. Identity setters build a wallet from
 * certificates, PKCS#12 data or a username and password and log it into the shared context. The
 * delegate methods instead import an identity and assert the resulting subject on the per-call
 * current.
 */
package com.mivotro.security.CORBAsec;

import com.borland.security.Context;
import com.borland.security.Wallet;
import com.borland.security.core.IdentityServicesImpl;
import com.borland.security.provider.CertificateWallet;
import com.borland.security.provider.IdentityWallet;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.util.CertUtil;
import com.borland.security.util.KeyUtil;
import com.mivotro.security.passwordbe.PasswordBackEndWrapper;
import com.mivotro.security.ssl.CipherSuite;
import com.mivotro.security.ssl.CipherSuiteInfo;
import com.mivotro.security.trust.TrustRepository;
import com.mivotro.security.trust.Trustpoints;
import com.mivotro.security.trust.TrustpointsWrapper;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.CodecFactory;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

/**
 * One instance is registered under two initial reference names, so both current interfaces share
 * the same state.
 */
public class SecurityCurrentImpl
        extends LocalObject
    implements Current,
               com.mivotro.security.ssl.Current
{
    /**
     * ORB taken from the init info and handed to the password back end in post_init.
     */
    private ORB _orb;
    private SimpleLogger _logger;
    private int _logLevel;
    /**
     * Per-invocation security state: the source of the current peer session and of the caller and
     * peer principals, and the target of identity assertions.
     */
    private com.borland.security.shared.Current _current;
    /**
     * Process-wide security context that performs wallet logins and holds the trust manager,
     * cipher suite settings, secure random and per-object peer sessions.
     */
    private Context _context;
    /**
     * Taken from the current's provider in complete_init and null until then.
     */
    private IdentityServicesProvider _idProvider;
    /**
     * Built in complete_init, so getTrustpointsObject returns null if it is called earlier.
     */
    private Trustpoints _trustpoints;
    /**
     * Resolved in complete_init and probed by getPeerSession to tell whether the caller is inside
     * a servant invocation.
     */
    private org.omg.PortableServer.Current _poaCurrent;

    /**
     * Base directory prepended to a relative trustpoints directory; when it is null, relative
     * paths are used as given.
     */
    private String config_root;

    /**
     * Only stores its arguments, and the ORB-dependent setup is left to the three init methods.
     */
    public SecurityCurrentImpl(ORBInitInfo info,
                               com.borland.security.shared.Current current,
                               Context context,
                               SimpleLogger logger,
                               int logLevel,
                               String config_root)
    {
        // The init info must be the broker's extended type, otherwise the cast throws
        // ClassCastException and construction fails.
        _orb = (ORB)((ORBInitInfoExt)info).orb();
        _current = current;
        _context = context;
        _logger = logger;
        _logLevel = logLevel;
        this.config_root = config_root;
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    public void pre_init(ORBInitInfo info)
    {
        // First init phase: it makes this object resolvable and installs the client request
        // interceptor before any request can be sent.
        try
        {
            //register the security current
            info.register_initial_reference("SecurityCurrent", this);
            // Registered a second time because the class also implements the SSL current
            // interface.
            info.register_initial_reference("SSLCurrent", this);

            //add the pre-initialized ClientInterceptor
            CodecFactory codecFactory = info.codec_factory();
            ClientInterceptor interceptor = new ClientInterceptor(info, 
                                                   codecFactory, 
                                                   _current.getProvider());
            info.add_client_request_interceptor(interceptor);
        }
        catch (Exception e)
        {
            // Any failure is only printed, and initialization goes on without the registrations or
            // the interceptor.
            e.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------

    public void complete_init(ORBInitInfo info)
    {
        // Must come first because initBackCompatIdentity below reads the default realm from this
        // provider for the none wallet type, and post_init tests the provider's class.
        _idProvider = _current.getProvider().getIdentityServicesProvider();
        try
        {
            // Registers the certificate and key algorithms used to parse wallets. A failure is
            // printed and setup continues, so later parsing may fail instead.
            CertUtil.Init("X.509");
            KeyUtil.Init("RSA");
            KeyUtil.Init("DSA");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //get the property manager and POACurrent
        PropertyManager pm = null;
        try
        {
            pm = (PropertyManager)info.resolve_initial_references("VBPropertyManager");
        }
        catch (InvalidName in)
        {
            // Without the property manager no identity or trustpoint settings can be read, so
            // initialization is aborted.
            throw new INTERNAL("Could not resolve property manager");
        }
        try
        {
            // Kept for getPeerSession, and a missing POA current aborts initialization the same
            // way.
            _poaCurrent = (org.omg.PortableServer.Current)info.resolve_initial_references("POACurrent");
        }
        catch (InvalidName in)
        {
            throw new INTERNAL("Could not resolve POA current");
        }

        //take care of identity
        Wallet defaultWallet = initBackCompatIdentity(pm);

        //get the trustpoints info
        String tpd = pm.getString("vbroker.security.trustpointsRepository", null);
        // Stays null unless the repository property is set and starts with Directory; in that case
        // the wrapper gets a null directory.
        String tpdir = null;
        if (tpd != null)
        {
            if (tpd.startsWith("Directory"))
            {
                // Everything after the first colon is the path, so Directory:trust gives trust,
                // which becomes config_root plus a separator plus trust when config_root is set.
                // With no colon, indexOf gives -1 and the whole string is kept.
                tpdir = tpd.substring(tpd.indexOf(':') + 1);
                if (config_root != null && !new File(tpdir).isAbsolute())
                    tpdir = config_root + File.separator + tpdir;
            }
        }

        //load the trustpoints
        _trustpoints = new TrustpointsWrapper(_context.getTrustManager(),
                                              tpdir, _logger, _logLevel);
        // Loads the trustpoints into the context's trust manager before any login or peer check
        // uses them.
        _trustpoints.refresh();

        //back compatibility -- need to login using the wallet
        if (defaultWallet != null)
        {
            try
            {
                // The login happens only after the trustpoints are loaded, and with no wallet
                // configured the process runs without an identity.
                _context.login(defaultWallet);
            }
            catch (Exception e)
            {
                // The login exception's details are dropped, and only a generic init failure
                // reaches the ORB.
                throw new INITIALIZE("Login Failed");
            }
        }
    }

    //-------------------------------------------------------------------------

    public void post_init(ORBInitInfo info)
    {
        // Last phase: it installs password authentication on the identity services, which
        // complete_init must already have fetched.
        try
        {
            //initialize the password backend if allowed
            if (_idProvider instanceof IdentityServicesImpl == false)
                return;
            PropertyManager pm = null;
            try
            {
                pm = (PropertyManager)info.resolve_initial_references("VBPropertyManager");
            }
            catch (InvalidName in)
            {
                // This INTERNAL is caught by the outer handler below and rethrown as INITIALIZE,
                // like any other failure in this method.
                throw new INTERNAL("Could not resolve property manager");
            }
            // Authentication is off by default, and a password back end is created and installed
            // only when the property is true.
            if (pm.getBoolean("vbroker.security.enableAuthentication", false))
            {
                if (_logLevel >= 6)
                    _logger.info(null, "Initializing PasswordBackEnd...");
                PasswordBackEndWrapper pbe = new PasswordBackEndWrapper(_orb, pm, _logLevel, _logger);
                ((IdentityServicesImpl)_idProvider).initPBE(pbe);
            }
        }
        catch (Exception e)
        {
            // Stack traces are printed only at log level 7 or above, but the exception text always
            // goes into the INITIALIZE message.
            if (_logLevel >= 7)
                e.printStackTrace();
            throw new INITIALIZE("Could not setup password backend: " + e);
        }
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    private Wallet initBackCompatIdentity(PropertyManager pm)
    {
        // Builds the legacy process identity from the wallet properties. It returns null when the
        // type or identity is unset or the type is not recognized.
        Wallet defaultWallet = null;
        String idtype = pm.getString("vbroker.security.wallet.type", null);
        if (idtype != null)
        {
            String identity = pm.getString("vbroker.security.wallet.identity", null);
            String password = pm.getString("vbroker.security.wallet.password", null);

            //sanity
            if (identity == null)
                return null;
            // A missing password becomes an empty one rather than stopping the login.
            if (password == null)
                password = ""; //use blank password
            // Trimming strips stray whitespace from the property values before they reach the
            // wallet or the file paths.
            identity = identity.trim();
            password = password.trim(); 

            //ok, get the appropriate wallet
            if (idtype.equalsIgnoreCase("none"))
            {
                // Type none means a plain username and password identity in the provider's default
                // realm, and no key files are read.
                return new IdentityWallet(identity, password.toCharArray(),
                                          _idProvider.getDefaultRealm().getName());
            }
            else if (idtype.startsWith("Directory:"))
            {
                // A type of Directory:/keys gives /keys, the directory that holds one subdirectory
                // per identity.
                String tmp = idtype.substring(idtype.indexOf(':') + 1);
                defaultWallet = getDirectoryBasedWallet(tmp, identity, password);
            }
            else if (idtype.startsWith("PKCS12:"))
            {
                // A type of PKCS12:/keys gives /keys, where the file named after the identity with
                // a .p12 suffix is read.
                String tmp = idtype.substring(idtype.indexOf(':') + 1);
                defaultWallet = getPKCS12Wallet(tmp, identity, password);
            }
        }
        // Types matching none of the three forms fall through with null, so complete_init skips
        // the login.
        return defaultWallet;
    }

    //-------------------------------------------------------------------------

    private Wallet getPKCS12Wallet(String keysDir, String identity, String password)
    {
        FileInputStream fin = null;
        // For keysDir /keys and identity server this is /keys/server.p12 on a slash-separated file
        // system.
        String p12f = keysDir + File.separatorChar + identity + ".p12";

        try
        {
            fin = new FileInputStream(p12f);
            // The buffer is sized by available() and filled by a single read call, and the result
            // is used as one PKCS#12 blob.
            byte[] pkcs12 = new byte[fin.available()];
            fin.read(pkcs12);
            fin.close();

            // The wallet parses the blob with the password, and its errors land in the handlers
            // below.
            return new CertificateWallet(pkcs12, password.toCharArray());
        }
        catch (SecurityException se)
        {
            throw new INITIALIZE("Read Access denied for file " + p12f);
        }
        catch (FileNotFoundException fe)
        {
            // This handler is caught before IOException because FileNotFoundException is a
            // subclass of it. Each handler turns its error into an INITIALIZE naming the file.
            throw new INITIALIZE("PKCS#12 file " + p12f + "not found");
        }
        catch (IOException ioe)
        {
            throw new INITIALIZE("Error reading PKCS#12 file " + p12f);
        }
        catch (BAD_PARAM bpe)
        {
            throw new INITIALIZE("Error reading PKCS#12 file." + p12f + " " + bpe.toString());
        }
        catch (Exception e)
        {
            throw new INITIALIZE(e.toString());
        }
        finally
        {
            // Runs on success too, after the explicit close, and closing an already closed stream
            // does no harm.
            closeQuietly(fin);
        }
    }

    //-------------------------------------------------------------------------

    private Wallet getDirectoryBasedWallet(String keysDir, String identity, String password)
    {
        // Reads the numbered certificate files cert0, cert1 and so on from the identity's
        // subdirectory, then the private key file, and builds a certificate wallet from them.
        int i = 0;
        FileInputStream fin = null;
        byte[] keyBytes = null;
        ArrayList certList = new ArrayList();
        X509Certificate cert = null;
        Collection pkcs7 = null;
        // For keysDir /keys and identity server this is /keys/server/ with a trailing separator,
        // so file names are appended directly.
        String kbase = keysDir + File.separatorChar + identity + File.separatorChar;

        // The loop ends only through the break after the key is read or through an exception. The
        // first missing certificate file marks the end of the chain.
        while(true)
        {
            String certFile = kbase + "cert" + i;
            try
            {
                fin = new FileInputStream(certFile);
                byte[] certBytes = new byte[fin.available()];
                fin.read(certBytes);
                fin.close();
                // Normalizes PEM input so the parser sees a trailing newline.
                certBytes = formatCert(certBytes);
                cert = CertUtil.getX509Certificate(certBytes);
                if (cert == null)
                {
                    //assume pkcs7
                    pkcs7 = CertUtil.getPKCS7Chain(certBytes);
                    if (pkcs7 == null)
                        throw new INITIALIZE("Invalid Certificate found at cert" + i);
                    certList.addAll(pkcs7);
                }
                else
                {
                    // Chain order follows the file numbers: cert0 first, then cert1 and so on.
                    certList.add(cert);
                }
            }
            catch (SecurityException se)
            {
                throw new INITIALIZE("Read Access denied for file cert" + i);
            }
            catch (FileNotFoundException fe)
            {
                // A missing cert0 means there is no chain at all. A later missing file, such as
                // cert2 after cert0 and cert1, ends the chain at two files and moves on to the
                // key.
                if (i == 0)
                    throw new INITIALIZE("Could not open any Certificate files");

                //read the key
                try
                {
                    // The key is read whole in the same way as the certificates but is not passed
                    // through formatCert.
                    fin = new FileInputStream(kbase + "key");
                    keyBytes = new byte[fin.available()];
                    fin.read(keyBytes);
                    fin.close();
                }
                catch (SecurityException se)
                {
                    throw new INITIALIZE("Read Access denied for 'key' file");
                }
                catch (FileNotFoundException fe2)
                {
                    throw new INITIALIZE("Private Key file 'key' not found");
                }
                catch (Exception e)
                {
                    throw new INITIALIZE("Error reading key file");
                }
                finally
                {
                    closeQuietly(fin);
                }
                // Leaves the loop once the key is in hand, with the finally below still running
                // first.
                break;
            }
            catch (IOException ioe)
            {
                // Read errors other than a missing file surface as BAD_PARAM rather than
                // INITIALIZE.
                throw new BAD_PARAM("Error reading file cert" + i);
            }
            finally
            {
                closeQuietly(fin);
            }
            // Reached only after a certificate file was read and added.
            i++;
        }

        //get the wallet    
        return new CertificateWallet(identity,
                                     (X509Certificate[])certList.toArray(new X509Certificate[0]),
                                     keyBytes, password.toCharArray());
    }

    /**
     * Closes a stream when one is present and ignores a failed close, so cleanup in finally blocks
     * never hides the real exception.
     */
    private static void closeQuietly(FileInputStream fin)
    {
        if (fin == null)
            return;
        try
        {
            fin.close();
        }
        catch (IOException e)
        {
        }
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    public String getPeerAddress(org.omg.CORBA.Object obj)
    {
        // Host reported by the SSL session that getPeerSession selects.
        SSLSession sess = getPeerSession(obj);
        return sess.getPeerHost();
    }

    //-------------------------------------------------------------------------

    public int getNegotiatedCipher(org.omg.CORBA.Object obj)
    {
        SSLSession sess = getPeerSession(obj);
        // Maps the session's cipher suite name to its short code.
        return CipherSuite.getShortValue(sess.getCipherSuite());
    }

    //-------------------------------------------------------------------------

    public X509Cert[] getPeerCertificateChain(org.omg.CORBA.Object obj)
    {
        SSLSession sess = getPeerSession(obj);

        X509Certificate[] javaX509Chain = null;
        try
        {
            // Converts the session's peer certificates to X.509 form. A null result or an
            // unverified peer yields null instead of a chain.
            javaX509Chain = CertUtil.convert(sess.getPeerCertificates());
            if (javaX509Chain == null)
                return null;
        }
        catch (SSLPeerUnverifiedException pe)
        {
            //not trusted
            return null;
        }

        // Holds one wrapper per peer certificate, in the same order.
        X509Cert[] idlChain = new X509Cert[javaX509Chain.length];

        //fetch the trust manager
        TrustManager tm = _context.getTrustManager();
        // The trust list comes from the repository's own listing when available, otherwise from a
        // standard trust manager's accepted issuers. With any other trust manager, every
        // certificate is marked untrusted.
        X509Certificate[] trusties = null;
        if (tm instanceof TrustRepository)
            trusties = ((TrustRepository)tm).listCertificates();
        else if (tm instanceof X509TrustManager)
            trusties = ((X509TrustManager)tm).getAcceptedIssuers();

        //convert each peer cert and compare to trustpoints
        for (int i = 0; i < javaX509Chain.length; i++)
        {
            boolean isTrusted = false;
            X509Certificate x509 =
                            javaX509Chain[i];

            //now we need to check each trustpoint until a match is found
            if (trusties != null)
            {
                for (int j = 0; j < trusties.length; j++)
                {
                    X509Certificate trustyCert = trusties[j];
                    // A certificate counts as trusted only if it equals a listed certificate, and
                    // no chain building is done. For a chain of leaf then issuing CA where only
                    // the CA is listed, the flags are false then true.
                    if (x509.equals(trustyCert))
                    {
                        isTrusted = true;
                        break;
                    }
                }
            }
            idlChain[i] = new X509CertWrapper(x509, isTrusted);            
        }    
        return idlChain;
    }

    //-------------------------------------------------------------------------

    public boolean isPeerTrusted(org.omg.CORBA.Object obj)
    {
        // The peer counts as verified when the session yields its certificates, and as unverified
        // when that call throws SSLPeerUnverifiedException.
        try
        {
            SSLSession sess = getPeerSession(obj);
            java.security.cert.Certificate[] x509chain = sess.getPeerCertificates();
            return true; //verified peer
        }
        catch (SSLPeerUnverifiedException e)
        {
            return false; //un-verified peer
        }
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    public Trustpoints getTrustpointsObject()
    {
        // Null until complete_init has run.
        return _trustpoints;
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    public void setPRNGSeed(byte[] random) 
    {
        // SecureRandom.setSeed adds these bytes to the existing seed rather than replacing it.
        _context.getSecureRandom().setSeed(random);
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    public static byte[] formatCert(byte[] in)
    {
        // Passes null and non-PEM bytes through unchanged, and makes sure PEM text ends with a
        // newline before it is parsed.
        if (in == null)
            return in;

        //if not in PEM, return it directly
        if (in.length > 5)
        {
            // Input longer than five bytes is returned unchanged as non-PEM when none of its first
            // three bytes is a dash. Otherwise it goes on to the newline check.
            if (in[0] != '-' && 
                in[1] != '-' &&
                in[2] != '-')
                return in;
        }

        //add trailing \n if not present
        if (in[in.length - 1] == '\n')
            return in;

        // Uses the platform default charset in both directions, so a PEM blob lacking its final
        // newline comes back with one added.
        String tmp = new String(in);
        tmp = tmp + "\n";
        return tmp.getBytes();
    }

    //-------------------------------------------------------------------------

    public void setPKprincipal(byte[][] certs, byte[] pkey, String password) 
    {
        // Chain order is the caller's array order, and the parsed chain plus the private key are
        // logged in together.
        X509Certificate[] x509chain = new X509Certificate[certs.length];
        for (int i = 0; i < x509chain.length; i++)
        {
            // Writes the formatted bytes back into the caller's array.
            certs[i] = formatCert(certs[i]);
            x509chain[i] = CertUtil.getX509Certificate(certs[i]);
            if (x509chain[i] == null)
                throw new BAD_PARAM("Invalid Certificate @ " + i);
        }

        try
        {
            // The wallet gets the fixed name wallet. A parse failure above throws BAD_PARAM before
            // any login is attempted.
            CertificateWallet cw = 
                new CertificateWallet("wallet", x509chain, pkey, password.toCharArray());
            _context.login(cw);
        }
        catch (Exception e)
        {
            // Any wallet or login error, including a null password, is reported as BAD_PARAM
            // carrying the exception text.
            throw new BAD_PARAM(e.toString());
        }
    }

    //-------------------------------------------------------------------------

    public void setCipherSuiteList(CipherSuiteInfo[] ciphers) 
    {
        // Converts the suite descriptions to the context's form and enables them there.
        _context.enableCipherSuites(CipherSuite.convert(ciphers));
    }

    //-------------------------------------------------------------------------

    public CipherSuiteInfo[] listAvailableCipherSuites()
    {
        // Lists every suite the context supports, converted back to descriptions.
        return CipherSuite.convert(_context.listAvailableCipherSuites());
    }

    //-------------------------------------------------------------------------

    public CipherSuiteInfo[] getCipherSuiteList()
    {
        // Returns only the currently enabled suites.
        return CipherSuite.convert(_context.getEnabledCipherSuites());
    }

    //-------------------------------------------------------------------------

    public void setP12Identity(byte[] p12data, String passwd)
            throws BAD_PARAM
    {
        try
        {
            // Logs in with an identity parsed from in-memory PKCS#12 data.
            CertificateWallet cw = new CertificateWallet(p12data, passwd.toCharArray());
            _context.login(cw);
        }
        catch (BAD_PARAM dpe)
        {
            // Only a BAD_PARAM from parsing or login is rewrapped with its text, and other runtime
            // exceptions pass through unchanged.
            throw new BAD_PARAM("Error reading PKCS#12 data " + dpe.toString());
        }
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    public void delegatePKprincipal(byte[][] certs)
    {
        try
        {
            // Parses the same way as setPKprincipal, including writing the formatted bytes back
            // into the caller's array.
            X509Certificate[] x509chain = new X509Certificate[certs.length];
            for (int i = 0; i < x509chain.length; i++)
            {
                certs[i] = formatCert(certs[i]);
                x509chain[i] = CertUtil.getX509Certificate(certs[i]);
                if (x509chain[i] == null)
                    throw new BAD_PARAM("Invalid certificate @ " + i);
            }
            // Builds a chain without a private key, so the identity is asserted for delegation
            // instead of being logged in.
            CertificateWallet cw = 
                    new CertificateWallet(x509chain);
            // Importing turns the certificate wallet into a subject, which is then asserted on the
            // current as the delegated identity.
            Subject subj = _idProvider.importIdentity(cw);
            _current.assert__2(subj);
        }
        catch (Exception e)
        {
            // Every failure, including the invalid-certificate BAD_PARAM above, is rethrown as a
            // new BAD_PARAM carrying the exception text.
            throw new BAD_PARAM(e.toString());
        }
    }

    //-------------------------------------------------------------------------

    public Principal getDelegatedPrincipal()
    {
        // Principal asserted or delegated for the current call.
        return _current.getCallerPrincipal();
    }

    //-------------------------------------------------------------------------

    public Principal getConnectionPrincipal()
    {
        // Principal authenticated on the underlying connection.
        return _current.getPeerPrincipal();
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    public void setUPprincipal(String username, String password)
    {
        // The null checks come first so the wallet never gets a null name or password.
        if (username == null)
            throw new BAD_PARAM("No username");
        if (password == null)
            throw new BAD_PARAM("No password");

        // Logs into the shared context in the provider's default realm, and login errors propagate
        // unchanged.
        IdentityWallet wallet = new IdentityWallet(username, password.toCharArray(),
                                           _idProvider.getDefaultRealm().getName());
        _context.login(wallet);
    }

    //-------------------------------------------------------------------------

    public void delegateUPprincipal(String username)
    {
        // Delegates with no password and no primary groups.
        delegateUPprincipal(username, null, null);
    }

    //-------------------------------------------------------------------------

    public void delegateUPprincipal(String username, String password)
    {
        // Delegates with no primary groups.
        delegateUPprincipal(username, password, null);
    }

    //-------------------------------------------------------------------------

    public void delegateUPprincipal(String username,
                                    String password,
                                    String[] primaryGroups)
    {
        //sanity
        if (username == null)
            throw new BAD_PARAM("No username");

        //create wallet and import
        IdentityWallet wallet = new IdentityWallet(username,
                                                   _idProvider.getDefaultRealm().getName(),
                                                   primaryGroups);
        // The wallet carries the username, the default realm and the groups, and importing it
        // yields the subject to assert.
        Subject subj = null;
        try
        {
            subj = _idProvider.importIdentity(wallet);
        }
        catch (Exception e)
        {
            // Import errors become BAD_PARAM with the original message.
            throw new BAD_PARAM(e.getMessage());
        }
        // A null subject is rejected so that no empty identity is asserted.
        if (subj == null)
            throw new BAD_PARAM("Unable to delegate. got <null> principal");
        _current.assert__2(subj);
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    private SSLSession getPeerSession(org.omg.CORBA.Object obj)
    {
        //if the target object is not specified, then return the current
        //security session
        if (obj == null)
            return _current.getPeerSession();

        // Only whether get_POA succeeds decides which session is returned, so inside a servant
        // invocation the obj argument is ignored.
        try
        {
            //a POA current is only available inside a servant invocation;
            //otherwise look up the session of the given object
            org.omg.PortableServer.POA poa =
                     _poaCurrent.get_POA();
        }
        catch (Exception e)
        {
            // Any exception here, not just one specific kind, selects the per-object session.
            return _context.getPeerSession(obj);
        }

        //inside a servant invocation, use the current security session
        return _current.getPeerSession();
    }

    //-------------------------------------------------------------------------
}
