/*
 * Helpers for password-protected private keys and digests. decryptPKCS8EncryptedPrivateKey strips
 * the Base64 wrapping and hands the DER bytes to PKCS8toPKCS8Clear. That method returns them
 * unchanged if they already parse as clear PKCS#8, or otherwise decrypts them with PKCS5 using the
 * salt and iteration count from the data. A PrivateKey is then built with a KeyFactory cached by
 * Init. Init must have been called for the key's algorithm first, or the lookup yields null and
 * the caught exception makes the result null.
 */
package com.borland.security.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Hashtable;

import org.omg.CORBA.BAD_PARAM;

public class KeyUtil {

    /**
     * Keyed by the algorithm name passed to Init, and filled only by Init.
     */
    static private Hashtable keyFactories   = new Hashtable();
    static private Hashtable messageDigests = new Hashtable();

    static {
	// If the provider lacks an algorithm, no entry is stored, and the matching digest method then
	// returns its input unchanged.
	try {messageDigests.put("SHA",MessageDigest.getInstance("SHA"));}
	catch (NoSuchAlgorithmException e) {}
	try {messageDigests.put("",MessageDigest.getInstance(""));}
	catch (NoSuchAlgorithmException e) {}
    }

    /**
     * A null password gives an empty array. Otherwise the characters are encoded as UTF-8.
     */
    public static byte[] convertPass(char[] password) {
	byte[]	ret = null;

	try {
	    if (password == null) {
		ret = new byte[0];
	    } else {

		ByteArrayOutputStream baos   = new ByteArrayOutputStream();
		OutputStreamWriter osw       = new OutputStreamWriter(baos,"UTF-8");

		osw.write(password);
		// flush pushes the encoder's buffered bytes into baos before toByteArray reads it.
		osw.flush();
		ret = baos.toByteArray();

		osw.close();
	    }
	}
	catch (UnsupportedEncodingException e) {}

	catch (IOException e) {
	    throw new IllegalArgumentException("Error reading password "+e.toString());
	}
	return(ret);
    }

    public static byte[] sha1_digest(byte[] buffer) {
	MessageDigest md  = (MessageDigest)messageDigests.get("SHA");
	if (md == null) {
	    return(buffer);
	}
	// MessageDigest keeps internal state, so calls on the shared instance are serialized.
	synchronized (md) {
	    return(md.digest(buffer));
	}
    }

    public static byte[] md5_digest(byte[] buffer) {
	MessageDigest md  = (MessageDigest)messageDigests.get("");
	if (md == null) {
	    return(buffer);
	}
	return(md.digest(buffer));
    }

    public static void Init(String keyAlgo) throws NoSuchAlgorithmException {
        if (!keyFactories.containsKey(keyAlgo))
            keyFactories.put(keyAlgo, KeyFactory.getInstance(keyAlgo));
    }

    public static PrivateKey decryptPKCS8EncryptedPrivateKey(byte[] encodedPrivateKey, char[] password) {
	byte[] encodedPrivKey = null;

	try {
	    // A decoding failure returns null rather than throwing.
	    encodedPrivKey = DerUtil.Base64EntityToBinary(encodedPrivateKey);
	}
	catch (Exception e) {return(null);}

	// Decrypt
	byte[] clearKey = PKCS8toPKCS8Clear(encodedPrivKey,new String(password).getBytes());
	// A null result means neither the clear nor the encrypted parse succeeded. It is reported as
	// BAD_PARAM rather than returned as null.
	if (clearKey == null)
            throw new BAD_PARAM("Unable to Decrypt Private Key, Incorrect Password ?");

	PKCS8EncodedKeySpec pks8Spec = new PKCS8EncodedKeySpec(clearKey);

	PrivateKey privKey = null;

        try {
    	    String keyAlgo      = getKeyAlgorithm(pks8Spec.getEncoded());
	    privKey       = ((KeyFactory)keyFactories.get(keyAlgo)).generatePrivate(pks8Spec);
        }
        catch (Exception e) {
            privKey = null;
	}

	return(privKey);
    }

    public static byte[] PKCS8toPKCS8Clear(byte[] buf,byte[] pass) {
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DerValue             enc;
        try {
	    //Check if cleartext pkcs8
	    enc = new DerValue(bais);
	    BigInt version = enc.data.getInteger();
	    return(buf);
	}
	catch (Exception e) {
	    //Not ClearText Try encrypted
	}
	try {
	    bais            = new ByteArrayInputStream(buf);
	    enc             = new DerValue(bais);
	    // Read as an algorithm identifier followed by an octet string holding the ciphertext.
	    DerValue encAlg = enc.data.getDerValue();
	    byte[] bindata  = enc.data.getOctetString();

	    // The algorithm OID is read only to move past it; only the salt and iteration count are
	    // used.
	    encAlg.data.getDerValue().getOID();
	    DerValue pbeO = encAlg.data.getDerValue();
	    byte[] saltbytes = pbeO.data.getOctetString();
	    BigInt intval = pbeO.data.getInteger();
	    PKCS5 pkcs5 = new PKCS5(saltbytes,intval.toInt());

	    return(pkcs5.decrypt(bindata,pass));
	}
	catch (Exception e) {
	    //Not Password Based Encryption
            return(null);
	}
    }

    /**
     * Takes element 1 of the three-element outer sequence, reads the OID from its first element,
     * and maps it to a name through OIDUtil. A parse failure surfaces as IOException or a runtime
     * error.
     */
    private static String getKeyAlgorithm(byte[] bde) throws IOException
    {
        DerValue dv  = new DerValue(bde);
        dv           = dv.getSequence(3)[1];
        DerValue[] dvs  = dv.getSequence(2);
        return (OIDUtil.getValue(dvs[0].getOID().toString()));
    }
}
