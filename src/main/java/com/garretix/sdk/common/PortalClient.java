/*
 * Builds portal and stat URLs and sends requests off the caller's thread by two routes. sendPost
 * runs a POST on a new thread with its own Apache HttpClient, while getAsync and runTask pack URL,
 * via, JSON body and callback into a ResultInfo for SendTask, which calls HttpUtil.get or
 * HttpUtil.post. Most POST URLs end with a checksum: the MD5 hex of the JSON body, or of body plus
 * a fixed suffix for login, appended after checksum= or check_sum=. actionHost, set by
 * setActionHost, prefixes the app lifecycle URLs.
 */
package com.garretix.sdk.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import garvalix.ResultInfo;
import garvalix.SdkConfig;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * portal网站请求工具类
 */
public class PortalClient {
    private String host = "";
    private int port = 8899;

    private String actionHost = "";
    private String secondaryHost = "";

    public PortalClient() {
    }

    public static PortalClient instance;

    public static PortalClient getInstance() {
        if (instance == null)
            instance = new PortalClient();
        return instance;
    }

    /**
     * Reports once through callback: onSuccess with the UTF-8 body for status 200, onError with
     * the status code otherwise, or onError(-1, message) after logging an exception. isHttpsHost
     * adds a fixed Host header, which login's fallback path relies on.
     */
    private void sendPost(final String url, final String via, final JSONObject params, final boolean isHttpsHost, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
                httpPost.addHeader("Cookie", "via=" + via);
                if (isHttpsHost) {
                    httpPost.addHeader("Host", "portal.vendor.example");
                }

                if (params.toString() == null) {
                    callback.onError(-1, "params may not be null");
                    return;
                }
                StringEntity entity = null;
                try {
                    entity = new StringEntity(
                            params.toString(), "application/json", "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                entity.setContentEncoding("UTF-8");
                entity.setContentType("application/json");
                httpPost.setEntity(entity);
                try {
                    HttpResponse response = httpclient.execute(httpPost);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String str = EntityUtils.toString(response.getEntity(), "utf-8");
                        if (callback != null) {
                            callback.onSuccess(str);
                        }
                        FileLogger.logVerbose("", "http request success");
                    } else {
                        if (callback != null) {
                            callback.onError(response.getStatusLine().getStatusCode(), "err statusCode");
                            FileLogger.logVerbose("", "http error---StatusCode="+response.getStatusLine().getStatusCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FileLogger.logError("", e.getMessage() == null ? "":e.getMessage());
                    FileLogger.logError("", e.getLocalizedMessage() == null ? "":e.getLocalizedMessage());
                    if (callback != null) {
                        callback.onError(-1, e.getMessage());
                    }
                } finally {
                    // Each call creates its own client, so shutting its connection manager here
                    // releases that client's connections on every outcome.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    public void reportStat(String statData, final HttpCallback callback) {
        // statData is appended as raw query text and the GET goes through getAsync with a fixed
        // via value.
        String url = SdkConfig.host("http://stat.vendor.example/0/stat?" + statData);
        getAsync(url, "VENDOR", callback);
    }

    public void getAsync(String url, String via, final HttpCallback callback) {
        // errorCode 1 makes SendTask issue a GET; the other fields carry URL, via and callback,
        // with no body. THREAD_POOL_EXECUTOR lets several GETs run in parallel.
        ResultInfo info = new ResultInfo();
        info.errorCode = 1;
        info.sessionId = url;
        info.message = via;
        info.payload = null;
        info.mode = callback;
        new SendTask()
                .executeOnExecutor(
                        android.os.AsyncTask.THREAD_POOL_EXECUTOR, info);
    }




    /**
     * Runs on AsyncTask's background thread and returns nothing; results reach the caller only
     * through the callback.
     */
    private class SendTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            ResultInfo info = (ResultInfo) params[0];
            if (info.errorCode == 0) {
                HttpUtil.post(info.sessionId, info.payload,
                        info.message, info.mode);
            } else {
                HttpUtil.get(info.sessionId,
                        info.message, info.mode);
            }
            return null;
        }

    }

    public String getStartUrl() {
        // Example: after setActionHost(h), postWithChecksum(getStartUrl(), via, body, cb) posts to
        // SdkConfig.host(h) plus /0/app/start?checksum= followed by the 32-character MD5 of
        // body.toString().
        return actionHost + "/0/app/start?checksum=";
    }

    public String getStartEphemeralUrl() {
        return actionHost + "/0/app/start_ephemeral?checksum=";
    }

    public String getCloseUrl() {
        return actionHost + "/0/app/close?checksum=";
    }

    public String getDetachUrl() {
        return actionHost + "/0/app/detach?checksum=";
    }

    public String getAttachUrl() {
        return actionHost + "/0/app/attach?checksum=";
    }

    public String getLoginUrl() {
        String openboxHost;
        // In debug mode with SdkConfig.cloud() null, a fixed LAN host on port 8899 is returned
        // without SdkConfig.host; otherwise the portal host on port 80 goes through
        // SdkConfig.host.
        if (SdkConfig.debug && SdkConfig.cloud() == null) {
            openboxHost = "192.168.1.111";
            return "http://" + openboxHost + ":" + 8899
                    + "/1/android_login?" + "&check_sum=";
        } else
            openboxHost = "portal.vendor.example";

        return SdkConfig.host("http://" + openboxHost + ":" + 80 + "/1/android_login?" + "check_sum=");
    }


    /**
     * On a new thread: hashes params plus a fixed suffix, posts to loginUrl if
     * CommonUtils.resolveHost returns true, and otherwise rebuilds the URL from the host name
     * saved under temp_name and posts with the Host header set; loginUrl is not used on that
     * fallback path.
     */
    public void login(final Context context, final String loginUrl, final String via, final JSONObject params, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String check_sum = DigestUtil.md5(params.toString() + "ANDROID_LOGIN_KEY");
                String urlString = loginUrl + check_sum;
                //取回host
                if (CommonUtils.resolveHost("", context)) {
                    FileLogger.logVerbose("", "使用域名注册=" + urlString);
                    sendPost(urlString, via, params, false, callback);
                } else {//没有取回host，把ip拼进url
                    String ip = "203.0.113.10";
                    String hostName = PrefsHelper.getTempString(context, "temp_name");
                    // getTempString returns an empty string for a missing key, so the length check
                    // catches an unsaved name and the call ends with onError(-105, DNS error).
                    if (hostName == null || hostName.length() == 0) {
                        callback.onError(-105, "DNS error");
                        return;
                    }
                    urlString = SdkConfig.host("http://" + hostName + ":" + 80 + "/1/android_login?" + "ip=" + ip + "&check_sum=");
                    FileLogger.logVerbose("", urlString + check_sum);
                    sendPost(urlString + check_sum, via, params, true, callback);
                }
            }
        }).start();
    }

