/*
 * Client request interceptor that attaches legacy security service contexts to outgoing requests.
 * send_request skips a target if it has no authentication-info policy, or if that policy already
 * carries auth info. Otherwise it may add two contexts. One holds the username and password of the
 * current authenticator and is sent only over SSL, unless secureTransport is off. The other
 * describes the delegated caller Subject taken from the security Current. Each context is a CDR
 * encapsulation of a one-element identity list, the form BackCompatHelper decodes on the server.
 * ORB services and settings are resolved once, in the constructor.
 */
package com.mivotro.security.CORBAsec;

import com.borland.security.Context;
import com.borland.security.core.AuthenticationContext;
import com.borland.security.csiv2.AuthenticationInfo;
import com.borland.security.provider.GSSUPAuthenticationMechanism;
import com.borland.security.provider.PasswordCredential;
import com.borland.security.provider.UserPrincipal;
import com.borland.security.provider.X509CertificateAdapter;
import com.borland.security.provider.X509Principal;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.shared.SecurityServiceProvider;
import com.borland.security.spi.IdentityAdapter;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.Logging.LogUtil;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.Firewall.IdentityListHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.Encoding;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.SSLIOP.SSL_CertHelper;

public class ClientInterceptor extends LocalObject implements ClientRequestInterceptor {
   private ORB _orb;
   private SimpleLogger _logger;
   private int _logLevel;
   private com.borland.security.shared.Current _current;
   private Context _context;
   private IdentityServicesProvider _idProvider;
   private Codec _codec12;
   /**
    * Defaults to true from the property, so credentials are withheld from non-SSL targets unless
    * the setting turns this off.
    */
   private boolean _secureTransport;
   /**
    * Caches the PasswordCredential class once class$ has resolved it.
    */
   static Class class$com$borland$security$provider$PasswordCredential;

   /**
    * The lookups run in order, and an InvalidName stops the ones after it. Fields not yet assigned
    * keep their Java defaults; for example, _secureTransport then stays false.
    */
   public ClientInterceptor(ORBInitInfo info, CodecFactory factory, SecurityServiceProvider provider) throws UnknownEncoding {
      this._orb = (ORB)((ORBInitInfoExt)info).orb();

      try {
         this._logger = (SimpleLogger)this._orb.resolve_initial_references("VBLogger");
         PropertyManager manager = (PropertyManager)this._orb.resolve_initial_references("VBPropertyManager");
         this._logLevel = LogUtil.StringToNumber(manager.getString("vbroker.security.logLevel", "WARNING"));
         this._current = (com.borland.security.shared.Current)this._orb.resolve_initial_references("VBSharedSecurityCurrent");
         this._context = (Context)this._orb.resolve_initial_references("VBSecurityContext");
         this._secureTransport = manager.getBoolean("vbroker.security.secureTransport", true);
      } catch (InvalidName e) {
      }

      // Encoding format 0 with version 1.2 gives a CDR encapsulation codec for GIOP 1.2.
      this._codec12 = factory.create_codec(new Encoding((short)0, (byte)1, (byte)2));
      this._idProvider = provider.getIdentityServicesProvider();
   }

