package com.evretec.smartposapi.systemupdate.util.oem.bean;

/**
 * One &lt;file&gt; entry of the OEM update list: its type, its path in the package and where it goes.
 */
public class XmlFiles {
	private String type;
	private String path;
	private String destPath;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDestPath() {
		return destPath;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}
}
