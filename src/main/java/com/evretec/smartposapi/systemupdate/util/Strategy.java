package com.evretec.smartposapi.systemupdate.util;

/**
 * 升级策略实体类
 */
public class Strategy
{	
	/**
	 * Every String getter except getMd5encry returns "" in place of null, so callers compare
	 * against "" rather than test for null. The matching setters ignore a null argument and trim
	 * whitespace from any other value. A field that has been set therefore can't be cleared back
	 * to null through its setter.
	 */
	private int id;
	
	private String jobid;
	
	private String programid;
	
	private String updatetime;
	
	private String filename;
	
	private String vsn;
	
	private String md5;
	
	private String md5encry;
	
	private String mirrors;
	
	
	private String mirrorsBackup;
	
	private String downloaded;
	
	private String upVsnFlag;
	
	
	private String savepath;
	
	private String upVsn;
	
	private String upParamFlag;
	
	private String upParamVsn;
	
	private String upMediaFlag;
	
	private String upMediaVsn;
	
	private String status;//	状态，取值见 StrategyStatusConst
	
	private String type;
	
	private String version;
	
	private String time;
	
	/**
	 * @return the id
	 */
	public int getId()
	{
		return id;
	}

	
	/**
	 * @param id the id to set
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	
	/**
	 * @return the downloaded
	 */
	public String getDownloaded()
	{
		return downloaded==null?"":downloaded;
	}

	
	/**
	 * @return the filename
	 */
	public String getFilename()
	{
		return filename==null?"":filename;
	}

	
	
	/**
	 * @return the jobid
	 */
	public String getJobid()
	{
		return jobid==null?"":jobid;
	}


	
	/**
	 * @return the md5
	 */
	public String getMd5()
	{
		return md5==null?"":md5;
	}


	
	/**
	 * @return the md5encry
	 */
	public String getMd5encry()
	{
		// Unlike the other String getters, this one may return null.
		return md5encry;
	}

	
	/**
	 * @param md5encry the md5encry to set
	 */
	public void setMd5encry(String md5encry)
	{
		// Stored exactly as given, with no trimming, and a null argument clears it.
		this.md5encry = md5encry;
	}

	
	/**
	 * @return the mirrors
	 */
	public String getMirrors()
	{
		return mirrors==null?"":mirrors;
	}

	
	/**
	 * @return the mirrorsBackup
	 */
	public String getMirrorsBackup()
	{
		return mirrorsBackup==null?"":mirrorsBackup;
	}

	
	/**
	 * @return the programid
	 */
	public String getProgramid()
	{
		return programid==null?"":programid;
	}

	
	/**
	 * @return the savepath
	 */
	public String getSavepath()
	{
		return savepath==null?"":savepath;
	}

	
	
	/**
	 * @return the status
	 */
	public String getStatus()
	{
		return status==null?"":status;
	}

	
	/**
	 * @return the time
	 */
	public String getTime()
	{
		return time==null?"":time;
	}

	
	/**
	 * @return the type
	 */
	public String getType()
	{
		return type==null?"":type;
	}

	
	/**
	 * @return the upMediaFlag
	 */
	public String getUpMediaFlag()
	{
		return upMediaFlag==null?"":upMediaFlag;
	}

	
	/**
	 * @return the upMediaVsn
	 */
	public String getUpMediaVsn()
	{
		return upMediaVsn==null?"":upMediaVsn;
	}

	
	/**
	 * @return the upParamFlag
	 */
	public String getUpParamFlag()
	{
		return upParamFlag==null?"":upParamFlag;
	}

	
	/**
	 * @return the upParamVsn
	 */
	public String getUpParamVsn()
	{
		return upParamVsn==null?"":upParamVsn;
	}

	
	/**
	 * @return the upVsn
	 */
	public String getUpVsn()
	{
		return upVsn==null?"":upVsn;
	}

	
	/**
	 * @return the upVsnFlag
	 */
	public String getUpVsnFlag()
	{
		return upVsnFlag==null?"":upVsnFlag;
	}

	
	/**
	 * @return the updatetime
	 */
	public String getUpdatetime()
	{
		return updatetime==null?"":updatetime;
	}

	
	/**
	 * @return the version
	 */
	public String getVersion()
	{
		return version==null?"":version;
	}

	
	/**
	 * @return the vsn
	 */
	public String getVsn()
	{
		return vsn==null?"":vsn;
	}

	
	/**
	 * @param downloaded the downloaded to set
	 */
	public void setDownloaded(String downloaded)
	{
		// A null argument leaves the previous value in place. For example, setDownloaded(" 1 ")
		// stores "1", and a later setDownloaded(null) keeps "1".
		if(downloaded != null)
			this.downloaded =downloaded.trim();
	}

	
	/**
	 * @param filename the filename to set
	 */
	public void setFilename(String filename)
	{
		if(filename != null)
			this.filename =filename.trim();
	}

	
	
