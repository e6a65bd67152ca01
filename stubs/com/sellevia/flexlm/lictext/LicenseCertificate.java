// Stand-in for the vendor licensing client's lictext.LicenseCertificate (no
// registry serves that library): one licence file. Lines continued with a
// backslash are joined, # starts a comment; SERVER, USE_SERVER, FEATURE,
// INCREMENT, UPGRADE and PACKAGE lines are read, VENDOR/DAEMON lines skipped.
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmLicenseElementException;
import com.sellevia.flexlm.VendorInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedList;

public class LicenseCertificate {

	private LinkedList servers = new LinkedList();
	private LinkedList features = new LinkedList();
	private LinkedList upgrades = new LinkedList();
	private LinkedList packages = new LinkedList();
	private LinkedList authenticFeatures = new LinkedList();
	private LinkedList authenticUpgrades = new LinkedList();
	private LinkedList authenticPackages = new LinkedList();
	private LinkedList elementExceptions = new LinkedList();
	private boolean useServer;

	public LicenseCertificate(Reader reader, String file, VendorInfo vInfo) throws IOException {
		if (reader == null) throw new IOException("no reader for " + file);
		BufferedReader in = new BufferedReader(reader);
		String line;
		int lineNumber = 0;
		while ((line = in.readLine()) != null) {
			lineNumber++;
			int first = lineNumber;
			while (line.endsWith("\\")) {
				String next = in.readLine();
				line = line.substring(0, line.length() - 1);
				if (next == null) break;
				lineNumber++;
				line = line + " " + next.trim();
			}
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			String kw = line.split("\\s+")[0].toUpperCase();
			LicenseLine lLine = new LicenseLine(line, file, first);
			try {
				if (kw.equals("SERVER")) servers.add(new ServerLine(lLine, this, vInfo));
				else if (kw.equals("USE_SERVER")) useServer = true;
				else if (kw.equals("FEATURE") || kw.equals("INCREMENT")) features.add(new FeatureLine(lLine, this, vInfo));
				else if (kw.equals("UPGRADE")) upgrades.add(new UpgradeLine(lLine, this, vInfo));
				else if (kw.equals("PACKAGE")) packages.add(new PackageLine(lLine, this, vInfo));
				else if (!kw.equals("VENDOR") && !kw.equals("DAEMON")) {
					elementExceptions.add(new FlexlmLicenseElementException(-2, 4005, file, first, line, null));
				}
			} catch (FlexlmException e) {
				elementExceptions.add(e);
			}
		}
	}

	public LinkedList getServers() {
		return servers;
	}

	public boolean useServerPresent() {
		return useServer;
	}

	/**
	 * Authenticates every line; those that fail are left out, with their errors.
	 * @return true if any line is authentic
	 */
	public boolean authenticate() {
		authenticate(features, authenticFeatures);
		authenticate(upgrades, authenticUpgrades);
		authenticate(packages, authenticPackages);
		return authenticFeatures.size() + authenticUpgrades.size() + authenticPackages.size() > 0;
	}

	private void authenticate(LinkedList lines, LinkedList authentic) {
		authentic.clear();
		for (int i = 0; i < lines.size(); i++) {
			LicenseElement e = (LicenseElement) lines.get(i);
			try {
				e.authenticate();
				authentic.add(e);
			} catch (FlexlmException ex) {
				elementExceptions.add(ex);
			}
		}
	}

	public Collection getAuthenticFeatures() {
		return authenticFeatures;
	}

	public Collection getAuthenticUpgrades() {
		return authenticUpgrades;
	}

	public Collection getAuthenticPackages() {
		return authenticPackages;
	}

	public Collection getElementExceptions() {
		return elementExceptions;
	}
}
