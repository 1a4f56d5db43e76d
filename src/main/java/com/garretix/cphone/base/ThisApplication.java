/*
 * Application subclass that holds the process-wide instance, sets up crash reporting, logging,
 * customer service, updates and analytics in onCreate, and drives the asynchronous GarreTix SDK
 * start-up. initSdk races the SDK's init result against a 6000 ms timeout on the main-thread
 * Handler, and the caller is told by whichever runs first. On success the client id is stored,
 * JPush starts with it as alias, and the login info is passed to CPhoneManager. It also tracks the
 * current BaseActivity and a list of activities, and resolves the channel name used for JPush
 * tags, the update URL and analytics. mainHandler and garreTixWrapper are created in onCreate, so
 * initSdk, uninitSdk and the JPush retry depend on onCreate having run.
 */
package com.garretix.cphone.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import garvalix.ErrorCode;
import garvalix.InitListener;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meiqia.meiqiasdk.g.g;
import com.garretix.corassist.base.EventDef;
import com.garretix.corassist.base.GarreTixWrapper;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.StoragePaths;
import com.garretix.cphone.api.ToastHelper;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.upload.LogUploader;
import com.garretix.cphone.message.UpdateManager;
import com.garretix.util.ApkInstaller;
import com.garretix.util.AppContext;
import com.garretix.util.FileUtils;
import com.garretix.sak.DeviceUtil;
import com.garretix.sak.IOUtil;
import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ThisApplication extends Application
{
    private static final String LOG_TAG = AppConstants.APP_NAME;
    /**
     * Set in onCreate; true only when the AppType meta-data equals "pro".
     */
    private boolean isPro = false;
    public interface InitCallback
    {
        void onInitResult(ErrorCode result);
    }
    /**
     * Assigned in the constructor, so getInstance returns this object as soon as the framework has
     * constructed it.
     */
    private static ThisApplication instance = null;

    public static ThisApplication getInstance()
    {
        return instance;
    }

    /**
     * Timeout task of the latest initSdk call; removed and nulled once the SDK result is handled
     * on the main thread.
     */
    Runnable initTimeoutTask = null;

    /**
     * Counts every setJpushAlias call and is never reset. Across the process there are therefore
     * at most ten alias attempts, the first call included.
     */
    private int aliasRetryCount = 0;
    private String clientId = "";
    private Handler mainHandler = null;
    private CPhoneManager dataManager = null;
    private boolean sdkInitialized = false;
    private String channelName = null;
    private String versionName;
    private GarreTixWrapper garreTixWrapper = null;
    private BaseActivity currentActivity = null;
    private ArrayList<BaseActivity> activities;

    /**
     * Runs before attachBaseContext and onCreate. CPhoneManager is constructed here, but its
     * init(this) call happens only in initSdk.
     */
    public ThisApplication()
    {
        activities = new ArrayList<>();
        instance = this;
        // 用于获取context
        AppContext.init(this, false);
        dataManager = new CPhoneManager();
    }

    private void initJPush(final String clientId)
    {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        setJpushAlias(clientId);
    }

    private void setJpushAlias(final String clientId)
    {
        LogManager.info("setJpushAlias : " + clientId);
        Set<String> tagSet = new HashSet<>();
        String channelName = getChannelName();
        tagSet.add(channelName);
        aliasRetryCount++;
        // The channel name is the only tag and the SDK client id is the alias.
        JPushInterface.setAliasAndTags(this, clientId, tagSet, new TagAliasCallback()
        {
            @Override
            public void gotResult(int responseCode, String s, Set<String> set)
            {
                // Only response code 6002 schedules a retry, 30 seconds later on the main thread;
                // any other code ends the attempt.
                if (responseCode == 6002)
                {
                    mainHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (aliasRetryCount < 10)
                                setJpushAlias(clientId);
                        }
                    }, 30000);
                }
            }
        });
    }

    /**
     * Shows the event title as a toast through ToastHelper; nothing else is recorded.
     */
    private void logEvent(String title)
    {
        ToastHelper.showToast(title);
    }

    public void setCurrentActivity(BaseActivity activity)
    {
        currentActivity = activity;
    }

    /**
     * When the SDK is already up, the callback is still delivered later through the main handler,
     * and on that path it is called without a null check, so it must be non-null. On the first
     * path a null callback is allowed.
     */
    public void initSdk(final InitCallback callback)
    {
        if (sdkInitialized)
        {
            LogManager.infoTagged(LOG_TAG, "ClientId ------=>" + clientId);
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // 已初始化
                    callback.onInitResult(ErrorCode.QCIErr_INIT_SUCCESS);
                }
            });
            return;
        }
        LogManager.info("initialize data manager");
        dataManager.init(this);
        LogManager.info("call init garretix sdk");
        // 配置SDK
        garreTixWrapper.setDebug(ServerConfig.isDebugMode());
        // Start time for the usedTime value logged when the SDK answers.
        final long currentTimeMillis = System.currentTimeMillis();
        logEvent("Request_InitSdk");
        // 延迟超时处理
        final boolean[] timedOut = {false};
        // Runs after 6000 ms unless the result handler removes it first; the caller then gets
        // QCIErr_TIMEOUT and a toast.
        initTimeoutTask = new Runnable()
        {
            @Override
            public void run()
            {
                if (!sdkInitialized)
                {
                    timedOut[0] = true;
                    ToastUtils.showLongToast("初始化超时");
                    if (callback != null)
                        callback.onInitResult(ErrorCode.QCIErr_TIMEOUT);
                }
            }
        };
        mainHandler.postDelayed(initTimeoutTask, 6000L);
        // 初始化SDK
        garreTixWrapper.init("GARRETIX", this, new InitListener()
        {
            @Override
            public void initResult(ErrorCode result, final String clientId, final String loginInfo)
            {
                long usedTime = System.currentTimeMillis() - currentTimeMillis;
                LogManager.infoFormat(LOG_TAG, "qi cloud sdk init complete. result(%s)  usedTime(%d) clientId(%s)", result.toString(), usedTime, String.valueOf(clientId));
                // All state changes and the user callback are posted to the main thread, the same
                // thread the timeout task runs on, so the two cannot interleave.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (initTimeoutTask != null)
                        {
                            mainHandler.removeCallbacks(initTimeoutTask);
                            initTimeoutTask = null;
                        }

                        if (result == ErrorCode.QCIErr_INIT_SUCCESS)
                        {
                            // ThisApplication.this is needed because the clientId parameter
                            // shadows the field.
                            ThisApplication.this.clientId = clientId;
                            LogManager.infoTagged(LOG_TAG, "ClientId ------=>" + ThisApplication.this.clientId);
                            // aboslutely successful!!!
                            initJPush(clientId);
                            dataManager.saveLoginInfo(clientId, loginInfo);
                            // Set last, after JPush and login info, so later initSdk calls take
                            // the short path at the top.
                            sdkInitialized = true;
                        }
                        else
                        {
                            // On failure sdkInitialized stays false, so the next initSdk call
                            // repeats the full start-up. A register-server error logs one extra
                            // event before the general failure event.
                            if (result == ErrorCode.QCIErr_REGISTER_SERVER_ERROR)
                            {
                                logEvent("Request_InitSdkRegisterError");
                            }
                            logEvent("Request_InitSdkFail");
                            if (ServerConfig.isDebugMode())
                                ToastUtils.showLongToast("当前连接内网服务器,请确认是否连接正确的路由器");
                        }
                        Log.i(LOG_TAG, "garretix init_http " + result.toString());
                        // After a timeout the caller is not called again, but a late success above
                        // still sets the client id and sdkInitialized.
                        if (callback != null && !timedOut[0])
                            callback.onInitResult(result);
                    }
                });
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex must be installed before classes from secondary dex files load, so it runs
        // here, ahead of onCreate; Beta.installTinker follows it.
        MultiDex.install(base);
        Beta.installTinker();
    }

    public void clearCurrentActivity(BaseActivity activity)
    {
        // Clears only when the given activity is still the current one, so a late call from a
        // replaced activity leaves its successor in place.
        if(currentActivity == activity)
            currentActivity = null;
    }

    public boolean isPro()
    {
        return isPro;
    }
    public String getAppKey()
    {
        return isPro() ? "YOUR_PRO_APP_KEY" : "YOUR_APP_KEY";
    }

    public void addActivity(BaseActivity activity)
    {
        activities.add(activity);
    }

    /**
     * Tears down the wrapper and CPhoneManager state and clears the flag, so the next initSdk runs
     * the full path. clientId keeps its old value.
     */
    public void uninitSdk()
    {
        garreTixWrapper.uninit();
        dataManager.resetState();
        sdkInitialized = false;
    }

    public void removeActivity(BaseActivity activity)
    {
        activities.remove(activity);
    }

    public String getVersionName()
    {
        if (versionName == null)
        {
            // Built once and cached; the format gives "2.19.141".
            versionName = String.format("%s.%d", "2.19", 141);
        }
        return versionName;
    }

    public boolean isSdkInitialized()
    {
        return sdkInitialized;
    }

    /**
     * Lookup order: cached field, stored preference, then the "channel.config" asset, and finally
     * "garretix". Only a value read from the asset is written to preferences. The fallback is
     * cached only for this process.
     */
    public String getChannelName()
    {
        if (TextUtils.isEmpty(channelName))
        {
            channelName = AppPrefs.getInstance().getChannel();
            if (TextUtils.isEmpty(channelName))
            {
                // 用户首次启动,
                String content = IOUtil.readAssetFileString("channel.config");
                Gson gson = new Gson();
                // Gson returns null for null or empty content, and channelName stays null when the
                // JSON lacks "ChannelName"; both cases fall back below.
                ChannelConfig config = gson.fromJson(content, ChannelConfig.class);
                if(config != null)
                    channelName = config.channelName;
                if(TextUtils.isEmpty(channelName))
                    channelName = "garretix";
                else
                    AppPrefs.getInstance().setChannel(channelName);
            }
            LogManager.infoTagged(AppConstants.APP_NAME, "channel name ->" + channelName);
        }
        return channelName;
    }

    public BaseActivity getCurrentActivity()
    {
        return currentActivity;
    }

    public void clearActivities()
    {
        activities.clear();
    }

    public Iterable<BaseActivity> getActivities()
    {
        // Returns the list itself, not a copy, so adding or removing activities during iteration
        // affects the caller.
        return activities;
    }
    public GarreTixWrapper getGarreTix()
    {
        return garreTixWrapper;
    }

    public String getClientId()
    {
        return this.clientId;
    }


    @Override
    public void onCreate()
    {
        // Order matters here: isPro before the wrapper, StoragePaths before the log directory and
        // updates, and the channel name before the update URL, registration and analytics.
        super.onCreate();
        try
        {
            // A missing AppType entry yields "", so isPro stays false.
            isPro = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("AppType", "").equals("pro");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Created here, after isPro is known, so getAppKey() returns the right key.
        garreTixWrapper = new GarreTixWrapper(getAppKey());
        // Test servers use their own crash-report app id; the rest of the setup is the same.
        if (ServerConfig.isTestServer())
        {
            Bugly.init(this, "YOUR_BUGLY_TEST_APP_ID", false);
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_TEST_APP_ID", false);
        }
        else
        {
            Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
        CrashReport.setIsDevelopmentDevice(this, false);
        // Crashes are tagged with the user alias only when a user phone is stored.
        if (dataManager.hasUserPhone())
        {
            CrashReport.setUserId(dataManager.getUserAlias());
        }
        mainHandler = new Handler(Looper.getMainLooper());
        StoragePaths.init();
        // The log directory lies under the cache directory, so StoragePaths.init must run first.
        String logDirectory = StoragePaths.getCacheDir() + "/log";
        FileUtils.createDir(logDirectory);
        LogManager.setLogDirectory(logDirectory);
        LogManager.init(this, 3, LogUploader.getInstance());
        LogManager.setTag(AppConstants.APP_NAME);
        LogManager.setLevel(2);
        g.a = false;
        g.a(this, ServerConfig.isTestServer() ? "YOUR_MEIQIA_TEST_APP_KEY" : "YOUR_MEIQIA_APP_KEY", new com.meiqia.core.c.l()
        {
            @Override
            public void a(String s)
            {
            }

            @Override
            public void a(int code, String message)
            {
            }
        });
        ToastHelper.setContext(this);

        // 应用更新
        UpdateManager.getInstance().init(this, StoragePaths.getCacheDir());
        // IMEI, user alias, channel and version are read once here, and the update URL keeps those
        // values for the life of the process.
        String deviceId = DeviceUtil.getImei();
        String channelName = getChannelName();
        String url = ApiUrls.getAppConfigUrl(deviceId, dataManager.getUserAlias(), channelName, getVersionName());
        UpdateManager.getInstance().setUpdateUrl(url);
        String apkSignature = ApkInstaller.getApkSignature("com.garretix.cphone");
        // Channel, version and the package's APK signature are saved together as registration
        // info.
        dataManager.saveRegisterInfo(channelName, getVersionName(), apkSignature);

        // 注册数据统计类
        MobclickAgent.UMAnalyticsConfig config;
        if (ServerConfig.isTestServer())
        {
            config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_TEST_APP_KEY", channelName, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }
        else
        {
            config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", channelName, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }
        config.channelId = channelName;
        // With catchUncaughtExceptions set, analytics also records uncaught exceptions, alongside
        // the crash reporter set up above.
        config.catchUncaughtExceptions = true;
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.setDebugMode(true);

    }


    public void onEventMainThread(EventDef.CloudMsgEvent event)
    {
        // The current activity may be null when none has been set or it has been cleared, and
        // execute receives that null as is.
        BaseActivity activity = currentActivity;
        event.cloudMsg.execute(activity);
    }

    /**
     * Shape of the channel.config asset, for example {"ChannelName": "garretix"}.
     */
    private static class ChannelConfig
    {
        @SerializedName("ChannelName")
        public String channelName;
    }
}