	/**
	 * @param jobid the jobid to set
	 */
	public void setJobid(String jobid)
	{
		// The value is trimmed before storing, so " J1 " and "J1" become the same jobid when
		// compared later.
		if(jobid != null)
			this.jobid =jobid.trim();
	}


	
	/**
	 * @param md5 the md5 to set
	 */
	public void setMd5(String md5)
	{
		if(md5 != null)
			this.md5 =md5.trim();
	}


	
	/**
	 * @param mirrors the mirrors to set
	 */
	public void setMirrors(String mirrors)
	{
		if(mirrors != null)
			this.mirrors =mirrors.trim();
	}


	
	/**
	 * @param mirrorsBackup the mirrorsBackup to set
	 */
	public void setMirrorsBackup(String mirrorsBackup)
	{
		if(mirrorsBackup != null)
			this.mirrorsBackup =mirrorsBackup.trim();
	}


	
	/**
	 * @param programid the programid to set
	 */
	public void setProgramid(String programid)
	{
		if(programid != null)
			this.programid =programid.trim();
	}


	
	/**
	 * @param savepath the savepath to set
	 */
	public void setSavepath(String savepath)
	{
		if(savepath != null)
			this.savepath =savepath.trim();
	}


	
	
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status)
	{
		if(status != null)
			this.status =status.trim();
	}


	
	/**
	 * @param time the time to set
	 */
	public void setTime(String time)
	{
		if(time != null)
			this.time =time.trim();
	}


	
	/**
	 * @param type the type to set
	 */
	public void setType(String type)
	{
		if(type != null)
			this.type =type.trim();
	}


	
	/**
	 * @param upMediaFlag the upMediaFlag to set
	 */
	public void setUpMediaFlag(String upMediaFlag)
	{
		if(upMediaFlag != null)
			this.upMediaFlag =upMediaFlag.trim();
	}


	
	/**
	 * @param upMediaVsn the upMediaVsn to set
	 */
	public void setUpMediaVsn(String upMediaVsn)
	{
		if(upMediaVsn != null)
			this.upMediaVsn =upMediaVsn.trim();
	}


	
	/**
	 * @param upParamFlag the upParamFlag to set
	 */
	public void setUpParamFlag(String upParamFlag)
	{
		if(upParamFlag != null)
			this.upParamFlag =upParamFlag.trim();
	}


	
	/**
	 * @param upParamVsn the upParamVsn to set
	 */
	public void setUpParamVsn(String upParamVsn)
	{
		if(upParamVsn != null)
			this.upParamVsn =upParamVsn.trim();
	}


	
	/**
	 * @param upVsn the upVsn to set
	 */
	public void setUpVsn(String upVsn)
	{
		if(upVsn != null)
			this.upVsn =upVsn.trim();
	}


	
	/**
	 * @param upVsnFlag the upVsnFlag to set
	 */
	public void setUpVsnFlag(String upVsnFlag)
	{
		if(upVsnFlag != null)
			this.upVsnFlag =upVsnFlag.trim();
	}


	
	/**
	 * @param updatetime the updatetime to set
	 */
	public void setUpdatetime(String updatetime)
	{
		if(updatetime != null)
			this.updatetime =updatetime.trim();
	}


	
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version)
	{
		if(version != null)
			this.version =version.trim();
	}


	
	/**
	 * @param vsn the vsn to set
	 */
	public void setVsn(String vsn)
	{
		if(vsn != null)
			this.vsn =vsn.trim();
	}

}
