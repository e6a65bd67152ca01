package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.curves.CurveProps;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.spec.F2mParameterSpec;
import com.zalmerix.ecc.spec.FFParameterSpec;
import com.zalmerix.ecc.spec.FpParameterSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class representing the list of pre-defined DomainParameters of
 * elliptic curves over finite fields.
 */
public final class CurveList {
	
    /**
     * Field used to specify a curve over a prime field.
     */
    public static final int FPCURVE = 0;
    /**
     * Field used to specify a curve over a characteristic 
     * two binary field.
     */
    public static final int F2MCURVE = 1;

    private static Vector curveCache;  /* cache of curve entries */
    private static Properties curveTable = new Properties();

    private final static String RESOLVE_SUFFIX = ".resolveName";
    private final static String SIZE_PREFIX = "size.";
    private final static String  FP_TYPE = "fp";
    private final static String F2M_TYPE = "f2m";


    static {
	curveTable.put("sect193r1.resolveName","sect193r1");
	curveTable.put("sect193r2.resolveName","sect193r2");
	curveTable.put("size.163","sect163k1 sect163r1 sect163r2 ec163a03 sect163rA sect163kA wTLS5" );
	curveTable.put("secp192kA.resolveName","secp192k1");
	curveTable.put("sect233r1.resolveName","sect233r1");
	curveTable.put("secp160r1.resolveName","secp160r1");
	curveTable.put("size.160","secp160k1 secp160r1 secp160r2 ec160p01");
	curveTable.put("1.2.840.10045.3.1.7.resolveName","secp256r1");
	curveTable.put("K-163.resolveName","sect163k1");
	curveTable.put("1.3.132.0.22.resolveName","sect131r1");
	curveTable.put("1.3.132.0.23.resolveName","sect131r2");
	curveTable.put("ec163a02.resolveName","sect163k1");
	curveTable.put("1.3.132.0.24.resolveName","sect193r1");
	curveTable.put("sect163kA.resolveName","ec163a03");
	curveTable.put("ec163a03.resolveName","ec163a03");
	curveTable.put("sect131r1.resolveName","sect131r1");
	curveTable.put("1.3.132.0.25.resolveName","sect193r2");
	curveTable.put("B-233.resolveName","sect233r1");
	curveTable.put("sect131r2.resolveName","sect131r2");
	curveTable.put("1.3.132.0.26.resolveName","sect233k1");
	curveTable.put("K-233.resolveName","sect233k1");
	curveTable.put("size.277","sect277kA sect277kB sect277rA sect277rB");
	curveTable.put("sect163r1.resolveName","sect163r1");
	curveTable.put("sect163r2.resolveName","sect163r2");
	curveTable.put("sect233kA.resolveName","sect233kA");
	curveTable.put("1.2.840.10045.3.1.1.resolveName","secp192r1");
	curveTable.put("secp160k1.resolveName","secp160k1");
	curveTable.put("ec192p01.resolveName","ec192p01");
	curveTable.put("ec239b02.resolveName","ec239b02");
	curveTable.put("secp224rA.resolveName","secp224rA");
	curveTable.put("B-163.resolveName","sect163r2");
	curveTable.put("secp192k1.resolveName","secp192k1");
	curveTable.put("size.384","P-384");
	curveTable.put("sect283r1.resolveName","sect283r1");
	curveTable.put("sect163k1.resolveName","sect163k1");
	curveTable.put("ec160p01.resolveName","ec160p01");
	curveTable.put("sect233k1.resolveName","sect233k1");
	curveTable.put("secp224kA.resolveName","secp224k1");
	curveTable.put("B-409.resolveName","B-409");
	curveTable.put("size.256","secp256k1 secp256r1");
	curveTable.put("secp224r1.resolveName","secp224r1");
	curveTable.put("K-409.resolveName","K-409");
	curveTable.put("secp128rA.resolveName","secp128r1");
	curveTable.put("secp128rB.resolveName","secp128r2");
	curveTable.put("secp256r1.resolveName","secp256r1");
	curveTable.put("P-256.resolveName","secp256r1");
	curveTable.put("size.131","sect131r1 sect131r2 sect131rA sect131rB");
	curveTable.put("1.3.132.0.15.resolveName","sect163r2");
	curveTable.put("1.3.132.0.16.resolveName","sect283k1");
	curveTable.put("1.3.132.0.17.resolveName","sect283r1");
	curveTable.put("sect239k1.resolveName","sect239k1");
	curveTable.put("sect277rA.resolveName","sect277rA");
	curveTable.put("size.193","sect193r1 sect193r2");
	curveTable.put("size.192","secp192k1 secp192r1 ec192p01");
	curveTable.put("sect277rB.resolveName","sect277rB");
	curveTable.put("sect283k1.resolveName","sect283k1");
	curveTable.put("size.128","secp128r1 secp128r2");
	curveTable.put("P-384.resolveName","P-384");
	curveTable.put("1.3.132.0.30.resolveName","secp160r2");
	curveTable.put("ec239a03.resolveName","sect239k1");
	curveTable.put("1.3.132.0.31.resolveName","secp192k1");
	curveTable.put("1.3.132.0.32.resolveName","secp224k1");
	curveTable.put("secp256k1.resolveName","secp256k1");
	curveTable.put("1.3.132.0.10.resolveName","secp256k1");
	curveTable.put("1.3.132.0.33.resolveName","secp224r1");
	curveTable.put("ec163b02.resolveName","sect163r1");
	curveTable.put("secp128r1.resolveName","secp128r1");
	curveTable.put("P-521.resolveName","P-521");
	curveTable.put("ec113a01.resolveName","ec113a01");
	curveTable.put("secp128r2.resolveName","secp128r2");
	curveTable.put("secp192rA.resolveName","secp192r1");
	curveTable.put("size.409","B-409 K-409");
	curveTable.put("size.521","P-521");
	curveTable.put("sect277kA.resolveName","sect277kA");
	curveTable.put("size.239","sect239k1 ec239b02");
	curveTable.put("sect277kB.resolveName","sect277kB");
	curveTable.put("sect131rD.resolveName","sect131r2");
	curveTable.put("size.233","sect233k1 sect233r1 sect233kA sect233rA");
	curveTable.put("secp224k1.resolveName","secp224k1");
	curveTable.put("size.113","sect113r1 sect113r2 ec113a01");
	curveTable.put("B-283.resolveName","sect283r1");
	curveTable.put("size.112","secp112r1 secp112r2");
	curveTable.put("1.3.132.0.5.resolveName","sect113r2");
	curveTable.put("K-571.resolveName","K-571");
	curveTable.put("secp112r1.resolveName","secp112r1");
	curveTable.put("sect193rA.resolveName","sect193r1");
	curveTable.put("K-283.resolveName","sect283k1");
	curveTable.put("1.3.132.0.6.resolveName","secp112r1");
	curveTable.put("secp112r2.resolveName","secp112r2");
	curveTable.put("1.3.132.0.7.resolveName","secp112r2");
	curveTable.put("sect193rB.resolveName","sect193r2");
	curveTable.put("1.3.132.0.8.resolveName","secp160r1");
	curveTable.put("sect233rA.resolveName","sect233rA");
	curveTable.put("1.3.132.0.9.resolveName","secp160k1");
	curveTable.put("secp160r2.resolveName","secp160r2");
	curveTable.put("fp","secp112r1 secp112r2 secp128r1 secp128r2 secp160k1 secp160r1 secp160r2 secp192k1 secp192r1 secp224k1 secp224r1 secp256k1 secp256r1 ec160p01 ec192p01 P-384 P-521 secp224rA");
	curveTable.put("sect131rA.resolveName","sect131rA");
	curveTable.put("sect131rB.resolveName","sect131rB");
	curveTable.put("size.224","secp224k1 secp224r1 secp224rA");
	curveTable.put("sect113r1.resolveName","sect113r1");
	curveTable.put("sect131rC.resolveName","sect131r1");
	curveTable.put("sect113r2.resolveName","sect113r2");
	curveTable.put("secp192r1.resolveName","secp192r1");
	curveTable.put("P-224.resolveName","secp224r1");
	curveTable.put("1.3.132.0.27.resolveName","sect233r1");
	curveTable.put("sect163rA.resolveName","sect163rA");
	curveTable.put("1.3.132.0.28.resolveName","secp128r1");
	curveTable.put("1.3.132.0.1.resolveName","sect163k1");
	curveTable.put("size.571","B-571 K-571");
	curveTable.put("1.3.132.0.29.resolveName","secp128r2");
	curveTable.put("1.3.132.0.2.resolveName","sect163r1");
	curveTable.put("1.3.132.0.3.resolveName","sect239k1");
	curveTable.put("f2m","sect113r1 sect113r2 sect131r1 sect131r2 sect163k1 sect163kA sect163r1 sect163r2 sect193r1 sect193r2 sect233k1 sect233r1 sect239k1 sect283k1 sect283r1 ec113a01 ec163a03 ec239b02 B-409 B-571 K-409 K-571 sect131rA sect131rB sect163rA sect233kA sect233rA sect277kA sect277kB sect277rA sect277rB wTLS5");
	curveTable.put("1.3.132.0.4.resolveName","sect113r1");
	curveTable.put("B-571.resolveName","B-571");
	curveTable.put("size.283","sect283k1 sect283r1");
	curveTable.put("1.3.132.0.18.resolveName","ec113a01");
	curveTable.put("1.3.132.0.40.resolveName","ec160p01");
	curveTable.put("1.3.132.0.13.resolveName","ec163a03");
	curveTable.put("1.3.132.0.41.resolveName","ec192p01");
	curveTable.put("1.3.132.0.14.resolveName","ec239b02");
	curveTable.put("1.3.132.0.34.resolveName","P-384");
	curveTable.put("1.3.132.0.35.resolveName","P-521");

	curveTable.put("1.3.132.0.36.resolveName","K-409");
	curveTable.put("1.3.132.0.37.resolveName","B-409");
	curveTable.put("1.3.132.0.38.resolveName","K-571");
	curveTable.put("1.3.132.0.39.resolveName","B-571");
	
	/** wTLS5 **/
	curveTable.put("wTLS5.resolveName","wTLS5");
	curveTable.put("1.2.840.10045.3.0.1.resolveName","wTLS5");

       if(curveTable.isEmpty()){ 
	    throw new IllegalStateException("cannot open curves list.");
       }

       curveCache = new Vector();
    }

