/*
 * Reads and writes rows of the app_info SQLite table, copying each row to and from an AppInfo
 * object for the AppInfoDao methods. Each method gets a database from the helper obtained in the
 * constructor. It then runs one parameterized SQL statement, or, in the List variants, a loop of
 * statements inside one transaction. Exceptions raised inside each try are caught and logged, and
 * turned into a false, null or partial result. Every write calls CommonHelper.flush() after its
 * SQL completes, and all methods except isExistApp are synchronized on the instance.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.utils.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDaoImpl implements AppInfoDao {
	private final Logger logger = Logger.getLogger(AppInfoDaoImpl.class);
	/**
	 * Obtained once in the constructor through DBOpenHelper.getInstance; every method asks it for
	 * a readable or writable database on each call instead of keeping a database open.
	 */
	private DBOpenHelper openHelper;
	private Context context;

	public AppInfoDaoImpl(Context context) {
		super();
		this.context = context;
		openHelper = DBOpenHelper.getInstance(this.context);
	}

	/**
	 * Matches on the id column only, so other fields of appInfo are ignored. Returns true whenever
	 * execSQL and flush raise no exception, even if no row had that id, because execSQL reports no
	 * affected-row count.
	 */
	@Override
	public synchronized boolean delete(final AppInfo appInfo) {
		boolean isDelete = false;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "delete from app_info where id=?";
			Object[] objs = { appInfo.getId() };
			db.execSQL(sql, objs);
			CommonHelper.flush();
			isDelete = true;
		} catch (Exception ex) {
			logger.error("删除AppInfo异常", ex);
		}
		return isDelete;
	}

	/**
	 * Removes every row with this programid, of any type; true means no exception, not that a row
	 * existed.
	 */
	@Override
	public synchronized boolean deleteByProgramId(String programId) {
		boolean isDelete = false;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "delete from app_info where programid=?";
			Object[] objs = { programId };
			db.execSQL(sql, objs);
			CommonHelper.flush();
			isDelete = true;
		} catch (Exception ex) {
			logger.error("deleteByProgramId删除AppInfo异常", ex);
		}
		return isDelete;
	}

	/**
	 * Removes every row of the given type, across all programids; true means no exception, not
	 * that a row existed.
	 */
	@Override
	public synchronized boolean deleteByType(String type) {
		boolean isDelete = false;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "delete from app_info where type=?";
			Object[] objs = { type };
			db.execSQL(sql, objs);
			CommonHelper.flush();
			isDelete = true;
		} catch (Exception ex) {
			logger.error("deleteByType删除AppInfo异常", ex);
		}
		return isDelete;
	}

	/**
	 * Returns all rows. The list starts out empty, so a table with no rows gives an empty list,
	 * not null. vsn is not selected, so it stays unset on the returned objects.
	 */
	@Override
	public synchronized List<AppInfo> get() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		AppInfo appInfo = null;
		Cursor cursor = null;
		try {
			String sql = "select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info";
			cursor = db.rawQuery(sql, new String[0]);
			if (null != cursor && cursor.getCount() > 0) {
				list = new ArrayList<AppInfo>();
				// The cursor starts before the first row, so the first moveToNext lands on row 0.
				// Getter indexes 0 to 7 follow the column order of the select, so both must change
				// together.
				while (cursor.moveToNext()) {
					appInfo = new AppInfo();
					appInfo.setId(cursor.getInt(0));
					appInfo.setProgramid(cursor.getString(1));
					appInfo.setPkgname(cursor.getString(2));
					appInfo.setType(cursor.getString(3));
					appInfo.setVersion(cursor.getString(4));
					appInfo.setParamVersion(cursor.getString(5));
					appInfo.setMediaVersion(cursor.getString(6));
					appInfo.setStatus(cursor.getString(7));
					list.add(appInfo);
				}
			}
		} catch (Exception ex) {
			logger.error("得到应用列表出现异常" + ex.toString());
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the first row matching both pkgname and type, or null when none matches. If several
	 * rows match, only the first row the cursor returns is used. vsn is not read.
	 */
	@Override
	public synchronized AppInfo getByPkgName(String pkgname, String type) {
		AppInfo appInfo = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();
			String sql = "select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info where pkgname=? and type=?";
			cursor = db.rawQuery(sql, new String[] { pkgname, type });
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				appInfo = new AppInfo();
				appInfo.setId(cursor.getInt(0));
				appInfo.setProgramid(cursor.getString(1));
				appInfo.setPkgname(cursor.getString(2));
				appInfo.setType(cursor.getString(3));
				appInfo.setVersion(cursor.getString(4));
				appInfo.setParamVersion(cursor.getString(5));
				appInfo.setMediaVersion(cursor.getString(6));
				appInfo.setStatus(cursor.getString(7));
			}

		} catch (Exception ex) {
			logger.error("根据包名和类型得到应用出现异常" + ex.toString());
		} finally {
			cursor.close();
		}
		return appInfo;
	}

	/**
	 * Same lookup as getByPkgName(pkgname, type), but keyed on programid and type. It returns null
	 * when nothing matches and does not read vsn.
	 */
	@Override
	public synchronized AppInfo getByProgramId(String programId, String type) {
		AppInfo appInfo = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();
			String sql = "select id, programid, pkgname, type, version ,paramversion, mediaversion,status from app_info where programid=? and type=?";
			cursor = db.rawQuery(sql, new String[] { programId, type });
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				appInfo = new AppInfo();
				appInfo.setId(cursor.getInt(0));
				appInfo.setProgramid(cursor.getString(1));
				appInfo.setPkgname(cursor.getString(2));
				appInfo.setType(cursor.getString(3));
				appInfo.setVersion(cursor.getString(4));
				appInfo.setParamVersion(cursor.getString(5));
				appInfo.setMediaVersion(cursor.getString(6));
				appInfo.setStatus(cursor.getString(7));
			}

		} catch (Exception ex) {
			logger.error("根据ProgramId和type得到应用出现异常" + ex.toString());
		} finally {
			cursor.close();
		}
		return appInfo;
	}

	/**
	 * Unlike get(), the list is created only when at least one row has this type. So no match
	 * returns null rather than an empty list, and callers must check for null.
	 */
	@Override
	public synchronized List<AppInfo> getByType(String type) {
		List<AppInfo> list = null;
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = null;
		AppInfo appInfo = null;
		try {
			String sql = "select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info where type=?";
			cursor = db.rawQuery(sql, new String[] { type });
			if (null != cursor && cursor.getCount() > 0) {
				list = new ArrayList<AppInfo>();
				while (cursor.moveToNext()) {
					appInfo = new AppInfo();
					appInfo.setId(cursor.getInt(0));
					appInfo.setProgramid(cursor.getString(1));
					appInfo.setPkgname(cursor.getString(2));
					appInfo.setType(cursor.getString(3));
					appInfo.setVersion(cursor.getString(4));
					appInfo.setParamVersion(cursor.getString(5));
					appInfo.setMediaVersion(cursor.getString(6));
					appInfo.setStatus(cursor.getString(7));
					list.add(appInfo);
				}
			}
		} catch (Exception ex) {
			logger.error("根据类型得到应用列表出现异常" + ex.toString());
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * True when at least one row has both this programid and this version. Only id is fetched
	 * because only the row count is used.
	 */
	@Override
	public boolean isExistApp(String programId, String version) {
		boolean isExist = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();
			String sql = "select id from app_info  where programid=? and version=?";
			cursor = db.rawQuery(sql, new String[] { programId, version });
			if (null != cursor && cursor.getCount() > 0) {
				isExist = true;
			}
		} catch (Exception ex) {
			logger.error("根据programid、版本号判断该应用是否已经存在出现异常" + ex.toString());
		} finally {
			cursor.close();
		}
		return isExist;
	}

	/**
	 * Inserts one row. id is not in the column list, so the table assigns it and appInfo.getId()
	 * is ignored. result starts true and only the catch clears it.
	 */
	@Override
	public synchronized boolean save(final AppInfo appInfo) {
		boolean result = true;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "insert into app_info(programid, pkgname, type,version, paramversion, mediaversion,status,  vsn) "
					+ "values(?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { appInfo.getProgramid(), appInfo.getPkgname(), appInfo.getType(), appInfo.getVersion(),
					appInfo.getParamVersion(), appInfo.getMediaVersion(), appInfo.getStatus(), appInfo.getVsn() };
			db.execSQL(sql, bindArgs);
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("保存AppInfo异常", ex);
			result = false;
		}
		return result;
	}

	/**
	 * Overwrites the row whose id equals appInfo.getId(). paramversion is not in the set list, so
	 * the stored value is kept; updateParam and update(List) are the methods that write it.
	 */
	@Override
	public synchronized boolean update(final AppInfo appInfo) {
		boolean result = true;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "update app_info set programid=?, pkgname=?, type=?, version=?, mediaversion=?,status=?, vsn=? where id=?";
			Object[] bindArgs = { appInfo.getProgramid(), appInfo.getPkgname(), appInfo.getType(), appInfo.getVersion(),
					appInfo.getMediaVersion(), appInfo.getStatus(), appInfo.getVsn(), appInfo.getId() };
			db.execSQL(sql, bindArgs);
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("更新AppInfo异常", ex);
			result = false;
		}
		return result;
	}

	/**
	 * Here the version argument is written into paramversion, not into version, on every row
	 * matching programId and type. Zero matching rows still returns true.
	 */
	@Override
	public synchronized boolean updateParam(String programId, String type, String version) {
		boolean result = true;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "update app_info set paramversion=? where programid=? and type=?";
			Object[] bindArgs = { version, programId, type };
			db.execSQL(sql, bindArgs);
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("更新AppInfo异常，updateParam", ex);
			result = false;
		}
		return result;
	}

	/**
	 * Writes the version column on every row matching programId and type. paramversion and the
	 * other columns are left as stored.
	 */
	@Override
	public synchronized boolean updateVersion(String programId, String type, String version) {
		boolean result = true;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "update app_info set version=? where programid=? and type=?";
			Object[] bindArgs = { version, programId, type };
			db.execSQL(sql, bindArgs);
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("updateVersion更新AppInfo异常", ex);
			result = false;
		}
		return result;
	}

	/**
	 * Deletes the rows matching both programid and type. Returns true when no exception occurs,
	 * including when nothing matched.
	 */
	@Override
	public synchronized boolean delete(String programId, String type) {
		boolean result = true;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "delete from app_info where programid=? and type=?";
			Object[] bindArgs = { programId, type };
			db.execSQL(sql, bindArgs);
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("delete(String programid, String type)删除AppInfo异常", ex);
			result = false;
		}
		return result;
	}

	/**
	 * All inserts share one transaction. setTransactionSuccessful is reached only after every
	 * insert succeeds, so endTransaction either keeps all rows or drops all of them. For example,
	 * with three items whose second insert throws, none is stored and false is returned. An empty
	 * list commits nothing and returns true.
	 */
	@Override
	public synchronized boolean save(List<AppInfo> appInfoes) {
		boolean result = true;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// beginTransaction runs before the try, so the finally block's endTransaction always pairs
		// with a transaction that was started.
		db.beginTransaction();
		try {
			for (final AppInfo appInfo : appInfoes) {
				String sql = "insert into app_info(programid, pkgname, type, version,paramversion, mediaversion,status, vsn) "
						+ "values(?,?,?,?,?,?,?,?)";
				Object[] bindArgs = { appInfo.getProgramid(), appInfo.getPkgname(), appInfo.getType(),
						appInfo.getVersion(), appInfo.getParamVersion(), appInfo.getMediaVersion(), appInfo.getStatus(),
						appInfo.getVsn() };
				db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("AppInfo批量入库异常", ex);
			result = false;
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Uses the same all-or-nothing transaction as save(List). Rows are matched by id, and all
	 * eight columns are overwritten, paramversion included, unlike update(AppInfo).
	 */
	@Override
	public synchronized boolean update(final List<AppInfo> appInfoes) {
		boolean result = true;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (final AppInfo appInfo : appInfoes) {
				String sql = "update app_info set programid=?, pkgname=?, type=?, version=?,paramversion=?, mediaversion=?,status=?, vsn=? where id=?";
				Object[] bindArgs = { appInfo.getProgramid(), appInfo.getPkgname(), appInfo.getType(),
						appInfo.getVersion(), appInfo.getParamVersion(), appInfo.getMediaVersion(), appInfo.getStatus(),
						appInfo.getVsn(), appInfo.getId() };
				db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("AppInfo批量更新异常", ex);
			result = false;
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Removes every row in app_info and returns true when no exception occurs.
	 */
	@Override
	public synchronized boolean delete() {
		boolean isDelete = false;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "delete from app_info";
			db.execSQL(sql, new Object[0]);
			CommonHelper.flush();
			isDelete = true;
		} catch (Exception ex) {
			logger.error("删除AppInfo整个表异常", ex);
		}
		return isDelete;
	}

	/**
	 * Deletes each item's row by id inside one transaction. One failed delete rolls back all of
	 * them and returns false; ids with no row are skipped silently.
	 */
	@Override
	public synchronized boolean delete(List<AppInfo> appInfoes) {
		boolean result = true;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (final AppInfo appInfo : appInfoes) {
				String sql = "delete from app_info where id=?";
				Object[] bindArgs = { appInfo.getId() };
				db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("AppInfo批量删除异常", ex);
			result = false;
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Changes only pkgname, version and vsn, on rows selected by the programid and type arguments.
	 * The programid and type stored in appInfo are not used.
	 */
	@Override
	public synchronized boolean update(String programid, String type, AppInfo appInfo) {
		boolean result = true;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			String sql = "update app_info set pkgname=?, version=?, vsn=? where programid=? and type=?";
			Object[] bindArgs = { appInfo.getPkgname(), appInfo.getVersion(), appInfo.getVsn(), programid, type };
			db.execSQL(sql, bindArgs);
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("update更新AppInfo异常", ex);
			result = false;
		}
		return result;
	}

	/**
	 * Returns every row with this pkgname, of any type, or null when none exists. vsn is not read.
	 */
	@Override
	public synchronized List<AppInfo> getByPkgName(String pkgname) {
		List<AppInfo> list = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();
			String sql = "select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info where pkgname=?";
			cursor = db.rawQuery(sql, new String[] { pkgname });
			if (null != cursor && cursor.getCount() > 0) {
				list = new ArrayList<AppInfo>();
				while (cursor.moveToNext()) {
					AppInfo appInfo = new AppInfo();
					appInfo.setId(cursor.getInt(0));
					appInfo.setProgramid(cursor.getString(1));
					appInfo.setPkgname(cursor.getString(2));
					appInfo.setType(cursor.getString(3));
					appInfo.setVersion(cursor.getString(4));
					appInfo.setParamVersion(cursor.getString(5));
					appInfo.setMediaVersion(cursor.getString(6));
					appInfo.setStatus(cursor.getString(7));
					list.add(appInfo);
				}
			}

		} catch (Exception ex) {
			logger.error("根据包名得到应用出现异常" + ex.toString());
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The only read that selects vsn, at column index 8. Matches programid alone, so when the same
	 * programid has rows of several types, only the first row returned is used.
	 */
	@Override
	public synchronized AppInfo getByProgramId(String programId) {
		AppInfo appInfo = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();
			String sql = "select id, programid, pkgname, type, version,paramversion, mediaversion,status,vsn from app_info where programid=?";
			cursor = db.rawQuery(sql, new String[] { programId });
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				appInfo = new AppInfo();
				appInfo.setId(cursor.getInt(0));
				appInfo.setProgramid(cursor.getString(1));
				appInfo.setPkgname(cursor.getString(2));
				appInfo.setType(cursor.getString(3));
				appInfo.setVersion(cursor.getString(4));
				appInfo.setParamVersion(cursor.getString(5));
				appInfo.setMediaVersion(cursor.getString(6));
				appInfo.setStatus(cursor.getString(7));
				appInfo.setVsn(cursor.getString(8));
			}
		} catch (Exception ex) {
			logger.error("根据ProgramId得到应用出现异常" + ex.toString());
		} finally {
			cursor.close();
		}
		return appInfo;
	}

}
