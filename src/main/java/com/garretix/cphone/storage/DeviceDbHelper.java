/*
 * Creates and upgrades the SQLite database "garretix.db", which holds one table, devices, with one
 * row per device_id. onCreate builds the table on a fresh install, and onUpgrade rebuilds it when
 * an install is still at version 1.
 */
package com.garretix.cphone.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

/**
 * Opens "garretix.db" at schema version 2. Raising this number makes existing installs run
 * onUpgrade.
 */
public class DeviceDbHelper extends SQLiteOpenHelper {

    public DeviceDbHelper(@NonNull Context context) {
        // A null cursor factory means the database uses default cursors.
        super(context, "garretix.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // device_id is UNIQUE so that DeviceStore's CONFLICT_REPLACE inserts overwrite a device's
        // row instead of adding a second one. The flags are stored as INTEGER 0 or 1.
        String createTasks = "CREATE TABLE IF NOT EXISTS " + "devices" + " ("
                + "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "device_id" + " TEXT UNIQUE, "
                + "is_show_vip_expired_warn" + " INTEGER, "
                + "is_show_vip_end_time_first_warn" + " INTEGER, "
                + "is_show_vip_end_time_second_warn" + " INTEGER, "
                + "end_time" + " INTEGER"
                + ")";

        db.execSQL(createTasks);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // Coming from version 1, the old table and all its rows are discarded rather than
            // migrated.
            String dropDevices = "DROP TABLE " + "devices";
            db.execSQL(dropDevices);
            // This definition has to stay identical to the one in onCreate, so that upgraded and
            // fresh installs end up with the same schema.
            String createTasks = "CREATE TABLE IF NOT EXISTS " + "devices" + " ("
                    + "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "device_id" + " TEXT UNIQUE, "
                    + "is_show_vip_expired_warn" + " INTEGER, "
                    + "is_show_vip_end_time_first_warn" + " INTEGER, "
                    + "is_show_vip_end_time_second_warn" + " INTEGER, "
                    + "end_time" + " INTEGER"
                    + ")";

            db.execSQL(createTasks);
        }
    }


}
