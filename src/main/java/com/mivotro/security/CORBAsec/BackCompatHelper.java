/*
 * Recovers caller identities from legacy security service contexts on the server side and turns
 * them into JAAS Subjects through the identity services provider. getBackCompatPeer reads the
 * authentication context and always verifies the username and password it carries.
 * getBackCompatCaller reads context 8 and verifies the password only when
 * _authenticateDelegatedIdent is set; otherwise it imports the identity without a password check.
 * Both decode the context data as a CDR encapsulation holding an identity list and use only the
 * first identity in it. A request without the context yields null.
 */
package com.mivotro.security.CORBAsec;

import com.borland.security.Wallet;
import com.borland.security.provider.CertificateWallet;
import com.borland.security.provider.IdentityWallet;
import com.borland.security.shared.IdentityServicesProvider;
import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.Subject;

import org.omg.CORBA.BAD_PARAM;
import org.omg.Firewall.IdentityListHelper;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.SSLIOP.SSL_CertHelper;

public class BackCompatHelper {
   private IdentityServicesProvider _provider;
   private int _logLevel;
   private SimpleLogger _logger;
   private ORB _orb;
   /**
    * When true, delegated username/password identities are checked against their password instead
    * of only being imported. It is read once in the constructor.
    */
   private boolean _authenticateDelegatedIdent = false;

   public BackCompatHelper(ORB orb, IdentityServicesProvider provider, int logLevel, SimpleLogger logger) {
      this._orb = orb;
      this._provider = provider;
      this._logLevel = logLevel;
      this._logger = logger;

      // Any failure to resolve the property manager or read the property leaves delegated
      // identities unauthenticated.
      try {
         this._authenticateDelegatedIdent = ((PropertyManager)this._orb.resolve_initial_references("VBPropertyManager")).getBoolean("vbroker.security.authenticateDelegatedUPIdentity", false);
      } catch (Exception e) {
         this._authenticateDelegatedIdent = false;
      }

   }

   /**
    * get_request_service_context raises BAD_PARAM when the request has no context with that id, so
    * a request without authentication data gives null rather than an exception.
    */
   public Subject getBackCompatPeer(ServerRequestInfo info) {
      try {
         ServiceContext context = info.get_request_service_context(ServiceContextId.authentication);
         return this.serviceContext2AuthenticatedPrincipal(context);
      } catch (BAD_PARAM e) {
         return null;
      }
   }

   /**
    * Returns the Subject of the delegated caller. Exceptions other than BAD_PARAM from either
    * decoder reach the caller.
    */
   public Subject getBackCompatCaller(ServerRequestInfo info) {
      try {
         ServiceContext context = info.get_request_service_context(8);
         return this._authenticateDelegatedIdent ? this.serviceContext2AuthenticatedPrincipal(context) : this.serviceContext2Principal(context);
      } catch (BAD_PARAM e) {
         return null;
      }
   }

   /**
    * Builds a Subject from the first identity without checking a password. Tag 2 is decoded as a
    * username/password identity and imported with its primary groups under the default realm; any
    * other tag is read as a certificate chain. The list must hold at least one identity. Returns
    * null when a certificate can't be parsed or when importIdentity throws.
    */
   private Subject serviceContext2Principal(ServiceContext context) {
      Subject subject = null;
      InputStream stream = this._orb.create_cdr_input_stream(context.context_data);
      // leading boolean carries the byte order of the encapsulation
      stream.byteOrder(stream.read_boolean());
      org.omg.Firewall.Identity[] identities = IdentityListHelper.read(stream);
      stream.destroy();
      // Each identity's data is its own encapsulation, so a second stream is needed, with its own
      // leading byte-order flag.
      InputStream identityStream = this._orb.create_cdr_input_stream(identities[0].data);
      identityStream.byteOrder(identityStream.read_boolean());

      try {
         Object wallet = null;
         PKident pkIdent;
         if (identities[0].tag == 2) {
            UPident upIdent = UPidentHelper.read(identityStream);
            wallet = new IdentityWallet(new String(upIdent.username), this._provider.getDefaultRealm().getName(), upIdent.primaryGroups);
         } else {
            pkIdent = new PKident();
            pkIdent.certChain = SSL_CertHelper.read(identityStream);
            // Only the public chain travels in the context, so the private key is left empty.
            pkIdent.privateKey = new byte[0];
            X509Certificate[] certificates = new X509Certificate[pkIdent.certChain.length];

            // A malformed certificate leaves wallet null, so no import is tried and the method
            // returns null.
            try {
               CertificateFactory factory = CertificateFactory.getInstance("X509");

               // Chain order is kept, so certificates[i] comes from certChain[i].
               for(int i = 0; i < certificates.length; ++i) {
                  certificates[i] = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(pkIdent.certChain[i]));
               }

               wallet = new CertificateWallet(certificates);
            } catch (CertificateException e) {
            }
         }

         if (wallet != null) {
            try {
               subject = this._provider.importIdentity((Wallet)wallet);
            } catch (Exception e) {
               subject = null;
            }
         }
      } finally {
         // Runs on every path, including when importIdentity or a decoder throws, so the identity
         // stream is always released.
         identityStream.destroy();
         identityStream = null;
      }

      return subject;
   }

   /**
    * Same decoding as serviceContext2Principal, but the identity is authenticated with its
    * username and password in the default realm. Only tag 2 identities are handled, so a
    * certificate identity gives null. Exceptions from authenticate are not caught in this method.
    */
   private Subject serviceContext2AuthenticatedPrincipal(ServiceContext context) {
      Subject subject = null;
      InputStream stream = this._orb.create_cdr_input_stream(context.context_data);
      stream.byteOrder(stream.read_boolean());
      org.omg.Firewall.Identity[] identities = IdentityListHelper.read(stream);
      stream.destroy();
      InputStream identityStream = this._orb.create_cdr_input_stream(identities[0].data);
      identityStream.byteOrder(identityStream.read_boolean());
      try {
         if (identities[0].tag == 2) {
            UPident upIdent = UPidentHelper.read(identityStream);
            IdentityWallet wallet = new IdentityWallet(new String(upIdent.username), upIdent.password, this._provider.getDefaultRealm().getName());
            subject = this._provider.authenticate(wallet);
         }
      } finally {
         identityStream.destroy();
         identityStream = null;
      }

      return subject;
   }
}
