/*
 * SQLite helper for tid.db, which holds one table with one row per (imsi, imei) pair; save inserts
 * that row or replaces it.
 */
package cn.m4399.operate;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 按设备 (imsi, imei) 保存 tid 与密钥
 */
final class TidDatabase extends SQLiteOpenHelper {

    TidDatabase(Context context) {
        // Version 1; onCreate runs only when the database file does not exist yet.
        super(context, "tid.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tb_tid (imsi TEXT, imei TEXT, tid TEXT, key TEXT, PRIMARY KEY (imsi, imei))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void save(String imsi, String imei, String tid, String key) {
        ContentValues values = new ContentValues();
        values.put("imsi", imsi);
        values.put("imei", imei);
        values.put("tid", tid);
        values.put("key", key);
        // CONFLICT_REPLACE deletes the row with the same (imsi, imei) and inserts the new one, so
        // saving the same pair twice leaves one row with the latest tid and key.
        getWritableDatabase().insertWithOnConflict("tb_tid", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
