/*
 * Holds one row of the update report: program id, installed version, target version and bytes
 * still to download, filled by the upload threads and passed in lists to onUpEnd.
 */
package com.evretec.smartposapi.systemupdate;

public class UpdateAppInfo
{
	private String programid;
	private String oldVer;
	private String newVer;
	/**
	 * In bytes; 0 for update tasks and for downloads already complete.
	 */
	private double downloadSize;
	public double getDownloadSize()
	{
		return downloadSize;
	}
	public String getNewVer()
	{
		return newVer;
	}
	public String getOldVer()
	{
		return oldVer;
	}
	
	public String getProgramid()
	{
		return programid;
	}
	public void setDownloadSize(double downloadSize)
	{
		this.downloadSize = downloadSize;
	}
	public void setNewVer(String newVer)
	{
		this.newVer = newVer;
	}
	public void setOldVer(String oldVer)
	{
		this.oldVer = oldVer;
	}
	public void setProgramid(String programid)
	{
		this.programid = programid;
	}
}
