/*
 * Holds one row of a result log: job, program, type, result, version, save path, file type and
 * begin and end times. Getters never return null, giving "" for unset fields, and setters trim
 * input and ignore null.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * 升级结果日志表实体
 */
public class ResultLog {

	private int id;
	private String jobid;
	private String programid;
	private String type;
	private String result;
	private String version;
	private String savePath;
	private String fileType;
	private String begintime;
	private String endtime;
	
	public String getBegintime() {
		return begintime==null?"":begintime;
	}
	public String getEndtime() {
		return endtime==null?"":endtime;
	}
	public String getFileType() {
		return fileType==null?"":fileType;
	}
	public int getId() {
		return id;
	}
	public String getJobid() {
		return jobid==null?"":jobid;
	}
	public String getProgramid() {
		return programid==null?"":programid;
	}
	public String getResult() {
		return result==null?"":result;
	}
	public String getSavePath() {
		return savePath==null?"":savePath;
	}
	public String getType() {
		return type==null?"":type;
	}
	public String getVersion() {
		return version==null?"":version;
	}
	/**
	 * Setters trim, so " 20 " is stored as "20"; null leaves the field as it was, so a value once
	 * set cannot be cleared back to null.
	 */
	public void setBegintime(String begintime) {
		if(null != begintime)
			this.begintime = begintime.trim();
	}
	public void setEndtime(String endtime) {
		if(null != endtime)
			this.endtime = endtime.trim();
	}

	public void setFileType(String fileType) {
		if(null != fileType)
			this.fileType = fileType.trim();
	}
	
	/**
	 * id has no null handling and stays 0 until set.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public void setJobid(String jobid) {
		if(null != jobid)
			this.jobid = jobid.trim();
	}
	public void setProgramid(String programid) {
		if(null != programid)
			this.programid = programid.trim();
	}
	public void setResult(String result) {
		if(null != result)
			this.result = result.trim();
	}
	public void setSavePath(String savePath) {
		if(null != savePath)
			this.savePath = savePath.trim();
	}
	public void setType(String type) {
		if(null != type)
			this.type = type.trim();
	}
	public void setVersion(String version) {
		if(null != version)
			this.version = version.trim();
	}
}
