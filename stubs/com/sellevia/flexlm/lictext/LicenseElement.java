// Stand-in for the vendor licensing client's lictext.LicenseElement (no registry
// serves that library): a line of a licence file that can be authenticated.
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;

import java.util.LinkedList;
import java.util.ListIterator;

public abstract class LicenseElement {

	public abstract void authenticate() throws FlexlmException;

	public abstract boolean isAuthentic();

	/**
	 * A line with the SUPERSEDE keyword replaces the lines of the same name
	 * (or of the names it lists) that were issued before it.
	 * @param list FeatureLine elements
	 * @param remove drop the replaced lines from the list
	 */
	public static void applySupersede(LinkedList list, boolean remove) {
		if (list == null) return;
		FeatureLine[] lines = (FeatureLine[]) list.toArray(new FeatureLine[list.size()]);
		for (int i = 0; i < lines.length; i++) {
			String names = (String) lines[i].keywords.get("SUPERSEDE");
			if (names == null) continue;
			if (names.length() == 0) names = lines[i].getName();
			String issued = lines[i].getIssued();
			ListIterator li = list.listIterator(0);
			while (li.hasNext()) {
				FeatureLine f = (FeatureLine) li.next();
				if (f == lines[i] || (" " + names + " ").indexOf(" " + f.getName() + " ") < 0) continue;
				if (f.getIssued().compareTo(issued) < 0 && remove) li.remove();
			}
		}
	}
}
