// Stand-in for the vendor licensing client's lictext.PackageLine (no registry
// serves that library): a PACKAGE line, whose enabling FEATURE line turns into
// one feature per entry of COMPONENTS="name[:version] ...".
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class PackageLine extends FeatureLine {

	public PackageLine(LicenseLine lLine, LicenseCertificate cert, VendorInfo vInfo) throws FlexlmException {
		ArrayList kV = new ArrayList();
		kV.add("Keyword");
		kV.add("Name");
		kV.add("Vendor");
		kV.add("Version");
		kV.add("Code");
		assignTokensToFields(lLine, cert, vInfo, 4, kV, keywords);
		expiration = "permanent";
	}

	public static void applyPackages(LinkedList featList, LinkedList packageList) throws FlexlmException {
		if (featList == null || packageList == null) return;
		for (int p = 0; p < packageList.size(); p++) {
			PackageLine pkg = (PackageLine) packageList.get(p);
			String components = (String) pkg.keywords.get("COMPONENTS");
			if (components == null) {
				throw new FlexlmException(-141, 4052, pkg.getName());
			}
			Object[] feats = featList.toArray();
			for (int i = 0; i < feats.length; i++) {
				FeatureLine f = (FeatureLine) feats[i];
				if (!f.getName().equals(pkg.getName())) continue;
				featList.remove(f);
				for (StringTokenizer st = new StringTokenizer(components); st.hasMoreTokens();) {
					String[] c = st.nextToken().split(":");
					FeatureLine comp = new FeatureLine();
					comp.keywords = f.keywords;
					comp.keyword = f.keyword;
					comp.name = c[0];
					comp.vendor = f.vendor;
					comp.version = c.length > 1 ? new FlexlmVersion(c[1]) : pkg.version;
					comp.expiration = f.expiration;
					comp.count = f.count;
					comp.code = f.code + ":" + c[0];
					comp.filename = f.filename;
					comp.lineNumber = f.lineNumber;
					comp.licenseLine = f.licenseLine;
					comp.vInfo = f.vInfo;
					featList.add(comp);
				}
			}
		}
	}
}
