/*
 * DeviceDao stores per-device VIP warning flags and an end time in the devices table of
 * GarreTixDBHelper's database, one row per device id. insertOrUpdate and update both write through
 * insertOrUpdateWithoutBusiness, which relies on the UNIQUE device_id column and CONFLICT_REPLACE
 * to overwrite an existing row. clear deletes every row, and findData reads one row back into a
 * DeviceDaoInfo or returns null. Each public method opens its own transaction and commits it. The
 * helper is built from ThisApplication's context, so that instance must exist before a DeviceDao
 * is constructed.
 */
package com.garretix.cphone.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garretix.cphone.base.ThisApplication;

public final class DeviceDao {

    private GarreTixDBHelper m_garreTixDBHelper = null;

    public DeviceDao() {
        m_garreTixDBHelper = new GarreTixDBHelper(ThisApplication.getInstance().getApplicationContext());
    }

    /**
     * 插入或更新数据
     *
     * @param pVirtualID 设备ID
     * @param pIsShowVipEndTimeFirstWarn 是否显示会员或SVIP到期警告(第一次)
     * @param pIsShowVipEndTimeSecondWarn 是否显示会员或SVIP到期警告(第二次)
     * @param pIsShowVipExpiredWarn 是否显示会员或SVIP过期警告
     * @param pEndTime 结束时间
     * @return 是否成功
     */
    public boolean insertOrUpdate(@NonNull String pVirtualID, boolean pIsShowVipEndTimeFirstWarn, boolean pIsShowVipEndTimeSecondWarn, boolean pIsShowVipExpiredWarn, long pEndTime) {

        SQLiteDatabase writableDatabase = m_garreTixDBHelper.getWritableDatabase();
        writableDatabase.beginTransaction();

        // The row id returned by the insert is not checked, so the method returns true whenever no
        // exception is thrown.
        insertOrUpdateWithoutBusiness(writableDatabase, pVirtualID, pIsShowVipEndTimeFirstWarn, pIsShowVipEndTimeSecondWarn, pIsShowVipExpiredWarn, pEndTime);

        // setTransactionSuccessful must come before endTransaction, or endTransaction rolls the
        // write back.
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        return true;
    }

    /**
     * 更新数据
     *
     * @param pVirtualID 设备ID
     * @param pIsShowVipEndTimeFirstWarn 是否显示会员或SVIP到期警告(第一次)
     * @param pIsShowVipEndTimeSecondWarn 是否显示会员或SVIP到期警告(第二次)
     * @param pIsShowVipExpiredWarn 是否显示会员或SVIP过期警告
     * @param pEndTime 结束时间
     * @return 是否成功
     */
    public boolean update(@NonNull String pVirtualID, boolean pIsShowVipEndTimeFirstWarn, boolean pIsShowVipEndTimeSecondWarn, boolean pIsShowVipExpiredWarn, long pEndTime) {

        SQLiteDatabase writableDatabase = m_garreTixDBHelper.getWritableDatabase();
        writableDatabase.beginTransaction();

        // update runs the same upsert as insertOrUpdate, so it also creates the row when the
        // device id is not yet stored.
        insertOrUpdateWithoutBusiness(writableDatabase, pVirtualID, pIsShowVipEndTimeFirstWarn, pIsShowVipEndTimeSecondWarn, pIsShowVipExpiredWarn, pEndTime);

        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
        return true;
    }

    private void insertOrUpdateWithoutBusiness(@NonNull SQLiteDatabase pWritableDatabase, @NonNull String pDeviceID, boolean pIsShowVipEndTimeFirstWarn, boolean pIsShowVipEndTimeSecondWarn, boolean pIsShowVipExpiredWarn, long pEndTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_id", pDeviceID);
        // SQLite has no boolean type, so the flags are stored as 1 or 0, and findData turns them
        // back with == 1.
        contentValues.put("is_show_vip_expired_warn", pIsShowVipExpiredWarn ? 1 : 0);
        contentValues.put("is_show_vip_end_time_first_warn", pIsShowVipEndTimeFirstWarn ? 1 : 0);
        contentValues.put("is_show_vip_end_time_second_warn", pIsShowVipEndTimeSecondWarn ? 1 : 0);
        contentValues.put("end_time", pEndTime);
        // On a device_id clash, REPLACE deletes the old row and inserts a new one, so all five
        // values are rewritten and the row gets a new autoincrement Id.
        pWritableDatabase.insertWithOnConflict(GarreTixDBHelper.TABLE_NAME_DEVICES, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        SQLiteDatabase writableDatabase = m_garreTixDBHelper.getWritableDatabase();
        writableDatabase.beginTransaction();

        // A null where clause deletes every row in devices.
        writableDatabase.delete(GarreTixDBHelper.TABLE_NAME_DEVICES, null, null);

        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    @Nullable
    public DeviceDaoInfo findData(String pVirtualID) {
        SQLiteDatabase writableDatabase = m_garreTixDBHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        // The columns are passed as one comma-separated string, which becomes the select list, so
        // cursor indexes 0 to 3 are: first warning, second warning, expired warning, end time.
        Cursor cursor = writableDatabase.query(GarreTixDBHelper.TABLE_NAME_DEVICES, new String[]{"is_show_vip_end_time_first_warn, is_show_vip_end_time_second_warn, is_show_vip_expired_warn, end_time"}, "device_id = ?", new String[]{pVirtualID}, null, null, null);

        DeviceDaoInfo deviceDaoInfo = null;

        // 读取第一条记录
        if (cursor.moveToNext()) {
            // 创建对象
            deviceDaoInfo = new DeviceDaoInfo();
            // 获取值
            deviceDaoInfo.m_virtualID = pVirtualID;
            deviceDaoInfo.m_IsShowVipEndTimeFirstWarn = cursor.getInt(0) == 1;
            deviceDaoInfo.m_IsShowVipEndTimeSecondWarn = cursor.getInt(1) == 1;
            deviceDaoInfo.m_IsShowVipExpiredWarn = cursor.getInt(2) == 1;
            deviceDaoInfo.m_endTime = cursor.getLong(3);
        }
        cursor.close();

        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();

        return deviceDaoInfo;
    }

    /**
     * DeviceDaoInfo is a plain holder filled by findData. m_virtualID is the id passed to
     * findData, not a value read from the row.
     */
    public static class DeviceDaoInfo {
        /** 设备ID */
        public String m_virtualID;
        /** 是否显示会员或SVIP到期警告(第一次) */
        public boolean m_IsShowVipEndTimeFirstWarn;
        /** 是否显示会员或SVIP到期警告(第二次) */
        public boolean m_IsShowVipEndTimeSecondWarn;
        /** 是否显示会员或SVIP过期警告 */
        public boolean m_IsShowVipExpiredWarn;
        /** 结束时间 */
        public long m_endTime;
    }
}
