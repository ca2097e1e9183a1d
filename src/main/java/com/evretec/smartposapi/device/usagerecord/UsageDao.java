/*
 * Stores key/count rows in a SQLite file on external storage and offers insert, delete, update and
 * lookups by key. The constructor creates the directory and file, then opens the database
 * writable, which creates the table in a new file. Every method then uses that one open handle
 * until close releases it. The table has no key constraint, so one row per key holds only while
 * callers look the key up with select before choosing insert or update.
 */
package com.evretec.smartposapi.device.usagerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 ** Usage对象的DAO,就是用于操作Usage对象在数据库的CRUD业务逻辑的类
 */
public class UsageDao {


	private MySQLiteOpenHelper mOpenHelper;
    private SQLiteDatabase mDatabase;
	
    public UsageDao(Context context) {
    	// The path is <external storage>/evretec/usageRecord.db. An IOException while creating it
    	// is only printed, and opening goes ahead.
    	File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/evretec/");
		File file = new File(f.getAbsolutePath()+"/usageRecord.db" );
		try {
			if (!f.exists()) {
				f.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// The absolute path is passed as the database name, so the helper opens this exact file.
    	// SQLite treats the empty file created above as a new database, so onCreate builds the
    	// table.
    	mOpenHelper = new MySQLiteOpenHelper(context, file.getAbsolutePath());
    	mDatabase = mOpenHelper.getWritableDatabase();
	}
    
    /**
     * 关闭数据库
     */
    public void close(){
    	// The fields are set to null so a second close does nothing. The DAO cannot be used
    	// afterwards, because the other methods dereference mDatabase.
    	if(mDatabase != null){
    		mDatabase.close();
    		mDatabase = null;
    	}
    	if(mOpenHelper != null){
    		mOpenHelper.close();
    		mOpenHelper = null;
    	}
    }
	
    /**
     * 插入一行数据
     * @param usage   将要插入的usage对象
     * @return        返回插入数据的主键id,失败为-1 
     * 
     * 组装一个ContentValues对象.用于封装要插入的一行数据的内容   
     */
	public long insert(Usage usage){
		ContentValues values = new ContentValues();
		values.put(T.Column.PACKAGE_NAME, usage.getPackageName());
		values.put(T.Column.NUMBER, usage.getNumber());
		
		// A key that already has a row gets a second row here.
		return mDatabase.insert(T.NAME, null, values);
	}

	
	/**
	 * 根据packageName删除数据
	 * @param packageName
	 */
	public int remove(String packageName){
		// Returns the number of rows deleted, which is 0 if the key is absent.
		return mDatabase.delete(T.NAME, T.Column.PACKAGE_NAME+" = ? ", new String[]{packageName});
	}

	/**
	 * 返回所有的Usage数据
	 */
	public List<Usage> select(){
		Cursor cursor = null;
		// Returns null if the query itself throws, because the list is built only after the query.
		// A failure while reading rows returns the rows read so far.
		List<Usage> list  = null;
		try {
			cursor = mDatabase.query(T.NAME, null, null, null, null, null, null, null);
			list = new ArrayList<Usage>();
			//cursor形象的比喻：鼠标.它在查询所返回的一个查询结果集合上.  默认是指向第一条数据的头部(不是第一行数据!是头部!)
			//循环结束条件为cursor.moveToNext()方法返回为flase,也就是表示没有数据了
			while(cursor.moveToNext()){
				String packageName = cursor.getString(cursor.getColumnIndex(T.Column.PACKAGE_NAME));
				int number = cursor.getInt(cursor.getColumnIndex(T.Column.NUMBER));
				list.add(new Usage(packageName,number));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	public int update(Usage user){
		ContentValues values = new ContentValues();
		values.put(T.Column.PACKAGE_NAME, user.getPackageName());
		values.put(T.Column.NUMBER, user.getNumber());
		// Rewrites every row with this key and returns how many rows changed. A result of 0 means
		// no row existed, and nothing is added.
		return mDatabase.update(T.NAME, values, T.Column.PACKAGE_NAME+" = ? ", new String[]{user.getPackageName()});
	}
	
	public Usage select(String packageName) {
		Usage usage = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(T.NAME, null, T.Column.PACKAGE_NAME + "=?",
					new String[] { packageName }, null, null, null, null);
			// If several rows share the key, the last one read wins. A result of null means there
			// is no row.
			while (cursor.moveToNext()) {
				String packageName2 = cursor.getString(cursor.getColumnIndex(T.Column.PACKAGE_NAME));
				int number = cursor.getInt(cursor.getColumnIndex(T.Column.NUMBER));
				usage = new Usage(packageName2, number);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return usage;
	}
	

	public static class T{
		public static final String NAME = "t_user";
		public static class Column{
			public static final String PACKAGE_NAME = "packageName";
			public static final String NUMBER = "number";
		}
		
		public static void createTable(SQLiteDatabase db){
			// The "if not exists" clause lets this run without error against a file that already
			// holds the table.
			db.execSQL("create table if not exists " + NAME +"("+
					Column.PACKAGE_NAME + " varchar(20),"+
					Column.NUMBER + "  INTEGER"+
					")");
		}
	}
}