    //the class can not be instantiated from outside
    private CurveList() {}

    /**
     * Returns the <code>ECParams</code> with the specified name.
     * If the name <code>ImplicitlyCA</code> is passed (in exactly
     * this case), the curve configured in <code>SystemConfig</code>
     * is used instead.
     * @param name name of the domain parameters to get
     * @return requested domain parameters, or null if the name
     *         is not known.
     * @exception IllegalArgumentException if the name is known but
     *            the domain parameters cannot be created.
     */
    public static ECParams byName(String name) {
 	String curveName;

	if(name.equals("ImplicitlyCA")) {
	    curveName = curveTable.getProperty(SystemConfig.getConfig().getCurve() + RESOLVE_SUFFIX);
         } else
	    curveName = curveTable.getProperty(name + RESOLVE_SUFFIX);
	
	if (curveName == null) {
	    return null;
	}

	for( Enumeration e = curveCache.elements();
	     e.hasMoreElements();) {
	    CurveEntry c = (CurveEntry)e.nextElement();
	    if( c.name.equals(curveName) == true) {
		return c.params;
	    }
	}
	
	ECParams params = cacheCurve(curveName);
	
	if(params == null) 
	    throw new IllegalArgumentException(name + " not found."); 
	
	return params;
    }


    /**
     * Convenience method for returning the <code>ECParams</code>
     * with the OID specified as a <code>String</code>.
     * @param oid object identifier of the domain paramers to return
     * @return requested domain parameters or null.
     */
    public static ECParams byOID(String oid){
	return byName(oid);
    }


