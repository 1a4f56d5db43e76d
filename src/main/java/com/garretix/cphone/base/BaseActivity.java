/*
 * Base activity that runs the app's startup chain and tracks lifecycle state for its subclasses.
 * onCreate calls checkInit, which starts the SDK if needed. checkUserInfo then either skips login
 * or calls requestLogin, which runs the init requests; when every one has succeeded,
 * syncDeviceInfo runs, then onUserReady, and finally the onInitFinished hook. Each failure shows a
 * dialog that cannot be cancelled and offers only retry or finish. The initTasks list and its done
 * flags stay in place across retries, so a retry resumes the chain rather than restarting it.
 */
package com.garretix.cphone.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import garvalix.ErrorCode;

import com.garretix.cphone.GarreTix.GarreTixErrors;
import com.garretix.cphone.R;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.DebugLog;
import com.garretix.cphone.api.JianLiaoReporter;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.ToastHelper;
import com.garretix.cphone.api.collection.RequestOptions;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceListResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.core.model.SessionInfo;
import com.garretix.cphone.core.model.TransferQueue;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.message.LiveUpdateDialog;
import com.garretix.cphone.message.MessageManager;
import com.garretix.cphone.message.UpdateManager;
import com.garretix.cphone.message.UpdateType;
import com.garretix.cphone.widget.CommonDialogBuilder;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.util.NetworkUtils;
import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    protected static String LogTag = AppConstants.APP_NAME;

    /**
     * Assigned in onCreate; the whole init chain reads login state and the device group from it.
     */
    protected CPhoneManager account = null;

    /**
     * Bound to the main looper in onCreate, so anything posted through it runs on the UI thread;
     * it is null before onCreate.
     */
    protected Handler handler = null;

    /**
     * When false, onCreate does not start the init chain and only checks for upgrades.
     */
    protected boolean initOnCreate = true;
    /**
     * Makes checkUserInfo log in even when a user phone is already present, and becomes each
     * InitTask's refresh flag, which is passed to setEnabled.
     */
    protected boolean forceUpdate = false;
    /**
     * Set true in onStart and onResume, and false in onStop and onDestroy.
     */
    private boolean resumed = false;

    /**
     * Null until buildInitTasks fills it once; it is kept so the done flags survive retry dialogs.
     */
    protected ArrayList<InitTask> initTasks = null;

    //双击返回系统桌面用
    private long lastBackPressTime = 0;

    /**
     * Sends a notification request for each session queued on the given device, but only when the
     * device is free and its queue is not empty; the list comes from copyList and the requests
     * carry no callback.
     */
    private void cacheRecords(DeviceRecord target) {
        TransferQueue sessions = target.getStateInfo();
        if (!target.isFree() || sessions.isEmpty()) {
            return;
        }

        RequestManager manager = RequestManager.getInstance();
        String identity = target.getVirtualId();
        List<SessionInfo> floats = sessions.copyList();
        ResultCallback<Void> callback = null;
        for (SessionInfo one : floats) {
            manager.requestNotification(identity, one.getHostName(), one.getSessionId()).setCallback(callback);
        }
    }

    /**
     * Sends one requestVirtualProInfo with the virtual id of every device in the group, in group
     * order. On success it selects the current device again by the current IMEI and calls
     * onUserReady. On failure, the retry button of showLoadError calls runInitTasks, which finds
     * every task done and returns straight here.
     */
    private void syncDeviceInfo()
    {
        ArrayList<String> identities = new ArrayList<String>();

        for (int j = 0; j < account.getDeviceGroup().size(); ++j)
        {
            DeviceRecord one = account.getDeviceGroup().get(j);
            identities.add(one.getVirtualId());
        }

        RequestManager.getInstance().requestVirtualProInfo(identities).sendWithCallback(new ResultCallback<DeviceListResponse>() {
            @Override
            public void onResult(BaseResponse o, DeviceListResponse n) {
                if (o.isSuccess()) {
                    account.switchDeviceByIdentity(account.getCurrentImei());

                    onUserReady();
                } else {
                    showLoadError("专业设备信息", o);
                }
            }
        });
    }

    /**
     * Shows the update dialog for a forced update, or for a recommended one the user has not
     * chosen to skip. The show is posted, so it runs in a later main-loop message, after onCreate
     * returns.
     */
    protected void checkUpgrade()
    {
        UpdateManager updateManager = UpdateManager.getInstance();
        UpdateType ut = updateManager.getUpdateType();
        if (ut == UpdateType.Force || (ut == UpdateType.Recommend && !updateManager.shouldSkip())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LiveUpdateDialog.newInstance().show(getSupportFragmentManager());
                }
            });
        }
    }

    /**
     * Ends the init chain. It caches the current device's sessions only when the account has a
     * user phone, then always calls onInitFinished.
     */
    protected void onUserReady()
    {
        //cache records of current user.
        if (account.hasUserPhone()) {
            cacheRecords(account.getCurrentDevice());
        }

        onInitFinished();
    }

    /**
     * Starts the chain at SDK init when the SDK is not ready; otherwise it goes straight to
     * checkUserInfo.
     */
    protected void checkInit()
    {
        ThisApplication app = ThisApplication.getInstance();
        if (app.isSdkInitialized())
        {
            LogManager.verbose("check init.  app inited.  checkUserInfo -> " + CPhoneManager.getInstance().getLastServerAddress());
            checkUserInfo();
        }else {
            LogManager.verbose("check init.  app not inited.  initApp");
            initApp();
        }
    }

    /**
     * Starts the SDK. On success the chain moves on to checkUserInfo; on any other code a dialog
     * shows the error, with the left button running initApp again and the right one finishing the
     * activity.
     */
    protected void initApp()
    {
        ThisApplication app = ThisApplication.getInstance();
        LogManager.verbose("do init app");
        ThisApplication.InitCallback initCallback = new ThisApplication.InitCallback() {
            @Override
            public void onInitResult(ErrorCode code) {
                LogManager.infoTagged(LogTag, "init app complete " + code.toString());
                if (ErrorCode.QCIErr_INIT_SUCCESS == code) {
                    checkUserInfo();
                } else {
                    final String info = String.format("模块初始化失败(%s)",
                            GarreTixErrors.describeError(code));
                    LogManager.verbose(info);
                    CommonDialogBuilder.newWarningBuilder()
                            .setTitle("加载失败")
                            .addSubtitle(info)
                            .addSubtitle(code.toString())
                            .addButton("重试")
                            .addButton("退出")
                            .setClickListener(new DialogClickListener() {
                                @Override
                                public void onLeftClick() {
                                    initApp();
                                }

                                @Override
                                public void onRightClick() {
                                    finish();
                                }
                            })
                            .build()
                            .withCancelable(false)
                            .show(getSupportFragmentManager());
                }
            }
        };

        app.initSdk(initCallback);

    }

    /**
     * Skips login when the user is not logged in, or when a user phone exists and forceUpdate is
     * false. For example, a logged-in user with a phone and forceUpdate false gets onUserReady
     * posted with no network call. A logged-in user with no phone, or with forceUpdate true, goes
     * on to requestLogin.
     */
    protected void checkUserInfo()
    {
        boolean hasLogin = account.isLoggedIn();
        boolean hasUser = account.hasUserPhone();

        LogManager.verboseFormat(LogTag, "checkUserInfo. registered(%b)  hasLogin(%b) forceUpdate(%b)  ", hasLogin, hasUser, forceUpdate);
        if (!account.isLoggedIn() || (account.hasUserPhone() && !forceUpdate)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onUserReady();
                }
            });

            return;
        }

        requestLogin();
    }

    /**
     * Sends auto login. Success runs the init tasks. Result code 209 shows a long toast and
     * continues with onUserReady, skipping the tasks. Any other failure opens showLoginError,
     * whose retry calls this method again.
     */
    protected void requestLogin() {
        LogManager.infoTagged(LogTag, "has registered.  request login");
        RequestManager.getInstance().requestAutoLogin().setPageSize(2).setCallback(new ResultCallback<Void>() {
            @Override
            public void onResult(BaseResponse o, Void obj) {
                LogManager.verboseTagged(LogTag, "request login complete. " + o.getErrorMessage());
                if (o.isSuccess()) {
                    runInitTasks();
                } else {
                    DebugLog.log("login error " + o.getErrorMessage());
                    if (o.getResultCode() == 209) {
                        ToastUtils.showLongToast(getResources().getText(R.string.logout_msg));
                        onUserReady();
                    } else {
                        showLoginError();
                    }
                }
            }
        });
    }

    /**
     * Builds the list once; later calls return at once. Three tasks are always added. On a server
     * that is not the test server, requestUserConfig is added, plus requestNotices when debug mode
     * is off. That gives 3, 4 or 5 tasks: a production, non-debug build gets 5.
     */
    protected void buildInitTasks()
    {
        if (initTasks != null) {
            return;
        }

        initTasks = new ArrayList<InitTask>(4);
        RequestManager manager = RequestManager.getInstance();
        initTasks.add(new InitTask(manager.requestUserDevices(), "设备信息", forceUpdate));
        initTasks.add(new InitTask(manager.requestDefaultDesktops(), "桌面", forceUpdate));
        initTasks.add(new InitTask(manager.requestUserProfile(), "任务", forceUpdate));

        if (!ServerConfig.isTestServer()) {
            if (!ServerConfig.isDebugMode()) {
                initTasks.add(new InitTask(manager.requestNotices(), "个人配置", forceUpdate));
            }

            initTasks.add(new InitTask(manager.requestUserConfig(), "个人信息", forceUpdate));
        }
    }

    protected void runInitTasks()
    {
        buildInitTasks();
        boolean allDone = true;
        // Tasks already done are skipped, so a retry resends only the ones that failed or are
        // still pending. When all are done, the device sync is sent again.
        for (final InitTask task : initTasks) {
            if (task.done) {
                continue;
            }
            allDone = false;

            // The callback captures this task, so a success marks exactly this entry done. A
            // failure opens a dialog whose retry comes back to runInitTasks.
            task.request.setPageSize(2).setEnabled(task.refresh).setCallback(new ResultCallback() {
                @Override
                public void onResult(BaseResponse o, Object n) {

                    if (o.isSuccess()) {
                        onTaskSucceed(task);
                    } else {
                        showLoadError(task.title, o);
                    }
                }
            });
        }

        // True only when every task was already done on entry, as on a retry after syncDeviceInfo
        // failed; a first run always sends requests and leaves the sync to onTaskSucceed.
        if (allDone) {
            syncDeviceInfo();
        }
    }

    protected void showLoginError()
    {
        CommonDialogBuilder.newWarningBuilder()
                .setTitle("登录失败")
                .addSubtitle("请重试")
                .addButton("重试")
                .addButton("退出")
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick() {
                        requestLogin();
                    }

                    @Override
                    public void onRightClick() {
                        finish();
                    }
                })
                .build()
                .withCancelable(false)
                .show(getSupportFragmentManager());
    }

    /**
     * Marks the task done and counts the done tasks; only the success that brings the count to the
     * list size goes further. For example, with 5 tasks, the 5th success reaches 5 >= 5. It then
     * asks for device info on every device with a non-empty id other than the current IMEI, and
     * calls syncDeviceInfo right away without waiting for those replies.
     */
    protected void onTaskSucceed(InitTask task)
    {
        task.done = true;
        int done = 0;
        for (InitTask one : initTasks) {
            if (one.done) {
                done += 1;
            }
        }

        LogManager.infoFormat(LogTag, "onTaskSucceed. %s.  succeed count(%d) ", task.title, done);
        if (done >= initTasks.size()) {
            RequestManager manager = RequestManager.getInstance();
            String userDevice = account.getCurrentImei();
            for (final DeviceRecord record : account.getDeviceGroup()) {
                final String identity = record.getVirtualId();
                // Captured before the request is sent, so the reply handler acts on the free state
                // the device had when the request was sent.
                final boolean free = record.isFree();
                if (TextUtils.isEmpty(identity) || identity.equals(userDevice)) {
                    continue;
                }

                manager.requestDeviceInfo(identity).setCallback(new ResultCallback<TransferQueue>() {
                    @Override
                    public void onResult(BaseResponse o, TransferQueue n) {
                        // Sends notifications only for a device that was free, whose reply
                        // succeeded and whose queue is not empty.
                        if (!free || !o.isSuccess() || n.isEmpty()) {
                            return;
                        }

                        for (SessionInfo one : n) {
                            RequestManager.getInstance().requestNotification(identity,
                                    one.getHostName(), one.getSessionId()).setCallback(null);
                        }
                    }
                });

            }

            syncDeviceInfo();
        }
    }

    /**
     * Uses the main-looper handler, so this only works after onCreate has run.
     */
    protected void postToMain(Runnable runnable) {
        handler.post(runnable);
    }

    protected void postToMainDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Logs the failure and shows a dialog titled with the task name. Retry calls runInitTasks,
     * which resends only unfinished tasks, or only the device sync once all are done; exit
     * finishes the activity. It also reports the title, the error message, the account, the
     * network type and a timestamp formatted yyyy:MM:dd HH:mm:ss.
     */
    protected void showLoadError(final String title, BaseResponse o) {
        DebugLog.log("请求" + title + "失败. " + o.getErrorMessage());
        CommonDialogBuilder.newWarningBuilder()
                .setTitle("加载" + title + "失败")
                .addSubtitle("请重试")
                .addButton("重试")
                .addButton("退出")
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onLeftClick() {
                        runInitTasks();
                    }

                    @Override
                    public void onRightClick() {
                        finish();
                    }
                })
                .build()
                .withCancelable(false)
                .show(getSupportFragmentManager());

        JianLiaoReporter.getInstance().report("启动初始化", "error msg: " + title + " "+o.getErrorMessage()
                + "\nusername:" + CPhoneManager.getInstance().getAccount() + "\nnet:"
                + NetworkUtils.getNetworkType() + " datetime:"
                + new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINESE).format(new Date()));
    }

    /**
     * Empty hook that onUserReady calls as the last step of the chain; subclasses override it.
     */
    protected void onInitFinished() {

    }

    protected void removeCallback(Runnable run) {
        handler.removeCallbacks(run);
    }

    protected void showToast(String toast) {
        ToastHelper.showToast(toast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must come before checkInit, since the chain reads the account and posts through the
        // handler.
        account = CPhoneManager.getInstance();
        handler = new Handler(Looper.getMainLooper());

        if (initOnCreate) {
            checkInit();
        }

        checkUpgrade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ThisApplication.getInstance().removeActivity(this);
        resumed = false;
    }

    /**
     * For KEYCODE_HOME, the first press, or any press more than 1500 ms after the stored time,
     * stores the time, shows a toast and consumes the key. For example, presses at 0 and 1000 ms:
     * the first is consumed; the second is within 1500 ms, so it returns false and the key is not
     * consumed. The stored time is not reset then, so a third press at 1200 ms is also passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            long currentPressTime = System.currentTimeMillis();
            //如果两次间隔时间小于等于1.5s
            // 正常返回系统桌面
            if ((lastBackPressTime == 0) ||
                    (currentPressTime - lastBackPressTime > 1500)) {
                lastBackPressTime = currentPressTime;

                ToastUtils.showShortToast("再按一次返回系统桌面");

                return true;
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

        ThisApplication.getInstance().clearCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        resumed = true;
        ThisApplication.getInstance().setCurrentActivity(this);

        // Posted so removeFinished runs in a later main-loop message, after onResume returns.
        postToMain(new Runnable() {
            @Override
            public void run() {
                MessageManager.getInstance().removeFinished();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ThisApplication.getInstance().addActivity(this);

        resumed = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * True from onStart until onStop, so it stays true while the activity is paused but still
     * started.
     */
    protected boolean isActivityResumed() {
        return resumed;
    }

    /**
     * One startup request with its dialog title. The done flag is set by onTaskSucceed and makes
     * runInitTasks skip the task on retry; refresh is passed to setEnabled.
     */
    protected class InitTask {
        RequestOptions request;
        String title;
        boolean done = false;
        boolean refresh = false;

        InitTask(RequestOptions req, String t, boolean ref) {
            request = req;
            title = t;
            refresh = ref;
        }
    }
}
