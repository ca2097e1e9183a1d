/*
 * Stores and reads update-strategy records in the SQLite table strategy through the helper
 * obtained from DBOpenHelper. The read methods run raw select queries and copy each cursor row
 * into a Strategy by column position, closing the cursor in a finally block. The write methods
 * either insert through ContentValues or bind positional arguments to SQL statements, and call
 * CommonHelper.flush after the statement succeeds. Failures inside the try blocks are logged and
 * turned into a return value instead of being thrown: false, null, -1 or an empty list, depending
 * on the method. Every method except the single-row save is synchronized on the instance.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.utils.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * synchronized locks only this instance, so two StrategyDaoImpl objects made by separate
 * constructor calls do not block each other.
 */
public class StrategyDaoImpl implements StrategyDao {
	private Context context;
	private DBOpenHelper openHelper;
	
	private final Logger logger = Logger.getLogger(StrategyDaoImpl.class);


	public StrategyDaoImpl(Context context) {
		this.context = context;
		// The helper comes from DBOpenHelper.getInstance rather than being built here, and each
		// method asks it for a readable or writable database on every call.
		this.openHelper = DBOpenHelper.getInstance(this.context);
	}

	/**
	 * Removes every row of the table in one statement and returns true. The database is opened
	 * before the try, so a failure to open it is thrown to the caller rather than turned into
	 * false.
	 */
	@Override
	public synchronized boolean delete() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		try {
			db.execSQL("delete from strategy", new Object[] {});
			// flush runs only after the delete succeeded; when the delete throws it is skipped and
			// false is returned.
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("删除Strategy异常", e);
			return false;
		}
		
