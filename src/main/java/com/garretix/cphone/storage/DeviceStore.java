/*
 * Stores each device's three warning flags and its end_time in the devices table, and reads them
 * back. Every public method opens the database through DeviceDbHelper and runs inside its own
 * transaction. saveDevice and replaceDevice both write through insertDevice, which inserts a row
 * or overwrites the one keyed by the same device_id. queryDevice returns that row as a
 * DeviceRecord, or null when no row has the id.
 */
package com.garretix.cphone.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garretix.cphone.base.ThisApplication;

public final class DeviceStore {

    private DeviceDbHelper dbHelper = null;

    public DeviceStore() {
        // The context comes from ThisApplication, so callers can construct a store without passing
        // one in.
        this.dbHelper = new DeviceDbHelper(ThisApplication.getInstance().getApplicationContext());
    }

    /**
     * Booleans become 1 or 0. Values are matched to columns by name, so the parameter order only
     * matters to callers.
     */
    private void insertDevice(@NonNull SQLiteDatabase db, @NonNull String deviceId,
                              boolean isShowVipEndTimeFirstWarn,
                              boolean isShowVipEndTimeSecondWarn,
                              boolean isShowVipExpiredWarn,
                              long endTime) {
        ContentValues values = new ContentValues();
        values.put("device_id", deviceId);
        values.put("is_show_vip_expired_warn", isShowVipExpiredWarn ? 1 : 0);
        values.put("is_show_vip_end_time_first_warn", isShowVipEndTimeFirstWarn ? 1 : 0);
        values.put("is_show_vip_end_time_second_warn", isShowVipEndTimeSecondWarn ? 1 : 0);
        values.put("end_time", endTime);
        // On a duplicate device_id, REPLACE deletes the old row and inserts a new one. Every
        // column is overwritten and Id gets a new AUTOINCREMENT value. The insert's return value
        // is not checked.
        db.insertWithOnConflict("devices", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Nullable
    public DeviceRecord queryDevice(String deviceId) {
        DeviceRecord record = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // The indexes read below follow this select order: 0 first warn, 1 second warn, 2 expired,
        // 3 end_time.
        Cursor cursor = db.query("devices", new String[]{
                "is_show_vip_end_time_first_warn"
                + ", "
                + "is_show_vip_end_time_second_warn"
                + ", "
                + "is_show_vip_expired_warn"
                + ", "
                + "end_time"}, "device_id = ?", new String[]{deviceId}, null, null, null);
        // Because device_id is UNIQUE, at most one row can match, so one moveToNext is enough.
        if (cursor.moveToNext()) {
            record = new DeviceRecord();
            record.deviceId = deviceId;
            // Only a stored 1 reads as true; 0 or NULL reads as false.
            record.showVipEndTimeFirstWarn = cursor.getInt(0) == 1;
            record.showVipEndTimeSecondWarn = cursor.getInt(1) == 1;
            record.showVipExpiredWarn = cursor.getInt(2) == 1;
            record.endTime = cursor.getLong(3);
        }
        cursor.close();
        // The transaction is marked successful before it ends, so it commits, although the query
        // changed nothing.
        db.setTransactionSuccessful();
        db.endTransaction();

        return record;
    }

    /**
     * Overwrites any existing row for deviceId rather than failing on it. Returns true whatever
     * the insert result.
     */
    public boolean saveDevice(@NonNull String deviceId, boolean isShowVipEndTimeFirstWarn,
                              boolean isShowVipEndTimeSecondWarn,
                              boolean isShowVipExpiredWarn,
                              long endTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        insertDevice(db, deviceId, isShowVipEndTimeFirstWarn, isShowVipEndTimeSecondWarn, isShowVipExpiredWarn, endTime);
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * Follows the same path as saveDevice, so the two methods have the same effect and both return
     * true.
     */
    public boolean replaceDevice(@NonNull String deviceId, boolean isShowVipEndTimeFirstWarn,
                                 boolean isShowVipEndTimeSecondWarn,
                                 boolean isShowVipExpiredWarn,
                                 long endTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        insertDevice(db, deviceId, isShowVipEndTimeFirstWarn, isShowVipEndTimeSecondWarn, isShowVipExpiredWarn, endTime);
        db.setTransactionSuccessful();
        db.endTransaction();

        return true;
    }

    /**
     * A plain holder filled by queryDevice, with one field per selected column plus the id that
     * was looked up.
     */
    public static class DeviceRecord {
        public String deviceId;
        public boolean showVipEndTimeFirstWarn;
        public boolean showVipEndTimeSecondWarn;
        public boolean showVipExpiredWarn;
        public long endTime;
    }
}
