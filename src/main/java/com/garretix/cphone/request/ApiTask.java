/*
 * Base for server and session tasks. Login, device and client info are held in static fields
 * shared by every task; each task tracks its own state and turns a raw reply into a retry, a
 * logout or a call to the subclass's onResult. execute registers a callback and, unless the task
 * is already working, adds it to RequestManager and calls runRequest. runRequest stamps the start
 * time, counts the attempt and calls doExecute. Subclasses build their call with buildRequest,
 * pass themselves as the RequestCallback and end in onResult with notifyCallbacks, which completes
 * the task.
 */
package com.garretix.cphone.request;

import android.os.Handler;

import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.ToastHelper;
import com.garretix.cphone.api.collection.BaseRequestOptions;
import com.garretix.cphone.api.collection.RequestOptions;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.desktop.HostResolver;
import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;

import java.util.ArrayList;

public abstract class ApiTask<T> extends BaseRequestOptions<T> implements RequestCallback {
    protected static String clientVersion;
    protected static String signature;
    protected static String channel;

    protected static long timeoutMillis = 5 * 60 * 1000;
    protected static final String TAG = AppConstants.TASK_NAME;
    private static final BaseResponse EMPTY_RESPONSE = new BaseResponse();
    /**
     * Set by init. setLoginInfo and the subclasses dereference it, so init must run before any
     * task.
     */
    protected static CPhoneManager taskManager = null;
    protected static Handler handler = null;
    protected static String deviceId = "";
    protected static String section = "";
    /**
     * Copied into each new ApiRequest by buildRequest, so a changed login reaches every later
     * request of every task.
     */
    protected static String sessionToken = "";
    protected static String uid = "";

    protected ApiRequest request = null;
    protected ArrayList<ResultCallback<T>> callbacks = null;
    protected long startTime = 0;
    protected int retryCount = 0;
    protected long lastFinishTime = 0;
    protected TaskState state = TaskState.S_Init;

    static void init(CPhoneManager manager, Handler handler) {
        taskManager = manager;
        ApiTask.handler = handler;
    }

    protected static void setLoginInfo(String uid, String token) {
        ApiTask.uid = uid;
        ApiTask.sessionToken = token;
        // Also passes the new login to the manager.
        taskManager.setUserAlias(uid, token);
    }

    static void setClientInfo(String channel, String version, String sign) {
        ApiTask.clientVersion = version;
        ApiTask.channel = channel;
        ApiTask.signature = sign;
    }

    protected static void showToast(String key) {
        ToastHelper.showToast(ThisApplication.getInstance(), key);
    }

    static void setDeviceInfo(String id, String sec) {
        ApiTask.deviceId = id;
        ApiTask.section = sec;
    }

    /**
     * Retries and first attempts both go through here, so retryCount and startTime stay current.
     * The re-login path below calls doExecute directly and bypasses both.
     */
    private void runRequest() {
        startTime = System.currentTimeMillis();
        ++retryCount;
        doExecute();
    }

    @Override
    public RequestOptions setCallback(ResultCallback callback) {
        return execute(callback);
    }

    protected abstract void doExecute();

    @Override
    public void onRequestComplete(int reqId, final BaseResponse response) {
        response.setCallback(this);
        int resultCode = response.getResultCode();
        long finishTime = System.currentTimeMillis();
        long usedTime = finishTime - startTime;
        LogManager.infoFormat(TAG, "%s onRequestComplete.  usedTime(%d)", getTaskName(), usedTime);
        // After the auto login finishes, success reruns doExecute, which picks up the refreshed
        // static token through buildRequest; failure hands the original response to onResult.
        if (resultCode == 215) { //token超时。
            LogManager.infoTagged(TAG, "request error.  token timeout.  request login");
            showToast("Request_TokenTimeOut");
            RequestManager.getInstance().requestAutoLogin()
                    .setCallback(new ResultCallback<Void>() {
                        @Override public void onResult(BaseResponse loginResponse, Void result) {
                            if (loginResponse.isSuccess()) {
                                LogManager.infoTagged(TAG, "retry login succeed.  doExecute again");
                                ApiTask.this.doExecute();
                            } else {
                                ApiTask.this.onResult(response);
                            }
                        }
                    });
        } else if (resultCode == 214 || resultCode == 209) { //登录key失效或session_token错误。
            // If the token this request was sent with differs from the current static token, a
            // newer login has happened in the meantime. The request is then simply resent instead
            // of logging out.
            if (resultCode == 214) {
                String currentToken = request.getSessionToken();
                if (!currentToken.equals(sessionToken)) {
                    runRequest();
                    return;
                }
                showToast("Request_TokenError");
            } else {
                showToast("Request_AutoKeyError");
            }
            LogManager.infoTagged(TAG, "request error.  token error.  setLogout");
            ToastUtils.showLongToast(ThisApplication.getInstance().getText(R.string.logout_msg));
            // Both the 214 and 209 cases log out and still report the response through onResult,
            // so callbacks are notified.
            taskManager.logout();
            onResult(response);
        } else if (resultCode == 216) {
            taskManager.logout();
            onResult(response);
            ToastUtils.showLongToast("未知用户");
        } else if (!response.isSuccess()) {
            // Retries only when ApiUrls.setDebug(true) returns true. After that, buildRequest
            // takes its debug branch, which the log describes as a request by ip.
            if (resultCode == 101 && ApiUrls.setDebug(true)) {
                LogManager.warn(TAG, "request with domain fail. retry request with ip ");
                runRequest();
            } else if (((resultCode == 105) || (resultCode == 200)) && retryCount <= pageSize) {
                LogManager.infoTagged(TAG, "!!!  auto retry " + getTaskName());
                runRequest();
            } else {
                onResult(response);
            }
        } else {
            // lastFinishTime changes only on success, so getElapsedTime measures from the last
            // successful reply.
            lastFinishTime = finishTime;
            onResult(response);
        }
    }

