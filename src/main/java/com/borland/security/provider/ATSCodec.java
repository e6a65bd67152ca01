/*
 * Converts between Privileges objects and authorization elements in the ATS syntax, using a CDR
 * codec on a PrivilegeAttributes structure. initialize must run first, since it sets the ORB,
 * logger, log level and codec that the other methods use. encode builds one element for the target
 * privileges and one for the delegate privileges, each from the attribute map plus the subject's
 * role permissions. decode checks each received element's magic, version and subject name and
 * writes its assertions back into the matching Privileges. Both directions store the bytes in the
 * subject's private credentials as an EncoderCache, which encode returns instead of re-encoding
 * for the same subject name.
 */
package com.borland.security.provider;

import com.borland.security.provider.ATS.Assertion;
import com.borland.security.provider.ATS.PrivilegeAttributes;
import com.borland.security.provider.ATS.PrivilegeAttributesHelper;
import com.borland.security.spi.AttributesCodec;
import com.borland.security.spi.InitializationException;
import com.borland.security.spi.NoDelegatePermissionException;
import com.borland.security.spi.Privileges;
import com.borland.security.spi.RolePermission;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.orb.ORB;

import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import org.omg.CORBA.Any;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSIIOP.ServiceConfiguration;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.CodecPackage.TypeMismatch;
import org.omg.IOP.Encoding;

/**
 * Codec for ATS-formatted privilege attributes
 *
 */
public class ATSCodec implements AttributesCodec {

    /**
     * Syntax tag used both as the advertised privilege authority syntax and as the_type of every
     * element this codec writes or accepts.
     */
    private final static int ATS_SYNTAX = 0x56422101;
    /**
     * Every encoded structure carries these bytes; decode drops elements whose magic differs in
     * any byte or in length.
     */
    private final static byte ATS_MAGIC[] = { 0x42, 0x53, 0x53, 0x41, 0x54, 0x53 }; // BSSATS
    /**
     * Written into each encoding; decode accepts any version up to and including this one.
     */
    private final static short ATS_VERSION = 0x0001;
    /**
     * All roles, from the attribute map and from RolePermission credentials, are merged under this
     * single assertion name.
     */
    private final static String ROLE_ATTRIBUTE = "role";

    private String   _name;
    private SimpleLogger _logger;
    private int      _logLevel;
    private ORB      _orb;
    /**
     * Created in initialize and shared by encode and decode; it stays null if initialize was never
     * called or failed.
     */
    private Codec _codec;

    /**
     * Initialize the codec
     */
    public void initialize(String name, Map properties)
            throws InitializationException {

        _name            = name;
        // A missing "ORB" entry leaves null and fails on the next line inside the try; a value of
        // another type throws ClassCastException here, before the try.
        _orb             = (ORB) properties.get("ORB");

        try {
            _logger   = (SimpleLogger) _orb.resolve_initial_references("VBLogger");
            // A missing "LogLevel" entry fails while unboxing null and is wrapped like any other
            // failure.
            _logLevel = ((Integer)properties.get("LogLevel")).intValue();            
            CodecFactory factory = CodecFactoryHelper.narrow(_orb.resolve_initial_references("CodecFactory"));
            _codec = factory.create_codec(new Encoding((short)0, (byte)1, (byte)2));
        } catch (Exception e) {
            // The cause's message is copied into the new exception; the cause itself is not
            // attached.
            throw new InitializationException("Error initializing ATSCodec " + e.getMessage());
        }
    }

    /**
     * @return the codec name
     */
    public String getName() {
        return _name;
    }

