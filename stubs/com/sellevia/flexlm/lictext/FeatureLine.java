// Stand-in for the vendor licensing client's lictext.FeatureLine (no registry
// serves that library): a FEATURE or INCREMENT line. A line is authentic only if
// its SIGN= signature verifies with the vendor's public key (PriKey).
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmLicenseElementException;
import com.sellevia.flexlm.VendorInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class FeatureLine extends LicenseElement implements Comparable {

	private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

	Hashtable keywords = new Hashtable();
	FeatureLine upgradedBy;
	int count;
	FlexlmVersion version;
	FlexlmVersion fromVersion;
	String filename;
	int lineNumber;

	String keyword;
	String name;
	String vendor;
	String expiration;
	String code;
	LicenseLine licenseLine;
	VendorInfo vInfo;
	private boolean authentic;

	public FeatureLine() {
	}

	public FeatureLine(LicenseLine lLine, LicenseCertificate cert, VendorInfo vInfo) throws FlexlmException {
		ArrayList kV = new ArrayList();
		kV.add("Keyword");
		kV.add("Name");
		kV.add("Vendor");
		kV.add("Version");
		kV.add("Expiration");
		kV.add("Count");
		kV.add("Code");
		assignTokensToFields(lLine, cert, vInfo, 6, kV, keywords);
	}

	/**
	 * Reads the first n positional parameters into the fields named in names;
	 * the next positional, if any, is the code. All KEYWORD=value pairs go
	 * into kw.
	 */
	void assignTokensToFields(LicenseLine lLine, LicenseCertificate cert, VendorInfo vInfo, int n,
			ArrayList names, Hashtable kw) throws FlexlmException {
		this.licenseLine = lLine;
		this.vInfo = vInfo;
		this.filename = lLine.getFilename();
		this.lineNumber = lLine.getLineNumber();
		lLine.findPositionalsAndKeywordValues(null);
		Vector pos = lLine.getPositionalParameters();
		kw.putAll(lLine.getKeywordValues());
		if (pos.size() < n) {
			throw new FlexlmLicenseElementException(-2, 4001, filename, lineNumber, lLine.getLine(), null);
		}
		for (int i = 0; i < pos.size() && i < names.size(); i++) {
			String field = (String) names.get(i);
			String value = (String) pos.elementAt(i);
			try {
				if (field.equals("Keyword")) keyword = value.toUpperCase();
				else if (field.equals("Name")) name = value;
				else if (field.equals("Vendor")) vendor = value;
				else if (field.equals("Version")) version = new FlexlmVersion(value);
				else if (field.equals("FromVersion")) fromVersion = new FlexlmVersion(value);
				else if (field.equals("Expiration")) {
					expiration = value;
					parseDate(value);
				}
				else if (field.equals("Count")) count = value.equalsIgnoreCase("uncounted") ? 0 : Integer.parseInt(value);
				else if (field.equals("Code")) code = value;
			} catch (NumberFormatException e) {
				throw new FlexlmLicenseElementException(-2, 4002, filename, lineNumber, lLine.getLine(), field);
			} catch (FlexlmException e) {
				throw new FlexlmLicenseElementException(e.getMajor(), e.getMinor(), filename, lineNumber, lLine.getLine(), field);
			}
		}
		if (kw.get("SIGN") != null) code = (String) kw.get("SIGN");
	}

	/**
	 * @return yyyymmdd of a dd-mmm-yyyy date, 99999999 for "permanent" or a 0 year
	 */
	static int parseDate(String date) throws FlexlmException {
		if (date.equalsIgnoreCase("permanent")) return 99999999;
		String[] p = date.split("-");
		int month = p.length == 3 ? MONTHS.indexOf(p[1].toLowerCase()) : -1;
		if (month < 0 || month % 3 != 0) throw new FlexlmException(-11, 4003, date);
		try {
			int year = Integer.parseInt(p[2]);
			if (year == 0) return 99999999;
			return year * 10000 + (month / 3 + 1) * 100 + Integer.parseInt(p[0]);
		} catch (NumberFormatException e) {
			throw new FlexlmException(-11, 4004, date);
		}
	}

	/**
	 * @return true if the expiration date has passed
	 */
	public boolean isExpired() {
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		try {
			return parseDate(expiration) < today;
		} catch (FlexlmException e) {
			return true;
		}
	}

	String getIssued() {
		String issued = (String) keywords.get("ISSUED");
		try {
			return issued == null ? "00000000" : Integer.toString(parseDate(issued));
		} catch (FlexlmException e) {
			return "00000000";
		}
	}

	/**
	 * The signed text: the line without its signature, in single spaces.
	 */
	byte[] preparedBytes() {
		String text = licenseLine.getLine().replaceAll("(?i)\\s+SIGN=(\"[^\"]*\"|\\S*)", "");
		if (code != null) text = text.replace(" " + code, "");
		return text.trim().replaceAll("\\s+", " ").getBytes();
	}

	public void authenticate() throws FlexlmException {
		authentic = false;
		int minor = 4035;
		if (code != null && code.length() > 0) {
			try {
				authentic = PriKey.pubkeyVerify(preparedBytes(), new BigInteger(code, 16).toByteArray(),
						vInfo, vInfo.getDefaultStrength());
			} catch (NumberFormatException e) {
				minor = 4036;
			} catch (FlexlmException e) {
				minor = e.getMinor();
			}
		}
		if (!authentic) {
			throw new FlexlmLicenseElementException(-8, minor, filename, lineNumber, licenseLine.getLine(), null);
		}
	}

	public boolean isAuthentic() {
		return authentic;
	}

	public String getName() {
		return name;
	}

	public String getVendorName() {
		return vendor;
	}

	public FlexlmVersion getVersion() {
		return version;
	}

	public FlexlmVersion getFromVersion() {
		return fromVersion;
	}

	public int getIntCount() {
		return count;
	}

	/**
	 * Same feature from the same signed line.
	 */
	public boolean cryptEquals(FeatureLine other) {
		return name.equals(other.name) && code != null && code.equalsIgnoreCase(other.code);
	}

	/**
	 * By name, then the newest version first.
	 */
	public int compareTo(Object o) {
		FeatureLine f = (FeatureLine) o;
		int c = name.compareTo(f.name);
		return c != 0 ? c : f.version.compareTo(version);
	}

	public String toCommonString() {
		return expiration + " " + (count == 0 ? "uncounted" : Integer.toString(count)) + " " + code;
	}
}