		return true;
	}

	/**
	 * Returns all rows sorted by updatetime, then type descending, then vsn. The result is null,
	 * not an empty list, when the table is empty or the query fails, so callers must check for
	 * null. md5encry is not selected, so it stays at the Strategy default in these objects.
	 */
	@Override
	public synchronized List<Strategy> get() {
		Cursor cursor = null;
		List<Strategy> strategys = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();
			
			// Both sorts compare the stored values: two rows with the same updatetime and types
			// "1" and "2" come back as "2" then "1", and rows whose types are also equal fall back
			// to vsn ascending.
			cursor = db.rawQuery("select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn," +
					"upMediaFlag,upMediaVsn, updatetime, md5, filename, savepath, downloaded from strategy order by updatetime asc, type desc, vsn asc", new String[] {});
			
			// The list is created only when at least one row exists, which is what makes the empty
			// case return null.
			if (cursor != null && cursor.getCount() > 0) {
				
				strategys = new ArrayList<Strategy>();
				
				while(cursor.moveToNext())
				{
					Strategy strategy = new Strategy();
					// Cursor indexes follow the order of the select list, from 0 for id through 19
					// for downloaded; adding or moving a column in the query means renumbering
					// every getter below.
					strategy.setId(cursor.getInt(0));
					strategy.setJobid(cursor.getString(1));
					strategy.setProgramid(cursor.getString(2));
					strategy.setType(cursor.getString(3));
					strategy.setVersion(cursor.getString(4));
					strategy.setMirrors(cursor.getString(5));
					strategy.setMirrorsBackup(cursor.getString(6));
					strategy.setStatus(cursor.getString(7));
					strategy.setTime(cursor.getString(8));
					strategy.setUpVsnFlag(cursor.getString(9));
					strategy.setUpVsn(cursor.getString(10));
					strategy.setUpParamFlag(cursor.getString(11));
					strategy.setUpParamVsn(cursor.getString(12));
					strategy.setUpMediaFlag(cursor.getString(13));
					strategy.setUpMediaVsn(cursor.getString(14));
					strategy.setUpdatetime(cursor.getString(15));
					strategy.setMd5(cursor.getString(16));
					strategy.setFilename(cursor.getString(17));
					strategy.setSavepath(cursor.getString(18));
					strategy.setDownloaded(cursor.getString(19));
					
					strategys.add(strategy);
				}
			}
		} catch(Exception ex) {
			// Only the message plus ex.toString() is logged, not the exception object. The method
			// then returns whatever was collected: null if the failure came before the list was
			// made, or a partial list if a row failed midway.
			logger.error(new StringBuilder("得到更新策略列表失败") 
			.append(ex.toString()).toString());
		} finally {
			if (cursor != null) {
				// Closing in finally releases the cursor on both the normal and the exception
				// path.
				cursor.close();
			}
		}
		
		return strategys;
	}
	
	/**
	 * 根据downloaded类型，获取到应用更新策略
	 */
	@Override
	public synchronized List<Strategy> getAppTask(String downloaded) {

		Cursor cursor = null;

		// Unlike get, getParamTask and getStrategyByprogramid, this method starts with an empty
		// list, so no matches or a failed query give an empty list rather than null.
		List<Strategy> strategys = new ArrayList<Strategy>();
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();

			// Selects the same columns as get plus md5encry at index 20, filtered by the
			// downloaded value bound as the only argument, and uses the same ordering as get.
			cursor = db
					.rawQuery(
							"select id," +
							" jobid," +
							" programid," +
							" type," +
							" version," +
							" mirrors," +
							"mirrorsBackup," +
							"status," +
							"time," +
							"upVsnFlag," +
							"upVsn," +
							"upParamFlag," +
							"upParamVsn," +
							"upMediaFlag," +
							"upMediaVsn," +
							" updatetime," +
							" md5," +
							" filename," +
							" savepath," +
							" downloaded," +
							"md5encry" +
							" from strategy" +
							" where  downloaded = ?" +
							"order by updatetime asc, type desc, vsn asc",
							new String[] { downloaded });

			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					Strategy strategy = new Strategy();
					strategy.setId(cursor.getInt(0));
					strategy.setJobid(cursor.getString(1));
					strategy.setProgramid(cursor.getString(2));
					strategy.setType(cursor.getString(3));
					strategy.setVersion(cursor.getString(4));
					strategy.setMirrors(cursor.getString(5));
					strategy.setMirrorsBackup(cursor.getString(6));
					strategy.setStatus(cursor.getString(7));
					strategy.setTime(cursor.getString(8));
					strategy.setUpVsnFlag(cursor.getString(9));
					strategy.setUpVsn(cursor.getString(10));
					strategy.setUpParamFlag(cursor.getString(11));
					strategy.setUpParamVsn(cursor.getString(12));
					strategy.setUpMediaFlag(cursor.getString(13));
					strategy.setUpMediaVsn(cursor.getString(14));
					strategy.setUpdatetime(cursor.getString(15));
					strategy.setMd5(cursor.getString(16));
					strategy.setFilename(cursor.getString(17));
					strategy.setSavepath(cursor.getString(18));
					strategy.setDownloaded(cursor.getString(19));
					strategy.setMd5encry(cursor.getString(20));

					strategys.add(strategy);
				}

			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("根据downloaded类型得到应用更新策略失败") 
			.append(ex.toString()).toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return strategys;
	}
	
	/**
	 * 根据downloaded类型，获取到参数更新策略
	 */
	@Override
	public synchronized List<Strategy> getParamTask(String upParamFlag,String downloaded) {

		Cursor cursor = null;

		// Rows are kept only when upParamFlag and downloaded both equal the two arguments, bound
		// in that order. The result is null when nothing matches or the query fails.
		List<Strategy> strategys = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();

			cursor = db
					.rawQuery(
							"select id," +
							" jobid," +
							" programid," +
							" type," +
							" version," +
							" mirrors," +
							"mirrorsBackup," +
							"status," +
							"time," +
							"upVsnFlag," +
							"upVsn," +
							"upParamFlag," +
							"upParamVsn," +
							"upMediaFlag," +
							"upMediaVsn," +
							" updatetime," +
							" md5," +
							" filename," +
							" savepath," +
							" downloaded," +
							"md5encry" +
							" from strategy" +
							" where  upParamFlag = ? and downloaded = ?" +
							"order by updatetime asc, type desc, vsn asc",
							new String[] { upParamFlag , downloaded});

			if (cursor != null && cursor.getCount() > 0) {
				
				strategys = new ArrayList<Strategy>();

				while (cursor.moveToNext()) {
					Strategy strategy = new Strategy();
					strategy.setId(cursor.getInt(0));
					strategy.setJobid(cursor.getString(1));
					strategy.setProgramid(cursor.getString(2));
					strategy.setType(cursor.getString(3));
					strategy.setVersion(cursor.getString(4));
					strategy.setMirrors(cursor.getString(5));
					strategy.setMirrorsBackup(cursor.getString(6));
					strategy.setStatus(cursor.getString(7));
					strategy.setTime(cursor.getString(8));
					strategy.setUpVsnFlag(cursor.getString(9));
					strategy.setUpVsn(cursor.getString(10));
					strategy.setUpParamFlag(cursor.getString(11));
					strategy.setUpParamVsn(cursor.getString(12));
					strategy.setUpMediaFlag(cursor.getString(13));
					strategy.setUpMediaVsn(cursor.getString(14));
					strategy.setUpdatetime(cursor.getString(15));
					strategy.setMd5(cursor.getString(16));
					strategy.setFilename(cursor.getString(17));
					strategy.setSavepath(cursor.getString(18));
					strategy.setDownloaded(cursor.getString(19));
					strategy.setMd5encry(cursor.getString(20));

					strategys.add(strategy);
				}

			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("根据downloaded类型得到参数更新策略失败") 
			.append(ex.toString()).toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return strategys;
	}

	/**
	 * Returns every row for one programid, ordered as in get and including md5encry; the result is
	 * null when no row matches or on failure.
	 */
	@Override
	public synchronized List<Strategy> getStrategyByprogramid(String programid) {

		Cursor cursor = null;
		List<Strategy> strategys = null;
		
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();

			cursor = db
					.rawQuery(
							"select id," +
							" jobid," +
							" programid," +
							" type," +
							" version," +
							" mirrors," +
							"mirrorsBackup," +
							"status," +
							"time," +
							"upVsnFlag," +
							"upVsn," +
							"upParamFlag," +
							"upParamVsn," +
							"upMediaFlag," +
							"upMediaVsn," +
							" updatetime," +
							" md5," +
							" filename," +
							" savepath," +
							" downloaded," +
							"md5encry" +
							" from strategy" +
							" where  programid = ?" +
							"order by updatetime asc, type desc, vsn asc",
							new String[] { programid });

			if (cursor != null && cursor.getCount() > 0) {

				strategys = new ArrayList<Strategy>();

				while (cursor.moveToNext()) {
					Strategy strategy = new Strategy();
					strategy.setId(cursor.getInt(0));
					strategy.setJobid(cursor.getString(1));
					strategy.setProgramid(cursor.getString(2));
					strategy.setType(cursor.getString(3));
					strategy.setVersion(cursor.getString(4));
					strategy.setMirrors(cursor.getString(5));
					strategy.setMirrorsBackup(cursor.getString(6));
					strategy.setStatus(cursor.getString(7));
					strategy.setTime(cursor.getString(8));
					strategy.setUpVsnFlag(cursor.getString(9));
					strategy.setUpVsn(cursor.getString(10));
					strategy.setUpParamFlag(cursor.getString(11));
					strategy.setUpParamVsn(cursor.getString(12));
					strategy.setUpMediaFlag(cursor.getString(13));
					strategy.setUpMediaVsn(cursor.getString(14));
					strategy.setUpdatetime(cursor.getString(15));
					strategy.setMd5(cursor.getString(16));
					strategy.setFilename(cursor.getString(17));
					strategy.setSavepath(cursor.getString(18));
					strategy.setDownloaded(cursor.getString(19));
					strategy.setMd5encry(cursor.getString(20));

					strategys.add(strategy);
				}

			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("根据programid得到应用更新策略失败") 
			.append(ex.toString()).toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return strategys;
	}

	/**
	 * Looks up rows by the exact programid, version and md5 triple and maps only the first row if
	 * several match, returning null when none does. The readable database is opened before the
	 * try, so an error opening it propagates to the caller.
	 */
	@Override
	public synchronized Strategy getStrategy(String programid, String version,String md5) {

		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = null;
		Strategy strategy = null;
		
		try {

			cursor = db
					.rawQuery(
							"select id," +
							" jobid," +
							" programid," +
							" type," +
							" version," +
							" mirrors," +
							"mirrorsBackup," +
							"status," +
							"time," +
							"upVsnFlag," +
							"upVsn," +
							"upParamFlag," +
							"upParamVsn," +
							"upMediaFlag," +
							"upMediaVsn," +
							" updatetime," +
							" md5," +
							" filename," +
							" savepath," +
							" downloaded," +
							"md5encry" +
							" from strategy " +
							" where programid=? and version=? and md5=?",
							new String[] { programid, version,md5 });

			if (cursor != null && cursor.getCount() > 0) {

				// This query has no order by clause, so moveToFirst picks whichever matching row
				// the database returns first.
				if(cursor.moveToFirst()){
					strategy = new Strategy();
					strategy.setId(cursor.getInt(0));
					strategy.setJobid(cursor.getString(1));
					strategy.setProgramid(cursor.getString(2));
					strategy.setType(cursor.getString(3));
					strategy.setVersion(cursor.getString(4));
					strategy.setMirrors(cursor.getString(5));
					strategy.setMirrorsBackup(cursor.getString(6));
					strategy.setStatus(cursor.getString(7));
					strategy.setTime(cursor.getString(8));
					strategy.setUpVsnFlag(cursor.getString(9));
					strategy.setUpVsn(cursor.getString(10));
					strategy.setUpParamFlag(cursor.getString(11));
					strategy.setUpParamVsn(cursor.getString(12));
					strategy.setUpMediaFlag(cursor.getString(13));
					strategy.setUpMediaVsn(cursor.getString(14));
					strategy.setUpdatetime(cursor.getString(15));
					strategy.setMd5(cursor.getString(16));
					strategy.setFilename(cursor.getString(17));
					strategy.setSavepath(cursor.getString(18));
					strategy.setDownloaded(cursor.getString(19));
					strategy.setMd5encry(cursor.getString(20));
				}
			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("根据programid、版本号、md5值获取策略出现异常")
					.append(ex.toString()).toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return strategy;
	}

	/**
	 * Returns the single earliest row for a downloaded value, or null. The sort uses type
	 * ascending, the reverse of the other queries, so for equal updatetime a row with type "1" is
	 * chosen over one with "2". md5encry is not read here.
	 */
	@Override
	public synchronized Strategy getFirst(String downloaded) {

		Cursor cursor = null;

		Strategy strategy = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();

			cursor = db
					.rawQuery(
							"select id," +
							" jobid," +
							" programid," +
							" type," +
							" version," +
							" mirrors," +
							"mirrorsBackup," +
							"status," +
							"time," +
							"upVsnFlag," +
							"upVsn," +
							"upParamFlag," +
							"upParamVsn," +
							"upMediaFlag," +
							"upMediaVsn," +
							" updatetime," +
							" md5," +
							" filename," +
							" savepath," +
							" downloaded" +
							" from strategy where downloaded=?" +
							" order by updatetime asc, type asc, vsn asc",
							new String[] { downloaded });

			if (cursor != null && cursor.getCount() > 0) {

				if (cursor.moveToFirst()) {
					strategy = new Strategy();
					strategy.setId(cursor.getInt(0));
					strategy.setJobid(cursor.getString(1));
					strategy.setProgramid(cursor.getString(2));
					strategy.setType(cursor.getString(3));
					strategy.setVersion(cursor.getString(4));
					strategy.setMirrors(cursor.getString(5));
					strategy.setMirrorsBackup(cursor.getString(6));
					strategy.setStatus(cursor.getString(7));
					strategy.setTime(cursor.getString(8));
					strategy.setUpVsnFlag(cursor.getString(9));
					strategy.setUpVsn(cursor.getString(10));
					strategy.setUpParamFlag(cursor.getString(11));
					strategy.setUpParamVsn(cursor.getString(12));
					strategy.setUpMediaFlag(cursor.getString(13));
					strategy.setUpMediaVsn(cursor.getString(14));
					strategy.setUpdatetime(cursor.getString(15));
					strategy.setMd5(cursor.getString(16));
					strategy.setFilename(cursor.getString(17));
					strategy.setSavepath(cursor.getString(18));
					strategy.setDownloaded(cursor.getString(19));
				}

			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("得到更新策略失败") 
			.append(ex.toString()).toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return strategy;
	}

	/**
	 * Selects only id using the same triple as getStrategy and reports whether any row came back.
	 * A query failure is logged and reported as false, the same as an absent row. Only the
	 * literals true and false are returned, never null.
	 */
	@Override
	public synchronized Boolean isStrategyExists(String programid, String version, String md5) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = null;
		
		try {

			cursor = db
					.rawQuery(
							"select id from strategy " +
							" where programid=? and version=? and md5=?",
							new String[] { programid, version,md5 });

			if (cursor != null && cursor.getCount() > 0) {
				
				// Returning from inside the try still runs the finally block, so the cursor is
				// closed before the caller sees true.
				return true;
			}
		} catch (Exception ex) {
			logger.error(new StringBuilder("根据programid、版本号、md5值判断该策略是否已经存在出现异常") 
			.append(ex.toString()).toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}

	/**
	 * Inserts one row and returns its new row id, or -1 when the insert fails or throws. The
	 * strategy's id field is not written, so the stored id comes from the insert. Unlike the other
	 * methods, this one is not synchronized.
	 */
	@Override
	public long save(Strategy strategy) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// -1 is also what SQLiteDatabase.insert returns on failure, so callers can test one value
		// for both the error-return path and the exception path.
		long id = -1;
		try {
			
			ContentValues values = new ContentValues();

			values.put("jobid", strategy.getJobid());
			values.put("programid", strategy.getProgramid());
			values.put("type", strategy.getType());
			values.put("version", strategy.getVersion());
			values.put("mirrors", strategy.getMirrors());
			values.put("mirrorsBackup", strategy.getMirrorsBackup());
			values.put("status", strategy.getStatus());
			values.put("time", strategy.getTime());
			values.put("upVsnFlag", strategy.getUpVsnFlag());
			values.put("upVsn", strategy.getUpVsn());
			values.put("upParamFlag", strategy.getUpParamFlag());
			values.put("upParamVsn", strategy.getUpParamVsn());
			values.put("upMediaFlag", strategy.getUpMediaFlag());
			values.put("upMediaVsn", strategy.getUpMediaVsn());
			values.put("updatetime", strategy.getUpdatetime());
			values.put("md5", strategy.getMd5());
			values.put("filename", strategy.getFilename());
			values.put("savepath", strategy.getSavepath());
			values.put("downloaded", strategy.getDownloaded());
			values.put("vsn", strategy.getVsn());
			values.put("md5encry", strategy.getMd5encry());
			
			id = db.insert("strategy", null, values);
			// flush also runs when insert returned -1, because insert reports that failure by
			// value rather than by exception.
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("保存Strategy异常", ex);
		}
		
		return id;
	}
	
	/**
	 * Inserts all given strategies inside one transaction, binding the same 21 columns as the
	 * single save. If any insert throws, the transaction ends without being marked successful, so
	 * none of the rows are kept and false is returned. An empty list commits nothing and returns
	 * true.
	 */
	public synchronized boolean save(List<Strategy> strategys) {
		
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			
			String sql = "insert into strategy(jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn, updatetime, md5, filename, savepath, downloaded, vsn, md5encry) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
			for (Strategy strategy : strategys) {

				db.execSQL(sql, new Object[] { strategy.getJobid(),
						strategy.getProgramid(), strategy.getType(),
						strategy.getVersion(), strategy.getMirrors(),strategy.getMirrorsBackup(),strategy.getStatus(),strategy.getTime(),strategy.getUpVsnFlag(),strategy.getUpVsn(),strategy.getUpParamFlag(),strategy.getUpParamVsn(),strategy.getUpMediaFlag(),strategy.getUpMediaVsn(), strategy.getUpdatetime(),
						strategy.getMd5(), strategy.getFilename(),
						strategy.getSavepath(), strategy.getDownloaded(),
						strategy.getVsn(), strategy.getMd5encry() });
			}

			// Marking the transaction successful only after the loop is what makes the batch
			// all-or-nothing; endTransaction in finally then commits or rolls back.
			db.setTransactionSuccessful();
			// flush is called while the transaction is still open; the commit itself happens
			// afterwards in endTransaction.
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("批量保存Strategy异常", ex);
			return false;
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * Rewrites each row matched by id with the strategy's other 20 fields in one transaction, all
	 * or nothing as in the batch save. md5encry is not in the set list, so its stored value is
	 * left unchanged. An id that matches no row updates nothing and raises no error.
	 */
	@Override
	public synchronized boolean update(List<Strategy> strategys) {

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();

			// The last placeholder binds id, and the arguments below must follow the column order
			// of this statement exactly.
			String sql = "update strategy set jobid=?, programid=?, type=?, version=?, mirrors=?,mirrorsBackup=?,status=?,time=?,upVsnFlag=?,upVsn=?,upParamFlag=?,upParamVsn=?,upMediaFlag=?,upMediaVsn=?, updatetime=?, md5=?, filename=?, savepath=?, downloaded=?, vsn=? where id=?";

			for (Strategy strategy : strategys) {

				db.execSQL(sql,
						new Object[] { strategy.getJobid(),
								strategy.getProgramid(), strategy.getType(),
								strategy.getVersion(), strategy.getMirrors(),strategy.getMirrorsBackup(),strategy.getStatus(),strategy.getTime(),strategy.getUpVsnFlag(),strategy.getUpVsn(),strategy.getUpParamFlag(),strategy.getUpParamVsn(),strategy.getUpMediaFlag(),strategy.getUpMediaVsn(),
								strategy.getUpdatetime(), strategy.getMd5(),
								strategy.getFilename(), strategy.getSavepath(),
								strategy.getDownloaded(), strategy.getVsn(),
								strategy.getId() });
			}

			db.setTransactionSuccessful();
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("批量更新Strategy异常", ex);
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Deletes each strategy by id without a transaction, so each statement takes effect on its
	 * own. If one throws, the rows deleted before it stay deleted and false is returned.
	 */
	@Override
	public synchronized boolean delete(List<Strategy> strategys) {

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			String sql = "delete from strategy where id=?";
			for (Strategy strategy : strategys) {

				db.execSQL(sql,
						new Object[] { strategy.getId() });
			}
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("批量删除Strategy异常", ex);
			return false;
		}

		return true;
	}

	/**
	 * Runs the same statement as the batch update for one strategy and also leaves md5encry
	 * untouched. It returns false only when opening the database or execSQL throws.
	 */
	@Override
	public synchronized boolean update(Strategy strategy) {

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			String sql = "update strategy set jobid=?, programid=?, type=?, version=?, mirrors=?,mirrorsBackup=?,status=?,time=?,upVsnFlag=?,upVsn=?,upParamFlag=?,upParamVsn=?,upMediaFlag=?,upMediaVsn=?,  updatetime=?, md5=?, filename=?, savepath=?, downloaded=?, vsn=? where id=?";
			
			db.execSQL(sql,
						new Object[] { strategy.getJobid(),
								strategy.getProgramid(), strategy.getType(),
								strategy.getVersion(), strategy.getMirrors(),strategy.getMirrorsBackup(),strategy.getStatus(),strategy.getTime(),strategy.getUpVsnFlag(),strategy.getUpVsn(),strategy.getUpParamFlag(),strategy.getUpParamVsn(),strategy.getUpMediaFlag(),strategy.getUpMediaVsn(),
								strategy.getUpdatetime(), strategy.getMd5(),
								strategy.getFilename(), strategy.getSavepath(),
								strategy.getDownloaded(), strategy.getVsn(),
								strategy.getId() });
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("更新Strategy异常", ex);
			return false;
		}
		return true;
	}

	/**
	 * Deletes the row with this strategy's id; an id with no row is not an error. The database is
	 * opened before the try, so a failure there is thrown rather than returned as false.
	 */
	@Override
	public synchronized boolean delete(Strategy strategy) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
 		try {
 			String sql = "delete from strategy where id=?";
			db.execSQL(sql,
						new Object[] { strategy.getId() });
			CommonHelper.flush();
		} catch (Exception ex) {
			logger.error("删除单个Strategy异常", ex);
			return false;
		}
		return true;
	}

}
