/*
 * Parses a version string into a whole part and a scaled fraction used for ordering, plus a
 * separate cryptFraction, or marks it as a wildcard when the text is ANYVER in any letter case.
 * All parsing happens in the constructor, which throws FlexlmException on malformed text, and the
 * fields are not changed afterwards. compareTo orders by whole, then by the scaled fraction, and
 * equals is defined through it.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.util.StringTokenizer;

/** Version number for FlexLm.<br>
 * Uses format: whole.fraction<br>
 * <PRE>
version_string =
        ANYVER
        | whole
        | whole . fraction
 </PRE>
 */
public class FlexlmVersion implements FlexlmConstants, FlexlmInternalConstants, Comparable {

	// Parsed values
	private int whole;
	private int fraction;

	/**
	 * This is the value of the version fraction as it appears to the crypt routine.<br>
	 * For example: if "0.3" is input, the crypt fraction would be 3000.<br>
	 * for "0.345" the crypt fraction would be 3450.
	 */ 
	private int cryptFraction;
	private String versionString;

	/**
	 * flag set when the client wishes to match any server version
	 */ 
	private boolean matchAnyVersion;

	/** Construct a version object.
	 * @param v version string
	 */ 
	public FlexlmVersion(String v) throws FlexlmException {
		// Set to 1 once the whole string parses as a plain integer, which skips the dotted-form
		// parsing below.
		int wasNum = 0;

		versionString = v;

		if (versionString.equalsIgnoreCase("ANYVER")){
			//This is a wildcard version.  It matches everything.
			matchAnyVersion = true;
		}else{
			//This is NOT a wildcard version. Apply real checks.

			// First check if it's a plain whole number
			String fracS = "0";
			try {
				whole = Integer.parseInt(versionString);
				wasNum = 1;
			} catch (NumberFormatException e) { }

			if (wasNum == 0) {
				StringTokenizer st = new StringTokenizer(versionString, ".");	
				// A dotted version must split into exactly two tokens, so "1.2.3", or text that
				// has no dot and is not an integer, is rejected.
				if (st.countTokens() != 2) {
					throw (new FlexlmException(-77, 4045));
				} 
      
				try {
					whole = Integer.parseInt(st.nextToken());
				} catch (NumberFormatException e) {
					throw new FlexlmException(-77, 4046);
				}
				fracS = st.nextToken();
			}

			String origS = new String(fracS);

			// Pads the fraction so fractions of different lengths compare as numbers. "3" becomes
			// "30000", and the appended "0" below gives 300000. "25" gives 250000, so 1.3 sorts
			// above 1.25.
			while (fracS.length() < 5) {
				fracS = new String(fracS + "0");
			} 
			try {
				fraction = Integer.parseInt(fracS + "0");
			} catch (NumberFormatException e) {
				throw new FlexlmException(-77, 4047);
			}

			// A plain integer version leaves fracS as "0", which gives fraction 0 and
			// cryptFraction 0.
			if (fraction == 0) {
				cryptFraction = 0;
			} 
			else {
				//get rid of the trailing zeros
				while (origS.endsWith("0")) {
					origS  = origS.substring(0, origS.length()-1);
				} 
				try {
					cryptFraction = Integer.parseInt(origS);
				
				} catch (NumberFormatException e) {
					throw new FlexlmException(-77, 4051);
				} 
				//Multiply by 10 so that "0.3" becomes "30".
				cryptFraction *= 10;
				//multiply by a power of 10 to make the cryptfraction correct
				int i = 0;
				// Scales short fractions up to four digits. For "0.3", origS "3" gives 3, times 10
				// is 30, and this loop runs 3-1=2 times to reach 3000. For "0.345" the result is
				// 3450 and the loop does not run.
				while ( i < (3 - origS.length())){
					cryptFraction *= 10;
					i=i+1;
				}
			} 
		} 
	} 

	/** Compare two versions, first by the whole part, then by the fraction. */
	public int compareTo(Object o) {

		// Only this object's wildcard flag is checked, so an ANYVER version compares equal to
		// whatever it is compared against.
		if (matchAnyVersion)
			return 0;
		
		//cast as a FlexlmVersion for comparison
		FlexlmVersion fv = (FlexlmVersion)o;

		// an integer comparison.
		if (whole < fv.getWhole()) {
			return -1; 
		} else if (whole > fv.getWhole()) {
			return 1; 
		} else // whole no. equal; compare the fractions
			if ( fraction < fv.getFraction() ) return -1;
			else if ( fraction > fv.getFraction() ) return 1;
			else return 0;
	} 

	/** Return true if this version is equal to another.
	 * @param fv. the FlexlmVersion object to compare.
	 */ 
	public boolean equals(FlexlmVersion fv) {
		return (compareTo(fv) == 0);
	} 

	// accessors below
	public int getWhole() {
		return whole;
	} 

	public int getFraction() {
		return fraction;
	} 

	public int getCryptFraction() {
		return cryptFraction;
	} 

	public String toString() {
		return versionString;
	} 
}