    /**
     * Given a field size in bits, and the type
     * of field (F2M or FP), this method returns
     * the ECParams for a curve of that field size.
     * A previously cached curve of matching size and type is
     * returned first; otherwise the first curve listed for that
     * size which is of the requested field type is created.
     * @param fieldSize size of field over which the curve operates.
     * @param fieldType type of field the curve is over.
     *        This is one of:
     *        <code>CurveList.FPCURVE</code> or
     *        <code>CurveList.F2MCURVE</code>
     * @return The domain parameters for the specified field, or null
     *         if no curves are listed for that size.
     * @exception IllegalArgumentException if the domain parameters are not available.
     */
    public static ECParams bySize(int fieldSize, int fieldType) {
	CurveEntry cur = null;

	// look in the cache first
	for( Enumeration e = curveCache.elements(); e.hasMoreElements();) {
	    cur = (CurveEntry)e.nextElement();
	    if(cur.size == fieldSize && cur.type == fieldType) {
		return cur.params;		
            }
        }

	//it wasn't found in the cache, so now we will look it
	//up in the table.
	String curveList = curveTable.getProperty(SIZE_PREFIX + fieldSize);

	if (curveList == null) return null;

	// curves of the requested field type
	String typeList = curveTable.getProperty((fieldType == FPCURVE) ? FP_TYPE : F2M_TYPE);

	if (typeList == null) return null;

	boolean found = false;
	String curveName = null;

	for(StringTokenizer st = new StringTokenizer(curveList);
	    st.hasMoreTokens();) {
	    curveName = st.nextToken();
	    if(typeList.indexOf(curveName) != -1) {
		found = true;
		break;
	    }
	}
	if(found) {
		ECParams params = cacheCurve(curveName);
		if (params != null) return params;
	    }
	    throw new IllegalArgumentException("curve not found.");
    }
	