    /**
     * Get the list of ServiceConfigurations (and their associated privileges authorities)
     * used in this SecurityLevel2.AttributesCodec
     *
     * @return the ServiceConfigurations and PrivilegeAuthorities supported,
     *         or <CODE>null</CODE> if the name cannot be encoded
     */
    public ServiceConfiguration[] getPrivilegeAuthorities() {
        // TODO: There needs to be a way to configure this Name
        ServiceConfiguration sc = null;
        try {
            // The Java platform must support UTF-8, so the null return below is not reached in
            // practice.
            sc = new ServiceConfiguration(ATS_SYNTAX, "Borland".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return new ServiceConfiguration[] { sc };
    }

    /**
     * Returns the syntax of the encoding supported.
     *
     * @return the supported encoding syntax.
     */
    public int getSupportedEncoding() {
        return ATS_SYNTAX;
    }


    /**
     * @return <CODE>true</CODE> if client-delegation is supported by this Codec.
     */
    public boolean supportsClientDelegation() {
        return false;
    }

    /**
     * Get the AuthorizationElement encoding of the client privileges.
     *
     * @param syntaxes the desired encoding syntaxes
     * @param privileges the target privileges
     * @param delegPrivileges the delegate privileges
     * @return the encoded authorization elements
     * @throws NoDelegatePermissionException
     */
    public AuthorizationElement[] encode(ServiceConfiguration[] syntaxes,
            Privileges privileges, Privileges delegPrivileges)
            throws NoDelegatePermissionException {

        List            aeList = new ArrayList();
        AuthorizationElement ae = null;

        // Only entries whose syntax equals ATS_SYNTAX produce output; for each such entry the
        // target element is added before the delegate element, and either is skipped when its
        // Privileges is null or encodes to null.
        for (int i = 0; i < syntaxes.length; i++) {
            if (syntaxes[i].syntax == ATS_SYNTAX) {
                if (privileges != null) {
                    byte target[] = encodeAttributes(privileges);
                    if (target!=null) {
                        ae = new AuthorizationElement(ATS_SYNTAX, target);
                        aeList.add(ae);
                    }
                }

                if (delegPrivileges != null) {
                    byte deleg[] = encodeAttributes(delegPrivileges);
                    if (deleg!=null) {
                        ae = new AuthorizationElement(ATS_SYNTAX, deleg);
                        aeList.add(ae);
                    }
                }                
            }
        }
        // With no matching syntax, or nothing to encode, the result is an empty array, not null.
        return (AuthorizationElement[]) aeList.toArray(new AuthorizationElement[aeList.size()]);
    }

    /**
     * Decode the AuthorizationElements for the Privileges.  Polymorphically, this can either
     * be target or delegate privilege attributes
     *
     * @param authorizationElements an array of authorizationElements
     * @param privileges the target privileges
     * @param delegPrivileges the delegate privileges
     */
    public void decode(AuthorizationElement[] authorizationElements,
            Privileges privileges, Privileges delegPrivileges) {
        if (authorizationElements==null) return;
        if (privileges==null && delegPrivileges==null) return;
        
        for (int i = 0; i<authorizationElements.length; i++) {
            AuthorizationElement ae = authorizationElements[i];
            if (ae.the_type != ATS_SYNTAX)
                continue;            
            Any any = null;
            try {
                // A failed decode is swallowed and leaves any null, which the next check logs and
                // skips, so one bad element does not stop the others.
                any = _codec.decode_value(ae.the_element, PrivilegeAttributesHelper.type());
            } catch (TypeMismatch e) {
            } catch (FormatMismatch e) {
            }
            if (any == null) {
                alert("Unable to decode privileges, ignoring element");
                continue;
            }
            PrivilegeAttributes atribs = PrivilegeAttributesHelper.extract(any);

            if (!Arrays.equals(atribs.magic, ATS_MAGIC)) {
                alert("Unrecognized magic while decoding privileges");
                continue;
            }
            // Only newer versions are refused; version 0 or 1 passes.
            if (atribs.version > ATS_VERSION) {
                alert("Version mismatch while decoding privileges: ver "
                      + atribs.version + " is newer");
                continue;
            }
            // The target subject name is tried first, so an element whose subject matches both
            // names fills only the target privileges. The received bytes are cached under that
            // subject, so a later encode for the same subject name sends them back unchanged.
            if (privileges!=null && atribs.subject.equals(privileges.getSubjectName())) {
                decodeAttributes(atribs.assertions, privileges);
                getPrivateCredentials(privileges.getSubject(), null).add(new EncoderCache(atribs.subject,ae.the_element));
            } else if (delegPrivileges!=null && atribs.subject.equals(delegPrivileges.getSubjectName())) {
                decodeAttributes(atribs.assertions, delegPrivileges);
                getPrivateCredentials(delegPrivileges.getSubject(), null).add(new EncoderCache(atribs.subject,ae.the_element));
            } else {
                alert("Unknown assertion subject " + atribs.subject+ ", ignoring element");
            }
        }
    }

    /**
     * Copies each assertion into the attribute map under its lower-cased name, one value as a
     * String and zero or several as a Set. Assertions named role in any case also become
     * RolePermission credentials. Example: role with admin and user puts a Set of both under
     * "role" and adds two RolePermissions; "Dept" with sales becomes "dept" mapped to "sales".
     */
    private void decodeAttributes(Assertion[] assertions, Privileges privileges) {

        Map map = privileges.getAttributes();
        Set set = new HashSet();
        if (assertions != null) {
            for (int i = 0; i < assertions.length; i++) {
                 Assertion a = assertions[i];
                 if (a.name.equalsIgnoreCase("role")) {
                        for (int j = 0; j < a.values.length; j++)
                          set.add(new RolePermission(a.values[j]));
                 }
                 if (a.values.length == 1) {
                       map.put(a.name.toLowerCase(),a.values[0]);
                 } else {
                      Set attrSet = new HashSet();
                      for (int j = 0; j < a.values.length ; j++)
                           attrSet.add(a.values[j]);
                       map.put(a.name.toLowerCase(),attrSet);
                 }
            }
        }
        // Permissions are gathered first and added to the subject's public credentials in one step
        // after the loop.
        privileges.getSubject().getPublicCredentials().addAll(set);
   }

  
    /**
     * Encode the privilege attributes and role permissions of the subject as an
     * ATS PrivilegeAttributes structure.  An encoding already cached in the
     * subject's private credentials for the same subject name is reused; a new
     * encoding is cached there.
     */
    private byte[] encodeAttributes(Privileges privs) {
        
        // Without a subject there is neither a cache nor role credentials to read, so nothing is
        // encoded.
        Subject subject = privs.getSubject();
        if(subject == null)
            return null;
        
        // A cached encoding whose subject name matches is returned as is; attributes changed since
        // it was stored are not re-encoded.
        Set encCaches = getPrivateCredentials(subject,EncoderCache.class);
        for(Iterator iter = encCaches.iterator();iter.hasNext();){
            EncoderCache encCache = (EncoderCache)iter.next();
            if(encCache.subject.equals(privs.getSubjectName()))
                return encCache.data;
        }
        
        Map assertionMap = privs.getAttributes();
        // A null map yields null even when the subject holds role permissions, since those are
        // read only further down.
        if(assertionMap==null) return null;
                
        List assertionList = new ArrayList();
        Set roles = new HashSet();
        for(Iterator it = assertionMap.entrySet().iterator();it.hasNext();){
            Map.Entry me = (Map.Entry)it.next();
            Object key = me.getKey();
            // Entries with non-String keys, and values that are neither Set nor String, are
            // skipped.
            if (!(key instanceof String)) continue;
            Object value = me.getValue();
            if (value instanceof Set) {
                Set attrSet = (Set)value;
                String[] strAttrs = null;
                try {
                   // toArray into a String array throws when the set holds a non-String element;
                   // that whole entry, even a role entry, is then skipped.
                   strAttrs = (String[]) attrSet.toArray(new String[attrSet.size()]);
                } catch (Exception ex) {
                   continue;
                }
                // Role values, whatever the key's case, are held back and merged below rather than
                // emitted as their own assertion.
                if ( ((String)key).equalsIgnoreCase("role") ) {
                     roles.addAll(attrSet);
                     continue;
                } else
                   assertionList.add(new Assertion((String)key, strAttrs));
            } else if (value instanceof String) {
                if ( ((String)key).equalsIgnoreCase("role") ) {
                     roles.add(value);
                     continue;
                } else
                  assertionList.add(new Assertion((String)key, new String[]{(String)value}));
            }
        }
        // RolePermissions in the public credentials, such as those decodeAttributes adds, are
        // merged in by name; the set drops duplicates.
        for (Iterator it = subject.getPublicCredentials(RolePermission.class).iterator(); it.hasNext();){
            RolePermission perm = (RolePermission)it.next();
            roles.add(perm.getName());
        }
        if (roles.size() > 0) {
            String[] strValues = (String[]) roles.toArray(new String[roles.size()]);
            assertionList.add(new Assertion(ROLE_ATTRIBUTE,strValues));
        }

        // Returning null here makes encode add no element for these privileges.
        if(assertionList.isEmpty())
            return null;

        Assertion [] assertions = (Assertion[])assertionList.toArray(new Assertion[assertionList.size()]);
                
        Any any = _orb.create_any();
        // The structure carries magic, version and subject name, the three fields decode checks on
        // the receiving side.
        PrivilegeAttributesHelper.insert(any, new PrivilegeAttributes(ATS_MAGIC, ATS_VERSION , privs.getSubjectName(), assertions));
        byte[] octets;
        try {
            octets = _codec.encode_value(any);
            // Only a successful encoding is cached; on InvalidTypeForEncoding an empty array is
            // returned and nothing is stored.
            getPrivateCredentials(subject,null).add(new EncoderCache(privs.getSubjectName(),octets));
        } catch (InvalidTypeForEncoding e) {
            octets = new byte[0];
        }
        return octets;
    }

    private void alert(String message) {
        // Logs at level 1 whatever _logLevel holds.
        _logger.log(1,null,message,null,null);
    }
    
    /**
     * Reads the private credentials inside doPrivileged, so the permission check runs against this
     * code's protection domain. With a null class it returns the subject's own set, so the adds
     * after decode and encode stay with the subject; with a class it gives only credentials of
     * that type, used here for the cache lookup.
     */
    private Set getPrivateCredentials(final Subject subject, final Class clazz){
        return (Set)AccessController.doPrivileged(new PrivilegedAction(){
            public Object run(){
                if(clazz!=null)                        
                    return subject.getPrivateCredentials(clazz);
                else
                    return subject.getPrivateCredentials(); 
            }
        });        
    }

    /**
     * Pairs a subject name with encoded attribute bytes; encodeAttributes finds it by type in the
     * private credentials and compares subject names.
     */
    private static class EncoderCache implements com.borland.security.shared.EncoderCache{
        String subject;
        byte[] data;
        public EncoderCache(String subject, byte[] data){
            this.subject = subject;
            this.data = data;
        }        
    }
}
