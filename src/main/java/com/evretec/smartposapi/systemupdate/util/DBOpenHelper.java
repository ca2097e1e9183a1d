package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The update client's database: installed apps, update tasks, results, parameters and configuration. */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static DBOpenHelper instance;

    private DBOpenHelper(Context context) {
        super(context, "mtms.db", null, 1);
    }

    public static synchronized DBOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table app_info(id integer primary key autoincrement, programid text, pkgname text, type text,"
                + " version text, paramversion text, mediaversion text, status text, vsn text)");
        db.execSQL("create table strategy(id integer primary key autoincrement, jobid text, programid text, type text,"
                + " version text, mirrors text, mirrorsBackup text, status text, time text, upVsnFlag text, upVsn text,"
                + " upParamFlag text, upParamVsn text, upMediaFlag text, upMediaVsn text, updatetime text, md5 text,"
                + " filename text, savepath text, downloaded text, vsn text, md5encry text)");
        db.execSQL("create table result_log(id integer primary key autoincrement, jobid text, programid text, type text,"
                + " version text, result text, begintime text, endtime text, savepath text)");
        db.execSQL("create table mtms_param(id integer primary key autoincrement, tagname text, tagval text, remark text)");
        db.execSQL("create table mtms_config(id integer primary key autoincrement, name text, value text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
