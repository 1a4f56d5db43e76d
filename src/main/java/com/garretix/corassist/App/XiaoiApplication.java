/*
 * Keeps, as one process-wide instance, the signed-in user's credentials, a single assist record
 * and its box list, and mirrors them from the server through AppRequester calls. Each request
 * method updates local state in its completion callback, then forwards the same result to the
 * caller's optional callback. Changes to the assist record drive three side effects: EventBus
 * posts, a wake-up alarm at the next scheduled update, and an ongoing notification. Push messages
 * arrive as JSON and are turned into typed events. UpdateUserInfo and UpdateVirutalId must run
 * before Intialize and the requests, because those read the stored ids and token.
 */
package com.garretix.corassist.App;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import garvalix.ErrorCode;
import garvalix.InitListener;

import com.analytics.report.ErrorReporter;
import com.google.gson.Gson;
import com.garretix.corassist.Activity.BaseActivity;
import com.garretix.corassist.Activity.MainActivity;
import com.garretix.corassist.R;
import com.garretix.corassist.Utils.CommonUtil;
import com.garretix.sak.IdManager;
import com.garretix.sak.NetUtil;
import com.garretix.sak.IOUtil;
import com.garretix.corassist.Utils.klog.KLog;
import com.garretix.corassist.base.AppConfig;
import com.garretix.corassist.base.DataDef;
import com.garretix.corassist.base.EventDef;
import com.garretix.corassist.base.PackInfo;
import com.garretix.corassist.base.GarreTixWrapper;
import com.garretix.corassist.base.SettingStorage;
import com.garretix.corassist.pb.Clashroyale;
import com.garretix.sak.DeviceUtil;
import com.garretix.util.DateUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class XiaoiApplication {

    /**
     * Values kept in mNetworkStatus; Intialize resets the status to normal on every call.
     */
    public static final int NETWORK_STATUS_NORMAL = 0;
    public static final int NETWORK_STATUS_UNNORMAL = 1;

    public static final String NEWORK_STATUS = "NETWORK_STATUS";
    public int mNetworkStatus = NETWORK_STATUS_NORMAL;


    /**
     * Filled on the first getInstance() call and reused after that.
     */
    private static XiaoiApplication xiaoiApplication;
    private String m_deviceId;
    private String m_strSections;
    /**
     * Set to true only by a successful SDK init result; it gates whether Intialize runs the init
     * again.
     */
    private boolean m_bSdkInited = false;
    /**
     * Set to true by any init result, whether it succeeded or failed.
     */
    private boolean m_bInitComplete = false;
    /**
     * Posts init results back to the caller; it is bound to the thread that ran onCreate, or to
     * the main looper when Intialize finds it unset.
     */
    private Handler m_handler = null;
    private EventBus m_eventBus;
    /**
     * One minute in milliseconds: the shortest lead time for the alarm, and the window in which
     * the notification reports that an update is in progress.
     */
    static final private long MinuteMilliSeconds = 60000;
    private GarreTixWrapper m_qc;
    private String m_token;
    private String m_uid;
    private String m_phone;
    private String m_virtualId;
    private String m_pushClientId;
    /**
     * The only assist record; it is changed in place by Update, Clear and the request callbacks
     * and is never reassigned.
     */
    private MyAssistInfo m_assistInfo = new MyAssistInfo();
    private boolean m_bAssistInfoReady = false;
    /**
     * Returned directly by GetBoxList(), so callers see later changes; it is emptied on freeze and
     * on clear.
     */
    private ArrayList<DataDef.MyBoxInfo> m_listBoxInfo = new ArrayList<>();
    private boolean m_boxInfoReady = false;
    /**
     * Id of the box whose slot matched the server's unlock index; -1 means no such box.
     */
    private int m_lastActiveId = -1;
    /**
     * Ready time in milliseconds of that unlocking box; -1 when there is none.
     */
    private long m_unlockingBoxReadyTime = -1;
    private NotificationManager m_notificationManager = null;
    /**
     * The same id is used to post, re-post and cancel, so all three act on one notification.
     */
    private final int m_nNotificationId = 4928;
    /**
     * Non-null while the notification is posted; DoUpdateNotification edits its content view and
     * posts it again.
     */
    private Notification m_notification = null;
    /**
     * Null until the first successful package list request; GetCrPackCount treats null as zero.
     */
    public ArrayList<PackInfo> m_crPackInfoList;
    private DataDef.CloudInfo m_cloudInfo = null;
    private BaseActivity m_currentActivity = null;
    private long m_alarmTime = 0 ;
    /**
     * Kept so that CancelAlarm can cancel the exact PendingIntent that SetAlarm registered.
     */
    private PendingIntent m_alarmSender = null;

    /**
     * The SDK wrapper is built from the configured app key, and the event bus logs events that
     * have no subscriber and exceptions thrown by subscribers.
     */
    public XiaoiApplication() {
        m_qc = newQc();
        m_eventBus = EventBus.builder().logNoSubscriberMessages(true).
                logSubscriberExceptions(true).build();
    }

    public GarreTixWrapper newQc() {
        return new GarreTixWrapper(getAppKey());
    }


    /**
     * Local copy of one server assist entry; its two times are held in milliseconds.
     */
    private static class MyAssistInfo {
        public String assistId;
        public String packageName;
        public Clashroyale.AssistStatus status;
        public Clashroyale.LoginStatus loginStatus;
        public long nextUpdateTime;
        public long preUpdateTime;

        /**
         * Calls Clear so that a new record starts closed, not logged in, with empty ids and zero
         * times.
         */
        public MyAssistInfo() {
            Clear();
        }

        public void Clear() {
            assistId = "";
            packageName = "";
            status = Clashroyale.AssistStatus.S_CLOSED;
            loginStatus = Clashroyale.LoginStatus.S_UNINIT;
            nextUpdateTime = 0;
            preUpdateTime = 0;
        }

        /**
         * An empty assist id is the marker for "no assist created"; Clear and CreateAssist rely on
         * it.
         */
        public boolean IsValid() {
            return !TextUtils.isEmpty(assistId);
        }

        /**
         * Switches only between active and frozen; the closed and auto-frozen states are set only
         * by Update or Clear.
         */
        public void SetActive(boolean bActive) {
            status = bActive ? Clashroyale.AssistStatus.S_ACTIVE
                    : Clashroyale.AssistStatus.S_FREEZED;
        }

        public boolean IsActive() {
            return status == Clashroyale.AssistStatus.S_ACTIVE;
        }

        public boolean IsFreeze() {
            return status == Clashroyale.AssistStatus.S_FREEZED;
        }

        public boolean IsAutoFreeze() {
            return status == Clashroyale.AssistStatus.S_AUTO_FREEZED;
        }

        public boolean HasLogin() {
            return loginStatus == Clashroyale.LoginStatus.S_SUCC;
        }

        /**
         * Server schedule times are scaled by 1000, so a value of 1500 becomes 1,500,000 ms to
         * match System.currentTimeMillis().
         */
        public void Update(Clashroyale.AssistInfo assistInfo) {
            status = assistInfo.getStatus();
            assistId = assistInfo.getAssistId();
            packageName = assistInfo.getPackName();
            loginStatus = assistInfo.getLoginStatus();
            nextUpdateTime = assistInfo.getNextScheduleTime() * 1000L;
            preUpdateTime = assistInfo.getPrevScheduleTime() * 1000L;
        }
    }

    public String getToken() {
        return m_token;
    }

    public String getUid() {
        return m_uid;
    }

    public String getVirtualId() {
        return m_virtualId;
    }

    public void RequestDeviceUserId(Context pContext) {
    }

    public interface AppInitCallback {
        public void OnInitComplete(ErrorCode errorCode);
    }

    /**
     * Replaces null ids with empty strings so that the posted event carries non-null assist and
     * virtual ids.
     */
    private void processEvent(EventDef.EventBase data) {
        if (data.assist_id == null) {
            data.assist_id = "";
        }

        if (data.virtual_id == null) {
            data.virtual_id = "";
        }
    }

    /**
     * Parses the payload once into the base event to read its type, then parses it again into the
     * matching subclass; unknown or empty types are only logged.
     */
    public void ProcessPushMessage(String data) {
        KLog.i(DataDef.LogTag, "xiaoI processs message->" + data);
        Gson gson = new Gson();
        EventDef.EventBase evt = gson.fromJson(data, EventDef.EventBase.class);
        if (evt == null || TextUtils.isEmpty(evt.type)) {
            Log.i(DataDef.LogTag, "MessageReceiver.OnReceive unknown");
        } else if (evt.type.equals("report_login_status")) {
            // The second parse fills the subclass-only fields that the base parse dropped.
            EventDef.LoginStatusChangedEvent loginStautsEvt = gson.fromJson(data,
                    EventDef.LoginStatusChangedEvent.class);
            KLog.fi(DataDef.LogTag, "MessageReceiver.OnReceive report_login_status:(%s-%s) ",
                    loginStautsEvt.virtual_id, loginStautsEvt.assist_id);

            processEvent(loginStautsEvt);
            getEventBus().post(loginStautsEvt);
        } else if (evt.type.equals("report_box_info")) {
            EventDef.BoxInfoUpdatedEvent evtBoxInfo = gson
                    .fromJson(data, EventDef.BoxInfoUpdatedEvent.class);
            KLog.fi(DataDef.LogTag, "MessageReceiver.OnReceive report_box_info: (%s-%s)",
                    evtBoxInfo.virtual_id, evtBoxInfo.assist_id);
            // The unlock estimate is scaled by 1000, the same factor used for server times
            // elsewhere in this class; the event's other fields are left as parsed.
            if (evtBoxInfo.box_unlock != null) {
                evtBoxInfo.box_unlock.estimate_time = evtBoxInfo.box_unlock.estimate_time * 1000;
            }
            processEvent(evtBoxInfo);
            // Posted sticky, so EventBus keeps the latest box event for subscribers that register
            // later; login events are posted normally.
            getEventBus().postSticky(evtBoxInfo);

        }

    }


    public String getAppKey() {
        return AppConfig.QcAppKey;
    }


    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one.
     */
    public void onCreate(Context context) {
        //设置全局tag
        KLog.setDefaultLogTag(DataDef.LogTag);
        m_handler = new Handler();
        AppRequester.Initialize();

    }

    /**
     * Cancels the alarm only if this instance registered one, then drops the reference so that a
     * second call does nothing.
     */
    public void CancelAlarm(Context context) {
        Log.i(DataDef.LogTag, "DoCancelAlarm");
        if (m_alarmSender != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(m_alarmSender);
            m_alarmSender = null;
        }
    }

    /**
     * Any earlier alarm is cancelled first, so at most one stays registered; nothing is set unless
     * the assist is active.
     */
    public void SetAlarm(Context context) {
        CancelAlarm(context);
        if (!m_assistInfo.IsActive()) {
            return;
        }
        long now = System.currentTimeMillis();

        m_alarmTime = m_assistInfo.nextUpdateTime;

        // Keeps the alarm at least a minute away. With now = N: a next update of 0 (as after
        // CreateAssist) becomes N+60000, N+30000 becomes N+60000, and N+300000 is kept.
        if (m_alarmTime - now <= MinuteMilliSeconds) {
            m_alarmTime = now + MinuteMilliSeconds;
        }

        String strAlarmTime = CommonUtil.FormatTimestamp(m_alarmTime);
        Log.i(DataDef.LogTag, "DoSetAlarm : " + strAlarmTime);
        Intent intent = new Intent(context, AlamReceiver.class);
        intent.putExtra("time", strAlarmTime);
        // The request code comes from IdManager.newId(); extras alone do not tell PendingIntents
        // apart, only the intent and the request code do.
        m_alarmSender = PendingIntent.getBroadcast(context,
                IdManager.newId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, m_alarmTime, m_alarmSender);
    }

    /**
     * Non-forced form: the SDK init is skipped once it has succeeded.
     */
    public void Intialize(final Context pContext, AppInitCallback appInitCallback) {
        Intialize(pContext, appInitCallback, false);
    }

    public void setNetworkStatus(int netWorkStatus) {
        mNetworkStatus = netWorkStatus;
    }

    public int getNetworkStatus() {
        return mNetworkStatus;
    }

    /**
     * Runs the SDK init when forced or not yet initialised; otherwise it reports success right
     * away. The callback is posted through the handler in both cases rather than called inline.
     */
    public void Intialize(final Context pContext, final AppInitCallback appInitCallback, final boolean bForce) {
        // Goes through the singleton, not this, so the status is reset on the shared instance.
        getInstance().setNetworkStatus(NETWORK_STATUS_NORMAL);
        // Covers calls made before onCreate, binding the handler to the main thread.
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }
        if (bForce || !m_bSdkInited) {
            // Hands the stored uid and token to the requester before init, so these must already
            // be set by UpdateUserInfo.
            AppRequester.UpdateUserInfo(m_uid, m_token);
            RequestDeviceUserId(pContext);

            m_qc.init("GARRETIX", pContext, new InitListener() {
                @Override
                public void initResult(final ErrorCode qciErr, final String deviceId, final String sections) {
                    // Marked complete before the result is checked, so a failed init also counts
                    // as complete.
                    m_bInitComplete = true;
                    if (qciErr == ErrorCode.QCIErr_INIT_SUCCESS) {
                        m_bSdkInited = true;
                        Log.i(DataDef.LogTag, "DeviceID : " + deviceId);
                        XiaoiApplication.this.m_strSections = sections;
                        RequestDeviceUserId(pContext);
                    } else {
                        ErrorReporter.report(pContext, "Request_InitSdkFail");
                        // A register error is reported twice: once as the general init failure and
                        // once under its own key.
                        if (qciErr == ErrorCode.QCIErr_REGISTER_SERVER_ERROR) {
                            ErrorReporter.report(pContext, "Request_InitSdkRegisteError");
                        }
                    }
                    // The init result is forwarded on the handler's thread whatever the error
                    // code.
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            appInitCallback.OnInitComplete(qciErr);
                        }
                    });
                }
            });
        } else if (appInitCallback != null) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    appInitCallback.OnInitComplete(ErrorCode.QCIErr_INIT_SUCCESS);
                }
            });
        }
    }


    /**
     * Created lazily on the first call; every later call returns the same object.
     */
    public static XiaoiApplication getInstance() {
        if (xiaoiApplication == null) {
            xiaoiApplication = new XiaoiApplication();
        }
        return xiaoiApplication;
    }

    public boolean HasInit() {
        return m_bSdkInited;
    }

    public EventBus getEventBus() {
        return m_eventBus;
    }

    /**
     * Resets only the assist record; the ready flags and box data are kept, unlike
     * ClearAssistInfo.
     */
    public void ClearAssist() {
        m_assistInfo.Clear();
    }

    /**
     * Full reset back to the state of a new instance: assist record, both ready flags, box list
     * and the unlocking-box fields.
     */
    public void ClearAssistInfo() {
        m_assistInfo.Clear();
        m_bAssistInfoReady = false;
        m_listBoxInfo.clear();
        m_boxInfoReady = false;
        m_lastActiveId = -1;
        m_unlockingBoxReadyTime = -1;
    }

    public boolean IsAssistInfoReady() {
        return m_bAssistInfoReady;
    }

    public boolean IsBoxInfoReady() {
        return m_boxInfoReady;
    }

    public boolean IsAssistCreated() {
        return m_assistInfo.IsValid();
    }

    public boolean IsAssistActive() {
        return m_assistInfo.IsActive();
    }

    public boolean IsAssistFreeze() {
        return m_assistInfo.IsFreeze();
    }

    public boolean IsAssistAutoFreeze() {
        return m_assistInfo.IsAutoFreeze();
    }

    /**
     * The login status is stored locally first. On success the assist entry is fetched again with
     * no caller callback, and the notification is refreshed at once, before that fetch returns.
     */
    public void UpdateAssistLoginStatus(Context pContext, Clashroyale.LoginStatus loginStatus) {
        m_assistInfo.loginStatus = loginStatus;
        if (loginStatus == Clashroyale.LoginStatus.S_SUCC) {
            RequestAssistInfo(pContext, null);

        }
        UpdateNotification(pContext);
    }

    public boolean AssistHasLogin() {
        return m_assistInfo.HasLogin();
    }

    public boolean CreateAssist(final Context pContext, final String packageName,
                                AppRequester.RequestCallback callback) {
        return CreateAssist(pContext, packageName, null, callback);
    }

    /**
     * Sends the create request only while no assist id is held; otherwise nothing is sent and the
     * callback is never invoked. The return value is true in every case.
     */
    public boolean CreateAssist(final Context pContext, final String packageName, final byte[] icon,
                                final AppRequester.RequestCallback callback) {
        if (!m_assistInfo.IsValid()) {
            ErrorReporter.report(pContext, "Request_CreateAssist");
            // The phone, virtual id, device id and push client id come from UpdateUserInfo and
            // UpdateVirutalId.
            AppRequester.CreateAssist(m_phone, m_virtualId, m_deviceId, m_pushClientId,
                    packageName, icon, GetClientInfo(pContext), new AppRequester.RequestCallback() {
                        @Override
                        public void OnRequestComplete(int reqId, AppRequester.ResultInfo resultInfo) {
                            if (resultInfo.IsSucceed()) {
                                AppRequester.CreateAssistResultInfo info = (AppRequester.CreateAssistResultInfo) resultInfo;
                                m_assistInfo.assistId = info.strAssistId;
                                m_assistInfo.packageName = packageName;
                                // A new assist starts active and not logged in, with a next update
                                // of 0, so a later SetAlarm schedules it one minute ahead.
                                m_assistInfo.status = Clashroyale.AssistStatus.S_ACTIVE;
                                m_assistInfo.loginStatus = Clashroyale.LoginStatus.S_UNINIT;
                                m_assistInfo.nextUpdateTime = 0;

                                Log.i(DataDef.LogTag, "AssistId : " + m_assistInfo.assistId);
                            } else {
                                ErrorReporter.report(pContext, "Request_CreateAssistFail");
                            }
                            if (callback != null) {
                                callback.OnRequestComplete(reqId, resultInfo);
                            }
                        }
                    });
        }

        return true;
    }

    /**
     * Only acts while an assist id is held; with none, the callback is not called.
     */
    public boolean CloseAssist(final Context pContext, final AppRequester.RequestCallback callback) {
        if (m_assistInfo.IsValid()) {
            ErrorReporter.report(pContext, "Request_CloseAssist");
            AppRequester.CloseAssist(m_assistInfo.assistId, new AppRequester.RequestCallback() {
                @Override
                public void OnRequestComplete(int reqId, AppRequester.ResultInfo resultInfo) {
                    if (resultInfo.IsSucceed()) {
                        // The state is cleared before UpdateNotification, so that call finds no
                        // valid assist and cancels the notification.
                        ClearAssistInfo();
                        UpdateNotification(pContext);
                        // The donate card is disabled as a follow-up, and its result is discarded.
                        DisableDonateCard(new AppRequester.RequestCallback() {
                            public void OnRequestComplete(int reqId, AppRequester.ResultInfo resultInfo) {
                            }
                        });
                    } else {
                        ErrorReporter.report(pContext, "Request_CloseAssistFail");
                    }
                    if (callback != null) {
                        callback.OnRequestComplete(reqId, resultInfo);
                    }
                }
            });
        }
        return true;
    }

    public boolean DisableDonateCard(AppRequester.RequestCallback callback) {
        AppRequester.DisableDonateCard(callback);
        return true;
    }

    /**
     * Sent only when the assist is not already active, which includes the closed and frozen
     * states.
     */
    public boolean ActiveAssist(final Context pContext, final AppRequester.RequestCallback callback) {
        if (!m_assistInfo.IsActive()) {
            ErrorReporter.report(pContext, "Request_ActiveAssist");
            AppRequester.ActiveAssist(m_assistInfo.assistId,
                    new AppRequester.RequestCallback() {
                        @Override
                        public void OnRequestComplete(int reqId, AppRequester.ResultInfo resultInfo) {
                            if (resultInfo.IsSucceed()) {
                                m_assistInfo.SetActive(true);
                                UpdateNotification(pContext);
                                // Subscribers are told after the local state and the notification
                                // already show the assist as active.
                                getEventBus().post(new EventDef.AssistActiveEvent(m_assistInfo.assistId));
                            } else {
                                ErrorReporter.report(pContext, "Request_ActiveAssistFail");
                            }
                            if (callback != null) {
                                callback.OnRequestComplete(reqId, resultInfo);
                            }
                        }
                    });
        }
        return true;
    }

    public boolean RequestDonateCardsList(AppRequester.RequestCallback callback) {
        AppRequester.GetDonateCards(callback);
        return true;
    }

    public boolean SetDonateCard(String CardUUID, AppRequester.RequestCallback callback) {
        AppRequester.SetDonateCard(CardUUID, callback);
        return true;
    }

    /**
     * On success the shared package list is rebuilt in place from the server entries. The caller's
     * callback receives the result whether or not it succeeded.
     */
    public void RequestPackagelist(AppRequester.RequestCallback callback) {
        AppRequester.GetPackageList(new AppRequester.RequestCallback() {
            public void OnRequestComplete(int reqId, AppRequester.ResultInfo resultInfo) {
                if ((resultInfo.IsSucceed())
                        && ((resultInfo instanceof AppRequester.GetPackageListResultInfo))) {
                    ArrayList<Clashroyale.PackageInfo> list = ((AppRequester.GetPackageListResultInfo) resultInfo).listPackageInfo;
                    // Created on the first success and cleared on later ones, so readers keep a
                    // stable list reference.
                    if (m_crPackInfoList == null) {
                        m_crPackInfoList = new ArrayList();
                    } else {
                        m_crPackInfoList.clear();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Clashroyale.PackageInfo info = (Clashroyale.PackageInfo) list.get(i);
                        String strIcon = info.getIcon();
                        String strRemark = info.getRemark();
                        int crVerCode = info.getVerCode();
                        String packName = info.getPackName();
                        // Any non-zero recommend value counts as recommended.
                        boolean recommend = info.getRecommand() != 0;

                        PackInfo packageInfo = new PackInfo(packName, crVerCode, strIcon, strRemark,
                                recommend);

                        m_crPackInfoList.add(packageInfo);
                    }
                    // After the server entries, one extra entry with version 0 is appended,
                    // reusing the first entry's icon URL; it is added only when the server list
                    // was not empty, and GetCrPackCount includes it.
                    if (!m_crPackInfoList.isEmpty()) {
                        String iconUrl = m_crPackInfoList.get(0).iconUrl;
                        PackInfo wdjPackage = new PackInfo("com.supercell.clashroyale.wdj", 0, iconUrl, "豌豆荚", false);
                        m_crPackInfoList.add(wdjPackage);
                    }
                }
                if (callback != null) {
                    callback.OnRequestComplete(reqId, resultInfo);
                }
            }
        });
    }

    /**
     * Fetches the assist list for the virtual id and returns the id of the request the requester
     * issued; the result is applied in the callback.
     */
    public int RequestAssistInfo(final Context pContext, AppRequester.RequestCallback callback) {
        ErrorReporter.report(pContext, "Request_GetAssist");
        Log.i(DataDef.LogTag, "GetAssistList");
        return AppRequester.GetAssistList(m_virtualId, new AppRequester.RequestCallback() {
            @Override
            public void OnRequestComplete(int reqId, AppRequester.ResultInfo resultInfo) {
                if (resultInfo.IsSucceed()) {
                    if (resultInfo instanceof AppRequester.GetAssistListResultInfo) {
                        AppRequester.GetAssistListResultInfo info = (AppRequester.GetAssistListResultInfo) resultInfo;
                        ArrayList<Clashroyale.AssistInfo> assistInfoList = info.listAssistInfo;

                        Clashroyale.AssistInfo assistInfo = null;
                        // Scans from the end and stops at the first entry whose login status is
                        // not UNINIT. For [A(SUCC), B(UNINIT), C(FAIL)] it picks C; for [A(SUCC),
                        // B(UNINIT)] it picks A.
                        for (int i = assistInfoList.size() - 1; i >= 0; --i) {
                            Clashroyale.AssistInfo item = assistInfoList.get(i);
                            if (item.getLoginStatus() != Clashroyale.LoginStatus.S_UNINIT) {
                                assistInfo = item;
                                break;
                            }
                        }
                        // A match refreshes the record and reschedules the alarm. The ready flag
                        // is set only here, so a response with no match leaves it as it was.
                        if (assistInfo != null) {
                            m_assistInfo.Update(assistInfo);
                            KLog.fi(null, "RequestAssistInfo Succeed!  AssistId(%s)  ststus(%s) login status(%s)", m_assistInfo.assistId, m_assistInfo.status.toString(), m_assistInfo.loginStatus.toString());
                            KLog.fi(null, "NextUpdateTime(%d) (%s) ", m_assistInfo.nextUpdateTime, DateUtils.formatTime(m_assistInfo.nextUpdateTime));
                            SetAlarm(pContext);
                            m_bAssistInfoReady = true;
                        } else {
                            KLog.i( "no assist");
                            m_assistInfo.Clear();
                            CancelAlarm(pContext);
                        }
                        // Posted in both cases; after a clear it carries an empty assist id.
                        getEventBus().post(new EventDef.AssistInfoChangedEvent(m_assistInfo.assistId));
                        UpdateNotification(pContext);
                    }
                } else {
                    ErrorReporter.report(pContext, "Request_GetAssistFail");
                }
                if (callback != null) {
                    callback.OnRequestComplete(reqId, resultInfo);
                }
            }
        });
    }

    /**
     * Fetches boxes for the current assist id. On success it replaces the local list and the
     * unlocking-box fields, and the return value is true in every case.
     */
    public boolean GetBoxList(final Context pContext, AppRequester.RequestCallback callback) {
        ErrorReporter.report(pContext, "Request_GetBoxList");
        KLog.i(null, "App.GetBoxList");
        AppRequester.GetBoxList(m_assistInfo.assistId,
                new AppRequester.RequestCallback() {
                    @Override
                    public void OnRequestComplete(int reqId, AppRequester.ResultInfo resultInfo) {
                        if (resultInfo.IsSucceed()) {
                            // A success with a null box list still counts as ready and leaves the
                            // list empty.
                            m_boxInfoReady = true;
                            KLog.i(null, "App.GetBoxList Succeed");
                            m_listBoxInfo.clear();
                            m_lastActiveId = -1;
                            m_unlockingBoxReadyTime = -1;
                            AppRequester.BoxListResultInfo info = (AppRequester.BoxListResultInfo) resultInfo;
                            ArrayList<Clashroyale.BoxInfo> boxInfoList = info.listBoxInfo;

                            if (boxInfoList == null) {
                                KLog.i(null, "listBoxInfo == null");
                            } else {
                                KLog.i(null, "box info size: " + String.valueOf(boxInfoList.size()));

                                // 找解锁中的箱子
                                if (info.unlockIndex >= 0) {
                                    // Finds the box in the unlock slot; if several boxes share
                                    // that slot, the last one wins. An estimate of 90 becomes
                                    // 90,000 ms.
                                    for (Clashroyale.BoxInfo boxInfo : boxInfoList) {
                                        if (boxInfo.getSlot() == info.unlockIndex) {
                                            m_lastActiveId = boxInfo.getId();
                                            m_unlockingBoxReadyTime = boxInfo.getEstimateTime() * 1000L;
                                            KLog.fi(null, "unlocking box index(%d) unlock time(%d) (%s)", boxInfo.getSlot(), m_unlockingBoxReadyTime,
                                                    CommonUtil.FormatTimestamp(m_unlockingBoxReadyTime));
                                        }
                                    }
                                }
                                // Every box is copied, including the unlocking one.
                                for (Clashroyale.BoxInfo boxInfo : boxInfoList) {
                                    KLog.fi(null, "%d- type(%s)  status(%s) ", boxInfo.getSlot(), boxInfo.getType().toString(), boxInfo.getStatus().toString());
                                    DataDef.MyBoxInfo mBox = new DataDef.MyBoxInfo(boxInfo);
                                    m_listBoxInfo.add(mBox);
                                }
                            }
                        } else {
                            ErrorReporter.report(pContext, "Request_GetBoxListFail");
                        }
                        if (callback != null) {
                            callback.OnRequestComplete(reqId, resultInfo);
                        }

                    }
                });
        return true;
    }

    public List<DataDef.MyBoxInfo> GetBoxList() {
        return m_listBoxInfo;
    }

    public long GetUnlockingBoxReadyTime() {
        return m_unlockingBoxReadyTime;
    }

    /**
     * Sent whenever the state is not S_FREEZED, so an auto-frozen assist is still frozen through
     * this request.
     */
    public boolean FreezeAssist(final Context pContext, final AppRequester.RequestCallback callback) {
        if (!m_assistInfo.IsFreeze()) {
            ErrorReporter.report(pContext, "Request_FreezeAssist");
            AppRequester.FreezeAssist(m_assistInfo.assistId,
                    new AppRequester.RequestCallback() {
                        @Override
                        public void OnRequestComplete(int reqId, AppRequester.ResultInfo resultInfo) {
                            if (resultInfo.IsSucceed()) {
                                // Box data is dropped on freeze, and the status moves to S_FREEZED
                                // through SetActive(false).
                                m_listBoxInfo.clear();
                                m_lastActiveId = -1;
                                m_unlockingBoxReadyTime = -1;
                                m_assistInfo.SetActive(false);
                                UpdateNotification(pContext);
                                getEventBus().post(new EventDef.AssistFreezeEvent(m_assistInfo.assistId));
                            } else {
                                ErrorReporter.report(pContext, "Request_FreezeAssistFail");
                            }
                            if (callback != null) {
                                callback.OnRequestComplete(reqId, resultInfo);
                            }
                        }
                    });
        }
        return true;
    }

    /**
     * Builds the device description sent with CreateAssist from device identifiers and build
     * fields; the network type name is lower-cased.
     */
    private Clashroyale.ClientInfo GetClientInfo(Context pContext) {
        Clashroyale.ClientInfo clientInfo = Clashroyale.ClientInfo.newBuilder()
                .setAndroidId(DeviceUtil.getAndroidId())
                .setImei(DeviceUtil.getImei())
                .setMac(DeviceUtil.getMacAddrss())
                .setImsi(DeviceUtil.getImsi())
                .setPlatform("android")
                .setSdkVer(String.valueOf(Build.VERSION.SDK_INT))
                .setModel(Build.MODEL)
                .setAndroidVer(Build.VERSION.RELEASE)
                .setNet(NetUtil.getNetworkType().getName().toLowerCase())
                .setSerial(Build.SERIAL)
                .build();

        return clientInfo;
    }

    public String GetAssistId() {
        return m_assistInfo.assistId;
    }

    public Clashroyale.AssistStatus GetAssistStatus() {
        return m_assistInfo.status;
    }

    public long GetAssistNextUpdateTime() {
        return m_assistInfo.nextUpdateTime;
    }

    public long GetAssistPreUpdateTime() {
        return m_assistInfo.preUpdateTime;
    }

    public Clashroyale.LoginStatus GetAssistLoginStatus() {
        return m_assistInfo.loginStatus;
    }

    public void UpdateVirutalId(String virtualId) {
        this.m_virtualId = virtualId;
    }

    public void UpdateUserInfo(String phone, String uid, String token, String deviceid, String pushclientId) {
        this.m_phone = phone;
        this.m_uid = uid;
        this.m_token = token;
        this.m_deviceId = deviceid;
        this.m_pushClientId = pushclientId;
    }

    private NotificationManagerCompat GetNotificationManager(Context pContext) {
        return NotificationManagerCompat.from(pContext);
    }

    /**
     * Opens MainActivity with no extras.
     */
    public PendingIntent NewIntent(Context pContext, int notificationId) {
        Intent contentIntent = new Intent(pContext, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(pContext, IdManager.newId(),
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Opens MainActivity with Source 2 and the notification id as extras.
     */
    public PendingIntent NewDeleteIntent(Context pContext, int notificationId) {
        Intent contentIntent = new Intent(pContext, MainActivity.class);
        contentIntent.putExtra("Source", 2);
        contentIntent.putExtra("NotificationId", notificationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(pContext, IdManager.newId(),
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Starts AssistService with Source 1 and the notification id; it is attached to the
     * notification's operate button.
     */
    public PendingIntent NewButtonIntent(Context pContext, int notificationId) {
        Intent contentIntent = new Intent(pContext, AssistService.class);
        contentIntent.putExtra("Source", 1);
        contentIntent.putExtra("NotificationId", notificationId);
        PendingIntent pendingIntent = PendingIntent.getService(pContext, IdManager.newId(),
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Returns null when the assist is neither active, auto-frozen nor frozen, which is the case
     * for a closed assist.
     */
    private String GetNotificationText() {
        String strText = null;
        if (m_assistInfo.IsActive()) {
            // Treats a next update within the coming minute, or already past, as in progress. With
            // now = N, a value of N+30000 shows the updating text, and N+120000 shows the
            // formatted time.
            if (m_assistInfo.nextUpdateTime < System.currentTimeMillis() + MinuteMilliSeconds) {
                strText = "小艾正在更新数据";
            } else {
                strText = String.format("小艾将于%s再次检测宝箱", CommonUtil.FormatTimestamp(m_assistInfo.nextUpdateTime));
            }
        } else if (m_assistInfo.IsAutoFreeze()) {
            strText = "宝箱开完了，小艾已暂停开箱。";
        } else if (m_assistInfo.IsFreeze()) {
            strText = "您已暂停助手,记得开启哦";
        }
        return strText;
    }

    /**
     * Sets the text and picks the button icon: a stop icon while active, a start icon in every
     * other state.
     */
    private void UpdateNotificationUI(RemoteViews pViews) {
        pViews.setTextViewText(R.id.text, GetNotificationText());
        if (m_assistInfo.IsActive()) {
            pViews.setImageViewResource(R.id.ope_button, R.drawable.xiaoi_notification_stop);
        } else {
            pViews.setImageViewResource(R.id.ope_button, R.drawable.xiaoi_notification_start);
        }
    }

    /**
     * Builds and posts an ongoing custom-view notification and keeps it so that later updates edit
     * the same views.
     */
    private void DoCreateNotification(Context pContext) {
        RemoteViews views;
        // The build's user string selects one of two layouts.
        boolean isSmartcm = android.os.Build.USER.equals("smartcm");
        if (isSmartcm) {
            views = new RemoteViews(pContext.getPackageName(), R.layout.ctrl_status_notification_smartcm);
        } else {
            views = new RemoteViews(pContext.getPackageName(), R.layout.ctrl_status_notification);
        }

        UpdateNotificationUI(views);


        // The click intent is set only here, so DoUpdateNotification changes only the text and the
        // icon.
        views.setOnClickPendingIntent(R.id.ope_button, NewButtonIntent(pContext, m_nNotificationId));


        NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away; setDefaults(0) turns
        // off the default sound, vibration and lights.
        builder.setContent(views)
                .setContentIntent(NewIntent(pContext, m_nNotificationId))
                .setWhen(System.currentTimeMillis())
                .setTicker(GetNotificationText())
                .setOngoing(true)
                .setLargeIcon(decodeRawResource(pContext, R.drawable.xiaoi_notification_icon))
                .setSmallIcon(R.drawable.xiaoi_notification_icon)
                .setAutoCancel(false)
                .setDefaults(0);
        m_notification = builder.build();
        NotificationManagerCompat manager = GetNotificationManager(pContext);
        manager.notify(m_nNotificationId, m_notification);
    }

    /**
     * The stream is closed in finally, even when decoding throws.
     */
    private static Bitmap decodeRawResource(Context pContext, int resId) {
        InputStream is = pContext.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            IOUtil.close(is);
        }
    }

    /**
     * Reuses the stored notification's content view and posts it again under the same id, which
     * replaces the shown one.
     */
    private void DoUpdateNotification(Context pContext) {
        if (m_notification != null) {
            UpdateNotificationUI(m_notification.contentView);
            NotificationManagerCompat manager = GetNotificationManager(pContext);
            manager.notify(m_nNotificationId, m_notification);
        }
    }

    /**
     * Cancels only a notification posted by this instance, then clears it so that the next
     * UpdateNotification creates a new one.
     */
    public void DoCancelNotification(Context pContext) {
        if (m_notification != null) {
            NotificationManagerCompat manager = GetNotificationManager(pContext);
            manager.cancel(m_nNotificationId);
            m_notification = null;
        }
    }

    /**
     * Shows the notification only when the setting allows it and an assist exists; otherwise it is
     * removed. It is created on the first call and updated after that.
     */
    public void UpdateNotification(Context pContext) {
        if (SettingStorage.ShowNotification(pContext) && m_assistInfo.IsValid()) {
            if (m_notification == null) {
                DoCreateNotification(pContext);
            } else {
                DoUpdateNotification(pContext);
            }
        } else {
            DoCancelNotification(pContext);
        }
    }

    /**
     * By the greenrobot EventBus naming rule, this is delivered on the main thread once the
     * instance is registered; the current activity passed in may be null.
     */
    public void onEventMainThread(EventDef.CloudMsgEvent evt) {
        evt.cloudMsg.execute(m_currentActivity);
    }

    public void SetCurrentActivity(BaseActivity pActivity) {
        m_currentActivity = pActivity;
    }

    /**
     * Clears the reference only if it still points to this activity, so an activity set later is
     * not lost when an older one is removed.
     */
    public void RemvoeCurrentActivity(BaseActivity pActivity) {
        if (m_currentActivity == pActivity) {
            m_currentActivity = null;
        }
    }

    /**
     * Formats "%s.%d" with "2.1" and 55, giving "2.1.55".
     */
    public String GetFullVerSion() {
        return String.format("%s.%d", "2.1", Integer.valueOf(55));
    }

    /**
     * Includes the extra entry appended by RequestPackagelist; zero before the first success.
     */
    public int GetCrPackCount() {
        return m_crPackInfoList == null ? 0 : m_crPackInfoList.size();
    }

    /**
     * The id stored by GetBoxList for the box in the unlock slot; -1 when none matched, after a
     * freeze or after a clear.
     */
    public int GetLastUnlockId() {
        return m_lastActiveId;
    }
}