    /**
     * The four postWithChecksum methods share this body: append the MD5 hex of info.toString() to
     * url and queue a POST through runTask.
     */
    public void postWithChecksum(String url, String via, JSONObject info, HttpCallback callback) {
        String check = DigestUtil.md5(info.toString() + "");
        runTask(url + check, via, info, callback);
    }
    public void postWithChecksumAlt(String url, String via, JSONObject info, HttpCallback callback) {
        String check = DigestUtil.md5(info.toString() + "");
        runTask(url+check, via, info, callback);
    }

    /**
     * Debug mode clears host and uses port 8899, otherwise the portal host and port 80; an empty
     * seHost leaves secondaryHost empty.
     */
    public void setSecondaryHost(String seHost){
        if (SdkConfig.debug) {
            host = "";

            if(seHost.length() <= 0)
                secondaryHost = "";
            else
                secondaryHost = seHost;

            Log.v("", "" + secondaryHost);
            port = 8899;
        } else {
            host = "portal.vendor.example";

            if(seHost.length() <= 0)
                secondaryHost = "";
            else
                secondaryHost = seHost;

            Log.v("", "" + secondaryHost);
            port = 80;
        }
    }
    /**
     * Same switch as setSecondaryHost, but a non-empty acHost is passed through SdkConfig.host
     * before becoming the actionHost that getStartUrl, getCloseUrl and the other lifecycle URL
     * methods prefix.
     */
    public void setActionHost(String acHost){
        if (SdkConfig.debug) {
            host = "";

            if(acHost.length() <= 0)
                actionHost = "";
            else
                actionHost = SdkConfig.host(acHost);

            Log.v("","QC actionHost=" + actionHost);
            port = 8899;
        } else {
            host = "portal.vendor.example";

            if(acHost.length() <= 0)
                actionHost = "";
            else
                actionHost = SdkConfig.host(acHost);

            port = 80;
        }
    }

    /**
     * errorCode 0 marks a POST for SendTask; execute() uses AsyncTask's default serial executor,
     * so these POSTs run one after another, unlike getAsync's pool.
     */
    private void runTask(String sessionId, String session, JSONObject payload, HttpCallback mode) {
        ResultInfo info = new ResultInfo();
        info.errorCode = 0;
        info.sessionId = sessionId;
        info.message = session;
        info.payload = payload;
        info.mode = mode;
        new SendTask()
                .execute(info);
    }

    public void postWithChecksumSecondary(String url, String via, JSONObject info, HttpCallback callback) {
        String check = DigestUtil.md5(info.toString() + "");
        runTask(url + check, via, info, callback);
    }
    public void postWithChecksumTertiary(String url, String via, JSONObject info, HttpCallback callback) {
        String check = DigestUtil.md5(info.toString() + "");
        runTask(url + check, via, info, callback);
    }
    /**
     * 上报统计数据
     *
     * @param info
     * @param via
     * @param callback
     */
    public void reportStatData(final JSONObject info, String via, final HttpCallback callback) {
        String url = SdkConfig.host("http://stat.vendor.example/0/report_stat");
        // A null info is rejected with onError(-2, no stat data) before any thread starts.
        if (info == null) {
            if (callback != null)
                callback.onError(-2, "no stat data");
            return;
        }
        sendPost(url, via, info, false, callback);
    }

    /**
     * statusCode is an HTTP status or a negative code used in this package: -1 for exceptions and
     * connection or certificate errors, -2 for missing stat data, -105 when login finds no saved
     * host name.
     */
    public interface HttpCallback {
        public void onError(int statusCode, String message);

        public void onSuccess(String result);
    }
}
