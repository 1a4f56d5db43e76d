/*
 * Shows and controls one APK upload run by the ApkUploader singleton. On init, loadTaskState
 * rejoins an upload in progress, shows the result of a finished one, or starts a new one from
 * intent extras, parsing the file first when no ApplicationInfo came with it and otherwise hashing
 * the installed apk in the background. Progress and completion arrive through uploadListener,
 * which drives the progress bar and picks one of four states in showStatusCode; each state sets
 * the text and the click handler of the action button.
 */
package com.garretix.cphone.app.upload;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretix.sak.ApkInfo;
import com.garretix.sak.HashUtil;
import com.garretix.util.log.LogManager;
import com.garretix.cphone.R;
import com.garretix.cphone.api.ApkUploader;
import com.garretix.cphone.api.ApkUploader.UploadListener;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.service.UploadService;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.CommonDialogBuilder;
import com.garretix.cphone.widget.DialogClickListener;

public class UploadManagerActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView fileNameView;
    private ImageView iconView;
    private TextView progressText;
    private Button actionButton;
    private Button retryButton;
    private TextView tipsView;

    /**
     * Set in every branch of loadTaskState; filePath is the file handed to the uploader when a new
     * upload starts.
     */
    private String filePath;
    private String appName;

    /**
     * Registered with the uploader whenever this screen starts or rejoins an upload, and removed
     * in onDestroy; its callbacks update the views directly.
     */
    UploadListener uploadListener = new UploadListener() {
        @Override
        public void onProgress(String packageName, long current, long total) {
            // Passes a percentage, not a fraction: 512 of 2048 bytes gives 25.0. With a total of
            // 0, float division gives Infinity or NaN rather than throwing.
            updateProgress(100F * current / total);
        }

        @Override
        public void onComplete(String appId, BaseResponse response) {
            LogManager.info("UploadManagerActivity complete callback: " + response.toString());
            // A successful response with any code other than 211 shows the success state; a failed
            // response shows the failure state with code 0, so the 218 wording is not added on
            // this path.
            if (response.isSuccess()) {
                // 211: the app already exists on the user's cloud phone
                if (response.getResultCode() == 211) {
                    showStatus(3);
                } else {
                    showStatusCode(1, response.getResultCode());
                }
            } else {
                showStatus(2);
            }
        }
    };

    @Override
    protected void onInitFinished() {
        // Runs loadTaskState, which uses the views bound by initViews in onCreate.
        loadTaskState();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_upload);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        iconView = (ImageView) findViewById(R.id.iv_app_icon);
        progressText = (TextView) findViewById(R.id.tv_progress);
        actionButton = (Button) findViewById(R.id.btn_action);
        retryButton = (Button) findViewById(R.id.btn_retry);
        tipsView = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_manager);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the uploader from calling back into the views of this
        // finished screen.
        ApkUploader.getInstance().removeListener(uploadListener);
    }

    private void updateProgress(float value) {
        // Scales the percentage by 100 so the bar keeps two decimals: 25.0 becomes progress 2500,
        // and the text shows "25.00%".
        int progress = (int) (100 * value);
        progressBar.setProgress(progress);
        progressText.setText(String.format("%.2f%%", value));
    }

    private void showStatus(int status) {
        showStatusCode(status, 0);
    }

    private void showStatusCode(int status, int code) {
        // Status 1 is success, 2 is failure, 3 means the app is already on the cloud phone, and
        // anything else, in practice -1, is the in-progress view. Each branch replaces the action
        // button's click handler, so the latest status decides what a tap does.
        switch (status) {
            case 1: {
                retryButton.setVisibility(View.GONE);
                actionButton.setText("知道了");
                tipsView.setText("上传成功，可在云桌面查看审核状态");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both finished states cancel the uploader before opening the desktop and
                        // closing this screen.
                        ApkUploader.getInstance().cancel();
                        DesktopActivity.start(UploadManagerActivity.this);
                        finish();
                    }
                });
            }
            break;
            case 2: {
                retryButton.setVisibility(View.VISIBLE);
                actionButton.setText("取消");
                String errString = "上传失败";
                // 218: this app is not allowed to be uploaded
                if (code == 218) {
                    errString += ",此应用不允许上传";
                }
                tipsView.setText(errString);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling from the failure state sends the cancel action to
                        // UploadService and also cancels the uploader, then opens
                        // UploadAppActivity.
                        Intent intent = new Intent(UploadManagerActivity.this, UploadService.class);
                        intent.setAction("INTENT_TYPE_CANCEL");
                        startService(intent);
                        ApkUploader.getInstance().cancel();
                        startActivity(new Intent(UploadManagerActivity.this, UploadAppActivity.class));
                        finish();
                    }
                });
            }
            break;
            case 3: {
                retryButton.setVisibility(View.GONE);
                actionButton.setText("知道了");
                tipsView.setText("您的云手机已存在该应用！");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ApkUploader.getInstance().cancel();
                        DesktopActivity.start(UploadManagerActivity.this);
                        finish();
                    }
                });
            }
            break;
            // The in-progress state asks for confirmation first; only the right button, labelled
            // to cancel the upload, stops the service and the uploader, and the left handler does
            // nothing.
            default: {
                retryButton.setVisibility(View.GONE);
                actionButton.setText("取消上传");
                tipsView.setText("可在系统消息栏查看进度");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final CommonDialog dialog = CommonDialog.newConfirmDialog(R.drawable.dialog_warning_icon,
                                "小白提醒您", "是否要取消上传?", "",
                                "继续上传", "取消上传");
                        dialog.setClickListener(new DialogClickListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                Intent intent = new Intent(UploadManagerActivity.this, UploadService.class);
                                intent.setAction("INTENT_TYPE_CANCEL");
                                startService(intent);
                                ApkUploader.getInstance().cancel();
                                startActivity(new Intent(UploadManagerActivity.this, UploadAppActivity.class));
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.show(getSupportFragmentManager());
                    }
                });
            }
            break;
        }
    }

    private void loadTaskState() {
        final ApkUploader uploader = ApkUploader.getInstance();
        // Shows the in-progress layout first so every branch starts from the same button and tip
        // state; the branches below override it where needed.
        showStatus(-1);
        switch (uploader.getStatus()) {
            // An upload is already running: rejoin it by adding the listener, and prefer the
            // uploader's in-memory icon over decoding the saved icon file.
            case S_Uploading: {
                filePath = uploader.getFilePath();
                appName = uploader.getAppName();

                uploader.addListener(uploadListener);
                Drawable icon = uploader.getIcon();
                String iconPath = uploader.getIconPath();

                if (icon != null) {
                    iconView.setImageDrawable(icon);
                } else if (!TextUtils.isEmpty(iconPath)) {
                    iconView.setImageBitmap(BitmapFactory.decodeFile(iconPath));
                }
                fileNameView.setText(appName);
                showStatus(-1);
            }
            break;
            // Finished tasks show their stored result without registering the listener, and the
            // failure branch passes the uploader's result code so that a 218 gets its extra
            // message.
            case S_Fail: {
                filePath = uploader.getFilePath();
                appName = uploader.getAppName();

                fileNameView.setText(appName);

                if (!TextUtils.isEmpty(uploader.getIconPath())) {
                    iconView.setImageBitmap(BitmapFactory.decodeFile(uploader.getIconPath()));
                }
                showStatusCode(2, uploader.getResultCode());
            }
            break;
            case S_Succeed: {
                filePath = uploader.getFilePath();
                appName = uploader.getAppName();

                fileNameView.setText(appName);

                if (!TextUtils.isEmpty(uploader.getIconPath())) {
                    iconView.setImageBitmap(BitmapFactory.decodeFile(uploader.getIconPath()));
                }
                showStatus(1);
            }
            break;
            // The uploader holds no task, so a new upload starts from the extras UploadDialogs put
            // in the intent. Without ApplicationInfo the file is parsed first; with it, the app
            // details come from the package manager.
            default: {
                filePath = getIntent().getStringExtra("INTENT_TYPE_FILE_PATH");
                showStatus(-1);

                ApplicationInfo applicationInfo = getIntent().getParcelableExtra("INTENT_TYPE_APP_INFO");
                if (applicationInfo == null) {
                    parseAndUpload();
                    return;
                }
                final ApkInfo appInfo = ApkInfo.build(getPackageManager(), applicationInfo);
                appName = appInfo.appName;
                fileNameView.setText(appName);
                iconView.setImageDrawable(appInfo.icon);

                // doInBackground runs on a pool thread, which keeps reading the whole apk for its
                // MD5 off the main thread; executeOnExecutor with the thread pool lets it run
                // beside other AsyncTasks instead of queuing behind them.
                new AsyncTask<ApkInfo, Void, ApkInfo>() {
                    @Override
                    protected ApkInfo doInBackground(ApkInfo... appInfos) {
                        ApkInfo appInfo = appInfos[0];
                        appInfo.fileMd5 = HashUtil.getFileMd5(appInfo.apkPath);

                        return appInfo;
                    }

                    @Override
                    protected void onPostExecute(ApkInfo appInfo) {
                        // onPostExecute runs on the main thread, so the upload and its service
                        // start from there once fileMd5 is set.
                        startUpload(appInfo);
                    }

                    protected void startUpload(@NonNull ApkInfo appInfo) {
                        uploader.startUpload(filePath, appInfo, uploadListener);
                        startService(new Intent(UploadManagerActivity.this, UploadService.class));
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appInfo);
            }
            break;
        }
    }

    /**
     * Asks the uploader to parse the apk at filePath, then either offers a retry dialog or starts
     * the upload with the parsed info and starts the service.
     */
    private void parseAndUpload() {
        final ApkUploader uploader = ApkUploader.getInstance();
        uploader.parseApk(filePath, new ApkUploader.UploadCallback() {
            @Override
            public void onParseComplete(String errMsg, ApkInfo appInfo) {
                if (appInfo == null) {
                    CommonDialogBuilder.newWarningBuilder()
                            .setTitle("解析失败,请重试")
                            .addButton("重试").addButton("取消")
                            .setClickListener(new DialogClickListener() {
                                @Override
                                public void onLeftClick() {
                                    // Retry calls this method again and repeats the parse from
                                    // scratch; cancel leaves the screen in its in-progress layout.
                                    parseAndUpload();
                                }

                                @Override
                                public void onRightClick() {
                                }
                            }).show(getSupportFragmentManager());
                } else {
                    LogManager.infoTagged(null, "开始上传应用");
                    appName = appInfo.appName;
                    fileNameView.setText(appName);

                    // The icon comes from the uploader's stored icon path, not from appInfo, and
                    // stays unchanged when that path is empty.
                    if (!TextUtils.isEmpty(uploader.getIconPath())) {
                        iconView.setImageBitmap(BitmapFactory.decodeFile(uploader.getIconPath()));
                    }

                    uploader.startUpload(filePath, appInfo, uploadListener);
                    startService(new Intent(UploadManagerActivity.this, UploadService.class));
                }
            }
        });
    }

    /**
     * Returns to the in-progress layout and asks the uploader to resume the last task, passing the
     * listener to receive its callbacks.
     */
    public void onClickRetry(View view) {
        showStatus(-1);
        ApkUploader.getInstance().resumeUpload(uploadListener);
    }
}