   public void send_request(ClientRequestInfo info) throws ForwardRequest {
      try {
         // A null policy, or one that already carries auth info, means this interceptor adds
         // nothing. INV_POLICY, raised when the target has no such policy, ends processing the
         // same way.
         AuthenticationInfo authInfo = (AuthenticationInfo)info.target()._get_policy(1447646100);
         if (authInfo == null || authInfo.getAuthInfo() != null) {
            return;
         }
      } catch (INV_POLICY e) {
         return;
      }

      // authentication credentials are only sent over SSL unless secure transport is disabled
      boolean sendAuthn = false;
      if (this._secureTransport) {
         if (this.isSSL(info.effective_target())) {
            sendAuthn = true;
         }
      } else {
         sendAuthn = true;
      }

      // The authenticator may be null, Boolean.FALSE or an AuthenticationContext. getAuthnCreds
      // returns null for everything except a GSSUP context that holds a password credential.
      Object authenticator = this._idProvider.get_usable_authenticator(this._idProvider.getDefaultRealm());
      Subject callerSubject = this._current.getCallerSubject();
      // Even when this branch runs, the authentication context is still left out if sendAuthn is
      // false.
      if (authenticator != null || callerSubject != null) {
         ServiceContext authnContext = null;
         if (sendAuthn) {
            authnContext = this.getAuthnCreds(authenticator);
         }

         ServiceContext callerContext = null;
         if (callerSubject != null) {
            callerContext = this.getCallerCreds(callerSubject);
         }

         // With replace set to true, a context added earlier for the same id is overwritten
         // instead of raising an error.
         if (authnContext != null) {
            info.add_request_service_context(authnContext, true);
         }

         if (callerContext != null) {
            info.add_request_service_context(callerContext, true);
         }

      }
   }

   /**
    * Reads the private credentials of the given class inside doPrivileged, so the lookup runs with
    * this code's own permissions; a null class returns every private credential.
    */
   private Set getPrivateCredentials(final Subject subject, final Class credentialClass) {
      return (Set)AccessController.doPrivileged(new PrivilegedAction() {
         public Object run() {
            return credentialClass != null ? subject.getPrivateCredentials(credentialClass) : subject.getPrivateCredentials();
         }
      });
   }