    protected abstract void onResult(BaseResponse response);

    /**
     * Callbacks run in the order they were added. The state then becomes S_Complete, so a later
     * execute starts a fresh run.
     */
    protected void notifyCallbacks(BaseResponse response, T result) {
        if (callbacks != null && !callbacks.isEmpty()) {
            for (ResultCallback<T> callback : callbacks) {
                callback.onResult(response, result);
            }
        }
        state = TaskState.S_Complete;
        RequestManager.getInstance().removeRequest(this);
    }

    /**
     * For results that did not come from a server reply; callbacks receive the shared
     * EMPTY_RESPONSE.
     */
    protected void sendResult(T result) {
        notifyCallbacks(EMPTY_RESPONSE, result);
    }

    protected void logInfo(String info) {
        LogManager.infoTagged(TAG, info);
    }

    protected abstract String getUrl();

    void addCallback(ResultCallback<T> callback) {
        if (callback != null) {
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            }
            callbacks.add(callback);
        }
    }

    /**
     * In debug mode, HostResolver rewrites the URL and the original host is kept for the Host
     * header. Otherwise host stays "" and ApiRequest skips that header. The request is stored so
     * that onRequestComplete can read the token it was sent with.
     */
    protected ApiRequest buildRequest() {
        String url = getUrl();
        String host = "";
        if (ApiUrls.isDebug()) {
            host = HostResolver.extractHost(url);
            url = HostResolver.resolveUrl(url);
            LogManager.infoFormat(TAG, "request with ip.  host(%s) url(%s)", host, url);
        }
        request = new ApiRequest(uid, sessionToken).setUrl(url).setHost(host);
        return request;
    }

    public ApiTask<T> execute(ResultCallback<T> callback) {
        addCallback(callback);
        // A second execute while the task is working only attaches its callback, and the running
        // request notifies it as well.
        if (state == TaskState.S_Working) {
            logInfo(toString() + "-execute.  working - detach ");
        } else {
            logInfo(toString() + "-execute new task");
            state = TaskState.S_Working;
            RequestManager.getInstance().addRequest(this);
            runRequest();
        }
        return this;
    }

    /**
     * Cuts the class path up to "core." and the hash code from toString. Example:
     * "com.garretix.cphone.core.FooTask@1a2b" gives "FooTask". A name without "core.", such as
     * "com.garretix.cphone.request.CloseTask@1a2b", keeps everything before '@'.
     */
    public String getTaskName() {
        String name = toString();
        int p0 = name.indexOf("core.");
        if (p0 < 0) {
            p0 = 0;
        } else {
            p0 += "core.".length();
        }
        int p1 = name.indexOf('@', p0);
        return name.substring(p0, p1);
    }

    protected boolean isTimeout() {
        // True when enabled is set or when more than timeoutMillis (five minutes) have passed
        // since the last success. Before any success the elapsed time is 0.
        return enabled || getElapsedTime() > timeoutMillis;
    }

    protected long getElapsedTime() {
        return lastFinishTime != 0 ? System.currentTimeMillis() - lastFinishTime : 0;
    }

    private enum TaskState {
        S_Init,
        S_Working,
        S_Complete
    }

}
