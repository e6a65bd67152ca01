/*
 * Checks a signature over prepared license bytes against the vendor's public key. It uses the
 * elliptic-curve provider that initZalmerix registers once and caches in zalmerixName.
 * pubkeyVerify picks a curve from vkey, writes it into SystemConfig, rebuilds the vendor key
 * through a KeyFactory and runs an ECDSA Signature over the bytes. Every setup failure becomes a
 * FlexlmException. The printBytes helpers only write hex to standard output.
 */
package com.sellevia.flexlm.lictext;

import com.zalmerix.ecc.jcae.Zalmerix;
import com.zalmerix.ecc.system.SystemConfig;
import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies ECDSA signatures of license data using the Zalmerix provider.
 */

public class PriKey implements FlexlmConstants {
	
	static final String CVSId = "$Id"; 

    // The name of the zalmerix provider
    protected static String zalmerixName = null;

    // Constant for signature algorithm name
    protected static final String signatureAlgorithmName = "ECDSA";

    // 
    // Helper functions to print byte arrays in hex to standard output
    // 
    public static void printBytes( byte[] arr ) {
        for ( int i = 0; i < arr.length; i++ )
            {
                // Masking with 0x00FF prints each byte as unsigned hex. There is no zero padding,
                // so a byte 0x0A prints as "a".
                System.out.print( Integer.toString( arr[i] & 0x00FF, 16) );
                System.out.print( " " );
            }
    }

    public static void printBytes( String phrase, byte[] arr ) {
        System.out.print( phrase + " = { "  );
        printBytes( arr );
        System.out.println( " }" );
    }
    

/**
 *This functions handles ordinary public key verification.<br>
 */

public static boolean pubkeyVerify(byte[] preparedBytes, byte[] sig, VendorInfo vInfo, int vkey) throws FlexlmException{

		
		String curve;

		// ensure the Zalmerix provider is loaded
        String zalmerixName = initZalmerix();
        // Without a registered provider, no curve or key work is attempted.
        if (zalmerixName == null)
            {
				throw( new FlexlmException(-514, 4026));
            }

		// Only vkey 2, 3 or 4 is accepted, each mapped to one curve name. Any other value throws
		// before the vendor key is looked up.
		switch (vkey){
			case 2:
				curve = "sect113r1";
				break;
			case 3:
				curve = "ec163a02";
				break;
			case 4:
				curve = "ec239a03";
				break;
			default:
    			throw(new FlexlmException(-515, 4027)); 
		}
		
	    // Set the Zalmerix provider to use the appropriate curve
		SystemConfig curConfig = SystemConfig.getConfig();
		// These settings are made before the key is generated, since the KeyFactory builds the key
		// for the curve held in this configuration.
		curConfig.setCurve(curve);
		curConfig.setConformance(16);
		curConfig.setPtCompression(2);
		curConfig.setFormat(10);


		//get the public key from the vendor info object.
		PublicKey ps = vInfo.getPublicKey(vkey);

		// The vendor info has no key for this vkey, so verification cannot proceed.
		if ( ps == null )
		{
			throw( new FlexlmException(-515, 4028));
        }

        byte[] encodedKey = ps.getEncoded();

        // Create a key specification with the encoded data
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec( encodedKey );

        // Now create a PublicKey object for the curve that has been
        // set in System Configuration for the Elliptic Curve ECDSA algorithm.
        KeyFactory kf;
        try{
        	kf = KeyFactory.getInstance( "ECDSA" );
        }
        catch(NoSuchAlgorithmException e){
			throw(new FlexlmException(-515, 4029)); 	    	
        }
        
        PublicKey pubKey;
        try{
        	// The vendor key goes through its encoded form, so the KeyFactory here produces the
        	// key object that is used for verification.
        	pubKey = kf.generatePublic( pubKeySpec );
        }
        catch(InvalidKeySpecException e){
			throw(new FlexlmException(-515, 4030)); 	    	        	
        }
        
        
	    try{

//		Construct an ECDSA signature verifier
			Signature s = Signature.getInstance("ECDSA", zalmerixName);

//		Check the contents of the byte array
	
			s.initVerify(pubKey);

			//verify the signature over the prepared bytes
	    	s.update(preparedBytes);
	    	// A signature that does not match returns false. Only provider, algorithm, key or
	    	// signature-format problems raise exceptions.
	    	return s.verify(sig);
	    }

	    catch(NoSuchProviderException e){
	    	throw(new FlexlmException(-515, 4031)); 
	    }
	    catch(NoSuchAlgorithmException e){
	    	throw(new FlexlmException(-515, 4032)); 	    	
	    }

	    catch(InvalidKeyException e){
	    	throw(new FlexlmException(-515, 4033)); 	    	    	
	    }
	    catch(SignatureException e){
	    	throw(new FlexlmException(-515, 4034)); 	    	    	
	    }
	    
	}



	// 
	// Function to get the name used to initialize the provider, or
	// return the existing name.
	// 
	protected static String initZalmerix() {
		// If we already have a provider name, then just return it.
		if ( zalmerixName != null )
		{
			// Later calls reuse the cached name, so the provider is added only on the first call.
			return zalmerixName;
		}

		// Get a new provider
		Zalmerix cert = new Zalmerix();
		// Add the provider; the result is ignored, as it may already be installed
		Security.addProvider( cert );

		// return the name the provider used with ASN.1 and generic encode/decode.
		zalmerixName = cert.getName();
		return zalmerixName;
       
    }

	
}
