package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.utils.log4j.Logger;

import java.util.HashMap;
import java.util.Map;

/** MTMS configuration table over SQLite. */
public class MtmsConfigDaoImpl implements MtmsConfigDao {
    private final Logger logger = Logger.getLogger(MtmsConfigDaoImpl.class);
    private final DBOpenHelper openHelper;

    public MtmsConfigDaoImpl(Context context) {
        openHelper = DBOpenHelper.getInstance(context);
    }

    @Override
    public synchronized boolean save(Map<String, String> map) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                db.execSQL("insert into mtms_config(name, value) values(?,?)", new Object[]{entry.getKey(), entry.getValue()});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            logger.error("", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized boolean save(String name, String value) {
        return exec("insert into mtms_config(name, value) values(?,?)", name, value);
    }

    @Override
    public synchronized boolean update(String name, String value) {
        return exec("update mtms_config set value=? where name=?", value, name);
    }

    @Override
    public synchronized boolean delete() {
        return exec("delete from mtms_config");
    }

    @Override
    public synchronized Map<String, String> get() {
        Map<String, String> map = null;
        try (Cursor cursor = openHelper.getReadableDatabase().rawQuery("select name, value from mtms_config", new String[0])) {
            while (cursor.moveToNext()) {
                if (map == null) {
                    map = new HashMap<String, String>();
                }
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            logger.error("", e);
        }
        return map;
    }

    @Override
    public synchronized String get(String name) {
        try (Cursor cursor = openHelper.getReadableDatabase().rawQuery("select value from mtms_config where name=?", new String[]{name})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }
    }

    private boolean exec(String sql, Object... args) {
        try {
            openHelper.getWritableDatabase().execSQL(sql, args);
            return true;
        } catch (Exception e) {
            logger.error("", e);
            return false;
        }
    }
}
