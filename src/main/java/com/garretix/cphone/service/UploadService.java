/*
 * Background service that mirrors the state of the shared ApkUploader in a status-bar
 * notification. onCreate registers mUploadCallback with the uploader and onDestroy removes it;
 * onStartCommand builds the first notification from the uploader's status, and the callback then
 * updates that same builder with progress and the final result. mBuilder and mNM are only set by
 * showNotification, so the callback reports an error and returns if progress or completion arrives
 * before a notification was built. A successful upload stops the service, and an intent with
 * action INTENT_TYPE_CANCEL removes the notification and stops it too.
 */
package com.garretix.cphone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;

import com.crash.report.ErrorReporter;
import com.garretix.cphone.R;
import com.garretix.cphone.api.ApkUploader;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.app.upload.UploadManagerActivity;
import com.garretix.util.log.LogManager;

public class UploadService extends Service {
    /**
     * Set together with mBuilder in showNotification; updateNotification needs both to be set.
     */
    private NotificationManager mNM;
    private NotificationCompat.Builder mBuilder;//创建通知

    private final int notificationId = 100;
    /**
     * 注册上传监听
     */
    private void registerCallback() {
        ApkUploader.getInstance().addListener(mUploadCallback);
    }

    /**
     * Creates a new builder on each call: the uploader's app id becomes the title, the title
     * argument becomes the body text, and an indeterminate bar shows until the first progress
     * callback. Tapping the notification opens UploadManagerActivity.
     */
    private void showNotification(@NonNull String title, @NonNull String ticket) {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, UploadManagerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(ApkUploader.getInstance().getAppId())  //标题
                .setContentIntent(pendingIntent)
                .setContentText(title)
                .setTicker(ticket)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this,R.color.common_main))
                .setOngoing(false)
                .setProgress(100,0,true)
                .setSmallIcon(R.drawable.notification_logo);
    }

    /**
     * Every call posts with the same id, so each update replaces the shown notification instead of
     * adding another.
     */
    private void updateNotification() {
        Notification notification =  mBuilder.build();
        // 通过通知管理器来发起通知。ID区分通知
        mNM.notify(0, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance and removed in onDestroy, so the singleton uploader
        // does not keep a reference after the service ends.
        registerCallback();
    }

    ApkUploader.UploadListener mUploadCallback = new ApkUploader.UploadListener() {
        @Override
        public void onProgress(String filePath, long progress, long total) {
            if (filePath == null) {
                ErrorReporter.report(getApplicationContext(), "UploadService-mUploadCallback-onUploadComplete filePath is null");
            }
            if (mBuilder == null) {
                ErrorReporter.report(getApplicationContext(), "UploadService-mUploadCallback-onUploadComplete mBuilder is null");
                return;
            }

            // Example: progress 512 of total 2048 gives 25.0, shown as a 25% bar and the text
            // "正在上传25.00%". A total of 0 yields NaN or Infinity, which the int cast turns into 0
            // or Integer.MAX_VALUE.
            float pro = ((float) progress / (float) total)*100;
            mBuilder.setProgress(100,(int) pro,false);//修改上传进度
            mBuilder.setContentText(String.format("正在上传%.2f%%",pro));
            updateNotification();
        }

        @Override
        public void onComplete(String filePath, BaseResponse result) {
            if (filePath == null) {
                ErrorReporter.report(getApplicationContext(), "UploadService-mUploadCallback-onUploadComplete filePath is null");
            }

            if (result == null) {
                ErrorReporter.report(getApplicationContext(), "UploadService-mUploadCallback-onUploadComplete result is null");
            }

            if (mBuilder == null) {
                ErrorReporter.report(getApplicationContext(), "UploadService-mUploadCallback-onUploadComplete mBuilder is null");
                return;
            }
            LogManager.infoTagged(null, "UploadService complete callback");
            // On success the bar is removed, and the tap action is replaced by an empty intent
            // wrapped with FLAG_CANCEL_CURRENT before the service stops itself.
            if (result.isSuccess()) {
                mBuilder.setProgress(0,0,false);
                mBuilder.setContentText("上传成功");
                mBuilder.setOngoing(false);
                mBuilder.setAutoCancel(true);

                Intent intent = new Intent();
                PendingIntent pendingIntent = PendingIntent.getActivity(UploadService.this, 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                updateNotification();
                stopSelf();
            }
            else {
                // On failure the service keeps running and the notification keeps its link to
                // UploadManagerActivity.
                mBuilder.setProgress(0,0,false);
                mBuilder.setContentText("上传失败");
                updateNotification();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApkUploader.getInstance().removeListener(mUploadCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The status-based notification is only built on the first start of this instance (startId
        // 1); later starts only look for the cancel action. A status other than the three listed
        // shows nothing.
        if (startId == 1) {
            switch (ApkUploader.getInstance().getStatus()) {
                case S_Uploading:
                    showNotification("正在上传", "开始上传应用");
                    updateNotification();
                    break;
                case S_Fail:
                    showNotification("上传失败", "上传失败");
                    updateNotification();
                    break;
                case S_Succeed:
                    showNotification("上传成功", "上传成功");
                    updateNotification();
                    break;
            }
        }
        else if (intent != null && intent.getAction() != null ) {
            switch (intent.getAction()) {
                case "INTENT_TYPE_CANCEL":
                    // A local manager is fetched here, so cancelling works even if
                    // showNotification never ran.
                    NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNM.cancel(0);
                    stopSelf();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
