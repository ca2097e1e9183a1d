/*
 * Stores upgrade result records in the SQLite table result_log through the helper from
 * DBOpenHelper.getInstance. Every public method is synchronized on this object, so calls through
 * one instance run one at a time. Each write runs one SQL statement and then CommonHelper.flush,
 * and any exception inside its try is logged and returned as false. Reads map columns by position
 * into ResultLog and give an empty list or null when nothing is found or the query fails.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.utils.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级结果记录实现
 */
public class ResultLogDaoImpl implements ResultLogDao
{
	private final Logger logger = Logger.getLogger(ResultLogDaoImpl.class);
	
	private Context context;
	
	private DBOpenHelper openHelper;
	
	public ResultLogDaoImpl(Context context)
	{
		this.context  = context;
		openHelper = DBOpenHelper.getInstance(context);
	}
	
	/**
	 * Matches on id alone and ignores the other fields of entity. The database is opened before
	 * the try, so a failure there reaches the caller instead of returning false.
	 */
	@Override
	public synchronized boolean delete(ResultLog entity)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try
		{
			db.execSQL("delete from result_log where id=?", new Object[]{entity.getId()});
			// Runs only after the delete succeeded; if flush throws, the method returns false
			// although the row is already gone.
			CommonHelper.flush();
		}
		catch(Exception e)
		{
			logger.error("删除ResultLog异常", e);
			return false;
		}
		
		return true;
	}

	/**
	 * Returns rows in ascending id order and never null; if reading fails midway, the rows read
	 * before the error are still returned.
	 */
	@Override
	public synchronized List<ResultLog> getAll()
	{
		List<ResultLog> entityList = new ArrayList<ResultLog>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
            // The column order here fixes the indexes 0 to 8 read below, so adding or reordering a
            // column means changing both.
            cursor = db.rawQuery("select id, jobid, programid, type, version, result, begintime, endtime,savepath from result_log order by id asc", new String[]{});
            if(cursor != null && cursor.getCount() > 0)
            {
            	while(cursor.moveToNext())
				{
            		ResultLog entity = new ResultLog();
					entity.setId(cursor.getInt(0));
					entity.setJobid(cursor.getString(1));
					entity.setProgramid(cursor.getString(2));
					entity.setType(cursor.getString(3));
					entity.setVersion(cursor.getString(4));
					entity.setResult(cursor.getString(5));
					entity.setBegintime(cursor.getString(6));
					entity.setEndtime(cursor.getString(7));
					entity.setSavePath(cursor.getString(8));
					entityList.add(entity);	
				}	
            }
		}catch (Exception e)
		{
			logger.error("得到日志列表出现异常" + e.toString());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return entityList;
	}

	/**
	 * Returns the row with the lowest id, or null when the table is empty or the query fails.
	 * Unlike the other reads, this one opens the database inside the try, so a failure there also
	 * yields null.
	 */
	@Override
	public synchronized ResultLog getFirst()
	{
		ResultLog entity = null;
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.rawQuery("select id, jobid, programid, type, version, result, begintime, endtime,savepath from result_log order by id asc", new String[]{});
            if(cursor != null && cursor.getCount() > 0)
            {
            	if(cursor.moveToFirst()) 
            	{
            		entity =  new ResultLog();
            		entity.setId(cursor.getInt(0));
            		entity.setJobid(cursor.getString(1));
            		entity.setProgramid(cursor.getString(2));
            		entity.setType(cursor.getString(3));
            		entity.setVersion(cursor.getString(4));
            		entity.setResult(cursor.getString(5));
            		entity.setBegintime(cursor.getString(6));
            		entity.setEndtime(cursor.getString(7));
            		entity.setSavePath(cursor.getString(8));
            	}
            }
		}catch (Exception e)
		{
			logger.error("getFirst得到第一条结果记录失败", e);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return entity;
	}

	/**
	 * All three arguments must match exactly, and among matches the lowest id wins: rows with ids
	 * 3 and 7 for the same program, type and version yield the one with id 3.
	 */
	@Override
	public synchronized ResultLog getFirstLogByProAndType(String programid,
			String type, String version) {
		ResultLog entity = null;
		Cursor cursor = null;
		SQLiteDatabase db = openHelper.getReadableDatabase();
		try
		{
            cursor = db.rawQuery("select id, jobid, programid, type, version, result, begintime, endtime,savepath from result_log where programid=? and type=? and version=? order by id asc", new String[]{programid,type,version});
            if(cursor != null && cursor.getCount() > 0)
            {
            	if(cursor.moveToFirst()) 
            	{
            		entity =  new ResultLog();
            		entity.setId(cursor.getInt(0));
            		entity.setJobid(cursor.getString(1));
            		entity.setProgramid(cursor.getString(2));
            		entity.setType(cursor.getString(3));
            		entity.setVersion(cursor.getString(4));
            		entity.setResult(cursor.getString(5));
            		entity.setBegintime(cursor.getString(6));
            		entity.setEndtime(cursor.getString(7));
            		entity.setSavePath(cursor.getString(8));
            	}
            }
		}catch (Exception e)
		{
			logger.error("getFirstLogByProAndType得到结果记录失败", e);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		
		return entity;
	}

	/**
	 * The id column is left out of the insert so the database supplies it. The new id is not
	 * returned, so entity.getId() is unchanged after saving.
	 */
	@Override
	public synchronized boolean save(ResultLog entity)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try
		{
			db.execSQL("insert into result_log(jobid, programid, type, version, result, begintime, endtime,savepath) values(?,?,?,?,?,?,?,?)", 
							new Object[]{
											entity.getJobid(),
											entity.getProgramid(),
											entity.getType(),
											entity.getVersion(),
											entity.getResult(),
											entity.getBegintime(),
											entity.getEndtime(),
											entity.getSavePath()
										});
			CommonHelper.flush();
		}
		catch (Exception e)
		{
			logger.error("保存ResultLog异常", e);
			return false;
		}
		return true;
	}

	/**
	 * Overwrites all eight data columns of the row with entity's id. execSQL reports no row count,
	 * so an id with no row, say 42 in an empty table, changes nothing and still returns true.
	 */
	@Override
	public synchronized boolean update(ResultLog entity)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try
		{
			db.execSQL("update result_log set jobid=?, programid=?, type=?, version=?, result=?, begintime=?, endtime=?,savepath=? where id=?", 
							new Object[]{
											entity.getJobid(),
											entity.getProgramid(),
											entity.getType(),
											entity.getVersion(),
											entity.getResult(),
											entity.getBegintime(),
											entity.getEndtime(),
											entity.getSavePath(),
											entity.getId()
										});
			CommonHelper.flush();
		}
		catch (Exception e)
		{
			logger.error("更新ResultLog异常", e);
			return false;
		}
		return true;
	}

	/**
	 * Removes every row in result_log; the empty bind array matches a statement with no
	 * placeholders.
	 */
	@Override
	public synchronized boolean delete() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try
		{
			db.execSQL("delete from result_log", new Object[0]);
			CommonHelper.flush();
		}
		catch (Exception e)
		{
			logger.error("删除ResultLog表数据异常", e);
			return false;
		}
		return true;
	}
}
