/*
 * Holds one application record made of string fields plus an int id. Getters never return null and
 * give "" for unset fields. Setters trim their input and ignore null, so a set value can be
 * replaced but never cleared back to null.
 */
package com.evretec.smartposapi.systemupdate.util;

public class AppInfo {
	/**
	 * Defaults to 0 until setId is called.
	 */
	private int id;
	private String mediaversion;// 媒体包版本
	private String paramversion;// 参数包版本
	private String pkgname;
	private String type;
	private String version;
	private String vsn;// 设备型号
	private String programid;// 程序ID
	/**
	 * AppInfoConst also defines "3" (STATUS_DELETE) alongside these two codes.
	 */
	private String status;// 1 正常 2 禁用

	public int getId() {
		return id;
	}

	public String getMediaVersion() {
		return mediaversion == null ? "" : mediaversion;
	}

	public String getParamVersion() {
		return paramversion == null ? "" : paramversion;
	}

	public String getPkgname() {
		return pkgname == null ? "" : pkgname;
	}

	public String getProgramid() {
		return programid == null ? "" : programid;
	}

	public String getStatus() {
		return status == null ? "" : status;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public String getVersion() {
		return version == null ? "" : version;
	}

	public String getVsn() {
		return vsn == null ? "" : vsn;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMediaVersion(String mediaversion) {
		// A null argument leaves the previous value in place; the same holds for every setter
		// below.
		if (mediaversion != null)
			this.mediaversion = mediaversion.trim();
	}

	public void setParamVersion(String paramversion) {
		if (paramversion != null)
			this.paramversion = paramversion.trim();
	}

	public void setPkgname(String pkgname) {
		if (pkgname != null)
			this.pkgname = pkgname.trim();
	}

	public void setProgramid(String programid) {
		if (programid != null)
			this.programid = programid.trim();
	}

	public void setStatus(String status) {
		if (status != null)
			this.status = status.trim();
	}

	public void setType(String type) {
		if (type != null)
			this.type = type.trim();
	}

	public void setVersion(String version) {
		if (version != null)
			this.version = version.trim();
	}

	public void setVsn(String vsn) {
		if (vsn != null)
			this.vsn = vsn.trim();
	}

}
