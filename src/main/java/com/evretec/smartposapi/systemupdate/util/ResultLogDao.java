/*
 * Contract for storing upgrade result records: save, update, delete one or all, and read all, the
 * first, or one matched by program, type and version.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.List;

/**
 * 升级结果日志接口
 */
public interface ResultLogDao
{	
	public boolean delete(ResultLog entity);
	
	
	public List<ResultLog> getAll();
	
	
	public ResultLog getFirst();
	
	
	public ResultLog getFirstLogByProAndType(String programid,String type,String version);
	
	
	public boolean save(ResultLog entity);
	

	public boolean update(ResultLog entity);
	
	
	public boolean delete();
	
}
