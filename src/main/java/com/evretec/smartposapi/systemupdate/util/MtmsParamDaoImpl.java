/*
 * Stores key/value parameters in the mtms_param table, whose rows carry id, tagname, tagval and
 * remark, through the DBOpenHelper singleton. Each method is synchronized on this instance and
 * asks the helper for a database on every call, and each write calls CommonHelper.flush() after
 * its SQL runs. Write methods log exceptions and return false instead of throwing. Batch writes
 * run inside one transaction so their rows commit together or not at all. Reads return null rather
 * than an empty map or list when no rows come back.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.utils.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * MTMS参数实体DAO接口实现类
 */
public class MtmsParamDaoImpl implements MtmsParamDao{

	private final Logger logger = Logger.getLogger(MtmsParamDaoImpl.class);
	private Context context;
	/**
	 * Shared helper from DBOpenHelper.getInstance; the synchronized lock covers only this DAO
	 * instance, so two instances can still reach the database at once.
	 */
	private DBOpenHelper openHelper;
	
	public MtmsParamDaoImpl(Context context){
		this.context = context;
		openHelper = DBOpenHelper.getInstance(context);
	}
	
	/**
	 * Inserts tagname, tagval and remark; the argument's id is not part of the insert.
	 */
	@Override
	public synchronized boolean save(MtmsParam mtmsParam) {
		boolean isSuccess = true;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.execSQL("insert into mtms_param(tagname, tagval, remark) values(?,?,?)", new Object[]{mtmsParam.getTagname(), mtmsParam.getTagval(), mtmsParam.getRemark()});
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("", e);
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Matches the row by id and overwrites all three columns, tagname included; when no row has
	 * that id nothing changes and true is still returned.
	 */
	@Override
	public synchronized boolean update(MtmsParam mtmsParam) {
		boolean isSuccess = true;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.execSQL("update mtms_param set tagname=?, tagval=?, remark=? where id=?", new Object[]{mtmsParam.getTagname(), mtmsParam.getTagval(), mtmsParam.getRemark(), mtmsParam.getId()});
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("", e);
			isSuccess = false;
		}
		return isSuccess;
	}