    /*
     * Generates the curve on the fly when requested.
     */
    private static ECParams cacheCurve(String name) {
	ECParams params = null;

	Object obj = createSpec(name);

	if (obj instanceof ECParams) {
	    params = (ECParams)obj;
	    curveCache.addElement(new CurveEntry(name,params.getSize(),
		    (params instanceof FpParams) ? FPCURVE : F2MCURVE,
		    params));	
	} else {
	    return null;
	}	    
	
	return params;
    }

    private static Object createSpec(String name) {

	// Curve class names use underscores where curve names have
	// dashes, so replace the - with _:
	String newName = name.replace('-','_');

	Properties curveProps;
	try {
                Class clazz = Class.forName("com.zalmerix.ecc.curves." + newName);

                CurveProps curve = (CurveProps)clazz.newInstance();
		curveProps = curve.getProperties();

        } catch(Exception e) {
                return null;
        }


	if(curveProps.isEmpty() == true) {
	    return null;
	}


	
        String type = curveProps.getProperty("type");
        if (type == null || (!type.equals(FP_TYPE) && !type.equals(F2M_TYPE)))
	    return null;


	String a = curveProps.getProperty("a");
        String b = curveProps.getProperty("b");
        String baseX = curveProps.getProperty("baseAtX");
        String baseY = curveProps.getProperty("baseAtY");
        String order = curveProps.getProperty("n");
	
        if (a == null || b == null || baseX == null || baseY == null || order == null) return null;

        String seed = curveProps.getProperty("seed");
        String cofactor = curveProps.getProperty("h");
	String oid = curveProps.getProperty("oid");

	FFParameterSpec parms;
        try {
	    if (type.equals(FP_TYPE)) {
		String prime = curveProps.getProperty("p");

		if (prime == null) return null;

		parms = new FpParameterSpec(
					    (a.indexOf("-") != -1) ? (new BigInteger(prime, 16)).add(new BigInteger(a, 16)).toByteArray() : (new BigInteger(a, 16)).toByteArray(), // a must be positive, so add prime to it
					    (b.indexOf("-") != -1) ? (new BigInteger(prime, 16)).add(new BigInteger(b, 16)).toByteArray() :(new BigInteger(b, 16)).toByteArray(), // b must be positive, so add prime to it
				(seed == null) ? null : (new BigInteger(seed, 16)).toByteArray(),
				(new BigInteger(baseX, 16)).toByteArray(), 
				(new BigInteger(baseY, 16)).toByteArray(), 
				(new BigInteger(order, 16)).toByteArray(), 
				Integer.parseInt(cofactor, 16),
				(new BigInteger(prime, 16)).toByteArray(),
				new String(newName),
				oid);
	    } else {
		String k1 = curveProps.getProperty("k1");
		String k2 = curveProps.getProperty("k2");
		String k3 = curveProps.getProperty("k3");



		String degree = curveProps.getProperty("m");

		if (degree == null) return null;
		parms = new F2mParameterSpec(
				(a.indexOf("-") != -1) ? (new BigInteger(degree, 16)).add(new BigInteger(a, 16)).toByteArray() : (new BigInteger(a, 16)).toByteArray(), // a must be positive, so add degree to it
				(b.indexOf("-") != -1) ? (new BigInteger(degree, 16)).add(new BigInteger(b, 16)).toByteArray() : (new BigInteger(b, 16)).toByteArray(), // b must be positive, so add degree to it
				(seed == null) ? null : (new BigInteger(seed, 16)).toByteArray(),
				(new BigInteger(baseX, 16)).toByteArray(), 
				(new BigInteger(baseY, 16)).toByteArray(), 
				(new BigInteger(order, 16)).toByteArray(), 
				Integer.parseInt(cofactor, 16), Integer.parseInt(degree, 16),
				(k1 == null)?-1:Integer.parseInt(k1, 16),  
				(k2 == null)?-1:Integer.parseInt(k2, 16),  
				(k3 == null)?-1:Integer.parseInt(k3, 16), new String(newName), oid);
	    }
	} catch(NumberFormatException e) {
	    parms = null;
	}
	return parms;
    }

    static class CurveEntry {
	private String name;
	private int size;
	private int type;
	private ECParams params = null;

	CurveEntry(String name, int size, int type, ECParams params) {
	    this.name = name;
	    this.size = size;
	    this.type = type;
	    this.params = params;
	}
    }
}
