/*
 * Presents a com.sun.net.ssl.SSLContext through the javax.net.ssl.SSLContext type. Protocol,
 * provider and socket factories are read straight from the wrapped context. init wraps the first
 * X509 key and trust managers in SunX509KeyManager and SunX509TrustManager, and it reinitializes
 * the wrapped context only when its inputs changed since the last successful init.
 */
package com.borland.security.provider.jsse;

import com.sun.net.ssl.KeyManager;

import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 *  Adapts a com.sun.net.ssl SSLContext to the javax.net.ssl
 *  SSLContext API, wrapping JSSE/MSSE key and trust managers
 *  in their Sun counterparts.
 *
 * 
 */
public class SunSSLContext extends SSLContext
{

   public SunSSLContext(com.sun.net.ssl.SSLContext newCTX)
   {
      super( null, newCTX.getProvider(), newCTX.getProtocol() );
      _ctx = newCTX;

      keyManagers = null;

      _km = null;
   }

   public String
   getProtocol() {
      return _ctx.getProtocol();
   }

   public Provider
   getProvider() {
      return _ctx.getProvider();
   }

   public SSLServerSocketFactory
   getServerSocketFactory() {
      return _ctx.getServerSocketFactory();
   }

   public SSLSocketFactory
   getSocketFactory() {
      return _ctx.getSocketFactory();
   }

   /**
    * Sets reset when the first X509 trust manager, the first X509 key manager or the random source
    * is a different object from the one stored. It also sets reset when keys is null after a key
    * manager was stored. Repeating a call with the same objects leaves the wrapped context
    * untouched, and managers that are not X509 are ignored.
    */
   public void
   init(javax.net.ssl.KeyManager[] keys, TrustManager[] trust, SecureRandom sr) {

      X509TrustManager          jsse_trust = null;
      com.sun.net.ssl.X509TrustManager[] sun_trusts = null;

      X509KeyManager          jsse_key = null;
      com.sun.net.ssl.X509KeyManager[]	sun_keys = null;

      int reset = 0;

      try {

         for ( int i = 0; trust != null && i < trust.length; i++ )
            if ( trust[ i ] instanceof X509TrustManager ) {

               jsse_trust = (X509TrustManager)trust[ i ];
               if ( jsse_trust != _tm )
                  reset = 1;

               sun_trusts = new com.sun.net.ssl.X509TrustManager[1];
               sun_trusts[0] = new SunX509TrustManager( jsse_trust );
               break;
            }

         if ( keys == null ) {

            if ( _km != null )
               reset = 1;
         }
         else
            for ( int i = 0; i < keys.length; i++ )
               if ( keys[ i ] instanceof X509KeyManager ) {

                  jsse_key = (X509KeyManager)keys[ i ];
                  if ( jsse_key != _km )
                     reset = 1;

                  sun_keys = new com.sun.net.ssl.X509KeyManager[1];
                  sun_keys[0] = new SunX509KeyManager( jsse_key );
                  break;
               }

         if ( _rnd != sr )
            reset = 1;

         // The stored objects are updated only after the wrapped init returns, so a failed init
         // leaves them as they were and the next call tries again.
         if ( reset != 0 ) {
            _ctx.init( sun_keys, sun_trusts, sr );
            _rnd = sr;
            _tm  = jsse_trust;
            _km  = jsse_key;
         }

      }catch ( Exception exc ) {

         throw new RuntimeException( exc );
      }
   }

   private com.sun.net.ssl.SSLContext _ctx;

   private KeyManager[] keyManagers;

   /**
    * Inputs of the last successful init, compared by identity.
    */
   private X509KeyManager _km;
   private X509TrustManager _tm;
   private SecureRandom _rnd;

}
