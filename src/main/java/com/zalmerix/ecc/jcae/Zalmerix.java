package com.zalmerix.ecc.jcae;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;
import java.util.Iterator;
import java.util.Map;

/**
 * The elliptic-curve provider: ECDSA key factories and signatures,
 * handed on to the algorithms of the Bouncy Castle provider.
 */
public class Zalmerix extends Provider {

    public Zalmerix() {
	super("Zalmerix", 1.0, "Zalmerix ECC provider (Bouncy Castle algorithms)");
	Provider bc = new BouncyCastleProvider();
	for (Iterator i = bc.entrySet().iterator(); i.hasNext();) {
	    Map.Entry e = (Map.Entry)i.next();
	    if (!((String)e.getKey()).startsWith("Provider.")) put(e.getKey(), e.getValue());
	}
    }
}
