/*
 * Holds two strings, a GM serial number and a version, each with a getter and setter;
 * GMAlgorithm.getGMVersion returns one of these.
 */
package com.evretec.smartposapi.gmalgorithm;

public class GMInfo {
	private String gmSN;
	private String gmVersion;

	public String getGmSN() {
		return gmSN;
	}

	public String getGmVersion() {
		return gmVersion;
	}

	public void setGmSN(String gmSN) {
		this.gmSN = gmSN;
	}

	public void setGmVersion(String gmVersion) {
		this.gmVersion = gmVersion;
	}
}
