/*
 * Declares storage operations for AppInfo records: save, update and delete, singly or in lists,
 * and lookups by type, programid and pkgname. Every mutating method reports its outcome as a
 * boolean.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.List;

public interface AppInfoDao {
	public boolean save(AppInfo appInfo);

	public boolean update(AppInfo appInfo);

	public boolean save(List<AppInfo> appInfoList);

	public boolean update(List<AppInfo> appInfoList);

	public boolean updateVersion(String type, String programid, String version);

	public boolean updateParam(String type, String programid, String version);

	public boolean delete();

	public boolean deleteByType(String type);

	public List<AppInfo> get();

	public List<AppInfo> getByType(String type);

	/**
	 * getByPkgName returns one record when a type is given and a list without one; getByProgramId
	 * comes in one-key and two-key forms.
	 */
	public AppInfo getByPkgName(String type, String pkgname);

	public AppInfo getByProgramId(String programid);

	public AppInfo getByProgramId(String type, String programid);

	public boolean deleteByProgramId(String programid);

	public List<AppInfo> getByPkgName(String pkgname);

	public boolean delete(AppInfo appInfo);

	public boolean delete(List<AppInfo> appInfoList);

	public boolean isExistApp(String type, String programid);

	public boolean update(String type, String programid, AppInfo appInfo);

	public boolean delete(String type, String programid);

}
