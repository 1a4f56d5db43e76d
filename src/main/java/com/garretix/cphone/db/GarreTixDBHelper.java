/*
 * GarreTixDBHelper opens the "garretix.db" SQLite database at version 2 and defines the devices
 * table that DeviceDao writes. The table has an autoincrement Id, a UNIQUE device_id, and three
 * warning flags plus an end time stored as INTEGER. SQLiteOpenHelper calls onCreate for a new
 * database and onUpgrade when the stored version is lower.
 */
package com.garretix.cphone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

public class GarreTixDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "garretix.db";
    private static final int DB_VERSION = 2;

    public static final String TABLE_NAME_DEVICES = "devices";
    private static final String SQL_INIT_DEVICES_TABLE = "CREATE TABLE IF NOT EXISTS devices (Id INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT UNIQUE, is_show_vip_expired_warn INTEGER, is_show_vip_end_time_first_warn INTEGER, is_show_vip_end_time_second_warn INTEGER, end_time INTEGER)";

    public GarreTixDBHelper(@NonNull Context pContext) {
        super(pContext, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_INIT_DEVICES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The only version below 2 is 1. Its devices table is dropped and rebuilt with the current
        // schema, so every stored row is lost.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE " + TABLE_NAME_DEVICES);
            db.execSQL(SQL_INIT_DEVICES_TABLE);
        }
    }
}