   /**
    * Encodes the first PasswordCredential of a GSSUP authentication context as a tag 2 identity
    * with username, password and no groups. Returns null for Boolean.FALSE, for any other
    * mechanism, when there is no password credential, or on any Exception.
    */
   private ServiceContext getAuthnCreds(Object authenticator) {
      try {
         if (authenticator == Boolean.FALSE) {
            return null;
         } else {
            ServiceContext context = new ServiceContext();
            context.context_id = ServiceContextId.authentication;
            OutputStream stream = (OutputStream)this._orb.create_cdr_output_stream();
            // false marks the encapsulation as big-endian, and BackCompatHelper reads this flag
            // back to set the byte order.
            stream.write_boolean(false);
            AuthenticationContext authContext = (AuthenticationContext)authenticator;
            if (!(authContext.getAuthenticationMechanism() instanceof GSSUPAuthenticationMechanism)) {
               return null;
            } else {
               // class$ resolves and caches the class on first use. A missing class surfaces as
               // NoClassDefFoundError, an Error that the Exception handler below does not catch.
               Set credentials = this.getPrivateCredentials(authContext.getSubject(), class$com$borland$security$provider$PasswordCredential == null ? (class$com$borland$security$provider$PasswordCredential = class$("com.borland.security.provider.PasswordCredential")) : class$com$borland$security$provider$PasswordCredential);
               Iterator iterator = credentials.iterator();
               // If several password credentials exist, whichever one the iterator returns first
               // is sent.
               if (!iterator.hasNext()) {
                  return null;
               } else {
                  PasswordCredential credential = (PasswordCredential)iterator.next();
                  char[] username = credential.username().toCharArray();
                  char[] password = credential.toCharArray();
                  UPidentHelper.write(stream, new UPident(username, password, (String[])null));
                  // The identity data is the whole inner stream, byte-order flag included. It is
                  // then wrapped again in a second encapsulation that holds the list.
                  org.omg.Firewall.Identity[] identities = new org.omg.Firewall.Identity[]{new org.omg.Firewall.Identity((short)2, stream.toByteArray())};
                  OutputStream listStream = (OutputStream)this._orb.create_cdr_output_stream();
                  listStream.write_boolean(false);
                  IdentityListHelper.write(listStream, identities);
                  context.context_data = listStream.toByteArray();
                  stream.destroy();
                  stream = null;
                  listStream.destroy();
                  listStream = null;
                  return context;
               }
            }
         }
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Describes the delegated caller. A certificate adapter becomes a tag 0 identity holding the
    * DER chain and an empty private key. A GSSUP adapter becomes a tag 2 identity holding the user
    * name, an empty password and the groups. Any other adapter, or a certificate that fails to
    * encode, gives null.
    */
   private ServiceContext getCallerCreds(Subject subject) {
      ServiceContext context = new ServiceContext();
      context.context_id = 8;
      IdentityAdapter adapter = AuthenticationContext.get(subject).getAdapter();
      OutputStream stream = (OutputStream)this._orb.create_cdr_output_stream();
      stream.write_boolean(false);

      try {
         if (adapter instanceof X509CertificateAdapter) {
            X509Certificate[] chain = ((X509Principal)adapter.getPrincipal(subject)).chain();
            // Chain order is kept, and each entry is the certificate's encoded form from
            // getEncoded.
            byte[][] encoded = new byte[chain.length][];

            for(int i = 0; i < chain.length; ++i) {
               encoded[i] = chain[i].getEncoded();
            }

            PKident pkIdent = new PKident(encoded, new byte[0]);
            SSL_CertHelper.write(stream, pkIdent.certChain);
            org.omg.Firewall.Identity[] identities = new org.omg.Firewall.Identity[]{new org.omg.Firewall.Identity((short)0, stream.toByteArray())};
            // reuse the stream for the enclosing identity list
            stream.offset(0);
            // A new byte-order flag opens the outer encapsulation, matching the two-level read in
            // BackCompatHelper.
            stream.write_boolean(false);
            IdentityListHelper.write(stream, identities);
            context.context_data = stream.toByteArray();
         } else {
            if (!(adapter instanceof GSSUPAuthenticationMechanism)) {
               return null;
            }

            UserPrincipal principal = (UserPrincipal)adapter.getPrincipal(subject);
            // The group attribute may be a Set, a single String, or anything else. A Set {a, b}
            // gives two names, "admin" gives one, and a missing or other value gives an empty
            // array.
            Object groupAttribute = adapter.getPrivileges(subject).getAttributes().get("group");
            String[] groups;
            if (groupAttribute instanceof Set) {
               groups = (String[])((Set)groupAttribute).toArray(new String[((Set)groupAttribute).size()]);
            } else if (groupAttribute instanceof String) {
               groups = new String[]{(String)groupAttribute};
            } else {
               groups = new String[0];
            }

            UPidentHelper.write(stream, new UPident(principal.getUserName().toCharArray(), new char[0], groups));
            org.omg.Firewall.Identity[] identities = new org.omg.Firewall.Identity[]{new org.omg.Firewall.Identity((short)2, stream.toByteArray())};
            stream.offset(0);
            stream.write_boolean(false);
            IdentityListHelper.write(stream, identities);
            context.context_data = stream.toByteArray();
         }
      } catch (CertificateEncodingException e) {
         return null;
      } finally {
         // Runs on every path, including the early null returns, so the stream is always released.
         stream.destroy();
         stream = null;
      }

      return context;
   }

   /**
    * A target counts as SSL when the security context reports a peer session for it. Any exception
    * counts as not SSL, so credentials are held back while secureTransport is on.
    */
   private boolean isSSL(org.omg.CORBA.Object target) {
      try {
         return this._context.getPeerSession(target) != null;
      } catch (Exception e) {
         return false;
      }
   }

   public String name() {
      return "BackCompat Security Client Interceptor";
   }

   /**
    * Nothing needs releasing. The reply-side hooks below are empty too, because only outgoing
    * requests are changed.
    */
   public void destroy() {
   }

   public void receive_other(ClientRequestInfo info) throws ForwardRequest {
   }

   public void receive_reply(ClientRequestInfo info) {
   }

   public void receive_exception(ClientRequestInfo info) throws ForwardRequest {
   }

   public void send_poll(ClientRequestInfo info) {
   }

   /**
    * Resolves a class by name and rethrows a lookup failure as NoClassDefFoundError.
    */
   static Class class$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
