/*
 * Supplies key managers, trust managers and SSL contexts built on the com.sun.net.ssl API. The
 * constructor registers the com.sun.net.ssl internal provider and resolves the shared security
 * current and context from the ORB init info for a VisiX509KeyManager. It then reads trust
 * settings from the property manager for a VisiX509TrustManager. Keystores passed to the Init
 * methods go to those two managers, and each getInstance call returns a fresh context wrapped in
 * SunSSLContext.
 */
package com.borland.security.provider.jsse;

import com.borland.security.Context;
import com.borland.security.shared.Current;
import com.borland.security.spi.SecureSocketsProvider;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.properties.PropertyManager;

import java.security.SecureRandom;
import java.security.Security;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 *  Provides an implementation of the visi version of
 *  SecureSocketsProvider that uses keystores managed by
 *  Visi to create an SSLContext in JSSE/MSSE.
 *
 * 
 */
public class SunSecureSocketsProvider
      implements SecureSocketsProvider {


   public SunSecureSocketsProvider(
         org.omg.PortableInterceptor.ORBInitInfo info,
         SimpleLogger logger,
         int logLevel,
         Map config)
   {
      // Security.addProvider appends the provider at the lowest preference and leaves the list
      // unchanged if a provider of that name is already installed, so repeated construction adds
      // it only once.
      Security.addProvider( new com.sun.net.ssl.internal.ssl.Provider() );

      _logger = logger;
      _logLevel = logLevel;

      Current visiCurrent = null;
      Context visiContext = null;

      // If either reference fails to resolve, construction stops with an unchecked exception.
      try {
         visiCurrent = (Current)info.resolve_initial_references( "VBSharedSecurityCurrent" );
         visiContext = (Context)info.resolve_initial_references( "VBSecurityContext" );

      }catch ( Exception exc )
       { throw new RuntimeException( "Unable to resolve security current or context", exc ); }

      _km = new VisiX509KeyManager(visiCurrent, visiContext, logger, logLevel);

      boolean _default = false;
      String repository = null;

      // Failures from here on are only printed. _default and repository keep whatever values they
      // had reached, and the trust manager is still built.
      try {
         PropertyManager pmgr =
            (PropertyManager)info.resolve_initial_references( "VBPropertyManager" );

         _default = pmgr.getBoolean(
                  "vbroker.security.defaultJSSETrust", false );

             String config_root = (String)config.get( "config_root" );

         // get default trustpoints repository from properties
         repository =
            pmgr.getString( "vbroker.security.trustpointsRepository", null );
         // Only values starting with "KeyStore" are kept, minus everything up to the first ':'. A
         // relative path is then joined to config_root, so "KeyStore:trust/ks" with config_root
         // /opt/cfg becomes /opt/cfg/trust/ks on a system whose separator is '/'. Without a ':',
         // indexOf gives -1, so the whole value is kept.
         if( repository != null )
         {
            if( repository.startsWith( "KeyStore" ) )
               repository = repository.substring( repository.indexOf( ':' ) + 1 );
            else
               repository = null;

            if( repository != null )
               if( !new java.io.File( repository ).isAbsolute() )
                  if( config_root != null )
                     repository = config_root + java.io.File.separator + repository;
         }

      }catch ( Exception exc ) { exc.printStackTrace(); }

      _tm = new VisiX509TrustManager(logger, logLevel, _default, repository);

      if ( _logLevel >= 6 )
         _logger.info( null, "SunSecureSocketsProvider initialized..." );
   }


   public void
   initialize(Map context)  { }

   public void
   Init()  { }

   public void
   InitKeyManager(java.security.KeyStore keystore, char[] password)  {
      _km.InitKeyManager( keystore, password );
   }

   public void
   InitTrustManager(java.security.KeyStore keystore)  {

      _tm.InitTrustManager( keystore );
   }

   public TrustManager
   getTrustManager()  {

     return _tm;
   }

   public KeyManager
   getKeyManager()  {
     return _km;
   }

   public SecureRandom
   getSecureRandom()  {
     return _rnd;
   }

   /**
    * Checked lookup failures, such as an unknown protocol, come back as a RuntimeException naming
    * the protocol. The returned context still needs init.
    */
   public SSLContext
   getInstance(String protocol)  {

     SSLContext newCTX = null;
     try {
       newCTX =
          new SunSSLContext(
             com.sun.net.ssl.SSLContext.getInstance( protocol ) );

     }catch ( Exception exc )  { throw new RuntimeException( "Unable to create SSLContext for " + protocol, exc ); }

     return newCTX;
   }

   public SSLContext
   getInstance(String protocol, java.security.Provider provider)  {

     SSLContext newCTX = null;
     try {
       newCTX =
          new SunSSLContext(
             com.sun.net.ssl.SSLContext.getInstance( protocol, provider ) );

     }catch ( Exception exc )  { throw new RuntimeException( "Unable to create SSLContext for " + protocol, exc ); }

     return newCTX;
   }

   public SSLContext
   getInstance(String protocol, String provider)  {

     SSLContext newCTX = null;
     try {
       newCTX =
         new SunSSLContext(
            com.sun.net.ssl.SSLContext.getInstance( protocol, provider ) );

     }catch ( Exception exc )  { throw new RuntimeException( "Unable to create SSLContext for " + protocol, exc ); }

     return newCTX;
   }

   private SimpleLogger     _logger;
   private int              _logLevel;

   private VisiX509TrustManager  _tm;
   private VisiX509KeyManager     _km;
   private SecureRandom     _rnd;
}
