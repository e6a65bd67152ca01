package com.zalmerix.ecc.system;

/**
 * The provider's settings: the curve for implicit parameters and the
 * encoding options. Keys encoded as X.509 carry their own curve.
 */
public class SystemConfig {

    private static SystemConfig config = new SystemConfig();

    private String curve = "sect163k1";
    private int conformance;
    private int ptCompression;
    private int format;

    public static SystemConfig getConfig() {
	return config;
    }

    public void setCurve(String curve) {
	this.curve = curve;
    }

    public String getCurve() {
	return curve;
    }

    public void setConformance(int conformance) {
	this.conformance = conformance;
    }

    public void setPtCompression(int ptCompression) {
	this.ptCompression = ptCompression;
    }

    public void setFormat(int format) {
	this.format = format;
    }
}
