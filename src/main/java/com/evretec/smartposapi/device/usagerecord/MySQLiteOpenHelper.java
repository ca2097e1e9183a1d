/*
 * Opens the usage SQLite database at a given name or path, and creates its single table through
 * UsageDao.T.createTable when the database is first created.
 */
package com.evretec.smartposapi.device.usagerecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public MySQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
	}

	public MySQLiteOpenHelper(Context context, String name) {
		// Uses schema version 1 and the default cursor factory, so onCreate runs once for each new
		// database file.
		this(context,name,null,1);
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		UsageDao.T.createTable(db);
		
		
	}

	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
