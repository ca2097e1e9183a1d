/*
 * Contract for storing download and upgrade strategies, with lookups by job, program and type, and
 * delete and update for single entries or batches.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.List;

public interface StrategyDao {

	public boolean delete();

	public boolean delete(Strategy entity);

	public boolean delete(List<Strategy> strategys);

	public List<Strategy> get();

	/**
	 *  获取app升级列表
	 * @param jobid
	 * @return
	 */
	public List<Strategy> getAppTask(String jobid);

	/**
	 *  获取那些升级参数任务的集合
	 * @param jobid
	 * @param type
	 * @return
	 */
	public List<Strategy> getParamTask(String jobid,String type);
	
	/**
	 * 根据programid 查找升级策略
	 * @param programid
	 * @return
	 */
	public List<Strategy> getStrategyByprogramid(String programid);	
	
	public Strategy getFirst(String jobid);

	public Strategy getStrategy(String jobid,String type,String programid);

	public Boolean isStrategyExists(String jobid,String type,String programid);

	/**
	 * Returns a long rather than the boolean used by the other writes; what that value means is
	 * decided by the implementation.
	 */
	public long save(Strategy entity);

	public boolean update(Strategy entity);

	public boolean update(List<Strategy> StrategyList);
}
