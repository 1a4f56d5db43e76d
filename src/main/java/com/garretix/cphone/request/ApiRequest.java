/*
 * Builds one HTTP call, sends it through the shared OkHttp client and delivers the parsed reply on
 * the main thread. A caller sets url, method, host and params through the chained setters. execute
 * then builds the call, takes an id from IdManager, enqueues the call and returns the id at once.
 * A POST body is a JSON object written by JsonWriters from the params, with uid and session_token
 * added, and an MD5 check_sum is appended to the URL; a GET puts the params in the query string.
 * Network failure, a non-200 status and an empty or unparsable body each become an instance of the
 * caller's response class.
 */
package com.garretix.cphone.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.PackNameUtils;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.ExtraParam;
import com.garretix.sak.HashUtil;
import com.garretix.sak.IdManager;
import com.garretix.util.log.LogManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiRequest {

    private static final String TAG = AppConstants.APP_NAME + "Request";
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever OkHttp thread finished
     * the call.
     */
    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private String uid = "";
    private String sessionToken = "";
    private String url = "";
    /**
     * Created lazily by addParam, buildUrl or buildBody. Insertion order is the order of keys in
     * the body or the query.
     */
    private ArrayList<ExtraParam> params = null;
    /**
     * Nothing in this class sets it to false, so every POST is signed.
     */
    private boolean useChecksum = true;

    private HttpMethod method = HttpMethod.Post;
    private String host = null;

    ApiRequest(String uid, String token) {
        this.uid = uid;
        this.sessionToken = token;
    }

    /**
     * Every outcome is turned into a response object rather than an exception, so the callback
     * always gets a BaseResponse, tagged with the id that execute returned.
     */
    private <T extends BaseResponse> void enqueue(Call call, final int id, final Class<T> clazz,
            final RequestCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                dispatchResult(callback, id, createResponse().setError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // Closing the body before reporting releases the connection. The HTTP status is
                // passed on as the error code.
                if (code != 200) {
                    response.body().close();
                    dispatchResult(callback, id, createResponse().setErrorCode(code));
                } else {
                    try {
                        String body = response.body().string();
                        if (TextUtils.isEmpty(body)) {
                            // An empty body is reported as result code 106. Both null parse
                            // results and parse exceptions below are reported as 103.
                            dispatchResult(callback, id, createResponse().setResultCode(106));
                        } else {
                            Gson gson = new Gson();
                            T resultBody = gson.fromJson(body, clazz);
                            if (resultBody == null) {
                                dispatchResult(callback, id, createResponse().setResultCode(103));
                            } else {
                                dispatchResult(callback, id, resultBody);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dispatchResult(callback, id, createResponse().setResultCode(103));
                    }
                }
            }

            // Builds a blank instance of the caller's class by reflection, which needs an
            // accessible no-arg constructor. If reflection fails, the exception is logged and null
            // is returned.
            private final T createResponse() {
                T result = null;
                try {
                    result = clazz.newInstance();
                } catch (Exception e) {
                    LogManager.printException(e);
                }
                return result;
            }

        });
    }

    private void dispatchResult(final RequestCallback callback, final int id, final BaseResponse response) {
        LogManager.verboseFormat(TAG, "callEvent -> isSucceed(%b)  url(%s) ", response.isSuccess(), url);
        // With a null callback the result is only logged.
        if (callback != null) {
            MAIN_HANDLER.post(new Runnable() {
                @Override public void run() {
                    callback.onRequestComplete(id, response);
                }
            });
        }
    }

    private Call buildCall() {
        Request.Builder builder = new Request.Builder();

        if (method == HttpMethod.Post) {
            String requestBody = buildBody();
            if (useChecksum) {
                // The signature covers the exact body string that is sent. For example, "/a"
                // becomes "/a?check_sum=<md5>" and "/a?x=1" becomes "/a?x=1&check_sum=<md5>".
                String sign = HashUtil.getMd5(requestBody + ServerConfig.getServerKey());
                if (url.indexOf('?') < 0) {
                    url += "?";
                } else {
                    url += "&";
                }
                url += "check_sum=" + sign;
            }
            builder.url(url)
                    .post(RequestBody.create(JSON_MEDIA_TYPE, requestBody));
        } else {
            String uri = buildUrl();
            builder.url(uri).get();
        }
        // The Host header is set only when a host was given, so a request sent to a resolved
        // address still names the original host.
        if (!TextUtils.isEmpty(host)) {
            builder.header("Host", host);
        }
        return HttpClientHolder.getInstance().newCall(builder.build());
    }

    /**
     * Writes each pair as &key=value without escaping, and drops the leading & when a ? has to be
     * added. Example: url "/a" with pos=3 and uid u gives "/a?pos=3&uid=u", while "/a?x=1" gives
     * "/a?x=1&pos=3&uid=u".
     */
    private String buildUrl() {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            params = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(uid)) {
            params.add(new ExtraParam("uid", uid));
        }
        if (!TextUtils.isEmpty(sessionToken)) {
            params.add(new ExtraParam("session_token", sessionToken));
        }
        for (ExtraParam pair : params) {
            // Pairs that ExtraParam reports as empty are left out of the query.
            if (pair.isEmpty()) {
                continue;
            }
            sb.append("&").append(pair.key).append("=").append(pair.value);
        }
        String result = url;
        String paramStr = sb.toString();

        if (!TextUtils.isEmpty(paramStr)) {
            int i = 0;
            if (result.indexOf('?') < 0) {
                result += "?";
                i = 1;
            }
            result += paramStr.substring(i);
        }
        return result;
    }

    /**
     * Null values are skipped here, and JsonWriters also drops empty strings and types it has no
     * writer for. Any exception leaves the body as "".
     */
    private String buildBody() {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        String result = "";
        try {
            jsonWriter.beginObject();
            if (params == null) {
                params = new ArrayList<>();
            }
            // uid and session_token are added to the params list itself, after the caller's
            // params.
            if (!TextUtils.isEmpty(uid)) {
                params.add(new ExtraParam("uid", uid));
            }
            if (!TextUtils.isEmpty(sessionToken)) {
                params.add(new ExtraParam("session_token", sessionToken));
            }
            for (ExtraParam entry : params) {
                String key = entry.key;
                Object value = entry.value;
                if (value == null) {
                    continue;
                }
                JsonWriters.writeValue(jsonWriter, key, value);
            }
            jsonWriter.endObject();
            jsonWriter.flush();
            result = stringWriter.toString();
        } catch (Exception e) {
        }
        return result;
    }

    public <T extends BaseResponse> int execute(Class<T> respClass, RequestCallback callback) {
        LogManager.infoFormat(TAG, "url -> " + url);
        LogManager.infoFormat(TAG, "uid(%s)  token(%s)  ",
                PackNameUtils.trimLastThree(uid), PackNameUtils.trimLastThree(sessionToken));
        // The id is taken before the call is built, so it can be returned synchronously and
        // matched against onRequestComplete.
        int uniqueId = IdManager.newId();
        Call call = buildCall();
        enqueue(call, uniqueId, respClass, callback);
        return uniqueId;
    }

    public ApiRequest setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public ApiRequest setUrl(String url) {
        this.url = url;
        return this;
    }


    /**
     * Duplicate keys are kept, and each one is written.
     */
    public ApiRequest addParam(String key, Object value) {
        if (params == null) {
            params = new ArrayList<>();
        }
        params.add(new ExtraParam(key, value));
        return this;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ApiRequest setHost(String host) {
        this.host = host;
        return this;
    }

    enum HttpMethod {
        Post,
        Get
    }


}
