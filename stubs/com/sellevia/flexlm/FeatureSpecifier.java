// Stand-in for the vendor licensing client's FeatureSpecifier (no registry serves
// that library): the feature name and the version asked for.
package com.sellevia.flexlm;

public class FeatureSpecifier {

	private String name;
	private String version;

	public FeatureSpecifier(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