	@Override
	public synchronized boolean delete(MtmsParam mtmsParam) {
		boolean isSuccess = true;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.execSQL("delete from mtms_param where id=?", new Object[]{mtmsParam.getId()});
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("", e);
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Removes every row carrying each given tagname; an empty array runs an empty transaction and
	 * returns true.
	 */
	@Override
	public synchronized boolean delete(String[] tagnameArray) {
		SQLiteDatabase db = null;
		boolean isSuccess = true;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			for(String tagname : tagnameArray){
				db.execSQL("delete from mtms_param where tagname=?", new Object[]{tagname});
			}
			// Reached only when every delete ran without error; endTransaction in the finally
			// block then commits, otherwise it rolls back all deletes of this call.
			db.setTransactionSuccessful();
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("", e);
			isSuccess = false;
		}finally{
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Rows are read in remark order, so if one tagname occurs twice the later row wins, e.g. rows
	 * (a,1,r1) and (a,2,r2) give a=2; the HashMap itself keeps no order.
	 */
	@Override
	public synchronized Map<String, String> get() {
		Map<String, String> map = null;
		Cursor cursor = null;
		try{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			cursor = db.rawQuery("select tagname, tagval from mtms_param order by remark asc", new String[]{});
			
			// The count check makes an empty table yield null rather than an empty map; a query
			// error also leaves null.
			if(null != cursor && cursor.getCount() > 0){
				map = new HashMap<String, String>();
				while(cursor.moveToNext()){
					map.put(cursor.getString(0), cursor.getString(1));
				}
			}
		}catch(Exception e){
			logger.error("MAP形式得到mtms_param表中所有数据异常", e);
		}finally{
			cursor.close();
		}
		return map;
	}
	
	/**
	 * Returns one MtmsParam per row with all four columns, in ascending remark order, or null when
	 * the table is empty or the query fails.
	 */
	@Override
	public synchronized List<MtmsParam> getEntities() {
		List<MtmsParam> mtmsParamList = null;
		Cursor cursor = null;
		try{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			cursor = db.rawQuery("select id, tagname, tagval, remark from mtms_param order by remark asc", new String[]{});
			
			if(null != cursor && cursor.getCount() > 0){
				mtmsParamList = new ArrayList<MtmsParam>();
				while(cursor.moveToNext()){
					MtmsParam mtmsParam = new MtmsParam();
					mtmsParam.setId(cursor.getInt(0));
					mtmsParam.setTagname(cursor.getString(1));
					mtmsParam.setTagval(cursor.getString(2));
					mtmsParam.setRemark(cursor.getString(3));
					mtmsParamList.add(mtmsParam);
				}
			}
		}catch(Exception e){
			logger.error("List形式得到mtms_param表中所有数据异常", e);
		}finally{
			cursor.close();
		}
		return mtmsParamList;
	}


	/**
	 * Inserts with no remark and no check for an existing row with that tagname.
	 */
	@Override
	public synchronized boolean save(String tagname, String tagval) {
		boolean isSuccess = true;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.execSQL("insert into mtms_param(tagname, tagval) values(?,?)", new Object[]{tagname, tagval});
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("", e);
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Changes tagval of every row with this tagname; with no match no row is created and the
	 * result is still true.
	 */
	@Override
	public synchronized boolean update(String tagname, String tagval) {
		boolean isSuccess = true;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.execSQL("update mtms_param set tagval=? where tagname=?", new Object[]{tagval, tagname});
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("", e);
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Takes the first matching row's tagval; null when no row matches or the query fails.
	 */
	@Override
	public synchronized String get(String tagname) {
		String value = null;
		Cursor cursor = null;
		try{
			SQLiteDatabase db = openHelper.getReadableDatabase();
			cursor = db.rawQuery("select tagval from mtms_param where tagname=?", new String[]{tagname});
			if(null != cursor && cursor.moveToFirst()){
				value = cursor.getString(0);
			}
		}catch(Exception e){
			logger.error("根据tagname得到mtms_param表中对应值异常", e);
		}finally{
			cursor.close();
		}
		return value;
	}

	/**
	 * Inserts elements in list order inside one transaction; one failing insert rolls back all of
	 * them and returns false.
	 */
	@Override
	public synchronized boolean save(List<MtmsParam> mtmsParamList) {
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			for(MtmsParam mtmsParam : mtmsParamList){
				db.execSQL("insert into mtms_param(tagname, tagval, remark) values(?,?,?)", new Object[]{mtmsParam.getTagname(), mtmsParam.getTagval(), mtmsParam.getRemark()});
			}
			db.setTransactionSuccessful();
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("", e);
			isSuccess = false;
		}finally{
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Each entry updates rows whose tagname equals the key; keys with no row are skipped, and one
	 * failure rolls back the whole map.
	 */
	@Override
	public synchronized boolean update(Map<String, String> map) {
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			Set<Entry<String, String>> entrySet = map.entrySet();
			
			for(Entry<String, String> entry : entrySet){
				db.execSQL("update mtms_param set tagval=? where tagname=?", new Object[]{entry.getValue(), entry.getKey()});
			}
			db.setTransactionSuccessful();
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("", e);
			isSuccess = false;
		}finally{
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Clears the whole table without a transaction; success is set only after both the delete and
	 * the flush complete.
	 */
	@Override
	public synchronized  boolean delete() {
		boolean isSuccess = false;
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.execSQL("delete from mtms_param", new Object[]{});
			CommonHelper.flush();
			isSuccess = true;
		} catch (Exception e) {
			logger.error("", e);
		}	
		return isSuccess;
	}

	/**
	 * Inserts one row per entry in the map's iteration order, without remark, all in one
	 * transaction.
	 */
	@Override
	public synchronized boolean save(Map<String, String> map) {
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			Set<Entry<String, String>> entrySet = map.entrySet();
			for(Entry<String, String> entry : entrySet){
				db.execSQL("insert into mtms_param(tagname, tagval) values(?,?)", new Object[]{entry.getKey(), entry.getValue()});
			}
			db.setTransactionSuccessful();
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("", e);
			isSuccess = false;
		}finally{
			db.endTransaction();
		}
		return isSuccess;
	}

}
