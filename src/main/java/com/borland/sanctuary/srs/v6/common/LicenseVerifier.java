/*
 * Checks envelope signatures in two ways: an RSA digest check through one lazily built, shared
 * RsaSigner, and a SHA1withDSA check against an embedded X.509 public key. verifyEnvelope reads
 * the map from getEnvelope and prefers the second signature if it is present and not blank;
 * otherwise it falls back to the first signature. It then writes placeholders into the signature
 * fields of that map and only afterwards asks the EnvelopeSource for a stream. The order matters:
 * the map must be changed before toStream or toLegacyStream is called. hasSignature is a quick
 * presence test that verifies nothing.
 */
package com.borland.sanctuary.srs.v6.common;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.TreeMap;

import com.borland.sanctuary.util.NumberParser;

import compat.sun.misc.BASE64Decoder;
import compat.sun.misc.CharacterDecoder;

public final class LicenseVerifier {
   /**
    * Built on first use by getVerifier, then reused by every later verify call.
    */
   private static RsaSigner cachedVerifier = null;
   private static Object verifierLock = new Object();

   private static final String modulusHex =
         "E336779021C469B6A6F79FE97872DA1006269BB1D693B95474739177361CC1AFBEF3566BEBFC5FDD8C5D09941B757706F45B9C8" +
         "9D3C29E11F84F54C1190DBC88";
   private static final String subgroupOrderHex =
         "89356562F1D33B55A7714B9767E3AD20497F43E3DD07CF02E7954FCEE453E4743C03F866BA8A1BA4B3EEBB1B4E60A1526B1458" +
         "48BF1AED6308F0FC605CCD0190";
   private static final String publicKeyBase64 =
         "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2US"+
         "ZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4"+
         "O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykr"+
         "mCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+Zx"+
         "BxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zK"+
         "TxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAb6z4QfvW1HhomfbINOMAvWL3"+
         "WxBOMLCtaau3KAaNrMuiKRfC/qcoOCJ44V1gSEJytYBy8CXzVsCKQI8MhxE1SfM7uWaTbKa+Qv"+
         "tFeGOhIvWUGR/soN/TkVm10m0Tkl+Wej2EiwiI9Pwj31qsLkqNVC8XPsF5nR+SgeDz4NqS9Gs=";

   /**
    * Double-checked lazy setup. The unlocked check skips the lock once the verifier exists. The
    * second check, inside the lock, stops two threads that both saw null from building two
    * instances.
    */
   private static RsaSigner getVerifier()
   {
      if (cachedVerifier != null)
         return cachedVerifier;
      synchronized (verifierLock)
      {
         if (cachedVerifier != null)
            return cachedVerifier;
         cachedVerifier = new RsaSigner();
         cachedVerifier.setKeySize(512);
         cachedVerifier.setPublicKey(modulusHex, subgroupOrderHex);
      }
      return cachedVerifier;
   }

   /**
    * Passes the raw stream and signature string to the shared verifier's verifyDigest and returns
    * its answer unchanged.
    */
   public static boolean verify(InputStream bytesToVerify, String signature)
   {
      return getVerifier().verifyDigest(bytesToVerify, signature);
   }

   /**
    * Builds a DSA public key from the decoded Base64 constant. It prefers the SUN provider and
    * tries any other provider only when that provider is missing. It returns false if neither
    * lookup succeeds, while other failures, such as a bad key or signature encoding, propagate as
    * exceptions.
    */
   public static boolean verifyDsa(InputStream bytesToVerify, String signature) throws Exception
   {
      CharacterDecoder decoder = new BASE64Decoder();

      byte [] x509keyBytes = decoder.decodeBuffer(publicKeyBase64);

      // Now detrmine the public key from that string
      X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(x509keyBytes);
      KeyFactory keyFactory;
      try
      {
         keyFactory = KeyFactory.getInstance("DSA", "SUN");
      } catch (NoSuchProviderException ex)
      {
         try
         {
            keyFactory = KeyFactory.getInstance("DSA");
         } catch (Throwable ex2)
         {
            return false;
         }
      }
      PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

      byte [] sigBytes = decoder.decodeBuffer(signature);

      // set up signature for verification
      Signature sig = null;
      try
      {
         sig = Signature.getInstance("SHA1withDSA", "SUN");
      } catch (NoSuchProviderException ex)
      {
         try
         {
            sig = Signature.getInstance("SHA1withDSA");
         } catch (Throwable ex2)
         {
            return false;
         }
      }

      sig.initVerify(pubKey);

      // The input is hashed in chunks of up to 2048 bytes, and the stream is closed afterwards
      // even if an update throws.
      byte[] streamBuf = new byte[2048];
      int nBytes;
      BufferedInputStream bufSource = new BufferedInputStream(bytesToVerify);
      try
      {
         while (bufSource.available() != 0)
         {
            nBytes = bufSource.read(streamBuf);
            sig.update(streamBuf, 0, nBytes);
         }
      } finally
      {
         try
         {
            bufSource.close();
         }
         catch (Exception ex)
         {

         }
      }

      return sig.verify(sigBytes);
   }

   /**
    *  Verifies the signature of an envelope.
    */
   public static boolean verifyEnvelope(EnvelopeSource env) throws VerificationException {
      TreeMap parsedParameters = env.getEnvelope();
      boolean ownsigned;
      String encryptedDigest;

      encryptedDigest = (String)parsedParameters.get(ParamData.ENVELOPE_SIGN2);
      // the second signature counts only when it is present and not blank
      ownsigned = encryptedDigest != null && encryptedDigest.length() != 0 &&
          !encryptedDigest.equals(ParamData.BLANK_SIGN);
      // The protocol decides whether the first signature is allowed. For example, protocol 8 with
      // no sign2 falls back to the first signature, while protocol 1, or anything below 6 such as
      // 3, throws.
      int protocol = NumberParser.parseInt((String) parsedParameters.get(ParamData.ENVELOPE_PROTOCOL));
      if (!ownsigned && (protocol == ParamData.SIGN2_EXCLUSIVE_PROTOCOL || protocol < ParamData.SIGN_PROTOCOL)) {
         throw new VerificationException();
      }
      InputStream bytesToSign = null;
      try
      {
         if (ownsigned)
         {
            // A sign2 signature forces the RSA check whatever the envelope's protocol says. Both
            // signature fields are then set to the placeholder so that the stream is serialized
            // without them.
            protocol = ParamData.RSA_SIGN_PROTOCOL;
            // old personalization
            parsedParameters.put(ParamData.ENVELOPE_SIGN, ParamData.BLANK_SIGN);
            // current personalization
            parsedParameters.put(ParamData.ENVELOPE_SIGN2, ParamData.BLANK_SIGN);
            bytesToSign = env.toStream();
         } else
         {
            encryptedDigest = (String)parsedParameters.get(ParamData.ENVELOPE_SIGN);
            // A first signature that is missing, empty or equal to the placeholder leaves nothing
            // to check, so this throws instead of returning false.
            if (encryptedDigest == null || encryptedDigest.length() == 0 || encryptedDigest.equals("0"))
               throw new VerificationException();
            // Unset the signature and leave it blank
            parsedParameters.put(ParamData.ENVELOPE_SIGN, "0");
            // The field is reset before the legacy stream is serialized, so the bytes carry the
            // placeholder and not the signature itself.
            bytesToSign = env.toLegacyStream();
         }

         // Protocol 8 uses the RSA check, and every sign2 envelope reaches here with protocol 8.
         // Other values, 6 and above (for example 6, 7 or 9), go to DSA.
         if (protocol == ParamData.RSA_SIGN_PROTOCOL)
         {
            return verify(bytesToSign, encryptedDigest);
         }

         return verifyDsa(bytesToSign, encryptedDigest);
      } catch (VerificationException e)
      {
         // VerificationException is rethrown, so callers can tell a missing signature from a
         // failed check. Any other exception is printed to stderr and ends in a false return.
         throw e;
      } catch (Exception e)
      {
         System.err.println(e.toString());
      } finally
      {
         // Runs on every path, including the returns inside the try block.
         if (bytesToSign != null) {
            try {
               bytesToSign.close();
            } catch (Exception ex) {
            }
         }
      }

      return false;

   }

   /**
    * Only checks length, so "0" or any other one-character value counts as absent in either field.
    * It ignores the protocol and checks no signature.
    */
   public static boolean hasSignature(EnvelopeSource env)
   {
      TreeMap parsedParameters = env.getEnvelope();
      String encryptedDigest = (String)parsedParameters.get(ParamData.ENVELOPE_SIGN);
      String encryptedDigest2 = (String)parsedParameters.get(ParamData.ENVELOPE_SIGN2);

      return (encryptedDigest != null && encryptedDigest.length() > 1) ||
         (encryptedDigest2 != null && encryptedDigest2.length() > 1);
   }

}
